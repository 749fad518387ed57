/*
 * Dialog button handler that calls fillAddressesFromProject on the sales body screen, whichever
 * button index is passed in.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyRefreshListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyRefreshListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.fillAddressesFromProject();
    }
}
