/*
 * Plain holder for one row of the customer projects list: project id, name, status name and a
 * start date already formatted for display.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class CustomerProjectRow {
    final CustomerProjectsActivity activity;
    long id;
    String name;
    String status;
    String startDate;

    public CustomerProjectRow(CustomerProjectsActivity activity, long id, String name, String status, String startDate) {
        this.activity = activity;
        this.id = id;
        this.name = name;
        this.status = status;
        this.startDate = startDate;
    }
}
