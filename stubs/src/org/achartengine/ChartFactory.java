// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): makes the chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	private static void check(XYMultipleSeriesDataset dataset, DefaultRenderer renderer) {
		if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
		}
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		check(dataset, renderer);
		return new GraphicalView(context, dataset, null, renderer, null);
	}

	/** Dates on x are in milliseconds; the format is the one of the date labels. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		// The format is ignored, giving a plain line chart rather than AChartEngine's
		// date-labelled time chart.
		return getLineChartView(context, dataset, renderer);
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		check(dataset, renderer);
		return new GraphicalView(context, dataset, null, renderer, type);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		// Unlike AChartEngine, the item count and the renderer count need not match here.
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("Dataset and renderer should be not null");
		}
		return new GraphicalView(context, null, dataset, renderer, null);
	}
}
