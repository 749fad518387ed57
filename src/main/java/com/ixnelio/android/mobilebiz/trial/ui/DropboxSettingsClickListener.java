/*
 * Click handler that starts the Dropbox link toggle; all the work happens in the settings screen's
 * startLinkToggle.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class DropboxSettingsClickListener implements View.OnClickListener {
    final DropboxSettings settings;

    DropboxSettingsClickListener(DropboxSettings dropboxSettings) {
        settings = dropboxSettings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.startLinkToggle();
    }
}
