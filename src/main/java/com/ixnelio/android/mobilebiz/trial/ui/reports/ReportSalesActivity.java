/*
 * Builds sales reports for the current company from database cursors and shows them in a WebView
 * by filling HTML Mustache templates, one template per report type; writeReportFile builds the
 * same reports as tab-separated text for export. Each render method takes a four-slot cursor array
 * (sales rows, sales totals, payment rows, payment totals) and joins payments to sales by year,
 * quarter, month or customer id before formatting. The shared fields set in onCreate from intent
 * extras (salesType, year, quarter, month, customDate) select the report and, through getDateSpec,
 * its period. The sortInfo string, a column name and a direction joined by one space, is read by
 * both the HTML and text paths and is changed by link clicks and menu items, each of which reloads
 * the report through loadReport.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.DateRange;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.samskivert.mustache.Mustache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that hosts one report at a time; the report kind is fixed by the "sales_type" extra for
 * the life of the instance, and another report kind or year is opened by starting a new instance
 * rather than by changing salesType.
 */
public class ReportSalesActivity extends BaseActivity_ implements ReportLinkListener {
    
    /**
     * WebView found in onCreate that shows the rendered HTML; its client sends link clicks to
     * onReportLinkSelected and the Top and Bottom menu items page it up and down.
     */
    WebView reportView;
    
    /**
     * Taken from the "customer" intent extra in onCreate; may be null when the extra is absent.
     */
    String customer;
    
    private String item;
    
    String salesType;
    
    /**
     * Report year as a decimal string; onCreate fills it when the extra is null or empty, so later
     * code that calls Integer.valueOf on it in getDateSpec relies on it holding digits.
     */
    String year;
    
    private String month;
    
    private String quarter;
    
    private String customDate;
    
    /**
     * Taken from the "datecol" intent extra in onCreate; may be null.
     */
    String dateColumn;
    
    /**
     * Current sort as "column direction", for example "balance desc"; null means each report uses
     * its own default column and direction. It is split on a single space, so every place that
     * builds it must put exactly one space between the two parts.
     */
    String sortInfo;
    
