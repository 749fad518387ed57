/*
 * OK handler of the "uploaded" dialog. It does nothing beyond the dialog closing itself.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LogoUploadedListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    LogoUploadedListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
