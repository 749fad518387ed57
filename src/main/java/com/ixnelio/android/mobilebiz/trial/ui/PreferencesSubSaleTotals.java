/*
 * Shows the sale-totals printing preferences defined in preferences_printing_saletotals; beyond
 * setting the title and loading that XML, the screen has no code of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;

public class PreferencesSubSaleTotals extends PreferenceActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Sale totals");
		addPreferencesFromResource(R.xml.preferences_printing_saletotals);
	}
}
