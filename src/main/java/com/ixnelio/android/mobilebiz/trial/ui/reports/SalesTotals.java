package com.ixnelio.android.mobilebiz.trial.ui.reports;

/**
 * The sales of one period of the sales graph: amount, tax, cost, gross profit, payments and the
 * number of sales.
 */
public class SalesTotals {
	public double totalAmount;
	public double totalTax;
	public double totalCost;
	public double grossProfit;
	public double totalPayment;
	public double totalCount;

	public SalesTotals(SalesGraphFragment fragment) {
	}
}
