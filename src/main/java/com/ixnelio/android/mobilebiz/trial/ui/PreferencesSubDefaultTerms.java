/*
 * Lets the user edit the default term days for invoices, quotes and sales orders of the current
 * company. onCreate loads the company, finds the three text preferences and attaches one change
 * listener for each form. It then fills them through loadTerms from the stored co_termdays
 * settings. The listener objects are built with this screen when it is constructed, and database
 * and companyInfo are package-private.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Preference screen for 'Default terms'
 * 
 *
 */
public class PreferencesSubDefaultTerms extends PreferenceActivity {

	private EditTextPreference invoiceTerms;
	private EditTextPreference quoteTerms;
	private EditTextPreference orderTerms;
	
	ReportDatabase2 database;
	CompanySettings companyInfo;
	
	Preference.OnPreferenceChangeListener invoiceListener = new InvoiceTermsChangeListener(this);
	Preference.OnPreferenceChangeListener quoteListener = new EstimateTermsChangeListener(this);
	Preference.OnPreferenceChangeListener orderListener = new OrderTermsChangeListener(this);

	/**
	 * Load stored values into edittext's, show stored values as entered info
	 */
	final void loadTerms(){
		// retrieve stored values for terms for each form
		String invoice = companyInfo.getSetting("co_termdays_invoice");
		String quote = companyInfo.getSetting("co_termdays_estimate");
		String order = companyInfo.getSetting("co_termdays_order");
		// show values in preference fields
		invoiceTerms.setText(invoice);
		// setText also stores the text in the preference, so the edit dialog opens with the
		// company value.
		quoteTerms.setText(quote);
		orderTerms.setText(order);
		// show stored values as info
		invoiceTerms.setTitle("On invoices "+(AppUtils.isNotEmpty(invoice) ? " > "+invoice+" days" : ""));
		// A title shows the stored value only when it is non-empty: quote terms of 30 give "On
		// quotes  > 30 days", with two spaces from the concatenation, while an empty value leaves
		// just "On quotes ".
		quoteTerms.setTitle("On quotes "+(AppUtils.isNotEmpty(quote) ? " > "+quote+" days" : ""));
		orderTerms.setTitle("On sales orders "+(AppUtils.isNotEmpty(order) ? " > "+order+" days" : ""));
	}
	/**
	 * Called when activity is first created
	 * 
	 * @param savedInstanceState that's saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get application instance
		MyApplication myApp = (MyApplication)getApplication();
		// retrieve database
		database = myApp.getDataStore();
		// get current company info
		companyInfo = database.getCurrentCompany();
		
		setTitle("Default terms");
		
        // load preferences from existing resource
		addPreferencesFromResource(R.xml.preferences_invoicing_terms);

		// retrieve preferences
		invoiceTerms = (EditTextPreference)findPreference("terms_invoice");
		// These casts require the keys to be EditTextPreference entries in
		// preferences_invoicing_terms.
		quoteTerms = (EditTextPreference)findPreference("terms_quote");
		orderTerms = (EditTextPreference)findPreference("terms_order");
		
		// set change listener for each one
		invoiceTerms.setOnPreferenceChangeListener(invoiceListener);
		quoteTerms.setOnPreferenceChangeListener(quoteListener);
		orderTerms.setOnPreferenceChangeListener(orderListener);
		
		// load stored values into edittext's, show stored values as entered info
		loadTerms();
	}
}
