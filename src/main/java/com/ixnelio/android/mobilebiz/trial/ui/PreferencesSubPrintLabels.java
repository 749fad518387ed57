/*
 * Edits per-company print labels and date formats. In onCreate, three date-format lists and five
 * document-title text fields are filled from CompanySettings and given change listeners. Date
 * changes go to three dedicated listener objects. Each title field gets its own
 * PrintLabelsPrefListener carrying the company setting key it writes. appServices and settings are
 * assigned first in onCreate, because bindLabel and the initial values read them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubPrintLabels extends PreferenceActivity {

	private ListPreference transactionDatePref;
	private ListPreference dueDatePref;
	private ListPreference otherDatePref;

	ReportDatabase2 appServices;
	CompanySettings settings;

	/**
	 * Built with this activity at construction time, and attached to the date lists in onCreate.
	 */
	Preference.OnPreferenceChangeListener transactionDateListener = new PrintLabelsDateTranListener(
			this);
	Preference.OnPreferenceChangeListener dueDateListener = new PrintLabelsDateDueListener(
			this);
	Preference.OnPreferenceChangeListener otherDateListener = new PrintLabelsDateOtherListener(
			this);

	/**
	 * Finds the field by its screen key, shows the stored company value, and attaches a listener
	 * holding the setting key, so one listener class serves every label. The screen key and
	 * setting key differ: "lbl_invoice" maps to "co_name_invoice".
	 */
	private void bindLabel(String prefname, String labelname) {
		EditTextPreference targetPf = null;
		targetPf = (EditTextPreference) getPreferenceScreen().findPreference(
				prefname);
		targetPf.setText(settings.getString(labelname));
		targetPf.setOnPreferenceChangeListener(new PrintLabelsPrefListener(this,
				labelname));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the settings reads and bindLabel calls below.
		appServices = ((MyApplication) getApplication()).getDataStore();
		settings = appServices.getCompanySettings();

		setTitle("Override labels & dates");
		addPreferencesFromResource(R.xml.preferences_printing_labels);

		transactionDatePref = (ListPreference) getPreferenceScreen()
				.findPreference("lbl_fmt_trandate");
		dueDatePref = (ListPreference) getPreferenceScreen().findPreference(
				"lbl_fmt_duedate");
		otherDatePref = (ListPreference) getPreferenceScreen().findPreference(
				"lbl_fmt_otherdate");

		transactionDatePref.setOnPreferenceChangeListener(transactionDateListener);
		dueDatePref.setOnPreferenceChangeListener(dueDateListener);
		otherDatePref.setOnPreferenceChangeListener(otherDateListener);

		// current format
		String trandate = settings.getString("co_fmt_date_tran");
		String duedate = settings.getString("co_fmt_date_due");
		String otherdate = settings.getString("co_fmt_date_other");
		// An empty stored format selects the "use company defaults" entry, so each list still has
		// a value when nothing was saved; for example, an empty co_fmt_date_due selects that
		// entry.
		String usecompdefault = getString(R.string.use_company_defaults);

		transactionDatePref.setValue(AppUtils.isEmpty(trandate) ? usecompdefault
				: trandate);
		dueDatePref.setValue(AppUtils.isEmpty(duedate) ? usecompdefault : duedate);
		otherDatePref.setValue(AppUtils.isEmpty(otherdate) ? usecompdefault
				: otherdate);

		// document title replacement
		bindLabel("lbl_estimate",
				"co_name_estimate");
		bindLabel("lbl_salesorder",
				"co_name_salesorder");
		bindLabel("lbl_cashsale",
				"co_name_cashsale");
		bindLabel("lbl_invoice",
				"co_name_invoice");
		bindLabel("lbl_custpayment",
				"co_name_payment");
	}
}
