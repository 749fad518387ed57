/*
 * Lists one customer's projects under a sortable header, using a CustomerProjectsAdapter built
 * from the current sort column and direction. The sort state lives in two places: shared
 * preferences under the keys in sortColumnKey and sortDirectionKey, which keep it across launches,
 * and the instance-state bundle, which overrides the preferences when the activity is recreated.
 * onCreate only sets up state and the header; onResume builds the adapter, and each sort click
 * changes the column, flips the direction and rebuilds the adapter. The context menu offers Edit
 * and Delete, hiding Delete when ListDataStore reports that the project cannot be deleted.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * The Class CustomerProjectsActivity.
 */
public class CustomerProjectsActivity extends BaseSimpleListActivity {
    
    /** The customer id. */
    long customerId;

    /** The sort column key. */
    String sortColumnKey = "pl_scol";
    
    /** The sort direction key. */
    String sortDirectionKey = "pl_sdir";

    /** The sort column. */
    private String sortColumn;

    /** The sort direction. */
    private String sortDirection;

    /**
     * Starts a new project for the customer read in onCreate; customerId is 0 if no extras were
     * passed.
     */
    public void onAddProjectClick(View view) {
        AppUtils.openNewProject(this, customerId);
    }

    /**
     * Reload projects.
     */
    private void reloadProjects() {
        // set custom adapter
        setListAdapter(new CustomerProjectsAdapter(this, sortColumn, sortDirection));
        // save last sort settings
        preferences.edit().putString(sortColumnKey, sortColumn).commit();
        // Both keys are written on every reload, the onResume reload included, each with its own
        // synchronous commit, so the stored sort always matches the list last shown.
        preferences.edit().putString(sortDirectionKey, sortDirection).commit();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        ListAdapter adapter = getListAdapter();
        // list positions include the header row
        CustomerProjectRow selectedRow = (CustomerProjectRow)adapter.getItem(info.position - 1);
        // The adapter item may be null, so Edit and Delete act on the project only when a row was
        // found.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                if (selectedRow != null) {
                    AppUtils.openEditProject(this, selectedRow.id, customerId);
                }
                handled = true;
                break;
            case R.id.menu_delete:
                if (selectedRow != null) {
                    ListDataStore.deleteProject(selectedRow.id);
                }
                // deleteEntity is called even when no row was found, with the literals 2 and
                // "projects" as they stand.
                AppUtils.deleteEntity(this, customerId, 2, "projects");
                handled = true;
                break;
            default:
                // Any other item goes to the superclass, and its result is returned.
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is already set when the views are
        // created.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerprojects);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, customerId keeps its default 0.
            customerId = extras.getLong("entity");
        }
        // last sort settings, with defaults
        sortColumn = preferences.getString(sortColumnKey, "pr_name");
        // On first run, with nothing stored, the list sorts by pr_name ascending.
        sortDirection = preferences.getString(sortDirectionKey, "asc");

        // A saved bundle overrides the preferences; a missing key makes getString return null, and
        // the sort handlers replace an empty direction before flipping it.
        if (savedInstanceState != null) {
            // restore saved sort state
            sortColumn = savedInstanceState.getString("sortColumn");
            sortDirection = savedInstanceState.getString("sortDirection");
        }
        // add custom header row view
        addHeaderRow(R.layout.row_header_projects);

        // No adapter is set here; onResume builds it once the sort state is known.
        registerForContextMenu(getListView());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ctx_list_projects, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.id is the pressed row's adapter id; Delete stays visible only when the store allows
        // the deletion.
        boolean canDelete = ListDataStore.canDeleteProject(info.id);
        if (!canDelete) {
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            deleteItem.setVisible(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View,
     * int, long)
     */
    protected void onListItemClick(ListView listView, View view, int indexPosition, long idInDb) {
        super.onListItemClick(listView, view, indexPosition, idInDb);
        ListAdapter adapter = getListAdapter();
        // Positions count the header row, so position 1 reads adapter item 0.
        CustomerProjectRow selectedRow = (CustomerProjectRow)adapter.getItem(indexPosition - 1);
        if (selectedRow != null) {
            AppUtils.openEditProject(this, selectedRow.id, customerId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made in the project editor show on
        // return.
        reloadProjects();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are read back in onCreate, where they take priority over the stored
        // preferences.
        outState.putString("sortColumn", sortColumn);
        outState.putString("sortDirection", sortDirection);
    }

    public void onSortByProjectClick(View view) {
        sortColumn = "pr_name";
        // An empty direction becomes desc, so the flip below yields asc; otherwise asc becomes
        // desc and desc becomes asc.
        sortDirection = AppUtils.isEmpty(sortDirection) ? "desc"
                : sortDirection;
        // The flip keeps the previous direction even when the column changes: a start-date sort in
        // asc order becomes pr_name desc on this click.
        sortDirection = "desc".equals(sortDirection) ? "asc" : "desc";
        reloadProjects();
    }

    public void onSortByStartDateClick(View view) {
        // This uses the same empty-check and flip as the project sort, applied to pr_startdate.
        sortColumn = "pr_startdate";
        sortDirection = AppUtils.isEmpty(sortDirection) ? "desc"
                : sortDirection;
        sortDirection = "desc".equals(sortDirection) ? "asc" : "desc";
        reloadProjects();
    }

}
