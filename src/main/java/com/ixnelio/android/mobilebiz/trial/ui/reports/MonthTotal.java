/*
 * Pairs a month number from 1 to 12 with its sales total and the fragment that built it.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

public final  class MonthTotal {

	final ReportSalesQuarterFragment fragment;
	
	int month;
	Double total;

	public MonthTotal(ReportSalesQuarterFragment fragment, int month, Double total) {
		this.fragment = fragment;
		this.month = month;
		this.total = total;
	}

}
