/*
 * Shows an about screen with the app version in the action bar subtitle and two tabs, "What's New"
 * and "License", each registered with this activity as its listener. Selecting a tab swaps a
 * HelpTabFragment into the container, and a "tab" argument tells the fragment which tab it is for.
 * The home item leads back to the app's home screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class AboutActivity extends ActionBarActivity implements ActionBar.TabListener {
    private CompanySettings dataProvider;
    private ReportDatabase2 database;

    // shows the page of the selected tab
    @Override
    public final void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        HelpTabFragment detailsFragment = new HelpTabFragment();
        Bundle arguments = new Bundle();
        // The int under "tab" is the only thing that distinguishes the two pages; the fragment is
        // otherwise built the same way.
        arguments.putInt("tab", tab.getPosition());
        detailsFragment.setArguments(arguments);
        // Replace, not add, so only one tab page is in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detailsFragment).commit();
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the window is built.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        setTitle(getString(R.string.app_name));
        // The "VERSION " prefix is literal, so the subtitle is always upper-case text followed by
        // the version name.
        actionBar.setSubtitle("VERSION " + AppUtils.getVersionName(this));

        // tabs
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Add 2 tabs
        actionBar.addTab(actionBar.newTab().setText("What's New").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("License").setTabListener(this));
        // The first tab is selected explicitly so its page shows when the screen opens.
        final ActionBar.Tab hc = actionBar.getTabAt(0);
        actionBar.selectTab(hc);

        database = ((MyApplication) getApplication()).getDataStore();
        dataProvider = database.getCompanySettings();

        new ItemListAdapter(this, dataProvider, 61, 60);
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

        // Any other item returns false, leaving it to default handling.
        return false;
    }
}
