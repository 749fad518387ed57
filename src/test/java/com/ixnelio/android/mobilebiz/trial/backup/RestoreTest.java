/*
 * Covers RestoreDbActivity on its sdcard path. One test restores a real backup and sees the
 * earlier company name come back. The other plants a text file under a backup-style name and
 * expects a failure toast, with the data left unchanged. Both tests go through restoreFirstBackup,
 * which works the source and file dialogs and starts the restore either with the button or with
 * menu item 2.
 */
package com.ixnelio.android.mobilebiz.trial.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.RestoreDbActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		// Backup files live on external storage, so it is reported as mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Picks the first backup on the sdcard through the screen's dialogs and restores it, by the
	 * Restore button (enabled once a file is chosen) or the menu.
	 */
	private RestoreDbActivity restoreFirstBackup(boolean byButton) throws Exception {
		final RestoreDbActivity screen = Robolectric.buildActivity(RestoreDbActivity.class).setup().get();
		View restore = screen.findViewById(R.id.dbchange_changebtn);
		assertFalse(restore.isEnabled());
		screen.onSelectDbSdCardClick(null);
		// The first click picks the sdcard source in the first dialog, and the second picks the
		// first file in the list that opens next.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(restore.isEnabled());
		if (byButton) {
			restore.performClick();
		} else {
			screen.onOptionsItemSelected(new RoboMenuItem(2));
		}
		// The restore finishes the screen when done, so callers check the toast only after this
		// wait.
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		return screen;
	}

	@Test
	public void restoreBringsBackTheDataOfTheBackup() throws Exception {
		store.getCompanySettings().saveSetting("co_name", "Before");
		assertTrue(store.createBackup(app, store.getCompanySettings()).getBackupFile().isFile());
		store.getCompanySettings().saveSetting("co_name", "After");

		restoreFirstBackup(true);
		assertEquals("Database was restored from backup.", ShadowToast.getTextOfLatestToast());
		assertEquals("Before", store.getCompanySettings().getSetting("co_name"));
	}

	@Test
	public void aFileThatIsNoDatabaseIsNotRestored() throws Exception {
		store.getCompanySettings().saveSetting("co_name", "Kept");
		// The name follows the backup naming pattern so that the screen lists it, but the file
		// holds only plain text.
		File fake = new File(AppUtils.getBackupDir(app), "mobilebiz-backup-V1-20260101-000000.db");
		FileWriter out = new FileWriter(fake);
		out.write("not a database");
		out.close();

		restoreFirstBackup(false);
		assertEquals("Failed to restore from backup.", ShadowToast.getTextOfLatestToast());
		// The failed restore must leave the current company name untouched.
		assertEquals("Kept", store.getCompanySettings().getSetting("co_name"));
	}
}
