/*
 * Adds or edits a payment term (name, net days, description) for the current company. An "id"
 * extra above 0 selects edit mode, and onCreate loads that row into the three fields. onSaveClick
 * writes the fields back as an update or an insert and closes. A delete that throws AppException
 * opens a yes/no warning whose listener gets the term id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class PaymentTermEditActivity extends BaseActivity_ {
	/**
	 * Above 0 means editing an existing term; 0 means adding.
	 */
	private long termId;
	private EditText nameEdit;
	private EditText daysEdit;
	private EditText descriptionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle("Payment Term");
		setContentView(R.layout.activity_payterm_edit);

		nameEdit = (EditText) findViewById(R.id.payterm_name);
		daysEdit = (EditText) findViewById(R.id.payterm_daysnet);
		descriptionEdit = (EditText) findViewById(R.id.payterm_description);

		// This local shadows the field but finds the same view, so it enables the days field used
		// by save.
		EditText daysEdit = (EditText) findViewById(R.id.payterm_daysnet);
		daysEdit.setEnabled(true);

		Bundle extras = getIntent().getExtras();
		// A missing extra leaves termId at 0, which means add mode.
		termId = extras != null ? extras.getLong("id") : termId;

		if (termId > 0) {
			Cursor paymentTermCursor = session.getPaymentTerm(termId);
			// Columns are read by name with AppUtils helpers; the days value is turned into text
			// for the field.
			String name = AppUtils.getCursorString(paymentTermCursor, "t_name");
			String description = AppUtils.getCursorString(paymentTermCursor, "t_desc");
			int daysNet = AppUtils.getCursorInt(paymentTermCursor, "t_days");
			paymentTermCursor.close();
			nameEdit.setText(name);
			daysEdit.setText(daysNet + "");
			descriptionEdit.setText(description);
			setTitleText(R.string.title_payterms_edit);
		} else {
			setTitleText(R.string.title_payterms_add);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Copied into a final local so the listener gets the id current when the dialog is
			// first built.
			final long idToDelete = termId;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.dialog_cannot_delete_payterm)
				.setPositiveButton(R.string.yes, new PaymentTermEditDeleteListener(this, idToDelete))
				.setNegativeButton(R.string.no, new PaymentTermEditNoopListener(this))
				.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu id 1 is Save and id 0 is Cancel; onOptionsItemSelected matches these ids.
		MenuItem addItem = menu.add(0, 1, 0, "Save").setIcon(R.drawable.actbar_content_save);
		MenuItemCompat.setShowAsAction(addItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem cancelItem = menu.add(0, 0, 0, "Cancel").setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(cancelItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public void onDeleteClick(View v) {
		try {
			session.deletePaymentTerm(termId, false);
		} catch (AppException e) {
			showDialog(1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and Cancel both go to onCancelClick. Every item returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onCancelClick(null);
			break;
		case 0:
			onCancelClick(null);
			break;
		case 1:
			onSaveClick(null);
		default:
		}
		return true;
	}

	@Override
	public void onSaveClick(View v) {
		// Nothing is checked: the days text is stored as typed and may be empty, and t_co ties the
		// term to the current company.
		String name = nameEdit.getText().toString();
		String description = descriptionEdit.getText().toString();
		String daysNet = daysEdit.getText().toString();
		ContentValues values = new ContentValues();
		values.put("t_name", name);
		values.put("t_desc", description);
		values.put("t_days", daysNet);
		values.put("t_co", sessionState.getCompanyId());
		// Edit mode updates by _id and add mode inserts. The toast text depends only on the mode,
		// not on a returned result.
		if (termId > 0) {
			values.put("_id", termId);
			session.updatePaymentTerm(values);
			AppUtils.showToast(this, "Record was updated.");
		} else {
			session.insertPaymentTerm(values);
			AppUtils.showToast(this, "Record was created.");
		}
		finish();
	}

}
