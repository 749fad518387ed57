package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * One choice of a checkable list (price levels, terms, projects, columns): a checkable item whose
 * key is also its record id and whose label is also its name.
 */
public class PriceLevel extends CheckableItem {
	public String id;
	public String name;
	public Object rate;
	public Object days;

	public PriceLevel(String key, String label) {
		super(key, label);
		this.id = key;
		this.name = label;
	}
}
