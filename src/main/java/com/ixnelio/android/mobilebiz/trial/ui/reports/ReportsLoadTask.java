/*
 * Loads the current company's saved reports on a background thread, then installs them as the list
 * adapter of the owning SavedReportsFragment, with ReportRowBinder formatting each row.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;

final class ReportsLoadTask extends AsyncTask {

    final SavedReportsFragment owner;

    ReportsLoadTask(SavedReportsFragment savedreportsfragment) {
        super();
        owner = savedreportsfragment;
    }

    /**
     * Runs off the UI thread, so the fragment's dataStore and repository are used from a
     * background thread here.
     */
    protected final Object doInBackground(Object aobj[]) {
        return owner.dataStore.getReports(owner.repository.getCompanyId());
    }

    protected final void onPostExecute(Object obj) {
        Cursor cursor = (Cursor) obj;
        // Column names pair with the view ids in to by index: rpt_title goes to text1 and
        // rpt_dboard to text2.
        String from[] = {
                "rpt_title", "rpt_dboard"
        };
        int to[] = {
                R.id.text1, R.id.text2
        };
        SimpleCursorAdapter simplecursoradapter;
        simplecursoradapter = new SimpleCursorAdapter(owner.getActivity(), R.layout.simple_list_item_2, cursor, from, to);
        simplecursoradapter.setViewBinder(new ReportRowBinder(owner));
        owner.setListAdapter(simplecursoradapter);
    }
}
