/*
 * Exercises SnapshotsActivity, which lists the backups in the backup directory in groups by age. A
 * backup made now and a copy carrying an older timestamp in its name give two groups, with the
 * current one at index 0. The test deletes the older snapshot through its action dialog, checks
 * that the list drops to one group, then restores the current snapshot and expects the slogan
 * saved before the backup to come back.
 */
package com.ixnelio.android.mobilebiz.trial.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SnapshotsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {

	/**
	 * Reads the text of the TextView with the given id inside a list row.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void snapshotsAreListedByDateAndOneIsRestoredAnotherDeleted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ReportDatabase2 store = app.getDataStore();
		store.getCompanySettings().saveSetting("co_slogan", "Before");
		File today = store.createBackup(app, store.getCompanySettings()).getBackupFile();
		// Copying the current backup under an older timestamp gives a second snapshot with the
		// same contents, placed in a different group.
		File old = new File(AppUtils.getBackupDir(app), "mobilebiz-backup-V1-20200105-080000.db");
		AppUtils.copyFile(today, old);
		store.getCompanySettings().saveSetting("co_slogan", "Changed");

		SnapshotsActivity screen = Robolectric.buildActivity(SnapshotsActivity.class).setup().get();
		ExpandableListView list = screen.getExpandableListView();
		assertEquals(2, screen.getExpandableListAdapter().getGroupCount());
		android.view.View group = screen.getExpandableListAdapter().getGroupView(1, false, null, list);
		// Group 1 is the older group: its two text lines read 'Older' and '1 snapshot'.
		assertEquals("Older|1 snapshot", text(group, R.id.text1) + "|" + text(group, R.id.text2));
		android.view.View child = screen.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// The child row's second line begins with the file name, followed by a space and further
		// text.
		assertEquals(today.getName(), text(child, R.id.text2).split(" ")[0]);

		// delete the old one
		screen.onChildClick(list, null, 1, 0, 0);
		// Item 1 of the action dialog is delete, confirmed with the positive button; idling the
		// main looper lets the list refresh before the counts are checked.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(old.exists());
		assertEquals(1, screen.getExpandableListAdapter().getGroupCount());

		// restore today's
		screen.onChildClick(list, null, 0, 0, 0);
		// Item 0 restores; the toast and the data are checked straight after the click, with no
		// wait.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("Database was restored from the snapshot.", ShadowToast.getTextOfLatestToast());
		assertEquals("Before", store.getCompanySettings().getSetting("co_slogan"));
	}
}
