/*
 * Keeps a list row's checked state and the activity's map of checked product ids in step when that
 * row's checkbox changes. Each listener is bound to one row position.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.widget.CompoundButton;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProductCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final int position;
    final ProductsCursorAdapter adapter;

    ProductCheckedListener(ProductsCursorAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        adapter.activity.getListView().setItemChecked(position, checked);
        // Moving the activity's shared cursor changes its current row for any other code that
        // reads activity.cursor.
        adapter.activity.cursor.moveToPosition(position);
        long id = AppUtils.getLong(adapter.activity.cursor, "_id");
        // Removing first and putting back only when checked means the map holds only checked ids.
        // Checking the row with _id 42 stores 42 → true, and unchecking it drops the key.
        adapter.activity.checkedItems.remove(id);
        if (checked) {
            adapter.activity.checkedItems.put(id, true);
        }
    }
}
