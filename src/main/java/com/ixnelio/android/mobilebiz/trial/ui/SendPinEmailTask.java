/*
 * Posts an email address, a PIN and the app name as a URL-encoded form to a web address from
 * ConfigDecryptor, then reports the outcome in a toast. The constructor shows a progress dialog at
 * once, so it has to run where dialogs can be shown. doInBackground runs the HTTP request off that
 * thread. onPostExecute dismisses the dialog and checks the response body against a fixed code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ConfigDecryptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends the PIN to the given email address through the web service
 */
final class SendPinEmailTask extends AsyncTask {
	
	final LockHome home;
	
	// Progress window
	private ProgressDialog dialog;
	
	// Context reference
	private Context context;
	
	// Cached email
	private String email;
	
	// Cached PIN
	private String pin;
	
	/**
	 * Constructor. Sets reference to calling activity.
	 * @param activity
	 * 		reference to calling activity
	 */
	SendPinEmailTask(final LockHome activity, 
			final Context cnx, final String userEmail, final String pinValue) {
		home = activity;
		context = cnx;
		email = userEmail;
		pin = pinValue;
		// The dialog is built and shown in the constructor rather than in onPreExecute, so it
		// appears as soon as the task object exists, before execute is called.
		dialog = new ProgressDialog(cnx);
		dialog.setMessage("Sending to email..");
		dialog.show();	
	}		
	
	/**
     * Main logic of the task which is executed in the separate thread. 
     * Returns status code.
     *
     * returns 
     *    status code
     */
    private String sendPinEmail() {
		String webUrl = ConfigDecryptor.decryptConfig();
		MyApplication app = (MyApplication) home.getApplication();
		// The HTTP client is taken from the MyApplication object rather than created for this
		// request.
		HttpClient httpclient = app.getHttpClient();
		HttpPost httppost = new HttpPost(webUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The form field names are fixed numeric strings, so changing them changes the form the
		// service receives; the values are the email, the PIN and the app name from resources.
		nameValuePairs.add(new BasicNameValuePair("096324", email));
		nameValuePairs.add(new BasicNameValuePair("826382", pin)); 
		nameValuePairs.add(new BasicNameValuePair("927836", 
				home.getString(R.string.app_name)));
		HttpEntity entity = null;
		String code = null;
		// Any failure while encoding, sending or reading the body is caught here and leaves code
		// null, which onPostExecute reports as a failure.
		try {
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    HttpResponse response = httpclient.execute(httppost);
			entity = response.getEntity();
			code = EntityUtils.toString(entity);
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return code;
    }

	@Override
	protected final Object doInBackground(Object... arg0) {
        return sendPinEmail();
	}

	@Override
    protected final void onPostExecute(Object result) {
    	// Any exception from dismiss is swallowed so that the status toast below is still shown.
    	try {
			dialog.dismiss();
    	} catch (Exception e) {}
    	// Show status message
    	String part = (String) result;
		// Only a body exactly equal to "67843" counts as sent; a null result or any other text,
		// even the same digits with extra whitespace, shows the failure toast.
		if (part != null && part.equals("67843")) {
			AppUtils.showToast(context, "PIN was sent to email");
		} else {
			AppUtils.showToast(context, "Failed to send PIN");
		}		
	}
}
