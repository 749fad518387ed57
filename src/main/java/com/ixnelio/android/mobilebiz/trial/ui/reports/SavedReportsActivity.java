package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;

/**
 * Manages saved reports.
 */
public class SavedReportsActivity extends BaseActivity_ implements
		ReportsCallbacks2 {

	private SavedReportsFragment listFragment;
	private long selectedReportId;

	/** Called when reports activity view is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so screen preparation happens before the activity sets up
		// its window.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_savedreports_list);
		setTitle("All Saved Reports");

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// add into fragment
		if (savedInstanceState == null) {
			// create a new Fragment to be placed in the activity layout
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			listFragment = new SavedReportsFragment();

			transaction.add(R.id.fragment_1, listFragment);

			// add the fragment to the activity
			transaction.commit();
		} else {
			selectedReportId = savedInstanceState.getLong("selectedReportId");
		}
	}

	/**
	 * Invoked on options menu item selection
	 * 
	 * @param item
	 *            menu item
	 * @return true if options menu click has been handled
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			this.finish();

			result = true;
			break;

		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("selectedReportId", selectedReportId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 1 routes the edited criteria back to the list fragment for the report id
		// recorded in onReportSelected.
		case 1:
			// the list fragment is not referenced after the activity is recreated
			if (listFragment == null) {
				listFragment = (SavedReportsFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragment_1);
			}
			listFragment.updateCriteria(selectedReportId, data, resultCode);
			break;
		}
	}

	@Override
	public final void onReportSelected(long reportId) {

		// maintain reference for callback
		this.selectedReportId = reportId;
	}

}
