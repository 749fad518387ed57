/*
 * Saves the checked state of the clicked checkbox to the options' shared preferences, under a key
 * built from exgrp and the session state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.CheckBox;

final class PreferenceCheckListener implements View.OnClickListener {
	final ExpenseAddOptions options;

	PreferenceCheckListener(ExpenseAddOptions expenseAddOptions) {
		options = expenseAddOptions;
	}

	@Override
	public final void onClick(View v) {
		CheckBox cb = (CheckBox) v;

		options.preferences.edit()
				.putBoolean(ExpenseAddOptions.buildPrefKey("exgrp", options.sessionState),
						cb.isChecked()).commit();
	}

}
