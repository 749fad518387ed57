/*
 * Continue handler of the upload confirmation dialog. It calls uploadLogo, which checks the
 * connection and Dropbox before it uploads.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class UploadContinueListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    UploadContinueListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.uploadLogo();
    }
}
