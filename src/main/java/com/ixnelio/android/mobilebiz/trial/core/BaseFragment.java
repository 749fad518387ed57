/*
 * Gives support-library fragments a shared set-up and shared click handlers. onCreate gets the
 * data store from the application, builds the price and amount formats and the company settings
 * from it, and loads the default preferences. Subclasses can read these fields only after onCreate
 * has run. Cancel and home act on the host activity, while delete, edit, save and search do
 * nothing until a subclass overrides them.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseFragment extends Fragment
{
	public CompanySettings repository;
	public ReportDatabase2 dataStore;
	public DecimalFormat priceFormat;
	public DecimalFormat amountFormat;
	public SharedPreferences preferences;

	public void onCancelClick(final View view)
	{
		this.getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast requires the host application to be MyApplication. The store is fetched first
		// because both formats and the settings below are built from it.
		this.dataStore = ((MyApplication) this.getActivity().getApplication())
				.getDataStore();
		priceFormat = AppUtils.getPriceFormat(this.dataStore);
		amountFormat = AppUtils.getAmountFormat(this.dataStore);
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getActivity());
		this.repository = this.dataStore.getCompanySettings();
	}

	public void onDeleteClick(final View view)
	{
	}

	public void onEditClick(final View view)
	{
	}

	public void onHomeClick(final View view)
	{
		AppUtils.goHome(this.getActivity());
	}

	public void onSaveClick(final View view)
	{
	}

	public void onSearchClick(final View view)
	{
	}
}
