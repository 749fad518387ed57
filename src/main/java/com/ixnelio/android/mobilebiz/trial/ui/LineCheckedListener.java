/*
 * Single-choice handler that marks the tapped price level as checked in the adapter. It then
 * refreshes the price level button and the rate from that level, and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LineCheckedListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesEditLineActivity activity;

    LineCheckedListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.priceLevelAdapter.setChecked(i, true);
        activity.refreshPriceLevelButton();
        activity.updateRateFromPriceLevel();
        dialoginterface.dismiss();
    }
}
