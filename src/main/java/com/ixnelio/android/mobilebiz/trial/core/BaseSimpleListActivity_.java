/*
 * Base for list activities built on ActionBarListActivity. onCreate loads the data store from
 * MyApplication, builds the price and amount formats and company settings from it, and reads the
 * default preferences. createAdapter then builds an ItemListAdapter from those settings.
 * addHeaderRow adds a templates header whose clicks reach the empty static onHeaderClick and whose
 * long clicks are consumed. Cancel finishes the activity, and home hands off to AppUtils.goHome.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseSimpleListActivity_ extends ActionBarListActivity {
    /**
     * Holds the adapter made by the most recent createAdapter call of either overload; each call
     * replaces it.
     */
    private ItemListAdapter listAdapter;
    public com.ixnelio.android.mobilebiz.trial.util.CompanySettings repository;
    public ReportDatabase2 dataStore;
    public SharedPreferences preferences;
    protected DecimalFormat priceFormat;
    protected DecimalFormat amountFormat;

    /**
     * Same as the three-argument form, but with a null drop-down layout id. repository is still
     * null until onCreate has run, so call this afterwards.
     */
    public final ItemListAdapter createAdapter(final Activity context, final Integer simpleListItemId) {
        this.listAdapter = new ItemListAdapter(context, this.repository, simpleListItemId, null);
        return this.listAdapter;
    }

    public final ItemListAdapter createAdapter(final Activity context, final Integer simpleListItemId,
            final Integer simpleDropDownItemId) {
        // The drop-down layout id goes to the adapter together with the company settings, so the
        // adapter can show prices and amounts in the company's formats.
        this.listAdapter = new ItemListAdapter(context, this.repository, simpleListItemId, simpleDropDownItemId);
        return this.listAdapter;
    }

    protected static void onHeaderClick() {}

    /**
     * Call this after the list view exists, and on older platforms before the adapter is set. The
     * header takes position 0, which shifts item positions by one.
     */
    protected final View addHeaderRow() {
        final View headerRow = LayoutInflater.from(this).inflate(R.layout.row_header_templates, null);
        headerRow.setOnClickListener(new SimpleListHeaderClickListener(this));
        headerRow.setOnLongClickListener(new SimpleListHeaderLongClickListener(this));
        this.getListView().addHeaderView(headerRow);
        return headerRow;
    }

    public void onCancelClick(final View view) {
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Loaded first because the formats and company settings below are read from the store.
        this.dataStore = ((MyApplication) this.getApplication()).getDataStore();
        this.priceFormat = AppUtils.getPriceFormat(this.dataStore);
        this.amountFormat = AppUtils.getAmountFormat(this.dataStore);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.repository = this.dataStore.getCompanySettings();
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }

    public void onDeleteClick(final View view) {
    }

    public void onEditClick(final View view) {
    }

    public void onHomeClick(final View view) {
        AppUtils.goHome(this);
    }

    public void onSaveClick(final View view) {
    }

    public void onSearchClick(final View view) {
    }
}
