/*
 * Copies the edited description into the matching ScannedItem on focus loss. The item is found by
 * the row position ScanItemAdapter stored as the view id, and focus gain is ignored.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.view.View;
import android.widget.EditText;

final class ItemDescFocusListener implements android.view.View.OnFocusChangeListener {
    final ScanItemAdapter adapter;

    ItemDescFocusListener(ScanItemAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            int position = view.getId();
            EditText qty = (EditText) view;
            CharSequence val = qty.getText();
            adapter.fragment.scannedItems.get(position).description = val.toString();
        }
    }
}
