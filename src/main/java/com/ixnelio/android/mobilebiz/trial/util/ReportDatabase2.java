package com.ixnelio.android.mobilebiz.trial.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's SQLite store: one database file, every record keyed by its company (companyid). Tables
 * and columns carry the names the screens read from cursors and put in ContentValues.
 */
public class ReportDatabase2 extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "mobilebiz.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] SCHEMA = {
		// -- company --
		"CREATE TABLE company (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, datecreated INTEGER)",
		"CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, value TEXT, UNIQUE (companyid, name))",
		// -- company end --
		// -- home --
		// -- home end --
		// -- contacts --
		// -- contacts end --
		// -- items --
		// -- items end --
		// -- sales --
		// -- sales end --
		// -- extras --
		// -- extras end --
		// -- payments --
		// -- payments end --
		// -- documents --
		// -- documents end --
		// -- reports --
		// -- reports end --
		// -- backup --
		// -- backup end --
		// -- data --
		// -- data end --
		// -- custom --
		// -- custom end --
	};

	protected final Context context;
	private CompanySettings companySettings;

	public ReportDatabase2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The settings of the company in use, made on first use; the first company is created here
	 * when the store has none.
	 */
	public synchronized CompanySettings getCompanySettings() {
		if (companySettings == null) {
			SQLiteDatabase db = getWritableDatabase();
			long id;
			Cursor c = db.rawQuery("SELECT _id FROM company ORDER BY _id LIMIT 1", null);
			try {
				id = c.moveToFirst() ? c.getLong(0) : -1;
			} finally {
				c.close();
			}
			if (id < 0) {
				ContentValues values = new ContentValues();
				values.put("name", "My Company");
				values.put("datecreated", System.currentTimeMillis());
				id = db.insertOrThrow("company", null, values);
			}
			companySettings = new CompanySettings(this, id);
		}
		return companySettings;
	}

	public CompanySettings getSessionState() {
		return getCompanySettings();
	}

	/**
	 * Reads one company setting; null when it was never saved.
	 */
	public String readSetting(long companyId, String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE companyid = ? AND name = ?",
				new String[] { String.valueOf(companyId), name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void writeSetting(long companyId, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("companyid", companyId);
		values.put("name", name);
		values.put("value", value);
		getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- home ----
	// ---- home end ----
	// ---- contacts ----
	// ---- contacts end ----
	// ---- items ----
	// ---- items end ----
	// ---- sales ----
	// ---- sales end ----
	// ---- extras ----
	// ---- extras end ----
	// ---- payments ----
	// ---- payments end ----
	// ---- company ----
	// ---- company end ----
	// ---- documents ----
	// ---- documents end ----
	// ---- reports ----
	// ---- reports end ----
	// ---- backup ----
	/**
	 * The database file in use.
	 */
	public File getLocalDbFile() {
		return context.getDatabasePath(getDatabaseName());
	}

	/**
	 * Closes the open connection and forgets the company in use, so the next use reopens the file.
	 */
	public synchronized void reload() {
		close();
		companySettings = null;
	}

	/**
	 * Copies the database file to the backup folder as
	 * mobilebiz-backup-V&lt;version&gt;[-&lt;backup_tag&gt;]-yyyyMMdd-HHmmss.db and, when Dropbox is linked,
	 * uploads the copy to the company's Dropbox folder.
	 */
	public synchronized BackupStatus createBackup(Context ctx, CompanySettings settings) {
		BackupStatus status = new BackupStatus(ctx);
		File dir = AppUtils.getBackupDir(ctx);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return status;
		}
		String tag = PreferenceManager.getDefaultSharedPreferences(ctx).getString("backup_tag", "");
		tag = tag == null ? "" : tag.trim().replaceAll("[^A-Za-z0-9_.-]+", "_");
		String name = "mobilebiz-backup-V" + DATABASE_VERSION + (tag.length() > 0 ? "-" + tag : "") + "-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".db";
		File target = new File(dir, name);
		Cursor c = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
		c.moveToFirst();
		c.close();
		if (AppUtils.copyFile(getLocalDbFile(), target)) {
			status.setBackupFile(target);
			if (AppUtils.isDropboxLinked(ctx)) {
				status.setNotified();
				if (AppUtils.uploadToDropbox(ctx, target, AppUtils.getDropboxFolder(ctx, settings) + "/" + name)) {
					status.setSavedToDropbox();
				}
			}
		}
		return status;
	}

	public BackupStatus runBackup(Context ctx, CompanySettings settings) {
		BackupStatus status = createBackup(ctx, settings);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		BackupConfig config = AppUtils.loadBackupConfig(ctx);
		if (status.getBackupFile() != null) {
			prefs.edit().putString("backup_settings", new BackupConfig(config.isEnabled(), config.getInterval(),
					config.isNotify(), Long.valueOf(System.currentTimeMillis())).toJson()).commit();
		}
		return status;
	}

	/**
	 * Replaces the database file with a backup; false when the backup is not an SQLite database
	 * of this app or can't be copied (the database in use then stays as it was).
	 */
	public synchronized boolean restore(File localDbFile, File backupFile) {
		if (localDbFile == null) {
			localDbFile = getLocalDbFile();
		}
		if (backupFile == null || !backupFile.isFile() || !isAppDatabase(backupFile)) {
			return false;
		}
		reload();
		File saved = new File(localDbFile.getPath() + ".restore");
		if (!AppUtils.copyFile(localDbFile, saved)) {
			return false;
		}
		String[] extras = { "-journal", "-wal", "-shm" };
		for (String extra : extras) {
			new File(localDbFile.getPath() + extra).delete();
		}
		boolean done = AppUtils.copyFile(backupFile, localDbFile);
		if (!done) {
			AppUtils.copyFile(saved, localDbFile);
		}
		saved.delete();
		getWritableDatabase();
		return done;
	}

	/**
	 * Opens the file read-only and checks that it holds this app's company and settings tables.
	 */
	public static boolean isAppDatabase(File file) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
					new String[] { "company", "settings" });
			try {
				return c.moveToFirst() && c.getInt(0) == 2;
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
