/*
 * Customizes the texts of customer statements: the description of a sale line and of a payment
 * line (settings stmt_line_newsale, stmt_line_payment; tags of the sale or payment, e.g.
 * {TNX.DUEDATE}, {PAY.METHOD}) and the HTML above and below the lines of the statement's page
 * (stmt_header, stmt_footer; tokens {STMT.BALANCE}, {CUSTOMER.NAME}, {CO.NAME}...). An empty field
 * means the default text, shown as its hint. Leaving with unsaved changes asks first.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class CustomerStatementCustomizeActivity extends BaseActivity {

	private static final int DIALOG_TAGS = 1;
	private static final int DIALOG_TOKENS = 2;
	private static final int DIALOG_LEAVE = 3;

	static final String[] KEYS = { "stmt_line_newsale", "stmt_line_payment", "stmt_header", "stmt_footer" };
	private static final int[] FIELDS = { R.id.stmtcustom_line_sale, R.id.stmtcustom_line_payment, R.id.stmtcustom_header,
			R.id.stmtcustom_footer };
	private static final String[] DEFAULTS = { ReportDatabase2.STATEMENT_LINE_SALE, ReportDatabase2.STATEMENT_LINE_PAYMENT,
			AppUtils.STATEMENT_HEADER, AppUtils.STATEMENT_FOOTER };

	/** Tags of a sale or payment, for the line texts. */
	final String[] tags = { "TNX.NUMBER", "TNX.TYPE", "TNX.DATE", "TNX.DUEDATE", "TNX.MEMO", "TNX.TOTAL", "TNX.BALANCE",
			"TNX.STATUS", "TNX.PROJECT", "PAY.METHOD", "PAY.REF", "PAY.FOR", "PAY.AMOUNT" };
	/** Tokens of the statement, its customer and the company, for the page header and footer. */
	final String[] tokenNames = { "STMT.DATE", "STMT.STARTDATE", "STMT.ENDDATE", "STMT.PREVBALANCE", "STMT.CHARGES",
			"STMT.CREDITS", "STMT.BALANCE", "CUSTOMER.NAME", "CUSTOMER.ADDRESS", "CUSTOMER.EMAIL", "CUSTOMER.PHONE",
			"CO.NAME", "CO.ADDRESS", "CO.PHONE", "CO.EMAIL", "CO.WEBSITE" };
	private final EditText[] fields = new EditText[FIELDS.length];
	private final String[] loaded = new String[FIELDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_customize);
		setTitle("Customize statement");
		for (int i = 0; i < FIELDS.length; i++) {
			fields[i] = (EditText) findViewById(FIELDS[i]);
			fields[i].setHint(DEFAULTS[i]);
			loaded[i] = sessionState.getSetting(KEYS[i], "");
			fields[i].setText(loaded[i]);
		}
	}

	/**
	 * Saves the four texts (an empty one brings back the default) and closes the screen.
	 */
	static void saveCustomization(CustomerStatementCustomizeActivity activity) {
		for (int i = 0; i < KEYS.length; i++) {
			activity.sessionState.saveSetting(KEYS[i], AppUtils.getText(activity.fields[i]));
		}
		AppUtils.showToast(activity, "Statement texts were saved");
		activity.finish();
	}

	@Override
	public void onSaveClick(View v) {
		saveCustomization(this);
	}

	public void onTagsClick(View v) {
		showDialog(DIALOG_TAGS);
	}

	public void onTokensClick(View v) {
		showDialog(DIALOG_TOKENS);
	}

	private boolean isChanged() {
		for (int i = 0; i < fields.length; i++) {
			if (!AppUtils.getText(fields[i]).equals(loaded[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (isChanged()) {
			showDialog(DIALOG_LEAVE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TAGS:
			return new AlertDialog.Builder(this).setTitle("Select to copy").setItems(tags, new CopyTagDialogListener(this))
					.setNegativeButton(R.string.cancel, new CustomizeNoopClickListener(this)).create();
		case DIALOG_TOKENS:
			return new AlertDialog.Builder(this).setTitle("Select to copy").setItems(tokenNames, new CopyTokenClickListener(this))
					.setNegativeButton(R.string.cancel, new CustomizeCancelListener2(this)).create();
		case DIALOG_LEAVE:
			return new AlertDialog.Builder(this).setMessage("Save the changes?")
					.setPositiveButton(R.string.yes, new CustomizeSaveListener(this))
					.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, new CustomizeCancelListener(this)).create();
		default:
			return null;
		}
	}
}
