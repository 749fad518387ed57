/*
 * Exports the current sales report in the background behind a progress dialog, then shows the
 * outcome in a toast. For csv the activity writes the file at the given path. On success, a
 * subject is built from the activity's report type and date range. When emailReport is set, a send
 * intent is launched with that file attached and the session's email as recipient.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.util.Date;

public final class ReportExportTask extends AsyncTask {

    private ProgressDialog progressDialog;

    final ReportSalesActivity activity;

    private File file;
    private Context context;
    private String successMessage, failureMessage;
    private boolean emailReport;
    private boolean reportType;
    private String format;

    /**
     * flag chooses whether a successful export is followed by the email intent.
     */
    public ReportExportTask(ReportSalesActivity reportsalesactivity, Context context, File file, String formatType,
            String message, String errorMessage, boolean flag) {
        super();
        activity = reportsalesactivity;
        this.file = file;
        this.context = context;
        successMessage = message;
        failureMessage = errorMessage;
        emailReport = flag;
        reportType = false;
        format = formatType;
    }

    /**
     * Returns false only when the csv write reports failure; any format other than csv also yields
     * true.
     */
    protected final Object doInBackground(Object params[]) {
        boolean flag = true;
        if ("csv".equals(format)) {
            flag = activity.writeReportFile(file.getPath());
        } else if ("pdf".equals(format)) {
            // nothing is written for pdf; the result stays true
        }
        return Boolean.valueOf(flag);
    }

    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        super.onPostExecute(boolean1);
        // Any exception from dismiss is ignored, so the toast and email steps still run.
        if (progressDialog != null)
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
            }
        AppUtils.showToast(context, boolean1.booleanValue() ? successMessage : failureMessage);
        if (boolean1.booleanValue()) {
            // dates[0] and dates[1] are read as the start and end of the range shown in the
            // subject.
            Date dates[] = activity.getDateRange();
            // If salesType matches none of the known keys, nothing follows "MobileBiz Report: " in
            // the subject; the keys are distinct, so at most one branch sets s.
            String s = "";
            if ("sales_by_year".equals(activity.salesType))
                s = (new StringBuilder("Sales By Year (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            if ("sales_by_quarter".equals(activity.salesType))
                s = (new StringBuilder("Sales By Quarter (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            if ("sales_by_month".equals(activity.salesType))
                s = (new StringBuilder("Sales By Month (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            if ("sales_by_customer".equals(activity.salesType))
                s = (new StringBuilder("Sales By Customer (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            if ("sales_by_item".equals(activity.salesType))
                s = (new StringBuilder("Sales By item (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            if ("profit_loss".equals(activity.salesType))
                s = (new StringBuilder("Profit and Loss (")).append(
                        AppUtils.formatDate(activity.sessionState, dates[0])).append(" - ").append(
                        AppUtils.formatDate(activity.sessionState, dates[1])).append(")").toString();

            // Customer aging uses today's date instead of the report range.
            if ("customer_aging".equals(activity.salesType))
                s = (new StringBuilder("Customer Aging as of ")).append(
                        AppUtils.formatDate(activity.sessionState, new Date())).toString();

            if (emailReport) {
                // The session's email is the only recipient, the body is empty, and the attachment
                // is a file URI to the exported file.
                String s1 = activity.sessionState.getEmail();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");

                intent.putExtra("android.intent.extra.EMAIL", new String[]{s1});
                // For sales_by_month the subject reads "MobileBiz Report: Sales By Month (start -
                // end)", with both dates formatted by AppUtils.formatDate.
                intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder("MobileBiz Report: ")).append(s)
                        .toString());
                intent.putExtra("android.intent.extra.TEXT", "");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                // NEW_TASK is needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and the user can cancel it; onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Please wait..", true, true);
    }
}
