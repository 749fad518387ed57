/*
 * Dialog click handler that maps the clicked index to a sales transaction type and opens a new
 * document of that type through AppUtils. Indexes 0 to 3 give estimate, sales order, cash sale and
 * invoice. Index 4 returns at once without dismissing the dialog, and any other index opens
 * nothing but still dismisses it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class SalesTypeActionListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	SalesTypeActionListener(SalesActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		String typeToOpen = null;
		switch (i) {
		case 0: // '\0'
			typeToOpen = "estimate";
			break;
		case 1: // '\001'
			typeToOpen = "salesorder";
			break;
		case 2: // '\002'
			typeToOpen = "cashsale";
			break;
		case 3: // '\003'
			typeToOpen = "invoice";
			break;
		case 4: // '\004'
			return;
		default:
			break;
		}
		// Only one branch below can match, because typeToOpen holds a single value.
		if (!AppUtils.isEmpty(typeToOpen)) {
			if ("estimate".equals(typeToOpen))
				AppUtils.newEstimate(activity);
			if ("salesorder".equals(typeToOpen))
				AppUtils.newSalesOrder(activity);
			if ("cashsale".equals(typeToOpen))
				AppUtils.newCashSale(activity);
			if ("invoice".equals(typeToOpen))
				AppUtils.newInvoice(activity);
			if ("purchaseorder".equals(typeToOpen))
				AppUtils.newPurchaseOrder(activity);
			if ("itemreceipt".equals(typeToOpen))
				AppUtils.newItemReceipt(activity);
			if ("vendorbill".equals(typeToOpen))
				AppUtils.newVendorBill(activity);
		}
		dialoginterface.dismiss();
	}
}
