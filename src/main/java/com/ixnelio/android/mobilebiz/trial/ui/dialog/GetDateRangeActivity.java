/*
 * Lets the user pick a from day and a to day with two DatePickers, and returns the choice to the
 * caller as result extras. onCreate seeds the pickers from optional "from" and "to" millisecond
 * strings and wires four buttons through small listener classes. Those listeners call submitRange
 * or selectMore, which build the result Intent and finish. A result carries "action" as "custom",
 * with from and to millis (empty strings when cleared), or as "more". A range whose end lies
 * before its start is rejected with a message, and the activity stays open.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class GetDateRangeActivity extends BaseActivity_ {
	private DatePicker from;
	private DatePicker to;

	/**
	 * Parses an epoch-milliseconds string into a Calendar and passes it through
	 * AppUtils.normalizeDate. A null or empty string leaves the current time, and a non-numeric
	 * string throws NumberFormatException from Long.valueOf.
	 */
	private static Calendar toCalendar(String millis) {
		Calendar date = Calendar.getInstance();
		if (AppUtils.isNotEmpty(millis)) {
			long milliseconds = Long.valueOf(millis);
			date.setTimeInMillis(milliseconds);
		}
		return AppUtils.normalizeDate(date);
	}

	/**
	 * When clear is set, the result has empty from and to strings and no apply flag. Otherwise
	 * both pickers are read, checked and returned as millisecond strings along with apply.
	 */
	protected final void submitRange(boolean clear, boolean apply) {
		if (clear) {
			Intent result = new Intent();
			result.putExtra("action", "custom");
			result.putExtra("from", "");
			result.putExtra("to", "");
			setResult(Activity.RESULT_OK, result);
			finish();
		} else {
			// From Date
			int fromYear = from.getYear();
			// DatePicker months are zero-based like Calendar.MONTH, so the value is set unchanged.
			int fromMonth = from.getMonth();
			int fromDay = from.getDayOfMonth();

			Calendar fromDate = Calendar.getInstance();
			fromDate.set(Calendar.YEAR, fromYear);
			fromDate.set(Calendar.MONTH, fromMonth);
			fromDate.set(Calendar.DAY_OF_MONTH, fromDay);
			AppUtils.normalizeDate(fromDate);
			long fromMillis = fromDate.getTimeInMillis();

			// To Date
			int toYear = to.getYear();
			int toMonth = to.getMonth();
			int toDay = to.getDayOfMonth();

			Calendar toDate = Calendar.getInstance();
			toDate.set(Calendar.YEAR, toYear);
			toDate.set(Calendar.MONTH, toMonth);
			toDate.set(Calendar.DAY_OF_MONTH, toDay);
			AppUtils.normalizeDate(toDate);
			long toMillis = toDate.getTimeInMillis();

			// Only a strictly earlier end is refused, as the message wording says; the user stays
			// on this screen to correct it.
			if (toDate.before(fromDate)) {
				AppUtils.showMessage(this,
						"TO DATE should be on or after "
								+ AppUtils.formatDate(sessionState,
										fromDate.getTime()));
			} else {
				Intent result = new Intent();
				result.putExtra("action", "custom");
				result.putExtra("apply", apply);
				// Millis travel as strings, the same form toCalendar parses when the activity is
				// reopened with these values.
				result.putExtra("from", new StringBuilder()
						.append(fromMillis).toString());
				result.putExtra("to", new StringBuilder().append(toMillis)
						.toString());
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		}
	}

	/**
	 * The "more" result carries no dates; the caller decides what to show next.
	 */
	protected final void selectMore() {
		Intent result = new Intent();
		result.putExtra("action", "more");
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Select a date range");
		setContentView(R.layout.activity_custom_daterange);

		from = (DatePicker) findViewById(R.id.from);
		to = (DatePicker) findViewById(R.id.to);

		Bundle extras = getIntent().getExtras();
		// Without extras, the pickers keep their own initial date.
		if (extras != null) {
			String fromString = extras.getString("from");
			String toString = extras.getString("to");
			Calendar fromDate = toCalendar(fromString);
			Calendar toDate = toCalendar(toString);
			from.updateDate(fromDate.get(Calendar.YEAR),
					fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DATE));
			to.updateDate(toDate.get(Calendar.YEAR),
					toDate.get(Calendar.MONTH), toDate.get(Calendar.DATE));
		}

		Bundle extras2 = getIntent().getExtras();

		// Click listeners
		findViewById(R.id.btn_done).setOnClickListener(
				new DoneClickListener(this));
		findViewById(R.id.btn_doneapply).setOnClickListener(
				new DoneApplyClickListener(this));
		findViewById(R.id.btn_more)
				.setOnClickListener(new MoreClickListener(this));
		findViewById(R.id.btn_none).setOnClickListener(
				new NoneClickListener(this));

		// Hide the more and apply buttons if only a custom date is wanted.
		if (extras2 != null) {
			// getBoolean returns false for a missing key, so both buttons stay visible unless the
			// caller asks otherwise.
			boolean hideMore = extras2.getBoolean("customdateonly");
			AppUtils.setVisible(this, R.id.btn_more, !hideMore);
			AppUtils.setVisible(this, R.id.btn_doneapply, !hideMore);
		}
	}

}
