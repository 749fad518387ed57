/*
 * Drives the Dropbox backup path end to end under Robolectric. setUp points the
 * DropboxSettings.SERVER preference at a DropboxServer rooted in a fresh temp directory, so
 * linking, uploading and listing work on files the test can inspect through getRoot(). The one
 * test links from the settings screen and makes a backup that must land under the company-name
 * folder on the server. It then restores that backup through RestoreDbActivity's second source,
 * and finally unlinks and checks that, once the SERVER preference is removed, Link starts the
 * Dropbox sign-in activity. The settings screen and the data store carry over from step to step,
 * so the order of these steps matters.
 */
package com.ixnelio.android.mobilebiz.trial.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.DropboxServer;
import com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings;
import com.ixnelio.android.mobilebiz.trial.ui.RestoreDbActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.After;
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
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	private Application app;
	/**
	 * The app's own data store; settings saved through it decide what a backup captures and what a
	 * restore must bring back.
	 */
	private ReportDatabase2 store;
	private DropboxServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		// Backups are written to external storage, so it is reported as mounted before any backup
		// runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new temp directory for each test keeps one run's remote files apart from another's;
		// tearDown stops this server.
		server = new DropboxServer(0, Files.createTempDirectory("dropbox").toFile());
		// commit() writes the preference synchronously, so every screen built after this line
		// already sees the server address.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DropboxSettings.SERVER, server.getAddress()).commit();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the server started in setUp is always
		// stopped.
		server.stop();
	}

	@Test
	public void linkBackUpToDropboxAndRestoreFromIt() throws Exception {
		final DropboxSettings settings = Robolectric.buildActivity(DropboxSettings.class).setup().get();
		// The link result shows up after the click returns, so the test waits on the status text
		// instead of asserting at once.
		settings.findViewById(R.id.dropbox_linkbtn).performClick();
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Linked to Dropbox: Local User".equals(((TextView) settings.findViewById(R.id.dropbox_status)).getText().toString());
			}
		});

		// co_name decides the remote folder: with 'Acme' the backup is expected at /Acme/<backup
		// file name> under the server root.
		store.getCompanySettings().saveSetting("co_name", "Acme");
		store.getCompanySettings().saveSetting("co_slogan", "Before");
		BackupStatus status = store.createBackup(app, store.getCompanySettings());
		assertTrue(status.isSavedToDropbox());
		File remote = new File(server.getRoot(), "/Acme/" + status.getBackupFile().getName());
		assertTrue(remote.isFile());
		// Deleting the local copy means the restore below cannot fall back on the local file.
		status.getBackupFile().delete();
		// The slogan is changed after the backup so that the restore can be seen bringing 'Before'
		// back.
		store.getCompanySettings().saveSetting("co_slogan", "Changed");

		final RestoreDbActivity restore = Robolectric.buildActivity(RestoreDbActivity.class).setup().get();
		restore.onSelectDbSdCardClick(null);
		// Item 1 of the source dialog is taken here, where RestoreTest takes item 0 for the
		// sdcard; the next dialog is awaited until its list holds exactly the one uploaded backup.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 1;
			}
		});
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Menu item id 2 starts the restore, the same id RestoreTest uses for its menu path.
		restore.onOptionsItemSelected(new RoboMenuItem(2));
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return restore.isFinishing();
			}
		});
		assertEquals("Database was restored from backup.", ShadowToast.getTextOfLatestToast());
		assertEquals("Before", store.getCompanySettings().getSetting("co_slogan"));

		// unlinked, and with no stand-in set, Link hands over to Dropbox's own sign-in
		settings.findViewById(R.id.dropbox_linkbtn).performClick();
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Link Dropbox".equals(((TextView) settings.findViewById(R.id.dropbox_linkbtn)).getText().toString());
			}
		});
		// While linked, this second click on Link unlinks: the button text goes back to 'Link
		// Dropbox' and no linked account is stored.
		assertEquals(null, DropboxSettings.getLinkedAccount(PreferenceManager.getDefaultSharedPreferences(app)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(DropboxSettings.SERVER).commit();
		// Draining the started activities queued so far makes sure the next one seen is started by
		// the click below.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		BackupTest.runTasksAtOnce();
		settings.findViewById(R.id.dropbox_linkbtn).performClick();
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The started component is the sign-in activity from the Dropbox SDK's Android package.
		assertEquals("com.dropbox.core.android.AuthActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// only handed over, no token yet: the screen still offers Link
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Link Dropbox", ((TextView) settings.findViewById(R.id.dropbox_linkbtn)).getText().toString());
	}
}
