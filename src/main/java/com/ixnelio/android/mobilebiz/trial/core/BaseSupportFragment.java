/*
 * Another support-fragment base with the same onCreate set-up: it fetches the data store from
 * MyApplication, then builds the price and amount formats and the company settings from it, and
 * loads the default preferences. Subclasses use these fields after super.onCreate. Cancel finishes
 * the host activity, home calls AppUtils.goHome, and the delete, edit, save and search handlers
 * are empty hooks.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseSupportFragment extends Fragment {
    public com.ixnelio.android.mobilebiz.trial.util.CompanySettings repository;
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
        // Must run before the next lines, which read the store for both formats and the settings.
        // The cast needs MyApplication as the application class.
        this.dataStore = ((MyApplication) this.getActivity().getApplication())
                .getDataStore();
        priceFormat = AppUtils.getPriceFormat(this.dataStore);
        amountFormat = AppUtils.getAmountFormat(this.dataStore);
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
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
