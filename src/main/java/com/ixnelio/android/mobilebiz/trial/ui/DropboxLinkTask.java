/*
 * Links or unlinks the Dropbox account off the main thread, then gives DropboxSettings the
 * resulting state. doInBackground runs toggleLink, which either drops and revokes the stored
 * access token or obtains a new one. onPostExecute then sets the link state from whether a
 * non-empty token is stored afterwards.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.android.AuthActivity;
import com.ixnelio.android.mobilebiz.trial.R;

final class DropboxLinkTask extends AsyncTask {
    final DropboxSettings settings;

    DropboxLinkTask(DropboxSettings dropboxSettings) {
        settings = dropboxSettings;
    }

    private Void toggleLink() {
        // The token is read before clearAccessToken so the revoke call can still use it; the
        // stored token is gone even if revoking fails, since failures are only logged.
        if (this.settings.linked) {
            String token = DropboxSettings.getAccessToken(this.settings.preferences);
            this.settings.clearAccessToken();
            try {
                com.dropbox.core.v2.DbxClientV2 client = DropboxSettings.createClient(token, this.settings.getString(R.string.app_name));
                if (client != null) {
                    client.auth().tokenRevoke();
                }
            } catch (com.dropbox.core.DbxException e) {
                Log.e(DropboxSettings.class.getName(), String.valueOf(e.getMessage()));
            }
        } else {
            String appKey = DropboxSettings.getAppKey();
            Context applicationContext = this.settings.getApplicationContext();
            // When the SERVER preference is set, a token is fetched straight from that server and
            // saved, with no Dropbox sign-in screen; on an IOException nothing is saved.
            String server = this.settings.preferences.getString(DropboxSettings.SERVER, null);
            if (server != null) {
                // The Dropbox stand-in of this machine also stands in for the sign-in.
                try {
                    this.settings.saveAccessToken(com.ixnelio.android.mobilebiz.trial.stubs.DropboxSignIn.signIn(server, appKey));
                } catch (java.io.IOException e) {
                    Log.e(DropboxSettings.class.getName(), String.valueOf(e.getMessage()));
                }
            } else if (AuthActivity.checkAppBeforeAuth(applicationContext, appKey, false)) {
                Intent intent = AuthActivity.makeIntent(applicationContext, appKey, "www.dropbox.com", "1");
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(applicationContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                applicationContext.startActivity(intent);
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return toggleLink();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The link state follows whether an access token is stored after the background step.
        String token = DropboxSettings.getAccessToken(this.settings.preferences);
        if (token == null || token.length() == 0) {
            this.settings.updateLinkState(false);
        } else {
            this.settings.updateLinkState(true);
        }
    }
}
