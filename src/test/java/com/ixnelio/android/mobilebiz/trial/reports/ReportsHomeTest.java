package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportRouterActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SummaryReportsFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsHomeTest {

	@Test
	public void summaryTabOpensTheChosenReport() {
		ReportsHomeActivity home = Robolectric.buildActivity(ReportsHomeActivity.class,
				new Intent().putExtra("tab", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, home.getSupportActionBar().getTabCount());
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		SummaryReportsFragment summary = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SummaryReportsFragment) {
				summary = (SummaryReportsFragment) f;
			}
		}
		assertNotNull(summary);
		GridView grid = (GridView) summary.getView().findViewById(R.id.list);
		assertEquals(7, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.reports.ReportSalesActivity", next.getComponent().getClassName());
		assertEquals("sales_by_quarter", next.getStringExtra("sales_type"));
	}

	@Test
	public void reportLinkOpensTheMonthOfTheQuarter() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		ReportRouterActivity router = Robolectric.buildActivity(ReportRouterActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("mobilebiz://standardReport?type=sales_by_month&year=" + year + "&quarter=2"))).setup().get();
		Intent next = shadowOf(router).getNextStartedActivity();
		assertEquals("sales_by_month", next.getStringExtra("sales_type"));
		assertEquals("2", next.getStringExtra("quarter"));
		assertEquals(String.valueOf(year), next.getStringExtra("year"));
	}
}
