/*
 * Click handler that does nothing when pressed. It holds a reference to the list dialog fragment
 * that is not read here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final ListDialogFragment fragment;
    NoOpClickListener(ListDialogFragment listDialogFragment) {
        this.fragment = listDialogFragment;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
