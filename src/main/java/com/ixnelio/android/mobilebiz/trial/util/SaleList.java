package com.ixnelio.android.mobilebiz.trial.util;

import java.util.ArrayList;

/**
 * The sales a screen shows, in display order.
 */
public class SaleList extends ArrayList<Sale> {
	private static final long serialVersionUID = 1L;

	public double getTotalAmount() {
		double total = 0;
		for (Sale sale : this) {
			total += sale.getSaleAmount();
		}
		return total;
	}
}
