// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): bar chart kinds.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
