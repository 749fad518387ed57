/*
 * Handles a tap in the logo source list that CompanyLogoHelper shows.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class LogoSourceListener implements DialogInterface.OnClickListener {
    final CompanyLogoHelper owner;

    LogoSourceListener(CompanyLogoHelper o) {
        owner = o;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // The tapped index is mapped back to the displayed array and compared with the per-source
        // strings, so the array entries must match those strings exactly.
        String choice = owner.activity.getResources().getStringArray(R.array.logo_sources)[i];
        if (choice.equals(owner.activity.getString(R.string.logo_source_photos))) {
            Intent photoIntent = new Intent("android.intent.action.PICK");
            photoIntent.setType("image/*");
            // CompanyLogoHelper.onActivityResult reads the picked image path for request code
            // 12651.
            owner.activity.startActivityForResult(photoIntent, 12651);
        }
        if (choice.equals(owner.activity.getString(R.string.logo_source_computer))) {
            // The computer choice only shows a toast.
            AppUtils.showToast(owner.activity, "selected computer");
        }
        if (choice.equals(owner.activity.getString(R.string.logo_source_internet))) {
            Intent webIntent = new Intent(owner.activity, CompanyLogoActivity.class);
            // Opens CompanyLogoActivity for a result under request code 9273510.
            owner.activity.startActivityForResult(webIntent, 9273510);
        }
    }
}
