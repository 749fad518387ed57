/*
 * Clear-button handler for the due-date dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DueDateClearListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	DueDateClearListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The custom range is emptied before applyCriteria(false) runs, so the re-apply already
        // sees no custom due date.
        activity.customDueDateCriteria = "";
        activity.applyCriteria(false);
    }
};
