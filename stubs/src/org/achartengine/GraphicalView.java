// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): the view that draws a chart:
// x/y series as bars or lines (values of Double.MAX_VALUE are gaps), a category series as pie slices.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	/** Marks a missing value, as in AChartEngine's MathHelper.NULL_VALUE. */
	public static final double NULL_VALUE = Double.MAX_VALUE;

	private final XYMultipleSeriesDataset dataset;
	private final CategorySeries categories;
	private final DefaultRenderer renderer;
	private final BarChart.Type barType;
	private final Paint paint = new Paint();
	private final RectF plot = new RectF();
	private double minX, maxX, minY, maxY;
	private float touchX = -1, touchY = -1;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, CategorySeries categories, DefaultRenderer renderer,
			BarChart.Type barType) {
		super(context);
		this.dataset = dataset;
		this.categories = categories;
		this.renderer = renderer;
		this.barType = barType;
		setClickable(renderer.isClickEnabled());
	}

	/** The x/y series drawn (null for a pie chart). */
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/** The category series drawn as a pie (null for an x/y chart). */
	public CategorySeries getCategorySeries() {
		return categories;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	/** True when the x/y series are drawn as bars, false for lines. */
	public boolean isBarChart() {
		return barType != null;
	}

	/**
	 * Calls invalidate directly, so it must run on the UI thread. AChartEngine's repaint posts the
	 * invalidate through a handler, so it can be called from any thread.
	 */
	public void repaint() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only records where the touch fell. The pan and zoom settings have no effect here, unlike
		// AChartEngine, which pans and zooms on touch when they are enabled.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The point nearest the last touch, or null when nothing was touched or there is nothing drawn. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (dataset == null || touchX < 0) {
			return null;
		}
		computeBounds();
		SeriesSelection best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double y = series.getY(i);
				if (y == NULL_VALUE) {
					continue;
				}
				// Picks the nearest point by x alone, ignoring y and with no distance limit, so
				// any touch selects some point. AChartEngine returns a point only when the touch
				// falls inside that point's click area, and it also selects pie slices, which here
				// always give null.
				float distance = Math.abs(toScreenX(series.getX(i)) - touchX);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = new SeriesSelection(s, i, series.getX(i), y);
				}
			}
		}
		return best;
	}

	private void computeBounds() {
		int w = getWidth() > 0 ? getWidth() : 480;
		int h = getHeight() > 0 ? getHeight() : 320;
		int[] m = renderer.getMargins();
		plot.set(m[1], m[0], w - m[3], h - m[2]);
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = 0;
		maxY = -Double.MAX_VALUE;
		for (int s = 0; dataset != null && s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				if (series.getY(i) == NULL_VALUE) {
					continue;
				}
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (renderer instanceof XYMultipleSeriesRenderer) {
			XYMultipleSeriesRenderer xy = (XYMultipleSeriesRenderer) renderer;
			minX = xy.isMinXSet() ? xy.getXAxisMin() : minX;
			maxX = xy.isMaxXSet() ? xy.getXAxisMax() : maxX;
			minY = xy.isMinYSet() ? xy.getYAxisMin() : minY;
			maxY = xy.isMaxYSet() ? xy.getYAxisMax() : maxY;
		}
		if (minX == Double.MAX_VALUE) {
			minX = 0;
			maxX = 1;
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
	}

	private float toScreenX(double x) {
		return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
	}

	private float toScreenY(double y) {
		return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(renderer.isAntialiasing());
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		if (categories != null) {
			drawPie(canvas);
			return;
		}
		// Draws no title, legend, grid, y labels or point styles, and draws the axes and x labels
		// even when showAxes or showLabels is false. AChartEngine draws or hides each of these by
		// the renderer's settings.
		computeBounds();
		XYMultipleSeriesRenderer xy = (XYMultipleSeriesRenderer) renderer;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		for (Double x : xy.getXTextLabelLocations()) {
			canvas.drawText(xy.getXTextLabel(x), toScreenX(x), plot.bottom + renderer.getLabelsTextSize(), paint);
		}
		int count = dataset.getSeriesCount();
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			int color = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s).getColor() : 0xff0000ff;
			paint.setColor(color);
			if (barType != null) {
				float slot = series.getItemCount() > 0 ? plot.width() / (float) ((maxX - minX) + 1) : 0;
				float barWidth = (float) (slot / (1 + xy.getBarSpacing())) / (barType == BarChart.Type.STACKED ? 1 : count);
				for (int i = 0; i < series.getItemCount(); i++) {
					if (series.getY(i) == NULL_VALUE) {
						continue;
					}
					float left = toScreenX(series.getX(i)) - barWidth * count / 2 + (barType == BarChart.Type.STACKED ? 0 : s * barWidth);
					canvas.drawRect(left, toScreenY(series.getY(i)), left + barWidth, toScreenY(Math.max(0, minY)), paint);
				}
			} else {
				float lineWidth = s < renderer.getSeriesRendererCount() && renderer.getSeriesRendererAt(s) instanceof XYSeriesRenderer
						? ((XYSeriesRenderer) renderer.getSeriesRendererAt(s)).getLineWidth() : 1;
				paint.setStrokeWidth(lineWidth);
				float lastX = Float.NaN, lastY = Float.NaN;
				for (int i = 0; i < series.getItemCount(); i++) {
					if (series.getY(i) == NULL_VALUE) {
						lastX = Float.NaN;
						continue;
					}
					float px = toScreenX(series.getX(i));
					float py = toScreenY(series.getY(i));
					if (!Float.isNaN(lastX)) {
						canvas.drawLine(lastX, lastY, px, py, paint);
					}
					canvas.drawCircle(px, py, xy.getPointSize(), paint);
					lastX = px;
					lastY = py;
				}
			}
		}
	}

	private void drawPie(Canvas canvas) {
		int w = getWidth() > 0 ? getWidth() : 480;
		int h = getHeight() > 0 ? getHeight() : 320;
		float radius = Math.min(w, h) / 2f * 0.8f;
		RectF oval = new RectF(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
		double total = 0;
		for (int i = 0; i < categories.getItemCount(); i++) {
			total += categories.getValue(i);
		}
		float angle = 0;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < categories.getItemCount() && total > 0; i++) {
			float sweep = (float) (categories.getValue(i) / total * 360);
			int n = renderer.getSeriesRendererCount();
			paint.setColor(n > 0 ? renderer.getSeriesRendererAt(i % n).getColor() : 0xff0000ff);
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}
}
