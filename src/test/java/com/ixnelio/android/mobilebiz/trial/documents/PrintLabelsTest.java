package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.SettingsTest;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabels;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabelsPayments;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabelsSales;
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

		PreferencesSubPrintLabelsSales sale = Robolectric.buildActivity(PreferencesSubPrintLabelsSales.class).setup().get();
		SettingsTest.type(sale, "lbl_tpl_sale_billto", "Invoice to");
		SettingsTest.type(sale, "lbl_tpl_sale_footer", "Thank you");
		assertEquals("Invoice to", company.getSetting("co_tpl_sale_billto"));
		assertEquals("Thank you", company.getSetting("co_tpl_sale_footer"));

		PreferencesSubPrintLabelsPayments payment = Robolectric.buildActivity(PreferencesSubPrintLabelsPayments.class).setup().get();
		assertEquals("Paid", ((EditTextPreference) payment.findPreference("lbl_tpl_pay_paid")).getText());
		SettingsTest.type(payment, "lbl_tpl_pay_paid", "Received");
		SettingsTest.type(payment, "lbl_tpl_pay_paidby", "From");
		assertEquals("Received", company.getSetting("co_tpl_pay_paid"));
		assertEquals("From", company.getSetting("co_tpl_pay_paidby"));
	}
}
