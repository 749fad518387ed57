/*
 * Delete handler on the payment method edit screen. It deletes the method whose id was given at
 * construction, through the activity's session. If AppException is thrown, a toast reports the
 * failure and the screen stays open.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymethodDeleteListener implements DialogInterface.OnClickListener {
    private final long paymethodId;
    final PaymethodEditActivity activity;

    /**
     * j is the id of the payment method that this dialog deletes.
     */
    PaymethodDeleteListener(PaymethodEditActivity a, long j) {
        activity = a;
        paymethodId = j;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            activity.session.deletePaymethod(paymethodId, true);
        } catch (AppException appexception) {
            AppUtils.showToast(activity, "Record could not be deleted.");
            return;
        }
        // The toast, notification and finish run only after the delete succeeds.
        AppUtils.showToast(activity, "Record was deleted.");
        AppUtils.notifyDataChanged(activity);
        activity.finish();
    }
}
