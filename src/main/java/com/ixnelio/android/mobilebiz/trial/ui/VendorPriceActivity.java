/*
 * Edits one vendor-price row. onCreate reads the ids from the extras, loads the stored row when id
 * is set and shows the vendor. The vendor button starts a contact picker whose result sets
 * vendorId. Save writes itemid, entityid, vp_code and vp_price through session, inserting or
 * updating by id. vendorId is kept across recreation through the instance state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Adds or edits one vendor's price for an item: the vendor (picked from the vendor list), the
 * vendor's code for the item and the price. Extras: "item" for a new price, "id" for an existing
 * one.
 */
public class VendorPriceActivity extends BaseActivity_ {

	/**
	 * 0 while the price is new; the id extra or the insert sets it, and it decides update versus
	 * insert, the delete button and what delete removes.
	 */
	private long id;
	private long itemId;
	private long vendorId;

	private Button vendorButton;
	private EditText codeInput;
	private EditText priceInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendorprice_edit);
		setTitle("Vendor price");

		vendorButton = (Button) findViewById(R.id.vendorprice_vendor);
		codeInput = (EditText) findViewById(R.id.vendorprice_code);
		priceInput = (EditText) findViewById(R.id.vendorprice_price);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getLong("id");
			// Bundle.getLong gives 0 for a missing key, so an intent carrying only item opens a
			// new price.
			itemId = extras.getLong("item");
		}
		if (savedInstanceState != null) {
			vendorId = savedInstanceState.getLong("vendorId");
		}

		if (id > 0) {
			Cursor c = session.getVendorPrice(id);
			if (c.moveToFirst()) {
				// For a stored price, the row's item wins over any item extra.
				itemId = AppUtils.getLong(c, "itemid");
				// Only on first creation, so a recreated screen keeps the vendor restored from
				// saved state instead of the stored one.
				if (savedInstanceState == null) {
					vendorId = AppUtils.getLong(c, "entityid");
					codeInput.setText(AppUtils.getString(c, "vp_code"));
					priceInput.setText(AppUtils.formatDecimal(AppUtils.getDouble(c, "vp_price")));
				}
			}
			c.close();
		}
		AppUtils.setViewVisible(this, R.id.btn_delete, id > 0);
		showVendor();
	}

	private void showVendor() {
		if (vendorId > 0) {
			Cursor c = session.getContact(vendorId);
			if (c.moveToFirst()) {
				vendorButton.setText(AppUtils.getString(c, "entityid"));
			}
			c.close();
		}
	}

	public void onVendorClick(View view) {
		// Type 1 lists vendors; request code 1 is the one matched in onActivityResult.
		startActivityForResult(new Intent(this, ContactsActivity.class).putExtra("type", 1).putExtra("action", 5), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// The picker returns the contact id under "customer"; a missing extra gives 0, which
			// showVendor ignores and save rejects.
			vendorId = data.getLongExtra("customer", 0);
			showVendor();
		}
	}

	@Override
	public void onSaveClick(View view) {
		if (vendorId <= 0) {
			AppUtils.showToast(this, "Vendor is required");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("itemid", itemId);
		values.put("entityid", vendorId);
		values.put("vp_code", AppUtils.getText(codeInput));
		values.put("vp_price", AppUtils.parseAmount(priceInput.getText()));
		if (id > 0) {
			values.put("_id", id);
			session.updateVendorPrice(values);
		} else {
			id = session.insertVendorPrice(values, sessionState);
		}
		AppUtils.showToast(this, "Vendor price was saved");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDeleteClick(View view) {
		// Dialog 1 is the confirmation built in onCreateDialog.
		showDialog(1);
	}

	final void deleteRecord() {
		session.deleteVendorPrice(id);
		AppUtils.showToast(this, "Vendor price was deleted");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		if (dialogId == 1) {
			return new AlertDialog.Builder(this).setMessage("Really delete this vendor price?")
					.setPositiveButton(R.string.yes, new VendorPriceConfirmListener(this))
					.setNegativeButton(R.string.no, new VendorPriceNoOpListener(this)).create();
		}
		return super.onCreateDialog(dialogId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a picked but unsaved vendor survives recreation.
		outState.putLong("vendorId", vendorId);
	}
}
