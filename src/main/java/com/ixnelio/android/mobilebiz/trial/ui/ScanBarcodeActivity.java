/*
 * Hosts the barcode scanning screen: it applies the saved action-bar colour theme, inflates the
 * layout, puts a ScanBarcodeHomeFragment into the fragment container on first creation and sets up
 * the item picker, while the action-bar home button sends the user home through AppUtils.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class ScanBarcodeActivity extends BaseActivity_ {

	private ScanBarcodeHomeFragment scanFragment;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView, because after that the
		// views are already inflated with the default theme.
		Screens.applyTheme(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scanbarcode);

		// ■ AB Setup

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

		setTitle("Scan barcodes");

		// ■ Fragment

		if (savedInstanceState == null) {
			scanFragment = new ScanBarcodeHomeFragment();

			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, scanFragment, "scan");
			ft.commit();
		}

		createItemPicker(this, Integer.valueOf(34), Integer.valueOf(30));
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				AppUtils.goHome(this);
				break;
			// Returning false lets other handlers see the items this screen does not handle.
			default:
				result = false;
				break;
		}
		return result;
	}
}
