package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class LanguageApplyListener implements DialogInterface.OnClickListener {
    final PreferencesSubLanguage owner;
    private final Context context;
    LanguageApplyListener(PreferencesSubLanguage o, Context context) {
        owner = o;
        this.context = context;
    }
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Resets the statement templates through the owner and reports the outcome in a toast. The message
        // depends on the returned flag.
        boolean en = owner.resetStatementTemplates();
        String msg = owner.getResetResultMessage(en);
        AppUtils.showToast(context, msg);
    }
}
