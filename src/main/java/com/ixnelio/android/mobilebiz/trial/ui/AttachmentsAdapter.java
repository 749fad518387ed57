/*
 * Supplies the rows of an attachments list from one database cursor, which the constructor picks
 * once from the activity's refId and refType. Every adapter call first moves that shared cursor to
 * the requested position. getItem therefore hands back the cursor itself, sitting on the row, and
 * not a separate record. getView fills a fresh or recycled row with the description. It styles the
 * row by whether the file exists and by at_refid, and it picks the icon from at_ispublic.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;

final class AttachmentsAdapter extends BaseAdapter {

    final AttachmentsActivity activity;

    private Cursor cursor;

    private LayoutInflater inflater;

    private ColorStateList defaultTextColors;

    private Typeface defaultTypeface;

    /**
     * Reads refId, refType and dataStore from the activity, so these must be set before the
     * adapter is built; the context is used here only to get the layout inflater.
     */
    public AttachmentsAdapter(final AttachmentsActivity activity, final Activity context) {
        this.activity = activity;

        // refId 0 means no single record, so the default files of the type are loaded.
        if(activity.refId == 0) {
            ReportDatabase2 db = activity.dataStore;
            cursor = db.getDefaultAttachments(activity.refType);
        } else {
            ReportDatabase2 db = activity.dataStore;
            cursor = db.getAttachments(activity.refId, activity.refType);
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The caller gets the same cursor object, so reading it after a later adapter call sees
        // whichever row that call moved it to.
        cursor.moveToPosition(position);

        return cursor;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its _id column, which stays valid only while the cursor sits on that
        // row.
        cursor.moveToPosition(position);

        return AppUtils.getLong(cursor, "_id");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cursor.moveToPosition(position);

        // Default colors and typeface come from a freshly inflated row before any styling, so
        // recycled rows can be reset to them; each new inflation overwrites the saved values.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_attachment, null);
            TextView freshText = (TextView) view.findViewById(R.id.text1);
            defaultTextColors = freshText.getTextColors();
            defaultTypeface = freshText.getTypeface();
        }

        TextView textView = (TextView) view.findViewById(R.id.text1);

        textView.setText(AppUtils.getString(cursor, "at_desc"));
        String path = AppUtils.getString(cursor, "at_path");
        // A file missing on the device is shown in red; other rows get the layout's default color.
        File file = new File(path);
        if(!file.exists()) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(defaultTextColors);
        }

        // An at_refid of 0 is shown bold; other rows get the layout's default typeface.
        if(0 == AppUtils.getLong(cursor, "at_refid")) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(defaultTypeface);
        }

        // The icon is set on every call, so a recycled row never keeps the previous row's icon.
        ImageView imageView = (ImageView) view.findViewById(R.id.img1);

        Drawable icon = AppUtils.getBoolean(cursor, "at_ispublic") ? activity.getResources().getDrawable(R.drawable.file_attach)
                : activity.getResources().getDrawable(R.drawable.file_generic);

        imageView.setImageDrawable(icon);

        return view;
    }

}
