package com.ixnelio.android.mobilebiz.trial.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sectioned list whose subclasses make the header view by overriding one of the hooks below;
 * each hook falls back to the next one, and the last gives a plain text header.
 */
public abstract class BaseSectionAdapter extends SectionedAdapter {
	private ViewGroup parent;

	@Override
	protected final View headerView(String title, View convertView, ViewGroup parent) {
		this.parent = parent;
		return getSectionView(title, convertView);
	}

	protected View getSectionView(String title, View convertView) {
		return createSeparatorView(title, convertView);
	}

	protected View createSeparatorView(String title, View convertView) {
		return getSeparatorView(title, convertView);
	}

	protected View getSeparatorView(String title, View convertView) {
		return getView(title, convertView);
	}

	protected View getView(String title, View convertView) {
		return textHeader(title, convertView, parent);
	}
}
