package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * One tax code in a picker: its id (as text) and the label shown, e.g. "GST 5%".
 */
final class TaxCodeItem {
	final String id;
	final String label;

	TaxCodeItem(String id, String label) {
		this.id = id;
		this.label = label;
	}
}
