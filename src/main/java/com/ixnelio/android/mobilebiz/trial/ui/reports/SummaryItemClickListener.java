/*
 * Opens the summary report that matches a tapped grid cell. The tapped position indexes the
 * fragment's reportNames array, and that name is compared with each report title string resource;
 * a match calls AppUtils.showSummaryReport with the matching ReportType and null as the last
 * argument. Profit and loss first checks whether a companion app is installed and, if it is not,
 * asks whether to install it.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class SummaryItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final SummaryReportsFragment screen;

    SummaryItemClickListener(SummaryReportsFragment summaryreportsfragment) {
        super();
        screen = summaryreportsfragment;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // reportNames is filled in SummaryReportsFragment.onCreate and is the same array the grid
        // adapter shows, so position i refers to the tapped cell; a name that matches none of the
        // strings below does nothing.
        String reportName = screen.reportNames[i];
        // Matching is by display text, so the entries of the array resource must equal these
        // string resources exactly.
        if (reportName.equals(screen.getString(R.string.rpt_sales_by_month))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.SALES_BY_MONTH, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_sales_by_quarter))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.SALES_BY_QTR, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_sales_by_year))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.SALES_BY_YEAR, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_sales_by_customer))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.SALES_BY_CUSTOMER, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_sales_by_item))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.SALES_BY_ITEM, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_customer_aging))) {
            AppUtils.showSummaryReport(screen.getActivity(), ReportType.CUSTOMER_AGING, null);
        }
        if (reportName.equals(screen.getString(R.string.rpt_profit_loss))) {
            boolean isInstalled = AppUtils.isExpensesAppInstalled(screen.getActivity());
            // Without the companion app, no report opens; only the prompt is shown.
            if (isInstalled) {
                AppUtils.showSummaryReport(screen.getActivity(), ReportType.PROFIT_LOSS, null);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(screen.getActivity());
                // "Yes" goes to InstallAppClickListener; "No" uses NoOpDialogListener, so the
                // dialog just closes.
                builder.setMessage("To generate this report, you need to have Expenses @t Work app on this device. Do you want to install this ?").setPositiveButton(R.string.yes, new InstallAppClickListener(screen)).setNegativeButton(R.string.no, new NoOpDialogListener(screen)).show();
            }
        }
    }
}
