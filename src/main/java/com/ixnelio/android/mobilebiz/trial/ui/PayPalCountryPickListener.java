/*
 * Records the picked country index on CompanyPayPal, writes the matching country code into the
 * ps_paypal_country field, then closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

final class PayPalCountryPickListener implements DialogInterface.OnClickListener {
	
	final CompanyPayPal activity;
	
	PayPalCountryPickListener(final CompanyPayPal ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		
		activity.selectedCountry = choice;
		// A which of -1, the value of DialogInterface.BUTTON_POSITIVE, is stored but leaves the
		// field untouched. Any other value indexes countryCodes.
		if (activity.selectedCountry != -1) {
			EditText field = (EditText) activity
					.findViewById(R.id.ps_paypal_country);
			field.setText(activity.countryCodes[activity.selectedCountry]);
		}
		dialog.dismiss();
		
	}
	
}
