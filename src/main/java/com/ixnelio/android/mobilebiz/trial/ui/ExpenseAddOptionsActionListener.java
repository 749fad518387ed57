/*
 * Click handler that saves the expense by calling saveExpense on the ExpenseAddOptions screen it
 * was built with.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class ExpenseAddOptionsActionListener implements View.OnClickListener {
    final ExpenseAddOptions options;

    ExpenseAddOptionsActionListener(ExpenseAddOptions expenseAddOptions) {
        options = expenseAddOptions;
    }

    @Override
    public final void onClick(View view) {
        this.options.saveExpense();
    }
}
