/*
 * Serves the reports dashboard home page from a single inflated view kept in a static field that
 * every instance shares. Each onCreateView detaches the cached view from any old parent and then
 * replaces it with a fresh inflation, and onDestroy clears the field.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Home page of the reports dashboard
 * 
 */
public final class HomeDashboardFragment extends Fragment {

	/** last inflated view */
	private static View cachedView;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// The cached view may still sit in an earlier container, and Android rejects adding a view
		// that already has a parent, so it is detached first.
		if (cachedView != null) {
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null) {
				parent.removeView(cachedView);
			}
		}

		try {
			cachedView = inflater.inflate(
					R.layout.fragment_rpt_dashboard_home, container, false);
		} catch (InflateException e) {
			// keep the previous view
		}

		// If inflation fails and nothing was cached, this returns null.
		return cachedView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cachedView = null;
	}
}
