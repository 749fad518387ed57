/*
 * Drives a payment register report screen through the ReportBaseGridActivity hooks. exportCsv and
 * buildReportText both run the payment data and rows queries for the current filter and company.
 * Each declares a fixed set of payment columns and then appends one column per company custom
 * field, named with a "t." prefix. The same list goes into the header, the detail or row pass and
 * the footer pass. The custom field list is fetched once per build and reused in each pass, so the
 * extra columns keep one order throughout. Default criteria are the company defaults converted by
 * toPaymentCriteria.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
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

public class ReportPaymentRegister extends ReportBaseGridActivity {
    
    @Override
    protected final boolean exportCsv(String fileLocation, String charset) {
        // Starts false and becomes true only after writeDetailRows returns.
        boolean success = false;

        SalesSearchFilter csvSearchFilter = (SalesSearchFilter) searchFilter;
        Cursor csvCursorData = db.queryPaymentData(csvSearchFilter, sessionState.getCompanyId());
        Cursor csvCursorRows = db.queryPaymentRows(csvSearchFilter, sessionState.getCompanyId());

        CsvExporter csvExporter = null;
        try {
            // The constructor chain declares only the fixed columns. Custom fields are added
            // before writeHeader so the header includes them after tnxstatus.
            csvExporter = new CsvExporter(this, sessionState, csvCursorData, csvCursorRows, fileLocation, charset)
                    .addColumn("customer", "Customer", 1)
                    .addColumn("paydate", "Pay Date", 2)
                    .addColumn("payamount", "Pay Amount", 7)
                    .addColumn("paymethod", "Type", 1)
                    .addColumn("paymemo", "Memo", 1)
                    .addColumn("tnxtranid", "Payment", 1)
                    .addColumn("tnxstatus", "Status", 1);
                    
            // Fetched once and reused for the detail pass, so custom columns appear there in the
            // same order as in the header.
            ArrayList<ReportField> customFields = db.getCustomFields(sessionState.getCompanyId());
            for(ReportField field : customFields) {
                // For example, a custom field named "region" becomes the column "t.region", with
                // the field's own label and type.
                csvExporter.addColumn("t." + field.getName(), field.getLabel(), field.getType());
            }
                    
            csvExporter.writeHeader();
            // After writeRows, the columns are declared again for the detail pass in header order.
            // payamount is a detail column; every other column is a constant.
            csvExporter.writeRows()
                    .addConstantColumn("customer")
                    .addConstantColumn("paydate")
                    .addDetailColumn("payamount", "payamount", 7)
                    .addConstantColumn("paymethod")
                    .addConstantColumn("paymemo")
                    .addConstantColumn("tnxtranid")
                    .addConstantColumn("tnxstatus");
            
            for(ReportField field : customFields) {
                // Custom fields are added as constant columns in the detail pass, after the fixed
                // ones, matching their header position.
                csvExporter.addConstantColumn("t." + field.getName());
            }
            
            csvExporter.writeDetailRows();

            success = true;
        } catch (IOException e) {
            // An IOException is logged and leaves success false.
            e.printStackTrace();
            Log.e("ReportPaymentRegister", "Failed to create the csv file. Reason: " + e.getMessage());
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
        Cursor htmlCursor = db.queryPaymentData(htmlSearchFilter, sessionState.getCompanyId());
        Cursor htmlRowCursor = db.queryPaymentRows(htmlSearchFilter, sessionState.getCompanyId());

        // Customer and Sale are link columns, each given two more names: entitytype/customerid and
        // tnxtype/tnxid.
        HtmlReportBuilder htmlReportBuilder = new HtmlReportBuilder(this, sessionState, htmlCursor, dbHelper, reportTitle)
                .setRowCursor(htmlRowCursor)
                .addLinkColumn("customer", "Customer", 1, "entitytype", "customerid")
                .addColumn("paydate", "Pay Date", 2)
                .addFormattedColumn("payamount", "Pay Amount", 7, 5)
                .addColumn("paymethod", "Type", 1)
                .addColumn("paymemo", "Memo", 1)
                .addLinkColumn("tnxtranid", "Sale", 1, "tnxtype", "tnxid")
                .addColumn("tnxstatus", "Status", 1);

        // The same custom field list supplies columns, row cells and footer cells, so each pass
        // has one cell per custom column in the same order.
        ArrayList<ReportField> customFields = db.getCustomFields(sessionState.getCompanyId());
        for(ReportField field : customFields) {
            htmlReportBuilder.addColumn("t." + field.getName(), field.getLabel(), field.getType());
        }
                
        // The header is written once every column, custom ones included, is declared, and the
        // first sort field is passed along.
        htmlReportBuilder.writeHeader(searchFilter.getSort1());
        htmlReportBuilder
                .addRowCell("customer")
                .addRowCell("paydate")
                .addRowValueCell("payamount", "payamount", 7, 5)
                .addRowCell("paymethod")
                .addRowCell("paymemo")
                .addRowCell("tnxtranid")
                .addRowCell("tnxstatus");
        
        for(ReportField field : customFields) {
            htmlReportBuilder.addRowCell("t." + field.getName());
        }
                
        htmlReportBuilder.writeRows();
        // The footer has one cell per column. Only payamount gets a value cell; the rest are plain
        // footer cells.
        htmlReportBuilder.startFooter()
                .addFooterCell("customer")
                .addFooterCell("paydate")
                .addFooterValueCell("payamount", "payamount", 7, 5)
                .addFooterCell("paymethod")
                .addFooterCell("paymemo")
                .addFooterCell("tnxtranid")
                .addFooterCell("tnxstatus");
        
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
        // Uses the company default criteria, converted by toPaymentCriteria for this report.
        return AppUtils.toPaymentCriteria(AppUtils.getDefaultCriteria(db, sessionState.getCompanyId()));
    }

    @Override
    protected final Integer getSortFieldsResId() {
        // Sort and filter pickers share one field list.
        return R.array.sort_rpt_customerpayment_fields;
    }

    @Override
    protected final Integer getFilterFieldsResId() {
        return R.array.sort_rpt_customerpayment_fields;
    }

    @Override
    protected final int[] getHiddenViewIds() {
        // The due-date filter block is the only view listed for hiding; none of the payment
        // columns carries a due date.
        int[] ids = {R.id.filter_duedate_block};
        return ids;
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

        // No stored criteria are rewritten here before the report is set up from the saved
        // instance state and loaded.
        initReport(savedInstanceState);
        loadReport();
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
