/*
 * Hosts ItemPickerFragment on its own with no window title. The launching intent's data goes to
 * the fragment as arguments via intentToBundle.
 */
package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.ixnelio.android.mobilebiz.trial.core.SimpleSinglePaneActivity;

public class PickerItemActivity extends SimpleSinglePaneActivity {

	@Override
	protected final Fragment createFragment() {
		Fragment fragment = new ItemPickerFragment();
		fragment.setArguments(intentToBundle(getIntent()));
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This call must come before super.onCreate, because window features have to be requested
		// before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
