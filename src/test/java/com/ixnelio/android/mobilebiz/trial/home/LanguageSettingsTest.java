/*
 * Exercises the template language screen: picking a language saves it and retitles its entry, and
 * the reset entry asks for confirmation before rewriting e-mail and SMS templates or dropping
 * custom column headers. Each test builds the screen fresh from the application's data store.
 * choose stands in for a tap on a list entry, answer presses a button of the dialog that follows,
 * and templates counts this company's template rows under an extra SQL condition.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubLanguage;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {
	private ReportDatabase2 store;
	private CompanySettings company;
	private PreferencesSubLanguage screen;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings();
		screen = Robolectric.buildActivity(PreferencesSubLanguage.class).setup().get();
	}

	/**
	 * The listener decides first and the value is stored only if it returns true, the same order a
	 * real pick follows; a refused value leaves the preference unchanged.
	 */
	private void choose(String key, String value) {
		// as the list does when an entry is picked
		ListPreference pref = (ListPreference) screen.findPreference(key);
		if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			pref.setValue(value);
		}
	}

	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs what the button queued, so its toast and database writes are
		// done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int templates(String where) {
		// The condition is joined into the SQL text after AND, so callers pass a whole clause such
		// as "et_lang = 'es'"; only the company id is bound as a parameter.
		Cursor c = store.getReadableDatabase().rawQuery("SELECT et_body FROM emailtemplates WHERE companyid = ? AND " + where,
				new String[] { String.valueOf(company.getId()) });
		// Closing in finally frees the cursor even if getCount throws.
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void chosenLanguageIsKeptAndItsTemplatesAreMadeOnce() {
		assertEquals("English", ((ListPreference) screen.findPreference("tpl_lang_code")).getTitle().toString());
		choose("tpl_lang_code", "es");
		// Settings are read again from the store to show the choice was written, not just held by
		// the screen.
		assertEquals("es", store.getCompanySettings().getSetting("co_tpl_lang", ""));
		assertEquals("Spanish", screen.findPreference("tpl_lang_code").getTitle().toString());

		choose("tpl_lang_reset", "emailsms");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Templates were reset to Spanish.", ShadowToast.getTextOfLatestToast());
		// an e-mail and an SMS template for quotes, orders, invoices and cash sales, in Spanish
		assertEquals(8, templates("et_lang = 'es'"));
		// Of the eight, the four of type 1 begin with Estimado and are marked as defaults.
		assertEquals(4, templates("et_lang = 'es' AND et_type = 1 AND et_body LIKE 'Estimado%' AND et_isdefault = 1"));

		choose("tpl_lang_reset", "emailsms");
		answer(AlertDialog.BUTTON_POSITIVE);
		// After a second reset there are still eight rows across every language, so a reset
		// replaces the templates rather than adding another set.
		assertEquals(8, templates("1 = 1"));
	}

	@Test
	public void columnResetDropsCustomisationOnlyWhenConfirmed() {
		company.saveSetting("tpl_col_headers_invoice", "Qty|Item");
		company.saveSetting("tpl_tot_total_invoice", "Grand total");

		choose("tpl_lang_reset", "columns");
		// Cancelling must leave the custom headers as they were.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Qty|Item", store.getCompanySettings().getSetting("tpl_col_headers_invoice", ""));

		choose("tpl_lang_reset", "columns");
		answer(AlertDialog.BUTTON_POSITIVE);
		// The confirmed reset empties the column headers but keeps the totals label, so it touches
		// only column settings.
		assertEquals("", store.getCompanySettings().getSetting("tpl_col_headers_invoice", ""));
		assertEquals("Grand total", store.getCompanySettings().getSetting("tpl_tot_total_invoice", ""));
		// Only the start of the toast is compared; English is named because this test chose no
		// other language.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Templates were reset to English"));
	}
}
