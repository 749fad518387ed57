// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): values by category (bars or pie slices).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public synchronized void add(double value) {
		add(String.valueOf(categories.size()), value);
	}

	public synchronized void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public synchronized int getItemCount() {
		return values.size();
	}

	public synchronized double getValue(int index) {
		return values.get(index);
	}

	public synchronized String getCategory(int index) {
		return categories.get(index);
	}

	/** The values as points at x = 1, 2, 3 ... */
	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
