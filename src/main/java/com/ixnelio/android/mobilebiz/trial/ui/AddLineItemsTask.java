/*
 * Adds a list of items as lines of the activity's current transaction on a background thread, each
 * with the given quantity. A progress dialog appears first, only when the list is non-empty.
 * Afterwards the dialog is dismissed and a message shows either the item count or a failure
 * notice. The sales lines are reloaded whether or not the add succeeded.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;

public final class AddLineItemsTask extends AsyncTask {
	final SalesViewLineActivity activity;
	private ArrayList<String> items;
	private ProgressDialog progressDialog;
	private Double qty;

	public AddLineItemsTask(SalesViewLineActivity salesViewLineActivity, ArrayList items,
			Double qty) {
		this.activity = salesViewLineActivity;
		this.items = items;
		this.qty = qty;
	}

	/**
	 * Any exception from the data store is printed and turned into false, so doInBackground never
	 * returns null and the Boolean unboxing in onPostExecute holds.
	 */
	private Boolean addItems() {
		boolean result = false;
		try {
			result = activity.dataStore.addLineItems(activity.sessionState.getCompanyId(), activity.transactionId, items, qty);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return addItems();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean done = (Boolean) result;

		// The dialog is null when the list was empty or its creation failed; the resulting
		// exception is swallowed here.
		try {
			progressDialog.dismiss();
		}
		catch (Exception e) {

		}
		AppUtils.showMessage(activity, done ? "Added "
				+ (items != null ? items.size() : 0) + " line items"
				: "Failed to add the items");
		AppUtils.reloadSalesLines(
				activity, activity.transactionId);
	}

	@Override
	protected final void onPreExecute() {
		if (!items.isEmpty()) {
			if (progressDialog == null) {
				try {
					progressDialog = ProgressDialog.show(activity, null,
							"Adding the selected items ..", true, true);
				}
				catch (Exception e) {

				}
			} else {
				progressDialog.show();
			}
		}
	}
}
