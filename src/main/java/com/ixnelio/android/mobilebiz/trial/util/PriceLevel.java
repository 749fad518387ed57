package com.ixnelio.android.mobilebiz.trial.util;

/**
 * A company's built-in price level (retail or wholesale) as stored.
 */
public class PriceLevel {
	private final long id;
	private final String name;
	private final double percent;

	public PriceLevel(long id, String name, double percent) {
		this.id = id;
		this.name = name;
		this.percent = percent;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPercent() {
		return percent;
	}
}
