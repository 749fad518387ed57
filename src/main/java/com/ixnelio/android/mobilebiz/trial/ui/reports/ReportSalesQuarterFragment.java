/*
 * Shows one year's sales totals grouped into four quarters, reloading on every resume and on every
 * setYear call. QuarterSalesTask fetches the rows and hands the cursor to showQuarterTotals. That
 * method maps month to total and lets QuarterReportRenderer draw quarters 0 to 3. Tapping a
 * quarter path ends in openMonthsOfQuarter, which opens the monthly report for the same year.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReportSalesQuarterFragment extends BaseFragment {

    private View progressView;
    private LinearLayout quartersBlock;

    /**
     * The year being shown; it starts as the current calendar year and is read by
     * openMonthsOfQuarter.
     */
    int year;

    private void loadData() {
        // A new task is started on each call; overlapping calls each deliver their own cursor.
        new QuarterSalesTask(this).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        year = Calendar.getInstance().get(Calendar.YEAR);
    }

    protected final void openMonthsOfQuarter(int quarter) {
        Bundle mArgs = new Bundle();
        // Both values are sent as strings because the monthly report reads them as string
        // arguments, the same way ReportRouterActivity passes query parameters.
        mArgs.putString("quarter", quarter + "");
        mArgs.putString("year", year + "");
        AppUtils.openReport(getActivity(), ReportType.SALES_BY_MONTH, mArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_rpt_dashboard_quarter_totals, null);
        progressView = inflater.inflate(R.layout.fragment_progressbar, null);
        quartersBlock = (LinearLayout) currentView.findViewById(R.id.block_quarters);
        return currentView;
    }

    /**
     * Takes ownership of the cursor: it is closed in finally even if a row fails to parse. The
     * "month" column must hold an integer string, or Integer.valueOf throws. A repeated month
     * keeps the last row's total.
     */
    protected final void showQuarterTotals(Cursor data) {
        try {
            HashMap<Integer, Double> map = new HashMap<>();
            for (int cnt = 0; cnt < data.getCount(); cnt++) {
                data.moveToPosition(cnt);

                double totalAmt = AppUtils.getDouble(data, "totalamt");
                int month = Integer.valueOf(AppUtils.getString(data, "month"));
                map.put(month, totalAmt);
            }

            QuarterReportRenderer renderer = new QuarterReportRenderer(this, map);
            // All four quarters are rendered even when the cursor is empty, so missing months
            // simply have no entry in the map.
            for (int cnt = 0; cnt < 4; cnt++) {
                renderer.renderQuarter(cnt);
            }
        } finally {
            data.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Changing the year reloads immediately, and later resumes keep using the new year.
     */
    public final void setYear(int year) {
        this.year = year;
        loadData();
    }
}
