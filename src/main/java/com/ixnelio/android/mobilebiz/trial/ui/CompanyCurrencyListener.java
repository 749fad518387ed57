/*
 * When a locale is picked from a list, updates the company address screen's currency symbol,
 * locale label and code, sample number and date formats to match. The tapped position indexes
 * localeLabels, and that label is the key into localeCodesByLabel for the locale code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

final class CompanyCurrencyListener implements
		DialogInterface.OnClickListener {
	final CompanyAddressActivity activity;

	CompanyCurrencyListener(CompanyAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any exception is swallowed, which can leave the fields partly updated.
		try {
			String old = "";
			old = activity.currencySymbolField.getText().toString();

			// now set the relevant values
			// get the locale from the data containers
			Locale locale = AppUtils.toLocale(activity.localeCodesByLabel
					.get(activity.localeLabels.get(which)));

			NumberFormat nf = DecimalFormat.getInstance(locale);

			// The symbol comes from the locale's number format, and a format with no currency
			// gives "".
			if (nf != null) {
				String currSymbol = nf.getCurrency() != null ? nf.getCurrency()
						.getSymbol() : "";
				activity.currencySymbolField.setText(currSymbol);
			}

			String currency = activity.localeLabels.get(which);
			String locale1 = activity.localeCodesByLabel.get(currency);

			activity.localeButton.setText(currency);
			activity.localeField.setText(locale1);

			String decimalDigits = activity.currencySamples.get(currency);

			// A label with no sample in currencySamples falls back to sampleNumberText.
			if (AppUtils.isEmpty(decimalDigits)) {
				decimalDigits = activity.sampleNumberText;
			}

			activity.currencyField.setText(decimalDigits);

			activity.updateDateFormats();
		} catch (Exception ex) {
		}
	}
}
