/*
 * Expandable-list base whose onCreate fills its fields from the application's data store (formats,
 * preferences and company settings) and leaves the thread policy unchanged. Its click handlers
 * mirror the other bases, and createItemPicker builds an item-list adapter over the company
 * settings with no category filter.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseExpandableListActivity_ extends ExpandableListActivity {

	protected DecimalFormat moneyFormat;
	protected DecimalFormat numberFormat;
	public CompanySettings sessionState;
	public ReportDatabase2 session;
	public SharedPreferences preferences;
	
	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();
		
	}

	public void onDeleteClick(View view) {
		// no op
	}

	public void onEditClick(View view) {
		// no op
	}

	public void onHomeClick(View view) {
		AppUtils.goHome(this);
	}

	public void onSaveClick(View view) {
		// no op
	}

	public void onSearchClick(View view) {
		// no op
	}


	/**
	 * Keeps the last adapter built by createItemPicker; every call overwrites it.
	 */
	private ItemListAdapter itemPickerDialog;	
	
    public final ItemListAdapter createItemPicker(
            final Activity ctx, Integer listLimit) {
        // Passes null as the category. It uses sessionState, which onCreate sets, so call it only
        // after onCreate.
        return itemPickerDialog = new ItemListAdapter(ctx,
                sessionState, listLimit, null);
    }
}
