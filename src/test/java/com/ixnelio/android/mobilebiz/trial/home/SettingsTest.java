/*
 * Robolectric tests for the settings screens: checkbox, list and text rows are changed through the
 * calls a user triggers, and the results are read back from the company settings or default shared
 * preferences. The static helpers are shared. open follows a row's intent to build the screen it
 * names. click and type act on a row and then drain the main looper, so dialog and listener work
 * has run before anything is asserted. The last test opens every row of six feature screens, so
 * each of those rows must carry an intent.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.services.MemorizeService;
import com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDevicesUserSetup;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeaturePurchasing;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureRecurringTransactions;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureSignatures;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubOthersSdcard;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubProjects;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void checkboxesAreSavedForTheCompany() {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// The row keys differ from the company setting names they write, and the discount row
		// starts checked.
		CheckBoxPreference notesNoDate = (CheckBoxPreference) settings.findPreference("notes_nodate");
		CheckBoxPreference discount = (CheckBoxPreference) settings.findPreference("discount_beforetax");
		assertTrue(discount.isChecked());
		// Changing a row persists it into the company settings as T or F at once; no save step
		// runs before the assertions.
		notesNoDate.setChecked(true);
		discount.setChecked(false);
		assertEquals("T", company.getSetting("co_notes_nodate"));
		assertEquals("F", company.getSetting("co_discb4tax"));
		// Sub-screen rows open other activities through the intent attached to the row; Purchasing
		// is then built from its intent to check its title.
		assertTrue(settings.findPreference("sub_PreferencesSubDefaultTerms").getIntent().getComponent().getClassName()
				.endsWith("PreferencesSubDefaultTerms"));
		android.content.Intent purchasing = settings.findPreference("sub_PreferencesSubFeaturePurchasing").getIntent();
		assertEquals("Purchasing", Robolectric.buildActivity(PreferencesSubFeaturePurchasing.class, purchasing).setup().get().getTitle());
	}

	@Test
	public void deviceEmailIsCheckedThenSaved() {
		PreferencesSubDevicesUserSetup setup = Robolectric.buildActivity(PreferencesSubDevicesUserSetup.class).setup().get();
		setup.findViewById(R.id.savebtn).performClick();
		assertEquals("Email is required", ShadowToast.getTextOfLatestToast());
		((EditText) setup.findViewById(R.id.user_email)).setText("not-an-email");
		setup.findViewById(R.id.savebtn).performClick();
		assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
		((EditText) setup.findViewById(R.id.user_email)).setText("owner@example.com");
		((EditText) setup.findViewById(R.id.device_name)).setText("tab-1");
		setup.findViewById(R.id.savebtn).performClick();
		assertEquals("owner@example.com", PreferenceManager.getDefaultSharedPreferences(setup).getString("dev_email", null));
		assertEquals("TAB-1", PreferenceManager.getDefaultSharedPreferences(setup).getString("dev_alias", null));
		assertTrue(setup.isFinishing());
	}

	/** The screen a row of Settings (or of one of its screens) opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(PreferenceActivity from, String key) throws Exception {
		// Precondition: the row has an intent naming a component class.
		Intent intent = from.findPreference(key).getIntent();
		// The cast is unchecked, so the caller's target type must match the class the row names,
		// or the assignment at the call site throws ClassCastException.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		// The key is the failure message, so a screen that finished during setup is reported by
		// the row that opened it.
		assertFalse(key, opened.isFinishing());
		return opened;
	}

	public static void click(PreferenceActivity screen, String key) {
		// performClick needs the enclosing PreferenceScreen; idling the main looper afterwards
		// runs anything the click posted before the caller looks at it.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a text setting, types the text and presses OK. */
	public static void type(PreferenceActivity screen, String key, String text) {
		// The key must belong to an EditTextPreference, or the cast fails.
		EditTextPreference setting = (EditTextPreference) screen.findPreference(key);
		setting.performClick(screen.getPreferenceScreen());
		setting.getEditText().setText(text);
		((AlertDialog) setting.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsScreensOpenAndSaveWhatIsChanged() throws Exception {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		PreferencesSubProjects projects = open(settings, "sub_PreferencesSubProjects");
		assertEquals("Projects", projects.getTitle());
		assertTrue(((CheckBoxPreference) projects.findPreference("proj_useproj")).isChecked());
		// The row starts checked and one click turns it off; the default of true passed to
		// getBoolean means a false result can only come from a stored value.
		click(projects, "proj_useproj");
		assertFalse(company.getBoolean("co_proj_use", true));

		PreferencesSubFeatureRecurringTransactions recurring = open(settings, "sub_PreferencesSubFeatureRecurringTransactions");
		ListPreference interval = (ListPreference) recurring.findPreference("recurring_service_interval");
		assertEquals("Every 4 hours", interval.getEntry());
		click(recurring, "recurring_service_interval");
		// Index 5 of the interval list is picked; the preference stores that entry's value as a
		// string, and the change starts MemorizeService, which the next-started-service check
		// catches.
		shadowOf((AlertDialog) interval.getDialog()).clickOnItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("86400000", PreferenceManager.getDefaultSharedPreferences(recurring).getString("recurring_service_interval", null));
		assertEquals(MemorizeService.class.getName(), shadowOf(recurring).getNextStartedService().getComponent().getClassName());

		PreferencesSubFeatureSignatures signatures = open(settings, "sub_PreferencesSubFeatureSignatures");
		// The scale row starts at 30, and sign_enabled starts on, so one click turns it off, as
		// the false read with a true default shows.
		assertEquals("30", ((EditTextPreference) signatures.findPreference("sign_scale_percentage")).getText());
		click(signatures, "sign_enabled");
		type(signatures, "sign_scale_percentage", "50");
		type(signatures, "sign_text", "Received by");
		assertFalse(company.getBoolean("co_sign_enabled", true));
		assertEquals("50", company.getSetting("co_sign_scale"));
		assertEquals("Received by", company.getSetting("co_sign_text"));

		PreferencesSubOthersSdcard folders = open(settings, "sub_PreferencesSubOthersSdcard");
		File exports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my-exports");
		// The folder path lies under the app's files directory; after OK both the row's summary
		// and AppUtils report it.
		type(folders, "def_export_folder", exports.getPath());
		assertEquals(exports.getPath(), folders.findPreference("def_export_folder").getSummary().toString());
		assertEquals(exports, AppUtils.getExportDirectory(folders));
	}

	@Test
	public void featureSettingsOpenTheScreensOfTheirFeature() throws Exception {
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Each name is joined to sub_PreferencesSubFeature to form the row key on the main
		// settings screen.
		String[] features = { "MultipleCompany", "PriceLevels", "Purchasing", "Quickbooks", "Reports", "Statements" };
		for (String feature : features) {
			PreferenceActivity screen = open(settings, "sub_PreferencesSubFeature" + feature);
			PreferenceScreen rows = screen.getPreferenceScreen();
			assertTrue(feature, rows.getPreferenceCount() > 0);
			for (int i = 0; i < rows.getPreferenceCount(); i++) {
				Preference row = rows.getPreference(i);
				// A title containing an underscore fails, naming the title; every row is then
				// opened and must not finish during setup.
				assertFalse(row.getTitle().toString(), row.getTitle().toString().contains("_"));
				open(screen, row.getKey());
			}
		}
		PreferenceActivity purchasing = open(settings, "sub_PreferencesSubFeaturePurchasing");
		ContactsActivity vendors = open(purchasing, "sub_ContactsActivity_vendors");
		// The vendors row passes type 1 to ContactsActivity; 0 is only the default used when the
		// extra is missing.
		assertEquals(1, vendors.getIntent().getIntExtra("type", 0));
	}
}
