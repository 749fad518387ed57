/*
 * Button handler that clears the range: GetDateRangeActivity returns empty from and to values and
 * finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.view.View;

final class NoneClickListener implements View.OnClickListener {
	final GetDateRangeActivity activity;

	NoneClickListener(GetDateRangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.submitRange(true /*clear*/, false);
	}
}
