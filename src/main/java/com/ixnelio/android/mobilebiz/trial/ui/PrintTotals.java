/*
 * Edits the labels of the totals block printed under the lines of one sales document type (the
 * intent's "type" extra): subtotal, discount, tax, shipping, total, amount paid and balance. Each
 * label is the company setting tpl_tot_<name>_<type>; an empty field prints the default label.
 * Two exclusive check boxes choose whether totals lines of zero are hidden or always printed
 * (tpl_tot_zero_<type>: "hide", "show", or empty to leave it to the template). Save and Reset run
 * in the background and close the screen; the tag button lists tags to copy.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

public class PrintTotals extends BaseActivity {

	private static final int DIALOG_TAGS = 1;
	private static final int DIALOG_RESET = 2;

	static final String[] NAMES = { "subtotal", "discount", "tax", "shipping", "total", "paid", "balance" };
	private static final int[] FIELDS = { R.id.printtotals_subtotal, R.id.printtotals_discount, R.id.printtotals_tax,
			R.id.printtotals_shipping, R.id.printtotals_total, R.id.printtotals_paid, R.id.printtotals_balance };

	/** Tags offered by the copy dialog. */
	String[] labels;
	/** Setting key and default label of each totals line, plus the zero-lines key with "". */
	String[][] defaults;
	CompanySettings repository;
	final Helper helper = new Helper();
	private String type;
	private EditText[] fields = new EditText[FIELDS.length];
	private CheckBox hideZero;
	private CheckBox showZero;
	/** The values Save writes, read from the views before the task starts. */
	private String[] pending;

	/**
	 * Writes the default of every setting of the screen.
	 */
	static final class Helper {
		void resetDefaults(Context context, CompanySettings settings, String[][] defaults) {
			for (int i = 0; i < defaults.length; i++) {
				settings.saveSetting(defaults[i][0], defaults[i][1]);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_totals);
		type = getIntent().getStringExtra("type");
		repository = sessionState;
		setTitle("Sale totals > " + AppUtils.getTypeLabel(this, AppUtils.parseType(type)).toLowerCase());
		labels = AppUtils.getTagNames(session, sessionState.getCompanyId(), 7);

		String[] defaultLabels = getResources().getStringArray(R.array.print_totals_default_labels);
		defaults = new String[NAMES.length + 1][];
		for (int i = 0; i < NAMES.length; i++) {
			defaults[i] = new String[] { "tpl_tot_" + NAMES[i] + "_" + type, defaultLabels[i] };
			fields[i] = (EditText) findViewById(FIELDS[i]);
			fields[i].setHint(defaultLabels[i]);
			fields[i].setText(sessionState.getSetting(defaults[i][0], ""));
		}
		defaults[NAMES.length] = new String[] { "tpl_tot_zero_" + type, "" };

		hideZero = (CheckBox) findViewById(R.id.printtotals_hidezero);
		showZero = (CheckBox) findViewById(R.id.printtotals_showzero);
		String zero = sessionState.getSetting(defaults[NAMES.length][0], "");
		hideZero.setChecked("hide".equals(zero));
		showZero.setChecked("show".equals(zero));
		hideZero.setOnClickListener(new PrintTotalsCheckClearListener(this, showZero));
		showZero.setOnClickListener(new PrintTotalsCheckResetListener(this, hideZero));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TAGS:
			return new AlertDialog.Builder(this).setTitle("Select to copy").setItems(labels, new PrintTotalsCopyListener(this))
					.setNegativeButton(R.string.cancel, new PrintTotalsCancelListener(this)).create();
		case DIALOG_RESET:
			return new AlertDialog.Builder(this).setMessage("Really reset to defaults?")
					.setPositiveButton(R.string.yes, new PrintTotalsResetListener())
					.setNegativeButton(R.string.no, new PrintTotalsCancelListener(this)).create();
		default:
			return null;
		}
	}

	/** Yes of the reset question: writes the defaults in the background. */
	private final class PrintTotalsResetListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			new PrintTotalsResetTask(PrintTotals.this, (byte) 0).execute();
		}
	}

	@Override
	public void onSaveClick(View v) {
		pending = new String[NAMES.length + 1];
		for (int i = 0; i < NAMES.length; i++) {
			pending[i] = AppUtils.getText(fields[i]).replaceAll("\n", " ");
		}
		pending[NAMES.length] = hideZero.isChecked() ? "hide" : (showZero.isChecked() ? "show" : "");
		new PrintTotalsSaveTask(this, (byte) 0).execute();
	}

	public void onResetClick(View v) {
		showDialog(DIALOG_RESET);
	}

	public void onTagClick(View v) {
		showDialog(DIALOG_TAGS);
	}

	/**
	 * Writes the values read by onSaveClick; answers how many settings were written.
	 */
	Integer saveSettings() {
		int count = 0;
		for (int i = 0; i < defaults.length; i++) {
			if (session.saveSetting(repository.getCompanyId(), defaults[i][0], pending[i])) {
				count++;
			}
		}
		return Integer.valueOf(count);
	}
}
