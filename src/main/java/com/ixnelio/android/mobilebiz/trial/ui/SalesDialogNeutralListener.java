/*
 * Click listener for a dialog button of a ListDialogFragment. Its onClick is empty, so a click
 * runs no code of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesDialogNeutralListener implements DialogInterface.OnClickListener {

    final ListDialogFragment fragment;

    SalesDialogNeutralListener(ListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
