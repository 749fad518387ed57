/*
 * Builds the SMS text for one payment in the background and, back on the UI thread, copies it to
 * the clipboard and opens an SMS chooser addressed to the customer. doInBackground loads the
 * stored "customerpayment" template, creating and saving a default one if none exists, then fills
 * it from the payment record. onPostExecute takes the phone number from the activity's
 * customerCursor, so that cursor must already point at the right customer.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymentsCopyMessageTask extends AsyncTask<Object, Object, Object>
{

	private final long recordId;

	PaymentsCopyMessageTask(PaymentsActivity paymentsActivity, final long recordId)
    {
    	super();
    	activity = paymentsActivity;
		this.recordId = recordId;
    }

    final PaymentsActivity activity;

    @Override
	protected Object doInBackground(Object aobj[])
    {
        // On a first use this returns empty; the default template is inserted and read back so
        // later runs find it stored.
        String s = activity.session.getSmsTemplate("customerpayment", activity.sessionState);
        if (AppUtils.isEmpty(s))
        {
            ContentValues contentvalues = ActivityHelper.createDefaultSmsTemplate(activity, "customerpayment", activity.sessionState);
            activity.session.insertMessageTemplate(contentvalues);
            s = activity.session.getSmsTemplate("customerpayment", activity.sessionState);
        }
        // If the template is still empty, it is returned unfilled and no payment query is made.
        if (AppUtils.isNotEmpty(s))
        {
            // The payment cursor is opened only for filling the template and closed right after.
            Cursor cursor = activity.session.getPayment(recordId);
            s = ActivityHelper.processTemplate(activity, activity.session, cursor, activity.preferences, activity.numberFormat, s, 5);
            cursor.close();
        }
        return s;
    }

    @Override
	protected void onPostExecute(Object obj)
    {
        String s = (String) obj;
        String s1 = AppUtils.getString(activity.customerCursor, "phone");
        try
        {
            // A clipboard failure is swallowed, so the SMS chooser below still opens.
            ClipboardManager clipboardmanager = (ClipboardManager) activity.getSystemService("clipboard");
            clipboardmanager.setText(s);
            AppUtils.showToast(activity, "Message was copied to clipboard");
        }
        catch (Exception exception) { }
        // For phone "555" the URI is "sms:555"; a null phone gives "sms:null".
        Uri uri = Uri.parse((new StringBuilder("sms:")).append(s1).toString());
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        intent.putExtra("sms_body", s);
        // The result comes back to the activity with request code 2.
        activity.startActivityForResult(Intent.createChooser(intent, null), 2);
    }
}
