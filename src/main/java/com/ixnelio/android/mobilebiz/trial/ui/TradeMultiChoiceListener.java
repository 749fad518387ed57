/*
 * Keeps tranDateList in step with the transaction-date dialog, passing each index and checked
 * state straight through. TranDateSummaryListener and TranDateRangePickerListener later read that
 * selection.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Mirrors each checkbox toggle into the trans-date selection.
 */
final class TradeMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final SalesFiltersActivity activity;

    TradeMultiChoiceListener(SalesFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.tranDateList.setChecked(which, isChecked);
    }
};
