/*
 * Lets the user create or edit one project: onCreate reads the project, customer and mode extras,
 * loads an existing project's dates, status and text fields from the session when the project id
 * is positive, and fills the form, the status spinner and the date buttons. The start date, end
 * date and selected status index live in fields that the date pickers, spinner listener and clear
 * buttons change, and that onSaveClick later reads. Custom fields are handled by a
 * CustomFieldHelper, which onCreate always builds before onCreateDialog, onActivityResult or
 * onSaveInstanceState use it. onSaveClick checks customer and name, builds ContentValues and then
 * updates or inserts depending on mode.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.ProjectStatus;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class ProjectEditActivity extends BaseActivity_ {
	/**
	 * Zero means there is no project to load; it is set from the "project" extra, or after an
	 * insert from the id the session returns.
	 */
	long projectId;
	/**
	 * Customer (entity) the project belongs to; a value of zero or less blocks saving. When an
	 * existing project is loaded, pr_entity overwrites the value from the extra.
	 */
	long customerId;

	/**
	 * Stays MODE_NEW when the intent has no "mode" extra; it decides the title, the options menu
	 * and whether saving updates or inserts.
	 */
	private int mode = MODE_NEW;

	private static final int DLG_START_DATE_PICKER = 1;
	private static final int DLG_END_DATE_PICKER = 2;
	private static final int DLG_DELETE = 3;
	/**
	 * Dialog ids whose dialogs are built by fieldManager rather than by this class.
	 */
	private static final int DLG_CUSTOM_DATE_PICKER = 1897;
	private static final int DLG_CUSTOM_TIME_PICKER = 2873;

	private static final int MODE_EDIT = 2;
	private static final int MODE_NEW = 1;

	/**
	 * Null means the date is not set: the button shows the "not set" string and the column is
	 * saved as SQL NULL.
	 */
	Calendar startDate;
	Calendar endDate;
	/**
	 * Position in statuses chosen in the spinner; -1 means none, and then pr_status is left out of
	 * the saved values.
	 */
	int selectedStatusIndex = -1;
	private ArrayList<ProjectStatus> statuses;

	/**
	 * Keeps selectedStatusIndex in step with the spinner; onNothingSelected leaves the last value
	 * as it was.
	 */
	private AdapterView.OnItemSelectedListener statusSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectedStatusIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Shows each date through AppUtils.formatDate with the session state, or the "not set" string
	 * when it is null; it is called after every change to either date and once in onCreate.
	 */
	final void updateDateButtons() {
		Button startBtn = (Button) this.findViewById(R.id.proj_start_btn);
		Button endBtn = (Button) this.findViewById(R.id.proj_end_btn);

		startBtn.setText(startDate == null ? getString(R.string.notset)
				: AppUtils.formatDate(this.sessionState, startDate.getTime()));
		endBtn.setText(endDate == null ? getString(R.string.notset) : AppUtils
				.formatDate(this.sessionState, endDate.getTime()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes refresh the custom fields, and only the second also passes the result
		// on to fieldManager; every code, handled or not, then goes to the superclass.
		switch (requestCode) {
		case 4209:
			fieldManager.refresh();
			break;
		case 9353:
			fieldManager.refresh();
			this.fieldManager.handleActivityResult(requestCode, resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starts from the current instant and replaces only year, month and day, so the time
			// of day stays that of the moment of picking. The month is zero-based as DatePicker
			// delivers it, so picking a March date gives monthOfYear 2.
			startDate = Calendar.getInstance();
			startDate.set(Calendar.YEAR, year);
			startDate.set(Calendar.MONTH, monthOfYear);
			startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDateButtons();
		}

	};

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Same construction as the start listener, writing endDate instead.
			endDate = Calendar.getInstance();
			endDate.set(Calendar.YEAR, year);
			endDate.set(Calendar.MONTH, monthOfYear);
			endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDateButtons();
		}
	};
	/**
	 * Custom field state restored from the saved bundle and handed to the CustomFieldHelper
	 * constructor when the activity is recreated.
	 */
	private Map<String, Calendar> customDateFields;
	private Map<String, Calendar> customTimeFields;
	private ArrayList<ReportField> customFields;
	CustomFieldHelper fieldManager;
	private String selectedCustomDateField;
	private String selectedCustomTimeField;
	private ReportField selectedBarcodeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the layout inflates
		// with it.
		Screens.applyTheme(this);

		super.onCreate(savedInstanceState);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_project_edit);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle extras = this.getIntent().getExtras();
		// Without extras the ids stay 0 and mode stays MODE_NEW.
		if (extras != null) {
			projectId = this.getIntent().getLongExtra("project", 0);
			customerId = this.getIntent().getLongExtra("customer", 0);
			mode = this.getIntent().getIntExtra("mode", mode);
		}
		// On recreation, dates, status index and custom field state come from the bundle written
		// by onSaveInstanceState, and fieldManager is built from them instead of from the
		// database.
		if (savedInstanceState != null) {
			this.selectedStatusIndex = savedInstanceState.getInt("selectedStatusIndex");
			this.startDate = (Calendar) savedInstanceState.getSerializable("startDate");
			this.endDate = (Calendar) savedInstanceState.getSerializable("endDate");
			this.customDateFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable("customDateFlds");
			this.customTimeFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable("customTimeFlds");
			this.customFields = (ArrayList<ReportField>) savedInstanceState
					.getSerializable("customFields");
			this.selectedCustomDateField = savedInstanceState.getString("selectedCustomDateField");
			this.selectedCustomTimeField = savedInstanceState.getString("selectedCustomTimeField");
			this.selectedBarcodeField = (ReportField) savedInstanceState.getSerializable("selectedBarcodeField");

			this.fieldManager = new CustomFieldHelper(this, session, "project", 6, customFields, customDateFields,
					selectedCustomDateField, customTimeFields, selectedCustomTimeField, selectedBarcodeField);
		}

		this.statuses = session.getProjectStatuses(this.sessionState);
		// For an existing project the database values are read after the bundle; the restored
		// dates and status index are kept when the activity is recreated.
		if (this.projectId > 0) {
			Cursor c = this.session.getProject(this.projectId);
			if (c.moveToFirst()) {
				if (savedInstanceState == null) {
					this.startDate = AppUtils.getCalendar(c, "pr_startdate");
					this.endDate = AppUtils.getCalendar(c, "pr_enddate");
				}

				this.customerId = AppUtils.getLong(c, "pr_entity");
				long statusId = AppUtils.getLong(c, "pr_status");
				// Linear search for the status id; if no entry matches, the loop ends with i equal
				// to size and the index becomes -1. For statuses with ids 3, 7, 9 and pr_status 7,
				// the index is 1.
				int i = 0;
				for (i = 0; i < this.statuses.size(); i++) {
					if (this.statuses.get(i).getId() == statusId) {
						break;
					}
				}
				if (savedInstanceState == null) {
					if (i < this.statuses.size()) {
						this.selectedStatusIndex = i;
					} else {
						this.selectedStatusIndex = -1;
					}
				}

				EditText name = (EditText) this.findViewById(R.id.proj_name);
				EditText desc = (EditText) this.findViewById(R.id.proj_desc);
				EditText billTo = (EditText) this.findViewById(R.id.proj_billto);
				EditText shipTo = (EditText) this.findViewById(R.id.proj_shipto);
				EditText contactEmail = (EditText) this.findViewById(R.id.proj_contact_email);
				EditText contactName = (EditText) this.findViewById(R.id.proj_contact_name);
				EditText contactPhone = (EditText) this.findViewById(R.id.proj_contact_phone);

				name.setText(AppUtils.getString(c, "pr_name"));
				desc.setText(AppUtils.getString(c, "pr_desc"));
				billTo.setText(AppUtils.getString(c, "pr_billto"));
				shipTo.setText(AppUtils.getString(c, "pr_shipto"));
				contactEmail.setText(AppUtils.getString(c, "pr_email"));
				contactName.setText(AppUtils.getString(c, "pr_contact"));
				contactPhone.setText(AppUtils.getString(c, "pr_phone"));

				// The delete button is visible only when the session allows deleting this project.
				AppUtils.setViewVisible(this, R.id.btn_delete, this.session.canDeleteProject(this.projectId));
			}
			c.close();
		}

		this.setTitle(mode == MODE_EDIT ? "Edit project" : "New project");

		updateDateButtons();

		// Shows the customer's entityid column when a customer is known; this entity cursor is
		// closed right after use.
		if (customerId > 0) {
			TextView customerDisplay = (TextView) this
					.findViewById(R.id.project_customer);
			Cursor entityCursor = session.getEntity(this.customerId);
			if (entityCursor.moveToFirst()) {
				String customerName = AppUtils.getString(entityCursor, "entityid");
				customerDisplay.setText(customerName);
			}
			entityCursor.close();
		}

		// Spinner entries follow the order of statuses, so a spinner position is directly an index
		// into statuses.
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);
		for (ProjectStatus status : this.statuses) {
			adapter.add(status.getName());
		}

		adapter.setDropDownViewResource(R.layout.simple_list_item_3);
		Spinner status = (Spinner) this.findViewById(R.id.proj_status);
		status.setAdapter(adapter);
		status.setOnItemSelectedListener(this.statusSelectedListener);
		// Applies the loaded or restored index, which is -1 when no status matched.
		status.setSelection(this.selectedStatusIndex);

		// Only a fresh start builds fieldManager from the project id; on recreation it was already
		// built from the bundle. In both cases load() then runs.
		if (savedInstanceState == null) {
			this.fieldManager = new CustomFieldHelper(this, session, 6, projectId, "project");
		}
		this.fieldManager.load();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Through showDialog the framework calls this once per id and reuses the dialog
		// afterwards, so the values read here are those at first creation.
		Dialog dialog = null;
		switch (id) {
		case DLG_DELETE:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Really delete this project?")
					.setPositiveButton(R.string.yes, new ProjectConfirmListener(this))
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DLG_START_DATE_PICKER:
			// Opens on startDate when it is set, otherwise on today's date.
			dialog = new DatePickerDialog(this, startDateSetListener,
					startDate == null ? Calendar.getInstance().get(
							Calendar.YEAR) : startDate.get(Calendar.YEAR),
					startDate == null ? Calendar.getInstance().get(
							Calendar.MONTH) : startDate.get(Calendar.MONTH),
					startDate == null ? Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH) : startDate
							.get(Calendar.DAY_OF_MONTH));
			break;
		case DLG_END_DATE_PICKER:
			// Same rule for the end date: endDate when set, else today.
			dialog = new DatePickerDialog(this, endDateSetListener,
					endDate == null ? Calendar.getInstance().get(Calendar.YEAR)
							: endDate.get(Calendar.YEAR),
					endDate == null ? Calendar.getInstance().get(
							Calendar.MONTH) : endDate.get(Calendar.MONTH),
					endDate == null ? Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH) : endDate
							.get(Calendar.DAY_OF_MONTH));
			break;
		case DLG_CUSTOM_DATE_PICKER:
			dialog = fieldManager.createDatePickerDialog();
			break;
		case DLG_CUSTOM_TIME_PICKER:
			dialog = fieldManager.createTimePickerDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The menu resource depends on mode, so edit and new screens offer different items.
		if (mode == MODE_EDIT)
			menuInflater.inflate(R.menu.option_edit_project, menu);
		else
			menuInflater.inflate(R.menu.option_add_project, menu);
		return true;
	}

	/** Positive button of the delete dialog: on success the activity closes; on failure it stays open and shows a message. */
	void onConfirmAccepted() {
		if (session.deleteProject(projectId)) {
			AppUtils.showMessage(this, "Project was deleted");
			finish();
		} else {
			AppUtils.showMessage(this, "Failed to delete project");
		}
	}

	@Override
	public void onDeleteClick(View view) {
		showDialog(DLG_DELETE);
	}

	public void onEndDateClearClick(View view) {
		this.endDate = null;
		this.updateDateButtons();
	}

	public void onEndDateClick(View view) {
		this.showDialog(DLG_END_DATE_PICKER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true; home closes the screen without saving.
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.menu_delete:
			onDeleteClick(null);
			break;
		case R.id.menu_save:
			onSaveClick(null);
			break;
		case R.id.menu_cancel:
			onCancelClick(null);
			break;
		}
		return true;
	}

	@Override
	public void onSaveClick(View view) {
		String name = AppUtils.getViewText(this, R.id.proj_name);

		ContentValues values = new ContentValues();
		// All text columns and both dates are always put, and a cleared date becomes SQL NULL so
		// an update removes the stored value.
		values.put("pr_company", this.sessionState.getCompanyId());
		values.put("pr_entity", this.customerId);
		values.put("pr_billto", AppUtils.getViewText(this, R.id.proj_billto));
		values.put("pr_shipto", AppUtils.getViewText(this, R.id.proj_shipto));
		values.put("pr_contact", AppUtils.getViewText(this, R.id.proj_contact_name));
		values.put("pr_email", AppUtils.getViewText(this, R.id.proj_contact_email));
		values.put("pr_phone", AppUtils.getViewText(this, R.id.proj_contact_phone));
		values.put("pr_desc", AppUtils.getViewText(this, R.id.proj_desc));
		values.put("pr_name", name);
		if (this.startDate != null) {
			values.put("pr_startdate",
					AppUtils.formatDbDate(this.startDate.getTime()));
		} else {
			values.putNull("pr_startdate");
		}
		if (this.endDate != null) {
			values.put("pr_enddate", AppUtils.formatDbDate(this.endDate.getTime()));
		} else {
			values.putNull("pr_enddate");
		}
		// With no status chosen, pr_status is absent, so an update leaves the stored status
		// unchanged.
		if (this.selectedStatusIndex != -1) {
			values.put("pr_status",
					this.statuses.get(this.selectedStatusIndex).getId());
		}

		// The checks run after the values are built; the customer is checked first, so a form
		// missing both reports only the customer.
		if (this.customerId <= 0) {
			AppUtils.showMessage(this, "Customer is required");
		} else if (AppUtils.isEmpty(name)) {
			AppUtils.showMessage(this,
					"Project name is required");
		} else {

			// Custom field values are added only once both checks pass.
			fieldManager.putValues(values);

			// An update closes the screen on success and stays open with a message on failure.
			if (this.mode == MODE_EDIT) {
				values.put("_id", this.projectId);
				if (this.session.updateProject(this.projectId, values)) {
					AppUtils.showMessage(this,
									"Project was updated");
					this.finish();
				} else {
					AppUtils.showMessage(this,
									"Failed to update project");
				}
			}
			// The id returned by the insert, positive on success, goes back to the caller in the
			// "project" extra.
			if (this.mode == MODE_NEW) {

				this.sessionState.getCompanyId();
				this.projectId = this.session.insertProject(values);
				AppUtils.showMessage(
								this,
								this.projectId > 0 ? "Project was added"
										: "Failed to add project");
				if (this.projectId > 0) {
					Intent intent = new Intent();
					intent.putExtra("project", projectId);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys written here must match the ones onCreate reads back when savedInstanceState is not
		// null.
		outState.putSerializable("startDate", this.startDate);
		outState.putSerializable("endDate", this.endDate);
		outState.putInt("selectedStatusIndex", this.selectedStatusIndex);
		// collectValues runs before the getters below read the custom field state.
		fieldManager.collectValues();
		outState.putSerializable("customDateFlds",
				(Serializable) fieldManager.getCustomDateValues());
		outState.putSerializable("customTimeFlds",
				(Serializable) fieldManager.getCustomTimeValues());
		outState.putSerializable("customFields", fieldManager.getCustomFields());
		outState.putString("selectedCustomDateField",
				fieldManager.getSelectedDateField());
		outState.putString("selectedCustomTimeField",
				fieldManager.getSelectedTimeField());
		outState.putSerializable("selectedBarcodeField",
				fieldManager.getSelectedBarcodeField());
	}

	public void onStartDateClearClick(View view) {
		// Clearing makes the date save as SQL NULL.
		this.startDate = null;
		this.updateDateButtons();
	}

	public void onStartDateClick(View view) {
		this.showDialog(DLG_START_DATE_PICKER);
	}

}
