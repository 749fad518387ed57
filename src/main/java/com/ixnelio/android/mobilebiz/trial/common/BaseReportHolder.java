package com.ixnelio.android.mobilebiz.trial.common;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Chart helpers shared by the report screens: axis titles and ranges, and the largest value drawn.
 */
public class BaseReportHolder {

	/**
	 * Sets the chart's x axis title (its y title when given), the x range and the y range from 0 to
	 * yMax.
	 */
	protected static void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle, String yTitle, double xMin,
			double xMax, double yMax) {
		renderer.setXTitle(xTitle);
		if (yTitle != null) {
			renderer.setYTitle(yTitle);
		}
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
	}

	protected static void setupAxes(XYMultipleSeriesRenderer renderer, String chartTitle, String xTitle, double xMin,
			double xMax, double yMax) {
		renderer.setChartTitle(chartTitle);
		setChartSettings(renderer, xTitle, null, xMin, xMax, yMax);
	}

	/**
	 * The largest value of the series; Double.MAX_VALUE marks a period without data and is left out.
	 */
	public static double findMaxValue(List list) {
		double max = 0;
		for (Object values : list) {
			for (double value : (double[]) values) {
				if (value != Double.MAX_VALUE && value > max) {
					max = value;
				}
			}
		}
		return max;
	}

	public static double getMaxValue(List list) {
		return findMaxValue(list);
	}
}
