/*
 * Edits an existing tax code or creates a new one, using name, rate and description fields. An
 * "id" extra above 0 loads that row into the fields and shows the edit title; otherwise the screen
 * opens empty as an add. Saving updates or creates the row and returns id, rate and name as the
 * activity result. Deleting first asks for confirmation in dialog 1; deleteRecord removes the row,
 * shows a toast, notifies and finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class TaxCodeEditActivity extends BaseActivity_ {
	private long taxCodeId;
	private EditText nameField;
	private EditText rateField;
	private EditText descriptionField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in place when the window and
		// views are built.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("Tax Code");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_taxcode_edit);
		nameField = (EditText)findViewById(R.id.taxcode_name);
		rateField = (EditText)findViewById(R.id.taxcode_rate);
		descriptionField = (EditText)findViewById(R.id.taxcode_description);
		
		Bundle extras = getIntent().getExtras();
		// With no extras, taxCodeId keeps its default of 0 and the screen opens in add mode.
		taxCodeId = extras != null ? extras.getLong("id") : taxCodeId;
		if (taxCodeId > 0) {
			// The columns are read at once, so the cursor returned by getTaxCode must already be
			// on the row.
			Cursor c = session.getTaxCode(taxCodeId);
			String taxCodeName = c.getString(c.getColumnIndex("name"));
			// The "displayname" column fills the description field, and onSaveClick writes that
			// field back to it.
			String taxCodeDescription = c.getString(c.getColumnIndex("displayname"));
			String taxCodeRate = c.getString(c.getColumnIndex("rate"));
			c.close();
			nameField.setText(taxCodeName);
			rateField.setText(taxCodeRate);
			descriptionField.setText(taxCodeDescription);
			setTitleText(R.string.title_taxcodes_edit);
		} else {
			setTitleText(R.string.title_taxcodes_add);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog d;
		AlertDialog.Builder builder;
		switch(id){
		// Dialog 1 is the delete confirmation opened by onDeleteClick.
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Really delete this record?")
			.setPositiveButton("Yes", new TaxCodeEditOkListener(this))
			.setNegativeButton(R.string.cancel, new TaxCodeEditNoOpListener(this));
			d = builder.create();
			break;
		default : d = super.onCreateDialog(id, args);
		}
		return d;
	}

	@Override
	public void onDeleteClick(View v) {
		showDialog(1, null);
	}

	public final void deleteRecord(){
		session.deleteTaxCode(taxCodeId);
		AppUtils.showToast(this, "Record was deleted.");
		AppUtils.notifyRecordDeleted(this);
		finish();
	}
	
	@Override
	public void onSaveClick(View v) {
		String taxCodeName = nameField.getText().toString();
		String taxCodeDescription = descriptionField.getText().toString();
		String taxCodeRate = rateField.getText().toString();
		
		ContentValues values = new ContentValues();
		values.put("name", taxCodeName);
		values.put("displayname", taxCodeDescription);
		// The rate is stored as the text entered, without parsing.
		values.put("rate", taxCodeRate);
		if (taxCodeId > 0) {		
			values.put("_id", taxCodeId);
			session.updateTaxCode(values);
			AppUtils.showToast(this, "Record was updated.");
		} else {
			// After a create, taxCodeId holds the new id, so the result intent carries it.
			taxCodeId = session.createTaxCode(values, sessionState.getCompanyId());
			AppUtils.showToast(this, "Record was created.");
		}
		// return result
		Intent intent = new Intent();
		// The caller receives the id, the rate text and the name with RESULT_OK.
		intent.putExtra("id", taxCodeId);
		intent.putExtra("rate", taxCodeRate);
		intent.putExtra("name", taxCodeName);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Home and Cancel both go to onCancelClick; ids 1, 3 and 2 match the Save, Delete and
		// Cancel items added in onCreateOptionsMenu.
		case android.R.id.home: onCancelClick(null); break;
		case 1: onSaveClick(null); break;
		case 3: onDeleteClick(null); break;
		case 2: onCancelClick(null); break;
		default: break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save),
			android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 3, Menu.NONE, "Delete").setIcon(R.drawable.actbar_content_discard), 
			android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, "Cancel").setIcon(R.drawable.actbar_content_remove), 
			android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
}
