/*
 * Cancel handler of the upload confirmation dialog. onClick does nothing, so no upload starts.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    UploadCancelListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
