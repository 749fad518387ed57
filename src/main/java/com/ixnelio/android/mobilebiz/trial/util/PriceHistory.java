package com.ixnelio.android.mobilebiz.trial.util;

/**
 * The latest prices a customer got for an item on one kind of transaction: a label per sale
 * ("number, date: price") and the price.
 */
public class PriceHistory {
	private final String[] labels;
	private final Double[] prices;

	public PriceHistory(String[] labels, Double[] prices) {
		this.labels = labels;
		this.prices = prices;
	}

	public String[] getLabels() {
		return labels;
	}

	public Double[] getPrices() {
		return prices;
	}

	public boolean isEmpty() {
		return prices.length == 0;
	}
}
