/*
 * Builds the report HTML in the background and swaps it into a fresh WebView inside the activity's
 * grid container. onPreExecute shows either a progress dialog or an inline spinner in that
 * container. doInBackground builds the HTML from the model's filter, or from the default when that
 * is empty. onPostExecute creates a new WebView with the link client, zoom, JavaScript and the
 * Android bridge, loads the HTML, puts it in the container and destroys the previous WebView.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportLinkWebViewClient;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ReportLoadTask extends AsyncTask {
    final ReportBaseGridActivity activity;
    private Context context;
    private LinearLayout gridParent;
    private ProgressDialog progressDialog;
    private boolean showProgress;
    private View progressView;

    ReportLoadTask(ReportBaseGridActivity reportBaseGridActivity, Context pContext, boolean pShowProgress) {
        this.activity = reportBaseGridActivity;
        // The spinner view is inflated at construction, so it exists by the time onPreExecute adds
        // it.
        this.progressView = reportBaseGridActivity.getLayoutInflater().inflate(R.layout.fragment_progressbar, null);
        this.context = pContext;
        this.showProgress = pShowProgress;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String filter = null;
        // The model may be null here; then the filter stays null and the default filter is used.
        if (this.activity.model != null) {
            filter = this.activity.model.getFilter();
        }
        String filterStr = filter;
        if (AppUtils.isEmpty(filter)) {
            filterStr = ReportBaseGridActivity.getDefaultFilter(this.activity);
        }
        return this.activity.buildHtml(filterStr);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String html = (String) result;
        // The old WebView is kept until the new one is in place so it can be destroyed afterwards;
        // activity.webView always points to the newest.
        WebView oldWebView = this.activity.webView;
        this.activity.webView = new WebView(this.context);
        ReportLinkWebViewClient webClient = new ReportLinkWebViewClient();
        // Link clicks in the page are reported back to the activity as the client's listener.
        webClient.setListener(this.activity);
        this.activity.webView.setWebViewClient(webClient);
        // -1 is MATCH_PARENT for width and height, so the report fills the container.
        this.activity.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        WebSettings settings = this.activity.webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // The bridge only works because JavaScript was enabled just above.
        this.activity.webView.addJavascriptInterface(new ReportJavascriptInterface(this.activity, this.context), "Android");
        // The base URL lets relative links in the HTML resolve to files under the app's
        // templates/reports assets.
        this.activity.webView.loadDataWithBaseURL("file:///android_asset/templates/reports/", html, "text/html", "UTF-8", null);
        // gridParent is null when the container was not found in onPreExecute. The new WebView
        // then replaces activity.webView without being shown.
        if (this.gridParent != null) {
            this.gridParent.removeAllViews();
            // Undoes the centring used while the spinner showed.
            this.gridParent.setGravity(Gravity.TOP);
            this.gridParent.addView(this.activity.webView);
        }
        if (oldWebView != null) {
            oldWebView.destroy();
        }
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Any exception during setup is swallowed, so the task still runs even if no progress UI
        // appeared.
        try {
            super.onPreExecute();
            if (this.showProgress) {
                // Only this path sets progressDialog, so dismissal in onPostExecute happens only
                // when showProgress was true.
                this.progressDialog = ProgressDialog.show(this.context, null, "Please wait..", true, true);
            }
            // The container is looked up here on the UI thread and reused in onPostExecute.
            this.gridParent = (LinearLayout) this.activity.findViewById(R.id.report_grid_parent);
            if (this.gridParent != null) {
                this.gridParent.removeAllViews();
                if (!this.showProgress) {
                    // Centres the inline spinner, used when no progress dialog is shown.
                    this.gridParent.setGravity(Gravity.CENTER);
                    this.gridParent.addView(this.progressView);
                }
            }
        } catch (Exception e) {
        }
    }
}
