// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): axes, ranges and labels of an x/y chart.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private String xTitle = "";
	private String yTitle = "";
	private float axisTitleTextSize = 12;
	private float pointSize = 3;
	private double xAxisMin = Double.MAX_VALUE;
	private double xAxisMax = -Double.MAX_VALUE;
	private double yAxisMin = Double.MAX_VALUE;
	private double yAxisMax = -Double.MAX_VALUE;
	private int xLabels = 5;
	private int yLabels = 5;
	private double barSpacing;
	private int marginsColor;
	private int gridColor = android.graphics.Color.argb(75, 200, 200, 200);
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private Orientation orientation = Orientation.HORIZONTAL;
	private boolean showGridX;
	private boolean showGridY;
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public boolean isMinXSet() {
		return xAxisMin != Double.MAX_VALUE;
	}

	public boolean isMaxXSet() {
		return xAxisMax != -Double.MAX_VALUE;
	}

	public boolean isMinYSet() {
		return yAxisMin != Double.MAX_VALUE;
	}

	public boolean isMaxYSet() {
		return yAxisMax != -Double.MAX_VALUE;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Double[] getXTextLabelLocations() {
		return xTextLabels.keySet().toArray(new Double[0]);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	/**
	 * This stub ignores the scale and keeps one alignment for all scales, unlike AChartEngine,
	 * which stores one alignment per y scale.
	 */
	public Paint.Align getYLabelsAlign(int scale) {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean show) {
		this.showGridX = show;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowGridY(boolean show) {
		this.showGridY = show;
	}

	/**
	 * Here x and y merge into one pan flag, unlike AChartEngine, which keeps separate x and y pan
	 * flags.
	 */
	public void setPanEnabled(boolean x, boolean y) {
		setPanEnabled(x || y);
	}

	/**
	 * Likewise x and y merge into one zoom flag here, where AChartEngine keeps separate x and y
	 * flags.
	 */
	public void setZoomEnabled(boolean x, boolean y) {
		setZoomEnabled(x || y);
	}
}
