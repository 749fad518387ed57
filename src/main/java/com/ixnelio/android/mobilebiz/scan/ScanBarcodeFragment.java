/*
 * Builds a list of scanned items for a chosen customer. Each scan launches an external scanner
 * activity, looks the barcode up among the company's items, appends a ScannedItem and immediately
 * restarts the scanner, so scanning loops until the user cancels it. Scanning needs a customer
 * first; startScan sends the user to the contact picker when none is set. Options are loaded per
 * company from preferences in onCreate and written back by every saveOptionsAndRefresh, and they
 * survive recreation through the saved instance state together with the scanned list.
 * ScanItemAdapter reads scannedItems and scanOptions straight from this fragment.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;

public final class ScanBarcodeFragment extends BaseFragment {
    private ListView listView;
    private Button customerButton, toButton;
    ScanOptions scanOptions;
    /**
     * Shared with ScanItemAdapter and its listeners, which edit entries by row position; replaced
     * entirely when state is restored.
     */
    ArrayList<ScannedItem> scannedItems = new ArrayList<ScannedItem>();

    void showOptionsDialog(int type) {
        // Type 2 makes the dialog show the description and non-existing checkboxes and hide the
        // transaction-type row; type 1 does the opposite.
        ScanOptionsDialog dialog = ScanOptionsDialog.newInstance(scanOptions, type);
        dialog.show(getFragmentManager(), "optionsdialog");
    }

    /**
     * Options are stored under keys suffixed with the company id, so each company keeps its own
     * settings. The list is wrapped in a HeaderViewListAdapter because onCreateView adds a header,
     * so the adapter must be unwrapped before it is notified.
     */
    private void saveOptionsAndRefresh() {
        String dbtrantype = scanOptions.getTranType();
        String tranType = AppUtils.getTranTypeLabel(getActivity(), dbtrantype);
        toButton.setText(tranType);

        preferences.edit().putString("sb_type_" + repository.getCompanyId(), dbtrantype).commit();
        preferences.edit().putLong("sb_cust_" + repository.getCompanyId(), scanOptions.getCustomerId()).commit();
        preferences.edit().putBoolean("sb_usedesc_" + repository.getCompanyId(), scanOptions.isUseDescriptions()).commit();
        preferences.edit().putBoolean("sb_noexist_" + repository.getCompanyId(), scanOptions.isUseNonExisting()).commit();
        ((ScanItemAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    private void startScan() {
        // When no activity handles the scan action, the store listing for the scanner is opened
        // instead; the request 1 result does nothing further.
        if (!AppUtils.isIntentAvailable(getActivity(), "com.google.zxing.client.android.SCAN")) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
            startActivityForResult(goToMarket, 1);
            return;
        }

        // A customer id of 0 means none is chosen. The pick returns through request 3, which saves
        // the customer but does not start the scan itself.
        if (scanOptions.getCustomerId() == 0L) {
            pickCustomer();
        } else {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Takes only the description and non-existing flags from options, keeping the current
     * transaction type and customer, then persists and redraws.
     */
    public final void applyOptions(ScanOptions options) {
        scanOptions.setUseDescriptions(options.isUseDescriptions());
        scanOptions.setUseNonExisting(options.isUseNonExisting());
        saveOptionsAndRefresh();
    }

    public final boolean hasScannedItems() {
        return !scannedItems.isEmpty();
    }

    protected final void pickCustomer() {
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        // The values 5 and 2 are passed as they stand to ContactsActivity; the chosen contact
        // comes back in the "customer" extra.
        intent.putExtra("action", 5);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 3);
    }

    // request codes: 1 = scanner install, 2 = barcode scan, 3 = customer pick
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        long contactId = extras.getLong("customer");
                        Cursor cur = ScanQueries.getContact(contactId);
                        // If no contact row is found, the previous customer and button text stay,
                        // but the options are still saved and the list redrawn.
                        if (cur.moveToFirst()) {
                            scanOptions.setCustomerId(AppUtils.getCursorLong(cur, "_id"));
                            customerButton.setText(AppUtils.getCursorString(cur, "entityid"));
                        }
                        cur.close();
                        saveOptionsAndRefresh();
                    }
                }
                break;
            case 1:
                getActivity();
                break;
            case 2:
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) { return; }

                    String contents = data.getStringExtra("SCAN_RESULT");
                    String format = data.getStringExtra("SCAN_RESULT_FORMAT");

                    ScannedItem item;
                    // Lookup is limited to the current company, with null as the third argument.
                    Cursor cur = ScanQueries.findItemByBarcode(repository.getCompanyId(), contents, (Long) null);
                    int count = cur.getCount();
                    // Only the first row is used when several items share a barcode. With no
                    // match, a not-found item holding just the barcode is added, and the adapter
                    // shows it in red.
                    if (cur.moveToFirst()) {
                        long id = AppUtils.getCursorLong(cur, "_id");
                        String price = AppUtils.getCursorString(cur, "retailprice");
                        String name = AppUtils.getCursorString(cur, "itemid");
                        String desc = AppUtils.getCursorString(cur, "description");
                        item = new ScannedItem(contents, id, price, name, desc);
                    } else {
                        item = new ScannedItem(contents);
                        item.barcode = contents;
                    }
                    cur.close();

                    scannedItems.add(item);
                    saveOptionsAndRefresh();
                    // Relaunching after every successful scan keeps the loop going; backing out of
                    // the scanner returns a non-OK result, which ends it.
                    startScan();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First-use defaults for a company: cashsale, both flags on, and customer 0 (none).
        String tranType = preferences.getString("sb_type_" + repository.getCompanyId(), "cashsale");
        boolean usedesc = preferences.getBoolean("sb_usedesc_" + repository.getCompanyId(), true);
        boolean noexist = preferences.getBoolean("sb_noexist_" + repository.getCompanyId(), true);
        scanOptions = new ScanOptions(tranType, usedesc, noexist);

        long customerId = preferences.getLong("sb_cust_" + repository.getCompanyId(), 0L);
        scanOptions.setCustomerId(customerId);

        // Saved state overrides the preference values, so a recreated fragment keeps its
        // in-progress scans and options.
        if (savedInstanceState != null) {
            scannedItems = (ArrayList<ScannedItem>) savedInstanceState.getSerializable("scannedItems");
            scanOptions = (ScanOptions) savedInstanceState.getSerializable("scanOptions");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_fragment_scanbarcodes, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scanbarcode, null);
        listView = (ListView) root.findViewById(R.id.list);
        View v = inflater.inflate(R.layout.fragment_scanbarcode_header, null);
        listView.addHeaderView(v);
        listView.setAdapter(new ScanItemAdapter(this));

        customerButton = (Button) root.findViewById(R.id.scan_customer);
        customerButton.setOnClickListener(new CustomerClickListener(this));

        // get customer details, if any
        Cursor cur = ScanQueries.getContact(scanOptions.getCustomerId());
        if (cur.moveToFirst()) {
            customerButton.setText(AppUtils.getCursorString(cur, "entityid"));
        }
        cur.close();

        toButton = (Button) root.findViewById(R.id.scan_to);
        toButton.setOnClickListener(new ScanToClickListener(this));
        return root;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                startScan();
                return true;
            case R.id.menu_options:
                showOptionsDialog(2);
                return true;
            case R.id.menu_save:
                // The found items, with their quantities, prices and (when shown) descriptions, become
                // the lines of a new transaction of the chosen type for the chosen customer, which
                // opens in place of this screen.
                ContentValues header = new ContentValues();
                header.put("trantype", scanOptions.getTranType());
                header.put("entity", scanOptions.getCustomerId());
                long transactionId = dataStore.insertTransaction(header, false);
                for (ScannedItem scanned : scannedItems) {
                    if (scanned.found) {
                        ArrayList<String> itemIds = new ArrayList<String>();
                        itemIds.add(String.valueOf(scanned.itemId));
                        dataStore.addItems(repository, transactionId, itemIds, AppUtils.parseAmount(scanned.quantity), scanned.price,
                                scanOptions.isUseDescriptions() ? scanned.description : null);
                    }
                }
                AppUtils.openTransaction(getActivity(), transactionId);
                getActivity().finish();
                return true;
        }
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("scannedItems", scannedItems);
        outState.putSerializable("scanOptions", scanOptions);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so toButton and the wrapped adapter already exist; it sets the
        // transaction label and writes back the options loaded in onCreate.
        saveOptionsAndRefresh();
    }
}
