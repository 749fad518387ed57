/*
 * Hosts a SalesGraphFragment in full view under the app theme, passing the session's company name
 * to the action bar. The fragment is added only on a fresh start; after a configuration change the
 * saved fragment is reused. The home button closes the screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;

public class ReportSalesGraphActivity extends BaseActivity_ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the layout
        // inflates with it.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(false);

        bar.setTitle(
                sessionState.getCompanyName()
        );

        setTitle("Reports");
        setContentView(R.layout.activity_report_sales_graph);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            FragmentTransaction mFtr = getSupportFragmentManager().beginTransaction();
            Fragment mFragment = new SalesGraphFragment();
            // The intent's own extras are passed on as the fragment arguments, with "fullview"
            // added. With no extras the fragment gets null arguments and no "fullview" flag.
            Bundle mArgs = getIntent().getExtras();

            if (mArgs != null) {
                mArgs.putBoolean("fullview", true);
            }
            mFragment.setArguments(mArgs);

            mFtr.add(R.id.fragment_1, mFragment);
            mFtr.commit();
        }
    }

    /**
     * Home closes the activity. Every item, handled or not, returns true, so no item falls through
     * to other menu handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        return true;
    }
}
