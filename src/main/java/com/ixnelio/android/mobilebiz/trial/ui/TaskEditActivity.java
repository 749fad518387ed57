/*
 * Edits or creates a task through the session. onCreate reads the intent extras, then the stored
 * task when a task id is given, then the saved instance state, so each later source overrides the
 * earlier one. Start and due dates are year, month and day triples, and the static label updaters
 * take the activity as a parameter to redraw the buttons from them. Save checks the title, turns
 * each date into normalized millis or null, and either updates the task or inserts it; a new task
 * also gets the company and, when found, a status.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

/**
 * Adds or edits a task of a customer ("customer" extra) or transaction ("transaction"): title,
 * details, start and due (end) dates and priority (1 low, 2 medium, 3 high). A year below 0 means
 * the date is not set.
 */
public class TaskEditActivity extends BaseActivity_ {

	/**
	 * 0 means a new task; it comes from the extra and is replaced by the id that insert returns.
	 */
	private long taskId;
	private long customerId;
	private long transactionId;
	/**
	 * A year of -1 marks an unset date; month is zero-based as in Calendar.
	 */
	int startYear = -1;
	int startMonth;
	int startDay;
	int endYear = -1;
	int endMonth;
	int endDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_edit);

		Bundle extras = getIntent().getExtras();
		// Without extras all three ids stay 0.
		if (extras != null) {
			taskId = extras.getLong("task");
			customerId = extras.getLong("customer");
			transactionId = extras.getLong("transaction");
		}
		ArrayAdapter<String> priorities = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "Low", "Medium", "High" });
		Spinner priority = (Spinner) findViewById(R.id.task_priority);
		priority.setAdapter(priorities);
		// Position 1, Medium, is the default for a new task.
		priority.setSelection(1);

		if (taskId > 0) {
			Cursor c = session.getTask(taskId);
			if (c.moveToFirst()) {
				((EditText) findViewById(R.id.task_title)).setText(AppUtils.getString(c, "t_title"));
				((EditText) findViewById(R.id.task_desc)).setText(AppUtils.getString(c, "t_desc"));
				// The stored task's customer and transaction replace the ones from the extras.
				customerId = AppUtils.getLong(c, "t_entity");
				transactionId = AppUtils.getLong(c, "t_transaction");
				// Stored priority 1 to 3 maps to positions 0 to 2, and values outside are clamped,
				// e.g. 0 gives Low and 5 gives High.
				priority.setSelection(Math.max(0, Math.min(2, AppUtils.getInt(c, "t_priority") - 1)));
				Calendar start = AppUtils.getCalendar(c, "t_startdate");
				if (start != null) {
					startYear = start.get(Calendar.YEAR);
					startMonth = start.get(Calendar.MONTH);
					startDay = start.get(Calendar.DAY_OF_MONTH);
				}
				Calendar end = AppUtils.getCalendar(c, "t_enddate");
				if (end != null) {
					endYear = end.get(Calendar.YEAR);
					endMonth = end.get(Calendar.MONTH);
					endDay = end.get(Calendar.DAY_OF_MONTH);
				}
			}
			c.close();
			setTitle("Edit task");
		} else {
			AppUtils.setViewVisible(this, R.id.btn_delete, false);
			setTitle("New task");
		}
		if (savedInstanceState != null) {
			// A missing year key keeps the loaded value, while missing month and day keys give 0.
			startYear = savedInstanceState.getInt("startYear", startYear);
			startMonth = savedInstanceState.getInt("startMonth");
			startDay = savedInstanceState.getInt("startDay");
			endYear = savedInstanceState.getInt("endYear", endYear);
			endMonth = savedInstanceState.getInt("endMonth");
			endDay = savedInstanceState.getInt("endDay");
		}
		updateStartLabel(this);
		updateEndLabel(this);
	}

	private static String dateLabel(TaskEditActivity activity, int year, int month, int day) {
		// A negative year shows the not-set text instead of a date.
		if (year < 0) {
			return activity.getString(R.string.notset);
		}
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		return AppUtils.formatDate(activity.sessionState, date.getTime());
	}

	static void updateStartLabel(TaskEditActivity activity) {
		((Button) activity.findViewById(R.id.task_start_btn)).setText("Start: "
				+ dateLabel(activity, activity.startYear, activity.startMonth, activity.startDay));
	}

	static void updateEndLabel(TaskEditActivity activity) {
		((Button) activity.findViewById(R.id.task_end_btn)).setText("Due: "
				+ dateLabel(activity, activity.endYear, activity.endMonth, activity.endDay));
	}

	public void onStartDateClick(View view) {
		showDialog(1);
	}

	public void onEndDateClick(View view) {
		showDialog(2);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar today = Calendar.getInstance();
		switch (id) {
		case 1:
			// An unset date opens the picker on today; a set one opens on its stored parts.
			return new DatePickerDialog(this, new StartDateSetListener(this), startYear < 0 ? today.get(Calendar.YEAR) : startYear,
					startYear < 0 ? today.get(Calendar.MONTH) : startMonth, startYear < 0 ? today.get(Calendar.DAY_OF_MONTH) : startDay);
		case 2:
			return new DatePickerDialog(this, new EndDateSetListener(this), endYear < 0 ? today.get(Calendar.YEAR) : endYear,
					endYear < 0 ? today.get(Calendar.MONTH) : endMonth, endYear < 0 ? today.get(Calendar.DAY_OF_MONTH) : endDay);
		default:
			return super.onCreateDialog(id);
		}
	}

	private static Long dayMillis(int year, int month, int day) {
		// An unset date is stored as null; a set one goes through AppUtils.normalizeDate before
		// its millis are taken.
		if (year < 0) {
			return null;
		}
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		return Long.valueOf(AppUtils.normalizeDate(date).getTimeInMillis());
	}

	@Override
	public void onSaveClick(View view) {
		String title = AppUtils.getViewText(this, R.id.task_title);
		if (AppUtils.isEmpty(title)) {
			AppUtils.showMessage(this, "Title is required");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("t_title", title);
		values.put("t_desc", AppUtils.getViewText(this, R.id.task_desc));
		values.put("t_startdate", dayMillis(startYear, startMonth, startDay));
		values.put("t_enddate", dayMillis(endYear, endMonth, endDay));
		// Spinner positions 0 to 2 are stored as priorities 1 to 3.
		values.put("t_priority", ((Spinner) findViewById(R.id.task_priority)).getSelectedItemPosition() + 1);
		values.put("t_entity", customerId);
		values.put("t_transaction", transactionId);
		boolean saved;
		// An existing task is updated by id; otherwise a new row is inserted.
		if (taskId > 0) {
			values.put("_id", taskId);
			saved = session.updateTask(values);
		} else {
			values.put("companyid", sessionState.getCompanyId());
			// Looks up the company's status for code 18 and sets it only when an id above 0 comes
			// back.
			long notStarted = session.taskStatusId(sessionState.getCompanyId(), 18);
			if (notStarted > 0) {
				values.put("t_status", notStarted);
			}
			taskId = session.insertTask(values);
			// insert returns the new id; 0 or below counts as a failed save.
			saved = taskId > 0;
		}
		AppUtils.showMessage(this, saved ? "Task was saved." : "Failed to save task.");
		// RESULT_OK and finish follow whether or not the save worked; only the message differs.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDeleteClick(View view) {
		// Reached only for an existing task, since the Delete button is hidden for new ones.
		session.deleteTask(taskId);
		AppUtils.showMessage(this, "Task was deleted.");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All six date parts go into the bundle so onCreate can restore both dates after
		// re-creation.
		outState.putInt("startYear", startYear);
		outState.putInt("startMonth", startMonth);
		outState.putInt("startDay", startDay);
		outState.putInt("endYear", endYear);
		outState.putInt("endMonth", endMonth);
		outState.putInt("endDay", endDay);
	}
}
