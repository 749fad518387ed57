package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Container for storing a list of PriceLevel instances
 */
public final class PriceLevelList implements Serializable {
	
	// Use standard Java collections as a storage
	private ArrayList<PriceLevel> items;
			
	// Selection mode: 1 = single selection, 2 = multiple selection
	private int mode;
	
	/**
	 * Default constructor, creates a multiple selection list
	 */
	public PriceLevelList() {
		items = new ArrayList<PriceLevel>();
		mode = 2;
	}
	
	/**
	 * Creates a single selection list
	 */
	public PriceLevelList(final byte selectionMode) {
		// The argument value is not read; any call to this constructor gives single selection.
		items = new ArrayList<PriceLevel>();
		mode = 1;
	}
		
	/**
	 * Restore PriceLevel instances from JSON 
	 */
	public final void restoreFromJson(String priceLevelString) {
		
		try {
			// A null or empty string leaves every current checked state as it is.
			if (!AppUtils.isNotEmpty(priceLevelString)) {
				return;
			}
			
			// Create JSON object from string
			JSONObject jsonObject = (JSONObject) new JSONTokener(priceLevelString).nextValue();
			
			// Read JSON object values
			for (int ii=0; ii<items.size(); ii++) {
				// A bad value for one key is logged and skipped so the remaining items still
				// restore.
				try {
					PriceLevel priceLevel = items.get(ii);
					String priceLevelKey = priceLevel.key;
					if (jsonObject.has(priceLevelKey)) {
						priceLevel.checked = jsonObject.getBoolean(priceLevelKey);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Marks list items checked that are specified in array argument
	 * @param keys
	 */
	public final void checkKeys(final String[] keys) {
		for (int ii=0; ii<items.size(); ii++) {
			PriceLevel priceLevel = items.get(ii);
			// A null array checks nothing; matching ignores case and never unchecks items.
			for (int jj=0; keys != null && jj<keys.length; jj++) {
				if (keys[jj].equalsIgnoreCase(priceLevel.key)) {
					priceLevel.checked = true;
				}
			}
		}
	}
	
	public final PriceLevel getItem(int index) {
		return items.get(index);
	}
	
	public final void add(PriceLevel item) {
		items.add(item);
	}
	
	//------------------------------------------------------------------------------
	// Getters/setters
	//------------------------------------------------------------------------------
	public final int size() {
		// Size counts every item, checked or not; use countChecked for selected ones.
		return items.size();
	}
	
	public final int countChecked() {
		int count = 0;
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			if (priceLevel.checked) {
				count++;
			}		
		}
		return count;
	}
	
	/**
	 * Returns the first checked item index or -1 if none found
	 * @return index
	 */
	public final int indexOfFirstChecked() {
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			if (priceLevel.checked) {
				return ii;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the coma delimited list of all checked item labels
	 * 
	 * returns
	 *   string
	 */
	public final String getCheckedLabels() {
		String val = "";
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			if (priceLevel.checked) {
				// Labels are joined with a comma and space, for example "Retail, Wholesale"; no
				// checked items gives "".
				val += (val.length() > 0 ? ", " : "");
				val += priceLevel.label;
			}
		}
		return (val == null) ? "" : val;
	}
	
	/**
	 * Returns the coma delimited list of all checked item keys
	 * returns
	 *   string
	 */
	public final String getCheckedKeys() {
		String val = "";
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			if (priceLevel.checked) {
				// Keys are joined with a bare comma, for example "a,b", so this output can be
				// split on commas again.
				val += (val.length() > 0 ? "," : "");
				val += priceLevel.key;
			}
		}
		return val;
	}
	
	public final String getKeyAt(int index) {
		PriceLevel priceLevel = items.get(index);
		// A bad index throws from get before the null check is reached.
		return (priceLevel != null) ? priceLevel.key : "";
	}
	
	/**
	 * Sets or clears a checked state on item at a given index;
	 * in single selection mode all other items get the opposite state
	 * state
	 *   boolean
	 */
	public final void setChecked(final int index, final boolean state) {
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			if (index == ii) {
				priceLevel.checked = state;
			} else {
				// In single selection mode checking one item unchecks all others, but unchecking
				// one checks every other item.
				if (mode == 1) {
					priceLevel.checked = (state == true) ? false : true;
				}
			}
		}
	}
	
	/**
	 * Clears all checked entries
	 */
	public final void clearChecked() {
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			priceLevel.checked = false;
		}
	}
	
	/**
	 * Moves the item up or down
	 * @param index - item index
	 * @param up - if true item is moved up else down
	 */
	public final void moveItem(final int index, final boolean up) {
		PriceLevel moved = items.get(index);
		if (up) {
			// Moving the first item up or the last item down does nothing.
			if ((index - 1) >= 0) {
				PriceLevel pushed = items.get(index - 1);
				items.set(index, pushed);
				items.set(index - 1, moved);
			}
		} else {
			if ((index + 1) < items.size()) {
				PriceLevel pushed = items.get(index + 1);
				items.set(index + 1, moved);
				items.set(index, pushed);
			}
		}
	}
		
	public final String toJson() {
		
		// An empty list writes "", which restoreFromJson treats as nothing to restore.
		if (items.isEmpty()) {
			return "";
		}
		
		try {
			JSONObject jsonObject = new JSONObject();
			PriceLevel priceLevel = null;
			for (int ii=0; ii<items.size(); ii++) {
				priceLevel = items.get(ii); 
				// Keys are JSON names, so a duplicate key keeps only the later item's state.
				jsonObject.put(priceLevel.key, priceLevel.checked);
			}
			
			return jsonObject.toString();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Returns an array containing labels for all items
	 * of the list
	 * 
	 * returns
	 * 		array
	 */
	public final String[] getLabels() {
		String[] labels = new String[items.size()];
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			labels[ii] = priceLevel.label;
		}
		return labels;
	}
	
	/**
	 * Returns an array containing checked states for all 
	 * items of the list
	 * 
	 * returns
	 * 		array
	 */
	public final boolean[] getCheckedStates() {
		boolean[] checked = new boolean[items.size()];
		PriceLevel priceLevel = null;
		for (int ii=0; ii<items.size(); ii++) {
			priceLevel = items.get(ii);
			checked[ii] = priceLevel.checked;
		}
		return checked;
	}

	/**
	 * The labels of all levels, for a choice dialog.
	 */
	public final String[] getNames() {
		return getLabels();
	}

	public final String getPriceLevelId(int index) {
		return getKeyAt(index);
	}

	/**
	 * Checks exactly the levels whose ids are given.
	 */
	public final void setSelection(final String[] keys) {
		clearChecked();
		checkKeys(keys);
	}

	/**
	 * The id of the first checked level; empty when none is.
	 */
	public final String getSelectedId() {
		int index = indexOfFirstChecked();
		return index < 0 ? "" : items.get(index).key;
	}

	public final String getSelectedName() {
		int index = indexOfFirstChecked();
		return index < 0 ? "" : items.get(index).label;
	}
}
