/*
 * Drives the reports home screen, whose tab extra picks the pager page. The summary grid starts
 * the sales report screen, and the dashboard's child fragments show quarter totals and top
 * customers, with a filter dialog that reloads the list. The router activity turns a report URI
 * into the same sales extras. Dashboard data is written straight into the database before the
 * screen is built, since the fragments read it while loading.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.reports.HomeDashboardFragment;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportRouterActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SummaryReportsFragment;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsHomeTest {

	@Test
	public void summaryTabOpensTheChosenReport() {
		ReportsHomeActivity home = Robolectric.buildActivity(ReportsHomeActivity.class,
				new Intent().putExtra("tab", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, home.getSupportActionBar().getTabCount());
		// The tab extra of 1 selects the second pager page.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		SummaryReportsFragment summary = null;
		// The summary page is found by its type among the attached fragments; if several matched,
		// the last one would be kept.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SummaryReportsFragment) {
				summary = (SummaryReportsFragment) f;
			}
		}
		assertNotNull(summary);
		GridView grid = (GridView) summary.getView().findViewById(R.id.list);
		assertEquals(7, grid.getAdapter().getCount());

		// A click on grid position 1 must start the sales report screen with the quarter
		// breakdown; the shadow records the started intent instead of launching it.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.reports.ReportSalesActivity", next.getComponent().getClassName());
		assertEquals("sales_by_quarter", next.getStringExtra("sales_type"));
	}

	@Test
	public void dashboardShowsQuarterTotalsAndTopCustomers() {
		// the dashboard's parts load in AsyncTasks: run them at once, so that idle() finds their results
		BackupTest.runTasksAtOnce();
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long company = store.getCompanySettings().getId();
		ContentValues customer = new ContentValues();
		customer.put("companyid", company);
		customer.put("entityid", "Acme");
		long acme = store.getWritableDatabase().insert("entity", null, customer);
		// February 10 of the current year, so Acme's sale falls in the first quarter of this year.
		Calendar feb = Calendar.getInstance();
		feb.set(Calendar.MONTH, Calendar.FEBRUARY);
		feb.set(Calendar.DAY_OF_MONTH, 10);
		ContentValues sale = new ContentValues();
		sale.put("companyid", company);
		sale.put("trantype", "invoice");
		sale.put("entity", acme);
		sale.put("trandate", feb.getTimeInMillis());
		sale.put("tranamount", 120.0);
		store.getWritableDatabase().insert("transactions", null, sale);
		// The same ContentValues is reused, so Bob keeps the company id and only the name changes.
		customer.put("entityid", "Bob");
		long bob = store.getWritableDatabase().insert("entity", null, customer);
		// Bob's sale is moved a year back, so it counts neither in this year's quarters nor among
		// this year's customers; that is why one row is expected.
		feb.add(Calendar.YEAR, -1);
		sale.put("entity", bob);
		sale.put("trandate", feb.getTimeInMillis());
		store.getWritableDatabase().insert("transactions", null, sale);

		ReportsHomeActivity home = Robolectric.buildActivity(ReportsHomeActivity.class,
				new Intent().putExtra("tab", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HomeDashboardFragment page = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeDashboardFragment) {
				page = (HomeDashboardFragment) f;
			}
		}
		// Quarter cells are found by view tags, and the expected total uses the fragment's own
		// amountFormat so the format matches.
		BaseFragment quarters = (BaseFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_2);
		TextView firstQuarter = (TextView) quarters.getView().findViewWithTag("quarter_1").findViewWithTag("quarter_total");
		assertEquals(quarters.amountFormat.format(120.0), firstQuarter.getText().toString());
		BaseFragment customers = (BaseFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_3);
		LinearLayout rows = (LinearLayout) customers.getView().findViewById(R.id.content_block);
		assertEquals("Acme", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

		// Acme alone qualifies for this year, so the list holds exactly one row.
		assertEquals(1, rows.getChildCount());

		// The filter of the top customers offers its periods and row counts, the current ones chosen
		customers.getView().findViewById(R.id.filter_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The filter is a DialogFragment added under the tag dialog_options in the fragment's
		// manager; its dialog holds the two spinners.
		android.app.Dialog filter = ((android.support.v4.app.DialogFragment) customers.getFragmentManager()
				.findFragmentByTag("dialog_options")).getDialog();
		android.widget.Spinner period = (android.widget.Spinner) filter.findViewById(R.id.datefilter_spinner);
		assertEquals("This year", period.getSelectedItem());
		assertEquals(3, period.getCount());
		assertEquals("10", ((android.widget.Spinner) filter.findViewById(R.id.maxnumber_spinner)).getSelectedItem().toString());

		// OK with Last year lists last year's customers
		period.setSelection(1);
		((android.app.AlertDialog) filter).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the reload run after OK before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getChildCount());
		assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

		// Top 5 of this year's six customers lists five
		feb.add(Calendar.YEAR, 1);
		// feb was moved back a year earlier, so adding one year returns it to February 10 of the
		// current year.
		sale.put("trandate", feb.getTimeInMillis());
		// Five more customers, each with a sale of the same amount this year, make six this year
		// together with Acme.
		for (int i = 0; i < 5; i++) {
			customer.put("entityid", "Customer " + i);
			sale.put("entity", store.getWritableDatabase().insert("entity", null, customer));
			store.getWritableDatabase().insert("transactions", null, sale);
		}
		customers.getView().findViewById(R.id.filter_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		filter = ((android.support.v4.app.DialogFragment) customers.getFragmentManager().findFragmentByTag("dialog_options")).getDialog();
		((android.widget.Spinner) filter.findViewById(R.id.datefilter_spinner)).setSelection(0);
		((android.widget.Spinner) filter.findViewById(R.id.maxnumber_spinner)).setSelection(0);
		((android.app.AlertDialog) filter).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner position 0 of the row count limits the list to five of the six.
		assertEquals(5, rows.getChildCount());
	}

	@Test
	public void reportLinkOpensTheMonthOfTheQuarter() {
		// The current year, so the URI's year matches what the sales screen should receive.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		ReportRouterActivity router = Robolectric.buildActivity(ReportRouterActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("mobilebiz://standardReport?type=sales_by_month&year=" + year + "&quarter=2"))).setup().get();
		// The router only forwards: type, quarter and year come from the URI's query and reach the
		// next screen as string extras.
		Intent next = shadowOf(router).getNextStartedActivity();
		assertEquals("sales_by_month", next.getStringExtra("sales_type"));
		assertEquals("2", next.getStringExtra("quarter"));
		assertEquals(String.valueOf(year), next.getStringExtra("year"));
	}
}
