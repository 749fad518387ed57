/*
 * Runs a licence check as soon as the screen opens, sending the package name and this device's id.
 * The check button stays disabled and a progress spinner shows while the check runs; the outcome
 * comes back through MainTaskListener, and the button itself is wired to MainStartClickListener.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.DeviceIdStore;
import com.ixnelio.android.mobilebiz.trial.stubs.LicenseServer;

/**
 * Launcher: checks the licence and starts the app only when the check allows it.
 */
public class MainActivity extends Activity {
	Button checkButton;
	SharedPreferences prefs;
	LicenseServer checker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		checker = new LicenseServer();
		checkButton = (Button) findViewById(R.id.check_button);
		checkButton.setOnClickListener(new MainStartClickListener(this));
		check();
	}

	void check() {
		checkButton.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
		checker.checkAccess(getPackageName(), DeviceIdStore.getDeviceId(this), new MainTaskListener(this));
	}

	void handleCheckError() {
		// runOnUiThread makes the runnable touch views on the main thread, whichever thread
		// reports the error.
		runOnUiThread(new MainShowButtonRunnable(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same unlicensed dialog; it can't be cancelled, so one of its two
		// buttons must be chosen.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_title)
				.setMessage(R.string.unlicensed_message)
				.setCancelable(false)
				.setNegativeButton(R.string.exit, new MainExitClickListener(this))
				.setPositiveButton(R.string.ui_title_backup_database, new MainSyncClickListener(this))
				.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the checker created in onCreate.
		checker.close();
	}
}
