/*
 * Lists attachment rows from a database cursor that the constructor opens once from the owning
 * sales attachments screen. It queries the default attachments when that screen has no record id,
 * and the record's own attachments otherwise. Every adapter call moves that one shared cursor to
 * the requested row before reading it, so item, id and view lookups all depend on its current
 * position. Each row shows its description, an icon chosen by its public flag, and red or bold
 * text as its file and reference id require.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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

final class AttachmentAdapter extends BaseAdapter
{
    /**
     * Shared by every accessor, and each call repositions it, so it must be read only inside the
     * call that moved it.
     */
    private Cursor cursor;
    private LayoutInflater inflater;
    /**
     * Taken from the first row view bound and reapplied to every row, so that red text or bold
     * type from one row does not carry over onto a recycled view.
     */
    private ColorStateList defaultTextColors;
    private Typeface defaultTypeface;
    
    final SalesAttachmentsActivity activity;
    
    public AttachmentAdapter(SalesAttachmentsActivity salesattachmentsactivity, Activity activity1)
    {
        activity = salesattachmentsactivity;
        Cursor mycursor;
        // A refId of 0 means no record, so the default files of the type are queried.
        // Otherwise the query is narrowed to that record.
        if(salesattachmentsactivity.refId == 0L)
        {
            ReportDatabase2 reportdatabase = salesattachmentsactivity.session;
            mycursor = reportdatabase.getDefaultAttachments(salesattachmentsactivity.refType);
        } else
        {
            ReportDatabase2 reportdatabase = salesattachmentsactivity.session;
            mycursor = reportdatabase.getAttachments(salesattachmentsactivity.refId, salesattachmentsactivity.refType);
        }
        cursor = mycursor;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater)activity1.getSystemService("layout_inflater");
    }

    public final int getCount()
    {
        return cursor.getCount();
    }

    /**
     * Returns the cursor itself, positioned at row i, so a later getView or getItemId call moves
     * what the caller holds.
     */
    public final Object getItem(int i)
    {
        cursor.moveToPosition(i);
        return cursor;
    }

    public final long getItemId(int i)
    {
        cursor.moveToPosition(i);
        // Item ids come from the "_id" column of the current row.
        return AppUtils.getLong(cursor, "_id");
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        cursor.moveToPosition(i);
        // Recycled views are reset to the layout's colour and typeface before they are styled.
        if(view == null)
            view = inflater.inflate(R.layout.list_item_attachment, null);
        TextView textview = (TextView)view.findViewById(R.id.text1);
        if(defaultTextColors == null)
        {
            defaultTextColors = textview.getTextColors();
            defaultTypeface = textview.getTypeface();
        }
        textview.setTextColor(defaultTextColors);
        textview.setTypeface(defaultTypeface);
        textview.setText(AppUtils.getString(cursor, "at_desc"));
        String s = AppUtils.getString(cursor, "at_path");
        // Missing files are shown in red, entries without a reference id in bold
        if(!(new File(s)).exists())
            textview.setTextColor(Color.RED);
        if(0L == AppUtils.getLong(cursor, "at_refid"))
            textview.setTypeface(null, Typeface.BOLD);
        ((ImageView)view.findViewById(R.id.img1)).setImageDrawable(AppUtils.getBoolean(cursor, "at_ispublic") ? activity.getResources().getDrawable(R.drawable.file_attach) : activity.getResources().getDrawable(R.drawable.file_generic));
        return view;
    }
}
