package com.ixnelio.android.mobilebiz.trial.core;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * List screen on the support action bar. The layout must contain a ListView with id R.id.list (or android.R.id.list).
 */
public abstract class ActionBarListActivity extends ActionBarActivity {

    
    private ListView listView;
    
    /**
     * Set the list adapter to be used for this ListActivity.
     */
    public final void setListAdapter(ListAdapter adapter) {
      // Goes through getListView(), so the first call also looks up the view and attaches the
      // click forwarder.
      getListView().setAdapter(adapter);
    }

    
    /**
     * This method will be called when an item in the list is selected.
     * Override this method to implement interesting behavior for your app.
     *  <p>
     * The default implementation is a no op.
     * 
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was selected
     */
    protected void onItemClick(ListView l, View v, int position, long id) {
        //No Op in the base class                                 
    }
    
    /**
     * Return the ListView for this Activity
     */
    public final ListView getListView() {
      // The lookup is lazy and cached. It must run after setContentView, or findViewById finds
      // nothing and the throw below fires.
      if (listView == null) {
        listView = (ListView) findViewById(R.id.list);      
        if (listView == null)
            listView = (ListView) findViewById(android.R.id.list);
        if (listView == null)
            throw new RuntimeException(
                    "ListView cannot be null. Please set a valid ListViewId");
        
        // The listener is attached once, together with the cached lookup. Every row click then
        // reaches onItemClick.
        listView.setOnItemClickListener(new ListItemClickListener());
      }
      return listView;
    }
    
    /**
     * This method returns the Adapter associated with the ListView. It handles
     * the case where a HeaderView/FooterView has been added to the ListView.
     * The data set can be manipulated directly using the adapter returned by
     * this method. Use the {@link #setListAdapter(ListAdapter)} method instead
     * if you wish to specify a new dataset.
     * 
     * @return The adapter set on the ListView
     */
    public final ListAdapter getUnwrappedAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        // Once a header or footer is added, the ListView wraps the adapter. Unwrapping returns the
        // adapter that holds the rows.
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }
    
    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Forwards the click event to
         * {@link ActionBarListActivity#onItemClick(ListView, View, int, long)}.
         * 
         * @param parent The AdapterView where the click happened.
         * @param view The view within the AdapterView that was clicked (this
         *            will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The parent is cast to ListView. That holds because this listener is only ever set on
            // the ListView above.
            ActionBarListActivity.this.onItemClick((ListView) parent, view,
                    position, id);            
        }        
    }
}
