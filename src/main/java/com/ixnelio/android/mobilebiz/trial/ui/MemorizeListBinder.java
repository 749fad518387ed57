/*
 * Binds each row of a memorized-transaction list from its cursor. Every call first sets the
 * row-wide dates visibility and the next-date colour, then formats the one view being bound. Text3
 * gets the amount in the activity's money format, text2 gets an action and frequency label, text4
 * gets the next date and text5 gets the last created date. Returning false for any other view lets
 * SimpleCursorAdapter bind that view itself.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

/**
 * ViewBinder to format dates, amount and layout
 */
final class MemorizeListBinder implements SimpleCursorAdapter.ViewBinder {
	final MemorizeListAllActivity activity;
	/**
	 * Text colours of text4 as first seen. They are restored on rows that are not due, because a
	 * reused row view may still be red.
	 */
	private ColorStateList defaultNextDateColors;

	MemorizeListBinder(MemorizeListAllActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled = false;

		int viewId = view.getId();
		int memAction = AppUtils.getInt(cursor, "mem_action");
		int memFreq = AppUtils.getInt(cursor, "mem_freq");
		String tranTypeId = AppUtils.getString(cursor, "trantype");
		Calendar memNextDate = AppUtils.getCalendar(cursor, "mem_nextdate");
		Calendar lastCreated = AppUtils.getCalendar(cursor, "lastcreated");

		Calendar now = Calendar.getInstance();
		AppUtils.clearTime(now);

		// These row-level updates run again for every view bound in the row, not just once per
		// row.
		View row = view.getRootView();
		if (row != null) {
			if (memFreq == 1) {
				// hide the dates row when the frequency is 1
				View mem_dates_row = row.findViewById(R.id.mem_dates_row);
				if (mem_dates_row != null) {
					mem_dates_row.setVisibility(View.GONE);
				}
			}
			else {
				View mem_dates_row = row.findViewById(R.id.mem_dates_row);
				if (mem_dates_row != null) {
					mem_dates_row.setVisibility(View.VISIBLE);
				}
			}
			TextView text4 = (TextView) row.findViewById(R.id.text4);
			if (text4 != null && defaultNextDateColors == null) {
				defaultNextDateColors = text4.getTextColors();
			}
			// A frequency of 1 is never marked. Otherwise the row turns red once now is not before
			// the next date, so a due date stays red until it is moved on.
			if (memFreq != 1 && memNextDate != null && !now.before(memNextDate)) {
				// Next Date has been reached
				if (text4 != null) {
					text4.setTextColor(Color.RED);
				}
			}
			else if (text4 != null) {
				text4.setTextColor(defaultNextDateColors);
			}
		}

		if (viewId == R.id.text3) {
			// set amount format
			double amt = cursor.getDouble(cursor.getColumnIndex("tranamount"));
			((TextView) view).setText(activity.moneyFormat.format(amt));
			handled = true;
		}
		else if (viewId == R.id.text2) {
			// show action and frequency
			AppUtils.getTranTypeName(activity, tranTypeId);
			String action = AppUtils.getMemActionName(memAction);
			String freq = AppUtils.getFrequencyName(activity, memFreq);
			((TextView) view).setText(action + " : " + freq);
			handled = true;
		}
		else if (viewId == R.id.text4 && memNextDate != null) {
			// set next date format
			String d = AppUtils.formatDate(activity.sessionState, memNextDate.getTime());
			((TextView) view).setText(d);
			handled = true;
		}
		else if (viewId == R.id.text5) {
			// The whole enclosing layout is shown or hidden with the date. This requires text5's
			// parent to be a LinearLayout.
			if (lastCreated != null) {
				// set last created date format
				String d = AppUtils.formatDate(activity.sessionState, lastCreated.getTime());
				((TextView) view).setText(d);
				((LinearLayout) view.getParent()).setVisibility(View.VISIBLE);
			}
			else {
				// hide last created date when there is none
				((LinearLayout) view.getParent()).setVisibility(View.GONE);
			}
			handled = true;
		}

		return handled;
	}
}
