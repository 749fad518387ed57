/*
 * Passes a Done button click, with its view, on to the fragment's onDoneClick.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Done button: closes the screen.
 */
final class DoneClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	DoneClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onDoneClick(v);
	}
}
