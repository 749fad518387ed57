/*
 * Shows the list entries as an item dialog over the activity. toggle dismisses the dialog when it
 * is showing; otherwise it builds the dialog once and shows it. A tap passes the row index to
 * open, which starts that screen through AppUtils.
 */
package com.ixnelio.android.mobilebiz.trial.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * The home screen's side menu: the main lists, opened and closed by the action-bar home icon and
 * the lists item. Each row opens its list screen.
 */
public class SideMenu {
	/**
	 * The order must match the cases in open: index 0 is Customers.
	 */
	private static final String[] ENTRIES = { "Customers", "Vendors", "Items", "Transactions", "Lists", "Reports", "Companies" };

	private final Activity activity;
	private AlertDialog dialog;

	public SideMenu(Activity activity) {
		this.activity = activity;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void toggle() {
		if (isShowing()) {
			dialog.dismiss();
			return;
		}
		// Built on first use and reused afterwards.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity).setItems(ENTRIES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					open(which);
				}
			}).create();
		}
		dialog.show();
	}

	void open(int which) {
		switch (which) {
		case 0:
			// Contact type 2 is customers, 1 vendors.
			AppUtils.listContacts(activity, 2);
			break;
		case 1:
			AppUtils.listContacts(activity, 1);
			break;
		case 2:
			AppUtils.listItems(activity);
			break;
		case 3:
			AppUtils.listSales(activity, null);
			break;
		case 4:
			AppUtils.showLists(activity);
			break;
		case 5:
			AppUtils.showReports(activity);
			break;
		case 6:
			AppUtils.showCompanies(activity);
			break;
		}
	}
}
