/*
 * Passes each click on to moveBlockDown of the AdditionalBlocksFragment given at construction,
 * keeping no state of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Move-down button of the column editor.
 */
final class PrimaryClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	PrimaryClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.moveBlockDown();
	}
}
