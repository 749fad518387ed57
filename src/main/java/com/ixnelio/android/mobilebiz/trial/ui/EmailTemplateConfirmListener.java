/*
 * Dialog button listener that deletes the activity's selected template when pressed;
 * selectedTemplate must be set before the dialog is shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class EmailTemplateConfirmListener implements DialogInterface.OnClickListener {
    final EmailTemplateActivity activity;

    EmailTemplateConfirmListener(EmailTemplateActivity emailTemplateActivity) {
        activity = emailTemplateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EmailTemplateActivity.deleteTemplate(activity, activity.selectedTemplate);
    }
}
