/*
 * Handler for a list of prices given at construction. The tapped index picks one Double, the rate
 * field is set to that amount as formatted by the activity, and a toast names the price level
 * used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class LinePriceSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    private final Double prices[];
    final SalesEditLineActivity activity;

    LinePriceSelectListener(SalesEditLineActivity saleseditlineactivity, Double adouble[])
    {
        activity = saleseditlineactivity;
        prices = adouble;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The index must fall inside the array and the entry must not be null, or doubleValue
        // throws.
        Double double1 = prices[i];
        EditText edittext = activity.rateInput;
        SalesEditLineActivity saleseditlineactivity = activity;
        edittext.setText(saleseditlineactivity.formatAmount(double1.doubleValue()));
        // The label is lower-cased, so a level labelled "Retail" shows "Last retail price was
        // used".
        AppUtils.showToast(activity, (new StringBuilder("Last ")).append(AppUtils.getPriceLevelLabel(activity, activity.priceLevelName).toLowerCase()).append(" price was used").toString());
    }
}