    /**
     * Creates an empty export file in the report folder and returns it, or returns null after
     * showing an error when the file cannot be created, so both export menu items check for null
     * before starting the export task.
     */
    private File createExportFile(Context ctx) {
        // The base name carries the report kind and company id, for example salesType
        // "sales_by_month" and company 7 give "rpt_sales_by_month-co7".
        String report = "rpt_" + salesType + "-co" + this.sessionState.getCompanyId();
        // The pattern appends a two-digit year, month and day, then the hour in the 1 to 24 range
        // (kk) and minutes, so two exports within the same minute share a name and reuse the same
        // file.
        String reportName = report + "-" + new SimpleDateFormat("yyMMdd-kkmm").format(new Date()) + ".tsv";
        File folder = AppUtils.getReportFolder(ctx, sessionState);
        // mkdirs creates any missing parent folders as well; its boolean result is ignored, and a
        // failure surfaces later as the IOException from createNewFile.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, reportName);
        // An existing file with the same name is kept as is; the export task is then handed that
        // file.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException ex) {
            AppUtils.showError(this, "Cannot access the sdcard. " + ex.getMessage());
            file = null;
        }
        return file;
    }
    
    /**
     * Builds the Profit and Loss section of the export as text, one label and value per line
     * separated by a tab; the period comes from getDateSpec, so it matches the period the HTML
     * version shows.
     */
    private String buildProfitLossText(ArrayList<Map<String, String>> expenses, double totalExpenses, Double totalCashSales, Double totalAccruedSales) {
        String content = "";
        String dateSpec = getDateSpec();
        DateRange range = new DateRange(dateSpec);
        Date[] dates = range.resolveDates();
        String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
        // writeReportFile passes the accrued total as the first sales argument and the cash total
        // as the second, so receivable is accrued minus cash; for example 1000 accrued and 600
        // cash give 400.
        Double accountReceivable = totalCashSales - totalAccruedSales;
        Double profitCashSales = totalCashSales - totalExpenses;
        Double profitAccruedSales = totalAccruedSales - totalExpenses;
        content = content + "Profit and Loss " + "\n";
        content = content + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n";
        content = content + period + "\n\n";
        content = content + "Revenue " + "\n";
        // With the argument order used by writeReportFile, the "Accrued" line prints the accrued
        // total and the "Cash" line below prints the cash total.
        content = content + "Accrued" + "\t" + numberFormat.format(totalCashSales) + "\n";
        content = content + "Cash" + "\t" + numberFormat.format(totalAccruedSales) + "\n";
        content = content + "Accounts Receivable" + "\t" + numberFormat.format(accountReceivable) + "\n\n";
        content = content + "Expenses " + "\n";
        // Each expense map already holds a formatted amount string, so amounts are written as they
        // are; an empty list writes a single placeholder line instead.
        if (expenses.size() > 0) {
            for (int i = 0; i < expenses.size(); i++) {
                Map<String, String> expense = expenses.get(i);
                String category = expense.get("category");
                String amount = expense.get("amount");
                content = content + category + "\t" + amount + "\n";
            }
        } else {
            content = content + "No expense found" + "\n";
        }
        // totalExpenses is summed by the caller from the amounts that parsed, so it can differ
        // from a sum of the listed strings only where a parse failed and that line shows zero.
        content = content + "Total" + "\t" + numberFormat.format(totalExpenses) + "\n\n";
        content = content + "Summary" + "\n";
        // Profits subtract the same expense total from each sales figure; for example 1000
        // accrued, 600 cash and 250 expenses give 750 and 350.
        content = content + "Accrued Profit" + "\t" + numberFormat.format(profitCashSales) + "\n";
        content = content + "Cash Profit" + "\t" + numberFormat.format(profitAccruedSales) + "\n";
        return content;
    }
    
    /**
     * Writes the Customer Aging export as a title, company line, column header and one
     * tab-separated line per customer, using the formatted strings built by buildAgingRows and
     * agingTotals.
     */
    private String buildCustomerAgingText(ArrayList<Map<String, Object>> agings, Map<String, Object> totals) {
        String tsvColumns = "Customer\tTotal Due\tCurrent\t1-30\t31-60\t61-90\tOver 90\n";
        String header = "Customer Aging " + "\n";
        header = header + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n\n";
        String content = header + tsvColumns;
        if (agings.size() > 0) {
            for (int i = 0; i < agings.size(); i++) {
                String customer = (String) agings.get(i).get("customer");
                String totaldue = (String) agings.get(i).get("totaldue");
                String days0 = (String) agings.get(i).get("days0");
                String days30 = (String) agings.get(i).get("days30");
                String days60 = (String) agings.get(i).get("days60");
                String days90 = (String) agings.get(i).get("days90");
                String dayspast90 = (String) agings.get(i).get("dayspast90");
                content = content + customer + "\t" + totaldue + "\t" + days0 + "\t"
                    + days30 + "\t" + days60 + "\t" + days90 + "\t" + dayspast90 + "\n";
            }
            // The totals line starts with a tab so its values fall under Total Due and the later
            // bucket columns, leaving the Customer column blank; no trailing newline is written
            // after it.
            content = content + "\t" + totals.get("totaldue") + "\t"
                + totals.get("days0") + "\t"
                + totals.get("days30") + "\t"
                + totals.get("days60") + "\t"
                + totals.get("days90") + "\t"
                + totals.get("dayspast90");
        } else {
            // With no customer rows the totals line is left out entirely and only this placeholder
            // follows the column header.
            content = content + "No records found";
        }
        
        return content;
    }
    
    /**
     * Renders the Sales By Customer HTML: reads the template from assets, fills period, company
     * and rows, adds totals and the sort marker, and returns the HTML or null if the template
     * cannot be read.
     */
    String renderSalesByCustomer(Cursor[] cursors) {
        String html = null;
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_by_customer.html"));
            // escapeHTML(false) puts values into the page unchanged, so customer names appear
            // exactly as stored; defaultValue("") makes any key the params map lacks render as an
            // empty string instead of failing.
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            // period
            Date[] dates = this.getDateRange();
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("year", this.year);
            String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
            params.put("period", period);
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales By Customer");
            params.put("app_scheme", getString(R.string.app_scheme));
            
            // The caller supplies cursors in this fixed order; slots 1 and 3 each hold the single
            // totals row read by customerSalesTotals.
            Cursor totalSales = cursors[0];
            Cursor totalSalesTotals = cursors[1];
            Cursor totalPayments = cursors[2];
            Cursor totalPaymentsTotals = cursors[3];
            
            // build row data
            String sortCol = "totalamt", sortDir = "desc";
            // Default is total amount descending; a stored sortInfo replaces both parts, and a
            // value without a space would leave no second element to read.
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            // Only balance and payment are reordered in memory by buildCustomerSalesRows; any
            // other column keeps the order the sales cursor already has.
            ArrayList<Map<String, Object>> rows = buildCustomerSalesRows(totalSales, totalPayments, sortCol, sortDir);
            params.put("rows", rows);
            params.put("totalrows", rows.size());
            
            // rowexist lets the template choose between the table body and an empty-state block
            // without counting rows itself.
            if (rows.size() > 0) {
                params.put("rowexist", true);
            } else {
                params.put("rowexist", false);
            }
            
            // build totals data
            Map<String, Object> totals = customerSalesTotals(totalSalesTotals, totalPaymentsTotals);
            params.put("totals", totals);
            
            // set sort fields
            String[] columns = new String[]{"customer", "totalamt", "totalpayment", "balance", "totaltax", "totalcount"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            params.put("sortcol", sortCol);
            
            // The template is compiled on every render; the result is what the caller loads into
            // the WebView.
            html = template.compile(templateSrc).execute(params);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Builds one aging row per customer by subtracting that customer's payments from its sales in
     * each age bucket, then optionally reorders rows by the numeric due value of the chosen
     * bucket.
     */
    private ArrayList<Map<String, Object>> buildAgingRows(Cursor totalSales, Cursor totalPayments, String sortCol, String sortDir) {
        Map<String, Object> dueByRow = new HashMap<String, Object>();
        Map<String, Object> days0ByRow = new HashMap<String, Object>();
        Map<String, Object> days30ByRow = new HashMap<String, Object>();
        Map<String, Object> days60ByRow = new HashMap<String, Object>();
        Map<String, Object> days90ByRow = new HashMap<String, Object>();
        Map<String, Object> dayspast90ByRow = new HashMap<String, Object>();
        
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // The cursor is walked by position, so the loop index i is also the row's position in
        // rows, which is what the index keys below rely on.
        for (int i = 0; i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            String customer = AppUtils.getStringColumn(totalSales, "customer");
            Integer customerid = AppUtils.getIntColumn(totalSales, "customerid");
            Double total_sales = AppUtils.getDoubleColumn(totalSales, "total_sales");
            Double days0_sales = AppUtils.getDoubleColumn(totalSales, "days0_sales");
            Double days30_sales = AppUtils.getDoubleColumn(totalSales, "days30_sales");
            Double days60_sales = AppUtils.getDoubleColumn(totalSales, "days60_sales");
            Double days90_sales = AppUtils.getDoubleColumn(totalSales, "days90_sales");
            Double dayspast90_sales = AppUtils.getDoubleColumn(totalSales, "dayspast90_sales");
            
            // Each lookup scans the whole payments cursor, so the work grows with customers times
            // payment rows; customers with no payment row get zero in every bucket.
            Map<String, Object> payments = customerPayments(totalPayments, customerid);
            Double total_payment = (Double) payments.get("total_payment");
            Double days0_payment = (Double) payments.get("days0_payment");
            Double days30_payment = (Double) payments.get("days30_payment");
            Double days60_payment = (Double) payments.get("days60_payment");
            Double days90_payment = (Double) payments.get("days90_payment");
            Double dayspast90_payment = (Double) payments.get("dayspast90_payment");
            
            // Each bucket is sales minus payments for the same bucket; for example days30 sales of
            // 500 and payments of 200 give a days30 due of 300, and a total of 1200 sales against
            // 450 paid gives 750.
            Double total_due = total_sales - total_payment;
            Double days0_due = days0_sales - days0_payment;
            Double days30_due = days30_sales - days30_payment;
            Double days60_due = days60_sales - days60_payment;
            Double days90_due = days90_sales - days90_payment;
            Double dayspast90_due = dayspast90_sales - dayspast90_payment;
            
            // Raw Double values are kept apart, keyed by the row index as a string, because the
            // row maps below hold formatted text that would not sort numerically.
            dueByRow.put(String.valueOf(i), total_due);
            days0ByRow.put(String.valueOf(i), days0_due);
            days30ByRow.put(String.valueOf(i), days30_due);
            days60ByRow.put(String.valueOf(i), days60_due);
            days90ByRow.put(String.valueOf(i), days90_due);
            dayspast90ByRow.put(String.valueOf(i), dayspast90_due);
            
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("customer", customer);
            row.put("customerid", String.valueOf(customerid));
            // Formatted strings go into the row for the template and the text export; the raw
            // numbers live only in the by-row maps.
            row.put("totaldue", numberFormat.format(total_due));
            row.put("days0", numberFormat.format(days0_due));
            row.put("days30", numberFormat.format(days30_due));
            row.put("days60", numberFormat.format(days60_due));
            row.put("days90", numberFormat.format(days90_due));
            row.put("dayspast90", numberFormat.format(dayspast90_due));
            rows.add(row);
        }
        // At most one of these checks matches; any other column, including "customer", leaves rows
        // in cursor order.
        if ("totaldue".equals(sortCol)) {
            rows = this.sortRows(sortDir, dueByRow, rows);
        }
        if ("days0".equals(sortCol)) {
            rows = this.sortRows(sortDir, days0ByRow, rows);
        }
        if ("days30".equals(sortCol)) {
            rows = this.sortRows(sortDir, days30ByRow, rows);
        }
        if ("days60".equals(sortCol)) {
            rows = this.sortRows(sortDir, days60ByRow, rows);
        }
        if ("days90".equals(sortCol)) {
            rows = this.sortRows(sortDir, days90ByRow, rows);
        }
        if ("dayspast90".equals(sortCol)) {
            rows = this.sortRows(sortDir, dayspast90ByRow, rows);
        }
        return rows;
    }
    
    /**
     * Reorders rows by the values in orderByRow, whose keys are row indexes as strings; every key
     * must be a valid index into rowsOnly, and rows without a key are left out of the result.
     */
    private ArrayList<Map<String, Object>> sortRows(String sortDir, Map<String, Object> orderByRow, ArrayList<Map<String, Object>> rowsOnly) {
        // The entries are copied into a list because a HashMap has no order of its own to sort.
        List<Map.Entry<String, Object>> orderList = new ArrayList<Map.Entry<String, Object>>(orderByRow.entrySet());
        ArrayList<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
        // Only the exact string "asc" picks the ascending comparator; every other value, null
        // excluded, sorts descending.
        if (sortDir.equals("asc")) {
            Collections.sort(orderList, new AscendingValueComparator(this));
        } else {
            Collections.sort(orderList, new DescendingValueComparator(this));
        }
        // keys are the row indexes as strings
        for (Map.Entry<String, Object> entry : orderList) {
            // The sorted entry's key leads back to its row; for example entries ordered
            // "2","0","1" yield rows 2, 0 and 1 of rowsOnly.
            int key = Integer.valueOf(entry.getKey());
            sorted.add(rowsOnly.get(key));
        }
        return sorted;
    }
    
    /**
     * Returns the four quarter rows in the requested order; rowsMap must hold keys 1 to 4, which
     * buildQuarterRows guarantees by filling missing quarters.
     */
    private ArrayList<Map<String, Object>> sortQuarterRows(Map<Integer, Map<String, Object>> rowsMap, String sortCol, String sortDir) {
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Map<String, Object> totalBalanceByRow = new HashMap<String, Object>();
        Map<String, Object> totalPayByRow = new HashMap<String, Object>();
        Map<String, Object> totalAmtByRow = new HashMap<String, Object>();
        Map<String, Object> totalTaxByRow = new HashMap<String, Object>();
        Map<String, Object> quarterByRow = new HashMap<String, Object>();
        Map<String, Object> totalCountByRow = new HashMap<String, Object>();
        
        // Row index i - 1 maps quarter 1 to key "0" and so on, matching the position each row
        // takes in rows.
        for (int i = 1; i <= 4; i++) {
            totalBalanceByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("balance_raw"));
            totalPayByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("payment_raw"));
            totalAmtByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("sales_raw"));
            totalTaxByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("taxes_raw"));
            quarterByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("quarter_raw"));
            totalCountByRow.put(String.valueOf(i - 1), rowsMap.get(i).get("count_raw"));
            rows.add(rowsMap.get(i));
        }
        
        // Each sort column has its own by-row map built from the "_raw" values so the order
        // follows numbers, not formatted text.
        ArrayList<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
        if (sortCol.equals("totalbalance")) {
            sorted = this.sortRows(sortDir, totalBalanceByRow, rows);
        }
        if (sortCol.equals("totalpayment")) {
            sorted = this.sortRows(sortDir, totalPayByRow, rows);
        }
        if (sortCol.equals("totalamt")) {
            sorted = this.sortRows(sortDir, totalAmtByRow, rows);
        }
        if (sortCol.equals("totaltax")) {
            sorted = this.sortRows(sortDir, totalTaxByRow, rows);
        }
        // Rows are already in quarter order 1 to 4, so ascending needs no sort and only descending
        // goes through sortRows.
        if (sortCol.equals("quarter")) {
            if (sortDir.equals("desc")) {
                sorted = this.sortRows(sortDir, quarterByRow, rows);
            } else {
                sorted = rows;
            }
        }
        if (sortCol.equals("totalcount")) {
            sorted = this.sortRows(sortDir, totalCountByRow, rows);
        }
        return sorted;
    }
    
    /**
     * Like sortQuarterRows but for a month range; range holds the first and last month inclusive,
     * and rowsMap must have an entry for each month in it.
     */
    private ArrayList<Map<String, Object>> sortMonthRows(Map<Integer, Map<String, Object>> rowsMap, String sortCol, String sortDir, int[] range) {
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Map<String, Object> totalBalanceByRow = new HashMap<String, Object>();
        Map<String, Object> totalPayByRow = new HashMap<String, Object>();
        Map<String, Object> totalAmtByRow = new HashMap<String, Object>();
        Map<String, Object> totalTaxByRow = new HashMap<String, Object>();
        Map<String, Object> monthByRow = new HashMap<String, Object>();
        Map<String, Object> totalCountByRow = new HashMap<String, Object>();
        // j counts from zero independent of the month number, so for range 4 to 6 the keys "0",
        // "1" and "2" refer to months 4, 5 and 6.
        int j = 0;
        for (int i = range[0]; i <= range[1]; i++) {
            totalBalanceByRow.put(String.valueOf(j), rowsMap.get(i).get("balance_raw"));
            totalPayByRow.put(String.valueOf(j), rowsMap.get(i).get("payment_raw"));
            totalAmtByRow.put(String.valueOf(j), rowsMap.get(i).get("sales_raw"));
            totalTaxByRow.put(String.valueOf(j), rowsMap.get(i).get("taxes_raw"));
            monthByRow.put(String.valueOf(j), rowsMap.get(i).get("month_raw"));
            totalCountByRow.put(String.valueOf(j), rowsMap.get(i).get("count_raw"));
            j++;
            rows.add(rowsMap.get(i));
        }
        
        ArrayList<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
        if (sortCol.equals("totalbalance")) {
            sorted = this.sortRows(sortDir, totalBalanceByRow, rows);
        }
        if (sortCol.equals("totalpayment")) {
            sorted = this.sortRows(sortDir, totalPayByRow, rows);
        }
        if (sortCol.equals("totalamt")) {
            sorted = this.sortRows(sortDir, totalAmtByRow, rows);
        }
        if (sortCol.equals("totaltax")) {
            sorted = this.sortRows(sortDir, totalTaxByRow, rows);
        }
        // Rows are added in month order, so ascending by month keeps them as built.
        if (sortCol.equals("month")) {
            if (sortDir.equals("desc")) {
                sorted = this.sortRows(sortDir, monthByRow, rows);
            } else {
                sorted = rows;
            }
        }
        if (sortCol.equals("totalcount")) {
            sorted = this.sortRows(sortDir, totalCountByRow, rows);
        }
        return sorted;
    }
    
    /**
     * Builds one row per month of the given range, joining payments by month number and filling
     * zero rows for months with no sales, then hands the rows to sortMonthRows.
     */
    private ArrayList<Map<String, Object>> buildMonthRows(int[] range, Cursor totalSales, Cursor totalPayments, String sortCol, String sortDir) {
        Map<Integer, Map<String, Object>> rowsMap = new HashMap<Integer, Map<String, Object>>();
        // The names array is indexed from zero, so month number 1 reads the first entry; a month
        // outside 1 to 12 in the cursor would fall outside it.
        String[] monthNames = AppUtils.getMonthNames(1, sessionState.getLocale());
        for (int i = 0; i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            Double totalamt = AppUtils.getDoubleColumn(totalSales, "totalamt");
            Double totaltax = AppUtils.getDoubleColumn(totalSales, "totaltax");
            Integer totalcount = AppUtils.getIntColumn(totalSales, "totalcount");
            Integer month = AppUtils.getIntColumn(totalSales, "month");
            
            // A month with sales but no payment row gets a payment of 0, so its balance equals its
            // sales.
            Double totalpayment = monthPayment(totalPayments, month);
            Double balance = totalamt - totalpayment;
            
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("sales", numberFormat.format(totalamt));
            row.put("payment", numberFormat.format(totalpayment));
            row.put("taxes", numberFormat.format(totaltax));
            row.put("count", totalcount.toString());
            // Month labels are upper-cased with the session's Java locale so case rules follow the
            // chosen language.
            row.put("month", monthNames[month - 1].toUpperCase(sessionState.getJavaLocale()));
            row.put("month_num", String.valueOf(month));
            row.put("balance", numberFormat.format(balance));
            // The "_raw" entries keep unformatted numbers for sortMonthRows; the plain keys hold
            // the display strings read by the template and the text export.
            row.put("sales_raw", totalamt);
            row.put("payment_raw", totalpayment);
            row.put("taxes_raw", totaltax);
            row.put("count_raw", totalcount);
            row.put("month_raw", month);
            row.put("balance_raw", balance);
            // Rows are keyed by month, so a second cursor row for the same month replaces the
            // first.
            rowsMap.put(month, row);
        }
        // fill in months without sales
        for (int i = range[0]; i <= range[1]; i++) {
            if (!rowsMap.containsKey(i)) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("month", monthNames[i - 1].toUpperCase(sessionState.getJavaLocale()));
                row.put("month_num", String.valueOf(i));
                row.put("sales", numberFormat.format(0));
                row.put("payment", numberFormat.format(0));
                row.put("taxes", numberFormat.format(0));
                row.put("count", "0");
                row.put("balance", numberFormat.format(0));
                
                row.put("sales_raw", 0d);
                row.put("payment_raw", 0d);
                row.put("taxes_raw", 0d);
                row.put("count_raw", 0);
                row.put("balance_raw", 0d);
                row.put("month_raw", i);
                
                rowsMap.put(i, row);
            }
        }
        ArrayList<Map<String, Object>> rowsOnly = new ArrayList<Map<String, Object>>();
        // The result of sortMonthRows replaces the empty list created on the line before.
        rowsOnly = this.sortMonthRows(rowsMap, sortCol, sortDir, range);
        
        return rowsOnly;
    }
    
    /**
     * Builds one row per customer of the sales cursor, joins the payment total by customer id, and
     * computes balance as amount minus payment.
     */
    private ArrayList<Map<String, Object>> buildCustomerSalesRows(Cursor totalSales, Cursor totalPayments, String sortCol, String sortDir) {
        Map<String, Object> paymentByRow = new HashMap<String, Object>();
        Map<String, Object> balanceByRow = new HashMap<String, Object>();
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            String customer = AppUtils.getStringColumn(totalSales, "customer");
            Double amt = AppUtils.getDoubleColumn(totalSales, "totalamt");
            Double taxes = AppUtils.getDoubleColumn(totalSales, "totaltax");
            String count = AppUtils.getStringColumn(totalSales, "totalcount");
            // This cursor is read with column "customerId", while the aging cursors use
            // "customerid"; each name has to match the query behind its cursor.
            Integer customerId = AppUtils.getIntColumn(totalSales, "customerId");
            // A customer with no payment row gets 0, so its balance equals its sales amount.
            Double payment = customerPaymentTotal(totalPayments, customerId);
            Double balance = amt - payment;
            paymentByRow.put(String.valueOf(i), payment);
            balanceByRow.put(String.valueOf(i), balance);
            
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("customerId", String.valueOf(customerId));
            row.put("customer", customer);
            row.put("totalamt", numberFormat.format(amt));
            row.put("totalpayment", numberFormat.format(payment));
            row.put("balance", numberFormat.format(balance));
            row.put("totaltax", numberFormat.format(taxes));
            row.put("totalcount", count);
            rows.add(row);
        }
        // Only these two columns are numeric values computed here; other columns are left in the
        // order the sales cursor arrived in.
        if (sortCol.equals("balance")) {
            rows = this.sortRows(sortDir, balanceByRow, rows);
        }
        if (sortCol.equals("totalpayment")) {
            rows = this.sortRows(sortDir, paymentByRow, rows);
        }
        return rows;
    }
    
    /**
     * Reads the single totals row; if the sales totals cursor is empty the map stays empty and the
     * template shows blanks through its default value.
     */
    private Map<String, Object> customerSalesTotals(Cursor totalSales, Cursor totalPayments) {
        Map<String, Object> totals = new HashMap<String, Object>();
        if (totalSales.moveToFirst()) {
            Double amt = AppUtils.getDoubleColumn(totalSales, "totalamt");
            Double taxes = AppUtils.getDoubleColumn(totalSales, "totaltax");
            String count = AppUtils.getStringColumn(totalSales, "totalcount");
            Double payment = 0d;
            Double balance = 0d;
            // Missing payment totals count as zero, so balance then equals the sales total.
            if (totalPayments.moveToFirst()) {
                payment = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
            }
            
            balance = amt - payment;
            
            totals.put("totalamt", numberFormat.format(amt));
            totals.put("totalpayment", numberFormat.format(payment));
            totals.put("balance", numberFormat.format(balance));
            totals.put("totaltax", numberFormat.format(taxes));
            totals.put("totalcount", count);
        }
        return totals;
    }
    
    /**
     * Stores the new sort and reloads the report at once, so a caller changing the sort never has
     * to trigger a reload itself.
     */
    private void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
        this.loadReport();
    }
    
    /**
     * Writes the Sales By Month export using the formatted rows from buildMonthRows and the totals
     * from salesTotals.
     */
    private String buildSalesByMonthText(ArrayList<Map<String, Object>> sales, Map<String, String> totals) {
        String header = "";
        String tsvColumns = "Month\tSales\tPaid\tBalance\tTax\t#\n";
        Date[] dates = this.getDateRange();
        // The title uses the period from getDateRange, the same one the HTML version shows.
        String period = "Sales By Month (" + AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]) + ")" + "\n";
        header = period + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n\n";
        String content = header + tsvColumns;
        if (sales.size() > 0) {
            for (int i = 0; i < sales.size(); i++) {
                String month = (String) sales.get(i).get("month");
                String salesAmt = (String) sales.get(i).get("sales");
                String payment = (String) sales.get(i).get("payment");
                String taxes = (String) sales.get(i).get("taxes");
                String count = (String) sales.get(i).get("count");
                String balance = (String) sales.get(i).get("balance");
                // Columns follow the header order Sales, Paid, Balance, Tax, #, so balance is
                // written before taxes even though the row map is filled in a different order.
                content = content + month + "\t" + salesAmt + "\t" + payment + "\t"
                    + balance + "\t" + taxes + "\t" + count + "\n";
            }
            // buildMonthRows always returns the months of its range, so this totals branch is the
            // one taken for a month report.
            content = content + "\t" + totals.get("sales") + "\t"
                + totals.get("payment") + "\t"
                + totals.get("balance") + "\t"
                + totals.get("taxes") + "\t"
                + totals.get("count");
        } else {
            content = content + "No records found";
        }
        return content;
    }
    
    /**
     * Writes the Sales By Quarter export in the same layout as the month export, with quarter
     * numbers in the first column.
     */
    private String buildSalesByQuarterText(ArrayList<Map<String, Object>> sales, Map<String, String> totals) {
        String header = "";
        String tsvColumns = "Quarter\tSales\tPaid\tBalance\tTax\t#\n";
        Date[] dates = this.getDateRange();
        String period = "Sales By Quarter (" + AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]) + ")" + "\n";
        header = period + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n\n";
        String content = header + tsvColumns;
        if (sales.size() > 0) {
            for (int i = 0; i < sales.size(); i++) {
                String quarter = (String) sales.get(i).get("quarter");
                String salesAmt = (String) sales.get(i).get("sales");
                String payment = (String) sales.get(i).get("payment");
                String taxes = (String) sales.get(i).get("taxes");
                String count = (String) sales.get(i).get("count");
                String balance = (String) sales.get(i).get("balance");
                content = content + quarter + "\t" + salesAmt + "\t" + payment + "\t"
                    + balance + "\t" + taxes + "\t" + count + "\n";
            }
            content = content + "\t" + totals.get("sales") + "\t"
                + totals.get("payment") + "\t"
                + totals.get("balance") + "\t"
                + totals.get("taxes") + "\t"
                + totals.get("count");
        } else {
            content = content + "No records found";
        }
        return content;
    }
    
    /**
     * Builds one row per year of sales with payments joined by year; when the cursor has rows they
     * are sorted by the chosen column, otherwise a single zero row for the current year is
     * returned.
     */
    private ArrayList<Map<String, Object>> buildYearRows(Cursor totalSales, Cursor totalPayments, String sortCol, String sortDir) {
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> sorted;
        // The by-row maps are only needed when there is data to sort, so they are created inside
        // this branch.
        if (totalSales.getCount() > 0) {
            Map<String, Object> balanceByRow = new HashMap<String, Object>();
            Map<String, Object> paymentByRow = new HashMap<String, Object>();
            Map<String, Object> amtByRow = new HashMap<String, Object>();
            Map<String, Object> taxByRow = new HashMap<String, Object>();
            Map<String, Object> yearByRow = new HashMap<String, Object>();
            Map<String, Object> countByRow = new HashMap<String, Object>();
            for (int i = 0; i < totalSales.getCount(); i++) {
                totalSales.moveToPosition(i);
                Double totalamt = AppUtils.getDoubleColumn(totalSales, "totalamt");
                Double totaltax = AppUtils.getDoubleColumn(totalSales, "totaltax");
                Integer totalcount = AppUtils.getIntColumn(totalSales, "totalcount");
                Integer salesYear = AppUtils.getIntColumn(totalSales, "year");
                // Years with sales but no payment row get 0 and a balance equal to sales.
                Double totalpayment = yearPayment(totalPayments, salesYear);
                Double balance = totalamt - totalpayment;
                paymentByRow.put(String.valueOf(i), totalpayment);
                balanceByRow.put(String.valueOf(i), balance);
                amtByRow.put(String.valueOf(i), totalamt);
                taxByRow.put(String.valueOf(i), totaltax);
                yearByRow.put(String.valueOf(i), salesYear);
                countByRow.put(String.valueOf(i), totalcount);
                
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("year", salesYear.toString());
                row.put("sales", numberFormat.format(totalamt));
                row.put("payment", numberFormat.format(totalpayment));
                row.put("taxes", numberFormat.format(totaltax));
                row.put("count", totalcount.toString());
                row.put("balance", numberFormat.format(balance));
                rows.add(row);
            }
            // Year rows carry no "_raw" values, so every sortable column has its own map filled
            // above from the unformatted numbers.
            sorted = new ArrayList<Map<String, Object>>();
            if (sortCol.equals("totalbalance")) {
                sorted = this.sortRows(sortDir, balanceByRow, rows);
            }
            if (sortCol.equals("totalpayment")) {
                sorted = this.sortRows(sortDir, paymentByRow, rows);
            }
            if (sortCol.equals("totalamt")) {
                sorted = this.sortRows(sortDir, amtByRow, rows);
            }
            if (sortCol.equals("totaltax")) {
                sorted = this.sortRows(sortDir, taxByRow, rows);
            }
            if (sortCol.equals("totalcount")) {
                sorted = this.sortRows(sortDir, countByRow, rows);
            }
            // Sorting by year goes through sortRows in both directions, unlike quarter and month,
            // because year rows are not built in a guaranteed order.
            if (sortCol.equals("year")) {
                sorted = this.sortRows(sortDir, yearByRow, rows);
            }
            return sorted;
        }
        // no sales: show an empty row for the current year
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
        row.put("sales", numberFormat.format(0));
        row.put("payment", numberFormat.format(0));
        row.put("taxes", numberFormat.format(0));
        row.put("count", "0");
        row.put("balance", numberFormat.format(0));
        rows.add(row);
        sorted = rows;
        return sorted;
    }
    
    /**
     * Builds a row for each quarter 1 to 4, joining payments by quarter number and filling zeros
     * for quarters without sales, then orders them through sortQuarterRows.
     */
    private ArrayList<Map<String, Object>> buildQuarterRows(Cursor totalSales, Cursor totalPayments, String sortCol, String sortDir) {
        Map<Integer, Map<String, Object>> rowsMap = new HashMap<Integer, Map<String, Object>>();
        for (int i = 0; i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            Double totalamt = AppUtils.getDoubleColumn(totalSales, "totalamt");
            Double totaltax = AppUtils.getDoubleColumn(totalSales, "totaltax");
            Integer totalcount = AppUtils.getIntColumn(totalSales, "totalcount");
            Integer salesQuarter = AppUtils.getIntColumn(totalSales, "quarter");
            
            Double totalpayment = quarterPayment(totalPayments, salesQuarter);
            Double balance = totalamt - totalpayment;
            
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("quarter", salesQuarter.toString());
            row.put("sales", numberFormat.format(totalamt));
            row.put("payment", numberFormat.format(totalpayment));
            row.put("taxes", numberFormat.format(totaltax));
            row.put("count", totalcount.toString());
            row.put("balance", numberFormat.format(balance));
            row.put("quarter_raw", salesQuarter);
            row.put("sales_raw", totalamt);
            row.put("payment_raw", totalpayment);
            row.put("taxes_raw", totaltax);
            row.put("count_raw", totalcount);
            row.put("balance_raw", balance);
            // Rows are keyed by quarter number; a repeated quarter in the cursor replaces the
            // earlier row.
            rowsMap.put(salesQuarter, row);
        }
        // fill in quarters without sales
        for (int i = 1; i <= 4; i++) {
            if (!rowsMap.containsKey(i)) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("quarter", String.valueOf(i));
                row.put("sales", numberFormat.format(0));
                row.put("payment", numberFormat.format(0));
                row.put("taxes", numberFormat.format(0));
                row.put("count", String.valueOf(0));
                row.put("balance", numberFormat.format(0));
                row.put("quarter_raw", i);
                row.put("sales_raw", 0d);
                row.put("payment_raw", 0d);
                row.put("taxes_raw", 0d);
                row.put("count_raw", 0);
                row.put("balance_raw", 0d);
                rowsMap.put(i, row);
            }
        }
        ArrayList<Map<String, Object>> rowsOnly = new ArrayList<Map<String, Object>>();
        // The sorted list replaces the empty list created on the line before.
        rowsOnly = this.sortQuarterRows(rowsMap, sortCol, sortDir);
        
        return rowsOnly;
    }
    
    /**
     * Writes the current report as tab-separated text to the given path.
     */
    boolean writeReportFile(String path) {
        // Sort column and direction start empty; each report branch below sets its own default
        // when sortInfo is null, and the customer, item and aging branches keep the empty column,
        // which none of their row builders sorts by.
        String sortCol = "";
        String sortDir = "";
        if (sortInfo != null) {
            String[] sortFields = sortInfo.split(" ");
            sortCol = sortFields[0];
            sortDir = sortFields[1];
        }
        // The listed status codes are turned into names and joined with commas; the same list
        // filters every report here except customer aging, which uses its own.
        String statuses = AppUtils.join(session.getStatusNames(sessionState.getCompanyId(), new int[]{6, 5, 4, 10, 12, 11, 2}), ",");
        String content;
        Cursor totalSales;
        Cursor totalPayments;
        Cursor totalSalesTotals;
        Cursor totalPaymentsTotals;
        // The year report is built entirely inside this branch; the else branch clears the cursor
        // variables so the later branches and the finally block see null for any cursor not
        // opened.
        if ("sales_by_year".equals(this.salesType)) {
            // With no stored sort the year report lists years in ascending order.
            if (sortInfo == null) {
                sortDir = "asc";
                sortCol = "year";
            }
            totalSales = session.getYearSales(sessionState.getCompanyId(), statuses);
            totalPayments = session.getYearPayments(sessionState.getCompanyId(), statuses);
            totalSalesTotals = session.getYearSalesTotals(sessionState.getCompanyId(), statuses);
            totalPaymentsTotals = session.getYearPaymentTotals(sessionState.getCompanyId(), statuses);
            ArrayList<Map<String, Object>> rows = buildYearRows(totalSales, totalPayments, sortCol, sortDir);
            Map<String, String> totals = salesTotals(totalSalesTotals, totalPaymentsTotals);
            // The header shows the first and last sale year when the company has a year range, and
            // the current year otherwise.
            Date[] dates = session.getYearRange(sessionState.getCompanyId());
            Calendar calendar = Calendar.getInstance();
            String startDate = String.valueOf(calendar.get(Calendar.YEAR));
            String endDate = String.valueOf(calendar.get(Calendar.YEAR));
            if (dates[0] != null && dates[1] != null) {
                calendar.setTime(dates[0]);
                int startyear = calendar.get(Calendar.YEAR);
                calendar.setTime(dates[1]);
                int endyear = calendar.get(Calendar.YEAR);
                startDate = String.valueOf(startyear);
                endDate = String.valueOf(endyear);
            }
            // A range is shown only when more than one row exists; a single year, or the zero
            // placeholder row, shows just the end year.
            String header = "Sales By Year (" + (rows.size() > 1 ? startDate + " - " + endDate : endDate) + ")\n";
            header = header + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n\n";
            String section = header + "Year\tSales\tPaid\tBalance\tTax\t#\n";
            if (rows.size() > 0) {
                for (int i = 0; i < rows.size(); i++) {
                    String rowYear = (String) rows.get(i).get("year");
                    String sales = (String) rows.get(i).get("sales");
                    String payment = (String) rows.get(i).get("payment");
                    String taxes = (String) rows.get(i).get("taxes");
                    String count = (String) rows.get(i).get("count");
                    String balance = (String) rows.get(i).get("balance");
                    section = section + rowYear + "\t" + sales + "\t" + payment + "\t"
                        + balance + "\t" + taxes + "\t" + count + "\n";
                }
                // buildYearRows never returns an empty list, so this totals line is always written
                // for the year report.
                content = section + "\t" + totals.get("sales") + "\t"
                    + totals.get("payment") + "\t"
                    + totals.get("balance") + "\t"
                    + totals.get("taxes") + "\t"
                    + totals.get("count");
            } else {
                content = section + "No records found";
            }
        } else {
            // Every cursor variable must be definitely assigned for the finally block, so they
            // start as null for all non-year reports.
            totalPaymentsTotals = null;
            totalSalesTotals = null;
            totalSales = null;
            // This header-only text stays as the content for any salesType that no branch below
            // handles, so such a report still writes a file.
            content = "\tSales\tPayment\tBalance\tTax\t#\n";
            totalPayments = null;
        }
        // Quarter report for the selected year; with no stored sort it defaults to quarter
        // ascending, matching renderSalesByQuarter.
        if ("sales_by_quarter".equals(this.salesType)) {
            if (sortInfo == null) {
                sortCol = "quarter";
                sortDir = "asc";
            }
            // All four quarter cursors are kept in the method variables so the finally block
            // closes them after the file is written.
            totalSales = session.getQuarterSales(year, sessionState.getCompanyId(), statuses);
            totalPayments = session.getQuarterPayments(year, sessionState.getCompanyId(), statuses);
            totalSalesTotals = session.getQuarterSalesTotals(year, sessionState.getCompanyId(), statuses);
            totalPaymentsTotals = session.getQuarterPaymentTotals(year, sessionState.getCompanyId(), statuses);
            content = buildSalesByQuarterText(buildQuarterRows(totalSales, totalPayments, sortCol, sortDir),
                salesTotals(totalSalesTotals, totalPaymentsTotals));
        }
        // Month report; with no stored sort it lists months in ascending order.
        if ("sales_by_month".equals(this.salesType)) {
            if (sortInfo == null) {
                sortCol = "month";
                sortDir = "asc";
            }
            // Quarter "1" to "4" narrows the months to that quarter, for example "3" gives 7 to 9;
            // null or any other value keeps the whole year 1 to 12.
            int[] range = new int[]{1, 12};
            if (quarter != null) {
                if (quarter.equals("1")) {
                    range[0] = 1;
                    range[1] = 3;
                }
                if (quarter.equals("2")) {
                    range[0] = 4;
                    range[1] = 6;
                }
                if (quarter.equals("3")) {
                    range[0] = 7;
                    range[1] = 9;
                }
                if (quarter.equals("4")) {
                    range[0] = 10;
                    range[1] = 12;
                }
            }
            // The quarter string is also passed to the month queries so their rows match the range
            // used to fill empty months.
            totalSales = session.getMonthSales(quarter, year, sessionState.getCompanyId(), statuses);
            totalPayments = session.getMonthPayments(quarter, year, sessionState.getCompanyId(), statuses);
            totalSalesTotals = session.getMonthSalesTotals(quarter, year, sessionState.getCompanyId(), statuses);
            totalPaymentsTotals = session.getMonthPaymentTotals(quarter, year, sessionState.getCompanyId(), statuses);
            content = buildSalesByMonthText(buildMonthRows(range, totalSales, totalPayments, sortCol, sortDir),
                salesTotals(totalSalesTotals, totalPaymentsTotals));
        }
        // The customer report filters by the period from getDateSpec and by the two sale kinds
        // named in setType.
        if ("sales_by_customer".equals(this.salesType)) {
            SalesSearchFilter filter = new SalesSearchFilter();
            filter.setTranDate(getDateSpec());
            // The raw sortInfo goes into the query filter, so the database order can apply to
            // columns the in-memory sort does not handle.
            filter.setSort1(sortInfo);
            filter.setSort2("");
            filter.setStatus(statuses);
            filter.setType("invoice,cashsale");
            totalSales = session.getSalesByCustomer(sessionState.getCompanyId(), filter);
            totalSalesTotals = session.getSalesTotalsByCustomer(sessionState.getCompanyId(), filter);
            totalPayments = session.getPaymentsByCustomer(sessionState.getCompanyId(), filter);
            totalPaymentsTotals = session.getPaymentTotalsByCustomer(sessionState.getCompanyId(), filter);
            // sortCol is empty when sortInfo is null, so the rows then keep the order the query
            // returned.
            content = buildSalesByCustomerText(buildCustomerSalesRows(totalSales, totalPayments, sortCol, sortDir),
                customerSalesTotals(totalSalesTotals, totalPaymentsTotals));
        }
        // The item report has no payment cursor, so totalPayments stays null and is skipped by the
        // finally block.
        if ("sales_by_item".equals(this.salesType)) {
            SalesSearchFilter filter = new SalesSearchFilter();
            filter.setTranDate(getDateSpec());
            filter.setSort1(sortInfo);
            filter.setSort2("");
            filter.setStatus(statuses);
            filter.setType("invoice,cashsale");
            totalSales = session.getSalesByItem(sessionState.getCompanyId(), filter);
            totalSalesTotals = session.getSalesTotalsByItem(sessionState.getCompanyId(), filter);
            ArrayList<Map<String, String>> rows = buildItemRows(totalSales);
            // The column header is written in both branches so an empty export still names its
            // columns.
            if (rows.size() > 0) {
                String section = "Item\tCurrent Unit Price\tQuantity\tAmount\tAverage Price\n";
                for (int i = 0; i < rows.size(); i++) {
                    String soldItem = rows.get(i).get("solditem");
                    String price = rows.get(i).get("itemprice");
                    String qty = rows.get(i).get("soldqty");
                    String amt = rows.get(i).get("soldamt");
                    String avg = rows.get(i).get("soldrate");
                    section = section + soldItem + "\t" + price + "\t" + qty + "\t"
                        + amt + "\t" + avg + "\n";
                }
                Map<String, Object> totals = itemTotals(totalSalesTotals);
                // Two leading tabs leave the item and price columns blank so quantity, amount and
                // average rate fall under their headers.
                content = section + "\t\t" + totals.get("soldqty") + "\t"
                    + totals.get("soldamt") + "\t" + totals.get("soldrate");
            } else {
                content = "Item\tCurrent Unit Price\tQuantity\tAmount\tAverage Price\n" + "No records found";
            }
        }
        // Aging uses no date filter; it covers all open amounts as of now.
        if ("customer_aging".equals(this.salesType)) {
            SalesSearchFilter filter = new SalesSearchFilter();
            filter.setSort1(sortInfo);
            filter.setSort2("");
            filter.setType("invoice,cashsale");
            // Aging uses a shorter status list than the other reports, built the same way.
            filter.setStatus(AppUtils.join(session.getStatusNames(sessionState.getCompanyId(), new int[]{5, 4, 12, 11}), ","));
            totalSales = session.getAgingSales(sessionState.getCompanyId(), filter);
            totalPayments = session.getAgingPayments(sessionState.getCompanyId(), filter);
            totalSalesTotals = session.getAgingSalesTotals(sessionState.getCompanyId(), filter);
            totalPaymentsTotals = session.getAgingPaymentTotals(sessionState.getCompanyId(), filter);
            content = buildCustomerAgingText(buildAgingRows(totalSales, totalPayments, sortCol, sortDir),
                agingTotals(totalSalesTotals, totalPaymentsTotals));
        }
        // Profit and loss reads expense categories and amounts from the intent extras as two
        // parallel lists; amounts must have at least as many entries as categories.
        if ("profit_loss".equals(this.salesType)) {
            Bundle extras = getIntent().getExtras();
            ArrayList<String> categories = extras.getStringArrayList("categories");
            ArrayList<String> amounts = extras.getStringArrayList("amounts");
            SalesSearchFilter filter = new SalesSearchFilter();
            filter.setTranDate(getDateSpec());
            filter.setStatus(statuses);
            filter.setType("invoice,cashsale");
            // The boolean argument selects between the sales total and the payment total for the
            // same filter.
            Cursor ledgerSales = session.getLedgerTotals(sessionState.getCompanyId(), filter, true);
            Cursor ledgerPayments = session.getLedgerTotals(sessionState.getCompanyId(), filter, false);
            Double accruedSales = 0d;
            Double cashSales = 0d;
            // An empty cursor leaves its figure at zero.
            if (ledgerSales.moveToFirst()) {
                accruedSales = AppUtils.getDoubleColumn(ledgerSales, "totalamt");
            }
            if (ledgerPayments.moveToFirst()) {
                cashSales = AppUtils.getDoubleColumn(ledgerPayments, "totalpayment");
            }
            // These two cursors are local to the branch and not in the shared variables, so they
            // are closed here rather than in the finally block.
            ledgerSales.close();
            ledgerPayments.close();
            double totalExpenses = 0;
            ArrayList<Map<String, String>> expenses = new ArrayList<Map<String, String>>();
            // An amount that fails to parse is logged, shown as 0 and left out of the total; for
            // example amounts "100", "x" and "50" total 150.
            for (int i = 0; i < categories.size(); i++) {
                String category = categories.get(i);
                Map<String, String> expense = new HashMap<String, String>();
                expense.put("category", category);
                double amount;
                try {
                    amount = Double.valueOf(amounts.get(i));
                    totalExpenses += amount;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    amount = 0;
                }
                expense.put("amount", this.numberFormat.format(amount));
                expenses.add(expense);
            }
            // The accrued total goes first and the cash total second, which is the order
            // buildProfitLossText reads them in.
            content = buildProfitLossText(expenses, totalExpenses, accruedSales, cashSales);
        }
        boolean written;
        try {
            File file = new File(path);
            // The text is written as UTF-8 regardless of the device default charset, and the
            // writer is closed in its own finally even if append fails.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                writer.append(content);
                writer.flush();
            } finally {
                writer.close();
            }
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.salesType, "Failed to create the csv file. Reason: " + e.getMessage());
            written = false;
        } finally {
            if (totalSales != null) {
                totalSales.close();
            }
            if (totalSalesTotals != null) {
                totalSalesTotals.close();
            }
            if (totalPayments != null) {
                totalPayments.close();
            }
            if (totalPaymentsTotals != null) {
                totalPaymentsTotals.close();
            }
        }
        return written;
    }
    
    /**
     * Renders Sales By Year from the four-slot cursor array, with the period shown as the first
     * and last sale year or the current year when there are none.
     */
    final String renderSalesByYear(Cursor[] cursors) {
        String html = null;
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_by_year.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales By Year");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            
            // Default sort is year ascending, the same default writeReportFile uses.
            String sortCol = "year", sortDir = "asc";
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            
            // resolve dates
            Date[] dates = session.getYearRange(sessionState.getCompanyId());
            Calendar calendar = Calendar.getInstance();
            String startDate = String.valueOf(calendar.get(Calendar.YEAR));
            String endDate = String.valueOf(calendar.get(Calendar.YEAR));
            
            if (dates[0] != null && dates[1] != null) {
                // convert to start year
                calendar.setTime(dates[0]);
                int startyear = calendar.get(Calendar.YEAR);
                
                // convert to end year
                calendar.setTime(dates[1]);
                int endyear = calendar.get(Calendar.YEAR);
                
                // convert to string
                startDate = String.valueOf(startyear);
                endDate = String.valueOf(endyear);
            }
            
            // A range is shown only when the sales cursor has more than one year; with one or no
            // years only the end year appears.
            if (cursors[0].getCount() > 1) {
                params.put("period", startDate + " - " + endDate);
            } else {
                params.put("period", endDate);
            }
            // Rows come from slot 0 (sales) and slot 2 (payments); totals from slots 1 and 3.
            params.put("rows", buildYearRows(cursors[0], cursors[2], sortCol, sortDir));
            
            // build totals data
            params.put("totals", salesTotals(cursors[1], cursors[3]));
            
            // set sort fields
            String[] columns = new String[]{"year", "totalamt", "totalpayment", "totalbalance", "totaltax", "totalcount"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            params.put("sortcol", sortCol);
            html = template.compile(templateSrc).execute(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
    
    private void loadReport() {
        new ReportSalesDataTask(this).execute();
    }
    
    /**
     * Renders Sales By Quarter for the selected year from the four-slot cursor array; all four
     * quarters always appear because buildQuarterRows fills the gaps.
     */
    final String renderSalesByQuarter(Cursor[] cursors) {
        String html = null;
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_by_quarter.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            // period
            Date[] dates = this.getDateRange();
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
            params.put("period", period);
            params.put("year", this.year);
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales By Quarter");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            
            String sortCol = "quarter", sortDir = "asc";
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            // The sort column must be one of the names sortQuarterRows knows, which match the
            // columns array used for the header markers below.
            params.put("rows", this.buildQuarterRows(cursors[0], cursors[2], sortCol, sortDir));
            
            // build totals data
            params.put("totals", salesTotals(cursors[1], cursors[3]));
            
            // set sort fields
            String[] columns = new String[]{"quarter", "totalamt", "totalpayment", "totalbalance", "totaltax", "totalcount"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            params.put("sortcol", sortCol);
            html = template.compile(templateSrc).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Renders the Sales Journal, one row per transaction from slot 0 and a totals row from slot 1;
     * rows are not reordered here, so they appear in the order the sales cursor holds them.
     */
    final String renderSalesJournal(Cursor[] cursors) {
        String html = null;
        
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_journal.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("year", year);
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales Journal");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            
            ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            Cursor totalSalesCursor = cursors[0];
            // Every transaction row is read by column name and added with its formatted amounts;
            // tax is kept per row but not added to totals.
            for (int i = 0; cursors != null && i < totalSalesCursor.getCount(); i++) {
                totalSalesCursor.moveToPosition(i);
                // The transaction date is read as a Calendar and formatted with the session's date
                // settings.
                Calendar cdate = AppUtils.getCalendar(totalSalesCursor, "tnxdate");
                String tranNo = AppUtils.getStringColumn(totalSalesCursor, "tnxtranid");
                String tnxid = AppUtils.getStringColumn(totalSalesCursor, "tnxid");
                String customer = AppUtils.getStringColumn(totalSalesCursor, "customer");
                String customerId = AppUtils.getStringColumn(totalSalesCursor, "customer_id");
                Double amt = AppUtils.getDoubleColumn(totalSalesCursor, "tnxamount");
                Double paid = AppUtils.getDoubleColumn(totalSalesCursor, "tnxpaid");
                Double tax = AppUtils.getDoubleColumn(totalSalesCursor, "tnxtaxamt");
                Double owed = AppUtils.getDoubleColumn(totalSalesCursor, "tnxbalance");
                
                Map<String, String> row = new HashMap<String, String>();
                row.put("date", AppUtils.formatDate(sessionState, cdate.getTime()));
                row.put("saleno", tranNo);
                row.put("saleid", tnxid);
                row.put("customer", customer);
                row.put("customerid", customerId);
                row.put("sales", numberFormat.format(amt));
                row.put("paid", numberFormat.format(paid));
                row.put("owed", numberFormat.format(owed));
                row.put("tax", numberFormat.format(tax));
                rows.add(row);
            }
            
            params.put("rows", rows);
            params.put("totalrows", rows.size());
            
            Map<String, String> totals = new HashMap<String, String>();
            Cursor totalSalesTotalsCursor = cursors[1];
            // Each row of the totals cursor overwrites the same keys, so the last row's values are
            // the ones shown.
            for (int i = 0; cursors != null && i < totalSalesTotalsCursor.getCount(); i++) {
                totalSalesTotalsCursor.moveToPosition(i);
                Double fpaid = AppUtils.getDoubleColumn(totalSalesTotalsCursor, "tnxpaid");
                String paid = numberFormat.format(fpaid);
                
                Double famt = AppUtils.getDoubleColumn(totalSalesTotalsCursor, "tnxamount");
                String amt = numberFormat.format(famt);
                
                Double fowed = AppUtils.getDoubleColumn(totalSalesTotalsCursor, "tnxbalance");
                String owed = numberFormat.format(fowed);
                
                totals.put("sales", amt);
                totals.put("paid", paid);
                totals.put("owed", owed);
            }
            params.put("totals", totals);
            
            // set sort fields
            String sortCol = null, sortDir = "asc";
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            String[] columns = new String[]{"tnxdate", "tnxtranid", "customer", "tnxamount", "tnxpaid", "tnxbalance", "tnxtaxamt"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            
            html = template.compile(templateSrc).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return html;
    }
    
    /**
     * Renders Customer Aging as of today, sorting rows by the numeric due amount of the chosen
     * bucket through buildAgingRows.
     */
    final String renderCustomerAging(Cursor[] cursors) {
        String html = null;
        
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_customer_aging.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            // The aging period is a single date, today, rather than a range.
            Calendar cdate = Calendar.getInstance();
            String asOfDate = AppUtils.formatDate(sessionState, cdate.getTime());
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("year", year);
            params.put("period", AppUtils.formatDate(sessionState, cdate.getTime()));
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Customer Aging");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            
            // Default sort is total due descending, which puts the largest balances first.
            String sort = "totaldue", dir = "desc";
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sort = sortFields[0];
                dir = sortFields[1];
            }
            
            params.put("sortcol", sort);
            
            ArrayList<Map<String, Object>> rows = this.buildAgingRows(cursors[0], cursors[2], sort, dir);
            params.put("rows", rows);
            params.put("totalrows", rows.size());
            
            // add total rows if there are customers
            if (rows.size() > 0) {
                params.put("rowexist", true);
            } else {
                params.put("rowexist", false);
            }
            
            // Totals come from the summary cursors in slots 1 and 3, not from adding up the rows
            // built above.
            params.put("totals", agingTotals(cursors[1], cursors[3]));
            
            String[] columns = new String[]{"customer", "totaldue", "days0", "days30", "days60", "days90", "dayspast90"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sort)) {
                    params.put(column + "_sort", dir);
                }
            }
            
            html = template.compile(templateSrc).execute(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Columns of the sales cursor:
     * customerid
     * customer
     * total_sales
     * days0_sales
     * days30_sales
     * days60_sales
     * days90_sales
     * dayspast90_sales
     */
    private Map<String, Object> agingTotals(Cursor sales, Cursor payments) {
        // Returns formatted bucket totals due from the first row of each cursor; an empty sales
        // cursor yields an empty map, which the template renders as blanks.
        Map<String, Object> totals = new HashMap<String, Object>();
        if (sales.moveToFirst()) {
            Double totalSales = AppUtils.getDoubleColumn(sales, "total_sales");
            Double sales0 = AppUtils.getDoubleColumn(sales, "days0_sales");
            Double sales30 = AppUtils.getDoubleColumn(sales, "days30_sales");
            Double sales60 = AppUtils.getDoubleColumn(sales, "days60_sales");
            Double sales90 = AppUtils.getDoubleColumn(sales, "days90_sales");
            Double salesPast90 = AppUtils.getDoubleColumn(sales, "dayspast90_sales");
            
            Double totalPayment = 0d;
            Double payment0 = 0d;
            Double payment30 = 0d;
            Double payment60 = 0d;
            Double payment90 = 0d;
            Double paymentPast90 = 0d;
            
            // Without a payments row every payment bucket stays zero, so each total due equals its
            // sales total.
            if (payments.moveToFirst()) {
                totalPayment = AppUtils.getDoubleColumn(payments, "total_payment");
                payment0 = AppUtils.getDoubleColumn(payments, "days0_payment");
                payment30 = AppUtils.getDoubleColumn(payments, "days30_payment");
                payment60 = AppUtils.getDoubleColumn(payments, "days60_payment");
                payment90 = AppUtils.getDoubleColumn(payments, "days90_payment");
                paymentPast90 = AppUtils.getDoubleColumn(payments, "dayspast90_payment");
            }
            
            // Each bucket total is sales minus payments for that bucket; for example 900 past-90
            // sales and 300 past-90 payments give 600.
            String totalDue = numberFormat.format(totalSales - totalPayment);
            String due0 = numberFormat.format(sales0 - payment0);
            String due30 = numberFormat.format(sales30 - payment30);
            String due60 = numberFormat.format(sales60 - payment60);
            String due90 = numberFormat.format(sales90 - payment90);
            String duePast90 = numberFormat.format(salesPast90 - paymentPast90);
            
            totals.put("totaldue", totalDue);
            totals.put("days0", due0);
            totals.put("days30", due30);
            totals.put("days60", due60);
            totals.put("days90", due90);
            totals.put("dayspast90", duePast90);
        }
        return totals;
    }
    
    /**
     * Returns a map of the six payment buckets for one customer, all zero unless a payments row
     * with the same customerid is found.
     */
    private static Map<String, Object> customerPayments(Cursor payments, Integer customerid) {
        Map<String, Object> payment = new HashMap<String, Object>();
        payment.put("total_payment", 0d);
        payment.put("days0_payment", 0d);
        payment.put("days30_payment", 0d);
        payment.put("days60_payment", 0d);
        payment.put("days90_payment", 0d);
        payment.put("dayspast90_payment", 0d);
        // The scan stops at the first matching row, so only one row per customer is read; the
        // cursor is left at that row or at the last row.
        for (int i = 0; i < payments.getCount(); i++) {
            payments.moveToPosition(i);
            Integer payCustId = AppUtils.getIntColumn(payments, "customerid");
            if (payCustId.intValue() == customerid.intValue()) {
                Double total_payment = AppUtils.getDoubleColumn(payments, "total_payment");
                Double days0_payment = AppUtils.getDoubleColumn(payments, "days0_payment");
                Double days30_payment = AppUtils.getDoubleColumn(payments, "days30_payment");
                Double days60_payment = AppUtils.getDoubleColumn(payments, "days60_payment");
                Double days90_payment = AppUtils.getDoubleColumn(payments, "days90_payment");
                Double dayspast90_payment = AppUtils.getDoubleColumn(payments, "dayspast90_payment");
                payment.put("total_payment", total_payment);
                payment.put("days0_payment", days0_payment);
                payment.put("days30_payment", days30_payment);
                payment.put("days60_payment", days60_payment);
                payment.put("days90_payment", days90_payment);
                payment.put("dayspast90_payment", dayspast90_payment);
                break;
            }
        }
        return payment;
    }
    
    /**
     * Returns the total payment for one month number, or 0 when no payment row has that month;
     * stops at the first match.
     */
    private static Double monthPayment(Cursor totalPayments, Integer month) {
        Double payment = 0d;
        for (int i = 0; i < totalPayments.getCount(); i++) {
            totalPayments.moveToPosition(i);
            Integer paymentMonth = AppUtils.getIntColumn(totalPayments, "month");
            if (paymentMonth.intValue() == month.intValue()) {
                payment = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
                break;
            }
        }
        return payment;
    }
    
    /**
     * Returns the total payment for one quarter number, or 0 when no payment row matches; stops at
     * the first match.
     */
    private static Double quarterPayment(Cursor totalPayments, Integer quarter) {
        Double payment = 0d;
        for (int i = 0; i < totalPayments.getCount(); i++) {
            totalPayments.moveToPosition(i);
            Integer paymentQtr = AppUtils.getIntColumn(totalPayments, "quarter");
            if (paymentQtr.intValue() == quarter.intValue()) {
                payment = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
                break;
            }
        }
        return payment;
    }
    
    /**
     * Returns the payment total for one customer, matching on the "customerId" column, or 0 when
     * none matches.
     */
    private static Double customerPaymentTotal(Cursor totalPayments, Integer customerId) {
        Double payment = 0d;
        for (int i = 0; i < totalPayments.getCount(); i++) {
            totalPayments.moveToPosition(i);
            Integer paymentCustId = AppUtils.getIntColumn(totalPayments, "customerId");
            if (paymentCustId.intValue() == customerId.intValue()) {
                payment = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
                break;
            }
        }
        return payment;
    }
    
    /**
     * Returns the payment total for one year, or 0 when no payment row has that year.
     */
    private static Double yearPayment(Cursor totalPayments, Integer year) {
        Double payment = 0d;
        for (int i = 0; i < totalPayments.getCount(); i++) {
            totalPayments.moveToPosition(i);
            Integer paymentYear = AppUtils.getIntColumn(totalPayments, "year");
            if (paymentYear.intValue() == year.intValue()) {
                payment = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
                break;
            }
        }
        return payment;
    }
    
    /**
     * Writes the Sales By Customer export from the rows and totals built by buildCustomerSalesRows
     * and customerSalesTotals, in the header's column order.
     */
    private String buildSalesByCustomerText(ArrayList<Map<String, Object>> sales, Map<String, Object> totals) {
        String header = "";
        String tsvColumns = "Customer\tSales\tPayment\tBalance\tTax\t#\n";
        Date[] dates = this.getDateRange();
        String period = "Sales By Customer (" + AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]) + ")" + "\n";
        header = period + sessionState.getCompanyName() + "(As of " + AppUtils.formatDate(sessionState, new Date()) + ") " + "\n\n";
        String content = header + tsvColumns;
        if (sales.size() > 0) {
            for (int i = 0; i < sales.size(); i++) {
                String customer = (String) sales.get(i).get("customer");
                String totalamt = (String) sales.get(i).get("totalamt");
                String totalpayment = (String) sales.get(i).get("totalpayment");
                String balance = (String) sales.get(i).get("balance");
                String totaltax = (String) sales.get(i).get("totaltax");
                String totalcount = (String) sales.get(i).get("totalcount");
                content = content + customer + "\t" + totalamt + "\t" + totalpayment + "\t"
                    + balance + "\t" + totaltax + "\t" + totalcount + "\n";
            }
            content = content + "\t" + totals.get("totalamt") + "\t"
                + totals.get("totalpayment") + "\t"
                + totals.get("balance") + "\t"
                + totals.get("totaltax") + "\t"
                + totals.get("totalcount");
        } else {
            content = content + "No records found";
        }
        
        return content;
    }
    
    /**
     * Builds one row of formatted strings per sold item; the rows are not sorted here, so they
     * keep the order of the sales cursor.
     */
    private ArrayList<Map<String, String>> buildItemRows(Cursor totalSales) {
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            String soldItem = AppUtils.getStringColumn(totalSales, "solditem");
            String soldItemId = AppUtils.getStringColumn(totalSales, "solditemid");
            Double itemPrice = AppUtils.getDoubleColumn(totalSales, "itemprice");
            Double soldAmt = AppUtils.getDoubleColumn(totalSales, "soldamt");
            Double soldQty = AppUtils.getDoubleColumn(totalSales, "soldqty");
            Double soldRate = AppUtils.getDoubleColumn(totalSales, "soldrate");
            Double soldTax = AppUtils.getDoubleColumn(totalSales, "soldtax");
            String soldCount = AppUtils.getStringColumn(totalSales, "soldcount");
            
            Map<String, String> row = new HashMap<String, String>();
            row.put("solditem", soldItem);
            row.put("solditemid", soldItemId);
            row.put("itemprice", numberFormat.format(itemPrice));
            row.put("soldamt", numberFormat.format(soldAmt));
            row.put("soldqty", numberFormat.format(soldQty));
            row.put("soldrate", numberFormat.format(soldRate));
            row.put("soldtax", numberFormat.format(soldTax));
            row.put("soldcount", soldCount);
            rows.add(row);
        }
        return rows;
    }
    
    /**
     * Renders Sales By Item from slot 0 for rows and slot 1 for totals; the item report uses no
     * payment cursors.
     */
    String renderSalesByItem(Cursor[] cursors) {
        String html = null;
        
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_by_item.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            // period
            Date[] dates = this.getDateRange();
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("year", year);
            String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
            params.put("period", period);
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales By Item");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            
            ArrayList<Map<String, String>> rows = buildItemRows(cursors[0]);
            if (rows.size() > 0) {
                params.put("rowexist", true);
            } else {
                params.put("rowexist", false);
            }
            
            params.put("rows", rows);
            
            params.put("totalrows", rows.size());
            params.put("totals", itemTotals(cursors[1]));
            
            // set sort fields
            String sortCol = "soldamt", sortDir = "asc";
            // Default sort is sold amount ascending; it only sets the header marker, since the
            // rows are not reordered in this method.
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            String[] columns = new String[]{"solditem", "itemprice", "soldamt", "soldqty", "soldrate", "soldtax", "soldcount"};
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            params.put("sortcol", sortCol);
            
            html = template.compile(templateSrc).execute(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Reads the totals cursor row by row and keeps the last row's values; a null or empty cursor
     * yields an empty map.
     */
    private Map<String, Object> itemTotals(Cursor totalSales) {
        Map<String, Object> totals = new HashMap<String, Object>();
        for (int i = 0; totalSales != null && i < totalSales.getCount(); i++) {
            totalSales.moveToPosition(i);
            String soldamt = numberFormat.format(AppUtils.getDoubleColumn(totalSales, "soldamt"));
            String soldqty = numberFormat.format(AppUtils.getDoubleColumn(totalSales, "soldqty"));
            String soldrate = numberFormat.format(AppUtils.getDoubleColumn(totalSales, "soldrate"));
            String soldtax = numberFormat.format(AppUtils.getDoubleColumn(totalSales, "soldtax"));
            String soldcount = numberFormat.format(AppUtils.getDoubleColumn(totalSales, "soldcount"));
            
            totals.put("soldamt", soldamt);
            totals.put("soldqty", soldqty);
            totals.put("soldrate", soldrate);
            totals.put("soldtax", soldtax);
            totals.put("soldcount", soldcount);
        }
        return totals;
    }
    
    /**
     * Renders Sales By Month for the selected year, limited to one quarter's months when the
     * "quarter" extra is "1" to "4".
     */
    final String renderSalesByMonth(Cursor[] cursors) {
        String html = null;
        
        try {
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_sales_by_month.html"));
            
            Bundle extras = getIntent().getExtras();
            int[] range = new int[]{1, 12};
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            // period
            Date[] dates = this.getDateRange();
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Sales By Month");
            params.put("year", year);
            params.put("app_scheme", this.getString(R.string.app_scheme));
            // The quarter comes straight from the intent extras here, the same value onCreate
            // stores in the quarter field that writeReportFile uses.
            String hint = extras.getString("quarter");
            if (hint != null && !hint.equals("")) {
                if (hint.equals("1")) {
                    range[0] = 1;
                    range[1] = 3;
                }
                if (hint.equals("2")) {
                    range[0] = 4;
                    range[1] = 6;
                }
                if (hint.equals("3")) {
                    range[0] = 7;
                    range[1] = 9;
                }
                if (hint.equals("4")) {
                    range[0] = 10;
                    range[1] = 12;
                }
            }
            String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
            params.put("period", period);
            String sortCol = "month", sortDir = "asc";
            if (sortInfo != null) {
                String[] sortFields = sortInfo.split(" ");
                sortCol = sortFields[0];
                sortDir = sortFields[1];
            }
            
            // build row data
            params.put("rows", this.buildMonthRows(range, cursors[0], cursors[2], sortCol, sortDir));
            
            // build totals data
            params.put("totals", salesTotals(cursors[1], cursors[3]));
            
            // set sort fields
            String[] columns = new String[]{"month", "totalamt", "totalpayment", "totalbalance", "totaltax", "totalcount"};
            // Headers are matched against the sort column so only the sorted one gets a marker.
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(sortCol)) {
                    params.put(column + "_sort", sortDir);
                }
            }
            params.put("sortcol", sortCol);
            
            html = template.compile(templateSrc).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Renders Profit and Loss from the expense lists in the intent extras and the ledger totals in
     * slots 1 and 3; slots 0 and 2 are not read.
     */
    String renderProfitLoss(Cursor[] cursors) {
        String html = null;
        try {
            Bundle extras = this.getIntent().getExtras();
            String dateSpec = this.getDateSpec();
            // The period is resolved here directly from getDateSpec, which for this report is
            // usually a custom range set through the Dates menu.
            DateRange range = new DateRange(dateSpec);
            Date[] dates = range.resolveDates();
            ArrayList<String> categories = extras.getStringArrayList("categories");
            ArrayList<String> amounts = extras.getStringArrayList("amounts");
            String templateSrc = AppUtils.readText(this.getAssets().open("templates/reports/report_profit_loss.html"));
            Mustache.Compiler template = Mustache.compiler().escapeHTML(false).defaultValue("");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentdate", AppUtils.formatDate(sessionState, new Date()));
            params.put("year", year);
            String period = AppUtils.formatDate(sessionState, dates[0]) + " - " + AppUtils.formatDate(sessionState, dates[1]);
            params.put("period", period);
            params.put("companyname", sessionState.getCompanyName());
            params.put("reporttype", "Profit and Loss");
            params.put("app_scheme", this.getString(R.string.app_scheme));
            // The start and end are also passed as millisecond values, which the template can use
            // in links.
            params.put("from", dates[0].getTime());
            params.put("to", dates[1].getTime());
            
            double totalExpenses = 0;
            ArrayList<Map<String, String>> expenses = new ArrayList<Map<String, String>>();
            // Amounts that fail to parse show as 0 and are left out of the total, the same rule
            // writeReportFile applies.
            for (int i = 0; i < categories.size(); i++) {
                String category = categories.get(i);
                Map<String, String> expense = new HashMap<String, String>();
                expense.put("category", category);
                double amount;
                try {
                    amount = Double.valueOf(amounts.get(i));
                    totalExpenses += amount;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    amount = 0;
                }
                expense.put("amount", this.numberFormat.format(amount));
                expenses.add(expense);
            }
            params.put("rows", expenses);
            params.put("totalrows", expenses.size());
            if (expenses.size() > 0) {
                params.put("rowexist", true);
            } else {
                params.put("rowexist", false);
            }
            
            // Slot 1 holds the sales ledger total and slot 3 the payment ledger total.
            Cursor ledgerSales = cursors[1];
            Cursor ledgerPayments = cursors[3];
            Double accruedSales = 0d;
            Double cashSales = 0d;
            if (ledgerSales.moveToFirst()) {
                accruedSales = AppUtils.getDoubleColumn(ledgerSales, "totalamt");
                params.put("accrued_value", this.numberFormat.format(accruedSales));
            }
            if (ledgerPayments.moveToFirst()) {
                cashSales = AppUtils.getDoubleColumn(ledgerPayments, "totalpayment");
                params.put("cash_value", this.numberFormat.format(cashSales));
            }
            // Receivable is accrued minus cash; for example 1000 accrued and 600 cash give 400.
            Double accountReceivable = accruedSales - cashSales;
            params.put("accounts_receivable", this.numberFormat.format(accountReceivable));
            
            Double accruedProfit = accruedSales - totalExpenses;
            Double cashProfit = cashSales - totalExpenses;
            params.put("expense_total", this.numberFormat.format(totalExpenses));
            // The key is spelled "accured_profit" and must match the template's placeholder
            // exactly, otherwise the value renders as an empty string.
            params.put("accured_profit", this.numberFormat.format(accruedProfit));
            params.put("cash_profit", this.numberFormat.format(cashProfit));
            
            html = template.compile(templateSrc).execute(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
    
    /**
     * Returns formatted totals from the first row of each cursor, with payment treated as zero
     * when there is no payment row.
     */
    private Map<String, String> salesTotals(Cursor totalSales, Cursor totalPayments) {
        Map<String, String> totals = new HashMap<String, String>();
        
        if (totalSales.moveToFirst()) {
            Double totalamt = AppUtils.getDoubleColumn(totalSales, "totalamt");
            Double totaltax = AppUtils.getDoubleColumn(totalSales, "totaltax");
            Integer totalcount = AppUtils.getIntColumn(totalSales, "totalcount");
            
            Double totalPay = 0d;
            if (totalPayments.moveToFirst()) {
                totalPay = AppUtils.getDoubleColumn(totalPayments, "totalpayment");
            }
            Double totalbalance = totalamt - totalPay;
            
            totals.put("sales", numberFormat.format(totalamt));
            totals.put("payment", numberFormat.format(totalPay));
            totals.put("taxes", numberFormat.format(totaltax));
            totals.put("count", totalcount.toString());
            totals.put("balance", numberFormat.format(totalbalance));
        } else {
            totals.put("sales", numberFormat.format(0));
            totals.put("payment", numberFormat.format(0));
            totals.put("taxes", numberFormat.format(0));
            totals.put("count", "0");
            totals.put("balance", numberFormat.format(0));
        }
        
        return totals;
    }
    
    /**
     * Resolves the current date spec into dates; callers read the first element as the period
     * start and the second as its end.
     */
    final Date[] getDateRange() {
        String dateSpec = this.getDateSpec();
        DateRange range = new DateRange(dateSpec);
        Date[] dates = range.resolveDates();
        return dates;
    }
    
    /**
     * Builds the date spec (y, q or m offset from now, or a custom range) for the selected period.
     */
    final String getDateSpec() {
        // Later steps override earlier ones, so the spec is, in order of priority, the custom
        // range, then month, then quarter, then year, and "y+0" when none is set.
        Calendar calendar = Calendar.getInstance();
        int currentyear = (int) calendar.get(Calendar.YEAR);
        
        String filevar = null;
        int refYear = 0, refMonth = 0, refQtr = 0;
        // Year becomes an offset from the current year; for example a year one before the current
        // one gives "y-1", the current year "y+0".
        if (this.year != null) {
            refYear = Integer.valueOf(this.year) - currentyear;
            if (refYear >= 0) {
                filevar = "y" + "+" + refYear;
            } else {
                filevar = "y" + refYear;
            }
        }
        
        // The current quarter is the zero-based month divided by 3, plus 1; in May, month index 4
        // gives quarter 2, so quarter "2" gives an offset of 0.
        if (this.quarter != null) {
            refQtr = Integer.valueOf(this.quarter) - (int) (((Calendar.getInstance().get(Calendar.MONTH)) / 3) + 1);
            
            if (refYear != 0) {
                // Each year of difference adds four quarters; quarter "2" of the previous year,
                // asked in May, gives 0 plus -4, so "q-4".
                refQtr += ((refYear * 12) / 3);
            }
            if (refQtr >= 0) {
                filevar = "q" + "+" + refQtr;
            } else {
                filevar = "q" + refQtr;
            }
        }
        
        if (this.month != null) {
            // this.month is 1-based while Calendar.MONTH is 0-based, hence the - 1 below. For
            // example, month "3" in May (MONTH 4) gives refMonth -2 and "m-2".
            refMonth = Integer.valueOf(this.month) - 1 - Calendar.getInstance().get(Calendar.MONTH);
            // Each year of difference adds twelve months; month "3" of the previous year, asked in
            // May, gives -12 plus -2, so "m-14".
            if (refYear != 0) {
                refMonth = refYear * 12 + refMonth;
            }
            if (refMonth >= 0) {
                filevar = "m" + "+" + refMonth;
            } else {
                filevar = "m" + refMonth;
            }
        }
        
        // A custom range string from the "customdate" extra is used as it stands and wins over all
        // other settings.
        if (this.customDate != null) {
            filevar = this.customDate;
        }
        
        if (filevar == null) {
            filevar = "y+0";
        }
        return filevar;
    }
    
    /**
     * Handles links clicked in the report page; the details map holds the link's values by
     * position, starting at 0.
     */
    @Override
    public final void onReportLinkSelected(String viewName, Map<Integer, String> details) {
        if ("SORTCOLUMN".equals(viewName)) {
            String column = details.get(0);
            String dir = details.get(1);
            // The link sends the current direction, so it is flipped here: "asc" becomes "desc"
            // and anything else, including null, becomes "asc".
            if ("asc".equals(dir)) {
                dir = "desc";
            } else {
                dir = "asc";
            }
            // setSortInfo stores the new sort and reloads the report.
            ReportSalesJsBridge bridge = new ReportSalesJsBridge(this, this);
            bridge.activity.setSortInfo(column + " " + dir);
        }
        // A year link opens the quarter report for that year in a new activity; this one stays
        // open.
        if ("TO_QUARTERSALES".equals(viewName)) {
            String year = details.get(0);
            ReportSalesJsBridge bridge = new ReportSalesJsBridge(this, this);
            Bundle details2 = new Bundle();
            details2.putString("year", year);
            AppUtils.startReport(bridge.activity, ReportType.SALES_BY_QTR, details2);
        }
        // A month link passes the year and the second value to the bridge's openSalesByMonth.
        if ("TO_MONTHSALES".equals(viewName)) {
            String year = details.get(0);
            String month = details.get(1);
            ReportSalesJsBridge bridge = new ReportSalesJsBridge(this, this);
            bridge.openSalesByMonth(year, month);
        }
        // This link is handled the same way as a month link.
        if ("TO_RECORD".equals(viewName)) {
            String year = details.get(0);
            String month = details.get(1);
            ReportSalesJsBridge bridge = new ReportSalesJsBridge(this, this);
            bridge.openSalesByMonth(year, month);
        }
    }
    
    /**
     * Handles results of activities started from this screen by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 reloads the report only when the other screen returned OK, but always
            // rebuilds the menu.
            case 1:
                if (resultCode == RESULT_OK) {
                    this.loadReport();
                }
                this.supportInvalidateOptionsMenu();
                break;
            // Request 2 is the date range picker started by the Dates menu item.
            case 2:
                if (resultCode == RESULT_OK) {
                    
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String startDate = extras.getString("from");
                        String endDate = extras.getString("to");
                        
                        // If either end is blank, both ends are replaced by the month-to-date
                        // range in milliseconds.
                        if (AppUtils.isBlank(startDate) || AppUtils.isBlank(endDate)) {
                            DateRange emptyRange = new DateRange("mtd");
                            long[] dateStartMillis = emptyRange.resolveMillis();
                            startDate = String.valueOf(dateStartMillis[0]);
                            endDate = String.valueOf(dateStartMillis[1]);
                        }
                        
                        // The custom spec joins both millisecond values with underscores;
                        // getDateSpec passes it on unchanged through the customDate field.
                        String customDate = "custom_" + startDate + "_" + endDate;
                        Bundle details = new Bundle();
                        details.putString("customdate", customDate);
                        AppUtils.startReport(this, ReportType.PROFIT_LOSS, details);
                        // A fresh profit and loss report with the new range replaces this
                        // activity.
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads the report settings from the intent extras, fills in a default year, sets up the
     * WebView with the link client and the JavaScript bridge, sets the title for the report type
     * and starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, which is when the activity's theme has to be
        // set to affect its views.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(sessionState.getCompanyName());
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setTitle("Summary Report");
        
        // create layout
        this.setContentView(R.layout.activity_report_sales);
        
        Bundle extras = this.getIntent().getExtras();
        
        // The "sales_type" extra must be present, since salesType.equals is called on it below.
        customer = extras.getString("customer");
        item = extras.getString("item");
        salesType = extras.getString("sales_type");
        year = extras.getString("year");
        month = extras.getString("month");
        quarter = extras.getString("quarter");
        customDate = extras.getString("customdate");
        dateColumn = extras.getString("datecol");
        
        // With no year given, the year of the company's last sale date is used; with no sales, the
        // year of the start of the current date spec.
        if (this.year == null || this.year.equals("")) {
            Date[] dates = session.getYearRange(sessionState.getCompanyId());
            Calendar calendar = Calendar.getInstance();
            if (dates[1] != null) {
                calendar.setTime(dates[1]);
                this.year = String.valueOf(calendar.get(Calendar.YEAR));
            } else {
                // At this point year is still null, so getDateSpec uses month, quarter or custom
                // range if given and otherwise "y+0", the current year.
                dates = this.getDateRange();
                calendar = Calendar.getInstance();
                calendar.setTime(dates[0]);
                this.year = calendar.get(Calendar.YEAR) + "";
            }
        }
        
        // A sort chosen before a configuration change is restored before the first load.
        if (savedInstanceState != null) {
            this.sortInfo = savedInstanceState.getString("sortInfo");
        }
        
        this.reportView = (WebView) this.findViewById(R.id.rpt_view);
        // register with report link listener
        final ReportLinkWebViewClient client = new ReportLinkWebViewClient();
        // The client forwards report link clicks to onReportLinkSelected through the listener set
        // here.
        client.setListener(this);
        this.reportView.setWebViewClient(client);
        
        // configure web settings
        WebSettings settings = this.reportView.getSettings();
        // Zoom controls let wide tables be scaled; JavaScript is enabled and the bridge object is
        // exposed to the page under the name "Android".
        settings.setBuiltInZoomControls(true);
        // Enable Javascript
        settings.setJavaScriptEnabled(true);
        // register the JavaScript bridge
        this.reportView.addJavascriptInterface(new ReportSalesJsBridge(this, this), "Android");
        
        // Each known report type replaces the company name set as title earlier; an unknown type
        // keeps the company name.
        if (salesType.equals("sales_total")) {
            actionBar.setTitle("Sales Total");
        }
        if (salesType.equals("number_of_sales")) {
            actionBar.setTitle("Number Of Sales");
        }
        if (salesType.equals("average_sales")) {
            actionBar.setTitle("Average Sales");
        }
        if (salesType.equals("largest_sale")) {
            actionBar.setTitle("Largest Sale");
        }
        if (salesType.equals("first_quarter")) {
            actionBar.setTitle("1st Quarter Sales");
        }
        if (salesType.equals("second_quarter")) {
            actionBar.setTitle("2nd Quarter Sales");
        }
        if (salesType.equals("third_quarter")) {
            actionBar.setTitle("3rd Quarter Sales");
        }
        if (salesType.equals("fourth_quarter")) {
            actionBar.setTitle("4th Quarter Sales");
        }
        if (salesType.equals("sales_by_month")) {
            actionBar.setTitle("Sales By Month");
        }
        if (salesType.equals("sales_by_quarter")) {
            actionBar.setTitle("Sales By Quarter");
        }
        if (salesType.equals("sales_by_year")) {
            actionBar.setTitle("Sales By Year");
        }
        if (salesType.equals("sales_by_customer")) {
            actionBar.setTitle("Sales By Customer");
        }
        if (salesType.equals("sales_journal")) {
            actionBar.setTitle("Sales Journal");
        }
        if (salesType.equals("customer_aging")) {
            actionBar.setTitle("Customer Aging");
        }
        if (salesType.equals("sales_by_item")) {
            actionBar.setTitle("Sales By Item");
        }
        if (salesType.equals("profit_loss")) {
            actionBar.setTitle("Profit and Loss");
        }
        // The report is loaded once the view and all fields are ready, since loading reads them.
        this.loadReport();
    }
    
    /**
     * Builds the action bar: a Scroll submenu, a Year submenu for reports that filter by year,
     * Dates and Help for profit and loss, and a More submenu with the export entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Several submenus use item id 0, so onOptionsItemSelected ignores id 0 through its
        // default case.
        SubMenu scrollMenu = menu.addSubMenu(0, 0, 0, "Scroll");
        MenuItemCompat.setShowAsAction(scrollMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Top has id 4 and Bottom id 3; onOptionsItemSelected maps them to pageUp and pageDown.
        scrollMenu.add(0, 4, 0, "Top");
        scrollMenu.add(0, 3, 0, "Bottom");
        
        // year picker is not offered for the yearly, aging and profit and loss reports
        if (!"sales_by_year".equals(salesType) && !"customer_aging".equals(salesType) && !"profit_loss".equals(salesType)) {
            // Year entries use group 9 with the year itself as item id, which is how
            // onOptionsItemSelected tells them apart.
            SubMenu yearMenu = menu.addSubMenu(0, 0, 0, "Year");
            MenuItemCompat.setShowAsAction(yearMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // years with sales
            Cursor years = session.getYears(sessionState.getCompanyId());
            
            for (int m = 0; m < years.getCount(); m++) {
                years.moveToPosition(m);
                Integer year = AppUtils.getIntColumn(years, "year");
                // One entry per year that has sales; the years cursor is closed right after the
                // loop.
                yearMenu.add(9, year.intValue(), 0, year.toString());
            }
            years.close();
        }
        
        // add the options menu
        if ("profit_loss".equals(salesType)) {
            // Dates (id 11) opens the date range picker and Help (id 12) opens a web page.
            MenuItem adjust = menu.add(0, 11, 0, "Dates");
            MenuItemCompat.setShowAsAction(adjust, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem help = menu.add(0, 12, 0, "Help");
            MenuItemCompat.setShowAsAction(help, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        // add the More menu
        SubMenu moreMenu = menu.addSubMenu(0, 0, 0, "More");
        MenuItem moreMenuItem = moreMenu.getItem();
        moreMenuItem.setIcon(R.drawable.actbar_navigation_expand);
        MenuItemCompat.setShowAsAction(moreMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Export (id 5) and email (id 8) both create an export file and start the same export
        // task, differing only in its final flag.
        moreMenu.add(0, 5, 0, "Export results");
        moreMenu.add(Menu.NONE, 8, 0, "Email CSV results");
        return true;
    }
    
    /**
     * Dispatches menu choices; every path returns true, marking the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle details;
        // Group 9 items are years; the item id is the chosen year.
        if (item.getGroupId() == 9) {
            String year = String.valueOf(item.getItemId());
            if (this.salesType != null) {
                // The report type is mapped from salesType; for a type not listed here it stays
                // null when passed to startReport.
                ReportType type = null;
                if ("sales_by_quarter".equals(this.salesType)) {
                    type = ReportType.SALES_BY_QTR;
                }
                if ("sales_by_month".equals(this.salesType)) {
                    type = ReportType.SALES_BY_MONTH;
                }
                if ("sales_by_customer".equals(this.salesType)) {
                    type = ReportType.SALES_BY_CUSTOMER;
                }
                if ("sales_by_item".equals(this.salesType)) {
                    type = ReportType.SALES_BY_ITEM;
                }
                if ("customer_aging".equals(this.salesType)) {
                    type = ReportType.CUSTOMER_AGING;
                }
                if ("profit_loss".equals(this.salesType)) {
                    type = ReportType.PROFIT_LOSS;
                }
                
                details = new Bundle();
                details.putString("quarter", this.quarter);
                details.putString("year", year);
                AppUtils.startReport(this, type, details);
            }
            // The current activity finishes after starting the report for the new year.
            finish();
        } else {
            switch (item.getItemId()) {
                // Id 2 clears the sort, returning the report to its default order, and reloads.
                case 2:
                    this.setSortInfo(null);
                    break;
                // pageDown and pageUp with true jump to the bottom and top of the page.
                case 3:
                    reportView.pageDown(true);
                    break;
                case 4:
                    reportView.pageUp(true);
                    break;
                case 5:
                    // A null file means createExportFile already showed an error, so no export
                    // starts.
                    File exportFile = this.createExportFile(this);
                    if (exportFile != null) {
                        ReportExportTask exportTask = new ReportExportTask(this, this, exportFile, "csv", "Report was saved to sdcard.", "Failed to export the report.", false);
                        exportTask.execute();
                    }
                    break;
                case 8:
                    File csvFile = this.createExportFile(this);
                    if (csvFile != null) {
                        // Same as the export entry, but with the final flag set to true.
                        ReportExportTask exportTask = new ReportExportTask(this, this, csvFile, "csv", "Report was saved to sdcard.", "Failed to export the report.", true);
                        exportTask.execute();
                    }
                    break;
                case 11:
                    // The picker starts from the current period and returns through
                    // onActivityResult with request code 2.
                    Date[] dates = this.getDateRange();
                    AppUtils.showDateRangePicker(this, String.valueOf(dates[0].getTime()), String.valueOf(dates[1].getTime()), 2);
                    break;
                case 12:
                    // help is only shown in the profit and loss report
                    if ("profit_loss".equals(salesType)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/expenses"));
                        startActivity(viewIntent);
                    }
                    break;
                case android.R.id.home:
                    this.finish();
                    break;
                default:
                    break;
            }
        }
        return true;
    }
    
    /**
     * Saves the current sort so onCreate can restore it after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sortInfo", this.sortInfo);
    }
    
}
