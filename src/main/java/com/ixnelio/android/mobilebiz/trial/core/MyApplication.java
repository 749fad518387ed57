/*
 * Holds state shared across the whole process. onCreate opens the report data store, builds a
 * pooled HTTP client, sets up Dropbox from a saved token, creates the app directory, makes sure a
 * device id exists, starts the memorize service in the background and begins loading plans.
 * Activities and fragments reach the store, the HTTP client and Dropbox through the getters. The
 * plan list starts empty and is replaced when PlanMap calls back onPlansLoaded. onLowMemory trims
 * idle connections, and onTerminate shuts down the connection pool and closes the store.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.ui.DropboxClientHolder;
import com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyApplication extends Application implements PlanCallback {
    private ReportDatabase2 dataStore;
    private HttpClient httpClient;
    private com.dropbox.core.v2.DbxClientV2 dropboxClient;
    private PlanMap appSettings;

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the app specific 'global' state objects and then expose
        // them through the getters below

        dataStore = new ReportDatabase2(this);

        // Uses HTTP/1.1 with ISO-8859-1 as the default content charset and Expect: 100-continue,
        // so a request body waits for the server's go-ahead.
        BasicHttpParams httpParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        // Plain sockets on port 80 and the platform's default SSL socket factory on port 443. This
        // client cannot use any other scheme.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe pooling manager lets background tasks share this one client at the same
        // time.
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);

        this.httpClient = new DefaultHttpClient(connManager, httpParams);

        // Reads the saved token, so Dropbox is ready from start-up if the user linked an account
        // earlier.
        initDropbox();
        // Build.VERSION.SDK holds the API level as a string. Below level 8, keep-alive is turned
        // off for the platform's URL connections.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        try {
            File file = AppUtils.getAppDirectory(this);
            if (file != null && !file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Creates the id file early. DeviceIdStore wraps any failure in a RuntimeException,
            // which is only printed here, and such a failure also stops the service from starting.
            DeviceIdStore.getDeviceId(this);
            // The service start runs on an AsyncTask thread instead of the main thread.
            new StartServiceTask(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plans arrive later through onPlansLoaded; until then (and when they can't be loaded) an
        // empty list serves the chosen service address kept in preferences.
        appSettings = new PlanMap();
        appSettings.owner = this;
        // The load finishes through onPlansLoaded, which replaces the placeholder set just above.
        PlanMap.loadAsync(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Closes idle pooled connections; the client stays usable and opens new ones on demand.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The connection pool is shut down before the store is closed. The platform calls
        // onTerminate only in emulated processes, never on production devices.
        shutdownHttpClient();

        if (dataStore != null) {
            dataStore.close();
        }
    }

    private void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * If no token is stored, dropboxClient becomes null, so callers of getDropboxClient must
     * handle null. Calling this again after the user links an account picks up the new token.
     */
    public final void initDropbox() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        String access = DropboxSettings.getAccessToken(prefs);
        com.dropbox.core.v2.DbxClientV2 client = null;
        if (access != null) {
            DropboxClientHolder.initClient(access, getString(R.string.app_name));
            client = DropboxClientHolder.getClient();
        }
        this.dropboxClient = client;
    }

    @Override
    public final void onPlansLoaded(PlanMap settings) {
        this.appSettings = settings;
    }

    public final ReportDatabase2 getDataStore() {
        return dataStore;
    }

    public final HttpClient getHttpClient() {
        return httpClient;
    }

    public final com.dropbox.core.v2.DbxClientV2 getDropboxClient() {
        return dropboxClient;
    }

    @Override
    public final Context getContext() {
        // Gives PlanMap a Context through the callback interface.
        return this;
    }

    /**
     * The loaded list, or the empty one onCreate sets; a null result (before onCreate) starts
     * another asynchronous load instead of waiting for one.
     */
    public final PlanMap getAppSettings() {
        if (appSettings == null) {
            PlanMap.loadAsync(this);
        }
        return appSettings;
    }
}
