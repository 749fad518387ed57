/*
 * Builds section header views for the transactions menu list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

final class TransactionsSeparatorAdapter extends BaseSectionAdapter {

	@Override
	protected final View getView(String title, View convertView) {
		// A passed view is reused and must be a TextView; otherwise the separator layout is
		// inflated from the menu's inflater. The title is set in both cases.
		TextView textView = (TextView) convertView;
		if (convertView == null) textView = (TextView) menu.getLayoutInflater().inflate(R.layout.simple_list_separator, null);
		textView.setText(title);
		return textView;
	}

	final TransactionsMenu menu;

	TransactionsSeparatorAdapter(TransactionsMenu transactionsmenu) {
		super();
		menu = transactionsmenu;
	}
}
