/*
 * Button handler that submits the picked range with apply set to true; GetDateRangeActivity
 * finishes only if the range is valid.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.view.View;

final class DoneApplyClickListener implements View.OnClickListener {
	final GetDateRangeActivity activity;

	DoneApplyClickListener(GetDateRangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.submitRange(false /*clear*/, true);
	}
}
