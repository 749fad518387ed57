/*
 * Lists backup files from the backup folder as an expandable list of dated groups. loadGroups
 * sorts the files newest first by snapshotDate and puts each into the first period whose start it
 * is not before, building one group per non-empty period and one item per file. reload rebuilds
 * groups and notifies the adapter built on this activity. Restoring goes through the session and
 * closes the screen on success; deleting removes the file and then reloads.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixnelio.android.mobilebiz.trial.core.BaseExpandableListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The snapshots (backups of the database in the backup folder), newest first, grouped by when they
 * were made: today, this week, this month, older. Tapping one offers to restore or delete it.
 */
public class SnapshotsActivity extends BaseExpandableListActivity {

	/**
	 * Matches the first run of eight digits, a dash and six digits in a file name, read as
	 * yyyyMMdd-HHmmss.
	 */
	private static final Pattern STAMP = Pattern.compile("(\\d{8}-\\d{6})");
	/**
	 * The order matters: loadGroups pairs name i with the i-th period start.
	 */
	private static final String[] GROUP_NAMES = { "Today", "This week", "This month", "Older" };

	ArrayList<QuoteGroup> groups;
	int expandedGroup;
	private SnapshotsExpandableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Snapshots");
		adapter = new SnapshotsExpandableAdapter(this);
		setListAdapter(adapter);
		// Expands the first group, the newest period with snapshots, when there is one.
		if (!groups.isEmpty()) {
			getExpandableListView().expandGroup(0);
		}
	}

	/** When a snapshot was made: the time in its name, else the file's time. */
	static Date snapshotDate(File file) {
		Matcher m = STAMP.matcher(file.getName());
		// With no stamp or an unparsable one, the file's modification time is used;
		// File.lastModified gives 0 for a file that does not exist.
		if (m.find()) {
			try {
				return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).parse(m.group(1));
			} catch (ParseException e) {
				// falls back to the file's time
			}
		}
		return new Date(file.lastModified());
	}

	/** The snapshots in the backup folder, newest first. */
	private File[] listSnapshots() {
		// Only names containing backup-V count as snapshots; listFiles returns null when the
		// folder cannot be listed, hence the empty array.
		File[] files = AppUtils.getBackupDir(this).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("backup-V");
			}
		});
		if (files == null) {
			return new File[0];
		}
		// Comparing b to a gives newest first; each comparison parses both dates again.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return snapshotDate(b).compareTo(snapshotDate(a));
			}
		});
		return files;
	}

	/** The snapshots grouped by date; groups without snapshots are left out. */
	final ArrayList<QuoteGroup> loadGroups() {
		// Midnight at the start of the current day.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar week = (Calendar) today.clone();
		// Moves to the locale's first day of the week; if that lands after today, one week back
		// makes the start not in the future.
		week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
		if (week.after(today)) {
			week.add(Calendar.DAY_OF_MONTH, -7);
		}
		Calendar month = (Calendar) today.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Period starts from latest to earliest; Long.MIN_VALUE makes Older catch everything left,
		// and a file dated in the future lands in Today.
		Date[] starts = { today.getTime(), week.getTime(), month.getTime(), new Date(Long.MIN_VALUE) };

		ArrayList<ArrayList<File>> byGroup = new ArrayList<ArrayList<File>>();
		for (int i = 0; i < GROUP_NAMES.length; i++) {
			byGroup.add(new ArrayList<File>());
		}
		for (File file : listSnapshots()) {
			Date date = snapshotDate(file);
			for (int i = 0; i < starts.length; i++) {
				// The first start the date is on or after wins, e.g. yesterday on a Wednesday,
				// with weeks starting Sunday, is before today but not before the week start, so it
				// goes to This week.
				if (!date.before(starts[i])) {
					byGroup.get(i).add(file);
					break;
				}
			}
		}
		ArrayList<QuoteGroup> result = new ArrayList<QuoteGroup>();
		for (int i = 0; i < GROUP_NAMES.length; i++) {
			ArrayList<File> files = byGroup.get(i);
			if (files.isEmpty()) {
				continue;
			}
			// The subtitle pairs the count with singular or plural, e.g. 1 snapshot or 3
			// snapshots.
			QuoteGroup group = new QuoteGroup(this, GROUP_NAMES[i], files.size(),
					files.size() + (files.size() == 1 ? " snapshot" : " snapshots"), "");
			for (File file : files) {
				// Size rounded up to whole KB: 1 byte gives 1, 1024 gives 1, 1025 gives 2, and an
				// empty file gives 0.
				int kb = (int) ((file.length() + 1023) / 1024);
				// The last argument, read back as the item's note, carries the absolute path that
				// onChildClick turns into a File again.
				group.addItem(new QuoteItem(this, AppUtils.formatDateTime(sessionState, snapshotDate(file)), kb,
						file.getName() + " (" + kb + " KB)", file.getAbsolutePath()));
			}
			result.add(group);
		}
		return result;
	}

	private void reload() {
		groups = loadGroups();
		// Resets the expanded group to the first, since the group list may have changed.
		expandedGroup = 0;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Positions index into groups as last loaded; in the chooser, index 0 restores and any
		// other index deletes.
		final QuoteItem item = groups.get(groupPosition).items.get(childPosition);
		new AlertDialog.Builder(this).setTitle(item.title)
				.setItems(new String[] { "Restore this snapshot", "Delete this snapshot" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							restore(new File(item.note));
						} else {
							confirmDelete(new File(item.note));
						}
					}
				}).setNegativeButton(com.ixnelio.android.mobilebiz.trial.R.string.cancel, null).show();
		return true;
	}

	private void restore(File file) {
		// On success the screen closes; on failure it stays open with the list unchanged.
		if (session.restore(null, file)) {
			AppUtils.showMessage(this, "Database was restored from the snapshot.");
			finish();
		} else {
			AppUtils.showMessage(this, "The snapshot could not be restored.");
		}
	}

	private void confirmDelete(final File file) {
		new AlertDialog.Builder(this).setMessage("Really delete the snapshot " + file.getName() + "?")
				.setPositiveButton(com.ixnelio.android.mobilebiz.trial.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reloads whether or not the delete worked, so the list follows the
						// folder.
						AppUtils.showMessage(SnapshotsActivity.this, file.delete() ? "Snapshot was deleted." : "Failed to delete the snapshot.");
						reload();
					}
				}).setNegativeButton(com.ixnelio.android.mobilebiz.trial.R.string.no, null).show();
	}
}
