/*
 * No handler of the Dropbox-required dialog. onClick does nothing, so declining ends the upload
 * attempt.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DropboxCancelListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    DropboxCancelListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
