package com.ixnelio.android.mobilebiz.trial.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the custom fields of a kind of record (1 transaction body, 2 line column, 3 customer or
 * vendor, 4 item, 6 project, 7 company) on its edit screen, below the screen's own fields, and
 * saves their values for the record. Date and time fields open the screen's dialogs 1897 and 2873,
 * which the screen builds with createDateDialog and createTimeDialog.
 */
public class CustomFieldHelper {
	static final int DATE_DIALOG = 1897;
	static final int TIME_DIALOG = 2873;

	private final Activity activity;
	private final ReportDatabase2 store;
	private final int subtype;
	private final String recordType;
	private long recordId;
	private ArrayList<ReportField> fields;
	private HashMap<String, Calendar> dateValues = new HashMap<String, Calendar>();
	private HashMap<String, Calendar> timeValues = new HashMap<String, Calendar>();
	private HashMap<String, String> values = new HashMap<String, String>();
	private String selectedDateField;
	private String selectedTimeField;
	private ReportField barcodeField;
	private LinearLayout block;

	public CustomFieldHelper(Activity activity, ReportDatabase2 store, int subtype, long recordId, String recordType) {
		this.activity = activity;
		this.store = store;
		this.subtype = subtype;
		this.recordId = recordId;
		this.recordType = recordType;
	}

	/** Made again after the screen was recreated, with the state it saved. */
	public CustomFieldHelper(Activity activity, ReportDatabase2 store, String recordType, int subtype,
			ArrayList<ReportField> fields, Map<String, Calendar> dateValues, String selectedDateField,
			Map<String, Calendar> timeValues, String selectedTimeField, ReportField barcodeField) {
		this(activity, store, subtype, 0, recordType);
		this.fields = fields;
		if (dateValues != null) {
			this.dateValues.putAll(dateValues);
		}
		if (timeValues != null) {
			this.timeValues.putAll(timeValues);
		}
		this.selectedDateField = selectedDateField;
		this.selectedTimeField = selectedTimeField;
		this.barcodeField = barcodeField;
	}

