/*
 * Writes the current report to a file off the UI thread, then reports the outcome and may open or
 * mail the file. onPreExecute shows a cancelable, indeterminate progress dialog. doInBackground
 * writes the file with the model's filter, or the activity's default filter when that is empty,
 * and returns whether a non-empty file resulted. onPostExecute closes the dialog and toasts the
 * success or failure message. On success it starts a PDF viewer chooser or an email send.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

public final class ReportExportTask extends AsyncTask {
    final ReportBaseGridActivity activity;
    private Context context;
    private String failureMessage;
    private File file;
    private String format;
    private boolean openAfter;
    /**
     * Set in onPreExecute and read in onPostExecute, both on the UI thread.
     */
    private ProgressDialog progressDialog;
    private boolean sendByEmail;
    private String successMessage;

    /**
     * openAfter takes precedence over sendByEmail when both are true; with neither set, a success
     * only shows the toast.
     */
    public ReportExportTask(ReportBaseGridActivity pActivity, Context pContext, File pFile, String format,
                            String successMessage, String failureMessage, boolean sendByEmail, boolean openAfter) {
        this.activity = pActivity;
        this.file = pFile;
        this.context = pContext;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
        this.sendByEmail = sendByEmail;
        this.openAfter = openAfter;
        this.format = format;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Unlike ReportLoadTask, this reads the model without a null check, so a model must be set
        // before execute.
        String filter = this.activity.model.getFilter();
        if (AppUtils.isEmpty(filter)) {
            filter = ReportBaseGridActivity.getDefaultFilter(this.activity);
        }
        // Only the exact string "csv" writes CSV; "pdf", any other value and null all write PDF.
        if ("csv".equals(this.format)) {
            this.activity.writeCsv(this.file.getPath(), filter);
        } else if ("pdf".equals(this.format)) {
            this.activity.writePdf(this.file.getPath(), filter);
        } else {
            this.activity.writePdf(this.file.getPath(), filter);
        }
        // The result is true only when the report file was written and is not empty.
        return Boolean.valueOf(this.file.exists() && this.file.length() > 0);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground always returning a Boolean.
        Boolean success = (Boolean) result;
        super.onPostExecute(success);
        if (this.progressDialog != null) {
            // Exceptions from dismiss are swallowed so the toast and the follow-up intent still
            // run.
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        AppUtils.showToast(this.context, success.booleanValue() ? this.successMessage : this.failureMessage);
        // Auto-unboxing; success is never null here because doInBackground always returns a value.
        if (success) {
            Intent i;
            if (this.openAfter) {
                i = new Intent();
                // Needed because the viewer may be started from a non-activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction("android.intent.action.VIEW");
                i.setDataAndType(Uri.fromFile(this.file), "application/pdf");
                // The chooser is started from the activity, while the email intent below is
                // started from the stored context.
                this.activity.startActivity(Intent.createChooser(i, "View PDF"));
            } else if (this.sendByEmail) {
                // The recipient goes through AppUtils.toDisplayText before being wrapped as the
                // single address in the array.
                String toAddress = AppUtils.toDisplayText(this.activity.emailAddress);
                i = new Intent("android.intent.action.SEND");
                i.setType("text/plain");
                i.putExtra("android.intent.extra.EMAIL", new String[]{toAddress});
                i.putExtra("android.intent.extra.SUBJECT", "Report: " + this.activity.getReportTitle());
                i.putExtra("android.intent.extra.TEXT", "");
                // The report file is attached as the stream; the read-URI flag lets the receiving
                // app open it.
                i.putExtra("android.intent.extra.STREAM", Uri.fromFile(this.file));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(i);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        PlanMap plan = ((MyApplication) this.activity.getApplication()).getAppSettings();
        // The message names the selected plan, or nothing when settings are null. The trailing
        // arguments make the dialog indeterminate and cancelable.
        this.progressDialog = ProgressDialog.show(this.context, null, "Please wait.. [" + (plan != null ? plan.getSelectedName() : "") + "]", true, true);
    }
}
