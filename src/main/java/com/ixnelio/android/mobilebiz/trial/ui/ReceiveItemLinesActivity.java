/*
 * Edits one line of an item receipt, holding quantity, rate and memo for an item against the
 * purchase order given by "po". On a fresh start the fields come from the stored receipt line when
 * one exists, else from the extras, with rate falling back to the item's retail price and quantity
 * to 1. Done returns the line to the caller as action "add" or "edit", first asking for
 * confirmation when quantity exceeds the ordered quantity; Remove returns action "remove". Only
 * poId and itemId are kept in the saved bundle.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;

public class ReceiveItemLinesActivity extends BaseActivity {

	private Button itemButton;

	long recordId;
	long lineId;
	long itemId;

	private long poId;
	private EditText quantityField;
	private EditText rateField;
	private EditText memoField;

	/**
	 * Ordered quantity for the item on the PO; it is read again on every save attempt and shown in
	 * the confirmation dialog.
	 */
	private double poQuantity;

	/**
	 * With checkQuantity true and quantity above poQuantity, it shows dialog 2 and returns; that
	 * dialog's Yes calls back with false to skip the check. For 12 received against 10 ordered it
	 * asks first, and for 10 against 10 it saves at once. A recordId above 0 marks an edit of an
	 * existing line.
	 */
	final void saveLine(boolean checkQuantity) {

		double quantity = AppUtils.getDouble(this.quantityField);

		this.poQuantity = this.session.getOrderedQuantity(this.poId, this.itemId, this.recordId);
		if (checkQuantity && quantity > poQuantity) {
			this.showDialog(2);
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", this.recordId);
			intent.putExtra("item", this.itemId);
			intent.putExtra("itemname", this.itemButton.getText().toString());
			intent.putExtra("line", this.lineId);
			intent.putExtra("quantity", quantity);
			intent.putExtra("rate", AppUtils.getFieldText(this.rateField));
			intent.putExtra("memo", AppUtils.getFieldText(this.memoField));
			intent.putExtra("action", this.recordId > 0 ? "edit" : "add");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 1 returns a picked item; a cancelled result or missing data changes nothing. An
		// item id of 0 leaves the fields as they were, although itemId itself is still
		// overwritten. Otherwise the rate is reset to the new item's retail price.
		case 1: {
			if (resultCode != Activity.RESULT_CANCELED && data != null) {
				this.itemId = data.getLongExtra("item", 0);
				if (itemId > 0) {

					String itemdesc = "";
					String rate = "";
					Cursor c = session.getItem(this.itemId);
					if (c.moveToFirst()) {
						rate = AppUtils.getString(c, "retailprice");
						itemdesc = AppUtils.getString(c, "itemid");
					}
					c.close();

					this.rateField.setText(rate);
					this.itemButton.setText(itemdesc);
				}
			}
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_itemreceipt_line);

		this.itemButton = (Button) this.findViewById(R.id.irl_item_btn);
		this.quantityField = (EditText) this.findViewById(R.id.irl_quantity);
		this.rateField = (EditText) this.findViewById(R.id.irl_rate);
		this.memoField = (EditText) this.findViewById(R.id.irl_comments);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.recordId = extras.getLong("id");
			this.lineId = extras.getLong("line");
			// Field values are filled only on a fresh start; on recreation poId and itemId come
			// from the bundle instead.
			if (savedInstanceState == null) {
				this.poId = extras.getLong("po");
				this.itemId = extras.getLong("item");
				String quantity = extras.getString("quantity");
				String rate = extras.getString("rate");
				String memo = extras.getString("memo");
				// Get saved record info
				Cursor c = this.session.getReceiptLine(this.recordId);
				// A stored line overrides the item, quantity, rate and memo taken from the extras.
				if (c.moveToFirst()) {
					this.itemId = AppUtils.getLong(c, "item");
					quantity = AppUtils.getString(c, "quantity");
					rate = AppUtils.getString(c, "rate");
					memo = AppUtils.getString(c, "memo");
				}
				c.close();
				// Rate - default value according to item table
				if (AppUtils.isEmpty(rate)) {
					Cursor c1 = session.getItem(this.itemId);
					if (c1.moveToFirst()) {
						rate = AppUtils.formatAmount(AppUtils.getDouble(c1, "retailprice"));
					}
					c1.close();
				}
				// Quantity - default value is 1
				quantity = AppUtils.isEmpty(quantity) ? "1"
						: quantity;
				this.quantityField.setText(quantity);
				this.rateField.setText(rate);
				this.memoField.setText(memo);
			}
		}
		if (savedInstanceState != null) {
			this.poId = savedInstanceState.getLong("poId");
			this.itemId = savedInstanceState.getLong("itemId");
		}

		// The item button label is read from the item table in every case, including after
		// recreation.
		Cursor c1 = session.getItem(this.itemId);
		if (c1.moveToFirst()) {
			this.itemButton.setText(AppUtils.getString(c1, "itemid"));
		}
		c1.close();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Yes saves again with the quantity check off; No leaves the screen open.
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage(
							"Quantity received is more than "
									+ AppUtils.formatQuantity(this.poQuantity)
									+ " (quantity on PO). Continue? ")
					.setPositiveButton(R.string.yes, new ReceiveLinesConfirmListener(this))
					.setNegativeButton(R.string.no, new ReceiveLinesCancelListener(this)).create();
			break;
		// Yes ends the screen with action "remove" and the record, item and line ids.
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Don't receive this item?")
					.setPositiveButton(R.string.yes, new ReceiveLinesResetListener(this))
					.setNegativeButton(R.string.no, new ReceiveLinesDismissListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** The line is not received: the screen ends with action "remove" and the record, item and line ids. */
	final void onResetAccepted() {
		Intent intent = new Intent();
		intent.putExtra("id", recordId);
		intent.putExtra("item", itemId);
		intent.putExtra("line", lineId);
		intent.putExtra("action", "remove");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void onDoneClick(View view) {
		saveLine(true);
	}

	public void onItemClick(View view) {
	}

	public void onRemoveClick(View view) {
		this.showDialog(1);

	}

	/**
	 * Only poId and itemId are kept; recordId and lineId are read again from the extras on every
	 * create.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("poId", this.poId);
		outState.putLong("itemId", this.itemId);
	}
}
