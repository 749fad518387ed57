package com.ixnelio.android.mobilebiz.trial.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Work several screens share that needs an activity: records made from what another app returned.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Makes a contact of the company from a contact picked in the phone's address book (the
	 * ACTION_PICK result): its name, first e-mail address and first phone number; type 1 is a
	 * vendor, 2 a customer. Returns the new contact's id, 0 when the pick cannot be read.
	 */
	public static Long resolveContact(Activity activity, ReportDatabase2 store, CompanySettings settings, Intent data, int type) {
		if (data == null || data.getData() == null) {
			return Long.valueOf(0);
		}
		String name = null;
		String email = null;
		String phone = null;
		Cursor contact = activity.getContentResolver().query(data.getData(), null, null, null, null);
		if (contact == null) {
			return Long.valueOf(0);
		}
		try {
			if (!contact.moveToFirst()) {
				return Long.valueOf(0);
			}
			String id = AppUtils.getString(contact, ContactsContract.Contacts._ID);
			name = AppUtils.getString(contact, ContactsContract.Contacts.DISPLAY_NAME);
			Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DATA }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
					new String[] { id }, null);
			if (emails != null) {
				if (emails.moveToFirst()) {
					email = emails.getString(0);
				}
				emails.close();
			}
			Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { id }, null);
			if (phones != null) {
				if (phones.moveToFirst()) {
					phone = phones.getString(0);
				}
				phones.close();
			}
		} finally {
			contact.close();
		}
		if (AppUtils.isEmpty(name)) {
			return Long.valueOf(0);
		}
		ContentValues values = new ContentValues();
		values.put("entityid", name);
		values.put("email", email);
		values.put("phone", phone);
		values.put("iscustomer", type == 2 ? 1 : 0);
		values.put("isvendor", type == 1 ? 1 : 0);
		values.put("entitycompany", settings.getCompanyId());
		return Long.valueOf(store.addContact(values));
	}

	/**
	 * The scheduled backup settings as saved under "backup_settings".
	 */
	public static String buildBackupSettings(long interval, boolean enabled, boolean notify, Long lastRunTime) {
		return new BackupConfig(enabled, interval, notify, lastRunTime).toJson();
	}

	/**
	 * The names of the files in a Dropbox folder, newest first; empty without a Dropbox link or
	 * when the folder can't be read.
	 */
	public static java.util.ArrayList<String> loadReports(Activity activity, android.content.SharedPreferences prefs,
			String folder, boolean newestFirst) {
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		if (!AppUtils.isDropboxLinked(activity)) {
			return names;
		}
		try {
			com.dropbox.core.v2.DbxClientV2 client = com.ixnelio.android.mobilebiz.trial.ui.DropboxClientHolder.getClient();
			java.util.ArrayList<com.dropbox.core.v2.files.FileMetadata> files = new java.util.ArrayList<com.dropbox.core.v2.files.FileMetadata>();
			for (com.dropbox.core.v2.files.Metadata entry : client.files().listFolder(folder).getEntries()) {
				if (entry instanceof com.dropbox.core.v2.files.FileMetadata) {
					files.add((com.dropbox.core.v2.files.FileMetadata) entry);
				}
			}
			if (newestFirst) {
				java.util.Collections.sort(files, new java.util.Comparator<com.dropbox.core.v2.files.FileMetadata>() {
					@Override
					public int compare(com.dropbox.core.v2.files.FileMetadata a, com.dropbox.core.v2.files.FileMetadata b) {
						return b.getServerModified().compareTo(a.getServerModified());
					}
				});
			}
			for (com.dropbox.core.v2.files.FileMetadata file : files) {
				names.add(file.getName());
			}
		} catch (com.dropbox.core.DbxException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return names;
	}
}
