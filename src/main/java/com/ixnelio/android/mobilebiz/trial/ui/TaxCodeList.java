package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;

/**
 * The tax codes a picker lists, in the order they were added.
 */
final class TaxCodeList {
	private final ArrayList<TaxCodeItem> items = new ArrayList<TaxCodeItem>();

	void add(TaxCodeItem item) {
		items.add(item);
	}

	TaxCodeItem getItem(int index) {
		return items.get(index);
	}

	String getKeyAt(int index) {
		return items.get(index).id;
	}

	String[] getLabels() {
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items.get(i).label;
		}
		return labels;
	}

	int size() {
		return items.size();
	}
}
