/*
 * Click handler that closes the ExpenseAddOptions screen it was built with by calling its finish
 * method.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class ExpenseAddOptionsFinishListener implements View.OnClickListener {
    final ExpenseAddOptions options;

    ExpenseAddOptionsFinishListener(ExpenseAddOptions expenseAddOptions) {
        options = expenseAddOptions;
    }

    @Override
    public final void onClick(View view) {
        this.options.finish();
    }
}
