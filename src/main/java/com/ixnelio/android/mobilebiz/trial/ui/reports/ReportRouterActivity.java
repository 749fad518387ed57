/*
 * Turns a report link's query parameters into a screen to open, then closes itself. onCreate reads
 * the "type" parameter and runs the one matching branch. The sales-by-month and sales-by-quarter
 * branches pass year and quarter straight to AppUtils.openReport. The sales-journal, items-sold
 * and profit-and-loss branches first ask buildPeriod for a period code, then start the next screen
 * with a SalesSearchFilter or a millisecond range. The status id list computed at the start is
 * shared by the journal and items branches. finish() always runs last, so this activity never
 * stays on the back stack.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.DateRange;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class ReportRouterActivity extends BaseActivity_ {

    /**
     * Builds a period code relative to today from the year, quarter, month, from and to
     * parameters. Year gives "y+N" or "y-N": year=2021 in 2023 gives yearDiff -2 and "y-2". A
     * later quarter or month replaces that code and folds yearDiff into its offset. A from/to pair
     * overrides everything except the early "qtd"/"mtd" returns.
     */
    private static String buildPeriod(Uri url, boolean isGrandtotal) {
        String period = null;
        String year = url.getQueryParameter("year");
        String qtr = url.getQueryParameter("quarter");
        String mnt = url.getQueryParameter("month");
        String from = url.getQueryParameter("from");
        String to = url.getQueryParameter("to");

        int yearDiff;
        // Every offset is measured against the device clock at call time, so the same link yields
        // a different code in a later year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        if (year != null) {
            yearDiff = Integer.valueOf(year) - currentYear;
            period = "y";
            if (yearDiff >= 0) {
                period = period + "+" + yearDiff;
            } else {
                period = period + yearDiff;
            }
        } else {
            // With no year parameter the year is taken as the current one, so quarter and month
            // offsets get no year shift.
            period = "y";
            yearDiff = 0;
        }

        // In grand-total mode any quarter parameter returns "qtd" at once, skipping the month and
        // from/to checks.
        if (qtr != null) {
            if (isGrandtotal) {
                return "qtd";
            }

            // Calendar.MONTH is zero-based, so dividing by 3 and adding 1 gives quarter 1 to 4;
            // June (5) gives quarter 2.
            int currentQtrOfYear = Calendar.getInstance().get(Calendar.MONTH) / 3;
            currentQtrOfYear++;

            int selectedQtr = Integer.valueOf(qtr);
            int diff = selectedQtr - currentQtrOfYear;

            if (yearDiff != 0) {
                // Each year of difference adds 4 quarters: yearDiff -1 adds -4.
                diff += ((12 * yearDiff) / 3);
            }

            period = "q";
            if (diff >= 0) {
                period = period + "+" + diff;
            } else {
                period = period + diff;
            }
        }

        if (mnt != null) {
            if (isGrandtotal) {
                return "mtd";
            }
            // The current month stays zero-based while the parameter is used as given. Month "5"
            // in May (index 4) gives diff 1 and, after the -1 below, "m+0".
            int currentMonthOfYear = Calendar.getInstance().get(Calendar.MONTH);
            int selectedMonthOfYear = Integer.valueOf(mnt);
            int diff = selectedMonthOfYear - currentMonthOfYear;
            if (yearDiff != 0) {
                // Each year of difference shifts the month offset by 12.
                diff += (yearDiff * 12);
            }

            if (diff >= 1) {
                period = "m" + "+" + (diff - 1);
            } else {
                period = "m" + (diff - 1);
            }
        }

        // Only a complete pair builds "custom_<from>_<to>"; a lone from or to is ignored.
        if (from != null && to != null) {
            period = "custom_" + from + "_" + to;
        }

        if (period == null) {
            if (isGrandtotal) {
                period = "ytd";
            } else {
                period = "y+0";
            }

        }
        return period;
    }

    /**
     * Dispatches on the "type" parameter. The branches are separate ifs over distinct values, so
     * at most one runs, and an unknown type only reaches finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri url = intent.getData();
        String name = url.getQueryParameter("type");
        Intent nextIntent;
        Bundle args = new Bundle();

        // Comma-joined ids of the company's statuses of those kinds. The journal and items
        // branches use them as the status filter.
        String sql = AppUtils.join(session.getStatusNames(sessionState.getId(), new int[]{6, 5, 4, 10, 12, 11, 2}),
                ",");

        if (name.equals("sales_by_month")) {
            ReportType reportType = ReportType.SALES_BY_MONTH;
            String year = url.getQueryParameter("year");
            String quarter = url.getQueryParameter("quarter");

            args.putString("year", year);
            args.putString("quarter", quarter);

            AppUtils.openReport(this, reportType, args);
        }
        if (name.equals("sales_by_quarter")) {
            ReportType reportType = ReportType.SALES_BY_QTR;
            String year = url.getQueryParameter("year");

            args.putString("year", year);

            AppUtils.openReport(this, reportType, args);
        }
        if (name.equals("sales_journal")) {
            // Starts from a grand-total period, so a quarter or month parameter yields "qtd" or
            // "mtd".
            String period = buildPeriod(url, true);
            String customer = url.getQueryParameter("customer");
            String origin = url.getQueryParameter("referrer");

            String monthPrm = url.getQueryParameter("month");
            // getQueryParameter returns null for a missing parameter and "".equals(null) is false.
            // So the period is rebuilt in non-grand-total mode unless month is present and empty.
            if (!"".equals(monthPrm)) {
                period = buildPeriod(url, false);
            }

            SalesSearchFilter opts = new SalesSearchFilter(AppUtils.salesRegisterDefaults());
            opts.setTranDate(period);
            opts.setType("invoice,cashsale");
            opts.setStatus(sql);

            // Filtering by customer clears the due date and keeps the transaction date period.
            if (AppUtils.isNotEmpty(customer)) {
                opts.setCustomer(customer);
                opts.setTranDate(period);
                opts.setDueDate("");
            }

            // Coming from customer aging narrows the status ids, clears both date filters and
            // switches to a due-date-first column set.
            if ("customer_aging".equals(origin)) {
                sql = AppUtils.join(session.getStatusNames(sessionState.getId(), new int[]{5, 4, 12, 11}), ",");

                opts.setStatus(sql);
                period = buildPeriod(url, true);
                opts.setDueDate("");
                opts.setTranDate("");
                opts.setCols("tnxduedate,tnxtranid,customer,tnxstatus,tnxamount,tnxpaid,tnxbalance");
            }

            // The ReportSalesRegister screen gets the company's sales register id plus the criteria's
            // toJson() value.
            long id = session.getReportIdByType(sessionState.getId(), 1);
            nextIntent = AppUtils.savedReportIntent(this, 1);

            nextIntent.putExtra("id", id);
            nextIntent.putExtra("criteria", opts.toJson());
            startActivity(nextIntent);
        }
        if (name.equals("items_sold")) {
            String name_prm = url.getQueryParameter("item");

            String period = buildPeriod(url, false);

            SalesSearchFilter opts = new SalesSearchFilter(AppUtils.itemProfitabilityDefaults());
            opts.setItem(name_prm);
            opts.setTranDate(period);
            opts.setType("invoice,cashsale");
            opts.setDefaultSort("tnx_date desc");
            opts.setMaxResult("");
            opts.setStatus(sql);
            opts.setCols("tnx_date,tnx_tranid,item_name,item_price,line_quantity,line_grossamt,line_rate");

            // The report id is checked for a positive id. When it returns zero the item
            // profitability screen is not started and the router just finishes.
            long id = session.getReportIdByType(sessionState.getId(), 8);
            if (id > 0) {
                nextIntent = AppUtils.savedReportIntent(this, 8);
                nextIntent.putExtra("id", id);
                nextIntent.putExtra("criteria", opts.toJson());
                startActivity(nextIntent);
            }
        }

        if (name.equals("profit_loss")) {
            String period = buildPeriod(url, false);
            // DateRange resolves the period code into two epoch-millisecond bounds: index 0 is
            // sent as FROM and index 1 as TO.
            DateRange range = new DateRange(period);

            long[] millis = range.resolveMillis();

            // An implicit intent by action string; the company name is trimmed before being sent.
            nextIntent = new Intent("com.mobilebizco.atworkseries.EXPENSES_LIST");
            nextIntent.putExtra("COMPANY", sessionState.getCompanyName().trim());
            nextIntent.putExtra("FROM", millis[0]);
            nextIntent.putExtra("TO", millis[1]);
            try {
                startActivity(nextIntent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the expenses action; the router still finishes.
            }
        }

        // Runs after every branch, including when no type matched, so this activity only routes.
        finish();
    }
}
