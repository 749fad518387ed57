/*
 * Edits the value of one custom field for one record, such as a transaction, customer or item.
 * onCreate reads the field, record and record type from the intent and loads the record's display
 * id as the header. It then loads the field definition and its stored value, and lets saved
 * instance state override them. It inflates four candidate inputs, adds only the one that matches
 * fieldType to the content block, and tags it with tagKey, so the save and state methods find it
 * by that single tag. For date fields the day lives in year, month and day: updateDateButton shows
 * it, onCreateDialog(1) opens a picker on it, and the save builds the value from it. onSaveClick
 * writes the one column through updateFieldValue.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomValueEditActivity extends BaseActivity {

	private long fieldId;

	private long recordId;

	/**
	 * This decides which query supplies the header. Invoices, cash sales, sales orders and
	 * estimates use tranid, customers use entityid and items use itemid; any other type leaves the
	 * header empty.
	 */
	private String recordType;

	/**
	 * This is the name returned by AppUtils.subtypeName for the field's cf_subtype. It is used
	 * both to read the stored value and to write the new one.
	 */
	private String subtype;

	private String columnName;

	private int fieldType;

	/**
	 * All four candidate inputs share this tag, but only one is attached to contentBlock, so
	 * findViewWithTag finds the one in use.
	 */
	private static String tagKey = "valuefld";

	/**
	 * Listener for the button. 
	 */
	private View.OnClickListener buttonClickListener = new CustomValueDialogClickListener(
			this);

	/**
	 * The callback received when the user "sets" the date in the dialog.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new CustomValueDateListener(
			this);

	private LinearLayout contentBlock;

	/**
	 * A place to store the value initially retrieved from the query.
	 */
	String textValue;

	boolean booleanValue;

	/**
	 * These start at today. A stored datevalue replaces them, and saved instance state replaces
	 * that; month is zero-based, as in Calendar.
	 */
	int year, month, day;

	Button dateButton;

	String headerText;

	/**
	 * Shows the selected date on the date button of a date field.
	 */
	protected final void updateDateButton() {
		// Only type 2 has a date button; every other type leaves the screen unchanged.
		switch (this.fieldType) {
		case 2:
			dateButton = (Button) contentBlock.findViewWithTag(tagKey);
			if (dateButton != null) {
				Calendar calendar = Calendar.getInstance();
				// set(year, month, day) keeps the current time of day, which formatDateTime then
				// shows along with the date.
				calendar.set(year, month, day);
				String currentDate = AppUtils.formatDateTime(sessionState, calendar.getTime());
				dateButton.setText(currentDate);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customvalue_edit);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fieldId = extras.getLong("fieldid");
			recordId = extras.getLong("recordid");
			recordType = extras.getString("recordtype");
			long r = recordId;
			String type = recordType;
			String head = null;
			
			// Each type check closes its own cursor. When no row matches, head stays null and the
			// header text is not set.
			if ("invoice".equals(type) || "cashsale".equals(type) || "salesorder".equals(type) || "estimate".equals(type)) {
				Cursor  invCursor = session.getTransaction(r);
				if (invCursor.moveToFirst()) {
					head = AppUtils.getString(invCursor, "tranid");
				}
				invCursor.close();
			}
			if ("customer".equals(type)) {
				Cursor  invCursor = session.getCustomer(r);
				if (invCursor.moveToFirst()) {
					head = AppUtils.getString(invCursor, "entityid");
				}
				invCursor.close();
			}
			if ("item".equals(type)) {
				Cursor  invCursor = session.getItem(r);
				if (invCursor.moveToFirst()) {
					head = AppUtils.getString(invCursor, "itemid");
				}
				invCursor.close();
			}
			headerText = head;
		}

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		Cursor fCursor = session.getField(fieldId);
		if (fCursor.moveToFirst()) {
			int s = AppUtils.getInt(fCursor, "cf_subtype");
			this.subtype = AppUtils.subtypeName(s);
			this.columnName = AppUtils.getString(fCursor, "cf_col");
			this.fieldType = AppUtils.getInt(fCursor, "cf_type");
			ContentValues valueRecord = session.getFieldValues(this.subtype, this.columnName, recordId, this.fieldType);
			if (valueRecord != null) {
				textValue = valueRecord.getAsString("textvalue");
				// The datevalue is read only when textvalue is non-empty. A missing datevalue
				// keeps today.
				if (AppUtils.isNotEmpty(textValue)) {
					Long dateValue = valueRecord.getAsLong("datevalue");
					if (dateValue != null) {
						Calendar cc = new GregorianCalendar();
						cc.setTimeInMillis(dateValue);
						year = cc.get(Calendar.YEAR);
						month = cc.get(Calendar.MONTH);
						day = cc.get(Calendar.DAY_OF_MONTH);
					}
				}
				if (valueRecord.containsKey("booleanvalue")) {
					booleanValue = valueRecord.getAsBoolean("booleanvalue");
				}
			}
		}

		// Saved state is applied after the stored values, so after recreation the user's edits win
		// over the database. The keys match onSaveInstanceState. For non-checkbox fields
		// "booleanValue" is never saved, so getBoolean returns false.
		if (savedInstanceState != null) {
			year = savedInstanceState.getInt("mTranYear");
			month = savedInstanceState.getInt("mTranMonth");
			day = savedInstanceState.getInt("mTranDay");
			textValue = savedInstanceState.getString("textValue");
			booleanValue = savedInstanceState.getBoolean("booleanValue");
		}
		
		if (AppUtils.isNotEmpty(headerText)) {
			TextView head = (TextView) findViewById(R.id.cfv_header_text);
			head.setText(headerText);
		}
		
		if (fCursor.moveToFirst()) {
			// The same cursor is read a second time. The field default is used only when the value
			// is null or empty; for example, a stored "" shows cf_defvalue.
			textValue = AppUtils.isNotEmpty(textValue) ? textValue : AppUtils.getString(fCursor, "cf_defvalue");
			String desc = AppUtils.getString(fCursor, "cf_desc");
			String name = AppUtils.getString(fCursor, "cf_name");
			String columnname = AppUtils.getString(fCursor, "cf_col");

			((TextView) findViewById(R.id.cfv_name)).setText(name);

			((TextView) findViewById(R.id.cfv_columnname))
					.setText(AppUtils.isNotEmpty(columnname) ? columnname
							.toUpperCase() : "");

			/**
			 * Here we load each of the possible content views and preset them
			 * with the field's value.
			 */
			EditText textField = (EditText) LayoutInflater.from(this).inflate(
					R.layout.details_customvalue_text, null, false);

			CheckBox checkboxField = (CheckBox) LayoutInflater.from(this)
					.inflate(R.layout.details_customvalue_checkbox, null,
							false);

			Button buttonField = (Button) LayoutInflater.from(this).inflate(
					R.layout.details_customvalue_button, null, false);

			EditText multilineField = (EditText) LayoutInflater.from(this)
					.inflate(R.layout.details_customvalue_multiline, null,
							false);

			textField.setTag(tagKey);
			checkboxField.setTag(tagKey);
			multilineField.setTag(tagKey);
			buttonField.setTag(tagKey);

			textField.setText(textValue);
			multilineField.setText(textValue);

			/**
			 * Add the content view that matches the field type.
			 */

			this.contentBlock = (LinearLayout) findViewById(R.id.cfv_content_block);

			// Type 1 is capitalised text, 8 is email, 5 is a signed integer, 6 and 7 are signed
			// decimals aligned right, 9 is a phone number and 10 is a URI. A type not listed adds
			// no input, so onSaveClick finds no view and writes null to the column.
			switch (fieldType) {
			case 4:
				contentBlock.addView(multilineField);
				break;
			case 3:
				contentBlock.addView(checkboxField);
				checkboxField.setChecked(booleanValue);
				break;
			case 2:
				buttonField.setOnClickListener(buttonClickListener);
				contentBlock.addView(buttonField);
				// This must run after the button is added and contentBlock is set, because
				// updateDateButton finds the button by tag.
				updateDateButton();
				break;
			case 1:
				textField.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				contentBlock.addView(textField);
				break;
			case 8:
				textField.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				contentBlock.addView(textField);
				break;
			case 6:
				textField.setInputType(InputType.TYPE_CLASS_NUMBER 
						| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				textField.setGravity(Gravity.RIGHT);
				contentBlock.addView(textField);
				break;
			case 5:
				textField.setInputType(InputType.TYPE_CLASS_NUMBER 
						| InputType.TYPE_NUMBER_FLAG_SIGNED);
				textField.setGravity(Gravity.RIGHT);
				contentBlock.addView(textField);
				break;
			case 9:
				textField.setInputType(InputType.TYPE_CLASS_PHONE);
				contentBlock.addView(textField);
				break;
			case 7:
				textField.setInputType(InputType.TYPE_CLASS_NUMBER 
						| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				textField.setGravity(Gravity.RIGHT);
				contentBlock.addView(textField);
				break;
			case 10:
				textField.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_URI);
				contentBlock.addView(textField);
				break;
			}
		}
		fCursor.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Dialog id 1 is a date picker that starts at the current year, month and day, and
			// reports back through dateSetListener.
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onSaveClick(View view) {
		String value = null;
		TextView vText;
		View v = contentBlock.findViewWithTag(tagKey);
		if (v != null) {
			if (this.fieldType == 7
					|| this.fieldType == 6
					|| this.fieldType == 8
					|| this.fieldType == 4
					|| this.fieldType == 5
					|| this.fieldType == 9 
					|| this.fieldType == 1
					|| this.fieldType == 10) {
				// All text-like types read the EditText's text. A field type not matched by any
				// branch leaves value null.
				vText = (EditText) v;
				value = vText.getText().toString();
			}
			if (this.fieldType == 3) {
				CheckBox check = (CheckBox) v;
				value = String.valueOf(AppUtils.toFlag(check.isChecked()));
			}
			if (this.fieldType == 2) {
				// A new calendar keeps the current time of day, with only year, month and day
				// replaced. The date is formatted by the one-argument formatDate, unlike the
				// button, which uses formatDateTime with sessionState.
				Calendar cal = new GregorianCalendar();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				value = AppUtils.formatDate(cal.getTime());
			}
		}
		ContentValues values = new ContentValues();
		// _id selects the record row, and columnName is the single column written.
		values.put("_id", this.recordId);
		values.put(this.columnName, value);
		long affRows = session.updateFieldValue(this.subtype, values);
		if (affRows > 0) {
			AppUtils.showToast(this, "Record was updated.");
			finish();
		} else {
			AppUtils.showToast(this, "Failed to update record.");
		}
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mTranYear", year);
		outState.putInt("mTranMonth", month);
		outState.putInt("mTranDay", day);
		// CheckBox and Button both extend TextView, so textValue takes the input's visible text;
		// for a date field that is the formatted date, while the date itself is saved in the three
		// ints.
		TextView text = (TextView) contentBlock.findViewWithTag(tagKey);
		if (text != null) {
			textValue = text.getText().toString();
		}
		outState.putString("textValue", textValue);
		View v = contentBlock.findViewWithTag(tagKey);
		if (v != null) {
			// Only a checkbox saves its state; for every other type the boolean stays unsaved.
			if (this.fieldType == 3) {
				CheckBox check = (CheckBox) v;
				booleanValue = check.isChecked();
				outState.putBoolean("booleanValue", booleanValue);
			}
		}
	}

}
