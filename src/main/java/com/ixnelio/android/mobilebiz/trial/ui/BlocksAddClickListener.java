/*
 * Forwards a click on the add button to the fragment's onAddClick, which opens the editor for a
 * new column.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class BlocksAddClickListener implements View.OnClickListener {
	final AdditionalBlocksFragment fragment;

	BlocksAddClickListener(AdditionalBlocksFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View v) {
		fragment.onAddClick(v);
	}
}
