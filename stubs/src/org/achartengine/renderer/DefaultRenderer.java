// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): chart-wide drawing settings.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int[] margins = { 20, 30, 10, 20 };
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	/**
	 * These flags, from here down to displayValues except antialiasing, and the title text, title
	 * size and legend size are only stored. The GraphicalView stub never reads them, whereas
	 * AChartEngine applies each one when drawing and handling touches.
	 */
	private boolean showGrid;
	private boolean showLegend = true;
	private boolean showLabels = true;
	private boolean showAxes = true;
	private boolean panEnabled = true;
	private boolean zoomEnabled = true;
	private boolean zoomButtonsVisible;
	private boolean clickEnabled;
	private boolean inScroll;
	private boolean antialiasing = true;
	private boolean fitLegend;
	private boolean displayValues;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean show) {
		this.showLabels = show;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowAxes(boolean show) {
		this.showAxes = show;
	}

	public boolean isPanEnabled() {
		return panEnabled;
	}

	public void setPanEnabled(boolean enabled) {
		this.panEnabled = enabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}

	public boolean isZoomButtonsVisible() {
		return zoomButtonsVisible;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public boolean isInScroll() {
		return inScroll;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isFitLegend() {
		return fitLegend;
	}

	public void setFitLegend(boolean fit) {
		this.fitLegend = fit;
	}

	public boolean isDisplayValues() {
		return displayValues;
	}

	public void setDisplayValues(boolean display) {
		this.displayValues = display;
	}
}
