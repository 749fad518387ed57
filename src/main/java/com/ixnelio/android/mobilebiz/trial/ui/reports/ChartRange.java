/*
 * Holds X and Y axis bounds and step sizes for a SalesGraphFragment chart; the owner sets the
 * fields directly.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

final class ChartRange {
    double maxY;
    double minX;
    double stepY;
    double minY;

    double stepX;

    double maxX;

    final SalesGraphFragment owner;

    ChartRange(SalesGraphFragment salesgraphfragment) {
        super();
        owner = salesgraphfragment;
    }
}
