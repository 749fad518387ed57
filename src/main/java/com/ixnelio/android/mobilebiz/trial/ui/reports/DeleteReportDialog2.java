/*
 * Confirmation dialog for deleting a saved report; on confirm it passes its string to
 * SavedReportsFragment.onReportDeleted, which deletes that report and reloads the list.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

public final class DeleteReportDialog2 extends ConfirmDialogFragment {

    final SavedReportsFragment fragment;

    public DeleteReportDialog2() {
        this(null);
    }

    public DeleteReportDialog2(SavedReportsFragment savedreportsfragment) {
        super();
        fragment = savedreportsfragment;
        // onConfirm reads the target fragment rather than the field, because the framework
        // restores a dialog's target fragment when the dialog is recreated.
        setTargetFragment(savedreportsfragment, 0);
    }

    @Override
    protected final void onConfirm(String s) {
        ((SavedReportsFragment) getTargetFragment()).onReportDeleted(s);
    }
}
