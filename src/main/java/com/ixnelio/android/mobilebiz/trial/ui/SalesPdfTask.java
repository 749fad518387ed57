/*
 * Renders the current sales transaction to HTML and sends it to a remote PDF service. The returned
 * PDF is saved on external storage, then either emailed or opened in a viewer. onPreExecute clears
 * the activity's pendingFlag and shows dialog 1. createPdf runs in the background and sets pdfFile
 * and pendingFlag only when every step succeeds, publishing any error as a toast. onPostExecute
 * dismisses the dialog and acts only when both the file and the flag are set, with emailMode
 * choosing between emailing and viewing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.model.print.PrintOptions;
import com.ixnelio.android.mobilebiz.trial.core.DeviceIdStore;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

final class SalesPdfTask extends AsyncTask {

	final SalesViewActivity activity;
	boolean emailMode;

	public SalesPdfTask(SalesViewActivity salesViewActivity, boolean emailMode) {
		this.activity = salesViewActivity;
		this.emailMode = emailMode;
	}

	/**
	 * Every failure is caught at the bottom and published as a toast, so the method always returns
	 * null; both streams are closed in finally however far the steps got.
	 */
	private Void createPdf() {

		FileOutputStream fos = null;
		InputStream inputStream = null;
		try {
			if (!AppUtils.isSdCardWritable()) {
				throw new Exception("SD card is not available or writable.");
			}

			String sdTemplateName = AppUtils.getPrintTemplate(activity.preferences,
					activity.transactionType, 1);
			
			// When no template path is stored for this transaction type, a default template is
			// installed and the path is read again.
			if (AppUtils.isEmpty(sdTemplateName)) {
				ActivityHelper.installDefaultTemplate(activity, activity.preferences,
						activity.transactionType);
				sdTemplateName = AppUtils.getPrintTemplate(activity.preferences,
						activity.transactionType, 1);
			}

			// Optional file name template from the co_doc_salename setting; when present it is
			// filled in by applyTemplate with 3 and made file-name safe, otherwise the transaction
			// id is used later.
			String pdfFileNameTemplate = activity.repository
					.getSetting("co_doc_salename");
			if (AppUtils.isNotEmpty(pdfFileNameTemplate)) {
				pdfFileNameTemplate = AppUtils.toSafeFileName(
						SalesViewActivity.applyTemplate(activity, pdfFileNameTemplate, 3), "",
						1);
			}

			// The rendered HTML becomes the "data" part of the request.
			String htmlData = SalesViewActivity.applyTemplate(activity, sdTemplateName, 1);

			
			// Without a connection the task stops here with this message, before any request is
			// built.
			if (!AppUtils.isOnline(activity)) {
				throw new Exception("Internet connection is required.");
			}

			HttpResponse response = null;
			try {
				/* create PDF */
				HttpClient httpClient = ((MyApplication) activity.getApplication())
						.getHttpClient();
				PlanMap appSettings = ((MyApplication) activity.getApplication())
						.getAppSettings();
				// The target URI comes from the currently selected entry of the app settings; the
				// catch below moves to the next entry after a failure.
				HttpPost httpPost = new HttpPost();
				if (appSettings != null) {
					httpPost = new HttpPost(appSettings.getSelectedKey());
				}

				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				multipartEntity.addPart("signkey", new StringBody("{TNX.SIGNATURE}"));
				multipartEntity.addPart("data", new StringBody(htmlData, "text/html",
						Charset.forName("UTF-8")));

				/*** add signature ***/
				try {
					String signaturePath = AppUtils.getCursorString(
							activity.transactionCursor, "signpath");
					if (AppUtils.isNotEmpty(signaturePath)) {
						final File file = new File(signaturePath);
						// The image file is sent with width and height parts from
						// getSignatureSize, whose array holds width at index 0 and height at index
						// 1.
						if (file.exists()) {
							multipartEntity.addPart("file", new FileBody(file));

							int[] wh = AppUtils.getSignatureSize(activity,
									activity.repository);
							int width = wh[0];
							int height = wh[1];

							multipartEntity.addPart("width",
									new StringBody(new StringBuilder(
											String.valueOf(width)).toString()));
							multipartEntity.addPart("height",
									new StringBody(new StringBuilder(
											String.valueOf(height)).toString()));
						}
					}

					CompanySettings companySettings = activity.dataStore.getCompanySettings();
					String coName = AppUtils.nullToEmpty(companySettings.getCompanyName());
					multipartEntity.addPart("coname", new StringBody(coName));
					String coEmail = AppUtils.nullToEmpty(companySettings.getCompanyEmail());
					multipartEntity.addPart("coemail", new StringBody(coEmail));

					// When co_doc_lock is set a "rights" part of "print" is added; otherwise no
					// rights part is sent.
					String lockPrint = companySettings.getBoolean("co_doc_lock", false) ? "print"
							: null;
					if (lockPrint != null) {
						multipartEntity.addPart("rights", new StringBody(lockPrint));
					}

					String format = companySettings.getSetting("co_doc_pageoption_"
							+ activity.transactionType);
					if (AppUtils.isNotEmpty(format)) {
						multipartEntity.addPart("format", new StringBody(format));
					}
					String wmtext = companySettings.getSetting("co_doc_wm_"
							+ activity.transactionType);
					// The watermark setting is parsed into PrintOptions; the text for the
					// transaction's STATUS_ID is sent only if the options enable it for PDFs and
					// it is non-empty, and parse errors are logged and skipped.
					if (AppUtils.isNotEmpty(wmtext)) {
						try {
							String statId = AppUtils.getCursorString(activity.transactionCursor, "STATUS_ID");
							PrintOptions po = new PrintOptions(wmtext);
							String watermarkText = po.getTextForId(statId);
							if(po.isShowPdf() && AppUtils.isNotEmpty(watermarkText)) {
								multipartEntity.addPart("wmtext", new StringBody(watermarkText));	
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					String firstInstall = "";
					// A missing device id leaves "ins" as an empty string instead of failing the
					// request.
					try {
						firstInstall = DeviceIdStore.getDeviceId(activity);
					} catch (Exception e) {

					}
					multipartEntity.addPart("ins", new StringBody(firstInstall));
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpPost.setEntity(multipartEntity);
				response = httpClient.execute(httpPost);
				inputStream = response.getEntity().getContent();
				// Any content type other than application/pdf is treated as a failed conversion.
				if (!"application/pdf".equalsIgnoreCase(response.getEntity()
						.getContentType().getValue())) {
					throw new Exception("Failed to create the PDF attachment.");
				}
			} catch (Exception ex) {
				PlanMap appSettings = ((MyApplication) activity.getApplication())
						.getAppSettings();
				String asName = "";
				if (appSettings != null) {
					asName = appSettings.getSelectedName() + " ";
					appSettings.selectNext();
				}
				Log.e(this.getClass().getSimpleName(), String.valueOf(ex.getMessage()));
				throw new Exception(asName
						+ "PDF service cannot be accessed at this time.");
			}

			/* save PDF */
			File sdcardDirectory = null;
			File rootDirectory = null;

			// The company folder is created under external storage; if storage is not writable or
			// the folder cannot be written, the task stops with the message below.
			if (AppUtils.isSdCardWritable()) {
				rootDirectory = Environment.getExternalStorageDirectory();

				sdcardDirectory = new File(rootDirectory,
						AppUtils.getStorageDirName(activity,
								activity.repository.getCompanyId(),
								activity.repository.getCompanyName()));
				if (!sdcardDirectory.exists()) {
					sdcardDirectory.mkdirs();
				}
			}

			if (sdcardDirectory == null || !sdcardDirectory.canWrite()) {
				throw new Exception(
						"MobileBiz sdcard folder is not available or writable.");
			}

			File pdfDirectory = new File(sdcardDirectory, "pdfs");
			pdfDirectory.mkdirs();

			final String tranId = AppUtils
					.getCursorString(activity.transactionCursor, "tranid");
			final String tranType = AppUtils.getCursorString(
					activity.transactionCursor, "trantype");

			// Fallback name, used only when the name template is empty: "INV#1042" becomes
			// "INV_1042", then "inv_1042".
			final String pdfFileName = tranId.replace("#", "_")
					.toLowerCase();

			pdfFileNameTemplate = AppUtils.isNotEmpty(pdfFileNameTemplate) ? pdfFileNameTemplate
					: pdfFileName;
			final String finalFileName = AppUtils.toSafeFileName(
					pdfFileNameTemplate, "", 1);

			// Target path is pdfs/<trantype>/<name>.pdf; the per-type subfolder is created just
			// below because the earlier mkdirs only made pdfs.
			activity.pdfFile = new File(pdfDirectory, new StringBuilder(
					String.valueOf(tranType)).append(File.separator)
					.append(finalFileName).append(".pdf").toString());

			if (!activity.pdfFile.getParentFile().exists()) {
				activity.pdfFile.getParentFile().mkdirs();
			}

			// savePdf gets the response stream and the planned file; its map holds the output
			// stream under "out", closed in finally, and the final file under "pdf", which
			// replaces activity.pdfFile.
			final Map<String, Object> result = ActivityHelper.savePdf(
					activity.repository,
					inputStream, pdfDirectory, activity.pdfFile,
					pdfFileName, tranType);

			fos = (FileOutputStream) result.get("out");
			activity.pdfFile = (File) result.get("pdf");

			// Set last, so onPostExecute acts only after a complete save.
			activity.pendingFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(new String[] { e.getMessage() });
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				// Close failures are also shown as toasts.
				publishProgress(new String[] { e.getMessage() });
			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return createPdf();
	}

	@Override
	protected final void onPostExecute(Object result) {

		try {
			// dismissDialog can throw when dialog 1 was never shown; that is ignored.
			activity.dismissDialog(1);
		} catch (Exception e) {

		}
		if (activity.pdfFile != null) {

			// pendingFlag keeps a pdfFile left from an earlier run from being used when this run
			// failed.
			if (activity.pendingFlag) {
				if (this.emailMode) {
					SalesViewActivity.loadEmailTemplates(activity);
					// When loadEmailTemplates finds templates, dialog 5 lets the user choose one;
					// otherwise the transaction is emailed directly.
					if (activity.emailTemplates != null) {
						activity.showDialog(5);
					} else {
						SalesViewActivity.emailTransaction(activity);
					}
				} else {
					// The new-task flag and a chooser let the user pick any app that views PDFs
					// from the file URI.
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(activity.pdfFile),
							"application/pdf");
					activity.startActivity(Intent.createChooser(intent,
							"View PDF"));
				}
			}

		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Reset before the run so an earlier success cannot trigger onPostExecute after a failed
		// run.
		activity.pendingFlag = false;
		activity.showDialog(1);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// The cast holds because each publishProgress call passes a String array, which becomes
		// the varargs array itself; only the first message is shown.
		String[] messages = (String[]) values;
		super.onProgressUpdate(messages);
		if (messages.length > 0) {
			Toast.makeText(activity, messages[0], Toast.LENGTH_LONG).show();
		}
	}

}
