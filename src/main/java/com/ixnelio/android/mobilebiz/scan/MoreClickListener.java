package com.ixnelio.android.mobilebiz.scan;

import android.view.View;

/**
 * The + button of a scanned row: one more of the item.
 */
final class MoreClickListener implements View.OnClickListener {
	final ScanItemAdapter adapter;
	private final ItemViewHolder holder;

	MoreClickListener(ScanItemAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		adapter.adjustQuantity(holder, true);
	}
}
