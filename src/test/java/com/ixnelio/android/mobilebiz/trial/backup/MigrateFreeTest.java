/*
 * Checks that MigrateFreeDBActivity takes in a free-edition backup. A real backup of the data,
 * saved while the company is 'Free Shop', is copied to mobilebiz-free-co.bak in the external data
 * directory. The name is then changed to 'Trial Shop', and migrating must bring 'Free Shop' back.
 */
package com.ixnelio.android.mobilebiz.trial.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.MigrateFreeDBActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MigrateFreeTest {

	@Test
	public void theFreeEditionsDatabaseIsTakenIn() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ReportDatabase2 store = app.getDataStore();
		store.getCompanySettings().saveSetting("co_name", "Free Shop");
		File free = new File(AppUtils.getExternalDataDirectory(), "mobilebiz-free-co.bak");
		// mkdirs makes sure the external data directory exists before the copy is written into it.
		free.getParentFile().mkdirs();
		AppUtils.copyFile(store.createBackup(app, store.getCompanySettings()).getBackupFile(), free);
		store.getCompanySettings().saveSetting("co_name", "Trial Shop");

		final MigrateFreeDBActivity screen = Robolectric.buildActivity(MigrateFreeDBActivity.class).setup().get();
		// The migrate button stays disabled until a file has been chosen.
		assertFalse(screen.findViewById(R.id.dbchange_changebtn).isEnabled());
		screen.findViewById(R.id.dbchange_selectbtn).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chooser shows the file name with a '-free' suffix, so the expected entry differs
		// from the name on disk.
		assertEquals("mobilebiz-free-co.bak-free", choose.getListView().getAdapter().getItem(0));
		shadowOf(choose).clickOnItem(0);
		// Picking the entry fills the target field with the full path of the copied file.
		assertEquals(free.getPath(), ((TextView) screen.findViewById(R.id.dbchange_fileto)).getText().toString());

		screen.findViewById(R.id.dbchange_changebtn).performClick();
		// The migration finishes the screen when it is done, and only after that are the toast and
		// the data checked.
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("Data was migrated successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("Free Shop", store.getCompanySettings().getSetting("co_name"));
	}
}
