/*
 * Fills the fragment's year spinner with every year between the earliest and latest sale dates.
 * The range is queried off the UI thread; onPostExecute builds the year strings, stores them in
 * yearOptions, installs an adapter on yearSpinner and selects the last year.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class YearRangeTask extends AsyncTask<Void, Void, Object> {
    final SalesHistoryFragment fragment;

    YearRangeTask(SalesHistoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Void... params)
    {
        return fragment.dataStore.getYearRange(fragment.repository.getId());
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The result is expected to be a two-element array of first and last sale dates; either
        // element may be null.
        Date adate[] = (Date[])obj;
        Calendar calendar = Calendar.getInstance();
        // With no sales dates both ends stay at the current year, so the spinner always has one
        // entry.
        int firstYear = calendar.get(Calendar.YEAR);
        int lastYear = calendar.get(Calendar.YEAR);
        if(adate[0] != null && adate[1] != null)
        {
            calendar.setTime(adate[0]);
            firstYear = calendar.get(Calendar.YEAR);
            calendar.setTime(adate[1]);
            lastYear = calendar.get(Calendar.YEAR);
        }
        ArrayList arraylist = new ArrayList();
        // Both ends are inclusive: dates in 2019 and 2021 give "2019", "2020" and "2021".
        for(int k = firstYear; k <= lastYear; k++)
            arraylist.add(String.valueOf(k));

        fragment.yearOptions = (String[])arraylist.toArray(new String[arraylist.size()]);
        android.widget.ArrayAdapter arrayadapter = new android.widget.ArrayAdapter(fragment.getActivity(), R.layout.simple_list_item);
        arrayadapter.setDropDownViewResource(R.layout.simple_list_item_3);
        String astring[] = fragment.yearOptions;
        int l = astring.length;
        for(int i1 = 0; i1 < l; i1++)
        {
            String s = astring[i1];
            arrayadapter.add(s);
        }

        fragment.yearSpinner.setAdapter(arrayadapter);
        // The latest year becomes the fragment's selected year and is selected in the spinner by
        // its string value.
        fragment.year = lastYear;
        AppUtils.selectSpinnerValue(fragment.yearSpinner, String.valueOf(fragment.year));
    }
}
