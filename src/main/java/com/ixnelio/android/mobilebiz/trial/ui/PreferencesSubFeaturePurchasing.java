/*
 * Shows the purchasing preferences, loaded entirely from an XML resource; values live in the
 * framework's default shared preferences, with no handling code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;

public class PreferencesSubFeaturePurchasing extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle("Purchasing");

		// Load the preferences from an XML file
		addPreferencesFromResource(R.xml.preferences_feature_purchasing);		
	}
}
