/*
 * Click handler that holds its PaymethodEditActivity. onClick does nothing, so cancelling leaves
 * the record and screen unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymethodCancelListener implements DialogInterface.OnClickListener {
    final PaymethodEditActivity activity;

    PaymethodCancelListener(PaymethodEditActivity a) {
        activity = a;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
