/*
 * Handles OK for ScanOptionsDialog: it reads the spinner label and both checkboxes, turns the
 * label into its database transaction type, and hands a fresh ScanOptions to the hosting activity.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ScanOptionsOkListener implements android.content.DialogInterface.OnClickListener {
    final ScanOptionsDialog dialog;
    private final Spinner typeSpinner;
    private final CheckBox descriptionsBox, nonExistingBox;

    ScanOptionsOkListener(ScanOptionsDialog owner, Spinner spinner, CheckBox checkboxDesc,
            CheckBox checkboxNotExists) {
        dialog = owner;
        typeSpinner = spinner;
        descriptionsBox = checkboxDesc;
        nonExistingBox = checkboxNotExists;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonId) {
        String nameTrantype = (String) typeSpinner.getSelectedItem();
        Context context = dialog.getActivity();
        String dbType = AppUtils.getDbTranType(context, nameTrantype);
        boolean usedesc = descriptionsBox.isChecked();
        boolean noexist = nonExistingBox.isChecked();

        // The new options carry no customer id. The hosting activity must implement
        // ScanOptionsListener, or the cast on the next line throws ClassCastException.
        ScanOptions options = new ScanOptions(dbType, usedesc, noexist);
        ((ScanOptionsListener) dialog.getActivity()).applyOptions(options);
    }
}
