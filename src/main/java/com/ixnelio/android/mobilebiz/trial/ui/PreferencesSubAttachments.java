/*
 * Shows the file attachment settings of the current company: two checkboxes backed by company
 * settings, and four entries whose summaries give the attachment count for each form. onCreate
 * loads the company, sets the checkboxes from co_att_use and co_att_zip, and fills in the counts.
 * While the screen is resumed, a shared-preference listener writes checkbox changes back to the
 * company and then counts the files again.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Preference screen for 'File attachments'
 *
 */
public class PreferencesSubAttachments extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private CheckBoxPreference useAttachments;
	private CheckBoxPreference zipAttachments;
	private ReportDatabase2 database;
	private CompanySettings companyInfo;
	
	/**
	 * Show number of attached files for each form.
	 */
	private void showFileCounts() {
	
		// get number of files for each form
		int fileCountQuote = database.countAttachments(companyInfo.getId(), "estimate");
		// Counts are taken for the current company by form type string: estimate, salesorder,
		// invoice and cashsale.
		int fileCountOrder = database.countAttachments(companyInfo.getId(), "salesorder");
		int fileCountInvoice = database.countAttachments(companyInfo.getId(), "invoice");
		int fileCountCash = database.countAttachments(companyInfo.getId(), "cashsale");

		// retrieve corresponding preferences for each form
		Preference attachQuote = (Preference)findPreference("def_att_quotes");
		// The four entries are cast to PreferenceScreen, so the XML must declare them with that
		// type or the cast fails.
		attachQuote = (PreferenceScreen)findPreference("def_att_quotes");
		PreferenceScreen attachOrders = (PreferenceScreen)findPreference("def_att_salesorders");
		PreferenceScreen attachInvoices = (PreferenceScreen)findPreference("def_att_invoices");
		PreferenceScreen attachCash = (PreferenceScreen)findPreference("def_att_cashsales");
		
		// show number of files
		attachQuote.setSummary(String.valueOf(fileCountQuote)+" files");
		// Each summary is the count followed by " files": 3 attachments on sales orders gives "3
		// files", and none gives "0 files".
		attachOrders.setSummary(String.valueOf(fileCountOrder)+" files");
		attachInvoices.setSummary(String.valueOf(fileCountInvoice)+" files");
		attachCash.setSummary(String.valueOf(fileCountCash)+" files");
	}
	
	/**
	 * Called when activity is first created
	 * 
	 * @param savedInstanceState that's saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("File attachments");
		
        // load preferences from existing resource
		addPreferencesFromResource(R.xml.preferences_invoicing_attachments);
		
		// get application instance
		MyApplication myApp = (MyApplication)getApplication();
		// retrieve database
		database = myApp.getDataStore();
		// get current company info
		companyInfo = database.getCurrentCompany();
		
		// retrieve preferences
		useAttachments = (CheckBoxPreference)findPreference("att_useatt");
		zipAttachments = (CheckBoxPreference)findPreference("att_zipatt");
		
		// Both checkboxes stay unchecked when the company has no stored value.
		boolean checked = companyInfo.getBooleanSetting("co_att_use", false);
		useAttachments.setChecked(checked);
		
		checked = companyInfo.getBooleanSetting("co_att_zip", false);
		zipAttachments.setChecked(checked);
		
		// show number of attached files for each form
		showFileCounts();
	}

	/**
	 * Called when the system detects that this Activity is now visible
	 */
	@Override
    protected void onResume(){
		// The listener is registered only while resumed, and onPause removes it, so changes are
		// saved only while the screen is visible.
		super.onResume();
		
		// register listener for preferences change event
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}
	
	/**
	 * Called when activity has been paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Changes of any of preferences leads to update in company data
	 * @param sharedPreferences preferences
	 * @param key key
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Each handled key is saved from its checkbox field through AppUtils.toFlag as a string
		// setting of the current company. The counts are refreshed after any key, including keys
		// not handled here.
		if ("att_useatt".equals(key))
		{

			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_att_use",
					String.valueOf(AppUtils.toFlag(useAttachments.isChecked())));

		}
		if ("att_zipatt".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_att_zip",
					String.valueOf(AppUtils.toFlag(zipAttachments.isChecked())));
		}
		
		// show number of attached files for each form
		showFileCounts();

	}

}
