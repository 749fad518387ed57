/*
 * Controls the quantity field of the stock adjustment form. The field is shown only when the
 * spinner's selected text is the add-to-stock option or the reset-to-quantity option, and is set
 * to GONE for any other choice.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;

final class ProductViewSpinnerListener implements AdapterView.OnItemSelectedListener {
	ProductViewSpinnerListener(ProductViewActivity activity,
			Spinner spinner, EditText editText) {
		super();
		this.activity = activity;
		this.spinner = spinner;
		this.editText = editText;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the spinner given at construction, not parent or position. The selected text is
		// compared with the localized strings, so adapter items must be those exact Strings; any
		// other item type throws on the cast.
		String s = (String) spinner.getSelectedItem();
		if (s.equals(activity.getString(R.string.stockadjoption_addqtytostocks))) {
			// Other options hide the field again here.
			editText.setVisibility(View.VISIBLE);
		} else if (s.equals(activity.getString(R.string.stockadjoption_resetstockstoqty))) {
			editText.setVisibility(View.VISIBLE);
		} else {
			editText.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	final ProductViewActivity activity;
	private final EditText editText;
	private final Spinner spinner;
}
