/*
 * Dialog button handler for the company address screen whose click is ignored, so it neither saves
 * nor discards anything.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CompanyAddressCancelListener implements DialogInterface.OnClickListener {
    final CompanyAddressActivity activity;

    CompanyAddressCancelListener(CompanyAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
