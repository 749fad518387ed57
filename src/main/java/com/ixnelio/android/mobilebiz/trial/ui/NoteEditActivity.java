/*
 * Adds or edits one note tied to a record, keeping its date and time in a Calendar that the
 * pickers change and that saving writes out. onCreate reads the action, note id and record
 * reference from the intent extras and loads the stored note when the id is positive. A saved date
 * then overrides the loaded one. Action 1 selects add mode, which hides delete and inflates the
 * add menu. Saving inserts when there is no note id and updates otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class NoteEditActivity extends BaseActivity_ {
	/**
	 * Date and time of the note; never null after onCreate, where it falls back to the current
	 * time.
	 */
	Calendar calendar;
	/**
	 * Positive only for a stored note; zero makes onSaveClick insert instead of update.
	 */
	long noteId;
	private int noteType;
	private long refId;
	private String refType;
	private int action;

	/**
	 * Removes the stored note by noteId and closes the screen.
	 */
	final void deleteNote() {
		this.session.deleteNote(this.noteId);
		AppUtils.showToast(this, "Note was deleted.");
		finish();
	}

	/**
	 * Both buttons are drawn from the one calendar, formatted according to sessionState.
	 */
	final void refreshDateTimeButtons() {
		Button dateBtn = (Button) findViewById(R.id.note_date);
		Button timeBtn = (Button) findViewById(R.id.note_time);

		// Draw each button's text based on current time value
		dateBtn.setText(AppUtils.formatDate(this.sessionState,
				this.calendar.getTime()));
		timeBtn.setText(AppUtils.formatTime(this.sessionState,
				this.calendar.getTime()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place when the layout is
		// inflated.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_note_edit);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this.action = extras.getInt("action");
			this.noteId = extras.getLong("note");
			this.refId = extras.getLong("ref");
			this.refType = extras.getString("reftype");
		}

		// do we need to open an existing note with an id?
		if (this.noteId > 0) {
			// If no row matches the id, the fields keep their extras values and the calendar stays
			// unset until the fallback below.
			Cursor noteCursor = this.session.queryNote(this.noteId);
			if (noteCursor.moveToFirst()) {
				((EditText) findViewById(R.id.note_text)).setText(AppUtils
						.getString(noteCursor, "note"));
				this.refType = AppUtils.getString(noteCursor, "reftype");
				this.refId = AppUtils.getLong(noteCursor, "refid");
				this.noteType = AppUtils.getInt(noteCursor, "notetype");
				this.calendar = AppUtils.getCalendar(noteCursor, "date");
				((CheckBox) findViewById(R.id.note_ispublic))
						.setChecked(AppUtils.getBoolean(noteCursor, "ispublic"));
			}
			noteCursor.close();
		}

		// restore the selected date, if any
		if (savedInstanceState != null) {
			// This runs after the database load, so a date picked before the screen was recreated
			// wins over the stored one.
			this.calendar = (Calendar) savedInstanceState.getSerializable("date");
		}
		if (this.calendar == null) {
			// default to the current time
			this.calendar = Calendar.getInstance();
		}

		refreshDateTimeButtons();

		if (this.action == 1) {
			AppUtils.setViewVisible(this, R.id.btn_delete, false);
			setTitle(R.string.title_note_add);
		} else {
			// Only a notetype of 1 enables the save and delete buttons here.
			if (this.noteType == 1) {
				AppUtils.setViewEnabled(this, R.id.btn_save, true);
				AppUtils.setViewEnabled(this, R.id.btn_delete, true);
			}
			setTitle(R.string.title_note_edit);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Picker fields are read from calendar each time a dialog is built; onPrepareDialog
		// removes dialogs 1 and 2 so they are rebuilt from the current value.
		int year = this.calendar.get(Calendar.YEAR);
		int monthOfYear = this.calendar.get(Calendar.MONTH);
		int dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, new NoteDateSetListener(this), year,
					monthOfYear, dayOfMonth);
			break;
		case 2:
			int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
			int minute = this.calendar.get(Calendar.MINUTE);
			// The final false selects a 12-hour picker rather than a 24-hour one.
			dialog = new TimePickerDialog(this, new NoteTimeSetListener(this), hour, minute,
					false);

			break;

		case 3:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Really delete this note?")
					.setPositiveButton(R.string.yes, new NoteDeleteListener(this))
					.setNegativeButton(R.string.no, new NoteCancelListener(this))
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
		MenuInflater inflater = getMenuInflater();
		if(this.action == 1){
			inflater.inflate(R.menu.option_add_note, menu);
		} else {
			inflater.inflate(R.menu.option_edit_note, menu);
		}
		return true;
	}

	public void onDateClick(View v) {
		showDialog(1);
	}

	@Override
	public void onDeleteClick(View v) {
		showDialog(3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and delete reuse the click handlers with a null view, which those handlers do not
		// read; home closes without saving.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case (R.id.menu_delete):
			onDeleteClick(null);
			break;
		case (R.id.menu_save):
			onSaveClick(null);
			break;
		case (R.id.menu_cancel):
			onCancelClick(null);
			break;
		}
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			// force the dialog to be recreated so it shows the current date
			removeDialog(id);
			break;

		case 2:
			// The time picker is discarded the same way, so it opens at the calendar's hour and
			// minute.
			removeDialog(id);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onSaveClick(View v) {
		EditText noteText = (EditText) findViewById(R.id.note_text);
		CheckBox isPublic = (CheckBox) findViewById(R.id.note_ispublic);
		String note = noteText.getText().toString();
		boolean ispublic = isPublic.isChecked();

		// A blank note writes nothing, yet the screen still returns RESULT_OK and closes.
		if (!AppUtils.isBlank(note)) {
			if (this.noteId > 0) {
				boolean saved = this.session.updateNote(this.noteId, note,
						this.calendar.getTime(), ispublic);
				AppUtils.showToast(this, saved ? "Note was updated."
						: "Failed to update note.");
			} else {
				// New notes carry the record reference from the extras, while updates change only
				// text, date and visibility; a positive row id counts as success.
				long rowId = this.session.insertNote(note,
						this.calendar.getTime(), this.refId, this.refType,
						ispublic);
				AppUtils.showToast(this, rowId > 0 ? "Note was added."
						: "Failed to add note.");
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the Calendar object itself; onCreate reads it back under the same key.
		outState.putSerializable("date", this.calendar);
	}

	public void onTimeClick(View v) {
		showDialog(2);
	}

}
