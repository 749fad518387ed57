/*
 * Edits the signature settings: whether signatures are on, their scale percentage and their text.
 * onCreate themes the window and configures the action bar. It then seeds the three preferences
 * from the company settings, defaulting to enabled, "30" and a string resource. Each preference
 * gets its own listener class, given this activity. The menu's Done item closes the screen, and
 * home navigates up via AppUtils.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubFeatureSignatures extends PreferenceActivity
{
	ReportDatabase2 appServices;
	CompanySettings settings;
	
	private CheckBoxPreference enabledPreference;
	private EditTextPreference scalePreference;
	private EditTextPreference textPreference;
	private ItemListAdapter numberPicker;
	
    /**
     * The three listeners are created with the activity at construction, before onCreate sets
     * appServices and settings.
     */
    Preference.OnPreferenceChangeListener enabledChangeListener = new SignatureEnabledChangeListener(this);
	Preference.OnPreferenceChangeListener scaleChangeListener = new SignatureScaleChangeListener(this);
	Preference.OnPreferenceChangeListener textChangeListener = new SignatureTextChangeListener(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();

        // setHomeButtonEnabled exists from API level 14, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 14)
        {
                actionBar.setHomeButtonEnabled(true);           
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        // The home icon is shown only when Screens.isLogoShown allows it.
        actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

        setTitle("Signature settings");
        
		appServices = ((MyApplication)getApplication()).getDataStore();
		settings = appServices.getCompanySettings();
		
		// Replaces the title set a few lines above, so "Signatures" is what appears.
		setTitle("Signatures");
		
        addPreferencesFromResource(R.xml.preferences_feature_signatures);

        enabledPreference = (CheckBoxPreference)findPreference("sign_enabled");
		scalePreference = (EditTextPreference)findPreference("sign_scale_percentage");
		textPreference = (EditTextPreference)findPreference("sign_text");
		
		boolean enabledFlag = settings.getBoolean("co_sign_enabled", true);
		// The scale is stored and edited as text, so the EditTextPreference shows the stored
		// string unchanged.
		String scalePercentage = settings.getString("co_sign_scale", "30");
		String signatureText = settings.getString("co_sign_text", getString(R.string.preference_signature_text_defaultvalue));
		
		enabledPreference.setChecked(enabledFlag);
		scalePreference.setText(scalePercentage);
		textPreference.setText(signatureText);
		
		// Listeners are attached after seeding; setChecked and setText above do not go through
		// them, only later user edits do.
		enabledPreference.setOnPreferenceChangeListener(enabledChangeListener);
		scalePreference.setOnPreferenceChangeListener(scaleChangeListener);
		textPreference.setOnPreferenceChangeListener(textChangeListener);
        
        numberPicker = new ItemListAdapter(this, settings, 33, 30);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
            MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, "Done")
            .setIcon(R.drawable.actbar_content_remove), 
            MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId())
        {
                case 1:
                        //
                        // Done
                        //
                        finish();
                break;  
            case android.R.id.home:
                // Unlike Done, home delegates to AppUtils.navigateUp rather than finishing
                // directly.
                AppUtils.navigateUp(this);
            break;
            
            default:            
        }

        return true; 
    }
}
