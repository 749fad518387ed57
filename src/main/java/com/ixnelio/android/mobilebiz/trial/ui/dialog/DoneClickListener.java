/*
 * Button handler that submits the picked range with apply false; GetDateRangeActivity validates it
 * and finishes only on success.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
	final GetDateRangeActivity activity;

	DoneClickListener(GetDateRangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.submitRange(false /* clear */, false);
	}
}
