/*
 * Single-choice dialog handler that moves the given cursor to the tapped row and copies its "_id"
 * and "name" columns into the status id and name. It then reapplies the status with initStatus and
 * closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class BodyCursorPickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final Cursor cursor;
    final SalesBodyActivity activity;

    BodyCursorPickListener(SalesBodyActivity salesbodyactivity, Cursor cursor1)
    {
        activity = salesbodyactivity;
        cursor = cursor1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The tapped index is used directly as the cursor position, so list entries must match
        // cursor rows one to one.
        cursor.moveToPosition(i);
        activity.statusId = AppUtils.getString(cursor, "_id");
        activity.statusName = AppUtils.getString(cursor, "name");
        activity.initStatus();
        dialoginterface.dismiss();
    }
}
