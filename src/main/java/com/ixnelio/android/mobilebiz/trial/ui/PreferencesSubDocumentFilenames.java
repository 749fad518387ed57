/*
 * Shows the document file-name preferences and keeps them in step with the company settings.
 * onCreate loads the screen from XML and copies three stored values into the three preferences:
 * the custom-name flag, the sales name format and the payment name format. onResume registers the
 * activity as a shared-preference listener and onPause removes it, so saves only run while the
 * screen is in front. onSharedPreferenceChanged maps each preference key to its settings key and
 * saves the new value. Turning the custom-name option on also opens dialog 1, which onCreateDialog
 * builds.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubDocumentFilenames extends PreferenceActivity
    implements
    SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Data store taken from the application object; every save in onSharedPreferenceChanged goes
	 * through it.
	 */
	private ReportDatabase2 appServices;
	/**
	 * Company settings that seed the controls and supply the database handle passed to each save.
	 */
	private CompanySettings settings;
	
	private CheckBoxPreference customNamePreference;
	private EditTextPreference salesNamePreference;
	private EditTextPreference paymentNamePreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("File names");
		addPreferencesFromResource(R.xml.preferences_document_filenames);
		
		appServices = ((MyApplication)getApplication()).getDataStore();
		settings = appServices.getCompanySettings();

		customNamePreference = (CheckBoxPreference)findPreference("print_filename_enable");
		// Defaults to false when the setting is absent, so the checkbox starts unchecked.
		boolean enabledFlag = settings.getBoolean("co_doc_customname", false);
		customNamePreference.setChecked(enabledFlag);
		
		salesNamePreference = (EditTextPreference)findPreference("print_filename_sales");
		String salesNameFormat = settings.getString("co_doc_salename");
		salesNamePreference.setText(salesNameFormat);
		
		paymentNamePreference = (EditTextPreference)findPreference("print_filename_payment");
		String paymentNameFormat = settings.getString("co_doc_paymentname");
		paymentNamePreference.setText(paymentNameFormat);
	}

	//=========================================================================
	// Events
	//=========================================================================
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog;
	    switch(id)
	    {
	        // Id 1 is the warning opened by onSharedPreferenceChanged after the custom name option
	        // is switched on; its only button hands off to FilenameDialogListener.
	        case 1:
	            dialog = new AlertDialog.Builder(this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(R.string.preference_enablefilename_dialog_warning_title)
	            .setMessage(R.string.preference_enablefilename_dialog_warning_txt)
	            .setPositiveButton(R.string.ok, new FilenameDialogListener(this))
	            .create();
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    
	    return dialog;
	}

	@Override
	protected void onPause()
	{
	    super.onPause();
	    // Pairs with the registration in onResume, so no database saves run from this activity
	    // while it is paused.
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Set up a listener whenever a key changes            
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if("print_filename_enable".equals(key))
		{
			// The value is read from the preference object rather than from sharedPreferences, and
			// stored as the string form of AppUtils.booleanToFlag.
			boolean flag = customNamePreference.isChecked();
			appServices.saveSetting(settings.getCompanyId(), "co_doc_customname", String.valueOf(AppUtils.booleanToFlag(flag)));
			if(flag)
			{
				// The warning appears only when the option is turned on, never when it is cleared.
				showDialog(1);
			}
		}		
		
		if("print_filename_sales".equals(key))
		{
			String salesName = salesNamePreference.getText();
			appServices.saveSetting(settings.getCompanyId(), "co_doc_salename", salesName);
		}
		
		if("print_filename_payment".equals(key))
		{
			String paymentName = paymentNamePreference.getText();
			appServices.saveSetting(settings.getCompanyId(), "co_doc_paymentname", paymentName);
		}		
	}
}
