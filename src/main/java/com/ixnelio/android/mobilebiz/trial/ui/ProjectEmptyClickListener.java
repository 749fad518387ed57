/*
 * Dialog click handler with an empty body, so a click runs no code of its own. It only holds a
 * reference to the project edit activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProjectEmptyClickListener implements DialogInterface.OnClickListener {

    final ProjectEditActivity activity;

    ProjectEmptyClickListener(ProjectEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
