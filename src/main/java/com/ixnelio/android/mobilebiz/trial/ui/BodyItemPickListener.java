/*
 * Single-choice handler for payment terms. It stores the tapped index, takes the PriceLevel at
 * that position in termList and uses its id as the term days, recomputes the due date, refreshes
 * terms and dates, and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyItemPickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyItemPickListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.selectedTermIndex = i;
        PriceLevel pricelevel = (PriceLevel)activity.termList.get(i);
        // The entry's id serves as its day count, so an id of 30 gives termDays 30 before the due
        // date is recalculated.
        activity.termDays = new Integer(pricelevel.id);
        activity.updateDueDate(activity.termDays);
        activity.updateTermsAndDates();
        dialoginterface.dismiss();
    }
}
