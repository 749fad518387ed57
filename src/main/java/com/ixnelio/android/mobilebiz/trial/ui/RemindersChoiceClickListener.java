/*
 * Applies a choice from the reminders list dialog. The chosen entry's pipe form becomes the
 * selection, the list and labels are refreshed, and then the dialog closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class RemindersChoiceClickListener implements DialogInterface.OnClickListener {
    final RemindersActivity activity;
    RemindersChoiceClickListener(RemindersActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.selection = this.activity.entries.get(which).toPipeString();
        this.activity.refreshList();
        this.activity.updateLabels();
        dialog.dismiss();
    }
}
