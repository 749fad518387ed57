package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * One page of the about screen: tab 0 shows what is new (whats_new.txt), tab 1 the licence
 * (eula.html), both from the app's assets.
 */
public class HelpTabFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int tab = getArguments() == null ? 0 : getArguments().getInt("tab");
		TextView text = new TextView(getActivity());
		text.setPadding(16, 16, 16, 16);
		if (tab == 1) {
			text.setText(Html.fromHtml(AppUtils.readAsset(getActivity(), "eula.html")));
		} else {
			text.setText(AppUtils.readAsset(getActivity(), "whats_new.txt"));
		}
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(text);
		return scroll;
	}
}
