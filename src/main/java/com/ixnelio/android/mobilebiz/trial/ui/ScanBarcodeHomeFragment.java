/*
 * Home screen for barcode scanning that lets the user choose a sale type, a default customer and
 * an item category. It then starts a sale scan or an inventory scan with those choices. The
 * choices are stored in preferences under keys suffixed with the company id, restored in onCreate
 * and then overridden by any saved instance state. Buttons are wired to small listener classes
 * that call back into the fragment's package-visible methods, and picker results come back through
 * onActivityResult by request code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ScanBarcodeHomeFragment extends BaseFragment {
	/**
	 * 0 means no default customer; a categoryId of 0 makes refreshCategory look up the company's
	 * default category.
	 */
	long customerId;
	long categoryId;

	String typeKey;
	private String customerKey, categoryKey;

	private Button defaultTypeButton, defaultCustomerButton, categoryButton;
	String scanToType;

	/**
	 * Sale type labels from resources, used as the choices of the sale type picker.
	 */
	String[] trantypes;

	private void showInstallPrompt() {
		InstallScannerDialog installPrompt = new InstallScannerDialog(this);
		Bundle args = new Bundle();
		args.putString("msg",
				"No supported barcode scanner found on this device. Install the barcode scanner?");
		installPrompt.setArguments(args);
		installPrompt.show(this.getFragmentManager(), "dialog_install");
	}

	/**
	 * Both scans need an app answering the ZXing SCAN intent action; without one the install
	 * prompt is shown and nothing is launched.
	 */
	protected final void startScan() {
		if (!AppUtils.isIntentAvailable(getActivity(), "com.google.zxing.client.android.SCAN")) {
			showInstallPrompt();
			return;
		}
		AppUtils.launchSaleScanner(getActivity(), scanToType, customerId);
	}

	protected final void startInventoryScan() {
		if (!AppUtils.isIntentAvailable(getActivity(), "com.google.zxing.client.android.SCAN")) {
			showInstallPrompt();
			return;
		}
		AppUtils.launchInventoryScanner(getActivity(), this.categoryId);
	}

	/**
	 * The button shows the customer's entityid, or a placeholder when no row matches, and the id
	 * is written to preferences every time so the choice survives restarts.
	 */
	protected final void refreshDefaultCustomer() {
		Cursor cursor = this.dataStore.getCustomer(customerId);
		if (cursor.moveToFirst()) {
			this.defaultCustomerButton.setText(AppUtils.getCursorString(cursor, "entityid"));
		} else {
			this.defaultCustomerButton.setText("Default customer ..");
		}
		cursor.close();
		this.preferences.edit().putLong(customerKey, customerId).commit();

	}

	/**
	 * Opens the contacts screen for picking; the chosen id returns in onActivityResult under
	 * request code 1 as the "customer" extra.
	 */
	protected final void pickCustomer() {
		Intent pickIt = new Intent(getActivity(), ContactsActivity.class);
		pickIt.putExtra("action", 5);
		pickIt.putExtra("type", 2);
		this.startActivityForResult(pickIt, 1);
	}

	protected final void refreshDefaultType() {
		String labelType = AppUtils.getTranTypeLabel(getActivity(), scanToType);
		this.defaultTypeButton.setText(labelType);
	}

	/**
	 * A categoryId of 0 is first replaced by the company's default category; if that id has no row
	 * or the lookup returns null, it falls back to 0 and "Uncategorized". Nothing is written to
	 * preferences here.
	 */
	protected final void refreshCategory() {
		if (this.categoryId == 0L) {
			this.categoryId = this.dataStore.getDefaultCategoryId(new StringBuilder(String
					.valueOf(this.repository.getCompanyId())).toString());
		}
		Cursor cursor = this.dataStore.getCategory(this.categoryId);
		boolean resetText = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String catName = AppUtils.getCursorString(cursor, "name");
				this.categoryButton.setText(catName);
				cursor.close();
			} else {
				cursor.close();
				resetText = true;
			}
		} else {
			resetText = true;
		}
		if (resetText) {
			this.categoryId = 0L;
			this.categoryButton.setText("Uncategorized");
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request 1 sets the default customer; 3 takes the category id and name from extras, shows
		// the name and stores the id; 2 and others change nothing, and non-OK results are ignored.
		switch (requestCode) {
		case 1:
			Activity activity = getActivity();
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					this.customerId = extras.getLong("customer");
					refreshDefaultCustomer();
				}
			}
			break;
		case 2:
			activity = getActivity();
			break;
		case 3:
			activity = getActivity();
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					this.categoryId = extras.getLong("category");
					String categoryName = extras.getString("categoryname");

					this.categoryButton.setText(categoryName);

					this.preferences.edit().putLong(categoryKey, categoryId)
							.commit();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys include the company id, e.g. company 7 gives "sb_type_7", so each company keeps its
		// own choices.
		typeKey = "sb_type_" + this.repository.getCompanyId();
		customerKey = "sb_cust_" + this.repository.getCompanyId();
		categoryKey = "sb_cat_" + this.repository.getCompanyId();

		scanToType = this.preferences.getString(typeKey, "cashsale");
		customerId = this.preferences.getLong(customerKey, 0);
		categoryId = this.preferences.getLong(categoryKey, 0);
		// Saved state wins over preferences; onSaveInstanceState writes all three values, so each
		// is present here.
		if (savedInstanceState != null) {
			scanToType = savedInstanceState.getString("scanToType");
			customerId = savedInstanceState.getLong("customerId");
			categoryId = savedInstanceState.getLong("categoryId");
		}
		trantypes = getResources().getStringArray(
				R.array.list_scanbarcode_trantypes);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// refreshDefaultType and refreshCategory run in this method because they need the buttons
		// found here; each listener holds this fragment.
		final View v = inflater.inflate(R.layout.fragment_scanbarcode_home,
				null);
		((Button) v.findViewById(R.id.btn_scan_to_sale))
				.setOnClickListener(new ScanClickListener(this));
		defaultTypeButton = (Button) v
				.findViewById(R.id.btn_scan_default_type);
		defaultTypeButton.setOnClickListener(new TypeClickListener(this));
		refreshDefaultType();

		defaultCustomerButton = (Button) v
				.findViewById(R.id.btn_scan_default_customer);
		defaultCustomerButton
				.setOnClickListener(new CustomerClickListener(this));
		((Button) v.findViewById(R.id.btn_scan_default_customer_clear))
				.setOnClickListener(new ClearCustomerClickListener(this));

		((Button) v.findViewById(R.id.btn_scan_to_inventory))
				.setOnClickListener(new InventoryScanClickListener(this));

		categoryButton = (Button) v.findViewById(R.id.btn_scan_item_category);
		categoryButton
				.setOnClickListener(new FragmentOpenPickerListener(this));

		((Button) v.findViewById(R.id.btn_scan_item_category_clear))
				.setOnClickListener(new FragmentRefreshListener(this));

		refreshCategory();

		return v;
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("customerId", customerId);
		savedInstanceState.putLong("categoryId", categoryId);
		savedInstanceState.putString("scanToType", scanToType);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Refills the customer label after the view exists; unlike refreshDefaultCustomer it
		// leaves the text unchanged when no row is found and writes nothing to preferences.
		Cursor cursor = this.dataStore.getCustomer(customerId);
		if (cursor.moveToFirst()) {
			this.defaultCustomerButton.setText(AppUtils.getCursorString(cursor, "entityid"));
		}
		cursor.close();
	}
}
