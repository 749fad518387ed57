package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Remove button of the column editor: asks whether to remove the column.
 */
final class ResetClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	ResetClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.showSecondaryPicker();
	}
}
