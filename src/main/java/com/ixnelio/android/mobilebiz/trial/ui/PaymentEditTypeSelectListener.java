/*
 * Dialog list listener that stores the tapped row as the payment screen's selected currency index,
 * closes dialog 5 and redraws the currency button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentEditTypeSelectListener implements DialogInterface.OnClickListener
{

	PaymentEditTypeSelectListener(PaymentEditActivity paymentEditActivity)
    {
    	super();
    	activity = paymentEditActivity;
    }

    final PaymentEditActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // The row position is stored as given, with no range check.
        activity.selectedCurrencyIndex = which;
        // Dismissed before the redraw, so the button updates after the list has closed.
        activity.dismissDialog(5);
        activity.refreshCurrencyButton();
    }
}
