/*
 * Section adapter for the reports list whose separator rows are text views showing the section
 * caption. It is built with ReportsActivity_ for inflating.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

final class ReportsSeparatorAdapter extends BaseSectionAdapter {
    final ReportsActivity_ activity;
    ReportsSeparatorAdapter(ReportsActivity_ activity) {
        this.activity = activity;
    }
    @Override
    protected final View createSeparatorView(String caption, View reusableView) {
        TextView separatorView = (TextView) reusableView;
        // A view passed in is reused and must be a TextView; the separator layout is inflated only
        // when none is given.
        if (reusableView == null) {
            separatorView = (TextView) this.activity.getLayoutInflater().inflate(R.layout.simple_list_separator, null);
        }
        separatorView.setText(caption);
        return separatorView;
    }
}
