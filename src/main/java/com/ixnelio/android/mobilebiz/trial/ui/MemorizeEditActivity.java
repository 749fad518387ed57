/*
 * Edits or creates a memorized (scheduled) transaction. onCreate fills the form in three passes:
 * first from the stored schedule row, then from the referenced transaction record, and finally
 * from saved instance state, which can override the next date and the transaction reference.
 * Stored integer codes for action and frequency become spinner positions by comparing the resource
 * array entries with named strings. getActionCode and getFrequencyCode turn the selections back
 * into codes when saving. nextDate is the state shared by the date picker dialog, the reset
 * button, updateNextDateView and onSaveClick. The spinner and date listeners receive this activity
 * and call back into its package-visible members.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class MemorizeEditActivity extends BaseActivity_ {

	/**
	 * Id of the schedule row being edited. When the extra is missing it stays 0, and saving then
	 * inserts a new row. It also decides whether Delete is visible and whether the transaction
	 * button is enabled.
	 */
	long memorizeId;
	private long transactionId;
	private String transactionType;
	/**
	 * Next due date, or null when not set. The picker reads it, updateNextDateView shows it, and
	 * saving requires it unless the frequency is the never code.
	 */
	Calendar nextDate;

	private EditText nameField;
	private Spinner actionSpinner;
	Spinner frequencySpinner;
	private Button nextDateButton;
	private Button resetDateButton;

	/**
	 * Each listener is built with this activity so it can reach the package-visible fields and
	 * methods.
	 */
	private AdapterView.OnItemSelectedListener actionListener = new MemorizeEditSpinnerListener(this);
	private AdapterView.OnItemSelectedListener frequencyListener = new MemorizeEditClearDateListener(this);
	private DatePickerDialog.OnDateSetListener dateSetListener = new MemorizeEditDateListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Keeps the soft keyboard hidden when the screen opens, so the name field does not pop it
		// up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_memorize_edit);
		setTitle("Memorize Transaction");
		nameField = (EditText) findViewById(R.id.mem_name);
		actionSpinner = (Spinner) findViewById(R.id.mem_action);
		actionSpinner.setOnItemSelectedListener(actionListener);
		frequencySpinner = (Spinner) findViewById(R.id.mem_frequency);
		frequencySpinner.setOnItemSelectedListener(frequencyListener);
		nextDateButton = (Button) findViewById(R.id.mem_nextdate_btn);
		resetDateButton = (Button) findViewById(R.id.mem_nextdate_reset_btn);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			memorizeId = extras.getLong("mid");
			transactionId = extras.getLong("recordid");
			transactionType = extras.getString("recordtype");
		}
		// The form fields are filled from the row only on a fresh start, because the framework
		// restores view state after recreation. The transaction reference is always read from the
		// row.
		if (memorizeId > 0) {
			Cursor c = session.getMemorize(memorizeId);
			if (c.moveToFirst()) {
				if (savedInstanceState == null) {
					String name = AppUtils.getCursorString(c, "mem_name");
					nameField.setText(name);
					int action = AppUtils.getCursorInt(c, "mem_action");
					int pos = 0;
					String[] array = getResources().getStringArray(R.array.memorize_action);
					// Looks for the index of the spinner entry whose text equals the string for
					// the stored action code: 3 is autoenter, 2 is don't remind and 1 is remind.
					// Any other code finds no match and leaves position 0.
					for (int i = 0; i < array.length; i++) {
						String a = array[i];
						if (action == 3) {
							if (a.equals(getString(R.string.memorize_action_autoenter))) {
								pos = i;
								break;
							}
						} else if (action == 2) {
							if (a.equals(getString(R.string.memorize_action_dontremind))) {
								pos = i;
								break;
							}
						} else if (action == 1) {
							if (a.equals(getString(R.string.memorize_action_remind))) {
								pos = i;
								break;
							}
						}
					}
					actionSpinner.setSelection(pos);
					int freq = AppUtils.getCursorInt(c, "mem_freq");
					pos = findFrequencyPosition(freq);
					frequencySpinner.setSelection(pos);
					nextDate = AppUtils.getCursorCalendar(c, "mem_nextdate");
				}
				// The row's reference replaces whatever the intent passed, so an existing schedule
				// keeps pointing at its own transaction.
				transactionId = AppUtils.getCursorLong(c, "mem_refid");
				transactionType = AppUtils.getCursorString(c, "mem_reftype");
			}
			c.close();
		}
		// Shows the referenced record's type and amount on the button. On a fresh start, if the
		// name field is still empty, it proposes the record's entityid column as the name.
		if (transactionId > 0) {
			Cursor c = session.getTransaction(transactionId);
			if (c.moveToFirst()) {
				double amount = AppUtils.getCursorDouble(c, "tranamount");
				String typeName = AppUtils.getTypeName(this, transactionType);
				Button b = (Button) findViewById(R.id.mem_transaction_btn);
				b.setText(typeName.toUpperCase() + "   " + moneyFormat.format(AppUtils.toAmount(amount)));
				if (savedInstanceState == null) {
					if (AppUtils.isEmpty(AppUtils.getText(nameField))) {
						String entityName = AppUtils.getCursorString(c, "entityid");
						nameField.setText(entityName);
					}
				}
			}
			c.close();
		}
		// After recreation, the values kept in onSaveInstanceState replace the ones read above,
		// including the transaction reference.
		if (savedInstanceState != null) {
			nextDate = (Calendar) savedInstanceState.getSerializable("nextDate");
			transactionId = savedInstanceState.getLong("transactionId");
			transactionType = savedInstanceState.getString("transactionType");
		}
		// The transaction button is enabled only for a schedule that already exists.
		AppUtils.setViewEnabled(this, R.id.mem_transaction_btn, memorizeId > 0);
		updateNextDateView(nextDate);
	}
	
	// Position in the frequency spinner of the stored frequency code, 0 if none matches
	private int findFrequencyPosition(int cursorValue) {
		int pos = 0;
		String[] array = getResources().getStringArray(R.array.memorize_freq);
		for (int i = 0; i < array.length; i++) {
			String a = array[i];
			// Example: a stored code of 7 matches the monthly string, and if that string is the
			// third entry of the frequency array the result is 2. Every code from 1 to 10 has a
			// string, and any other code returns 0.
			if (cursorValue == 10) {
				if (a.equals(getString(R.string.memorize_freq_annually))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 2) {
				if (a.equals(getString(R.string.memorize_freq_daily))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 4) {
				if (a.equals(getString(R.string.memorize_freq_every2weeks))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 6) {
				if (a.equals(getString(R.string.memorize_freq_every4weeks))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 7) {
				if (a.equals(getString(R.string.memorize_freq_monthly))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 1) {
				if (a.equals(getString(R.string.memorize_freq_never))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 8) {
				if (a.equals(getString(R.string.memorize_freq_quarterly))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 5) {
				if (a.equals(getString(R.string.memorize_freq_2months))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 9) {
				if (a.equals(getString(R.string.memorize_freq_2yearly))) {
					pos = i;
					break;
				}
			} else if (cursorValue == 3) {
				if (a.equals(getString(R.string.memorize_freq_weekly))) {
					pos = i;
					break;
				}
			}
		}
		return pos;
	}

	/**
	 * Spinner position of the frequency string mapped to code 1 (never), found through the same
	 * lookup.
	 */
	int findNeverFrequencyPosition() {
		return findFrequencyPosition(1);
	}

	/**
	 * Removes the schedule row for memorizeId and closes the screen, without checking whether the
	 * delete succeeded.
	 */
	void deleteRecord() {
		session.deleteMemorize(memorizeId);
		AppUtils.showToast(this, "Record was deleted");
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem m;
		// Item ids are FIRST for save, FIRST+1 for cancel and FIRST+2 for delete;
		// onOptionsItemSelected switches on the same ids.
		m = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save);
		MenuItemCompat.setShowAsAction(m, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		m = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Delete").setIcon(R.drawable.actbar_content_discard);
		MenuItemCompat.setShowAsAction(m, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		m = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Cancel").setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(m, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		// Delete is hidden while the schedule has not been saved yet.
		menu.findItem(Menu.FIRST + 2).setVisible(memorizeId > 0);
		return true;
	}
	
	// Stored code of the selected action, -1 if none matches
	final int getActionCode() {
		// The selected text is compared with the localized strings, so the returned codes do not
		// depend on the order of the spinner array.
		String selection = (String) actionSpinner.getSelectedItem();
		if (selection.equals(getString(R.string.memorize_action_autoenter))) {
			return 3;
		}
		if (selection.equals(getString(R.string.memorize_action_remind))) {
			return 1;
		}
		if (selection.equals(getString(R.string.memorize_action_dontremind))) {
			return 2;
		}
		return -1;
	}
	
	// Stored code of the selected frequency, -1 if none matches
	final int getFrequencyCode() {
		String selection = (String) frequencySpinner.getSelectedItem();
		if (selection.equals(getString(R.string.memorize_freq_annually))) {
			return 10;
		}
		if (selection.equals(getString(R.string.memorize_freq_daily))) {
			return 2;
		}
		if (selection.equals(getString(R.string.memorize_freq_every2weeks))) {
			return 4;
		}
		if (selection.equals(getString(R.string.memorize_freq_every4weeks))) {
			return 6;
		}
		if (selection.equals(getString(R.string.memorize_freq_monthly))) {
			return 7;
		}
		if (selection.equals(getString(R.string.memorize_freq_never))) {
			return 1;
		}
		if (selection.equals(getString(R.string.memorize_freq_quarterly))) {
			return 8;
		}
		if (selection.equals(getString(R.string.memorize_freq_2months))) {
			return 5;
		}
		if (selection.equals(getString(R.string.memorize_freq_2yearly))) {
			return 9;
		}
		if (selection.equals(getString(R.string.memorize_freq_weekly))) {
			return 3;
		}
		return -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button acts like Cancel, and every item reports the event as handled.
		switch (item.getItemId()) {
		case Menu.FIRST:
			onSaveClick(null);
			break;
		case Menu.FIRST + 1:
			onCancelClick(null);
			break;
		case Menu.FIRST + 2:
			onDeleteClick(null);
			break;
		case android.R.id.home:
			onCancelClick(null);
			break;
		}
		return true;
	}
	
	@Override
	public void onSaveClick(View v) {
		String name = AppUtils.getText(nameField);
		if (AppUtils.isEmpty(name)) {
			AppUtils.showToast(this, "Name of memorized transaction is required");
			return;
		}
		int action = getActionCode();
		if (action == -1) {
			AppUtils.showToast(this, "Action is required");
			return;
		}
		// Frequency is required only when the action is not code 2 (don't remind). Example: don't
		// remind with no matching frequency passes here with freq -1, and then still needs a next
		// date because -1 is not 1.
		int freq = getFrequencyCode();
		if (action != 2) {
			if (freq == -1) {
				AppUtils.showToast(this, "How often is required");
				return;
			}
		}
		// Any frequency other than code 1 (never) requires a next date.
		if (freq != 1) {
			if (nextDate == null) {
				AppUtils.showToast(this, "Next Date is required");
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("mem_co", sessionState.getCompanyId());
		values.put("mem_name", name);
		values.put("mem_action", action);
		values.put("mem_freq", freq);
		values.put("mem_refid", transactionId);
		values.put("mem_reftype", transactionType);
		// The time of day is cleared so that only the calendar date is formatted for storage.
		AppUtils.clearTime(nextDate);
		values.put("mem_nextdate", nextDate != null ? AppUtils.formatDbDate(nextDate.getTime()) : null);
		// An existing row is updated by its id. Otherwise the id returned by the insert becomes
		// memorizeId, and a value of 0 or less counts as failure. Listeners are notified and the
		// screen closes only on success.
		if (memorizeId > 0) {
			values.put("_id", memorizeId);
			if (session.updateMemorize(values, memorizeId)) {
				AppUtils.showToast(this, "Record was saved");
				AppUtils.notifyDataChanged(this);
				finish();
			} else {
				AppUtils.showToast(this, "Failed to save record");
			}
		} else {
			memorizeId = session.insertMemorize(values, sessionState.getCompanyId());
			if (memorizeId > 0) {
				AppUtils.showToast(this, "Record was saved");
				AppUtils.notifyDataChanged(this);
				finish();
			} else {
				AppUtils.showToast(this, "Failed to save record");
			}
		}
	}

	@Override
	public void onDeleteClick(View v) {
		// Dialog 2 is the delete confirmation built in onCreateDialog.
		showDialog(2);
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The picker starts at the current next date, or today when none is set. Managed dialogs
		// are cached by showDialog, so this start value is read only when the dialog is first
		// created.
		Calendar c = nextDate != null ? nextDate : Calendar.getInstance();
		switch (id) {
		case 1:
			int year = c.get(Calendar.YEAR);
			// JANUARY is 0 in Calendar
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage("Really delete this record?")
					.setPositiveButton(R.string.yes, new MemorizeEditConfirmListener(this))
					.setNegativeButton(R.string.no, new MemorizeEditCancelListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	/**
	 * Shows either the formatted date or the not-set text. The reset button is visible only when
	 * there is a date to clear.
	 */
	void updateNextDateView(Calendar rawDate) {
		if (rawDate == null) {
			nextDateButton.setText(getString(R.string.notset));
		} else {
			nextDateButton.setText(AppUtils.formatDate(sessionState, rawDate.getTime()));
		}
		resetDateButton.setVisibility(rawDate == null ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Calendar is Serializable, so the date, even when null, survives recreation together with
		// the transaction reference.
		outState.putSerializable("nextDate", nextDate);
		outState.putLong("transactionId", transactionId);
		outState
				.putString("transactionType", transactionType);
	}

	public void onDateClick(View v) {
		showDialog(1);
	}

	public void onTransactionClick(View v) {
		AppUtils.openTransaction(this, transactionId);
	}

	/**
	 * After the date is cleared, saving fails unless the frequency is never.
	 */
	public void onResetDateClick(View v) {
		nextDate = null;
		updateNextDateView(nextDate);
	}
}
