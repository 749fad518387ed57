/*
 * Orders Map.Entry objects by value from smallest to largest, using each value's own compareTo; if
 * the values are not mutually Comparable, sorting throws ClassCastException.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import java.util.Comparator;
import java.util.Map;

final class AscendingValueComparator implements Comparator {
    final ReportSalesActivity activity;

    AscendingValueComparator(ReportSalesActivity reportsalesactivity) {
        super();
        activity = reportsalesactivity;
    }

    public final int compare(Object obj, Object obj1) {
        Map.Entry entry = (Map.Entry) obj;
        Map.Entry entry1 = (Map.Entry) obj1;
        return ((Comparable) entry.getValue()).compareTo(entry1.getValue());

    }
}
