/*
 * Builds a customer statement PDF in the background. The statement is rendered as HTML, posted as
 * a multipart form to the PDF service selected in the application settings, and the PDF reply is
 * streamed into a fixed file on external storage. onPreExecute shows a progress dialog; errors go
 * through publishProgress, which shows the message and closes the dialog. onPostExecute stores the
 * file on the activity and, if there is one, either continues to e-mail or opens it in a viewer
 * chooser.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public final class StatementPdfTask extends AsyncTask {
    final CustomerStatementActivity activity;
    private ProgressDialog progressDialog;
    /**
     * True continues to the e-mail path once the file exists; false opens the file for viewing.
     */
    private boolean showPrintDialog;

    public StatementPdfTask(CustomerStatementActivity activity, boolean showPrintDialog) {
        this.activity = activity;
        this.showPrintDialog = showPrintDialog;
    }

    /**
     * Returns the written file, or null after any failure; with null, onPostExecute only clears
     * the activity's pdfFile and closes the dialog.
     */
    private File generatePdf() {
        HttpPost httppost = null;
        String headerText = AppUtils.getHeaderText(this.activity);
        String footerText = AppUtils.getFooterText(this.activity);
        // The HTML is built on the worker thread from the activity's statement, customer and
        // preferences, with the configured header and footer.
        String statementHtml = ActivityHelper.buildStatementHtml(this.activity, this.activity.session, this.activity.statement,
                this.activity.customerId, headerText, footerText, 1, this.activity.preferences);

        InputStream content = null;
        try {
            String rights;
            // Looper.prepare throws if the thread already has a Looper, hence the check; a pooled
            // thread reused for a later run keeps the one prepared before.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            HttpClient client = ((MyApplication) this.activity.getApplication()).getHttpClient();
            PlanMap pdfService = ((MyApplication) this.activity.getApplication()).getAppSettings();
            // Without settings the post keeps its no-URI default; only when settings exist does
            // the selected key become the target.
            httppost = new HttpPost();
            if (pdfService != null) {
                httppost = new HttpPost(pdfService.getSelectedKey());
            }

            MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipart.addPart("signkey", new StringBody("{TNX.SIGNATURE}"));
            // The HTML part is declared text/html in UTF-8 so non-ASCII text survives; the other
            // parts use the StringBody defaults.
            StringBody htmlBody = new StringBody(statementHtml, "text/html", Charset.forName("UTF-8"));
            multipart.addPart("data", htmlBody);
            // The company's co_doc_lock flag adds a rights part of "print"; with the flag off no
            // rights part is sent at all.
            if (this.activity.sessionState.getBoolean("co_doc_lock", false)) {
                rights = "print";
            } else {
                rights = null;
            }

            if (rights != null) {
                multipart.addPart("rights", new StringBody(rights));
            }

            // A format part is added only for a non-empty page option; otherwise the form has no
            // format field.
            String pageFormat = this.activity.sessionState.getString("co_doc_pageoption_statement");
            if (AppUtils.isNotEmpty(pageFormat)) {
                multipart.addPart("format", new StringBody(pageFormat));
            }

            httppost.setEntity(multipart);
            HttpResponse response = client.execute(httppost);
            // The body stream is taken before the type check so the catch block can close it when
            // the reply is not a PDF.
            content = response.getEntity().getContent();
            // Any reply whose content type is not application/pdf, e.g. an HTML error page, is
            // turned into a failure by throwing into the catch below.
            if (!"application/pdf".equalsIgnoreCase(response.getEntity().getContentType().getValue())) {
                throw new Exception("Failed to create the PDF attachment.");
            }
        } catch (Exception requestError) {
            // Every request failure ends here, including a wrong content type: the service name
            // prefixes the message, the stream is closed, the error is logged, and null is
            // returned before any file is touched.
            PlanMap failedService = ((MyApplication) this.activity.getApplication()).getAppSettings();
            String serviceName = "";
            if (failedService != null) {
                serviceName = failedService.getSelectedName() + " ";
                // Move on to the next service for the following attempt
                failedService.selectNext();
            }

            closeQuietly(content);
            // String.valueOf turns an exception without a message into the text "null".
            Log.e(this.getClass().getSimpleName(), String.valueOf(requestError.getMessage()));
            this.publishProgress(new String[]{serviceName + "PDF service cannot be accessed at this time."});
            return null;
        }

        File appDir;
        // Without writable external storage appDir stays null, and the not-available message is
        // published below.
        if (AppUtils.isSdCardWritable()) {
            File storageRoot = Environment.getExternalStorageDirectory();
            // The folder name comes from the activity together with the current company's id and
            // name.
            appDir = new File(storageRoot, AppUtils.getStorageDirName(this.activity,
                    this.activity.sessionState.getCompanyId(), this.activity.sessionState.getCompanyName()));
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        } else {
            appDir = null;
        }

        File result = null;
        if (appDir != null && appDir.canWrite()) {
            FileOutputStream out = null;
            File pdfFile1 = null;
            try {
                File statementDir = new File(appDir, "pdfs" + File.separator + "statement");
                statementDir.mkdirs();
                // The name is fixed, so each run overwrites the previous statement.pdf in that
                // folder.
                pdfFile1 = new File(statementDir, "statement.pdf");
                if (!pdfFile1.getParentFile().exists()) {
                    pdfFile1.getParentFile().mkdirs();
                }

                out = new FileOutputStream(pdfFile1);

                // The reply is copied one byte at a time until end of stream. If an exception is
                // thrown, the stream is closed and the partial file is removed.
                for (int c = content.read(); c >= 0; c = content.read()) {
                    out.write(c);
                }

                out.flush();
                // Closed here so an error during close is still caught; result is set only after
                // that, which tells the finally block the file is complete.
                out.close();
                result = pdfFile1;
            } catch (Exception writeError) {
                writeError.printStackTrace();
                this.publishProgress(new String[]{"Failed to generate statement. " +
                        writeError.getMessage()});
            } finally {
                closeQuietly(out);
                // out is non-null only once FileOutputStream has opened the file, so the delete
                // targets a file that really exists on disk.
                if (result == null && out != null) {
                    pdfFile1.delete();
                }
            }
        } else {
            this.publishProgress(new String[]{"MobileBiz sdcard folder is not available or writable."});
        }

        // Closes the response stream on the success and storage-failure paths; the request-failure
        // path already closed it in its catch block.
        closeQuietly(content);
        return result;
    }

    /**
     * Closes a stream while ignoring null and any exception from close, so cleanup never replaces
     * the error already reported.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.generatePdf();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Stored on the activity even when null, so a failed run clears any file from an earlier
        // run.
        File pdfFile = (File) result;
        this.activity.pdfFile = pdfFile;

        // Exceptions from dismiss, e.g. when the activity's window is gone, are ignored.
        try {
            this.progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        if (pdfFile != null) {
            if (this.showPrintDialog) {
                // Templates are loaded first; a non-null templateList then shows dialog 4, and a
                // null one sends the e-mail at once.
                this.activity.loadEmailTemplates();
                if (this.activity.templateList != null) {
                    // When no template is the default, the user picks one through dialog 4
                    // before the e-mail is made.
                    this.activity.showDialog(4);
                } else {
                    this.activity.sendStatementEmail();
                }
            } else {
                Intent intent = new Intent();
                // The file is offered through a chooser so the user picks which app opens it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                this.activity.startActivity(Intent.createChooser(intent, "Open PDF"));
            }
        }

    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground; cancelable true lets Back close the dialog,
        // but the task keeps running.
        this.progressDialog = ProgressDialog.show(this.activity, (CharSequence) null,
                "Generating the PDF..", false, true);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Each publishProgress call here passes one message, so only index 0 is read. The dialog
        // closes at the first error so the message shows, and onPostExecute dismisses it again.
        String[] messages = (String[]) values;
        AppUtils.showMessage(this.activity, messages[0]);
        this.progressDialog.dismiss();
    }
}
