package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Save button of the column editor: saves the column being edited.
 */
final class SelectedItemClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	SelectedItemClickListener(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.saveBlock(fragment.block);
	}
}
