/*
 * Loads a transaction's signature fields through the session, keeps the path and date in fields
 * while the screen is open, and writes them back on Save. The date is held as separate year, month
 * and day fields, and signDate rebuilds a Calendar from them for the label, the saved state and
 * the stored value. onCreate reads the database first and then lets a saved instance state replace
 * the path and date, so a re-created screen keeps changes not yet saved.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.util.Calendar;

/**
 * The signature of a transaction: shows the signed image, who signed and when; Sign opens the
 * signing pad (SignatureActivity), Clear removes the signature, Save keeps it on the transaction
 * (signpath, signdate, signedby) and reports RESULT_OK to the transaction view.
 */
public class SignatureViewActivity extends BaseActivity_ {
	/**
	 * Dialog ids for showDialog and onCreateDialog; REQUEST_SIGN is the request code matched in
	 * onActivityResult.
	 */
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_CLEAR = 2;
	private static final int REQUEST_SIGN = 1;

	private long transactionId;
	private String transactionNumber;
	private String signaturePath;
	private EditText signedByField;
	/**
	 * Package-visible sign date parts; month is zero-based, as with Calendar.MONTH.
	 */
	int year;
	int month;
	int dayOfMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_signature_view);
		signedByField = (EditText) findViewById(R.id.tran_body_signature_signedby);

		// An intent without the extra gives id 0; an empty cursor leaves the fields at their
		// defaults and the date at now.
		transactionId = getIntent().getLongExtra("transaction", 0);
		Cursor c = session.getTransaction(transactionId);
		Calendar date = Calendar.getInstance();
		if (c.moveToFirst()) {
			transactionNumber = AppUtils.getString(c, "tranid");
			signaturePath = AppUtils.getString(c, "signpath");
			signedByField.setText(AppUtils.getString(c, "signedby"));
			// A stored signdate of 0 or less counts as unset, so the date stays at the current
			// day.
			if (AppUtils.getLong(c, "signdate") > 0) {
				date.setTimeInMillis(AppUtils.getLong(c, "signdate"));
			}
		}
		c.close();
		// After re-creation, the path and date stored by onSaveInstanceState replace the values
		// just read from the database.
		if (savedInstanceState != null) {
			signaturePath = savedInstanceState.getString("signaturePath");
			date.setTimeInMillis(savedInstanceState.getLong("signDate"));
		}
		year = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH);
		dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
		setTitle("Signature " + AppUtils.nullToEmpty(transactionNumber));
		updateDateLabel();
		showSignature();
	}

	/**
	 * Calendar.set only replaces year, month and day, so the result keeps the current time of day
	 * and the stored millis include it.
	 */
	private Calendar signDate() {
		Calendar date = Calendar.getInstance();
		date.set(year, month, dayOfMonth);
		return date;
	}

	final void updateDateLabel() {
		((Button) findViewById(R.id.tran_body_signature_date)).setText(AppUtils.formatDate(sessionState, signDate().getTime()));
	}

	private void showSignature() {
		ImageView image = (ImageView) findViewById(R.id.image);
		TextView path = (TextView) findViewById(R.id.tran_body_signature);
		// The image shows only when a path is set and that file still exists; otherwise it is
		// hidden and the label reads Not signed.
		if (AppUtils.isNotEmpty(signaturePath) && new File(signaturePath).exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(signaturePath));
			image.setVisibility(View.VISIBLE);
			path.setText(signaturePath);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
			path.setText("Not signed");
		}
	}

	/**
	 * Forgets the signature; the transaction keeps none once saved.
	 */
	final void clearSignature() {
		signaturePath = null;
		showSignature();
	}

	public void onSignClick(View view) {
		Intent intent = new Intent(this, SignatureActivity.class);
		// The signing pad names its output after the transaction number, or "signature" plus the
		// id when the number is empty, e.g. signature42 for id 42.
		intent.putExtra("name", AppUtils.isEmpty(transactionNumber) ? "signature" + transactionId : transactionNumber);
		intent.putExtra("folder", "signatures");
		intent.putExtra("agreement", sessionState.getSetting("co_sign_text"));
		startActivityForResult(intent, REQUEST_SIGN);
	}

	public void onClearClick(View view) {
		showDialog(DIALOG_CLEAR);
	}

	public void onDateClick(View view) {
		showDialog(DIALOG_DATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pad or missing data leaves the current signature as it was; a new signature
		// also resets the date to today.
		if (requestCode == REQUEST_SIGN && resultCode == Activity.RESULT_OK && data != null) {
			signaturePath = data.getStringExtra("path");
			Calendar now = Calendar.getInstance();
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH);
			dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
			updateDateLabel();
			showSignature();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DATE:
			// The picker opens on the year, month and day held in the fields.
			return new DatePickerDialog(this, new DateSetListener(this), year, month, dayOfMonth);
		case DIALOG_CLEAR:
			return new AlertDialog.Builder(this).setMessage("Remove the signature?")
					.setPositiveButton(R.string.yes, new ConfirmClearListener(this))
					.setNegativeButton(R.string.no, new EmptyClickListener(this)).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onSaveClick(View view) {
		ContentValues values = new ContentValues();
		values.put("_id", transactionId);
		// An empty path nulls all three columns, so clearing the signature also drops its date and
		// signer.
		if (AppUtils.isEmpty(signaturePath)) {
			values.putNull("signpath");
			values.putNull("signdate");
			values.putNull("signedby");
		} else {
			values.put("signpath", signaturePath);
			values.put("signdate", signDate().getTimeInMillis());
			values.put("signedby", AppUtils.getText(signedByField));
		}
		session.updateTransaction(values);
		// Reports RESULT_OK to the caller and closes the screen.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// The action bar's up button acts like Cancel.
		if (item.getItemId() == android.R.id.home) {
			onCancelClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the path and the date millis that onCreate reads back on re-creation.
		super.onSaveInstanceState(outState);
		outState.putString("signaturePath", signaturePath);
		outState.putLong("signDate", signDate().getTimeInMillis());
	}
}
