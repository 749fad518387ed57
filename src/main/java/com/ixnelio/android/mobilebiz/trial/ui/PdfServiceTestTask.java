package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Runs on a Background thread to check the PDF service
 */
final class PdfServiceTestTask extends
		AsyncTask<Object, String, Boolean> {
	final PDFServiceSettings settings;
	private File pdfFile;
	private ProgressDialog progress;

	PdfServiceTestTask(PDFServiceSettings settings) {
		this.settings = settings;
	}

	protected final void onPreExecute() {
		String message = "Testing connection to PDF Service "
				+ settings.serviceConfig.getSelectedName();
		// The dialog can be cancelled, but cancelling does not stop the background download.
		progress = new ProgressDialog(settings);
		progress.setCancelable(true);
		progress.setMessage(message);
		progress.show();
	}

	@Override
	protected final void onProgressUpdate(String... value) {
		// Unused unless publishProgress is called; only the first value is shown.
		AppUtils.showLongToast(settings, value[0]);
	}

	protected final Boolean doInBackground(Object... params) {
		return download();
	}

	protected final void onPostExecute(Boolean result) {
		try {
			// Dismissing can throw once the activity has gone away, so errors are ignored.
			if (progress != null) {
				progress.dismiss();
			}
		} catch (Exception ex) {
			// ignore
		}
		// Failure gives a retry message; on success the downloaded file is opened in a chooser.
		if (!result) {
			settings.showMessageDialog("Failed to access PDF Service "
					+ settings.serviceConfig.getSelectedName()
					+ "\n\nYou can try again or use another PDF Service");
		} else if (pdfFile != null && result) {
			// show if download successful
			Intent target = new Intent();
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.setAction(Intent.ACTION_VIEW);
			target.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
			Intent intent = Intent.createChooser(target, "View PDF");
			settings.startActivity(intent);
		}
	}

	/**
	 * Download test.pdf from the PDF service host
	 * 
	 * @return If the test was successful
	 */
	private Boolean download() {
		Boolean success = false;
		try {
			MyApplication mainApp = (MyApplication) settings.getApplication();
			HttpClient httpclient = mainApp.getHttpClient();
			// test by downloading test.pdf from the service host with a timestamp querystring
			// and ensure that we get a PDF from the service
			Uri endpoint = Uri
					.parse(settings.serviceConfig.getSelectedKey());
			// The timestamp query makes each request URL unique, e.g. "?ts=1700000000000".
			long ts = System.currentTimeMillis();
			// Only the host and port of the configured endpoint are used; its scheme and path are
			// dropped and plain http is forced.
			String url = "http://" + endpoint.getEncodedAuthority() + "/test.pdf" + "?ts="
					+ ts;
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpclient.execute(get);
			InputStream in = response.getEntity().getContent();
			String contentType = response.getEntity().getContentType().getValue();
			// Any content type other than application/pdf, including one with extra parameters,
			// counts as failure; a missing header throws, which also counts.
			if (!"application/pdf".equalsIgnoreCase(contentType)) {
				in.close();
				throw new Exception("Failed download a test PDF");
			}
			// copy to external file to trigger PDF reader
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Each test overwrites test.pdf at the root of external storage.
			pdfFile = new File(path, "test.pdf");
			pdfFile.getParentFile().mkdirs();
			AppUtils.copyToFile(in, pdfFile);
			success = true;

		} catch (Exception ex) {
			// Any error is logged and reported as false rather than thrown.
			ex.printStackTrace();
		}

		return success;
	}
}
