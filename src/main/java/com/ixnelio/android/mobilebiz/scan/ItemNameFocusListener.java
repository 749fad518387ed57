/*
 * Copies the edited name text into the matching ScannedItem when the field loses focus. The item
 * is found by the row position ScanItemAdapter stored as the view id, and focus gain changes
 * nothing.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.view.View;
import android.widget.EditText;

final class ItemNameFocusListener implements android.view.View.OnFocusChangeListener {
    final ScanItemAdapter adapter;

    ItemNameFocusListener(ScanItemAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            int position = view.getId();
            EditText qty = (EditText) view;
            CharSequence val = qty.getText();
            adapter.fragment.scannedItems.get(position).name = val.toString();
        }
    }
}
