package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Answers the list dialogs of the column fragment: the tags to copy (type 1), the removal of the
 * column being edited (type 2) and the reset to defaults (type 3).
 */
final class ItemDataCallback implements ListFragmentCallback {
	final AdditionalBlocksFragment fragment;

	ItemDataCallback(AdditionalBlocksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final String[] getOptions() {
		return ((FormDataSource) fragment.getActivity()).getTagNames();
	}

	@Override
	public final void onResetClick() {
		fragment.restoreDefaults();
	}

	@Override
	public final void onConfirm() {
		fragment.removeBlock(fragment.block);
	}

	@Override
	public final void refresh() {
		fragment.reloadBlocks();
	}
}
