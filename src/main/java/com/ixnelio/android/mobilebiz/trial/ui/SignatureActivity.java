/*
 * Collects a hand-drawn signature and saves it as a JPEG for the calling activity. onCreate
 * applies the colour theme, builds a SignatureCanvasView with its drawing cache enabled and adds
 * it to the layout's body container, and the action-bar items for save, clear, agree and cancel
 * call the matching click handlers. Saving writes the cached bitmap under the storage directory
 * and returns the file path and a timestamp as the result, while cancel finishes without setting
 * one.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SignatureActivity extends BaseActivity_ {
	private SignatureCanvasView signatureView;

	int lastX;
	int lastY;
	int screenWidth;
	int screenHeight;

	Paint strokePaint;

	@Override
	public void onCancelClick(final View view) {
		finish();
	}

	public void onClearClick(final View view) {
		signatureView.clearSignature();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// The theme is set before super.onCreate so that it is in force when the window and views
		// are created.
		Screens.applyTheme(this);

		super.onCreate(savedInstanceState);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		setTitle("Sign below");

		signatureView = new SignatureCanvasView(this, this);
		// The cache has to be on because onSaveClick compresses the bitmap it gets from
		// getDrawingCache.
		signatureView.setDrawingCacheEnabled(true);

		// The canvas is added to the body container only after this, because findViewById needs
		// the layout to be inflated first.
		setContentView(R.layout.activity_signature);

		((LinearLayout) findViewById(R.id.body)).addView(signatureView);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(4);
	}

	// override onCreateOptionsMenu(Menu menu)
	// menu ids: 1 = clear, 2 = save, 3 = agree, 4 = cancel
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem item;
		item = menu.add(Menu.NONE, 2, Menu.NONE, "Save");
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(Menu.NONE, 1, Menu.NONE, "Clear");
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(Menu.NONE, 3, Menu.NONE, "Agree");
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(Menu.NONE, 4, Menu.NONE, "Cancel");
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	// override onOptionsItemSelected
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 2:
				onSaveClick(null);
				break;
			case 1:
				onClearClick(null);
				break;
			case 3:
				onReadClick(null);
				break;
			case 4:
				onCancelClick(null);
				break;
			case android.R.id.home:
				onCancelClick(null);
				break;
		}
		// Every item, unknown ids included, is reported as handled.
		return true;
	}

	public void onReadClick(final View view) {
		final String text = getIntent().getStringExtra("agreement");
		// Without an "agreement" extra the Agree item does nothing.
		if (AppUtils.hasText(text)) {
			final ScrollView sv = AppUtils.createTextScrollView(this, text);
			final Dialog d = new AlertDialog.Builder(this).setTitle("Please read").setView(sv).setNegativeButton("Done", new DismissDialogListener(this)).create();
			d.show();
		}
	}

	@Override
	public void onSaveClick(final View view) {
		try {
			final File sd = AppUtils.getStorageDir(this, sessionState);
			// If no storage directory is available, nothing is written and the screen stays open.
			if (sd != null) {

				final String subject = getIntent().getStringExtra("name");

				final String folder = getIntent().getStringExtra("folder");

				String fileName = AppUtils.toSafeFileName(subject, "", 3);
				// For example a folder "Orders" and a safe name "Smith" give "orders/smith", which
				// is saved as orders/smith.jpg inside sd, and mkdirs below creates the folder if
				// it is needed.
				fileName = folder.toLowerCase() + File.separator + fileName.toLowerCase();
				final File jpgFile = new File(sd, fileName + ".jpg");
				jpgFile.getParentFile().mkdirs();
				// Quality 100 is the highest JPEG setting.
				final FileOutputStream out = new FileOutputStream(jpgFile);
				try {
					signatureView.getDrawingCache(false).compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}

				final Intent returnIntent = new Intent();
				returnIntent.putExtra("path", jpgFile.getPath());
				// The date is the save time in milliseconds since the epoch, passed as a string.
				returnIntent.putExtra("date", System.currentTimeMillis() + "");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		} catch (final Exception e) {
			// Any failure, such as a missing "folder" extra, is only printed, so no result is set
			// and the activity stays open.
			e.printStackTrace();
		}
	}

}
