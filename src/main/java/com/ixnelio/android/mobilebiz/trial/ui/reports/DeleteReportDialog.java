/*
 * Confirmation dialog for deleting a saved report; on confirm it passes the dialog's string result
 * to the target ReportsFragment's onReportDeleted, which deletes the report and refreshes the
 * grid.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

public final class DeleteReportDialog extends ConfirmDialogFragment {
    final ReportsFragment fragment;

    public DeleteReportDialog() {
        this(null);
    }

    public DeleteReportDialog(ReportsFragment fragment) {
        super();
        this.fragment = fragment;
        // Registering the fragment as target is what lets onConfirm reach it later through
        // getTargetFragment rather than the field.
        setTargetFragment(fragment, 0);
    }

    @Override
    protected final void onConfirm(String s) {
        ((ReportsFragment) getTargetFragment()).onReportDeleted(s);
    }
}
