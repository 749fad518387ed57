/*
 * Button handler that asks GetDateRangeActivity to return the "more" action instead of a range.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
	final GetDateRangeActivity activity;

	MoreClickListener(GetDateRangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.selectMore();
	}
}
