package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymethodDeleteListener implements DialogInterface.OnClickListener {
    private final long paymethodId;
    final PaymethodEditActivity activity;

    PaymethodDeleteListener(PaymethodEditActivity a, long j) {
        activity = a;
        paymethodId = j;
    }

    /**
     * Runs on confirm. It deletes the payment method, signals the data change, and closes the edit
     * screen.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            activity.session.deletePaymethod(paymethodId, true);
        } catch (AppException appexception) { }
        // Because the exception above is caught with no action, the toast, notification and finish
        // run even if the delete fails.
        AppUtils.showToast(activity, "Record was deleted.");
        AppUtils.notifyDataChanged(activity);
        activity.finish();
    }
}
