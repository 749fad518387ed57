/*
 * Click handler that opens ContactsActivity for a result, with extras action 5 and type 2 and
 * request code 2; the activity's result handling must match code 2.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.view.View;

final class StatementContactPickListener implements View.OnClickListener {
    final CustomerStatementActivity activity;

    StatementContactPickListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent i = new Intent(activity, ContactsActivity.class);
        i.putExtra("action", 5);
        i.putExtra("type", 2);
        activity.startActivityForResult(i, 2);
    }
}
