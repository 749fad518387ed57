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
		try {
			String old = "";
			old = activity.currencySymbolView.getText().toString();

			// now set the relevant values
			// get the locale from the data containers
			Locale locale = AppUtils.getLocale((String) activity.currencyLocales
					.get(activity.currencyCodes.get(which)));

			NumberFormat nf = DecimalFormat.getInstance(locale);

			if (nf != null) {
				String currSymbol = nf.getCurrency() != null ? nf.getCurrency()
						.getSymbol() : "";
				activity.currencySymbolView.setText(currSymbol);
			}

			String currency = activity.currencyCodes.get(which);
			String locale1 = activity.currencyLocales.get(currency);

			activity.currencyView.setText(currency);
			activity.localeView.setText(locale1);

			String decimalDigits = activity.currencyDecimals.get(currency);

			// A currency with no decimals entry falls back to defaultDecimals.
			if (AppUtils.isEmpty(decimalDigits)) {
				decimalDigits = activity.defaultDecimals;
			}

			activity.decimalsView.setText(decimalDigits);

			activity.onCurrencyChanged();
		} catch (Exception ex) {
		}
	}
}
