/*
 * Orders Map.Entry objects by value from largest to smallest by comparing the second entry's value
 * with the first; the values must be mutually Comparable or sorting throws ClassCastException.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import java.util.Comparator;
import java.util.Map;

final class DescendingValueComparator implements Comparator {
    final ReportSalesActivity activity;

    DescendingValueComparator(ReportSalesActivity reportsalesactivity) {
        super();
        activity = reportsalesactivity;
    }

    public final int compare(Object obj, Object obj1) {

        Map.Entry entry = (Map.Entry) obj;
        Map.Entry entry1 = (Map.Entry) obj1;
        return ((Comparable) entry1.getValue()).compareTo(entry.getValue());
    }
}
