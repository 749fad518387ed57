/*
 * Date picker callback that stores the chosen year, zero-based month and day in the payment edit
 * screen's fields, then asks that screen to refresh its date button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * User picked a date
 */
final class PaymentEditDateSetListener implements DatePickerDialog.OnDateSetListener {
	final PaymentEditActivity activity;

	PaymentEditDateSetListener(PaymentEditActivity activity) {
		this.activity = activity;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		activity.payYear = year;
		activity.payMonth = monthOfYear;
		activity.payDay = dayOfMonth;
		activity.refreshDateButton();
	}
}
