/*
 * Checks that ChangeDbActivity switches the app to another SQLite file where that file lies. The
 * test copies the database file, which holds one tax code, to saved.sqlite in the primary db
 * directory, then empties the tax codes in the live file. switchTo then moves between the two
 * files, and the tax-code count after each switch shows which file is open. The test also checks
 * that the chosen path is kept in the def_db_pref_file preference and that a fresh ReportDatabase2
 * opens the last file chosen.
 */
package com.ixnelio.android.mobilebiz.trial.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ChangeDbActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeDbTest {

	/**
	 * Counts the current company's tax codes, and closes the cursor in finally even if getCount
	 * throws.
	 */
	private static int taxCodes(ReportDatabase2 store) {
		Cursor c = store.getTaxCodes(store.getCompanySettings());
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void theChosenDatabaseFileBecomesTheAppsData() throws Exception {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues values = new ContentValues();
		values.put("name", "VAT");
		values.put("rate", "20");
		store.createTaxCode(values, store.getCompanySettings().getId());
		// The store is closed first so that the byte copy is made while no connection has the file
		// open.
		store.close();
		File copy = new File(AppUtils.getPrimaryDbDir(RuntimeEnvironment.getApplication()), "saved.sqlite");
		InputStream in = new FileInputStream(store.getDbFile());
		OutputStream out = new FileOutputStream(copy);
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1 at end of file.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		// Only the live file loses its tax codes; saved.sqlite still holds its one row.
		store.getWritableDatabase().delete("taxcodes", null, null);
		assertEquals(0, taxCodes(store));

		// a text file beside it is not offered: only the .sqlite files are
		FileOutputStream text = new FileOutputStream(new File(copy.getParentFile(), "notes.txt"));
		text.write("not a database".getBytes("UTF-8"));
		text.close();

		File first = store.getDbFile();
		// The list shows each file name with an 'I-' prefix.
		switchTo("I-saved.sqlite");
		assertEquals(1, taxCodes(store));

		// the chosen file is used where it lies and its path is kept; the file in use before is
		// left as it was and offered to switch back to, and the app opens the last one chosen
		assertEquals(copy, store.getDbFile());
		assertEquals(copy.getPath(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("def_db_pref_file", null));
		// Adding a row while saved.sqlite is open gives it two codes while the first file keeps
		// none, so the counts of 0 and 2 below show which file each switch opened.
		store.createTaxCode(values, store.getCompanySettings().getId());
		switchTo("I-" + first.getName());
		assertEquals(0, taxCodes(store));
		switchTo("I-saved.sqlite");
		assertEquals(2, taxCodes(store));
		assertEquals(2, taxCodes(new ReportDatabase2(RuntimeEnvironment.getApplication())));
	}

	/** Chooses the file on the Switch database file screen and switches to it. */
	private static void switchTo(String file) throws Exception {
		ChangeDbActivity screen = Robolectric.buildActivity(ChangeDbActivity.class).setup().get();
		screen.onSelectDbClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int chosen = -1;
		// Every entry must end in .sqlite, so notes.txt, which lies beside the copy, must not
		// appear.
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			String name = String.valueOf(dialog.getListView().getItemAtPosition(i));
			assertTrue(name, name.endsWith(".sqlite"));
			if (file.equals(name)) {
				chosen = i;
			}
		}
		assertTrue(file, chosen >= 0);
		shadowOf(dialog).clickOnItem(chosen);
		screen.onChangeDbClick(null);
		// Polls up to 500 times at 10 ms, idling the main looper each time so the work posted at
		// the end of the switch can run and finish the screen.
		for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Database was changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
