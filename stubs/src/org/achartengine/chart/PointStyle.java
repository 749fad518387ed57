// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): the point shapes of line charts.
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
