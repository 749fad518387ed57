/*
 * Clickable text span on the sales body screen that records which address field was tapped. It
 * sets the bill or ship request flag when the field id matches one of those fields, and then opens
 * dialog 6.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

final class BodyAddressSpan extends ClickableSpan
{
    private final EditText editText;
   
    final SalesBodyActivity activity;

    BodyAddressSpan(SalesBodyActivity salesbodyactivity, EditText edittext)
    {
        activity = salesbodyactivity;
        editText = edittext;
    }

    public final void onClick(View view)
    {
        // The field id is stored on the activity before the dialog opens; an id matching neither
        // address field sets neither flag.
        activity.addressFieldId = editText.getId();
        if(activity.addressFieldId == R.id.tran_address)
            activity.requestedBillAddress = true;
        if(activity.addressFieldId == R.id.tran_address_ship)
            activity.requestedShipAddress = true;
        activity.showDialog(6);
    }
}
