package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Defaults button: asks whether to reset the columns to the defaults.
 */
final class DialogOpenClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	DialogOpenClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.showAlignPicker(3);
	}
}
