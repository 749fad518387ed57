/*
 * Base for action-bar screens. onCreate fills the same shared fields as the other bases (data
 * store, money and number formats, default preferences and company settings) and leaves the thread
 * policy unchanged. It also offers helpers that turn an Intent into a Bundle, build item-list
 * adapters tied to the company settings, show a one-button message dialog, and set a title view
 * when the layout has one.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseActivity_ extends ActionBarActivity {

	protected DecimalFormat moneyFormat;
	public DecimalFormat numberFormat;
	public CompanySettings sessionState;
	public ReportDatabase2 session;
	public SharedPreferences preferences;
	
	
	/**
     * Helper method to convert an Intent object to a Bundle.
     */
    public static Bundle intentToBundle(Intent intent) {
        // A null intent gives an empty Bundle. The data Uri goes in first under "_uri", and the
        // extras are copied after it, so an extra with that same key replaces the Uri.
        Bundle b = new Bundle();
        if (intent != null) {
            // Intent data (i.e. Uri) is stored separately from the other extras.
            Uri uri = intent.getData();
            if (uri != null) {
                b.putParcelable("_uri", uri);
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                b.putAll(extras);
            }
        }
        return b;
    }

	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is set before the following lines because each of them reads from this store.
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
	 * Holds the adapter from the latest createItemPicker call; each call replaces it.
	 */
	private ItemListAdapter itemPickerDialog;	
	
    public final ItemListAdapter createItemPicker(
            final Activity ctx, Integer listLimit) {
        return itemPickerDialog = new ItemListAdapter(ctx,
                sessionState, listLimit, null);
    }
    
    /**
     * categoryId is passed through to the adapter, while the two-argument overload passes null for
     * it. sessionState is set in onCreate, so calling this earlier hands the adapter null.
     */
    public final ItemListAdapter createItemPicker(
            final Activity ctx, Integer listLimit, Integer categoryId) {
        return itemPickerDialog = new ItemListAdapter(ctx,
                sessionState, listLimit, categoryId);
    }    
    
	/**
	 * Display basic {@link AlertDialog} to user with just a message, a "OK"
	 * button to dismiss it.
	 */
	protected void showMessageDialog(String message) {

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(message);
		// A null listener still lets the button close the dialog, because the platform dismisses
		// on any button press by default.
		adb.setNeutralButton(getString(R.string.ok), null);
		adb.create().show();
	}
	
	/**
	 * Set custom activity title.
	 * @param resourceId The resource identifier of the title text to display.
	 */
	public final void setTitleText(int resourceId) {

		TextView textView = (TextView)findViewById(R.id.title_text);
		if(textView != null)
		    textView.setText(resourceId);
	}
}
