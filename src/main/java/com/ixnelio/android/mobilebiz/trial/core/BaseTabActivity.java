/*
 * Base for tab host activities. onCreate loads the shared data store, its formats and company
 * settings, and the default preferences. Helpers then build tab indicator views and
 * ItemListAdapters that use those settings. Unlike the list bases, home also finishes this
 * activity after starting the home screen, and cancel just finishes it. Delete, edit, save and
 * search are empty hooks for subclasses.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
import android.app.TabActivity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseTabActivity extends TabActivity
{
	private ItemListAdapter	listAdapter;
	public CompanySettings repository;
	public ReportDatabase2 dataStore;
	protected DecimalFormat priceFormat;
	protected DecimalFormat amountFormat;
	public SharedPreferences preferences;
	
	/**
	 * Both overloads inflate the tab_indicator layout, whose root must be a TextView or the cast
	 * fails. This form takes a string resource id; the other takes literal text.
	 */
	protected final View createTabIndicator(final int resource)
	{
		final TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator,	null);
		tab.setText(resource);
		return tab;
	}

	protected final View createTabIndicator(final String text)
	{
		final TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator,	null);
		tab.setText(text);
		return tab;
	}
	
	/**
	 * Stores the new adapter in listAdapter as well as returning it. It passes no drop-down
	 * layout, and it needs onCreate to have set repository first.
	 */
	public final ItemListAdapter createAdapter(final Activity context, final Integer simpleListItemId)
	{

		this.listAdapter = new ItemListAdapter(context, this.repository, simpleListItemId, null);
		return listAdapter;
	}	

	public void onCancelClick(final View view)
	{
		this.finish();
	}

	@Override
	protected void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		// The store is needed first because priceFormat, amountFormat and repository are all
		// derived from it.
		dataStore = ((MyApplication) this.getApplication()).getDataStore();
		priceFormat = AppUtils.getPriceFormat(dataStore);
		amountFormat = AppUtils.getAmountFormat(dataStore);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		repository = dataStore.getCompanySettings();

		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public void onDeleteClick(final View view)
	{
	}

	public void onEditClick(final View view)
	{
	}

	public void onHomeClick(final View view)
	{
		// Finishing after goHome removes the tab host from the back stack, so pressing back from
		// home does not return to it.
		AppUtils.goHome(this);
		this.finish();
	}

	public void onSaveClick(final View view)
	{
	}

	public void onSearchClick(final View view)
	{
	}
}
