/*
 * Text watcher that recalculates the line totals after every edit of the watched field. The before
 * and on change callbacks do nothing, so the recalculation runs once per change.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class LineTextWatcher
    implements TextWatcher
{

    final SalesEditLineActivity activity;

    LineTextWatcher(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void afterTextChanged(Editable editable) {
    	activity.recalculateTotals();
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
