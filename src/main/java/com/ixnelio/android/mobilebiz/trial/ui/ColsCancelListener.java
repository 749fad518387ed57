/*
 * Dialog button handler that calls applyCriteria(false) on the shared filter activity, whichever
 * button or dialog raised the click.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ColsCancelListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	ColsCancelListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyCriteria(false);
    }
};
