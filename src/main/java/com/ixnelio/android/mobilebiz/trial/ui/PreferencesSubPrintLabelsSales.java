/*
 * Binds seven sale-document label fields to company settings: each field shows the matching
 * setting, and its PrintLabelsSalesListener holds the setting key to write on change.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubPrintLabelsSales extends PreferenceActivity {

	ReportDatabase2 appServices;
	CompanySettings settings;

	/**
	 * Each key passed in must exist in preferences_printing_sale_labels, otherwise the lookup
	 * yields null and setText fails.
	 */
	private void bindLabel(String prefname, String labelname) {
		EditTextPreference targetPf = null;
		targetPf = (EditTextPreference) getPreferenceScreen().findPreference(
				prefname);
		targetPf.setText(settings.getString(labelname));
		targetPf.setOnPreferenceChangeListener(new PrintLabelsSalesListener(this, labelname));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// settings must be set before the bindLabel calls below read it.
		appServices = ((MyApplication) getApplication()).getDataStore();
		settings = appServices.getCompanySettings();

		setTitle("Override labels & dates");
		addPreferencesFromResource(R.xml.preferences_printing_sale_labels);
		
		bindLabel("lbl_tpl_sale_billto","co_tpl_sale_billto");
		bindLabel("lbl_tpl_sale_date","co_tpl_sale_date");
		bindLabel("lbl_tpl_sale_duedate","co_tpl_sale_duedate");
		bindLabel("lbl_tpl_sale_signedby","co_tpl_sale_signedby");
		bindLabel("lbl_tpl_sale_signdate","co_tpl_sale_signdate");
		bindLabel("lbl_tpl_sale_signature","co_tpl_sale_signature");
		bindLabel("lbl_tpl_sale_footer","co_tpl_sale_footer");
		
	}
}
