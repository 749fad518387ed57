package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDevicesUserSetup;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeaturePurchasing;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void checkboxesAreSavedForTheCompany() {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		CheckBoxPreference notesNoDate = (CheckBoxPreference) settings.findPreference("notes_nodate");
		CheckBoxPreference discount = (CheckBoxPreference) settings.findPreference("discount_beforetax");
		assertTrue(discount.isChecked());
		notesNoDate.setChecked(true);
		discount.setChecked(false);
		assertEquals("T", company.getSetting("co_notes_nodate"));
		assertEquals("F", company.getSetting("co_discb4tax"));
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
}
