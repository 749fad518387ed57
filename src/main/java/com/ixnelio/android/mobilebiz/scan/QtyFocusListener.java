/*
 * Stores the quantity text as typed into the matching ScannedItem on focus loss, without parsing
 * it. The item is located by the row position held in the view's id.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.view.View;
import android.widget.EditText;

final class QtyFocusListener implements android.view.View.OnFocusChangeListener {
    final ScanItemAdapter adapter;

    QtyFocusListener(ScanItemAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            int position = view.getId();
            EditText qty = (EditText) view;
            CharSequence val = qty.getText();
            adapter.fragment.scannedItems.get(position).quantity = val.toString();
        }
    }
}
