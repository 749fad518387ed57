/*
 * Presents the other editions through three action bar tabs labelled Trial, Pro and Co, and each
 * tab selection replaces the container with a new OtherAppsFragment. The click handlers open store
 * listings, support pages and websites by sending ACTION_VIEW intents to whatever app handles the
 * address. onCreate also fetches company settings from the application's data store.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class OtherAppsActivity extends ActionBarActivity 
	implements ActionBar.TabListener {
	private ReportDatabase2 appDataStore;
	private CompanySettings dataSource;

	/**
	 * Each call builds a fresh fragment carrying the tab's value under the "tab" argument and
	 * replaces whatever held the container, so no fragment is reused between tabs.
	 */
	@Override
	public final void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		OtherAppsFragment myFragment = new OtherAppsFragment();
		Bundle tabBundle = new Bundle();
		tabBundle.putInt("tab", tab.getPosition());
		myFragment.setArguments(tabBundle);
		
		getSupportFragmentManager().
		beginTransaction().replace(R.id.container, myFragment ).commit();
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate so it takes effect before the layout is set.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_about);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		setTitle("Other Apps");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		actionBar.addTab(
				actionBar.newTab()
					.setText("Trial")
					.setTabListener(this));	

		actionBar.addTab(
				actionBar.newTab()
					.setText("Pro")
					.setTabListener(this));	
		
		actionBar.addTab(
				actionBar.newTab()
					.setText("Co")
					.setTabListener(this));	

		actionBar.selectTab(
				     actionBar.getTabAt(2));
		
		
		// The application object must be a MyApplication for this cast to succeed.
		this.appDataStore = ((MyApplication) getApplication())
				.getDataStore();
		this.dataSource = this.appDataStore.getCompanySettings();

		new ItemListAdapter(this, this.dataSource, 64, 60);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled; returning false leaves every other item to default
		// handling.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			AppUtils.navigateUp(this);
			result = true;
			break;
		}
		return result;
	}

	public void onPlayStoreCoClick(View v) {
		// startActivity throws ActivityNotFoundException when no installed app can view the
		// address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id=com.example.vendor.android.bizapp"));
		startActivity(intent);
	}

	public void onPlayStoreProClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id=com.example.android.bizapp.pro"));
		startActivity(intent);
	}

	public void onPlayStoreTrialClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id=com.example.android.bizapp.trial"));
		startActivity(intent);
	}

	public void onSupportCoClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://support.vendor.example"));
		startActivity(intent);
	}

	public void onSupportProClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.vendor.example/bizapppro"));
		startActivity(intent);
	}

	public void onWebsiteCoClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
		startActivity(intent);
	}

	public void onWebsiteProClick(View v) {
		// Opens the same address as onWebsiteCoClick.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
		startActivity(intent);
	}
}
