/*
 * Loads reports in the background through ActivityHelper.loadReports and reports through a
 * LoadCallback. Callers chain useDefaults, setCallback and setFilter before execute. onPreExecute
 * and onPostExecute call the callback on the main thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;

import java.util.ArrayList;

public final class LoadReportTask extends AsyncTask {
    private Activity activity;
    private LoadCallback callback;
    private String filter;
    /**
     * Only mode 1, set by useDefaults, makes the last loadReports argument true; without
     * useDefaults it stays 0 and the argument is false.
     */
    private int mode;
    private int pageIndex;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    public LoadReportTask(Activity activity, SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.preferences = sharedPreferences;
    }

    public final LoadReportTask useDefaults() {
        this.mode = 1;
        this.pageIndex = 1;
        return this;
    }

    /**
     * Must be called before execute, since both callbacks use it without a null check.
     */
    public final LoadReportTask setCallback(LoadCallback loadCallback) {
        this.callback = loadCallback;
        return this;
    }

    public final LoadReportTask setFilter(String str) {
        this.filter = str;
        return this;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        return ActivityHelper.loadReports(this.activity, this.preferences, this.filter, this.mode == 1);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        // A failing dismiss is caught so that onLoadFinished still runs.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // Passes on the list that loadReports returned.
        this.callback.onLoadFinished(arrayList);
    }

    @Override
    protected final void onPreExecute() {
        this.callback.onLoadStarted();
    }
}
