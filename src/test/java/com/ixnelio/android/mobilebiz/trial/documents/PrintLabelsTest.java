/*
 * Robolectric test that walks through the print-label settings screens. Each screen shows
 * preferences under keys starting with "lbl_". Its change listeners write the values through to
 * company settings under keys starting with "co_", and the asserts read those keys directly. In
 * the middle, an invoice with a set date is printed as HTML from SalesViewActivity, and the
 * written page is read to confirm that the saved title and date format were applied. The sales and
 * payment label sub-screens are then filled through SettingsTest.type and checked the same way.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.SettingsTest;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabels;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabelsPayments;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubPrintLabelsSales;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintLabelsTest {

	@Test
	public void documentTitlesAndDateFormatsAreKeptPerCompanyAndPrinted() throws Exception {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		CompanySettings company = store.getCompanySettings();
		// Only the due-date format is seeded, so the two list preferences below start from
		// different sources.
		company.saveSetting("co_fmt_date_due", "dd/MM/yyyy");
		PreferencesSubPrintLabels screen = Robolectric.buildActivity(PreferencesSubPrintLabels.class).setup().get();
		ListPreference due = (ListPreference) screen.getPreferenceScreen().findPreference("lbl_fmt_duedate");
		assertEquals("dd/MM/yyyy", due.getValue());
		ListPreference tran = (ListPreference) screen.getPreferenceScreen().findPreference("lbl_fmt_trandate");
		// With no company value for the transaction date format, the list shows the "Use company
		// defaults" entry.
		assertEquals("Use company defaults", tran.getValue());

		EditTextPreference invoice = (EditTextPreference) screen.getPreferenceScreen().findPreference("lbl_invoice");
		// Calling the change listener directly takes the same path as a user edit, including the
		// write to company settings.
		invoice.getOnPreferenceChangeListener().onPreferenceChange(invoice, "Tax Invoice");
		tran.getOnPreferenceChangeListener().onPreferenceChange(tran, "yyyy-MM-dd");
		due.getOnPreferenceChangeListener().onPreferenceChange(due, "Use company defaults");

		assertEquals("Tax Invoice", company.getSetting("co_name_invoice"));
		assertEquals("yyyy-MM-dd", company.getSetting("co_fmt_date_tran"));
		// Choosing "Use company defaults" stores an empty string, not the label text.
		assertEquals("", company.getSetting("co_fmt_date_due"));

		// an invoice printed afterwards carries the title and the date in that format
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Calendar date = Calendar.getInstance();
		// Calendar.set changes only the date fields and keeps the current time of day; only the
		// date is printed.
		date.set(2026, Calendar.MARCH, 7);
		ContentValues t = new ContentValues();
		t.put("trantype", "invoice");
		t.put("trandate", date.getTimeInMillis());
		long id = store.insertTransaction(t, false);
		final SalesViewActivity view = Robolectric.buildActivity(SalesViewActivity.class, new Intent().putExtra("transaction", id)).setup().get();
		// Options item 32 prints as HTML, and the file is written in the background; the poll
		// waits for the viewer intent.
		view.onOptionsItemSelected(new RoboMenuItem(32));
		PrintTemplatesTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).peekNextStartedActivity() != null;
			}
		});
		Intent html = shadowOf(view).getNextStartedActivity();
		String page = AppUtils.readFile(new File(html.getData().getPath()));
		// The invoice title saved above is printed directly before the transaction number.
		assertTrue(page, page.contains("Tax Invoice " + AppUtils.getString(store.getTransaction(id), "tranid")));
		// The date appears in the year-first format chosen for transaction dates, and not in the
		// month-first form.
		assertTrue(page, page.contains("2026-03-07"));
		assertFalse(page, page.contains("03/07/2026"));
		PreferencesSubPrintLabelsSales sale = Robolectric.buildActivity(PreferencesSubPrintLabelsSales.class).setup().get();
		SettingsTest.type(sale, "lbl_tpl_sale_billto", "Invoice to");
		SettingsTest.type(sale, "lbl_tpl_sale_footer", "Thank you");
		assertEquals("Invoice to", company.getSetting("co_tpl_sale_billto"));
		assertEquals("Thank you", company.getSetting("co_tpl_sale_footer"));

		PreferencesSubPrintLabelsPayments payment = Robolectric.buildActivity(PreferencesSubPrintLabelsPayments.class).setup().get();
		// Before any edit, the payment screen shows the default "Paid" label.
		assertEquals("Paid", ((EditTextPreference) payment.findPreference("lbl_tpl_pay_paid")).getText());
		SettingsTest.type(payment, "lbl_tpl_pay_paid", "Received");
		SettingsTest.type(payment, "lbl_tpl_pay_paidby", "From");
		assertEquals("Received", company.getSetting("co_tpl_pay_paid"));
		assertEquals("From", company.getSetting("co_tpl_pay_paidby"));
		SettingsTest.type(payment, "lbl_tpl_pay_status", "State");
		SettingsTest.type(payment, "lbl_tpl_pay_memo", "Note");
		assertEquals("State", company.getSetting("co_tpl_pay_status"));
		assertEquals("Note", company.getSetting("co_tpl_pay_memo"));
	}
}
