/*
 * Forwards a click on its button to moveBlockUp of the fragment given at construction and keeps no
 * other state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Move-up button of the column editor.
 */
final class SecondaryClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	SecondaryClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.moveBlockUp();
	}
}
