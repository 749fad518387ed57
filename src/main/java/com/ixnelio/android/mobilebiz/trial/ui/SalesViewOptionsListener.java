/*
 * Multi-choice listener for the options dialog. Item 0 stores sales_showitem_btn and item 1 stores
 * sales_scanitem_btn with the new checked state. Other positions are ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewOptionsListener implements DialogInterface.OnMultiChoiceClickListener {

    final SalesViewActivity activity;

    SalesViewOptionsListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i, boolean checked) {
        switch (i) {
            case 0: {
                // commit stores the value before the line screen is asked to refresh its buttons.
                activity.preferences.edit().putBoolean("sales_showitem_btn", checked).commit();
                // The embedded line screen is looked up under the id saleitems. When it is not
                // running, the lookup gives null and no refresh happens.
                SalesViewLineActivity lineActivity = (SalesViewLineActivity)activity.getLocalActivityManager().getActivity("saleitems");
                if(lineActivity != null)
                    lineActivity.updateLineButtons();
                break;
            }
            case 1: {
                activity.preferences.edit().putBoolean("sales_scanitem_btn", checked).commit();
                SalesViewLineActivity lineActivity = (SalesViewLineActivity)activity.getLocalActivityManager().getActivity("saleitems");
                if(lineActivity != null)
                    lineActivity.updateLineButtons();
                break;
            }
            default:
                break;
        }
    }
}
