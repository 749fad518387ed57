package com.ixnelio.android.mobilebiz.scan;

import android.widget.Button;
import android.widget.EditText;

/**
 * The views of one row of the scanned list.
 */
final class ItemViewHolder {
	final ScanBarcodeFragment fragment;
	EditText nameText;
	EditText descriptionText;
	EditText quantityText;
	EditText priceText;
	Button moreButton;
	Button lessButton;

	ItemViewHolder(ScanBarcodeFragment fragment) {
		this.fragment = fragment;
	}
}
