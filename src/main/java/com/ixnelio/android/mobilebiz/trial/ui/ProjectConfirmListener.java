/*
 * Forwards a confirm click to the project edit activity's onConfirmAccepted. It ignores which
 * button was pressed, so it acts the same on any button it is attached to.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProjectConfirmListener implements DialogInterface.OnClickListener {

    final ProjectEditActivity activity;

    ProjectConfirmListener(ProjectEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onConfirmAccepted();
    }
}
