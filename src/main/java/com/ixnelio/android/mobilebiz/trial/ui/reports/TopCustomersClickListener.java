/*
 * Click handler that opens the top-customers fragment's filter dialog whenever its view is
 * clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class TopCustomersClickListener implements View.OnClickListener {
	
	final ReportTopCustomersFragment fragment;

	TopCustomersClickListener(ReportTopCustomersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showFilterDialog();
	}

}
