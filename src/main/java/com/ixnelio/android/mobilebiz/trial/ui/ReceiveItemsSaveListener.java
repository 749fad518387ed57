/*
 * When clicked, removes the selected receipt line through the session, scoped to poId and the
 * session state's company id, and then reloads the activity's lines.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveItemsSaveListener implements DialogInterface.OnClickListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsSaveListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // poId is unboxed with longValue, so it must be non-null when the button is clicked.
        activity.session.removeReceiptLine(activity.selectedLineId, activity.poId.longValue(), activity.sessionState.getCompanyId());
        activity.loadLines();
    }
}
