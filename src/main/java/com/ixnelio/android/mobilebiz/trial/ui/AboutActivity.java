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

public class AboutActivity extends ActionBarActivity implements android.support.v7.app.d {
    private CompanySettings dataProvider;
    private ReportDatabase2 database;

    // shows the page of the selected tab
    @Override
    public final void a(android.support.v7.app.c tab) {
        HelpTabFragment detailsFragment = new HelpTabFragment();
        Bundle arguments = new Bundle();
        // The int under "tab" is the only thing that distinguishes the two pages; the fragment is
        // otherwise built the same way.
        arguments.putInt("tab", tab.a());
        detailsFragment.setArguments(arguments);
        // Replace, not add, so only one tab page is in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detailsFragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the window is built.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final ActionBar actionBar = a();
        actionBar.d(true);
        actionBar.c(false);
        setTitle(getString(R.string.app_name));
        // The "VERSION " prefix is literal, so the subtitle is always upper-case text followed by
        // the version name.
        actionBar.b("VERSION " + AppUtils.getVersionName(this));

        // tabs
        actionBar.c(2);

        // Add 2 tabs
        actionBar.a(actionBar.b().a("What's New").a(this));
        actionBar.a(actionBar.b().a("License").a(this));
        // The first tab is selected explicitly so its page shows when the screen opens.
        final android.support.v7.app.c hc = actionBar.d(0);
        actionBar.b(hc);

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
