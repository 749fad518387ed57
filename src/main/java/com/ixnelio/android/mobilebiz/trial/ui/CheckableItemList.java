package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of checkable items (key and label) for the choice dialogs: several may be checked, or
 * only one when it is made with a selection mode.
 */
public class CheckableItemList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<CheckableItem> items = new ArrayList<CheckableItem>();

	// 1 = single selection, 2 = multiple selection
	private final int mode;

	public CheckableItemList() {
		mode = 2;
	}

	public CheckableItemList(byte selectionMode) {
		mode = 1;
	}

	public void add(CheckableItem item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public CheckableItem get(int index) {
		return items.get(index);
	}

	public CheckableItem getItem(int index) {
		return items.get(index);
	}

	public String getKeyAt(int index) {
		return items.get(index).key;
	}

	public String getValue(int index) {
		return getKeyAt(index);
	}

	/**
	 * Checks the items whose keys are given (case ignored); others keep their state.
	 */
	public void checkKeys(String[] keys) {
		for (CheckableItem item : items) {
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (keys[i] != null && keys[i].trim().equalsIgnoreCase(item.key)) {
					item.checked = true;
				}
			}
		}
	}

	/**
	 * Checks exactly the items whose keys are given.
	 */
	public void setSelected(String[] keys) {
		clearChecked();
		checkKeys(keys);
	}

	/**
	 * Checks or unchecks one item; in single selection mode checking it unchecks the others.
	 */
	public void setChecked(int index, boolean state) {
		for (int i = 0; i < items.size(); i++) {
			if (i == index) {
				items.get(i).checked = state;
			} else if (mode == 1 && state) {
				items.get(i).checked = false;
			}
		}
	}

	public void clearChecked() {
		for (CheckableItem item : items) {
			item.checked = false;
		}
	}

	public void clearSelection() {
		clearChecked();
	}

	public int indexOfFirstChecked() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).checked) {
				return i;
			}
		}
		return -1;
	}

	public int getSelectedIndex() {
		return indexOfFirstChecked();
	}

	/**
	 * The checked keys joined by commas, "a,b"; empty when none is checked.
	 */
	public String getCheckedKeys() {
		StringBuilder keys = new StringBuilder();
		for (CheckableItem item : items) {
			if (item.checked) {
				keys.append(keys.length() > 0 ? "," : "").append(item.key);
			}
		}
		return keys.toString();
	}

	public String getSelectedValues() {
		return getCheckedKeys();
	}

	/**
	 * The checked labels joined by commas and spaces, "Retail, Wholesale".
	 */
	public String getCheckedLabels() {
		StringBuilder labels = new StringBuilder();
		for (CheckableItem item : items) {
			if (item.checked) {
				labels.append(labels.length() > 0 ? ", " : "").append(item.label);
			}
		}
		return labels.toString();
	}

	public String getSelectedLabels() {
		return getCheckedLabels();
	}

	public String[] getLabels() {
		String[] labels = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			labels[i] = items.get(i).label;
		}
		return labels;
	}

	public boolean[] getCheckedStates() {
		boolean[] states = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			states[i] = items.get(i).checked;
		}
		return states;
	}

	/**
	 * Moves an item one place up or down; the first cannot go up nor the last down.
	 */
	public void moveItem(int index, boolean up) {
		int other = up ? index - 1 : index + 1;
		if (other >= 0 && other < items.size()) {
			CheckableItem moved = items.get(index);
			items.set(index, items.get(other));
			items.set(other, moved);
		}
	}
}
