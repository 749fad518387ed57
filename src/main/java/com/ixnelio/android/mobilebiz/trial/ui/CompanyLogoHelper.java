/*
 * Runs the company logo flow for an Activity. showLogoPicker opens a list of sources.
 * onActivityResult reads back the file path of a picked photo and asks for confirmation.
 * uploadLogo then hands that path to DropboxUploadTask, which reports back through the dialogs
 * built here. The activity must pass its dialog creation to createDialog and its activity results
 * to onActivityResult, because the dialog ids and request codes are matched only in this class.
 * selectedPath carries state from the pick to the upload, including the retry that follows Dropbox
 * setup.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ScrollView;

import com.dropbox.core.v2.DbxClientV2;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;

/**
 * Helper for handling company logo picking and Dropbox upload.
 */
public final class CompanyLogoHelper {

    /**
     * Package-visible so the click listeners and DropboxUploadTask can show dialogs, start
     * activities and post toasts on it.
     */
    Activity activity;
    /**
     * DropboxUploadTask reads the company id and name from here to build both the Dropbox folder
     * and the sdcard folder.
     */
    CompanySettings settings;
    /**
     * Path of the last picked image. It stays set after the pick so the upload can be retried when
     * Dropbox setup returns.
     */
    private String selectedPath;
    private SharedPreferences prefs;

    public CompanyLogoHelper(Activity activity, SharedPreferences prefs, CompanySettings settings) {
        this.activity = activity;
        this.prefs = prefs;
        this.settings = settings;
    }

    /**
     * Builds the dialog for one of the four ids this helper passes to showDialog. Any other id
     * returns null.
     */
    public final Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Source list. A tap goes to LogoSourceListener, which maps the tapped index back to
            // an entry of the same string array.
            case 18937:
                dialog = new AlertDialog.Builder(activity)
                    .setTitle("Select Logo")
                    .setItems(R.array.logo_sources, new LogoSourceListener(this))
                    .create();
                break;
            // Shown by DropboxUploadTask after a successful upload. Its OK button does nothing
            // beyond closing the dialog.
            case 982348:
                ScrollView logoView = AppUtils.createMessageView(activity, "Your logo was saved to your public Dropbox folder for online printing. A copy is also saved in your sdcard for offline printing. The locations are already entered on the form.\n\nYou can optionally resize the picture if it appears too big on the printout by setting the width (W) and height (H).\n\nDon't forget to click the SAVE button after everything is set.");
                dialog = new AlertDialog.Builder(activity)
                    .setTitle("Logo was uploaded")
                    .setView(logoView)
                    .setNegativeButton(R.string.ok, new LogoUploadedListener(this))
                    .create();
                break;
            // Shown by uploadLogo when there is no Dropbox client. Yes starts setup with request
            // code 891902, and onActivityResult matches that code to retry the upload.
            case 16256:
                ScrollView dropboxView = AppUtils.createMessageView(activity, "Would you like to setup Dropbox now?");
                dialog = new AlertDialog.Builder(activity)
                    .setTitle("Dropbox is required")
                    .setView(dropboxView)
                    .setPositiveButton(R.string.yes, new ConfirmDropboxListener(this))
                    .setNegativeButton(R.string.no, new DropboxCancelListener(this))
                    .create();
                break;
            // Shown once a photo path has been read. Continue calls uploadLogo and Cancel does
            // nothing.
            case 378922:
                ScrollView confirmView = AppUtils.createUploadNoticeView(activity);
                dialog = new AlertDialog.Builder(activity)
                    .setTitle("Upload to Dropbox")
                    .setView(confirmView)
                    .setPositiveButton("Continue", new UploadContinueListener(this))
                    .setNegativeButton(R.string.cancel, new UploadCancelListener(this))
                    .create();
                break;
        }
        return dialog;
    }

    /**
     * Starts the flow. The listener attached in createDialog handles whatever the user chooses.
     */
    public final void showLogoPicker() {
        activity.showDialog(18937);
    }

    /**
     * 12651 is the request code LogoSourceListener uses for the photo picker.
     * The file path is read from the media "_data" column; the upload
     * confirmation (378922) then asks before it is uploaded.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that returns data is read. A cancelled pick leaves selectedPath
        // unchanged.
        if (requestCode == 12651 && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // "_data" is the MediaStore column that holds the file path of the picked item.
            String[] queryFields = new String[] { "_data" };
            Cursor imageCursor = activity.getContentResolver()
                    .query(imageUri, queryFields, null, null, null);
            // A null cursor, an empty result or a missing column all end the flow here without
            // showing the confirmation.
            if (imageCursor == null) {
                return;
            }
            try {
                if (!imageCursor.moveToFirst()) {
                    return;
                }
                int columnIndex = imageCursor.getColumnIndex(queryFields[0]);
                if (columnIndex < 0) {
                    return;
                }
                selectedPath = imageCursor.getString(columnIndex);
            } finally {
                // Closing in finally also covers the early returns inside the try.
                imageCursor.close();
            }
            // Reached only after a path was stored, because every early return above skips it.
            activity.showDialog(378922);
        }

        // Retry after Dropbox setup, using the path kept from the pick. The result code is not
        // checked, and an empty path skips the upload.
        if (requestCode == 891902 && AppUtils.isNotEmpty(selectedPath)) {
            uploadLogo();
        }
    }

    /**
     * Checks connectivity first, then gets the app-wide Dropbox client. Without a client it shows
     * the setup prompt instead of uploading.
     */
    public final void uploadLogo() {
        if (!AppUtils.isOnline(activity)) {
            AppUtils.showToast(activity, "Internet connection is required.");
        } else {
            DbxClientV2 dropboxClient = ((MyApplication) activity.getApplication()).getDropboxClient();
            if (dropboxClient == null) {
                activity.showDialog(16256);
            } else {
                // The task captures the current selectedPath, so a later pick does not change an
                // upload that is already running.
                DropboxUploadTask task = new DropboxUploadTask(this, dropboxClient, selectedPath);
                task.execute();
            }
        }
    }
}
