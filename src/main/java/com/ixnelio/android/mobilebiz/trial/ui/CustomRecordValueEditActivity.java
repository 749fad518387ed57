/*
 * Builds a form for one record of a custom record type, with one label and one input for each
 * field of the type, and saves all inputs in one update. onCreate reads the type, record id and
 * action from the intent, queries the type's fields and inflates an input for each field according
 * to its type: a checkbox, a multiline box, a date button or a text box. Each input is tagged with
 * tagKey plus the field id, and onSaveClick walks the same field query to find each input again by
 * that tag. Date buttons do not hold their value as text: showDate, the date listener and
 * onSaveClick share the picked day through the dates map. For a new record, onSaveClick inserts an
 * entry first and records that it did so.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CustomRecordValueEditActivity extends BaseActivity {
	/**
	 * Read from the "action" extra. The value 1 marks a new record: inputs take the field
	 * defaults, and onSaveClick inserts an entry before it writes the values.
	 */
	private int action;

	/**
	 * For a new record this becomes the id returned by insertCustomRecordEntry, so a later save
	 * updates that entry.
	 */
	private long recordId;

	private long typeId;

	/**
	 * Set once an insert returns a positive id, so a second save after a failed update writes to
	 * the same entry instead of inserting another one.
	 */
	private boolean entryInserted;

	/**
	 * Each input's tag is this prefix plus the field's _id; for example, field 12 gets
	 * "valuefld12".
	 */
	private static String tagKey = "valuefld";
	
	private View.OnClickListener clickListener = new CustomRecordNoOpClickListener(this);

	/** The picked day (milliseconds) of each date field, by its input's tag. */
	private final HashMap<String, Long> dates = new HashMap<String, Long>();

	/** Opens a date picker on the date field's day; the picked day is shown and kept for saving. */
	private final View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			Calendar day = Calendar.getInstance();
			// Each date button has an entry here, because onCreate calls showDate for it before it
			// attaches this listener.
			day.setTimeInMillis(dates.get(view.getTag()));
			new DatePickerDialog(CustomRecordValueEditActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
					// DatePicker months are zero-based, as GregorianCalendar expects, so the month
					// passes straight through and the new day starts at midnight.
					showDate((Button) view, new GregorianCalendar(year, month, dayOfMonth));
				}
			}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	/**
	 * onCreate and the picker both go through here, so the stored millis and the button text
	 * always show the same day.
	 */
	private void showDate(Button button, Calendar day) {
		dates.put((String) button.getTag(), day.getTimeInMillis());
		button.setText(AppUtils.formatDate(sessionState, day.getTime()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customvalue_edit);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			typeId = extras.getLong("typeid");
			recordId = extras.getLong("id");
			action = extras.getInt("action");
		}
		
		// If no extras were passed, typeId stays 0.
		Cursor fieldCursor = session.getFieldsByType(typeId);
		if (fieldCursor.moveToFirst()) {
			LinearLayout block = (LinearLayout) findViewById(R.id.cfv_content_block);
			
			// Each field adds its name and an input tagged with the tag key and the field id,
			// preset with the record's stored value, or the field default for a new record.
			for (int i = 0; i < fieldCursor.getCount(); i++) {
				fieldCursor.moveToPosition(i);
				String id = AppUtils.getString(fieldCursor, "_id");
				String value = AppUtils.getString(fieldCursor, "cf_defvalue");
				String desc = AppUtils.getString(fieldCursor, "cf_desc");
				String name = AppUtils.getString(fieldCursor, "cf_name");
				int type = AppUtils.getInt(fieldCursor, "cf_type");
				ContentValues stored = session.getFieldValues("customrecord", AppUtils.getString(fieldCursor, "cf_col"), recordId, type);
				// A stored value takes precedence. Without one, a new record (action 1) takes the
				// field default and an existing record starts empty.
				value = stored != null ? stored.getAsString("textvalue") : action == 1 ? value : "";
				TextView label = new TextView(this);
				label.setText(name);
				block.addView(label);
				// Type 3 maps to a checkbox, 4 to a multiline box, 2 to a date button, and any
				// other type to a plain text box.
				int layout = type == 3 ? R.layout.details_customvalue_checkbox : type == 4 ? R.layout.details_customvalue_multiline
						: type == 2 ? R.layout.details_customvalue_button : R.layout.details_customvalue_text;
				// The block is given as parent only for layout params; attachToRoot is false so
				// the view is set up first and added at the end of the loop.
				TextView input = (TextView) LayoutInflater.from(this).inflate(layout, block, false);
				input.setTag(tagKey + id);
				input.setHint(desc);
				if (type == 3) {
					((CheckBox) input).setChecked("1".equals(value) || "T".equals(value));
				} else if (type == 2) {
					// A stored day, or the field default: today, tomorrow or +N days.
					Calendar day = Calendar.getInstance();
					// A string of digits is read as epoch millis. For "+3d", substring gives "3"
					// and three days are added. Any other value, including null, keeps the current
					// moment.
					if (value != null && value.matches("-?[0-9]+")) {
						day.setTimeInMillis(Long.parseLong(value));
					} else if (value != null && value.matches("\\+[0-9]+d")) {
						day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(1, value.length() - 1)));
					} else if ("tomorrow".equals(value)) {
						day.add(Calendar.DAY_OF_MONTH, 1);
					}
					showDate((Button) input, day);
					input.setOnClickListener(dateClickListener);
				} else {
					input.setText(value);
				}
				block.addView(input);
			}
			((TextView) findViewById(R.id.cfv_name)).setText("");
			((TextView) findViewById(R.id.cfv_columnname)).setText("");
		}
		fieldCursor.close();
		// The header shows the type's cr_name, or stays empty when no row matches typeId.
		Cursor type = session.getCustomRecord(typeId);
		((TextView) findViewById(R.id.cfv_header_text)).setText(type.moveToFirst() ? AppUtils.getString(type, "cr_name") : "");
		type.close();
	}

	/**
	 * Saves the value of every field of the type; a new record (action 1) is added first.
	 */
	@Override
	public void onSaveClick(View view) {
		ContentValues values = new ContentValues();
		Cursor fieldCursor = session.getFieldsByType(typeId);
		while (fieldCursor.moveToNext()) {
			// This rebuilds the tag from the same _id used in onCreate. A date input is saved as
			// its millis from dates, a checkbox through toFlag, and anything else as its text.
			String tag = tagKey + AppUtils.getString(fieldCursor, "_id");
			View input = findViewById(R.id.cfv_content_block).findViewWithTag(tag);
			values.put(AppUtils.getString(fieldCursor, "cf_col"), dates.containsKey(tag) ? String.valueOf(dates.get(tag))
					: input instanceof CheckBox ? AppUtils.toFlag(((CheckBox) input).isChecked()) : ((TextView) input).getText().toString());
		}
		fieldCursor.close();
		if (action == 1 && !entryInserted && values.size() > 0) {
			recordId = session.insertCustomRecordEntry(typeId);
			entryInserted = recordId > 0;
		}
		// _id is put after the column values, so size() > 1 means at least one column will be
		// written.
		values.put("_id", recordId);
		boolean saved = recordId > 0 && values.size() > 1 && session.updateFieldValue("customrecord", values) > 0;
		AppUtils.showMessage(this, saved ? (action == 1 ? "Record was added." : "Record was updated.") : "Failed to save the record.");
		if (saved) {
			// The activity stays open on failure so the user can retry; entryInserted prevents a
			// second insert.
			finish();
		}
	}
}
