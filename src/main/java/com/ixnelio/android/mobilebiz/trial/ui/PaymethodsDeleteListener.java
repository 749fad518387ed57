/*
 * Delete handler on the payment methods list. It deletes by the stored id through the activity's
 * session and reports the result in a toast. Unlike the edit screen's handler, it stays on the
 * screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymethodsDeleteListener implements DialogInterface.OnClickListener {
    private final long paymethodId;
    final PaymethodsActivity activity;

    /**
     * j is the id of the payment method that was picked in the list.
     */
    PaymethodsDeleteListener(PaymethodsActivity a, long j) {
        activity = a;
        paymethodId = j;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            activity.session.deletePaymethod(paymethodId, true);
            AppUtils.showToast(activity, "Record was deleted.");
        } catch (AppException appexception) {
            AppUtils.showToast(activity, "Record could not be deleted.");
        }
        // The toast reports whether the delete succeeded; the list is refreshed either way.
        activity.refresh();
    }
}
