package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;
import java.util.Date;

/**
 * Supplies the title, date ranges, comparison ranges and status/group filters one sales report
 * view needs.
 */
public interface SalesFilterParams extends ColorNames {

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract ArrayList<Date[]> getDateRanges();

    /**
     * Ranges to compare against getDateRanges; each Date[] holds one range.
     */
    public abstract ArrayList<Date[]> getCompareRanges();

    public abstract String getStartLabel();

    public abstract String getEndLabel();

    public abstract String getStatusFilter();

    public abstract String getGroupFilter();
}
