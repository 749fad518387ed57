package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * One entry of a screen's action dialog: the action id it runs, its label and whether it is
 * offered.
 */
public class ActionItem {
	public int id;
	public String label;
	public boolean enabled = true;

	public ActionItem(int id, String label) {
		this.id = id;
		this.label = label;
	}
}
