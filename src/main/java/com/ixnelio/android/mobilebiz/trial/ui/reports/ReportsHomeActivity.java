/*
 * Hosts the reports screen as tabs over a ViewPager, with one action bar tab per adapter page. It
 * keeps the tab, pager and page-change listener in step. It receives callbacks from the report
 * fragments: selection, filter, from-year and to-year changes. It forwards each callback to the
 * fragments it finds by container id. onReportSelected stores an id that is later passed, with the
 * result data, to resultHandler when request code 1 returns.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.List;

public class ReportsHomeActivity extends BaseActivity_
        implements ActionBar.TabListener, SelectionCallbacks, ReportsCallbacks, FilterCallback {

    /**
     * Tab positions, matching the adapter's page order.
     */
    public static int TAB_QUARTERS = 0;
    public static int TAB_CUSTOMERS = 1;
    public static int TAB_ITEMS = 2;

    private long selectedId;
    ReportsPagerAdapter pagerAdapter;
    ViewPager pager;

    ReportsFragment resultHandler;

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_home);

        ActionBar bar = getSupportActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        // The tab navigation mode must be set before tabs are added below.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pagerAdapter = new ReportsPagerAdapter(this, getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ReportsPageChangeListener(this, bar));

        // One tab per adapter page, titled by the adapter and wired to this activity as listener.
        for (int cnt = 0; cnt < pagerAdapter.getCount(); cnt++) {
            ActionBar.Tab tab = bar.newTab()
                    .setText(pagerAdapter.getPageTitle(cnt))
                    .setTabListener(this);

            bar.addTab(tab);
        }

        Bundle extras = getIntent().getExtras();
        int cursorTab = TAB_QUARTERS;
        if (extras != null) {
            // A caller can open a given tab through the "tab" extra; without extras the quarters
            // tab is used.
            cursorTab = extras.getInt("tab");
            pager.setCurrentItem(cursorTab);
        }

        Integer unitsForItems = 23;
        Integer unitsForCustomers = 22;
        Integer unitsForQuarters = 21;

        int position = cursorTab;

        // pick the units matching the opened tab
        Integer units = unitsForQuarters;
        // The items and customers tabs override the quarters default. Any other position keeps the
        // quarters value.
        if (position == TAB_ITEMS) {
            units = unitsForItems;
        }
        if (position == TAB_CUSTOMERS) {
            units = unitsForCustomers;
        }

        createItemPicker(this, units, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 hands the result to resultHandler with the id last stored by onReportSelected.
        // Request 2 refreshes the pager's adapter only on RESULT_OK, but always rebuilds the
        // options menu.
        switch (requestCode) {
            case 1:
                resultHandler.onCriteriaResult(selectedId, data, resultCode);
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    pager.getAdapter().notifyDataSetChanged();
                }

                invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.goHome(this);
                return true;
            default:
                break;
        }

        // Returning false lets other handlers process unhandled items.
        return false;
    }

    /**
     * Same "y+N"/"y-N" encoding as ReportRouterActivity.buildPeriod: 2025 in 2023 gives "y+2".
     * Integer.valueOf here only boxes the int.
     */
    private static String toYearPeriod(int year) {
        String period;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int selectedYear = Integer.valueOf(year);
        period = "y";
        int diff = selectedYear - currentYear;
        if (diff >= 0) {
            period = period + "+" + diff;
        } else {
            period = period + diff;
        }

        return period;
    }

    /**
     * The dashboard page holds the report fragments in its own fragment manager, so they are
     * looked up there when the activity's manager does not have them.
     */
    private Fragment findReport(int id) {
        Fragment found = getSupportFragmentManager().findFragmentById(id);
        List<Fragment> pages = getSupportFragmentManager().getFragments();
        for (int i = 0; found == null && pages != null && i < pages.size(); i++) {
            if (pages.get(i) != null) {
                found = pages.get(i).getChildFragmentManager().findFragmentById(id);
            }
        }
        return found;
    }

    @Override
    public final void onReportSelected(long id) {
        selectedId = id;
    }

    @Override
    public final void onFilterApplied(String period, String maxRows) {
        ReportTopCustomersFragment customersFragment = (ReportTopCustomersFragment) findReport(R.id.fragment_3);
        customersFragment.setFilter(period, maxRows);
    }

    /**
     * Moves all three report fragments to the chosen year. The two top lists are also reset to 10
     * rows, dropping any custom row limit.
     */
    @Override
    public final void onFromYearChanged(int fromYear) {
        ReportSalesQuarterFragment quartersFragment = (ReportSalesQuarterFragment) findReport(R.id.fragment_2);
        quartersFragment.setYear(fromYear);

        ReportTopCustomersFragment customersFragment = (ReportTopCustomersFragment) findReport(R.id.fragment_3);
        customersFragment.setFilter(toYearPeriod(fromYear), "10");

        ReportTopItemsFragment itemsFragment = (ReportTopItemsFragment) findReport(R.id.fragment_4);
        itemsFragment.setFilter(toYearPeriod(fromYear), "10");
    }

    @Override
    public final void onToYearChanged(int toYear) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ReportSalesQuarterFragment quartersFragment = (ReportSalesQuarterFragment) findReport(R.id.fragment_2);
        ReportTopCustomersFragment customersFragment = (ReportTopCustomersFragment) findReport(R.id.fragment_3);
        ReportTopItemsFragment itemsFragment = (ReportTopItemsFragment) findReport(R.id.fragment_4);

        // A MODE_DAILY value hides all three fragments in one transaction; any other value shows
        // them again. The fragments must exist in their containers, or the hide and show calls
        // receive null.
        if (toYear == SalesHistoryFragment.MODE_DAILY) {
            transaction.hide(quartersFragment);
            transaction.hide(customersFragment);
            transaction.hide(itemsFragment);
        } else {
            transaction.show(quartersFragment);
            transaction.show(customersFragment);
            transaction.show(itemsFragment);
        }

        transaction.commit();
    }

}
