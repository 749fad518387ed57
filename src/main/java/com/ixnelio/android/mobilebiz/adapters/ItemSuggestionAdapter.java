/*
 * Feeds an autocomplete list with the current company's items from a cursor returned by
 * ReportDatabase2.queryItems. The factory builds the adapter on an unfiltered query and then
 * injects the session and database. runQueryOnBackgroundThread needs both when the user types: the
 * CursorAdapter filter runs it off the UI thread and swaps in the returned cursor. Each row shows
 * the itemid column and carries the row's _id as its tag, and convertToString puts that itemid
 * text into the input field when a suggestion is picked.
 */
package com.ixnelio.android.mobilebiz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public final class ItemSuggestionAdapter extends CursorAdapter implements Filterable {
    ReportDatabase2 database;
    /**
     * Column shown in each row and returned as completion text; newView, bindView and
     * convertToString all read it, so changing it changes display and completion together.
     */
    String displayColumn = "itemid";
    CompanySettings session;

    public static ItemSuggestionAdapter create(Context context, CompanySettings session,
            ReportDatabase2 database) {
        // The empty string requests the unfiltered list, the same value runQueryOnBackgroundThread
        // sends for a null constraint.
        Cursor cursor = database.queryItems(session.getCompanyId(), "");
        ItemSuggestionAdapter adapter = new ItemSuggestionAdapter(context, cursor);
        // Set after construction because the private constructor only takes the cursor; both must
        // be in place before the first filter request reaches runQueryOnBackgroundThread.
        adapter.session = session;
        adapter.database = database;
        return adapter;
    }

    private ItemSuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String partialFilterString = (constraint != null) ? constraint.toString() : "";
        return database.queryItems(session.getCompanyId(), partialFilterString);
    }

    @Override
    public final long getItemId(int position) {
        Cursor c = this.getCursor();
        // Repositions the adapter's own cursor, so anything relying on its current row sees it
        // moved.
        c.moveToPosition(position);
        return AppUtils.getCursorLong(c, "_id");
    }

    @Override
    public final View newView(Context context, Cursor c, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        int android_R_layout_simple_dropdown_item_1 = R.layout.simple_dropdown_item_1;
        final TextView view = (TextView) inflater.inflate(
                android_R_layout_simple_dropdown_item_1,
                parent, false);
        view.setText(AppUtils.getCursorString(c, displayColumn));
        // The tag holds _id as a String, while getItemId returns the same column as a long.
        view.setTag(AppUtils.getCursorString(c, "_id"));
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor c) {
        final TextView _view = (TextView) view;
        _view.setText(AppUtils.getCursorString(c, displayColumn));
        view.setTag(AppUtils.getCursorString(c, "_id"));
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        return AppUtils.getCursorString(cursor, displayColumn);
    }
}
