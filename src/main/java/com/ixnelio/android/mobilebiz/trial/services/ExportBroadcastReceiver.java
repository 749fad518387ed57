/*
 * Takes a file path and a recipient address from the broadcast extras. It then launches an
 * ACTION_SEND activity addressed to that recipient, with the file attached as a file URI and a
 * fixed subject line.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ExportBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        long date = bundle.getLong("time");
        String filename = bundle.getString("filename");
        String email = bundle.getString("email");
        File myFile = new File(filename);

        //define the intent you will use to trigger the email sending
        Intent emailSendIntent = new Intent(Intent.ACTION_SEND);
        emailSendIntent.setType("text/plain");
        emailSendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailSendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export file attached ");
        emailSendIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailSendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));

        emailSendIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // NEW_TASK is needed because a receiver's Context is not an Activity, and startActivity
        // from such a context fails without it.
        emailSendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailSendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(emailSendIntent);
    }
}
