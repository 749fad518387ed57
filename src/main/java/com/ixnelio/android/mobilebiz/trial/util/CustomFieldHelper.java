/*
 * Builds the custom-field inputs of a record's edit screen and reads their values back. load gets
 * the company's active fields for the record kind from the store. For each field it takes the
 * entered value, else the stored value, else the field default, and adds a label and an input to a
 * box. inputs maps each column to its view in load order. valueOf reads one view back, and
 * populateValues, flush and putCustomValues use it to fill ContentValues, the texts snapshot or
 * the store. Date buttons set selectedDateField before showing dialog 1897, and the dialog methods
 * read and write dateValues and timeValues under that field; many public methods only forward to
 * these.
 */
package com.ixnelio.android.mobilebiz.trial.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixnelio.android.mobilebiz.trial.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom fields of a record on its edit screen: one input per field of the record's kind
 * (3 contacts, 6 projects...) that the company uses, in the screen's custom_fields_box. Values
 * are read from and go back as the fields' columns (cf and the field id); date fields (type 2)
 * are picked in dialog 1897 and kept as milliseconds, check boxes (type 3) as T or F.
 */
public class CustomFieldHelper {
	private final Activity activity;
	private final ReportDatabase2 store;
	private final String subtype;
	private final int customType;
	private long recordId;
	private ArrayList<ReportField> customFields;
	private Map<String, Calendar> dateValues;
	private Map<String, Calendar> timeValues;
	private String selectedDateField;
	private String selectedTimeField;
	private ReportField barcodeField;
	/**
	 * Keyed by column in the order load added the fields, so every method that walks it writes the
	 * columns in screen order; cleared and refilled on each load.
	 */
	private final Map<String, View> inputs = new LinkedHashMap<String, View>();
	private final Map<String, Integer> types = new HashMap<String, Integer>();
	/**
	 * Values entered before the last flush, by column; null in the first constructor until the
	 * first flush, so load then uses stored values or defaults.
	 */
	private HashMap<String, String> texts;

	public CustomFieldHelper(Activity activity, ReportDatabase2 store, int customType, long recordId, String subtype) {
		this.activity = activity;
		this.store = store;
		this.customType = customType;
		this.recordId = recordId;
		this.subtype = subtype;
		this.customFields = new ArrayList<ReportField>();
		this.dateValues = new HashMap<String, Calendar>();
		this.timeValues = new HashMap<String, Calendar>();
	}

	/**
	 * Made again from a saved state: the values entered before stay.
	 */
	public CustomFieldHelper(Activity activity, ReportDatabase2 store, String subtype, int customType,
			ArrayList<ReportField> customFields, Map<String, Calendar> dateValues, String selectedDateField,
			Map<String, Calendar> timeValues, String selectedTimeField, ReportField barcodeField) {
		// Record id 0 means load reads no stored values: inputs start from the field defaults,
		// except date fields whose Calendar is already in dateValues.
		this(activity, store, customType, 0, subtype);
		this.customFields = customFields != null ? customFields : new ArrayList<ReportField>();
		this.dateValues = dateValues != null ? dateValues : new HashMap<String, Calendar>();
		this.timeValues = timeValues != null ? timeValues : new HashMap<String, Calendar>();
		this.selectedDateField = selectedDateField;
		this.selectedTimeField = selectedTimeField;
		this.barcodeField = barcodeField;
		this.texts = new HashMap<String, String>();
	}

	/**
	 * Shows the inputs with the record's saved values (or those entered before a restart).
	 */
	public void load() {
		ViewGroup box = (ViewGroup) activity.findViewById(R.id.custom_fields_box);
		if (box == null) {
			box = addBox();
		}
		// Returns before clearing, so inputs keeps the views of the previous load.
		if (box == null) {
			return;
		}
		// Clearing both keeps a reload from showing each field twice and from reading back views
		// no longer on screen.
		box.removeAllViews();
		inputs.clear();
		Cursor c = store.getFieldCursor(customType, store.getCompanySettings().getCompanyId());
		try {
			while (c.moveToNext()) {
				String column = AppUtils.getString(c, "cf_col");
				// Fields without a position above 0, or marked inactive, get no input, so they are
				// never read back or saved.
				if (AppUtils.getLong(c, "cac_position") <= 0 || AppUtils.getInt(c, "isinactive") == 1) {
					continue;
				}
				int type = AppUtils.getInt(c, "cf_type");
				types.put(column, type);
				// Precedence is the entered value, then the stored value (only for a saved record,
				// id above 0), then the field's default.
				String value = texts != null ? texts.get(column) : null;
				if (value == null && recordId > 0) {
					ContentValues saved = store.getFieldValues(AppUtils.subtypeName(customType), column, recordId, type);
					value = saved != null ? saved.getAsString("textvalue") : null;
				}
				if (value == null) {
					value = AppUtils.getString(c, "cf_defvalue");
				}
				TextView label = new TextView(activity);
				label.setText(AppUtils.getString(c, "cf_name"));
				box.addView(label);
				box.addView(createInput(column, type, value));
			}
		} finally {
			// Closed in finally, even when building an input throws.
			c.close();
		}
	}

