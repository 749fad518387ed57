package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * A tap on a column row opens that column in the editor.
 */
final class ItemSelectClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;
	private final int position;

	ItemSelectClickListener(AdditionalBlocksFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		fragment.block = (AlignedTitleValue) fragment.adapter.getItem(position);
		fragment.startEditing();
		fragment.refreshEditor();
	}
}
