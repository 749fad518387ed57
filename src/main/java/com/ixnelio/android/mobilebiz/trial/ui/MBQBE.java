/*
 * Collects the choices for an export into the exportSelection bundle (company id and name, a from
 * date, a to date and a set of customers) and starts the export task when the export button is
 * tapped. The date and customer dialogs write into that bundle and relabel the button that opened
 * them. uploadFile sends a finished file to Dropbox.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class MBQBE extends BaseActivity {

	// The export's company, date range (from, to in ms; 0 open) and customers (entity ids; none for all)
	final Bundle exportSelection = new Bundle();

	// Uploads the exported file to Dropbox under the export directory
	boolean uploadFile(com.dropbox.core.v2.DbxClientV2 client, File file) throws com.dropbox.core.DbxException, java.io.IOException {
		// A null file returns false without touching the client; upload errors are thrown to the
		// caller.
		boolean uploaded = false;
		if (file != null) {
			String dir = AppUtils.getExportDirectory(this, sessionState);
			String path = dir + "/" + file.getName();
			FileInputStream in = new FileInputStream(file);
			try {
				// OVERWRITE replaces any existing file at the same path; the stream is closed in
				// the finally block even when the upload throws.
				client.files().uploadBuilder(path).withMode(com.dropbox.core.v2.files.WriteMode.OVERWRITE).uploadAndFinish(in, file.length());
			} finally {
				in.close();
			}
			uploaded = true;
		}
		return uploaded;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qb_export);
		exportSelection.putLong("companyid", sessionState.getCompanyId());
		exportSelection.putString("companyname", sessionState.getCompanyName());
	}

	public void onExportClick(View v) {
		IifExportTask task = new IifExportTask(this);
		task.execute();
	}

	public void onFromDateClick(View v) {
		showDialog(1);
	}

	public void onSelectCustomersClick(View v) {
		showDialog(3);
	}

	public void onToDateClick(View v) {
		showDialog(2);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == 1 || id == 2) {
			// Both date pickers open on today's date.
			Calendar day = Calendar.getInstance();
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar date = Calendar.getInstance();
					// clear() zeroes every field, so the chosen day begins at midnight.
					date.clear();
					date.set(year, month, dayOfMonth);
					if (id == 2) {
						// The "to" date is moved to the last millisecond of the picked day, one
						// day ahead minus 1 ms, so that the whole day is inside the range.
						date.add(Calendar.DAY_OF_MONTH, 1);
						date.add(Calendar.MILLISECOND, -1);
					}
					exportSelection.putLong(id == 1 ? "from" : "to", date.getTimeInMillis());
					((Button) findViewById(id == 1 ? R.id.qb_fromdate : R.id.qb_todate)).setText((id == 1 ? "From " : "To ")
							+ AppUtils.formatDate(sessionState, date.getTime()));
				}
			}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		}
		if (id == 3) {
			final ArrayList<Long> ids = new ArrayList<Long>();
			ArrayList<String> names = new ArrayList<String>();
			// Column 0 is read as the customer id and column 1 as the name; ids and names share
			// indexes with checked.
			Cursor c = session.queryCustomerNames(sessionState.getCompanyId());
			try {
				while (c.moveToNext()) {
					ids.add(c.getLong(0));
					names.add(c.getString(1));
				}
			} finally {
				c.close();
			}
			// Every box starts unchecked; because showDialog creates the dialog only once, the
			// list and the ticks remain the same on later openings.
			final boolean[] checked = new boolean[ids.size()];
			return new AlertDialog.Builder(this).setTitle("Customers to export")
					.setMultiChoiceItems(names.toArray(new String[names.size()]), checked, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checked[which] = isChecked;
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<Long> chosen = new ArrayList<Long>();
							for (int i = 0; i < checked.length; i++) {
								if (checked[i]) {
									chosen.add(ids.get(i));
								}
							}
							long[] customers = new long[chosen.size()];
							for (int i = 0; i < customers.length; i++) {
								customers[i] = chosen.get(i);
							}
							// When no customer is ticked, null is stored and the label reads "All
							// customers"; ticking three gives "3 customers".
							exportSelection.putLongArray("customers", customers.length == 0 ? null : customers);
							((Button) findViewById(R.id.qb_customers)).setText(customers.length == 0 ? "All customers" : customers.length + " customers");
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

}
