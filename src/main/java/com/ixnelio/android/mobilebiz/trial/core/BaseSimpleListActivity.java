/*
 * Base for ListActivity screens. onCreate loads the data store, formats, preferences and company
 * settings into fields and sets a permit-all thread policy on SDK levels above 9. addHeaderRow
 * inflates a header layout, wires click and long-click listeners built with this activity, shades
 * its row view and places it above the list.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseSimpleListActivity extends ListActivity {

	protected DecimalFormat moneyFormat;
	public DecimalFormat numberFormat;
	public CompanySettings sessionState;
	public SharedPreferences preferences;
	public ReportDatabase2 session;
	
	protected static void onListReady() {
	}

	/**
	 * Convenience method to add a header row for this list.
	 *
	 * @param layout ID of Layout to use for the header view.
	 * @return The header view that gets added to list
	 */

	protected final View addHeaderRow(int layout) {

		// Inflated with no parent, so the root's layout parameters are not applied; the ListView
		// supplies its own when the header is added.
		View row = LayoutInflater.from(this).inflate(layout, null);
		row.setOnClickListener(new ListHeaderClickListener(this));
		View listRowView = row.findViewById(R.id.list_item_row);

		// Only layouts with an R.id.list_item_row child get the gray state background; others keep
		// their own.
		if (listRowView != null)
			listRowView.setBackgroundResource(Screens.getGrayStateColorDrawable(this));

		row.setOnLongClickListener(new ListHeaderLongClickListener(this));
		// On older platform versions, headers must be added before the list adapter is set, so
		// call this before setListAdapter.
		getListView().addHeaderView(row);
		return row;
	}

	public final void setTitleText(String title) {
		// The layout must contain R.id.title_text; without it findViewById returns null and
		// setText throws.
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(title);
	}

	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();

		if (Build.VERSION.SDK_INT > 9) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public void onDeleteClick(View view) {
		// no op
	}

	public void onEditClick(View view) {
		// no op
	}

	public void onHomeClick(View view) {
		AppUtils.goHome(this);
	}

	public void onSaveClick(View view) {
		// no op
	}

	public void onSearchClick(View view) {
		// no op
	}
}
