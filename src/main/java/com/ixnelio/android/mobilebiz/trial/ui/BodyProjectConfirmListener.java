/*
 * Confirm handler that takes the contact match at the selected position, loads that customer by
 * its id, and then enables the project button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class BodyProjectConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyProjectConfirmListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // selectedContactPosition must be a valid index into contactMatches;
        // BodyIndexSelectListener sets it when a row is tapped.
        PickerItem pickeritem = (PickerItem)activity.contactMatches.get(activity.selectedContactPosition);
        activity.loadCustomer(pickeritem.id);
        AppUtils.setViewEnabled(activity, R.id.tran_projectbtn, true);
    } 
}
