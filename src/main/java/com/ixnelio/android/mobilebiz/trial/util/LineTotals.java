package com.ixnelio.android.mobilebiz.trial.util;

/**
 * The amounts of one transaction line as ReportDatabase2.calculateLine works them out.
 */
public class LineTotals {
	/** Quantity times rate. */
	public double subtotal;
	public double discount;
	public double tax1;
	public double tax2;
	/** The line amount: subtotal less discount, before tax. */
	public double total;
	public double cost;
}
