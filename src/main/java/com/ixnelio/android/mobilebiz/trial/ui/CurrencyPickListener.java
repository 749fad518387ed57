/*
 * Applies a picked locale to CompanyCurrencyDatesActivity. The item index selects a name in
 * localeNames, the name maps to a code, and the locale built from that code gives a currency
 * symbol through its number format. The handler then fills the locale button and field, sets the
 * currency and label fields from the per-name symbol table, and refreshes the date previews. Every
 * step runs inside one try, and any exception is caught and dropped, so fields set before a
 * failure keep their new values.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

final class CurrencyPickListener implements DialogInterface.OnClickListener {

	final CompanyCurrencyDatesActivity activity;
	
	CurrencyPickListener(
			final CompanyCurrencyDatesActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {

		try {
			String oldSymbol = activity.currencySymbolEdit
					.getText().toString();
			Locale locale = AppUtils.toLocale(activity.localeCodes
					.get(activity.localeNames.get(which)));
			NumberFormat format = DecimalFormat
					.getInstance(locale);
			// A null format leaves the symbol field as it was, while a null currency sets it to
			// the empty string.
			if (format != null) {
				Currency currency = format.getCurrency();
				String symbol = "";
				if (currency != null) {
					symbol = format.getCurrency().getSymbol();
				}
				activity.currencySymbolEdit.setText(symbol);
			}
			final String n = activity.localeNames.get(which);
			final String c = activity.localeCodes.get(n);
			activity.localeButton.setText(n);
			activity.localeEdit.setText(c);
			String currencySymbol = activity.currencySymbols
					.get(n);
			// When the table has no symbol for this name, localeCurrencySymbol is used for both
			// the currency field and the label field.
			if (AppUtils.isEmpty(currencySymbol)) {
				currencySymbol = activity.localeCurrencySymbol;
			}
			activity.currencyEdit
					.setText(currencySymbol);
			activity.currencyLabelEdit
					.setText(currencySymbol);
			
			activity.updateDatePreviews();
			
		} catch (Exception e) {
		}

	}

}
