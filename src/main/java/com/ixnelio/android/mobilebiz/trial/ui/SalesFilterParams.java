package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;
import java.util.Date;

/**
 * The sales a list or report picks: types, statuses, transaction-date and due-date ranges,
 * customers, items, processed flag and excluded types; lists are comma-joined.
 */
public interface SalesFilterParams extends ColorNames {

    /** The types quoted for a list literal, e.g. "'invoice','cashsale'". */
    public abstract String getQuotedTypes();

    public abstract String getStatuses();

    public abstract ArrayList<Date[]> getDateRanges();

    /**
     * Due-date ranges; each Date[] holds one range, as in getDateRanges for the transaction date.
     */
    public abstract ArrayList<Date[]> getDueDateRanges();

    public abstract String getCustomers();

    public abstract String getItems();

    public abstract String getProcessed();

    public abstract String getExcludedTypes();
}
