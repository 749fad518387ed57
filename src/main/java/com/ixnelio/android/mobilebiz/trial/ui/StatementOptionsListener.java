/*
 * Options dialog handler. Row 0 opens the PDF template editor for the current customer and
 * statement; row 1 opens the email template editor when the template id is above zero, and
 * otherwise reports that none exists.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class StatementOptionsListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    StatementOptionsListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other index matches no case and leaves the dialog open.
        switch (which) {
            case 0:
                AppUtils.editPdfTemplate(activity, activity.customerId, activity.statement);
                dialog.dismiss();
                break;
            case 1:
                if (activity.getEmailTemplateId() > 0L) {
                    AppUtils.editEmailTemplate(activity, activity.getEmailTemplateId());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    AppUtils.showMessage(activity, "No email template to edit.");
                }
        }

    }
}
