/*
 * Stores the price text as typed into the matching ScannedItem when focus leaves the field,
 * without parsing or formatting. The item is located by the row position held in the view's id.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.view.View;
import android.widget.EditText;

final class PriceFocusListener implements android.view.View.OnFocusChangeListener {
    final ScanItemAdapter adapter;

    PriceFocusListener(ScanItemAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            int position = view.getId();
            EditText price = (EditText) view;
            CharSequence val = price.getText();
            adapter.fragment.scannedItems.get(position).price = val.toString();
        }
    }
}
