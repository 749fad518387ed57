/*
 * Callback that receives a report link key and its numbered argument tokens.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import java.util.Map;

public interface ReportLinkListener {

    public void onReportLinkSelected(String s, Map<Integer, String> map);
}
