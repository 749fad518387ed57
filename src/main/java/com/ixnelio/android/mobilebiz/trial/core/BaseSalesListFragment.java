/*
 * A ListFragment base for sales lists. Besides the shared onCreate set-up of data store, formats,
 * preferences and company settings, it can put a header row above its list. addHeaderRow sends
 * header clicks to the static onHeaderClick, which has an empty body, and gives long clicks to a
 * listener that consumes them.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseSalesListFragment extends ListFragment {
    protected CompanySettings repository;
    protected ReportDatabase2 dataStore;
    protected DecimalFormat priceFormat;
    protected DecimalFormat amountFormat;
    protected SharedPreferences preferences;

    /**
     * The list view must already exist, so call this from onActivityCreated or later. On older
     * platform versions, header views must be added before the adapter is set. The header takes
     * list position 0, which moves every item position up by one.
     */
    protected final View addHeaderRow() {
        final View headerRow = LayoutInflater.from(this.getActivity())
                .inflate(R.layout.row_header_sales_bills, null);
        headerRow.setOnClickListener(new HeaderClickListener(this));
        headerRow.setOnLongClickListener(new HeaderLongClickListener(this));
        this.getListView().addHeaderView(headerRow);
        return headerRow;
    }

    protected static void onHeaderClick() {
    }

    public void onCancelClick(final View view) {
        this.getActivity().finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data store is loaded first because the formats and company settings are all read
        // from it. The cast fails unless the application is MyApplication.
        this.dataStore = ((MyApplication) this.getActivity().getApplication()).getDataStore();
        this.priceFormat = AppUtils.getPriceFormat(this.dataStore);
        this.amountFormat = AppUtils.getAmountFormat(this.dataStore);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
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
