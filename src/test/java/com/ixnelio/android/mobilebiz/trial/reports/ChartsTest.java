/*
 * Robolectric test of the sales-by-month graph. It stores sales on fixed dates across two years,
 * opens the graph for one year, reads the achartengine dataset from the view placed in the chart
 * holder, then switches to the line style and reads the rebuilt chart again.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportSalesGraphActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private ReportDatabase2 store;
	/**
	 * A fixed year keeps every stored date and series title independent of the clock.
	 */
	private final int year = 2025;

	@Before
	public void setUp() {
		BackupTest.runTasksAtOnce();
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	private void sale(String type, int y, int month, int day, double amount) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, so only the date and 10:00 that are set count; months are
		// zero-based in Calendar, so month 3 becomes index 2.
		cal.clear();
		cal.set(y, month - 1, day, 10, 0);
		ContentValues values = new ContentValues();
		// Rows go straight into the transactions table, stamped with the company id so the graph's
		// query finds them.
		values.put("companyid", store.getCompanySettings().getId());
		values.put("trantype", type);
		values.put("trandate", cal.getTimeInMillis());
		values.put("tranamount", amount);
		store.getWritableDatabase().insert("transactions", null, values);
	}

	private GraphicalView chart(ReportSalesGraphActivity screen) {
		// Idling the main looper lets the chart finish building before the holder is read.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout holder = (FrameLayout) screen.findViewById(R.id.chart);
		// The chart is the holder's first child, and it is fetched anew after a style change
		// because the view is replaced.
		return (GraphicalView) holder.getChildAt(0);
	}

	@Test
	public void salesByMonthChartShowsTheStoredSalesOfBothYears() {
		sale("invoice", year, 3, 10, 100);
		sale("cashsale", year, 3, 20, 50);
		// The 999 estimate must stay out of every bar.
		sale("estimate", year, 3, 21, 999);
		sale("invoice", year - 1, 6, 5, 70);
		ReportSalesGraphActivity screen = Robolectric.buildActivity(ReportSalesGraphActivity.class,
				new Intent().putExtra("year", String.valueOf(year))).setup().get();

		GraphicalView bars = chart(screen);
		assertTrue(bars.isBarChart());
		XYMultipleSeriesDataset data = bars.getDataset();
		// Two series: the previous year first, then the chosen year.
		assertEquals(2, data.getSeriesCount());
		assertEquals("Sales " + (year - 1), data.getSeriesAt(0).getTitle());
		// Index 5 is June (month 6 minus 1), holding the 70 invoice of the previous year.
		assertEquals(70, data.getSeriesAt(0).getY(5), 0.001);
		// Index 2 is March: 100 + 50 = 150, with the estimate left out.
		assertEquals(150, data.getSeriesAt(1).getY(2), 0.001);
		// April has no sales and holds Double.MAX_VALUE rather than 0.
		assertEquals(Double.MAX_VALUE, data.getSeriesAt(1).getY(3), 0);

		// The line button redraws the chart from the same data, so March still reads 150.
		screen.findViewById(R.id.chart_line).performClick();
		GraphicalView lines = chart(screen);
		assertFalse(lines.isBarChart());
		assertEquals(150, lines.getDataset().getSeriesAt(1).getY(2), 0.001);
	}
}