	/**
	 * Reads the fields applied to the company and the record type, with the record's values (a
	 * new record gets each field's default), and shows them.
	 */
	public void load() {
		long companyId = store.getCompanySettings().getCompanyId();
		if (fields == null) {
			fields = new ArrayList<ReportField>();
			for (ReportField field : store.getFieldList(subtype, companyId)) {
				ArrayList<String> types = store.getCustomFieldNames(companyId, Long.parseLong(field.getId().substring(2)));
				if (types.isEmpty() || recordType == null || types.contains(recordType)) {
					fields.add(field);
				}
			}
			for (ReportField field : fields) {
				String value = null;
				if (recordId > 0) {
					ContentValues stored = store.getFieldValues(AppUtils.subtypeName(subtype), field.getId(), recordId,
							field.getType().intValue());
					value = stored == null ? null : stored.getAsString("textvalue");
				} else {
					value = store.getFieldValue(Long.parseLong(field.getId().substring(2)), companyId);
				}
				values.put(field.getId(), value == null ? "" : value);
				int type = field.getType().intValue();
				if ((type == 2 || type == 13) && AppUtils.isNotEmpty(value) && value.matches("-?[0-9]+")) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(Long.parseLong(value));
					(type == 2 ? dateValues : timeValues).put(field.getId(), c);
				}
			}
		}
		show();
	}

	public void init() {
		load();
	}

	public void initialize() {
		load();
	}

	public void loadCustomFields() {
		load();
	}

	/** Shows the fields again, keeping what was entered. */
	public void refresh() {
		flush();
		show();
	}

	public void reload() {
		refresh();
	}

	public void reloadFields() {
		refresh();
	}

	/** Forgets which date, time or barcode field was picked. */
	public void reset() {
		selectedDateField = null;
		selectedTimeField = null;
	}

	private void show() {
		if (fields == null) {
			return;
		}
		if (block == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content == null || content.getChildCount() == 0) {
				return;
			}
			View root = content.getChildAt(0);
			ViewGroup parent = root instanceof ScrollView ? (ViewGroup) ((ScrollView) root).getChildAt(0)
					: root instanceof ViewGroup ? (ViewGroup) root : content;
			block = new LinearLayout(activity);
			block.setOrientation(LinearLayout.VERTICAL);
			block.setTag("customfields");
			parent.addView(block);
		}
		block.removeAllViews();
		for (final ReportField field : fields) {
			TextView label = new TextView(activity);
			label.setText(field.getLabel());
			block.addView(label);
			int type = field.getType().intValue();
			View input;
			if (type == 3) {
				CheckBox box = new CheckBox(activity);
				box.setChecked(isChecked(values.get(field.getId())));
				input = box;
			} else if (type == 2 || type == 13) {
				Button button = new Button(activity);
				button.setText(display(field));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (field.getType().intValue() == 2) {
							selectedDateField = field.getId();
							activity.showDialog(DATE_DIALOG);
						} else {
							selectedTimeField = field.getId();
							activity.showDialog(TIME_DIALOG);
						}
					}
				});
				input = button;
			} else {
				EditText text = new EditText(activity);
				text.setText(values.get(field.getId()));
				text.setInputType(type == 4 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
						: type == 5 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						: type == 6 || type == 7 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
						: type == 8 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						: type == 9 ? InputType.TYPE_CLASS_PHONE
						: type == 10 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI : InputType.TYPE_CLASS_TEXT);
				input = text;
			}
			input.setTag(field.getId());
			block.addView(input);
		}
	}

	private static boolean isChecked(String value) {
		return "1".equals(value) || "T".equals(value) || "true".equals(value);
	}

	private String display(ReportField field) {
		Calendar c = (field.getType().intValue() == 2 ? dateValues : timeValues).get(field.getId());
		if (c == null) {
			return "Not set";
		}
		return field.getType().intValue() == 2 ? AppUtils.formatDate(store.getCompanySettings(), c.getTime())
				: java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(c.getTime());
	}

	/** Reads the values shown into the helper. */
	public void flush() {
		if (block == null || fields == null) {
			return;
		}
		for (ReportField field : fields) {
			View input = block.findViewWithTag(field.getId());
			int type = field.getType().intValue();
			if (input instanceof CheckBox) {
				values.put(field.getId(), ((CheckBox) input).isChecked() ? "1" : "0");
			} else if (type == 2 || type == 13) {
				Calendar c = (type == 2 ? dateValues : timeValues).get(field.getId());
				values.put(field.getId(), c == null ? "" : String.valueOf(c.getTimeInMillis()));
			} else if (input instanceof EditText) {
				values.put(field.getId(), ((EditText) input).getText().toString());
			}
		}
	}

	public void saveState() {
		flush();
	}

	public void saveFieldSelections() {
		flush();
	}

	/**
	 * Saves the values entered for the record being edited; the record's own values are left as
	 * they are. A new record keeps them until it has an id (see saveFor).
	 */
	public void populateValues(ContentValues recordValues) {
		flush();
		Long id = recordValues == null ? null : recordValues.getAsLong("_id");
		if (id != null && id.longValue() > 0) {
			recordId = id.longValue();
		}
		if (recordId > 0) {
			saveFor(recordId);
		}
	}

	public void putValues(ContentValues recordValues) {
		populateValues(recordValues);
	}

	public void putCustomValues(ContentValues recordValues) {
		populateValues(recordValues);
	}

	public void applyCustomFields(ContentValues recordValues) {
		populateValues(recordValues);
	}

	public void collectValues() {
		populateValues(null);
	}

	/** Saves the values entered for the record with this id. */
	public void saveFor(long id) {
		flush();
		if (fields == null || fields.isEmpty()) {
			return;
		}
		ContentValues row = new ContentValues();
		row.put("_id", id);
		for (ReportField field : fields) {
			row.put(field.getId(), values.get(field.getId()));
		}
		store.updateFieldValue(AppUtils.subtypeName(subtype), row);
	}

	public Dialog createDateDialog() {
		Calendar c = selectedDateField == null ? null : dateValues.get(selectedDateField);
		if (c == null) {
			c = Calendar.getInstance();
		}
		return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (selectedDateField != null) {
					Calendar picked = Calendar.getInstance();
					picked.clear();
					picked.set(year, month, day);
					dateValues.put(selectedDateField, picked);
					refresh();
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public Dialog createDatePickerDialog() {
		return createDateDialog();
	}

	public Dialog createDialog() {
		return createDateDialog();
	}

	public Dialog createTimeDialog() {
		Calendar c = selectedTimeField == null ? null : timeValues.get(selectedTimeField);
		if (c == null) {
			c = Calendar.getInstance();
		}
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				if (selectedTimeField != null) {
					Calendar picked = Calendar.getInstance();
					picked.clear();
					picked.set(Calendar.HOUR_OF_DAY, hour);
					picked.set(Calendar.MINUTE, minute);
					timeValues.put(selectedTimeField, picked);
					refresh();
				}
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
	}

	public Dialog createTimePickerDialog() {
		return createTimeDialog();
	}

	public Dialog createOtherDialog() {
		return createTimeDialog();
	}

	/** Shows the picked field's date when the dialog opens again. */
	public void prepareDateDialog(Dialog dialog) {
		Calendar c = selectedDateField == null ? null : dateValues.get(selectedDateField);
		if (c != null && dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void prepareDialog(Dialog dialog) {
		prepareDateDialog(dialog);
	}

	public void prepareTimeDialog(Dialog dialog) {
		Calendar c = selectedTimeField == null ? null : timeValues.get(selectedTimeField);
		if (c != null && dialog instanceof TimePickerDialog) {
			((TimePickerDialog) dialog).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
	}

	public void prepareOtherDialog(Dialog dialog) {
		prepareTimeDialog(dialog);
	}

	/** A barcode scan's result goes into the field it was started for. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && barcodeField != null) {
			flush();
			values.put(barcodeField.getId(), data.getStringExtra("SCAN_RESULT"));
			show();
		}
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	public ArrayList<ReportField> getCustomFields() {
		return fields;
	}

	public ArrayList<ReportField> getFields() {
		return fields;
	}

	public HashMap<String, Calendar> getCustomDateFields() {
		return dateValues;
	}

	public HashMap<String, Calendar> getDateFields() {
		return dateValues;
	}

	public HashMap<String, Calendar> getCustomDateValues() {
		return dateValues;
	}

	public HashMap<String, Calendar> getDateValues() {
		return dateValues;
	}

	public HashMap<String, Calendar> getCustomTimeFields() {
		return timeValues;
	}

	public HashMap<String, Calendar> getTimeFields() {
		return timeValues;
	}

	public HashMap<String, Calendar> getCustomTimeValues() {
		return timeValues;
	}

	public HashMap<String, Calendar> getTimeValues() {
		return timeValues;
	}

	public String getSelectedCustomDateField() {
		return selectedDateField;
	}

	public String getSelectedDateField() {
		return selectedDateField;
	}

	public String getSelectedDateFieldName() {
		return selectedDateField;
	}

	public String getSelectedCustomTimeField() {
		return selectedTimeField;
	}

	public String getSelectedTimeField() {
		return selectedTimeField;
	}

	public String getSelectedTimeFieldName() {
		return selectedTimeField;
	}

	public Serializable getSelectedBarcodeField() {
		return barcodeField instanceof Serializable ? (Serializable) barcodeField : null;
	}

	public Serializable getBarcodeField() {
		return getSelectedBarcodeField();
	}
}
