/*
 * Uploads the logo off the main thread. onPreExecute shows a cancelable progress dialog,
 * doInBackground calls uploadFile, and onPostExecute passes the results to the hosting activity.
 * uploadFile writes the picked image into the company's logo folder on Dropbox, replacing any file
 * of the same name, and asks Dropbox for a public shared link. It then copies the image into a
 * logo folder on external storage. Only the returned Dropbox metadata decides success, and the
 * sdcard copy sets just uploadedFileName. Both copies drop the spaces from the name, so "my
 * logo.png" becomes "mylogo.png".
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class DropboxUploadTask extends AsyncTask {

    private DbxClientV2 client;
    private String localPath;
    /**
     * Supplies the activity and the company settings. onPostExecute casts the activity to
     * LogoUploadCallback, so the activity must implement it.
     */
    final CompanyLogoHelper owner;
    private ProgressDialog progressDialog;
    /**
     * Set on the worker thread only when the sdcard copy succeeds. Otherwise setLogoFileName
     * receives null.
     */
    private String uploadedFileName;
    public DropboxUploadTask(CompanyLogoHelper companylogohelper,
                            DbxClientV2 dropboxClient, String s) {
        owner = companylogohelper;
        client = dropboxClient;
        localPath = s;
    }

    /**
     * Returns null if the upload itself fails. The metadata is assigned before the shared-link
     * request, so a failed link still counts as a successful upload. The sdcard copy runs whatever
     * the upload result.
     */
    private com.dropbox.core.v2.files.FileMetadata uploadFile() {
        com.dropbox.core.v2.files.FileMetadata filemetadata = null;
        File file = new File(localPath);
        try {
            String newFileName = (file.getName()).replaceAll(" ", "");
            // This gives a remote path such as "/<company folder>/logo/mylogo.png".
            String remotePath = "/" + AppUtils.getCompanyFolderName(owner.activity, owner.settings.getCompanyId(), owner.settings.getCompanyName()) + "/logo";
            remotePath = remotePath + "/" + newFileName;
            // OVERWRITE replaces an existing file at the same path instead of failing or renaming
            // the new one.
            com.dropbox.core.v2.files.UploadBuilder uploadBuilder = client.files().uploadBuilder(remotePath).withMode(com.dropbox.core.v2.files.WriteMode.OVERWRITE);
            FileInputStream fileinputstream = new FileInputStream(file);
            try {
                filemetadata = uploadBuilder.uploadAndFinish(fileinputstream);
            } finally {
                // Closes the stream even when the upload throws.
                fileinputstream.close();
            }
            // Share the uploaded file publicly.
            com.dropbox.core.v2.sharing.RequestedVisibility visibility = com.dropbox.core.v2.sharing.RequestedVisibility.PUBLIC;
            // Requests public visibility with no password and no expiry. The link is asked for by
            // the lowercased path that Dropbox returned.
            com.dropbox.core.v2.sharing.SharedLinkSettings setting = new com.dropbox.core.v2.sharing.SharedLinkSettings(visibility, null, null);
            client.sharing().createSharedLinkWithSettings(filemetadata.getPathLower(), setting);
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (com.dropbox.core.v2.files.UploadErrorException uploaderrorexception) {
            uploaderrorexception.printStackTrace();
        } catch (com.dropbox.core.DbxException dbxexception) {
            dbxexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        // Copy to the sdcard folder offline.
        try {
            // Any exception in the local copy is caught, so the Dropbox result is still returned.
            long comId = owner.settings.getCompanyId();
            String comName = owner.settings.getCompanyName();
            String folder = new File(android.os.Environment.getExternalStorageDirectory(), AppUtils.buildFolderName(owner.activity, comId, comName)).getPath();
            folder = folder + File.separator + "logo";
            File sdFolder = new File(folder);
            if (!sdFolder.exists()) {
                // mkdirs also creates any missing parent folders.
                sdFolder.mkdirs();
            }
            String newFileName = (file.getName()).replaceAll(" ", "");
            File sdFile = new File(sdFolder, newFileName);
            boolean copied = AppUtils.copyFile(file, sdFile);
            // The name is recorded only if copyFile reports success.
            if (copied) {
                uploadedFileName = sdFile.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filemetadata;
    }

    /**
     * Runs on a worker thread and ignores its arguments. The metadata, or null, becomes the input
     * of onPostExecute.
     */
    protected final Object doInBackground(Object aobj[]) {
        return uploadFile();
    }

    /**
     * Runs on the main thread after the upload.
     */
    protected final void onPostExecute(Object obj) {
        com.dropbox.core.v2.files.FileMetadata result = (com.dropbox.core.v2.files.FileMetadata) obj;
        if (progressDialog != null) {
            // Any failure to dismiss is swallowed, so the result is still handled.
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
            }
        }
        if (result != null) {
            File localfile = new File(localPath);
            String filename = (localfile.getName()).replaceAll(" ", "");
            String folder = "/" + AppUtils.getCompanyFolderName(owner.activity, owner.settings.getCompanyId(), owner.settings.getCompanyName()) + "/logo";
            // The value passed to setLogoUrl is the Dropbox path, made from the company folder and
            // the name Dropbox returned, not the shared link.
            String shareLogoPath = folder + "/" + result.getName();
            LogoUploadCallback callback = (LogoUploadCallback) owner.activity;
            String url = shareLogoPath;
            callback.setLogoUrl(url);
            LogoUploadCallback callback1 = (LogoUploadCallback) owner.activity;
            String logoFileName = uploadedFileName;
            callback1.setLogoFileName(logoFileName);
            // Shows the "Logo was uploaded" dialog that CompanyLogoHelper.createDialog builds.
            owner.activity.showDialog(982348);
        } else {
            // Reached when the upload threw before any metadata was returned.
            AppUtils.showToast(owner.activity, "Failed to upload. Please try again later.");
        }
    }

    protected final void onPreExecute() {
        String title = null;
        String msg = "Uploading to Dropbox ..";
        boolean indeterminate = true;
        boolean cancelable = true;
        // Being cancelable lets the user close the dialog. The task keeps running, and
        // onPostExecute still handles the result.
        progressDialog = ProgressDialog.show(owner.activity, title, msg, indeterminate, cancelable);
    }
}
