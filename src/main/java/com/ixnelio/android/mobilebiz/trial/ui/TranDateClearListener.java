/*
 * Clear-button handler for the transaction-date dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TranDateClearListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	TranDateClearListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The custom range is emptied before applyCriteria(false) runs, so the re-apply already
        // sees no custom transaction date.
        activity.customTranDateCriteria = "";
        activity.applyCriteria(false);
    }
};
