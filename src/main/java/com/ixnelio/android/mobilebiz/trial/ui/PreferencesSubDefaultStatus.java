/*
 * Lets the user pick the default status for quotes and for sales orders from the company's own
 * status records. onCreate loads the current company and queries its statuses for estimate and
 * salesorder. It copies each cursor into a list preference that shows the status name and returns
 * its _id, then closes the cursors. Changes go to the two listener objects built with this screen.
 * The fields are package-private, so refreshDefaults and other classes in the package can reach
 * them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Preference screen for 'Default statuses'
 * 
 *
 */
public class PreferencesSubDefaultStatus extends PreferenceActivity {

	ListPreference quoteStatus;
	ListPreference orderStatus;
	
	ReportDatabase2 database;
	CompanySettings companyInfo;
	
	/**
	 * Created with this screen when it is constructed, before onCreate has loaded database or
	 * companyInfo.
	 */
	Preference.OnPreferenceChangeListener quoteListener = new StatusQuoteChangeListener(this);
	Preference.OnPreferenceChangeListener orderListener = new StatusOrderChangeListener(this);

	/**
	 * Load values for list preference 
	 * 
	 * @param listPreference list preference 
	 * @param cursor cursor with data
	 * @param key return field
	 * @param display display field
	 */
	private static void fillListPreference(ListPreference listPreference, Cursor cursor,
			String key, String display) {
		// Both arrays are sized to the row count so entries and entryValues stay parallel; an
		// empty cursor gives two empty arrays and an empty list.
		String entries[] = new String[cursor.getCount()];
		String entryValues[] = new String[cursor.getCount()];
		if (cursor.moveToFirst())
		{
			// Row i fills index i of both arrays: rows (5, Draft) and (6, Sent) give the entries
			// Draft, Sent and the values "5", "6".
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				// display value
				entries[i] = AppUtils.getString(cursor, display);
				// return value
				entryValues[i] = AppUtils.getString(cursor, key);
			}
		}
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues);
	}

	/**
	 * Use the stored default statuses as default values of the list preferences
	 * 
	 * @param activity the preference screen
	 */
	static void refreshDefaults(PreferencesSubDefaultStatus activity) {
		// Only the default values change; a value already persisted for either preference is not
		// replaced here.
		String quote = activity.companyInfo.getSetting("co_def_statusquote");
		String order = activity.companyInfo.getSetting("co_def_statusorder");
		activity.quoteStatus.setDefaultValue(quote);
		activity.orderStatus.setDefaultValue(order);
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
		
		setTitle("Default status");
		
        // load preferences from existing resource
		addPreferencesFromResource(R.xml.preferences_invoicing_status);
		
		quoteStatus = (ListPreference) getPreferenceScreen().findPreference("def_status_quote");
		orderStatus = (ListPreference) getPreferenceScreen().findPreference("def_status_salesorder");
		
		quoteStatus.setOnPreferenceChangeListener(quoteListener);
		orderStatus.setOnPreferenceChangeListener(orderListener);

		// companyInfo must be loaded before these queries, which take it as their first argument.
		Cursor quoteStatuses = database.queryStatuses(companyInfo, "estimate");
		Cursor orderStatuses = database.queryStatuses(companyInfo, "salesorder");
		fillListPreference(quoteStatus, quoteStatuses, "_id", "name");
		fillListPreference(orderStatus, orderStatuses, "_id", "name");

		// The cursors can be closed here because fillListPreference has already copied their
		// values into arrays.
		quoteStatuses.close();
		orderStatuses.close();
	}
}
