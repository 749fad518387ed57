package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.core.KeyValueTable;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The dashboard's reminders: quotes expiring (type 1), sales orders to bill (type 2) or unpaid
 * invoices (type 3) due in a date range. The range comes as the "range" key of the reminder date
 * filters and can be changed here, or set to "due until" a picked day.
 */
public class RemindersActivity extends BaseSimpleListActivity {

	int reminderType;
	/**
	 * The date ranges offered, as SaveRequests: code is the range key, name its label.
	 */
	ArrayList<SaveRequest> entries = new ArrayList<SaveRequest>();
	/**
	 * The chosen entry as a SaveRequest pipe string.
	 */
	String selection;
	int year;
	int month;
	int day;
	/**
	 * Rows due in fewer days than this show their due label in red.
	 */
	int warnDays = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminders);

		String range = "w+0";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			reminderType = extras.getInt("type");
			if (AppUtils.isNotEmpty(extras.getString("range"))) {
				range = extras.getString("range");
			}
		}
		KeyValueTable ranges = AppUtils.loadDateFilters(this, R.array.date_filters_reminders);
		String[] labels = ranges.getValues();
		for (int i = 0; i < labels.length; i++) {
			SaveRequest entry = new SaveRequest(ranges.getKey(i), labels[i], "", new Date());
			entries.add(entry);
			if (entry.code.equalsIgnoreCase(range)) {
				selection = entry.toPipeString();
			}
		}
		if (selection == null) {
			selection = new SaveRequest(range, range, "", new Date()).toPipeString();
		}
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		day = today.get(Calendar.DAY_OF_MONTH);

		updateLabels();
		refreshList();
	}

	final void refreshList() {
		Date[] dates = new DateRange(new SaveRequest(selection).code).resolveDates();
		Cursor cursor = session.getReminders(sessionState.getCompanyId(), reminderType, dates[0], dates[1]);
		startManagingCursor(cursor);
		String[] from = new String[] { "entityid", "tranid", "tranduedate" };
		int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.row_3text, cursor, from, to);
		adapter.setViewBinder(new RemindersViewBinder(this));
		setListAdapter(adapter);
	}

	final void updateLabels() {
		String[] titles = new String[] { "Reminders", "Expiring quotes", "Orders to bill", "Unpaid invoices" };
		((TextView) findViewById(R.id.reminders_title)).setText(titles[reminderType >= 0 && reminderType < titles.length ? reminderType : 0]);
		((Button) findViewById(R.id.reminders_range)).setText(new SaveRequest(selection).name);
	}

	/**
	 * Shows the picked day and lists what is due from today until then.
	 */
	static void refreshDateText(RemindersActivity activity) {
		Calendar until = Calendar.getInstance();
		until.set(activity.year, activity.month, activity.day, 23, 59, 59);
		Calendar from = AppUtils.normalizeDate(Calendar.getInstance());
		String label = "Until " + AppUtils.formatDate(activity.sessionState, until.getTime());
		((Button) activity.findViewById(R.id.reminders_date)).setText(label);
		activity.selection = new SaveRequest(DateRange.CUSTOM_KEY + "_" + from.getTimeInMillis() + "_" + until.getTimeInMillis(),
				label, "", new Date()).toPipeString();
		activity.refreshList();
		activity.updateLabels();
	}

	public void onRangeClick(View view) {
		showDialog(1);
	}

	public void onDateClick(View view) {
		showDialog(2);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			String[] labels = new String[entries.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = entries.get(i).name;
			}
			return new AlertDialog.Builder(this).setTitle("Due").setItems(labels, new RemindersChoiceClickListener(this)).create();
		case 2:
			return new DatePickerDialog(this, new RemindersDateSetListener(this), year, month, day);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AppUtils.showTransaction(this, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshList();
	}
}
