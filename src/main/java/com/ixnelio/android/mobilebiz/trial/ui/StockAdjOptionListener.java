/*
 * Shows the quantity field when the stock-adjustment spinner is set to either the add-quantity
 * option or the reset-to-quantity option.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;

final class StockAdjOptionListener implements AdapterView.OnItemSelectedListener {

    final ProductsActivity activity;
    private final Spinner spinner;
    private final EditText editText;

    StockAdjOptionListener(ProductsActivity activity, Spinner spinner, EditText quantityField) {
        this.activity = activity;
        this.spinner = spinner;
        this.editText = quantityField;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int idx, long id) {
        // The choice is read from the spinner held here rather than from idx. The spinner's items
        // must be Strings, or this cast fails.
        String selected = (String) spinner.getSelectedItem();

        // Every other option leaves the field's visibility as it was; this listener never hides
        // the field.
        if (selected.equals(activity.getString(R.string.stockadjoption_addqtytostocks))) {
            editText.setVisibility(View.VISIBLE);
        }
        if (selected.equals(activity.getString(R.string.stockadjoption_resetstockstoqty))) {
            editText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When nothing is selected, the quantity field is left unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
