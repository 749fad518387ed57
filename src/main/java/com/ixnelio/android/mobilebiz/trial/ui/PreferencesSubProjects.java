/*
 * Mirrors the proj_useproj checkbox into the company setting co_proj_use. onCreate seeds the
 * checkbox from the company value, which defaults to true. While the screen is resumed, a
 * shared-preference listener writes the checkbox state back through saveSetting. A write happens
 * only on a change event, so opening and closing the screen without toggling saves nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubProjects extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ReportDatabase2 appServices;
	private CompanySettings settings;
	
	private CheckBoxPreference useProjectsPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Projects");
		addPreferencesFromResource(R.xml.preferences_invoicing_projects);
		
		appServices = ((MyApplication) getApplication()).getDataStore();
		settings = appServices.getCompanySettings();
		
		useProjectsPref = (CheckBoxPreference) findPreference("proj_useproj");
		// A company with no stored value starts with the box checked. The box is set here, before
		// onResume registers the listener, so seeding it triggers no save.
		boolean useproj = settings.getBoolean("co_proj_use",true);
		useProjectsPref.setChecked(useproj);

	}	
	
	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if("proj_useproj".equals(key)){

			// Reads the checkbox itself rather than sharedPreferences. AppUtils.toFlag converts
			// the boolean, and the value is stored as a string.
			appServices.saveCompanySetting(settings.getCompanyId(), "co_proj_use", AppUtils.toFlag(useProjectsPref.isChecked()) + "");
			
		}
	}
	
}
