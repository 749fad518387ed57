/*
 * Clickable span that opens dialog 4 on the line edit screen when its text is tapped.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.style.ClickableSpan;
import android.view.View;

final class LineUnitSpan
    extends ClickableSpan
{

    final SalesEditLineActivity activity;

    LineUnitSpan(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(View view)
    {
        activity.showDialog(4);
    }
}
