/*
 * Drives a monthly tax report screen through the ReportBaseGridActivity hooks. exportCsv and
 * buildReportText each run the same pair of monthly tax queries for the current search filter and
 * company: a data cursor and a rows cursor. Both cursors go to a writer that is driven by column
 * declarations, and the cursors are closed once the writer finishes. onCreate applies the theme
 * and rewrites saved report criteria so their column names read "taxrates". Only after that does
 * it set up and load the report.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.IOException;
import java.util.Map;

public class ReportMonthlyTaxes extends ReportBaseGridActivity {

    @Override
    protected final boolean exportCsv(String fileLocation, String charset) {
        // The cast assumes the base class holds a SalesSearchFilter; any other filter type throws
        // ClassCastException here.
        SalesSearchFilter csvSearchFilter = (SalesSearchFilter) searchFilter;
        // The data cursor and the rows cursor come from the same filter and company and are handed
        // to CsvExporter together.
        Cursor csvCursorData = db.queryMonthlyTaxData(csvSearchFilter, sessionState.getCompanyId());
        Cursor csvCursorRows = db.queryMonthlyTaxRows(csvSearchFilter, sessionState.getCompanyId());
        boolean success = false;

        CsvExporter csvExporter = null;
        try {
            // Columns are declared first, then writeHeader and writeRows run. The constant and
            // detail columns that follow are set up for the writeDetailRows pass and repeat the
            // four header fields in header order.
            csvExporter = new CsvExporter(this, sessionState, csvCursorData, csvCursorRows,
                    fileLocation, charset)
                    .addColumn("month", "Month", 1)
                    .addColumn("taxrates", "Tax Rate(%)", 1)
                    .addColumn("taxamount", "Tax Amount", 7)
                    .addColumn("tranamount", "Sale Amount", 7).writeHeader()
                    .writeRows().addConstantColumn("month").addConstantColumn("taxrates")
                    .addDetailColumn("taxamount", "taxamount", 7)
                    .addDetailColumn("tranamount", "tranamount", 7).writeDetailRows();
            // Reached only when every step of the export chain returned without an IOException.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException the stack trace and message are logged and success stays false, so
            // the caller sees the failure as a false return.
            Log.e("ReportMonthlyTaxes", "Failed to create the csv file. Reason: " + e.getMessage());
        } finally {
            if (csvExporter != null) {
                csvExporter.closeWriter();
            }
        }

        // The cursors are closed after the writer, on both the success and the failure path; the
        // null checks cover a query that gave back no cursor.
        if (csvCursorData != null) {
            csvCursorData.close();
        }
        if (csvCursorRows != null) {
            csvCursorRows.close();
        }
        return success;
    }

    @Override
    protected final String buildReportText(String reportTitle) {
        SalesSearchFilter htmlSearchFilter = (SalesSearchFilter) searchFilter;
        Cursor htmlCursor = db.queryMonthlyTaxData(htmlSearchFilter, sessionState.getCompanyId());
        Cursor htmlRowCursor = db.queryMonthlyTaxRows(htmlSearchFilter, sessionState.getCompanyId());

        // The builder runs in a fixed order: column definitions, then writeHeader with the first
        // sort field, then row cells and writeRows, then footer cells and writeFooter, and getHtml
        // returns the finished text.
        String text = new HtmlReportBuilder(this, sessionState, htmlCursor, dbHelper, reportTitle)
                .setRowCursor(htmlRowCursor)
                .addColumn("month", "Month", 1)
                .addFormattedColumn("taxrates", "Tax Rate(%)", 1, 5)
                .addFormattedColumn("taxamount", "Tax Amount", 7, 5)
                .addFormattedColumn("tranamount", "Sale Amount", 7, 5)
                .writeHeader(searchFilter.getSort1())
                .addRowCell("month")
                .addRowCell("taxrates")
                .addRowValueCell("taxamount", "taxamount", 7, 5)
                .addRowValueCell("tranamount", "tranamount", 7, 5)
                .writeRows()
                .startFooter()
                .addFooterCell("month")
                .addFooterCell("taxrates")
                .addFooterValueCell("taxamount", "taxamount", 7, 5)
                .addFooterValueCell("tranamount", "tranamount", 7, 5)
                .writeFooter().getHtml();

        // The cursors are closed only after getHtml has produced the text, because the builder was
        // given both of them.
        if (htmlCursor != null) {
            htmlCursor.close();
        }
        if (htmlRowCursor != null) {
            htmlRowCursor.close();
        }
        return text;
    }

    @Override
    protected final String getReportCriteria() {
        return AppUtils.getDefaultCriteria(db, Long.valueOf(sessionState.getCompanyId()));
    }

    @Override
    protected final Integer getSortFieldsResId() {
        // Sort and filter pickers share one field list; getFilterFieldsResId returns the same
        // array.
        return R.array.sort_rpt_monthlytaxes_fields;
    }

    @Override
    protected final Integer getFilterFieldsResId() {
        return R.array.sort_rpt_monthlytaxes_fields;
    }

    @Override
    protected final int[] getHiddenViewIds() {
        return null;
    }

    @Override
    protected final String getTitleWithSuffix() {
        // Reads the raw title from reportInfo and passes it through formatTitle; getReportTitle
        // returns the same value unformatted.
        String rptTitle = AppUtils.getString(reportInfo, "rpt_title");
        return AppUtils.formatTitle(rptTitle, " ", 0);
    }

    @Override
    protected final String getReportTitle() {
        return AppUtils.getString(reportInfo, "rpt_title");
    }

    @Override
    public final void applyColumnTitles(String titleString, Map<Integer, String> columnTitleMap) {
        super.applyColumnTitles(titleString, columnTitleMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the layout is inflated
        // with it.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Update the column names stored in saved report criteria
        long oldReportId = db.getOldReportId();
        // Each saved report this query returns has its sort1, sort2 and column list passed through
        // pluralizeTaxrateName, and the result is stored back as JSON under the same _id.
        Cursor reportCursor = db.queryReports(oldReportId, 2, "taxrates");
        if (reportCursor.moveToFirst()) {
            // One ContentValues object is reused across rows. clear() keeps one row's values from
            // leaking into the next update.
            ContentValues cv7 = new ContentValues();
            for (int iii = 0; iii < reportCursor.getCount(); iii++) {
                reportCursor.moveToPosition(iii);
                String rowId = AppUtils.getString(reportCursor, "_id");
                String savedCriteria = AppUtils.getString(reportCursor, "rpt_criteria");
                SalesSearchFilter ssf1 = new SalesSearchFilter(savedCriteria);
                // For example, a stored sort value "taxrate" becomes "taxrates".
                ssf1.setSort1(pluralizeTaxrateName(ssf1.getSort1()));
                ssf1.setSort2(pluralizeTaxrateName(ssf1.getSort2()));
                ssf1.setCols(pluralizeTaxrateName(ssf1.getCols()));
                String criteria1 = ssf1.toJson();
                cv7.clear();
                cv7.put("_id", rowId);
                cv7.put("rpt_criteria", criteria1);
                db.updateReport(cv7);
            }
        }
        // The cursor is closed on both branches, including when it returned no rows.
        reportCursor.close();

        // The report is set up from the saved instance state only after the stored criteria have
        // been rewritten.
        initReport(savedInstanceState);
        loadReport();
    }

    /**
     * "taxrate" contains no regex metacharacters, so replaceAll swaps every literal occurrence. s
     * must not be null, or the call throws NullPointerException.
     */
    private static String pluralizeTaxrateName(String s) {
        String result = s.replaceAll("taxrate", "taxrates");
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(this, id);
    }

    @Override
    public void onMoreClick(View view) {
        // On first show, showDialog builds dialog id 2 through onCreateDialog, which passes it to
        // createDialog.
        showDialog(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveReportState writes into the same bundle that onCreate later hands to initReport.
        saveReportState(outState);
    }
}
