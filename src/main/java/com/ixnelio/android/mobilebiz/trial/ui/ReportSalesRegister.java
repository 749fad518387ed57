/*
 * Drives a sales register report screen through the ReportBaseGridActivity hooks. exportCsv and
 * buildReportText both run the sales data and rows queries for the current filter and company.
 * Each declares the fixed transaction columns plus one "t."-prefixed column per company custom
 * field, then writes the header, the row or detail pass and the footer in one shared column order.
 * onCreate first rewrites saved report criteria so old column names carry the "tnx" prefix. It
 * then resets the criteria of the report found by queryReport to the company defaults, and only
 * after that sets up and loads the report.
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
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ReportSalesRegister extends ReportBaseGridActivity {
    
    @Override
    protected final boolean exportCsv(String fileLocation, String charset) {
        // Starts false and becomes true only after writeDetailRows returns.
        boolean success = false;

        // The cast assumes the base class holds a SalesSearchFilter; any other filter type throws
        // ClassCastException here.
        SalesSearchFilter csvSearchFilter = (SalesSearchFilter) searchFilter;
        Cursor csvCursorData = db.querySalesData(csvSearchFilter, sessionState.getCompanyId());
        Cursor csvCursorRows = db.querySalesRows(csvSearchFilter, sessionState.getCompanyId());
            
        CsvExporter csvExporter = null;
        try {
            // The fixed columns run from dates and ids, through the five amount columns, to memo,
            // term days, bill address and the processed flag. The detail pass repeats this order.
            csvExporter = new CsvExporter(this, sessionState, csvCursorData, csvCursorRows, fileLocation, charset)
                    .addColumn("tnxdate", "Date", 2)
                    .addColumn("tnxduedate", "Due Date", 2)
                    .addColumn("tnxtranid", "Sale", 1)
                    .addColumn("tnxcreatedfrom", "Created From", 1)
                    .addColumn("customer", "Customer", 1)
                    .addColumn("customer_id", "Customer ID", 1)
                    .addColumn("project", "Project", 1)
                    .addColumn("tnxstatus", "Status", 1)
                    .addColumn("tnxamount", "Amount", 7)
                    .addColumn("tnxtaxamount", "Tax", 7)
                    .addColumn("tnxdiscount", "Discount", 7)
                    .addColumn("tnxpaid", "Paid", 7)
                    .addColumn("tnxbalance", "Balance", 7)
                            
                    .addColumn("tnxmemo", "Memo", 1)
                    .addColumn("tnxtermdays", "Term Days", 5)
                    .addColumn("tnxbilladdress", "Bill Address", 1)
                    .addColumn("tnxprocessed", "Is Processed", 3);
            
            // Fetched once and reused for the detail pass, so custom columns keep their header
            // order there.
            ArrayList<ReportField> customFields = db.getCustomFields(sessionState.getCompanyId());
            for(ReportField field : customFields) {
                // For example, a custom field named "region" becomes the column "t.region", with
                // the field's own label and type.
                csvExporter.addColumn("t." + field.getName(), field.getLabel(), field.getType());
            }
                        
            // writeHeader runs after the custom columns are added, so they follow tnxprocessed in
            // the header.
            csvExporter.writeHeader();
            // In the detail pass the five amount columns are detail columns and every other column
            // is a constant, listed in the same order as the header.
            csvExporter.writeRows()
                    .addConstantColumn("tnxdate")
                    .addConstantColumn("tnxduedate")
                    .addConstantColumn("tnxtranid")
                    .addConstantColumn("tnxcreatedfrom")
                    .addConstantColumn("customer")
                    .addConstantColumn("customer_id")
                    .addConstantColumn("project")
                    .addConstantColumn("tnxstatus")
                    .addDetailColumn("tnxamount", "tnxamount", 7)
                    .addDetailColumn("tnxtaxamount", "tnxtaxamount", 7)
                    .addDetailColumn("tnxdiscount", "tnxdiscount", 7)
                    .addDetailColumn("tnxpaid", "tnxpaid", 7)
                    .addDetailColumn("tnxbalance", "tnxbalance", 7)
                    
                    .addConstantColumn("tnxmemo")
                    .addConstantColumn("tnxtermdays")
                    .addConstantColumn("tnxbilladdress")
                    .addConstantColumn("tnxprocessed");
                    
            for(ReportField field : customFields) {
                // Custom fields are added as constant columns after the fixed ones, matching their
                // header position.
                csvExporter.addConstantColumn("t." + field.getName());
            }
                
            // writeDetailRows runs only once every column for the detail pass has been declared.
            csvExporter.writeDetailRows();

            success = true;
        } catch (IOException e) {
            // An IOException is logged and leaves success false.
            e.printStackTrace();
            Log.e("ReportSalesRegister", "Failed to create the csv file. Reason: " + e.getMessage());
        } finally {
            if(csvExporter != null)
                csvExporter.closeWriter();
        }
        
        // Both cursors are closed after the writer, whether or not the export succeeded.
        if(csvCursorData != null)
            csvCursorData.close();
        if(csvCursorRows != null)
            csvCursorRows.close();

        return success;
    }

    @Override
    protected final String buildReportText(String reportTitle) {
        SalesSearchFilter htmlSearchFilter = (SalesSearchFilter) searchFilter;
        Cursor htmlCursor = db.querySalesData(htmlSearchFilter, sessionState.getCompanyId());
        Cursor htmlRowCursor = db.querySalesRows(htmlSearchFilter, sessionState.getCompanyId());

        // Four columns are links, each given two more names: tnxtype/tnxid for Sale,
        // tnxlinktype/tnxlinkid for Created From, entitytype/customerid for Customer and
        // projtype/projectid for Project.
        HtmlReportBuilder htmlReportBuilder = new HtmlReportBuilder(this, sessionState, htmlCursor, dbHelper, reportTitle)
                .setRowCursor(htmlRowCursor)
                .addColumn("tnxdate", "Date", 2)
                .addColumn("tnxduedate", "Due Date", 2)
                .addLinkColumn("tnxtranid", "Sale", 1, "tnxtype", "tnxid")
                .addLinkColumn("tnxcreatedfrom", "Created From", 1, "tnxlinktype", "tnxlinkid")
                .addLinkColumn("customer", "Customer", 1, "entitytype", "customerid")
                .addFormattedColumn("customer_id", "Customer ID", 1, 5)
                .addLinkColumn("project", "Project", 1, "projtype", "projectid")
                .addColumn("tnxstatus", "Status", 1)
                .addFormattedColumn("tnxamount", "Amount", 7, 5)
                .addFormattedColumn("tnxtaxamount", "Tax", 7, 5)
                .addFormattedColumn("tnxdiscount", "Discount", 7, 5)
                .addFormattedColumn("tnxpaid", "Paid", 7, 5)
                .addFormattedColumn("tnxbalance", "Balance", 7, 5)
                
                .addColumn("tnxmemo", "Memo", 1)
                .addFormattedColumn("tnxtermdays", "Term Days", 5, 1)
                .addColumn("tnxbilladdress", "Bill Address", 1)
                .addColumn("tnxprocessed", "Is Processed", 3);
        
        // The same custom field list supplies columns, row cells and footer cells, so each pass
        // has one cell per custom column in the same order.
        ArrayList<ReportField> customFields = db.getCustomFields(sessionState.getCompanyId());
        for(ReportField field : customFields) {
            htmlReportBuilder.addColumn("t." + field.getName(), field.getLabel(), field.getType());
        }
                
        // The header is written once every column, custom ones included, is declared, and the
        // first sort field is passed along.
        htmlReportBuilder.writeHeader(searchFilter.getSort1());
        // Row cells follow the header's column order. The five amount columns use value cells; all
        // others use plain cells.
        htmlReportBuilder
                .addRowCell("tnxdate")
                .addRowCell("tnxduedate")
                .addRowCell("tnxtranid")
                .addRowCell("tnxcreatedfrom")
                .addRowCell("customer")
                .addRowCell("customer_id")
                .addRowCell("project")
                .addRowCell("tnxstatus")
                .addRowValueCell("tnxamount", "tnxamount", 7, 5)
                .addRowValueCell("tnxtaxamount", "tnxtaxamount", 7, 5)
                .addRowValueCell("tnxdiscount", "tnxdiscount", 7, 5)
                .addRowValueCell("tnxpaid", "tnxpaid", 7, 5)
                .addRowValueCell("tnxbalance", "tnxbalance", 7, 5)
                
                .addRowCell("tnxmemo")
                .addRowCell("tnxtermdays")
                .addRowCell("tnxbilladdress")
                .addRowCell("tnxprocessed");
        
        for(ReportField field : customFields) {
            htmlReportBuilder.addRowCell("t." + field.getName());
        }
                
        htmlReportBuilder.writeRows();
        // Footer values are given only for the five amount columns; every other footer cell is
        // plain, keeping one footer cell per column.
        htmlReportBuilder.startFooter()
                .addFooterCell("tnxdate")
                .addFooterCell("tnxduedate")
                .addFooterCell("tnxtranid")
                .addFooterCell("tnxcreatedfrom")
                .addFooterCell("customer")
                .addFooterCell("customer_id")
                .addFooterCell("project")
                .addFooterCell("tnxstatus")
                .addFooterValueCell("tnxamount", "tnxamount", 7, 5)
                .addFooterValueCell("tnxtaxamount", "tnxtaxamount", 7, 5)
                .addFooterValueCell("tnxdiscount", "tnxdiscount", 7, 5)
                .addFooterValueCell("tnxpaid", "tnxpaid", 7, 5)
                .addFooterValueCell("tnxbalance", "tnxbalance", 7, 5)
                
                .addFooterCell("tnxmemo")
                .addFooterCell("tnxtermdays")
                .addFooterCell("tnxbilladdress")
                .addFooterCell("tnxprocessed");
        
        for(ReportField field : customFields) {
            htmlReportBuilder.addFooterCell("t." + field.getName());
        }
        
        htmlReportBuilder.writeFooter();
        
        // The cursors are closed after writeFooter, and getHtml is called last to return the built
        // text.
        if (htmlCursor != null) {
            htmlCursor.close();
        }
        if(htmlRowCursor != null) {
            htmlRowCursor.close();
        }
        return htmlReportBuilder.getHtml();
    }

    @Override
    protected final String getReportCriteria() {
        // Uses the company default criteria, converted by toSalesCriteria for this report.
        return AppUtils.toSalesCriteria(AppUtils.getDefaultCriteria(db, sessionState.getCompanyId()));
    }

    @Override
    protected final Integer getSortFieldsResId() {
        // Sort and filter pickers share one field list.
        return R.array.sort_rpt_customersales_fields;
    }

    @Override
    protected final Integer getFilterFieldsResId() {
        return R.array.sort_rpt_customersales_fields;
    }

    @Override
    protected final int[] getHiddenViewIds() {
        return null;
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
        // prefixTnxColumnNames, and the result is stored back as JSON under the same _id.
        Cursor reportCursor = db.queryReports(oldReportId, 1, "tnxdate");
        if (reportCursor.moveToFirst()) {
            // One ContentValues object is reused for every update, including the reset below.
            // clear() keeps one row's values from leaking into the next update.
            ContentValues cv = new ContentValues();
            
            for (int iii = 0;iii < reportCursor.getCount(); iii++) {
                reportCursor.moveToPosition(iii);
                String rowId = AppUtils.getString(reportCursor, "_id");
                String savedCriteria = AppUtils.getString(reportCursor, "rpt_criteria");
                SalesSearchFilter ssf = new SalesSearchFilter(savedCriteria);
                // For example, a stored sort value "trandate" becomes "tnxdate", and "amount"
                // becomes "tnxamount".
                ssf.setSort1(prefixTnxColumnNames(ssf.getSort1()));
                ssf.setSort2(prefixTnxColumnNames(ssf.getSort2()));
                ssf.setCols(prefixTnxColumnNames(ssf.getCols()));
                String criteria = ssf.toJson();
                cv.clear();
                cv.put("_id", rowId);
                cv.put("rpt_criteria", criteria);
                db.updateReport(cv);
            }

            // After the rewrite, the report returned by queryReport for the same id gets its
            // criteria replaced by the defaults from getReportCriteria. This step runs only when
            // the first query returned at least one row.
            Cursor reportC1= db.queryReport(oldReportId, 1);
            if (reportC1.moveToFirst()) {
                cv.clear();
                cv.put("_id", AppUtils.getString(reportC1, "_id"));
                cv.put("rpt_criteria", getReportCriteria());
                db.updateReport(cv);
            }
            // reportC1 is opened and closed inside the branch, so it exists only when the rewrite
            // ran.
            reportC1.close();
        }
        // reportCursor is closed on both branches, including when it returned no rows.
        reportCursor.close();

        // The report is set up from the saved instance state only after the stored criteria have
        // been rewritten and reset.
        initReport(savedInstanceState);
        loadReport();
    }
    
    /**
     * The replacements match whole column names only, so a name that already carries the "tnx"
     * prefix is left alone and running the method twice gives the same result.
     */
    private static String prefixTnxColumnNames(String s) {
        // s must not be null, or the first replaceAll throws NullPointerException. Each pattern is
        // anchored by \b on both sides, so "tnxtranid" is left as is: no boundary lies between "x"
        // and "t".
        String result = s.replaceAll("\\btranid\\b", "tnxtranid");
        result = result.replaceAll("\\btrandate\\b", "tnxdate");
        result = result.replaceAll("\\bcreatedfrom\\b", "tnxcreatedfrom");
        result = result.replaceAll("\\bstatus\\b", "tnxstatus");
        result = result.replaceAll("\\btaxamount\\b", "tnxtaxamount");
        // Running after the taxamount step does no harm. \b finds no boundary inside "taxamount"
        // or "tnxtaxamount", so only a standalone "amount" becomes "tnxamount".
        result = result.replaceAll("\\bamount\\b", "tnxamount");
        result = result.replaceAll("\\bpaid\\b", "tnxpaid");
        result = result.replaceAll("\\bbalance\\b", "tnxbalance");
        // Several targets drop the "tran" part rather than simply adding a prefix: "tranmemo"
        // becomes "tnxmemo", and likewise for term days and processed.
        result = result.replaceAll("\\btranmemo\\b", "tnxmemo");
        result = result.replaceAll("\\btrantermdays\\b", "tnxtermdays");
        result = result.replaceAll("\\bbilladdress\\b", "tnxbilladdress");
        result = result.replaceAll("\\btranprocessed\\b", "tnxprocessed");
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