	/**
	 * A screen without a custom_fields_box gets one at the end of its content.
	 */
	private ViewGroup addBox() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Null when the content frame has no layout root to add to.
		if (content == null || content.getChildCount() == 0 || !(content.getChildAt(0) instanceof ViewGroup)) {
			return null;
		}
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		// A ScrollView holds one child, so the box goes into that child instead.
		if (root instanceof android.widget.ScrollView) {
			root = (ViewGroup) root.getChildAt(0);
		}
		android.widget.LinearLayout box = new android.widget.LinearLayout(activity);
		box.setOrientation(android.widget.LinearLayout.VERTICAL);
		box.setId(R.id.custom_fields_box);
		root.addView(box);
		return box;
	}

	private View createInput(final String column, int type, String value) {
		View input;
		if (type == 2) {
			// A date already in dateValues (picked or restored) wins over the text value; the text
			// is read as a double and cut to a long, so "1500.0" gives 1500 ms.
			if (!dateValues.containsKey(column) && AppUtils.isNumeric(value)) {
				Calendar date = Calendar.getInstance();
				date.setTimeInMillis((long) Double.parseDouble(value));
				dateValues.put(column, date);
			}
			Button button = new Button(activity);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Kept in a field because the activity builds dialog 1897 and calls back into
					// createDateDialog and prepareDateDialog without a column.
					selectedDateField = column;
					activity.showDialog(1897);
				}
			});
			input = button;
		} else if (type == 3) {
			CheckBox box = new CheckBox(activity);
			// Only the exact strings T, 1 and true check the box; "t" or "F" leave it clear.
			box.setChecked("T".equals(value) || "1".equals(value) || "true".equals(value));
			input = box;
		} else {
			EditText text = new EditText(activity);
			text.setText(value);
			input = text;
		}
		inputs.put(column, input);
		// Gives a date button its first text, the formatted date or the not-set string; other
		// inputs are left as built.
		showDate(column);
		return input;
	}

	private void showDate(String column) {
		View input = inputs.get(column);
		// A CheckBox is a Button too: only the date buttons show a date.
		if (input instanceof Button && !(input instanceof CheckBox)) {
			Calendar date = dateValues.get(column);
			((Button) input).setText(date == null ? activity.getString(R.string.notset)
					: AppUtils.formatDate(store.getCompanySettings(), date.getTime()));
		}
	}

	private String valueOf(String column) {
		View input = inputs.get(column);
		// CheckBox is tested first because it also extends Button and would otherwise be read as a
		// date.
		if (input instanceof CheckBox) {
			return AppUtils.toFlag(((CheckBox) input).isChecked());
		}
		if (input instanceof Button) {
			Calendar date = dateValues.get(column);
			// An unset date saves as an empty string, a set one as milliseconds, e.g. "1500".
			return date == null ? "" : String.valueOf(date.getTimeInMillis());
		}
		// Any other view is an EditText; its text is trimmed.
		return ((EditText) input).getText().toString().trim();
	}

	/**
	 * Puts each field's value under its column.
	 */
	public void populateValues(ContentValues values) {
		for (String column : inputs.keySet()) {
			values.put(column, valueOf(column));
		}
	}

	public void putValues(ContentValues values) {
		populateValues(values);
	}

	/**
	 * Keeps the values entered so far, for the saved state.
	 */
	public void flush() {
		// A new map each time, so columns no longer shown drop out of the snapshot.
		texts = new HashMap<String, String>();
		for (String column : inputs.keySet()) {
			texts.put(column, valueOf(column));
		}
	}

	public void collectValues() {
		flush();
	}

	/**
	 * Shows the fields again after they were changed elsewhere, keeping the values entered.
	 */
	public void reset() {
		// Flushing first makes load find the entered values in texts instead of the stored ones.
		flush();
		load();
	}

	public void refresh() {
		reset();
	}

	/**
	 * Results of other screens (a field's barcode scan) bring nothing here.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Dialog createDateDialog() {
		Calendar date = dateValues.get(selectedDateField);
		if (date == null) {
			// With no date yet, the dialog opens on today.
			date = Calendar.getInstance();
		}
		return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// DatePicker months are 0-based like Calendar.MONTH, so they pass straight
				// through; the time of day is that of the moment the date is set.
				picked.set(year, month, day);
				// Stored under whichever field is selected when the date is set, then that field's
				// button text is updated.
				dateValues.put(selectedDateField, AppUtils.normalizeDate(picked));
				showDate(selectedDateField);
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	public Dialog createDatePickerDialog() {
		return createDateDialog();
	}

	public void prepareDateDialog(Dialog dialog) {
		// An activity may reuse a dialog it built once, so the picker is moved to the selected
		// field's date each time it shows; with no date it keeps its last one.
		Calendar date = dateValues.get(selectedDateField);
		if (date != null && dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		}
	}

	public Dialog createTimeDialog() {
		Calendar time = timeValues.get(selectedTimeField);
		if (time == null) {
			time = Calendar.getInstance();
		}
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				Calendar picked = Calendar.getInstance();
				// Today's date with the chosen hour and minute; the dialog uses a 12-hour clock
				// (the false below).
				picked.set(Calendar.HOUR_OF_DAY, hour);
				picked.set(Calendar.MINUTE, minute);
				timeValues.put(selectedTimeField, picked);
			}
		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false);
	}

	public Dialog createTimePickerDialog() {
		return createTimeDialog();
	}

	public void prepareTimeDialog(Dialog dialog) {
		Calendar time = timeValues.get(selectedTimeField);
		if (time != null && dialog instanceof TimePickerDialog) {
			((TimePickerDialog) dialog).updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		}
	}

	public Map<String, Calendar> getCustomDateFields() {
		// Returns the helper's own map, so a caller's changes change what the date buttons show
		// and save.
		return dateValues;
	}

	public Map<String, Calendar> getCustomTimeFields() {
		return timeValues;
	}

	public Map<String, Calendar> getCustomDateValues() {
		return dateValues;
	}

	public Map<String, Calendar> getCustomTimeValues() {
		return timeValues;
	}

	public ArrayList<ReportField> getCustomFields() {
		return customFields;
	}

	public String getSelectedCustomDateField() {
		return selectedDateField;
	}

	public String getSelectedCustomTimeField() {
		return selectedTimeField;
	}

	public String getSelectedDateField() {
		return selectedDateField;
	}

	public String getSelectedTimeField() {
		return selectedTimeField;
	}

	public Serializable getSelectedBarcodeField() {
		return (Serializable) barcodeField;
	}

	/**
	 * init, initialize and loadCustomFields each only call load.
	 */
	public void init() {
		load();
	}

	public void initialize() {
		load();
	}

	public void loadCustomFields() {
		load();
	}

	public void reload() {
		refresh();
	}

	public void reloadFields() {
		refresh();
	}

	public void saveState() {
		// saveState and saveFieldSelections only take the texts snapshot.
		flush();
	}

	public void saveFieldSelections() {
		flush();
	}

	/**
	 * Saves the values entered for the record being edited (its id in the values or given when
	 * the screen opened) as the record's custom values; the values themselves are left as they are.
	 */
	public void putCustomValues(ContentValues values) {
		// The id in the values wins when above 0, else the id given at construction. Example: _id
		// 42 saves under 42; no _id and recordId 0 saves nothing.
		Long id = values == null ? null : values.getAsLong("_id");
		long record = id != null && id.longValue() > 0 ? id.longValue() : recordId;
		// Nothing is written without a record or with no inputs loaded.
		if (record > 0 && !inputs.isEmpty()) {
			ContentValues custom = new ContentValues();
			custom.put("_id", record);
			for (String column : inputs.keySet()) {
				custom.put(column, valueOf(column));
			}
			store.updateFieldValue(AppUtils.subtypeName(customType), custom);
		}
	}

	public void applyCustomFields(ContentValues values) {
		putCustomValues(values);
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * createDialog and createOtherDialog build the date and time pickers; prepareDialog and
	 * prepareOtherDialog move them to the selected values.
	 */
	public Dialog createDialog() {
		return createDateDialog();
	}

	public Dialog createOtherDialog() {
		return createTimeDialog();
	}

	public void prepareDialog(Dialog dialog) {
		prepareDateDialog(dialog);
	}

	public void prepareOtherDialog(Dialog dialog) {
		prepareTimeDialog(dialog);
	}

	public ArrayList<ReportField> getFields() {
		return customFields;
	}

	public Map<String, Calendar> getDateFields() {
		return dateValues;
	}

	public Map<String, Calendar> getDateValues() {
		return dateValues;
	}

	public Map<String, Calendar> getTimeFields() {
		return timeValues;
	}

	public Map<String, Calendar> getTimeValues() {
		return timeValues;
	}

	public String getSelectedDateFieldName() {
		return selectedDateField;
	}

	public String getSelectedTimeFieldName() {
		return selectedTimeField;
	}

	/**
	 * Same object as getSelectedBarcodeField returns.
	 */
	public Serializable getBarcodeField() {
		return getSelectedBarcodeField();
	}
}
