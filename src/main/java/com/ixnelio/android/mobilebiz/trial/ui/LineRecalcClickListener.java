/*
 * View click handler that makes the line edit screen recalculate its totals on every press.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class LineRecalcClickListener
    implements android.view.View.OnClickListener
{

    final SalesEditLineActivity activity;

    LineRecalcClickListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(View view)
    {
        activity.recalculateTotals();
    }
}
