/*
 * Dialog click handler that holds its PreferencesSubLanguage screen. onClick is empty, so a click
 * only closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LanguageDialogListener implements DialogInterface.OnClickListener {
    final PreferencesSubLanguage owner;
    LanguageDialogListener(PreferencesSubLanguage o) {
        owner = o;
    }
    public final void onClick(DialogInterface dialoginterface, int i) {

    }
}
