/*
 * Checkbox click handler that remembers or forgets the URL typed into the restore screen's input.
 * Checked stores it under restoredb_url_ and unchecked removes that key; both write synchronously
 * with commit.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.CheckBox;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class RestoreDbCheckListener implements View.OnClickListener {
    final RestoreDbActivity activity;
    RestoreDbCheckListener(RestoreDbActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        String url = AppUtils.getText(this.activity.input);
        // When the input is empty nothing changes, so unchecking then leaves any saved URL in
        // place.
        if (AppUtils.isNotEmpty(url)) {
            if (((CheckBox) v).isChecked()) {
                this.activity.preferences.edit().putString("restoredb_url_", url).commit();
            } else {
                this.activity.preferences.edit().remove("restoredb_url_").commit();
            }
        }
    }
}
