/*
 * Handles a choice in the email template options dialog by mapping the item index to the code
 * passed to AppUtils.launchTemplate.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class EmailTemplateOptionsListener implements DialogInterface.OnClickListener {
    final EmailTemplateActivity activity;

    EmailTemplateOptionsListener(EmailTemplateActivity emailTemplateActivity) {
        activity = emailTemplateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Item 0 passes 1 and item 1 passes 3; any other index does nothing.
        switch (i) {
            case 0:
                AppUtils.launchTemplate(activity, 1);
                return;
            case 1:
                AppUtils.launchTemplate(activity, 3);
                return;
            default:
                return;
        }
    }
}
