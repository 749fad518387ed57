/*
 * Intercepts report WebView links whose URL starts with the app's own scheme. standardReport links
 * open as a new VIEW intent, and reportLinks queries become a key plus numbered arguments passed
 * to the listener.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public final class ReportLinkWebViewClient extends WebViewClient {

    /**
     * The query start is checked against these keys in this order, and the first prefix match
     * wins.
     */
    String linkKeys[] = {"SORTCOLUMN", "TO_RECORD", "TO_MONTHSALES", "TO_QUARTERSALES"};

    private ReportLinkListener listener;

    public ReportLinkWebViewClient() {
    }

    /**
     * Numbers the remaining tokens from 0, so query "TO_RECORD|12|abc" yields {0:"12", 1:"abc"}
     * once the key token is skipped; StringTokenizer treats consecutive | as one, so empty fields
     * get no index.
     */
    private static Map<Integer, String> parseTokens(StringTokenizer stringtokenizer) {
        HashMap hashmap = new HashMap();
        for (Integer integer = Integer.valueOf(0); stringtokenizer.hasMoreElements(); integer = Integer.valueOf(integer
                .intValue() + 1)) {
            String token = (String) stringtokenizer.nextElement();
            if (token == null)
                token = "";
            hashmap.put(integer, token);
        }

        return hashmap;
    }

    public final void setListener(ReportLinkListener reportlinklistener) {
        listener = reportlinklistener;
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        boolean flag = false;
        // The listener doubles as the Context, so setListener must be given a Context before any
        // link is clicked.
        final Context _context = (Context) listener;
        if (s.startsWith(_context.getString(R.string.app_scheme))) {
            Uri uri = Uri.parse(s);
            String host = uri.getHost();
            if (host.equals("standardReport")) {
                Intent _intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
                _context.startActivity(_intent);
                flag = true;
            } else if (host.equals("reportLinks")) {
                String query = uri.getQuery();
                int j = linkKeys.length;
                for (int i = 0; i < j; i++) {
                    String s1 = linkKeys[i];
                    if (query.startsWith(s1)) {
                        StringTokenizer stringtokenizer = new StringTokenizer(query, "|");
                        stringtokenizer.nextElement();
                        listener.onReportLinkSelected(s1, parseTokens(stringtokenizer));
                        return true;
                    }

                }

            }

        }
        // Returning false lets the WebView load the URL itself.
        return flag;
    }
}
