/*
 * Dialog click handler that sets the activity's tax type id and name from parallel arrays at the
 * clicked index, then updates its views.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxCodeSelectListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	TaxCodeSelectListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// The index must be valid for both arrays, which must list matching entries in the same
		// order.
		activity.taxTypeId = activity.taxTypeIds[i];
		activity.taxTypeName = activity.taxTypeNames[i];
		activity.updateViews();
	}
}
