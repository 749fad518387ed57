/*
 * Dialog button listener for the list dialog fragment whose onClick is empty, so pressing it
 * changes no state in the fragment.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DialogNoopListener
    implements android.content.DialogInterface.OnClickListener
{

    final ListDialogFragment host;

    DialogNoopListener(ListDialogFragment listdialogfragment)
    {
        host = listdialogfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
