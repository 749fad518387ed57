package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches a PDF of one payment from a remote service and saves it under the company's sdcard
 * folder.
 */
final class PaymentsPdfTask extends AsyncTask
{

    public PaymentsPdfTask(PaymentsActivity paymentsactivity, long recordId)
    {
        super();
        this.activity = paymentsactivity;
        // The payment cursor is opened in the constructor, so the activity's cursor is replaced
        // before the task runs.
        activity.transactionCursor = activity.session.getPayment(recordId);
    }
    final PaymentsActivity activity;
    /**
     * Set only after the PDF is saved; onPostExecute checks it so a attachmentFile left from an earlier
     * run is not used.
     */
    private boolean pdfCreated;

    /**
     * Errors are reported as toasts through publishProgress, and null is always returned.
     */
    private Void createPdf()
    {
        InputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        try
        {
            if (!AppUtils.isSdCardWritable())
            {
                throw new Exception("SD card is not available or writable.");
            }
            String s = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 1);
            // With no stored template, one is imported from a file in the app folder, creating the
            // folder first if needed.
            if (AppUtils.isEmpty(s))
            {
                PaymentsActivity paymentsactivity1 = activity;
            	SharedPreferences sh = activity.preferences;
            	File folder = AppUtils.getTemplatesDir(paymentsactivity1);
                String s2 = AppUtils.readFile(folder);
                ActivityHelper.importTemplate(paymentsactivity1, sh, s2, "customerpayment");
                s = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 1);
            }
            String s1 = activity.sessionState.getString("co_doc_paymentname");
            if (AppUtils.isNotEmpty(s1))
            {
                // A custom document name from settings overrides the tranid-based file name used
                // below.
                s1 = AppUtils.toSafeFileName(PaymentsActivity.renderHtmlTemplate(activity, s1), "", 1);
            }
            s = ActivityHelper.processTemplate(activity, activity.session, activity.transactionCursor, activity.preferences, activity.numberFormat, s, 1);
            if (AppUtils.isEmpty(s))
            {
                // An empty message shows dialog 2 from this background thread; Looper.loop blocks
                // here, so the steps below do not run while it loops.
                Looper.prepare();
                activity.showDialog(2);
                activity.removeDialog(1);
                Looper.loop();
            }
            if (!AppUtils.isOnline(activity))
            {
                throw new Exception("Internet connection is required.");
            }

            try
            {
                HttpClient httpclient = ((MyApplication)activity.getApplication()).getHttpClient();
                PlanMap planmap = ((MyApplication)activity.getApplication()).getAppSettings();
                HttpPost httppost = new HttpPost();
                // Without plan settings the post has no target URI and execute fails into the
                // catch below.
                if (planmap != null)
                {
                    httppost = new HttpPost(planmap.getSelectedKey());
                }
                ArrayList arraylist = new ArrayList();
                arraylist.add(new BasicNameValuePair("data", s));
                String s4 = null;
                // When documents are locked, the service is asked to restrict the PDF to printing.
                if (activity.sessionState.getBoolean("co_doc_lock", false))
                {
                    s4 = "print";
                }
                if (s4 != null)
                {
                    arraylist.add(new BasicNameValuePair("rights", s4));
                }
                String s5 = activity.sessionState.getString("co_doc_pageoption_customerpayment");
                if (AppUtils.isNotEmpty(s5))
                {
                    arraylist.add(new BasicNameValuePair("format", s5));
                }
                httppost.setEntity(new UrlEncodedFormEntity(arraylist));
                HttpResponse httpresponse1 = httpclient.execute(httppost);
                inputstream = httpresponse1.getEntity().getContent();
            	// Anything other than a PDF content type is treated as a service failure.
            	if (!"application/pdf".equalsIgnoreCase(httpresponse1.getEntity().getContentType().getValue()))
            	{
            		throw new Exception("Failed to create the PDF attachment.");
            	}
            }
            catch (Exception exception)
            {
                // try the next PDF service next time and report the current one
	            PlanMap planmap1 = ((MyApplication)activity.getApplication()).getAppSettings();
	            String s6 = "";
	            if (planmap1 != null)
	            {
	                s6 = (new StringBuilder(String.valueOf(planmap1.getSelectedName()))).append(" ").toString();
	                // The next service is selected so the next attempt uses a different one; the
	                // current name is put in the error.
	                planmap1.selectNext();
	            }
	            Log.e(getClass().getSimpleName(), String.valueOf(exception.getMessage()));
	            throw new Exception((new StringBuilder(String.valueOf(s6))).append("PDF service cannot be accessed at this time.").toString());
            }

