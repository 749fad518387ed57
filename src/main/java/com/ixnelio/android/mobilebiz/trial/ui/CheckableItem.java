package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * A key and label pair that can be ticked in a choice list.
 */
public class CheckableItem implements java.io.Serializable {
	public String key;
	public String label;
	public Object value;
	public boolean checked;

	public CheckableItem(String key, String label) {
		this.key = key;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
