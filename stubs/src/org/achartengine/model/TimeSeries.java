// STAND-IN for AChartEngine (org.achartengine, not served by any reachable registry): a series with dates on x (milliseconds).
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}

	public synchronized void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