            File file = null;
            if (AppUtils.isSdCardWritable())
            {
                File file2 = Environment.getExternalStorageDirectory();
                String s7 = activity.sessionState.getCompanyName();
                String s9 = AppUtils.getStorageDirName(activity, activity.sessionState.getCompanyId(), s7);
                File file3 = new File(file2, s9);
                if (!file3.exists())
                {
                    file3.mkdirs();
                }
                file = file3;
            }
            // If the folder could not be made or written, the task stops before any file is
            // written.
            if (file == null || !file.canWrite())
            {
                throw new Exception("MobileBiz sdcard folder is not available or writable.");
            }
            File file1 = new File(file, "pdfs");
            file1.mkdirs();
            String s10 = AppUtils.getString(activity.transactionCursor, "tranid");
            String s11 = AppUtils.getString(activity.transactionCursor, "trantype");
            // Example: tranid "INV#12" becomes "inv_12".
            String s12 = s10.replace("#", "_").toLowerCase();
            String s13;
            if (AppUtils.isNotEmpty(s1))
            {
                s13 = s1;
            } else
            {
                s13 = s12;
            }
            // The file goes in a subfolder named after the transaction type, e.g.
            // pdfs/<trantype>/<name>.pdf.
            activity.attachmentFile = new File(file1, (new StringBuilder(String.valueOf(s11))).append(File.separator).append(AppUtils.toSafeFileName(s13, "", 1)).append(".pdf").toString());
            if (!activity.attachmentFile.getParentFile().exists())
            {
                activity.attachmentFile.getParentFile().mkdirs();
            }
            CompanySettings h1 = activity.sessionState;
            SharedPreferences sh = activity.preferences;

            Map<String, Object> map = ActivityHelper.savePdf(h1, inputstream, file1, activity.attachmentFile, s12, s11);
            fileoutputstream = (FileOutputStream)map.get("out");
            // savePdf may return a different file; attachmentFile is updated so later steps use the saved
            // path.
            activity.attachmentFile = (File)map.get("pdf");
            pdfCreated = true;
        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
            publishProgress(new String[] {
                exception1.getMessage()
            });
        }
        finally
        {
            // Both streams are closed here on success and failure; a close error is also shown as
            // a toast.
            try
            {
                if (inputstream != null)
                {
                    inputstream.close();
                }
                if (fileoutputstream != null)
                {
                    fileoutputstream.close();
                }
            }
            catch (Exception exception3)
            {
                publishProgress(new String[] {
                    exception3.getMessage()
                });
            }
        }
        return null;
    }

    @Override
	protected Object doInBackground(Object aobj[])
    {
        return createPdf();
    }

    @Override
	protected void onPostExecute(Object obj)
    {
        // Dismisses the progress dialog shown in onPreExecute, whether or not the PDF was made.
        activity.dismissDialog(1);
        if (activity.attachmentFile != null && pdfCreated)
        {
            PaymentsActivity.loadEmailTemplates(activity);
            // With recipients set, dialog 4 is shown; otherwise the activity carries on directly.
            if (activity.emailTemplates != null)
            {
                activity.showDialog(4);
                return;
            } else
            {
                PaymentsActivity.sendPaymentEmail(activity);
                return;
            }
        } else
        {
            return;
        }
    }

    @Override
	protected void onPreExecute()
    {
        super.onPreExecute();
        activity.showDialog(1);
    }

    @Override
	protected void onProgressUpdate(Object aobj[])
    {
        String as[] = (String[])aobj;
        super.onProgressUpdate(as);
        Toast.makeText(activity, as[0], Toast.LENGTH_LONG).show();
    }
}
