/*
 * Dialog click handler that marks the tapped index as checked in sort1List. It always passes true,
 * so any unchecking of other rows is left to sort1List.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomerSingleChoiceListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	CustomerSingleChoiceListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sort1List.setChecked(which, true);
    }
};
