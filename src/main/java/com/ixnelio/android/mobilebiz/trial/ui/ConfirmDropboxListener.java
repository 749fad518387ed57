/*
 * Yes handler of the Dropbox-required dialog. It starts Dropbox setup with request code 891902,
 * which CompanyLogoHelper matches to retry the upload.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ConfirmDropboxListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    ConfirmDropboxListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        AppUtils.startDropboxSetup(owner.activity, Integer.valueOf(891902));
    }
}
