/*
 * Supplies one row view per receipt line to a list. It reads the activity's lines list directly,
 * so the count and items always match that list's current contents. Each row shows the line's
 * code, two value-and-rate pairs, the product of the second pair, and the memo when one is
 * present. All money values go through the activity's numberFormat.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class LinesAdapter extends BaseAdapter {
    final ReceiveItemsActivity activity;

    public LinesAdapter(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return this.activity.lines.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.lines.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is simply its position, so ids change when lines are inserted or removed.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over from another line.
        View view = this.activity.getLayoutInflater().inflate(R.layout.list_item_receiveitems_row, null);
        ReceiptLine line = (ReceiptLine) this.activity.lines.get(position);
        ((TextView) view.findViewById(R.id.ir_line_itemname)).setText(line.getCode());
        // getAmount is shown through AppUtils.toDisplayText with getTax as its rate, while
        // getDiscount and getTotal form the second pair.
        String quantityText = String.valueOf(line.getAmount());
        double rate = line.getTax();
        ((TextView) view.findViewById(R.id.ir_line_poqty)).setText(AppUtils.toDisplayText(quantityText));
        ((TextView) view.findViewById(R.id.ir_line_porate)).setText(" @ " + this.activity.numberFormat.format(rate));
        double amount = line.getDiscount();
        double rate2 = line.getTotal();
        ((TextView) view.findViewById(R.id.ir_line_receivedqty)).setText(AppUtils.formatQuantity(amount));
        ((TextView) view.findViewById(R.id.ir_line_rate)).setText(" @ " + this.activity.numberFormat.format(rate2) + " = ");
        ((TextView) view.findViewById(R.id.ir_line_ratetotal)).setText(this.activity.numberFormat.format(amount * rate2));
        TextView edittext = (TextView) view.findViewById(R.id.ir_line_memo);
        // The memo view is filled and made visible only for a non-empty note. Otherwise it keeps
        // the visibility set by the layout.
        if (AppUtils.isNotEmpty(line.getNote())) {
            edittext.setText(line.getNote());
            edittext.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
