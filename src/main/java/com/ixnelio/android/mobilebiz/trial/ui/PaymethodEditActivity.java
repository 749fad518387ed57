/*
 * Edits or creates one payment-method record. An id extra above zero loads the stored name,
 * description and system flag; any other value puts the screen in add mode. Save writes both
 * fields through session, updating by _id or inserting, then closes. Delete is offered only for
 * stored records that are not system records. When session throws AppException, a warning dialog
 * appears whose Yes button passes the same id to PaymethodDeleteListener.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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

/**
 * Allows editing of a single payment method record
 * 
 */
public class PaymethodEditActivity extends BaseActivity_ {
	private static final int DIALOG_CANNOT_DELETE_PAYMETHOD = 1;

	private static final int MENU_SAVE = 1;
	private static final int MENU_CANCEL = 2;
	private static final int MENU_DELETE = 3;

	/**
	 * 0 or less means a new record; this value decides update versus insert, the title and whether
	 * Delete is offered.
	 */
	private long paymethodId;
	 
	private EditText nameField;
	private EditText descriptionField;
	
	/**
	 * Read from issystem; when true the Delete action is never added to the menu.
	 */
	private boolean isSystem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// always apply theme before setting content
		Screens.applyTheme(this);
		
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("Payment Method");
		
		setContentView(R.layout.activity_paymethod_edit);

		nameField = (EditText) findViewById(R.id.paymethod_name);
		descriptionField = (EditText) findViewById(R.id.paymethod_description);

		Bundle extras = getIntent().getExtras();
		// With no extras the id stays 0, so the screen opens in add mode.
		paymethodId = extras != null ? extras.getLong("id") : paymethodId;

		if (paymethodId > 0) {
			Cursor cursor = session.getPaymethod(paymethodId);
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String description = cursor.getString(cursor.getColumnIndex("description"));

				nameField.setText(name);
				descriptionField.setText(description);

				// The menu is built after onCreate, so this flag is set in time to hide Delete.
				isSystem = AppUtils.getBoolean(cursor, "issystem");
			}
			cursor.close();

			setTitleText(R.string.title_paymethods_edit);
		} else {
			setTitleText(R.string.title_paymethods_add);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// The id is copied into the listener when the dialog is first built, so Yes deletes the
		// record being edited.
		case DIALOG_CANNOT_DELETE_PAYMETHOD:
			long paymethodIdToDelete = paymethodId;
			dialog = new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(
					R.string.dialog_cannot_delete_paymethod).setPositiveButton(R.string.yes,
							new PaymethodDeleteListener(this, paymethodIdToDelete)).setNegativeButton(
									R.string.no, new PaymethodCancelListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
				
		// Delete appears only for a stored record that is not a system record.
		if (paymethodId > 0 && !isSystem) {
			item = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete").setIcon(R.drawable.actbar_content_discard);
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		item = menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "Cancel").setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onDeleteClick(View view) {
		// On success the screen shows a toast and closes; an AppException from the session shows
		// the warning dialog and keeps the screen open.
		try {
			session.deletePaymethod(paymethodId, false);
			AppUtils.showToast(this, "Record was deleted.");
			finish();
		} catch (AppException e) {
			showDialog(DIALOG_CANNOT_DELETE_PAYMETHOD);
		}
	}

	/**
	 * The home button behaves like Cancel, and every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE:
			onSaveClick(null);
			break;
		case MENU_CANCEL:
			onCancelClick(null);
			break;
		case MENU_DELETE:
			onDeleteClick(null);
			break;
		case android.R.id.home:
			onCancelClick(null);
			break;
		}
		return true;
	}

	/**
	 * Saves both fields as typed, with no checks. A stored id adds _id to the values and updates
	 * that row; otherwise a new row is inserted with the session state. Both paths close the
	 * screen.
	 */
	@Override
	public void onSaveClick(View view) {
		String name = nameField.getText().toString();
		String description = descriptionField.getText().toString();

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);

		if (paymethodId > 0) {
			values.put(BaseColumns._ID, paymethodId);
			session.updatePaymethod(values);
			AppUtils.showToast(this, "Record was updated.");
		} else {
			session.insertPaymethod(values, sessionState);
			AppUtils.showToast(this, "Record was created.");
		}

		finish();
	}
}
