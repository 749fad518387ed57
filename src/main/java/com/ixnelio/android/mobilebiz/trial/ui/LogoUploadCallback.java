/*
 * Must be implemented by the activity that hosts a logo upload. DropboxUploadTask casts that
 * activity to this interface to pass back the path and file name.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public interface LogoUploadCallback {
    void setLogoFileName(String s);
    void setLogoUrl(String s);
}
