/*
 * Click handler for the "No" button of the install prompt in SummaryItemClickListener; it does
 * nothing, so the AlertDialog simply closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.DialogInterface;

final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {

    final SummaryReportsFragment screen;

    NoOpDialogListener(SummaryReportsFragment summaryreportsfragment) {
        super();
        screen = summaryreportsfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
