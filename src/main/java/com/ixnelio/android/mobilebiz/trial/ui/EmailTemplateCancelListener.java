/*
 * Dialog button listener that does nothing when pressed, so the button just closes the dialog and
 * leaves the template as it was.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class EmailTemplateCancelListener implements DialogInterface.OnClickListener {
    final EmailTemplateActivity activity;

    EmailTemplateCancelListener(EmailTemplateActivity emailTemplateActivity) {
        activity = emailTemplateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
