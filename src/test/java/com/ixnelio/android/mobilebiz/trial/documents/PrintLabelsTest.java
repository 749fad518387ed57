package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabels;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintLabelsTest {

	@Test
	public void documentTitlesAndDateFormatsAreKeptPerCompany() {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		company.saveSetting("co_fmt_date_due", "dd/MM/yyyy");
		PreferencesSubPrintLabels screen = Robolectric.buildActivity(PreferencesSubPrintLabels.class).setup().get();
		ListPreference due = (ListPreference) screen.getPreferenceScreen().findPreference("lbl_fmt_duedate");
		assertEquals("dd/MM/yyyy", due.getValue());
		ListPreference tran = (ListPreference) screen.getPreferenceScreen().findPreference("lbl_fmt_trandate");
		assertEquals("Use company defaults", tran.getValue());

		EditTextPreference invoice = (EditTextPreference) screen.getPreferenceScreen().findPreference("lbl_invoice");
		invoice.getOnPreferenceChangeListener().onPreferenceChange(invoice, "Tax invoice");
		tran.getOnPreferenceChangeListener().onPreferenceChange(tran, "yyyy-MM-dd");
		due.getOnPreferenceChangeListener().onPreferenceChange(due, "Use company defaults");

		assertEquals("Tax invoice", company.getSetting("co_name_invoice"));
		assertEquals("yyyy-MM-dd", company.getSetting("co_fmt_date_tran"));
		assertEquals("", company.getSetting("co_fmt_date_due"));
	}
}
