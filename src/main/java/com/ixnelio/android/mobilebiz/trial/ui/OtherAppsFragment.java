/*
 * Fragment whose content layout depends on the "tab" int in its arguments: 0, 1 and 2 each inflate
 * a different layout.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Load Advanced, Pro or Companion Content Fragment
 */
public final class OtherAppsFragment extends Fragment {
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Arguments must be set before display. A tab value outside 0–2 leaves the view null, so
		// the fragment shows no content.
		int tab = bundle.getInt("tab");
		View view = null;
		if (tab == 0) {
			view = getLayoutInflater(null).inflate(
					R.layout.activity_other_apps_trial, null);
		} else if (tab == 1) {
			view = getLayoutInflater(null).inflate(
					R.layout.activity_other_apps_pro, null);
		} else if (tab == 2) {
			view = getLayoutInflater(null).inflate(
					R.layout.activity_other_apps_co, null);
		}

		return view;
	}
}
