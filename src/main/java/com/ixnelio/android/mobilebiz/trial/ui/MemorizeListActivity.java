/*
 * Hosts three tabs backed by the same list activity, each given a different date window through
 * intent extras: today, the current week, and no window for all. The mode extra ("tnx" for created
 * transactions, otherwise schedules) is passed to every tab and chooses the tab and header labels.
 * onSwitchClick flips the mode and hands it to AppUtils.switchMemorizeMode. An optional notifykey
 * extra cancels a notification, and an optional tab extra picks the starting tab by its tag.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;

public class MemorizeListActivity extends BaseTabActivity {

	String mode;
	private String tab;
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		// setHomeButtonEnabled is called only on API level 14 and above.
		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setHomeButtonEnabled(true);
		}
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		setContentView(R.layout.activity_memorize_list);
		actionBar.setTitle("Memorized Transactions");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mode = extras.getString("mode");
			tab = extras.getString("tab");
			// Cancels the notification identified by the integer key passed in the extras.
			if (extras.containsKey("notifykey")) {
				int notificationKey = extras.getInt("notifykey");
				NotificationManager mgr = (NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);
				mgr.cancel(notificationKey);
			}
		}

		TabHost th = getTabHost();
		Intent list1 = new Intent(this, MemorizeListAllActivity.class);
		if (mode != null) {
			list1.putExtra("mode", mode);
		}
		// The today tab passes the start of today as both from and to.
		Date d = AppUtils.startOfDay(new Date());
		list1.putExtra("from", d);
		list1.putExtra("to", d);
		th.addTab(th
				.newTabSpec("today")
				.setIndicator(
						createTabIndicator("tnx".equals(mode) ? "Created today"
								: "Due today")).setContent(list1));

		th = getTabHost();
		Intent list2 = new Intent(this, MemorizeListAllActivity.class);
		// The this-week window comes from DateRange with the spec w+0; resolveDates supplies the
		// start and end, which are passed as from and to.
		DateRange dr = new DateRange("w+0");
		Date[] dates = dr.resolveDates();
		list2.putExtra("from", dates[0]);
		list2.putExtra("to", dates[1]);
		if (mode != null) {
			list2.putExtra("mode", mode);
		}
		th.addTab(th
				.newTabSpec("thisweek")
				.setIndicator(
						createTabIndicator("tnx".equals(mode) ? "Created this week"
								: "Due this week")).setContent(list2));

		th = getTabHost();
		// The all tab passes no dates, so the list activity leaves fromDate and toDate null.
		Intent list3 = new Intent(this, MemorizeListAllActivity.class);
		if (mode != null) {
			list3.putExtra("mode", mode);
		}
		th.addTab(th.newTabSpec("all").setIndicator(createTabIndicator(R.string.tab_all))
				.setContent(list3));

		// Select the tab requested by the caller
		if (tab != null) {
			getTabHost().setCurrentTabByTag(tab);
		}
		Button b = (Button) findViewById(R.id.mem_switch_btn);
		TextView t = (TextView) findViewById(R.id.subheader_txt);
		if ("tnx".equals(mode)) {
			b.setText("Switch to schedules view");
			t.setText("Transactions created");
		} else {
			b.setText("Switch to transactions view");
			t.setText("Settings and Schedules");
		}
		// The sub footer is shown only when this is not the pro version.
		AppUtils.setViewVisible(this, R.id.sub_footer, !AppUtils.isProVersion(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Asks for confirmation before creating today's scheduled transactions; the yes and no
			// listeners each receive this activity.
			dialog = new AlertDialog.Builder(this)
					.setMessage("This will create all memorized transactions scheduled for today. Continue?")
					.setPositiveButton(
							R.string.yes,
							new MemorizeListCreateListener(this))
					.setNegativeButton(
							R.string.no,
							new MemorizeListCancelListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 0, "Settings").setIcon(R.drawable.actbar_action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			startActivity(new Intent(this, PreferencesSubFeatureRecurringTransactions.class));
			break;
		case android.R.id.home:
			AppUtils.navigateUp(this);
			break;
		}
		return true;
	}

	public void onListClick(View v) {
		AppUtils.openRecords(this);
	}

	public void onRunTodayClick(View v) {
		showDialog(1);
	}
	
	/**
	 * Toggles between created-transactions mode and schedules mode (null) before switching
	 * screens.
	 */
	public void onSwitchClick(View v) {
		if ("tnx".equals(mode)) {
			mode = null;
		} else {
			mode = "tnx";
		}
		AppUtils.switchMemorizeMode(this, mode, null);
	}
}
