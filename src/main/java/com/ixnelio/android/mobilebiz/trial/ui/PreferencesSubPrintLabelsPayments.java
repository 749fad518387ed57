/*
 * Fills the payment-receipt label fields from company settings. Each field gets a
 * PrintLabelsPaymentsListener holding the setting key a change should write. The "paid" label is
 * set directly instead of through bindLabel, so it can fall back to "Paid".
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubPrintLabelsPayments extends PreferenceActivity {

	ReportDatabase2 appServices;
	CompanySettings settings;

	/**
	 * Takes the screen key and the setting key separately; only the setting key goes to the
	 * listener.
	 */
	private void bindLabel(String prefname, String labelname) {
		EditTextPreference targetPf = null;
		targetPf = (EditTextPreference) getPreferenceScreen().findPreference(
				prefname);
		targetPf.setText(settings.getString(labelname));
		targetPf.setOnPreferenceChangeListener(new PrintLabelsPaymentsListener(
				this, labelname));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appServices = ((MyApplication) getApplication()).getDataStore();
		settings = appServices.getCompanySettings();

		setTitle("Override labels & dates");
		addPreferencesFromResource(R.xml.preferences_printing_payment_labels);

		// document title replacement
		EditTextPreference targetPf = (EditTextPreference) getPreferenceScreen()
				.findPreference("lbl_tpl_pay_paid");
		targetPf.setText(settings.getStringOrDefault("co_tpl_pay_paid", "Paid"));
		targetPf.setOnPreferenceChangeListener(new PrintLabelsPaymentsListener(
				this, "co_tpl_pay_paid"));

		// The remaining labels read with settings.getString and no default of their own.
		bindLabel("lbl_tpl_pay_paidby",
				"co_tpl_pay_paidby");
		bindLabel("lbl_tpl_pay_date",
				"co_tpl_pay_date");
		bindLabel("lbl_tpl_pay_description",
				"co_tpl_pay_description");
		bindLabel("lbl_tpl_pay_payamt",
				"co_tpl_pay_payamt");
		bindLabel("lbl_tpl_pay_paymentfor",
				"co_tpl_pay_paymentfor");
		bindLabel("lbl_tpl_pay_origamt",
				"co_tpl_pay_origamt");
		bindLabel("lbl_tpl_pay_balance",
				"co_tpl_pay_balance");
		bindLabel("lbl_tpl_pay_status",
				"co_tpl_pay_status");
		bindLabel("lbl_tpl_pay_type",
				"co_tpl_pay_type");
		bindLabel("lbl_tpl_pay_memo",
				"co_tpl_pay_memo");
		bindLabel("lbl_tpl_pay_footer",
				"co_tpl_pay_footer");

	}
}
