/*
 * Dialog click handler that holds its PreferencesSubDocumentFilenames screen. onClick does
 * nothing, so a click changes no state here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class FilenameDialogListener implements DialogInterface.OnClickListener {
    final PreferencesSubDocumentFilenames owner;
    FilenameDialogListener(PreferencesSubDocumentFilenames o) {
        owner = o;
    }
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
