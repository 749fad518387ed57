/*
 * Click handler for a restore dialog button that runs no code. The activity it keeps is not read
 * here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class RestoreDbCancelClickListener implements DialogInterface.OnClickListener {
    final RestoreDbActivity activity;
    RestoreDbCancelClickListener(RestoreDbActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
