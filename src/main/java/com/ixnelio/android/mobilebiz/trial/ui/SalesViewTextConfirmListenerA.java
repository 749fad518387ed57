/*
 * Dialog button listener that reads the text view's content when clicked, not when it is built,
 * and passes it to activity.addNote. The note holds whatever was typed at click time.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.TextView;

final class SalesViewTextConfirmListenerA implements DialogInterface.OnClickListener {

    private final TextView textView;

    final SalesViewActivity activity;

    SalesViewTextConfirmListenerA(SalesViewActivity activity, TextView textView) {
        super();
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String s = textView.getText().toString();
        activity.addNote(s);
    }
}
