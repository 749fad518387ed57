/*
 * Lists the best-selling items for a period, showing each item's profit. TopItemsLoadTask runs on
 * every resume and every setFilter call and delivers its cursor to showItems. A tap anywhere on
 * the list goes to TopItemsProfitabilityListener.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class ReportTopItemsFragment extends BaseFragment {

    /**
     * Period code and row limit read by the loader task; "y+0" means the current year.
     */
    String period = "y+0";
    int maxRows = 10;
    private LinearLayout contentBlock;

    private void loadItems() {
        new TopItemsLoadTask(this).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle subState) {
        View currentView = inflater.inflate(R.layout.fragment_rpt_top_items, null);
        contentBlock = (LinearLayout) currentView.findViewById(R.id.content_block);

        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentBlock.setClickable(true);

        contentBlock.setOnClickListener(new TopItemsProfitabilityListener(this));
    }

    /**
     * Rebuilds the list from scratch each time and ends at the cursor's end or after maxRows
     * rows. The displayed value is soldprofit, not soldamt. The cursor is left open here.
     */
    protected final void showItems(Cursor data) {
        contentBlock.removeAllViews();
        for (int cnt = 0; cnt < data.getCount() && cnt < maxRows; cnt++) {
            data.moveToPosition(cnt);

            String soldItem = AppUtils.getString(data, "solditem");
            double soldAmt = AppUtils.getDouble(data, "soldamt");
            double soldProfit = AppUtils.getDouble(data, "soldprofit");

            View currentView = getLayoutInflater(null).inflate(R.layout.fragment_rpt_top_records_detail, null);
            TextView nameText = (TextView) currentView.findViewById(R.id.name);
            TextView valueText = (TextView) currentView.findViewById(R.id.value);

            nameText.setText(soldItem);
            valueText.setText(amountFormat.format(soldProfit));

            contentBlock.addView(currentView);
        }
    }


    /**
     * rows is parsed with Integer.valueOf, so a non-numeric value throws after the period has
     * already been stored.
     */
    public final void setFilter(String period, String rows) {
        this.period = period;
        this.maxRows = Integer.valueOf(rows);
        loadItems();
    }
}
