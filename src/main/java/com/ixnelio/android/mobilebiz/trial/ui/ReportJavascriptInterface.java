/*
 * Exposes openEntity to JavaScript in the report page; ReportLoadTask registers it under the name
 * "Android". Only methods marked @JavascriptInterface can be called from page scripts. The method
 * turns an entity type string and a numeric id into a call to the matching AppUtils opener.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ReportJavascriptInterface {
    private Context context;
    final ReportBaseGridActivity activity;
    public ReportJavascriptInterface(ReportBaseGridActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public final void openEntity(String entityType, String entityId, String displayName) {
        if ("customer".equals(entityType)) {
            // The stored context is cast to Activity and must be one, or a ClassCastException
            // follows. entityId must parse as a long, or NumberFormatException is thrown.
            AppUtils.openCustomer((Activity) this.context, new Long(entityId).longValue(), 2, null);
        }
        if ("project".equals(entityType)) {
            AppUtils.openProject((Activity) this.context, new Long(entityId).longValue());
        }
        if ("supplier".equals(entityType)) {
            AppUtils.openSupplier((Activity) this.context, new Long(entityId).longValue());
        }
        // Six transaction kinds share one opener. Because the type strings are all distinct, at
        // most one branch of these independent ifs runs, and unknown types do nothing.
        if ("salesorder".equals(entityType) || "cashsale".equals(entityType) || "invoice".equals(entityType) || "purchaseorder".equals(entityType) || "vendorbill".equals(entityType) || "estimate".equals(entityType)) {
            AppUtils.openTransaction((Activity) this.context, new Long(entityId).longValue());
        }
        if ("item".equals(entityType)) {
            AppUtils.openItem((Activity) this.context, new Long(entityId).longValue());
        }
        if ("itemreceipt".equals(entityType)) {
            AppUtils.openItemReceipt((Activity) this.context, new Long(entityId).longValue());
        }
    }
}
