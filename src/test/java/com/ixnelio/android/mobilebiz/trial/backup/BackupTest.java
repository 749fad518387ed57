/*
 * Robolectric tests of the backup screen. They check that a manual backup writes a tagged copy of
 * the database, that backup is refused when storage is unmounted, and that a schedule starts a
 * service whose repeating alarm backs up until Stop clears it. setUp fetches the app's data store
 * and marks external storage mounted before each test. The static helpers pump every looper until
 * a condition holds, run AsyncTasks inline, and list the backup folder.
 */
package com.ixnelio.android.mobilebiz.trial.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.services.BackupBroadcastReceiver;
import com.ixnelio.android.mobilebiz.trial.services.BackupService;
import com.ixnelio.android.mobilebiz.trial.ui.BackupDbActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BackupConfig;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The cast means the test application must be MyApplication or a subclass of it.
		store = ((MyApplication) app).getDataStore();
		// Each test starts with storage mounted; the refusal test changes this after setUp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the loopers until the check holds (work of other threads posts to them). */
	public static void waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
		// Up to 250 polls of 20 ms each, about 5 seconds, idling every looper between polls so
		// that results posted from worker threads get delivered.
		for (int i = 0; i < 250 && !check.call(); i++) {
			Thread.sleep(20);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		// The check runs once more after the loop, so a timeout fails with a message instead of
		// passing unnoticed.
		assertTrue("timed out", check.call());
	}

	/** Runs AsyncTasks at once on the calling thread, so that idle() finds what they load. */
	public static void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	public static File[] backups(Context context) {
		File[] files = AppUtils.getBackupDir(context).listFiles();
		// listFiles gives null when the folder is missing or unreadable, and turning that into an
		// empty array lets callers just check length.
		return files == null ? new File[0] : files;
	}

	@Test
	public void backupNowCopiesTheDatabaseWithTheTag() throws Exception {
		store.getCompanySettings().saveSetting("co_name", "Acme");
		BackupDbActivity screen = Robolectric.buildActivity(BackupDbActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.backup_tag)).setText("monday");
		screen.onBackupNowClick(null);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The backup counts as finished once the latest dialog is no longer the progress
				// dialog and whatever replaced it is showing.
				return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		File[] files = backups(screen);
		assertEquals(1, files.length);
		// The name must hold a version number, the typed tag, then an 8-digit date and a 6-digit
		// time.
		assertTrue(files[0].getName().matches("mobilebiz-backup-V\\d+-monday-\\d{8}-\\d{6}\\.db"));
		// The copy must still open as this app's database, not merely exist as a file.
		assertTrue(ReportDatabase2.isAppDatabase(files[0]));
		// The typed tag is also remembered in default preferences under backup_tag.
		assertEquals("monday", PreferenceManager.getDefaultSharedPreferences(app).getString("backup_tag", null));
	}

	@Test
	public void backupWithoutWritableStorageIsRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		BackupDbActivity screen = Robolectric.buildActivity(BackupDbActivity.class).setup().get();
		screen.onBackupNowClick(null);
		// A toast is the only refusal sign, and no file may be written.
		assertEquals(app.getString(R.string.msg_sdcard_not_writable), ShadowToast.getTextOfLatestToast());
		assertEquals(0, backups(screen).length);
	}

	@Test
	public void scheduleStartsTheServiceWhoseAlarmBacksUpUntilStopped() throws Exception {
		BackupDbActivity screen = Robolectric.buildActivity(BackupDbActivity.class).setup().get();
		android.widget.Button where = (android.widget.Button) screen.findViewById(R.id.backup_btn_dropbox);
		assertEquals("Sdcard only", where.getText().toString());
		where.performClick();
		// Clicking the storage button only asks about remote backup; the dialog is dismissed
		// without an answer, so the destination stays unchanged.
		assertEquals("Enable remote backup too?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

		((CheckBox) screen.findViewById(R.id.backup_enabled)).setChecked(true);
		android.widget.Button schedule = (android.widget.Button) screen.findViewById(R.id.backup_schedulebtn);
		assertEquals("Daily", schedule.getText().toString());
		schedule.performClick();
		// Item 4 of the schedule list is Weekly, as the button text then shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		assertEquals("Weekly", schedule.getText().toString());
		screen.onStartClick(null);
		BackupConfig config = AppUtils.loadBackupConfig(app);
		assertTrue(config.isEnabled());
		// 604800000 ms is 7 × 24 × 3600 × 1000, one week.
		assertEquals(604800000L, config.getInterval());
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may have been started first, and each call pops the next intent, so the
		// loop skips ahead to BackupService.
		while (!BackupService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}

		// Robolectric only records started services, so the service is built from the captured
		// intent and given one start command to set the alarm.
		Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);
		final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(alarms).peekNextScheduledAlarm() != null;
			}
		});
		// The alarm repeats at the interval saved in the config.
		assertEquals(604800000L, shadowOf(alarms).peekNextScheduledAlarm().interval);

		// Calls the receiver directly to stand for the alarm firing.
		new BackupBroadcastReceiver().onReceive(app, new Intent(app, BackupBroadcastReceiver.class));
		final Context context = app;
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
				// The scheduled backup counts as done only when exactly one file exists and a last
				// run time has been saved.
				return backups(context).length == 1 && AppUtils.loadBackupConfig(context).getLastRunTime() != null;
			}
		});

		// Stop ends the schedule: the alarm is gone, the saved settings are off, a late alarm backs up nothing
		Long lastRun = AppUtils.loadBackupConfig(app).getLastRunTime();
		screen.onStopClick(null);
		assertEquals(app.getString(R.string.msg_backup_service_stop), ShadowToast.getTextOfLatestToast());
		assertEquals(BackupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertFalse(AppUtils.loadBackupConfig(app).isEnabled());
		assertFalse(((CheckBox) screen.findViewById(R.id.backup_enabled)).isChecked());
		new BackupBroadcastReceiver().onReceive(app, new Intent(app, BackupBroadcastReceiver.class));
		// There is nothing to wait for here, so about 500 ms (25 × 20 ms) of UI tasks gives a
		// wrongful backup time to happen.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		}
		// An unchanged last run time shows the late alarm did no backup.
		assertEquals(lastRun, AppUtils.loadBackupConfig(app).getLastRunTime());

		// A schedule chosen before the screen is recreated is the one kept and saved
		org.robolectric.android.controller.ActivityController<BackupDbActivity> again = Robolectric.buildActivity(BackupDbActivity.class).setup();
		again.get().onScheduleClick(null);
		// Item 3 is Daily, replacing the Daily default, but picked before the recreate.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		// recreate takes the activity through destroy and create again with its saved state, which
		// is where the choice must survive.
		again.recreate();
		assertEquals("Daily", ((android.widget.Button) again.get().findViewById(R.id.backup_schedulebtn)).getText().toString());
		again.get().onStartClick(null);
		// 86400000 ms is 24 × 3600 × 1000, one day.
		assertEquals(86400000L, AppUtils.loadBackupConfig(app).getInterval());
	}
}
