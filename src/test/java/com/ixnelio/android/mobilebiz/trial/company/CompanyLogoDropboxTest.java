/*
 * Tests how CompanyLogoDropboxActivity uploads a gallery photo to Dropbox. setUp saves 'Acme' as
 * the company name, points DropboxSettings.SERVER at a DropboxServer rooted in a temp directory,
 * and registers Photos under the authority test.photos. It also writes a small file named 'my
 * logo.png' whose path Photos returns. pickPhoto goes through the upload button, the source
 * dialog, the ACTION_PICK result and the confirmation. With an access token set, the file lands
 * both on the server and locally; without one, the user is sent to DropboxSettings and nothing is
 * uploaded.
 */
package com.ixnelio.android.mobilebiz.trial.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.DropboxServer;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyLogoDropboxActivity;
import com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CompanyLogoDropboxTest {
	/** The gallery: hands back the file of the picked picture in its "_data" column. */
	public static class Photos extends ContentProvider {
		/**
		 * Static because Robolectric.buildContentProvider creates the provider instance, not the
		 * test; setUp sets it before any query runs.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri and all arguments and returns a single row holding path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MyApplication app;
	private CompanySettings company;
	private DropboxServer server;
	private CompanyLogoDropboxActivity screen;

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		company = app.getDataStore().getCompanySettings();
		company.saveSetting("co_name", "Acme");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new DropboxServer(0, Files.createTempDirectory("dropbox").toFile());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DropboxSettings.SERVER, server.getAddress()).commit();
		// Registers the provider under test.photos, the authority of the content uri handed back
		// as the picker result.
		Robolectric.buildContentProvider(Photos.class).create("test.photos");
		File picture = new File(Files.createTempDirectory("photos").toFile(), "my logo.png");
		FileOutputStream out = new FileOutputStream(picture);
		// The contents need not be a full image: only the file's presence, name and location are
		// checked later.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		Photos.path = picture.getPath();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void pickPhoto() {
		screen = Robolectric.buildActivity(CompanyLogoDropboxActivity.class).setup().get();
		screen.findViewById(R.id.ps_logoupload_btn).performClick();
		// Item 0 of the source dialog leads to the ACTION_PICK request taken below.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result's data uri points at test.photos, so the screen's lookup of the picked file
		// reaches Photos.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.photos/1")));
		// the upload is confirmed first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted after the confirmation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedPhotoIsUploadedToDropboxAndSaved() throws Exception {
		// A token issued by the server, followed by initDropbox, makes the app count as linked
		// before the photo is picked.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dropbox_access_token", server.issueToken()).commit();
		app.initDropbox();
		pickPhoto();
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.ps_companylogo_url).startsWith("Dropbox/");
			}
		});
		// The space in 'my logo.png' is dropped: the file is kept as mylogo.png under Acme/logo,
		// both on the server and under MobileBiz on external storage.
		assertEquals("Dropbox/Acme/logo/mylogo.png", text(R.id.ps_companylogo_url));
		assertEquals("mylogo.png", text(R.id.ps_companylogo_local));
		assertTrue(new File(server.getRoot(), "Acme/logo/mylogo.png").isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MobileBiz/Acme/logo/mylogo.png").isFile());

		((EditText) screen.findViewById(R.id.ps_companylogo_url_width)).setText("120");
		// Saving keeps the remote path without the 'Dropbox' prefix, in both the logo URL and
		// co_dbox_logo, and keeps the width as typed.
		screen.onSaveClick(null);
		CompanySettings saved = app.getDataStore().getCompanySettings();
		assertEquals("/Acme/logo/mylogo.png", saved.getLogoUrl());
		assertEquals("/Acme/logo/mylogo.png", saved.getSetting("co_dbox_logo"));
		assertEquals("120", saved.getLogoUrlWidth());
		assertTrue(screen.isFinishing());

		// Reopening the screen shows the saved logo path and hides the no-logo message.
		screen = Robolectric.buildActivity(CompanyLogoDropboxActivity.class).setup().get();
		assertEquals("Dropbox/Acme/logo/mylogo.png", text(R.id.ps_companylogo_url));
		assertEquals(View.GONE, screen.findViewById(R.id.co_logo_no_logo_yet_msg).getVisibility());
	}

	@Test
	public void withoutDropboxTheUserIsAskedToLinkIt() {
		pickPhoto();
		// With no token, the latest dialog after the confirmation is another one, which asks the
		// user to link Dropbox.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Nothing was uploaded: no Acme folder exists under the server root.
		assertFalse(new File(server.getRoot(), "Acme").exists());
	}
}
