package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Look out for changes in amount paid
 */
final class PaymentAmountWatcher implements TextWatcher {
	final PaymentAddActivity activity;

	PaymentAmountWatcher(PaymentAddActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// ignore
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// ignore
	}

	public final void afterTextChanged(Editable s) {
		// Does nothing until a payment amount field has taken focus.
		if (AppUtils.isNotEmpty(activity.currentTransactionId)) {
			String value = s.toString();
			// Each transaction's checkbox has the id 300000 plus the transaction id, e.g.
			// transaction 42 uses 300042.
			int resId = Integer.valueOf(activity.currentTransactionId) + 300000;
			CheckBox checkBox = (CheckBox) activity.findViewById(resId);
			// A lone "-" counts as empty, so typing a minus sign does not fail to parse; other
			// input that does not parse is ignored until it does.
			if (AppUtils.isNotEmpty(value) && !value.equalsIgnoreCase("-")) {
				double dValue;
				try {
					dValue = Double.valueOf(value);
				} catch (NumberFormatException e) {
					return;
				}
				activity.paymentLines.put(activity.currentTransactionId, dValue);
				checkBox.setChecked(true);
			} else {
				// Clearing the amount drops the line and unticks the box before totals are
				// recomputed.
				activity.paymentLines.remove(activity.currentTransactionId);
				checkBox.setChecked(false);
			}
			activity.updateTotals();
		}
	}
}
