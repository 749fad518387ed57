// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Keeps one series' drawing settings as plain fields with getters and setters, and nothing here
 * reads them to draw anything.
 */
public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;
	private boolean highlighted;
	private boolean showLegendItem = true;
	private boolean displayBoundingPoints = true;
	private boolean gradientEnabled;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isShowLegendItem() {
		return showLegendItem;
	}

	public void setShowLegendItem(boolean show) {
		this.showLegendItem = show;
	}

	public boolean isDisplayBoundingPoints() {
		return displayBoundingPoints;
	}

	public void setDisplayBoundingPoints(boolean display) {
		this.displayBoundingPoints = display;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	public void setGradientEnabled(boolean enabled) {
		this.gradientEnabled = enabled;
	}
}
