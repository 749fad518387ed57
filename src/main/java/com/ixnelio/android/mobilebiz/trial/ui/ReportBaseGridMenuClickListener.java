/*
 * Maps a row picked in the report grid's action menu to a call on the activity, passing along the
 * context given at construction. There are two menu layouts. In summary mode the menu lacks email
 * and print at the top and the final entry. Each shared action therefore sits two positions
 * earlier than in the full menu. For example, index 3 exports Excel in summary mode but exports a
 * PDF in the full menu. Indices outside either range do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

final class ReportBaseGridMenuClickListener implements DialogInterface.OnClickListener {
    final ReportBaseGridActivity activity;
    private final Context context;
    ReportBaseGridMenuClickListener(ReportBaseGridActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // the summary view shows a shorter menu
        if (this.activity.summary) {
            // Summary indices run from 0 to 6, and each case returns so the full-menu switch is
            // never reached.
            switch (which) {
                case 0:
                    this.activity.shareReport(this.context);
                    return;
                case 1:
                    this.activity.exportPdfFile(this.context);
                    return;
                case 2:
                    this.activity.exportCsvFile(this.context);
                    return;
                case 3:
                    this.activity.exportExcel(this.context);
                    return;
                case 4:
                    this.activity.openInBrowser(this.context);
                    return;
                case 5:
                    this.activity.showFilterDialog(this.context);
                    return;
                case 6:
                    this.activity.toggleSummary();
                    return;
                default:
                    return;
            }
        }
        // Reached only when summary is false; full-menu indices run from 0 to 9.
        switch (which) {
            case 0:
                this.activity.emailReport(this.context);
                return;
            case 1:
                this.activity.printReport(this.context);
                return;
            case 2:
                this.activity.shareReport(this.context);
                return;
            case 3:
                this.activity.exportPdfFile(this.context);
                return;
            case 4:
                this.activity.exportCsvFile(this.context);
                return;
            case 5:
                this.activity.exportExcel(this.context);
                return;
            case 6:
                this.activity.openInBrowser(this.context);
                return;
            case 7:
                this.activity.showFilterDialog(this.context);
                return;
            case 8:
                this.activity.toggleSummary();
                return;
            case 9:
                // Index 9 exists only in the full menu and opens the activity's managed dialog
                // with id 3.
                this.activity.showDialog(3);
                return;
            default:
                return;
        }
    }
}
