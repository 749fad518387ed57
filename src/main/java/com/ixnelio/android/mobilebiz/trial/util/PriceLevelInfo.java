package com.ixnelio.android.mobilebiz.trial.util;

/**
 * A price level applied to a sale line: its id, name and the percent it adds to (or, when
 * negative, takes from) the item's base price.
 */
public class PriceLevelInfo {
	private final Long id;
	private final String name;
	private final Double percent;

	public PriceLevelInfo(Long id, String name, Double percent) {
		this.id = id;
		this.name = name;
		this.percent = percent;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getPercent() {
		return percent;
	}

	/**
	 * The price on this level for a base price.
	 */
	public double apply(double basePrice) {
		return basePrice * (1 + (percent == null ? 0 : percent.doubleValue()) / 100);
	}
}
