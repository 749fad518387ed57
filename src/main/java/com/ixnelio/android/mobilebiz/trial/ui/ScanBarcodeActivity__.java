/*
 * Hosts a ScanBarcodeFragment and asks before the user leaves the screen: back and the action-bar
 * home button both ask the fragment whether it holds scanned items and, if it does, show dialog 1
 * to confirm the exit instead of closing. The fragment reference is kept in scanFragment, either
 * as the new instance or, after recreation, looked up by the tag "scan", and scan options passed
 * to applyOptions are forwarded to it. Every method that reads scanFragment relies on onCreate
 * having set it first.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.scan.ScanBarcodeFragment;
import com.ixnelio.android.mobilebiz.scan.ScanOptions;
import com.ixnelio.android.mobilebiz.scan.ScanOptionsListener;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;

public class ScanBarcodeActivity__ extends BaseActivity_ implements ScanOptionsListener {

	private ScanBarcodeFragment scanFragment;

	@Override
	public final void applyOptions(final ScanOptions options) {
		scanFragment.applyOptions(options);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (scanFragment.hasScannedItems()) {
			// ask before leaving with unsaved scans
			showDialog(1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scanbarcode);

		// ■ AB Setup

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		setTitle("Scan barcodes");

		// The tag "scan" given to replace must match the one passed to findFragmentByTag, or
		// scanFragment is null after a configuration change and the back and home handlers cannot
		// reach the fragment.
		if (savedInstanceState == null) {
			scanFragment = new ScanBarcodeFragment();

			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, scanFragment, "scan");
			ft.commit();
		} else {
			scanFragment = (ScanBarcodeFragment) getSupportFragmentManager().findFragmentByTag("scan");
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 1:
				// showDialog calls this only once per id and then reuses the cached dialog; the
				// yes button gets a FinishOnClickListener and the no button a NoOpClickListener.
				dialog = new AlertDialog.Builder(this).setMessage("There are unsaved changes. Are you sure you want to exit?").setPositiveButton(R.string.yes, new FinishOnClickListener(this)).setNegativeButton(R.string.no,
						new NoOpClickListener2(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				if (scanFragment.hasScannedItems()) {
					showDialog(1);
				} else {
					// With nothing scanned, home only closes this activity and does not go to a
					// home screen.
					finish();
				}
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
}
