/*
 * Shows the printing preferences for additional blocks, loaded from an XML resource under the
 * title "Extra grid", with no other logic.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;

public class PreferencesSubAdditionalBlocksColumns extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Extra grid");
		
		addPreferencesFromResource(R.xml.preferences_printing_additionalblocks);
	}
}
