/*
 * Lists the customers with the largest sales totals for a period, with a filter button and a
 * tap-through on the list. TopCustomersLoadTask runs on every resume and every setFilter call,
 * then hands its cursor to showCustomers. The filter dialog receives the current row limit and
 * period. setFilter, reached through the host activity's filter callback, stores the new values
 * and reloads.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class ReportTopCustomersFragment extends BaseFragment {

    private LinearLayout contentBlock;

    /**
     * Row limit and period code shared by the loader task and the filter dialog; "y+0" is the
     * current year in the same format ReportRouterActivity builds.
     */
    int maxRows = 10;
    String period = "y+0";

    private void loadCustomers() {
        new TopCustomersLoadTask(this).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCustomers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle subState) {
        View currentView = inflater.inflate(R.layout.fragment_rpt_top_customers, null);
        contentBlock = (LinearLayout) currentView.findViewById(R.id.content_block);

        Button filterBtn = (Button) currentView.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(new TopCustomersClickListener(this));

        return currentView;
    }

    /**
     * Removes any dialog already shown under "dialog_options" before showing a new one, so
     * repeated taps never stack two. Adding to the back stack lets Back dismiss it.
     */
    protected final void showFilterDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment previous = getFragmentManager().findFragmentByTag("dialog_options");

        if (previous != null) {
            transaction.remove(previous);
        }

        transaction.addToBackStack(null);

        TopCustomersFilterDialog.newInstance(maxRows, period).show(transaction, "dialog_options");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One click listener covers the whole list block, not each row.
        contentBlock.setClickable(true);

        contentBlock.setOnClickListener(new OpenCustomerSalesListener(this));
    }

    /**
     * Clears the previous rows first, so each reload replaces the list rather than appending. The
     * loop ends at the cursor's end or after maxRows rows, whichever comes first. The cursor is
     * not closed here.
     */
    protected final void showCustomers(Cursor data) {
        contentBlock.removeAllViews();
        for (int cnt = 0; cnt < data.getCount() && cnt < maxRows; cnt++) {
            data.moveToPosition(cnt);

            String customer = AppUtils.getString(data, "customer");
            double totalAmt = AppUtils.getDouble(data, "totalamt");

            View currentView = getLayoutInflater(null).inflate(R.layout.fragment_rpt_top_records_detail, null);
            TextView nameText = (TextView) currentView.findViewById(R.id.name);
            TextView valueText = (TextView) currentView.findViewById(R.id.value);

            nameText.setText(customer);
            // The total is formatted with the base fragment's amountFormat.
            valueText.setText(amountFormat.format(totalAmt));

            contentBlock.addView(currentView);
        }
    }

    /**
     * rows must be a decimal integer string, or Integer.valueOf throws before the reload. The
     * period is stored even in that case.
     */
    public final void setFilter(String period, String rows) {
        this.period = period;
        this.maxRows = Integer.valueOf(rows);
        loadCustomers();
    }
}
