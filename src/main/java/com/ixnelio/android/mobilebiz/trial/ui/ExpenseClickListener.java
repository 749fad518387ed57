/*
 * Forwards a click on a view to the expense options' startPicker call, using the options object
 * held since construction.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class ExpenseClickListener implements View.OnClickListener {
	final ExpenseAddOptions options;

	ExpenseClickListener(ExpenseAddOptions expenseAddOptions) {
		options = expenseAddOptions;
	}

	@Override
	public final void onClick(View v) {
		options.startPicker();
	}

}
