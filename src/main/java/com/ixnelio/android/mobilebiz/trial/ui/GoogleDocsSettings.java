/*
 * Shows either a connect block or a disconnect block, depending on whether OAuth credentials are
 * held. The credentials come from changes to the private "google" preferences, which this activity
 * listens to. Connecting hands off to OAuthMain. The blocks are re-evaluated on create, restart,
 * resume and disconnect.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class GoogleDocsSettings extends BaseActivity implements OnSharedPreferenceChangeListener {
    private SharedPreferences preferences2;
    private String token;
    private String tokenSecret;

    private void updateLoginBlocks() {
        // Both values must be non-empty for the logged-in view.
        if (AppUtils.isNotEmpty(token) && AppUtils.isNotEmpty(tokenSecret)) {
            AppUtils.setViewVisible(this, R.id.google_login_block, false);
            AppUtils.setViewVisible(this, R.id.google_logout_block, true);
        } else {
            AppUtils.setViewVisible(this, R.id.google_login_block, true);
            AppUtils.setViewVisible(this, R.id.google_logout_block, false);
        }
    }

    public void onConnectClick(View target) {
        startActivity(new Intent().setClass(this, OAuthMain.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googledocs_settings);

        preferences2 = getSharedPreferences("google", MODE_PRIVATE);
        // The held credentials are read first; after that the token fields change when a value in
        // this file changes.
        token = preferences2.getString("oauth_token", null);
        tokenSecret = preferences2.getString("oauth_token_secret", null);
        preferences2.registerOnSharedPreferenceChangeListener(this);

        updateLoginBlocks();
    }

    public void onDisconnectClick(View target) {
        // Removing the credentials empties both fields through onSharedPreferenceChanged.
        preferences2.edit().remove("oauth_token").remove("oauth_token_secret").commit();
        updateLoginBlocks();
    }

    public void onImportCSVClick(View target) {
        try {
            MyApplication app = (MyApplication)getApplication();
            app.getHttpClient();
        } catch (Exception e) {
            Log.e("GDATA MAIN", "", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateLoginBlocks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLoginBlocks();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Whatever key changed, both fields are re-read from their own keys.
        token = sharedPreferences.getString("oauth_token", null);
        tokenSecret = sharedPreferences.getString("oauth_token_secret", null);
    }

}
