/*
 * Save button of the memo dialog. It copies the text typed into the given field onto the
 * activity's memo before calling save, so save sees the new memo.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class MemoSaveListener implements DialogInterface.OnClickListener {
    private final EditText textInput;
    final ReceiveItemsActivity activity;

    MemoSaveListener(ReceiveItemsActivity activity, EditText textInput) {
        this.activity = activity;
        this.textInput = textInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.memo = this.textInput.getText().toString();
        this.activity.save();
    }
}
