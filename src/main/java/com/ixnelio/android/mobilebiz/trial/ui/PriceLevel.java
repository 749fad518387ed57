package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;

/**
 * One choice of a checkable list (price levels, terms, projects, columns): its key or record id,
 * its label and whether it is checked.
 */
public class PriceLevel implements Serializable {
	public String key;
	public String label;
	public String id;
	public String name;
	public Object rate;
	public Object days;
	public boolean checked;

	public PriceLevel(String key, String label) {
		this.key = key;
		this.id = key;
		this.label = label;
		this.name = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
