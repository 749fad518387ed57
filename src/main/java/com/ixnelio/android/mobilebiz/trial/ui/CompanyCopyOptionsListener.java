/*
 * Records on the owning activity which company copy options the user ticks in a multi-choice
 * dialog. Each option's label is compared with four string resources to choose the copy flag to
 * set, and a label that matches none changes nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class CompanyCopyOptionsListener implements DialogInterface.OnMultiChoiceClickListener {
	final CompaniesActivity activity;
    private final String[] options;

    CompanyCopyOptionsListener(CompaniesActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The which index points into the same labels array the dialog shows, so both must list
        // the options in the same order.
        String option = options[which];

		if (option.equals(activity.getString(R.string.option_co_copy_settings))) {
			activity.copySettings = isChecked;
		}

		if (option.equals(activity.getString(R.string.option_co_copy_lists))) {
			activity.copyLists = isChecked;
		}

		if (option.equals(activity.getString(R.string.option_co_copy_items))) {
			activity.copyItems = isChecked;
		}

		if (option.equals(activity.getString(R.string.option_co_copy_customers))) {
			activity.copyCustomers = isChecked;
		}

	}
}
