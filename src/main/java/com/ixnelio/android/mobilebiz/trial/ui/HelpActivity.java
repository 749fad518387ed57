/*
 * Displays a bundled HTML help page chosen by the "topic" extra.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class HelpActivity extends BaseActivity {
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topic = extras.getString("topic");
            // The topic maps to an asset path; for example, topic "invoices" reads
            // help/invoices.html. With no extras, nothing is loaded.
            String html = AppUtils.readAsset(this, "help/" + topic + ".html");
            WebView webView = (WebView)findViewById(R.id.help_content);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
