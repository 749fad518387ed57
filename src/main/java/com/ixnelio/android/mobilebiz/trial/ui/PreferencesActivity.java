/*
 * Shows the main settings screen for the current company and mirrors five checkbox preferences
 * into that company's stored settings. On create and on every resume, the company is read from the
 * application's data store. The tax type screen's title is then rebuilt from the tax type and
 * rates, and the checkboxes are set from the company settings. While the screen is resumed, it
 * listens for shared-preference changes and writes the matching checkbox back to the company as a
 * flag string. Each checkbox key is therefore tied to one company setting key in both
 * populateSettings and onSharedPreferenceChanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Preference screen.
 * 
 *
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Set in onCreate before updateTitle first reads it.
	 */
	private PreferenceScreen taxTypeScreen;
	private ReportDatabase2 database;
	private CompanySettings companyInfo;
	private CheckBoxPreference discountBeforeTax;
	private CheckBoxPreference notesNoDate;
	private CheckBoxPreference notesAfterEmail;
	private CheckBoxPreference inventoryUnavailable;
	private CheckBoxPreference inventoryOutOfStock;
	private ItemListAdapter settingsHelper;
	
	private void populateSettings() {
		// company details
		// company name
		PreferenceCategory category = (PreferenceCategory)findPreference("co_name");
		// A blank name falls back to the id: company 7 with no name gets the title "[7]  Company
		// 7".
		String name = AppUtils.isEmpty(companyInfo.getName()) ? "Company "+companyInfo.getId() : companyInfo.getName();
		category.setTitle("["+companyInfo.getId()+"]  "+name);
		
		// discount  before tax
		discountBeforeTax = (CheckBoxPreference)findPreference("discount_beforetax");
		// Discount before tax defaults to true when unset; the other four checkboxes default to
		// false.
		boolean checked = companyInfo.getBooleanSetting("co_discb4tax", true);
		discountBeforeTax.setChecked(checked);
		
		// add notes w/o date
		notesNoDate = (CheckBoxPreference)findPreference("notes_nodate");
		checked = companyInfo.getBooleanSetting("co_notes_nodate",false);
		notesNoDate.setChecked(checked);
		// move notes after email
		notesAfterEmail = (CheckBoxPreference)findPreference("notes_afteremail");
		checked = companyInfo.getBooleanSetting("co_notes_afteremail",false);
		notesAfterEmail.setChecked(checked);
		// Inventory show 'Unavailable'
		inventoryUnavailable = (CheckBoxPreference)findPreference("inventory_unavailable");
		// The preference key and the setting key differ here: inventory_unavailable maps to
		// co_inv_showavail, and inventory_outofstock below maps to co_inv_showonhand.
		checked = companyInfo.getBooleanSetting("co_inv_showavail",false);
		inventoryUnavailable.setChecked(checked);
		// Inventory show 'Out of Stock'
		inventoryOutOfStock = (CheckBoxPreference)findPreference("inventory_outofstock");
		checked = companyInfo.getBooleanSetting("co_inv_showonhand",false);
		inventoryOutOfStock.setChecked(checked);		
	}
	private void updateTitle(){
		
		// Each non-empty rate is appended with a percent sign. With rates 8 and 2.5 the title
		// becomes the tax type name followed by " 8% 2.5%"; with no rates it is the name alone.
		String defFormat = AppUtils.getTaxTypeName(this, companyInfo.getTaxType());
		String taxp = companyInfo.getPrimaryTaxRate();
		String taxs = companyInfo.getSecondaryTaxRate();
		String taxt = "";
		
		if (AppUtils.isNotEmpty(taxp))
			taxt+=" "+taxp+"%";
		if (AppUtils.isNotEmpty(taxs))
			taxt+=" "+taxs+"%";
		
		defFormat+=taxt;
		
		taxTypeScreen.setTitle(defFormat);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		
		super.onCreate(savedInstanceState);

		ActionBar ab = getActionBar();
		// setHomeButtonEnabled exists only from API 14, hence the version check.
		if (Build.VERSION.SDK_INT>=14)
			ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(false);
		// Check for the user's choice to show logo
		ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		
		setTitle("Settings");
        // load preferences from existing resource
		addPreferencesFromResource(R.xml.preferences);
		
		// The data store and company must be loaded before updateTitle and populateSettings, which
		// both read companyInfo.
		database = ((MyApplication)getApplication()).getDataStore();
		companyInfo = database.getCurrentCompany();
		
		// Looked up after addPreferencesFromResource, which creates it.
		taxTypeScreen = (PreferenceScreen)findPreference("tax_type");
		
		updateTitle();
		
		populateSettings();
		
		settingsHelper = new ItemListAdapter(this, companyInfo, 42, null);

	}
	/**
	 * Prepare the Screen's standard options menu to be displayed.
	 * 
	 * @param menu The options menu in which you place your items.
	 * @return . You must return true for the menu to be displayed;
	 * if you return false it will not be shown.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
				"Close").setIcon(R.drawable.actbar_content_remove), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed,
	 * true to consume it here.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // you can check for id and implement some action
		switch (item.getItemId()) {
			case Menu.FIRST:	finish();	break;
			case android.R.id.home:
				AppUtils.goHome(this);
				break;
		}
        return true;
    }
	/**
	 * Called when the system detects that this Activity is now visible.
	 */
	@Override
    protected void onResume(){
		super.onResume();
		
		// Registered before populateSettings runs, so the checkbox values written during the
		// refresh also reach onSharedPreferenceChanged and are stored back unchanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// The company is read again on each resume, so changes made on other screens show up here.
		companyInfo = database.getCurrentCompany();
		
		updateTitle();
		
		populateSettings();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered on pause, so changes are mirrored only while this screen is in the
		// foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Each branch reads the checkbox field rather than the sharedPreferences argument,
		// converts its state with AppUtils.toFlag and saves it as a string for the current company
		// id.
		if ("discount_beforetax".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_discb4tax",
					String.valueOf(AppUtils.toFlag(discountBeforeTax.isChecked())));
		}
		if ("notes_nodate".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_notes_nodate",
					String.valueOf(AppUtils.toFlag(notesNoDate.isChecked())));
		}
		if ("notes_afteremail".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_notes_afteremail",
					String.valueOf(AppUtils.toFlag(notesAfterEmail.isChecked())));
		}
		if ("inventory_unavailable".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_inv_showavail",
					String.valueOf(AppUtils.toFlag(inventoryUnavailable.isChecked())));
		}
		if ("inventory_outofstock".equals(key))
		{
			database.saveCompanySetting(
					companyInfo.getId(), 
					"co_inv_showonhand",
					String.valueOf(AppUtils.toFlag(inventoryOutOfStock.isChecked())));
		}
	}
}
