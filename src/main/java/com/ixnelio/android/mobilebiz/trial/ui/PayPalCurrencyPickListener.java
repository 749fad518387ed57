/*
 * Records the picked currency index on CompanyPayPal, writes the matching currency name into the
 * ps_paypal_currency field, then closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

final class PayPalCurrencyPickListener implements DialogInterface.OnClickListener {
	
	final CompanyPayPal activity;
	
	PayPalCurrencyPickListener(final CompanyPayPal ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		
		activity.selectedCurrency = choice;
		// A which of -1, the value of DialogInterface.BUTTON_POSITIVE, is stored but leaves the
		// field as it was. Any other value indexes currencyNames.
		if (activity.selectedCurrency != -1) {
			EditText field = (EditText) activity
					.findViewById(R.id.ps_paypal_currency);
			field.setText(activity.currencyNames[activity.selectedCurrency]);
		}
		dialog.dismiss();
		
	}
	
}
