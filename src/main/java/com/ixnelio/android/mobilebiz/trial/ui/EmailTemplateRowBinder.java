/*
 * Fills one email template row from the cursor: the et_name value as title, a label for the
 * et_applyto value as subtitle, and the star checkbox from et_isdefault.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class EmailTemplateRowBinder implements SimpleCursorAdapter.ViewBinder {
    final EmailTemplateActivity activity;

    EmailTemplateRowBinder(EmailTemplateActivity emailTemplateActivity) {
        activity = emailTemplateActivity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        // The bound view's parent is the row, so the sibling views are found from there; the
        // column index i is ignored and all three views are set on every call.
        View view2 = (View) view.getParent();
        CheckBox checkBox = (CheckBox) view2.findViewById(R.id.star_button);
        TextView textView = (TextView) view2.findViewById(R.id.row_title);
        TextView textView2 = (TextView) view2.findViewById(R.id.row_subtitle);
        boolean isDefault = AppUtils.getBoolean(cursor, "et_isdefault");
        String name = AppUtils.getString(cursor, "et_name");
        String applyTo = AppUtils.getString(cursor, "et_applyto");
        String applyToLabel = AppUtils.getApplyToLabel(activity, applyTo);
        textView.setText(name);
        textView2.setText(applyToLabel);
        checkBox.setChecked(isDefault);
        // Returning true tells SimpleCursorAdapter the view is already bound, so it skips its own
        // binding.
        return true;
    }
}
