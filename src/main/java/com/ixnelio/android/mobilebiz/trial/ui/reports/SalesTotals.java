package com.ixnelio.android.mobilebiz.trial.ui.reports;

/**
 * Sales figures of one period of the sales comparison chart.
 */
final class SalesTotals {
	double totalAmount;
	double totalTax;
	double totalCost;
	double grossProfit;
	double totalPayment;
	double totalCount;

	SalesTotals(SalesGraphFragment fragment) {
	}
}
