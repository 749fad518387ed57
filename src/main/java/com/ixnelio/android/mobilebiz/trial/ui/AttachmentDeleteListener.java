/*
 * Dialog click handler that deletes the activity's current attachment through its session. On
 * success it shows a message and closes the activity; on failure it only shows an error.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class AttachmentDeleteListener implements DialogInterface.OnClickListener {
    final AttachmentEditActivity activity;

    AttachmentDeleteListener(AttachmentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // finish runs only when the delete reports success, so after a failure the user stays on
        // the edit screen.
        if (this.activity.session.deleteAttachment(this.activity.attachmentId)) {
            AppUtils.showMessage(this.activity, "Record was deleted");
            this.activity.finish();
        } else {
            AppUtils.showMessage(this.activity, "Failed to delete record");
        }

    }
}
