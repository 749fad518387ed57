/*
 * Checks in the background whether a Dropbox access token is stored and calls the account endpoint
 * with it. The result goes to DropboxSettings.updateLinkState on the main thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.ixnelio.android.mobilebiz.trial.R;

final class DropboxStatusTask extends AsyncTask {
    final DropboxSettings settings;

    DropboxStatusTask(DropboxSettings dropboxSettings) {
        settings = dropboxSettings;
    }

    private Boolean checkLinked() {
        String token = DropboxSettings.getAccessToken(this.settings.preferences);
        // The result is only whether a token exists; the outcome of getCurrentAccount, and any
        // exception it throws, is logged but never changes it.
        boolean z = token != null;
        if (z) {
            try {
                com.dropbox.core.v2.DbxClientV2 client = DropboxSettings.createClient(token, this.settings.getString(R.string.app_name));
                if (client != null) {
                    client.users().getCurrentAccount();
                }
            } catch (Exception e) {
                Log.e(DropboxSettings.class.getName(), String.valueOf(e.getMessage()));
            }
        }
        return Boolean.valueOf(z);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return checkLinked();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        this.settings.updateLinkState(((Boolean) obj).booleanValue());
    }
}
