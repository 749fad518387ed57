/*
 * Holds a choice's id, label and enabled flag; equality compares only the id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class BlockChoice {
	int id;
	String label;
	boolean enabled;

	public BlockChoice(int id, String label) {
		this.id = id;
		this.label = label;
		this.enabled = true;
	}

	@Override
	public final boolean equals(Object object) {
		return ((BlockChoice) object).id == id;
	}
}
