/*
 * Shows the sale-columns printing preferences defined in preferences_printing_salecolumns; beyond
 * setting the title and loading that XML, the screen has no code of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;

public class PreferencesSubSaleColumns extends PreferenceActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Sale columns");
		addPreferencesFromResource(R.xml.preferences_printing_salecolumns);
	}
}
