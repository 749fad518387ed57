/*
 * Forwards a click to the fragment's onTagsClick, passing the clicked view along; the fragment is
 * fixed at construction.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Tags button: lists the tags to copy.
 */
final class TagsClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	TagsClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onTagsClick(v);
	}
}
