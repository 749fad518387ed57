/*
 * Lists the statuses available for one transaction's type and writes the picked status back to
 * that transaction. onCreate loads the transaction to get its type and number. Both query methods
 * use that type to fetch the status list, and a row click stores the row id as the new status and
 * then closes the screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class SalesChangeStatusActivity extends
		BaseSearchableListActivity_ {
	private String transactionType;
	private long transactionId;
	private String transactionNumber;
	/**
	 * Closed once onCreate reads the type and number from it.
	 */
	private Cursor transactionCursor;

	public SalesChangeStatusActivity() {
	}

	@Override
	protected final Cursor queryCursor(String s) {
		// The search text is ignored, so a search returns the same full status list as queryAll.
		Cursor c = session.getTransactionStatuses(sessionState, transactionType);
		return c;
	}

	@Override
	protected final void onItemClick(ListView listview, View view, int i,
			long l) {
		// Apply the change
        ContentValues values = new ContentValues();
        values.put("_id", Long.valueOf(transactionId));
        // The list row id is the status id stored on the transaction.
        values.put("transtatus", Long.valueOf(l));
        boolean updated = session.updateTransactionStatus(values, transactionType);

        // The toast reports failure, but the screen still refreshes the transaction and closes
        // either way.
        AppUtils.showToast(this,
                updated ? "Status was changed" : "Failed to change the status.");

		AppUtils.refreshTransaction(this, transactionId);
		finish();
	}

	@Override
	protected final CursorAdapter createAdapter() 
	{    
		String [] from = new String[]{ "name"};
        int [] to = new int[]{ R.id.text1};
        SimpleCursorAdapter adapter =new   SimpleCursorAdapter(this, R.layout.row_simple_2, cursor, from, to);
        adapter.setViewBinder(new StatusChangeViewBinder(this));
        return adapter;
    }

	@Override
	protected final Cursor queryAll() {
		Cursor c = session.getTransactionStatuses(sessionState, transactionType);
		return c;
	}

	@Override
	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		Screens.applyTheme(this);
		super.onCreate(bundle);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		Bundle bundle1 = getIntent().getExtras();
		if (bundle1 != null) {
			transactionId = bundle1.getLong("transaction");
			// The type read here is the filter both query methods use; without extras it stays
			// null and the title has no number.
			transactionCursor = session.getTransaction(transactionId);
			transactionType = AppUtils
					.getString(transactionCursor, "trantype");
			transactionNumber = AppUtils.getString(transactionCursor, "tranid");
			transactionCursor.close();
		}
		setContentView(R.layout.activity_sales_changestatus);
		initSearchBox();
		setTitle(transactionNumber);
		actionbar.setTitle("Change Status");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, "Cancel")
				.setIcon(R.drawable.actbar_content_remove), 2);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case 1:
			onCancelClick(null);
			break;
		// The home button behaves the same as the Cancel menu item.
		case android.R.id.home:
			onCancelClick(null);
		}
		return true;
	}
}
