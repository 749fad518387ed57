/*
 * Click handler that opens a detail screen chosen by the fragment's mode: monthly sales in monthly
 * mode, the sales register in daily mode, and nothing for any other mode.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class SalesHistoryClickListener implements View.OnClickListener {
    final SalesHistoryFragment fragment;

    SalesHistoryClickListener(SalesHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.mode == SalesHistoryFragment.MODE_MONTHLY) {
            SalesHistoryFragment.openMonthlySales(fragment);
        }
        if (fragment.mode == SalesHistoryFragment.MODE_DAILY) {
            SalesHistoryFragment.openSalesRegister(fragment);
        }
    }
}
