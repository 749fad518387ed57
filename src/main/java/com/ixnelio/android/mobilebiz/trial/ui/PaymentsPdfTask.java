/*
 * Makes a PDF for one payment and hands it on to the email step. The constructor loads the payment
 * into activity.transactionCursor, and onPreExecute shows progress dialog 1. In the background,
 * createPdf fills the print template, posts it to the PDF service chosen by the app's PlanMap and
 * saves the response under the company's storage folder, recording the file in
 * activity.attachmentFile. Errors are sent through publishProgress and shown as toasts.
 * onPostExecute closes dialog 1 and, only if a PDF was saved, shows template dialog 4 or sends the
 * email directly.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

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

final class PaymentsPdfTask extends AsyncTask
{

    /**
     * Runs a database query on the calling thread and replaces activity.transactionCursor, which
     * createPdf reads later.
     */
    public PaymentsPdfTask(PaymentsActivity paymentsactivity, long recordId)
    {
        super();
        this.activity = paymentsactivity;
        activity.transactionCursor = activity.session.getPayment(recordId);
    }
    final PaymentsActivity activity;
    /**
     * Set only after the PDF is saved; onPostExecute checks it so a attachmentFile left from an earlier
     * run is not used.
     */
    private boolean pdfCreated;

    /**
     * Always returns null; success is signalled only by pdfCreated and activity.attachmentFile,
     * and each failure by a published message.
     */
    private Void createPdf()
    {
        InputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        try
        {
            // Checked first, so no template work or network call happens when nothing could be
            // saved.
            if (!AppUtils.isSdCardWritable())
            {
                throw new Exception("SD card is not available or writable.");
            }
            // If no template is stored, one is imported through ActivityHelper.importTemplate and
            // the lookup is repeated.
            String template = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 1);
            if (AppUtils.isEmpty(template))
            {
            	File folder = AppUtils.getTemplatesDir(activity);
                String templateText = AppUtils.readFile(folder);
                ActivityHelper.importTemplate(activity, activity.preferences, templateText, "customerpayment");
                template = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 1);
            }
            // When set, the document name is rendered through renderHtmlTemplate and made
            // file-safe; when empty, the file name comes from tranid further down.
            String documentName = activity.sessionState.getString("co_doc_paymentname");
            if (AppUtils.isNotEmpty(documentName))
            {
                documentName = AppUtils.toSafeFileName(PaymentsActivity.renderHtmlTemplate(activity, documentName), "", 1);
            }
            // Fills the template with the payment data from transactionCursor.
            template = ActivityHelper.processTemplate(activity, activity.session, activity.transactionCursor, activity.preferences, activity.numberFormat, template, 1);
            // Looper.loop blocks this background thread until its looper quits, so when the filled
            // template is empty none of the steps below run.
            if (AppUtils.isEmpty(template))
            {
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
                // The post goes to the PlanMap's selected key; with no PlanMap the request is
                // built with no target.
                HttpClient httpclient = ((MyApplication)activity.getApplication()).getHttpClient();
                PlanMap planmap = ((MyApplication)activity.getApplication()).getAppSettings();
                HttpPost httppost = new HttpPost();
                if (planmap != null)
                {
                    httppost = new HttpPost(planmap.getSelectedKey());
                }
                // Form fields: "data" is always sent, "rights" as "print" only when co_doc_lock is
                // true, and "format" only when a page option is set; for example, a locked
                // document with format "A4" sends all three.
                ArrayList arraylist = new ArrayList();
                arraylist.add(new BasicNameValuePair("data", template));
                String rights = null;
                if (activity.sessionState.getBoolean("co_doc_lock", false))
                {
                    rights = "print";
                }
                if (rights != null)
                {
                    arraylist.add(new BasicNameValuePair("rights", rights));
                }
                String pageFormat = activity.sessionState.getString("co_doc_pageoption_customerpayment");
                if (AppUtils.isNotEmpty(pageFormat))
                {
                    arraylist.add(new BasicNameValuePair("format", pageFormat));
                }
                httppost.setEntity(new UrlEncodedFormEntity(arraylist));
                HttpResponse httpresponse = httpclient.execute(httppost);
                inputstream = httpresponse.getEntity().getContent();
            	// Any content type other than application/pdf is treated as a failed service call,
            	// even on a successful response.
            	if (!"application/pdf".equalsIgnoreCase(httpresponse.getEntity().getContentType().getValue()))
            	{
            		throw new Exception("Failed to create the PDF attachment.");
            	}
            }
            catch (Exception exception)
            {
                // try the next PDF service next time and report the current one
	            PlanMap planmap = ((MyApplication)activity.getApplication()).getAppSettings();
	            // With a PlanMap the name gets a trailing space, for example "Alpha " giving
	            // "Alpha PDF service cannot be accessed at this time."; without one the message
	            // starts at "PDF".
	            String serviceName = "";
	            if (planmap != null)
	            {
	                serviceName = String.valueOf(planmap.getSelectedName()) + " ";
	                planmap.selectNext();
	            }
	            // The real cause is only logged; the user sees the generic message through the
	            // outer catch.
	            Log.e(getClass().getSimpleName(), String.valueOf(exception.getMessage()));
	            throw new Exception(serviceName + "PDF service cannot be accessed at this time.");
            }

            // Stays null when the card is not writable, which the check below turns into an error.
            File companyDir = null;
            if (AppUtils.isSdCardWritable())
            {
                File storageRoot = Environment.getExternalStorageDirectory();
                String companyName = activity.sessionState.getCompanyName();
                String dirName = AppUtils.getStorageDirName(activity, activity.sessionState.getCompanyId(), companyName);
                File dir = new File(storageRoot, dirName);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                companyDir = dir;
            }
            if (companyDir == null || !companyDir.canWrite())
            {
                throw new Exception("MobileBiz sdcard folder is not available or writable.");
            }
            File pdfsDir = new File(companyDir, "pdfs");
            pdfsDir.mkdirs();
            // If tranid is null the replace below throws, and the outer catch reports it.
            String tranid = AppUtils.getString(activity.transactionCursor, "tranid");
            String trantype = AppUtils.getString(activity.transactionCursor, "trantype");
            // For example "PAY#12" becomes "pay_12".
            String baseName = tranid.replace("#", "_").toLowerCase();
            String fileName;
            if (AppUtils.isNotEmpty(documentName))
            {
                fileName = documentName;
            } else
            {
                fileName = baseName;
            }
            // The path is pdfs/<trantype>/<name>.pdf, so each transaction type gets its own
            // subfolder; a null trantype gives a folder named "null".
            activity.attachmentFile = new File(pdfsDir, String.valueOf(trantype) + File.separator + AppUtils.toSafeFileName(fileName, "", 1) + ".pdf");
            if (!activity.attachmentFile.getParentFile().exists())
            {
                activity.attachmentFile.getParentFile().mkdirs();
            }
            // The returned stream is kept in fileoutputstream so the finally block closes it.
            Map<String, Object> map = ActivityHelper.savePdf(activity.sessionState, inputstream, pdfsDir, activity.attachmentFile, baseName, trantype);
            fileoutputstream = (FileOutputStream)map.get("out");
            // savePdf may return a different file; attachmentFile is updated so later steps use the saved
            // path.
            activity.attachmentFile = (File)map.get("pdf");
            // Set as the last step, so an exception anywhere above leaves it false.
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
            // Both streams are closed on success and on failure; a close error is also shown as a
            // toast, even after a good save.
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
        // Closes the progress dialog opened in onPreExecute, whatever the outcome.
        activity.dismissDialog(1);
        if (activity.attachmentFile != null && pdfCreated)
        {
            // loadEmailTemplates fills activity.emailTemplates; if some exist the user picks one
            // in dialog 4, otherwise the email is sent straight away.
            PaymentsActivity.loadEmailTemplates(activity);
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
        // Shown before the background work starts; onPostExecute closes it.
        activity.showDialog(1);
    }

    @Override
	protected void onProgressUpdate(Object aobj[])
    {
        // The cast holds because every publishProgress call in createPdf passes a one-element
        // String array holding the message.
        String as[] = (String[])aobj;
        super.onProgressUpdate(as);
        Toast.makeText(activity, as[0], Toast.LENGTH_LONG).show();
    }
}
