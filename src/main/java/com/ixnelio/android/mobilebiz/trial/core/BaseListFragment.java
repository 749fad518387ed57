/*
 * Does the same set-up as the plain fragment base, but for a ListFragment. onCreate fetches the
 * shared data store from MyApplication, builds the price and amount formats and company settings
 * from it, and loads the default preferences. The format and preference fields are protected,
 * while the store and settings are public. Cancel finishes the host activity and home goes through
 * AppUtils; the other handlers are empty hooks.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseListFragment extends ListFragment {
    public CompanySettings repository;
    public ReportDatabase2 dataStore;
    protected DecimalFormat priceFormat;
    protected DecimalFormat amountFormat;
    protected SharedPreferences preferences;

    public void onCancelClick(final View view) {
        this.getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below depends on dataStore, so subclasses must call super.onCreate before
        // they use any of these fields.
        this.dataStore = ((MyApplication) this.getActivity().getApplication()).getDataStore();
        priceFormat = AppUtils.getPriceFormat(this.dataStore);
        amountFormat = AppUtils.getAmountFormat(this.dataStore);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.repository = this.dataStore.getCompanySettings();
    }

    public void onDeleteClick(final View view) {
    }

    public void onEditClick(final View view) {
    }

    public void onHomeClick(final View view) {
        AppUtils.goHome(this.getActivity());
    }

    public void onSaveClick(final View view) {
    }

    public void onSearchClick(final View view) {
    }
}
