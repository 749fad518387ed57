/*
 * Shows inventory items from the session as a searchable list, in one of two modes set by the
 * "action" extra. Browse mode lets the user delete or edit an item, adjust its stock and change
 * its category from a context menu. Select mode returns a tapped item id to the caller, or, with
 * multi-select, a list of checked ids plus a quantity. queryAll and queryCursor pick one of four
 * session queries from the mode and the category filter. Results from the scanner, the category
 * picker and the item editor come back through onActivityResult, which updates fields such as
 * categoryId and then refreshes the list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ProductsActivity extends BaseSearchableListActivity_ {
	/**
	 * Item that the stock dialog and the category change act on; the context menu sets it before
	 * either opens, and it is saved across recreation.
	 */
	private long selectedItemId;
	/**
	 * Category filter: a value above zero switches queries to the by-category calls, and zero or
	 * less lists every category.
	 */
	private long categoryId;
	/**
	 * First visible row, saved in onPause and restored in onResume so the list keeps its scroll
	 * position.
	 */
	private int currentPosition = 0;
	private Boolean activeItemsOnly;
	private boolean multiSelectAllowed;
	/**
	 * Whether several rows can be checked at once; onMultiSelectClick toggles it and refresh
	 * applies it to the ListView.
	 */
	boolean multiSelect;
	private SearchView searchView;
	private ItemListAdapter pickerHelper;
	private String itemType;
	private int action = 0;
	/**
	 * Created in onCreate, and again in onActivityResult if it is null there.
	 */
	private BarcodeScanController itemActions;
	private boolean scanMode;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	boolean usePictures;
	String activeItemsOnlyKey = "ui_itemlist_activeitemsonly";

	/**
	 * Item id to checked state, kept in insertion order; unchecked entries stay in the map with
	 * false, so onDoneSelectClick filters on the value.
	 */
	HashMap<Long, Boolean> checkedItems = new LinkedHashMap<Long, Boolean>();

	/**
	 * Returns the picked id under "item" with RESULT_OK and closes; used for a tapped row in
	 * select mode and for a newly created item (request 4).
	 */
	private void finishWithItem(long id) {
		Intent data = new Intent();
		data.putExtra("item", id);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Moves the shared cursor through every row so list position i and its id stay paired; for 3
	 * rows it sets positions 0 to 2 and stores three ids. The cursor is left on its last row.
	 */
	private void setAllChecked(boolean checkedValue) {
		ListView list = getListView();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			long itemId = AppUtils.getLong(cursor, "_id");
			checkedItems.put(itemId, checkedValue);
			list.setItemChecked(i, checkedValue);
		}
	}

	protected static void clearStatics() {
	}

	protected static void releaseStatics() {
	}

	/**
	 * Select mode means the "action" extra was 5; every choice between picking and browsing goes
	 * through this check.
	 */
	private boolean isSelectMode() {
		return action == 5;
	}

	@Override
	protected final Cursor queryCursor(String criteria) {

		// Both flags come from session state, and only the select-mode searches use them.
		boolean includeOnHand = sessionState.getBoolean(
				"co_inv_showonhand", false);
		boolean includeOverstock = sessionState.getBoolean(
				"co_inv_showavail", false);

		Cursor c = null;
		// Four paths: select mode filters by itemType, with or without a category, and browse mode
		// filters by activeItemsOnly. For example, action 5 with categoryId 7 calls
		// searchItemsByCategoryAndType.
		if (isSelectMode()) {
			if (categoryId > 0) {
				c = session.searchItemsByCategoryAndType(sessionState, categoryId, criteria, itemType,
						includeOverstock, includeOnHand);
			} else {
				c = session.searchItemsByType(sessionState, criteria, itemType,
						includeOverstock, includeOnHand);
			}
		} else {
			if (categoryId > 0) {
				c = session.searchItemsByCategory(sessionState, categoryId, criteria,
						activeItemsOnly);
			} else {
				c = session.searchItems(sessionState, criteria, activeItemsOnly);
			}
		}

		return c;
	}

	/**
	 * In select mode a tapped row ends the activity with its id as the result; otherwise the item
	 * is opened for viewing.
	 */
	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);

		if (isSelectMode()) {
			finishWithItem(id);
		} else {
			AppUtils.viewItem(this,
					id);
		}
	}

	/**
	 * Writes the choice to preferences before storing it and refreshing, so onCreate reads the
	 * same value next time.
	 */
	protected final void setActiveItemsOnly(Boolean value) {
		// Save last state
		preferences.edit().putBoolean(activeItemsOnlyKey, value).commit();
		activeItemsOnly = value;
		refresh();
	}

	/**
	 * Each option runs only when the quantity text is a number, so bad input makes no change and
	 * shows no message. The spinner text is compared with string resources, so the option labels
	 * must match them exactly. For example, the add option with "5" calls addStock(selectedItemId,
	 * 5.0) and shows "Added 5.0 to stocks".
	 */
	protected final void applyStockAdjustment(View dialogView) {
		Spinner options = (Spinner) dialogView
				.findViewById(R.id.stockadj_options);
		EditText field = (EditText) dialogView.findViewById(R.id.stockadj_qty);
		String inputValue = AppUtils.getText(field);

		String selectedOption = (String) options.getSelectedItem();

		/* Add quantity to stocks */
		if (selectedOption.equals(getString(R.string.stockadjoption_addqtytostocks))
				&& AppUtils.isNumber(inputValue)) {
			double qty = new Double(inputValue);

			boolean success = session
					.addStock(selectedItemId, qty);

			String message;
			if (success) {
				message = "Added " + qty + " to stocks";
			} else {
				message = "Failed to add stocks";
			}

			AppUtils.showToast(this, message);
		}

		/* Reset stock level */
		if (selectedOption.equals(getString(R.string.stockadjoption_resetstockstoqty))
				&& AppUtils.isNumber(inputValue)) {
			double newQty = new Double(inputValue);
			boolean success = session.resetStock(
					selectedItemId, newQty);

			String message;
			if (success) {
				message = "Stock quantity was reset to " + newQty;
			} else {
				message = "Failed to reset stock quantity";
			}

			AppUtils.showToast(this, message);
		}

		// Runs whether or not an option applied, so the options menu is rebuilt.
		invalidateOptionsMenu();
	}

	/**
	 * After the base refresh, rows stop taking focus so clicks reach the list, and multiple choice
	 * is on only while multiSelect is true.
	 */
	@Override
	public final void refresh() {
		super.refresh();
		ListView list = getListView();
		list.setItemsCanFocus(false);
		list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE
				: ListView.CHOICE_MODE_NONE);
		list.refreshDrawableState();
	}

	@Override
	protected final CursorAdapter createAdapter() {
		return new ProductsCursorAdapter(this, this,
				cursor);
	}

	/**
	 * Same four paths as queryCursor but with the stored filterText; browse mode with no category
	 * loads everything through getAllItems.
	 */
	@Override
	protected final Cursor queryAll() {
		boolean includeOnHand = sessionState.getBoolean(
				"co_inv_showonhand", false);
		boolean includeOverstock = sessionState.getBoolean(
				"co_inv_showavail", false);

		Cursor c = null;
		if (isSelectMode()) {
			if (categoryId > 0) {
				c = session.searchItemsByCategoryAndType(sessionState, categoryId, filterText,
						itemType, includeOverstock, includeOnHand);
			} else {
				c = session.searchItemsByType(sessionState, filterText, itemType,
						includeOverstock, includeOnHand);
			}
		} else {
			if (categoryId > 0) {
				c = session.searchItemsByCategory(sessionState, categoryId, filterText,
						activeItemsOnly);
			} else {
				c = session.getAllItems(sessionState,
						activeItemsOnly);
			}
		}

		return c;
	}

	/**
	 * Each block tests its own request code, so only the block matching requestCode runs. The
	 * controller is rebuilt first if it is null, because three of the blocks call it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (itemActions == null) {
			itemActions = new BarcodeScanController(this, session,
					sessionState);
		}

		// Handle new scan result
		if (requestCode == 30295) {
			if (resultCode == RESULT_OK) {
				long itemId = itemActions.onScanResult(resultCode, data);

				// A positive id opens the item-found dialog; zero or less shows nothing here.
				if (itemId > 0) {
					showDialog(23821);
				}
			}
		}

		// New item added
		if (requestCode == 17328) {
			if (resultCode == RESULT_OK) {
				refresh();
				itemActions.onAddItemResult(resultCode, data);
			}
		}

		// Continue scan mode
		if (requestCode == 8723) {
			// Scanning restarts whatever the result code was.
			itemActions.startScan();
		}

		// Handle barcode scan result
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Remembers that the scan button was used. It then puts the scanned text in the
				// search box if the layout has one, and filters the list by it.
				preferences
						.edit()
						.putBoolean("sales_scanitem_btn",
								true).commit();

				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");

				EditText searchText = (EditText) findViewById(R.id.search_box);

				// If we have the search box on screen, then set its value
				if (searchText != null) {
					searchText.setText(contents);
				}

				adapter.getFilterQueryProvider().runQuery(contents);
				// Keeping the scanned text in filterText makes later queryAll calls keep this
				// filter.
				filterText = contents;
				refresh();
			}
		}

		// Category filter selected
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A missing extra gives 0, which clears the category filter.
				categoryId = data.getLongExtra("category", 0);
				refresh();
			}
		}

		if (requestCode == 3) {
			if (resultCode == RESULT_OK && data != null) {
				// Moves selectedItemId to the returned category, and 0 or less falls back to the
				// session's default category. The item's itemtype is read again and saved with the
				// id and the category. Afterwards the list shows inactive items too, and that
				// choice is stored.
				long newCategoryId = data.getLongExtra("category", 0);

				Cursor item = session.getItem(selectedItemId);
				int itemType = AppUtils.getInt(item, "itemtype");
				item.close();

				ContentValues itemVal = new ContentValues();
				itemVal.put("itemtype", itemType);

				if (newCategoryId > 0) {
					itemVal.put("_id", selectedItemId);
					itemVal.put("category", newCategoryId);
				} else {
					itemVal.put("_id", selectedItemId);
					itemVal.put("category",
							session.getCategoryId(String
									.valueOf(sessionState.getDefaultCategory())));
				}

				session.saveItem(itemVal);
				setActiveItemsOnly(false);
			}
		}

		// Item created from the select screen
		if (requestCode == 4) {
			if (resultCode == RESULT_OK && data != null) {
				long id = data.getLongExtra("item", 0);

				// Only a positive id closes the picker; otherwise it stays open.
				if (id > 0) {
					finishWithItem(id);
				}
			}
		}
	}

	@Override
	public void onAddClick(View v) {
		AppUtils.addItem(this);
	}

	/**
	 * The scanner's reply arrives in onActivityResult as request 1.
	 */
	public void onBarcodeScanClick(View view) {
		Intent i = new Intent("com.google.zxing.client.android.SCAN");
		startActivityForResult(i, 1);
	}

	@Override
	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The picker's reply comes back as request 2 and becomes the list filter.
	 */
	public void onCategoryClick(View v) {
		AppUtils.selectCategory(this,
				Integer.valueOf(2));
	}

	public void onCheckAllClick(View v) {
		setAllChecked(true);
	}

	public void onCheckNoneClick(View v) {
		setAllChecked(false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// info.id is the row's item id, and info.position is its list position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean ret = true;

		switch (item.getItemId()) {

		case R.id.menu_delete:
			try {
				// A delete error is shown as a toast, and the list refreshes either way.
				session.deleteItem(info.id);
			} catch (Exception ex) {
				AppUtils.showToast(this, ex.getMessage());
			}

			refresh();
			invalidateOptionsMenu();
			break;
		case R.id.menu_edit:
			cursor.moveToPosition(info.position);
			AppUtils.editItem(this,
					info.id);
			break;
		case R.id.menu_adjustinventory:
			// Stored before showing dialog 3, because applyStockAdjustment reads selectedItemId
			// when OK is pressed.
			selectedItemId = info.id;
			showDialog(3);
			break;
		case R.id.menu_edit_category:
			// The picker's reply comes back as request 3, which moves this item.
			selectedItemId = info.id;
			AppUtils.selectCategory(this,
					Integer.valueOf(3));

			break;
		default:
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// The theme is applied before super.onCreate, ahead of any view inflation.
		Screens.applyTheme(this);
		super.onCreate(icicle);

		itemActions = new BarcodeScanController(this, session,
				sessionState);

		activeItemsOnly = preferences.getBoolean(activeItemsOnlyKey, false);

		// Get params
		Bundle b = getIntent().getExtras();
		// Extras set the mode, item type, multi-select permission, category and scan mode; saved
		// state below can then override category and multi-select.
		if (b != null) {
			action = b.getInt("action");
			itemType = b.getString("itemtype");
			multiSelectAllowed = b.getBoolean("allowMultiSelect");
			categoryId = b.getLong("category");
			scanMode = b.getBoolean("scanmode", false);
		}

		// Restore state
		if (icicle != null) {
			selectedItemId = icicle.getLong("selectedItemId");
			categoryId = icicle.getLong("categoryId");
			currentPosition = icicle.getInt("currentPostion");
			multiSelect = icicle.getBoolean("isMultiSelect");
			multiSelectAllowed = icicle.getBoolean("isMultiSelectAllowed");
			activeItemsOnly = icicle.getBoolean("activeItemsOnly");
		}

		// Get last state
		activeItemsOnly = preferences.getBoolean(activeItemsOnlyKey, false);
		usePictures = preferences
				.getBoolean("use_itempics", false);

		// Init image loader
		if (usePictures) {
			try {
				imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration
						.createDefault(getApplicationContext()));

				displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();

			} catch (Exception ex) {

			}
		}

		// Item selection mode
		if (isSelectMode()) {
			setContentView(R.layout.activity_product_search);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayShowHomeEnabled(false);

			setTitle("Select item");

			AppUtils.setVisible(this, R.id.btn_multiselect, multiSelectAllowed);
		} else {
			// Regular list mode
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
			setContentView(R.layout.activity_product_list);

			setTitle(R.string.title_products);
			registerForContextMenu(getListView());
			addCountBoxHeader();
		}

		// Keyboard should be hidden by default
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initSearchBox();

		boolean hasScannerApp = AppUtils.isIntentAvailable(this,
				"com.google.zxing.client.android.SCAN");

		// In browse mode, the scan button and footer appear only if some app handles the scanner's
		// SCAN action.
		if (!isSelectMode()) {
			AppUtils.setButtonVisible(this,
					R.id.search_scanbtn, hasScannerApp);
			AppUtils.setVisible(this, R.id.footer, hasScannerApp);
		}

		pickerHelper = createItemPicker(this,
				Integer.valueOf(13));
		getListView().setFastScrollEnabled(true);

		// With the "scanmode" extra, scanning starts as soon as the screen opens.
		if (scanMode) {
			itemActions.startScan();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Position 0 is skipped and the adapter row is position minus one, which matches the
		// header added in browse mode. Adjust-inventory shows only when itemtype is 1.
		if (info.position > 0 && !isSelectMode()) {

			menu.setHeaderTitle("Actions");

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.ctx_list_items, menu);

			Cursor c = (Cursor) adapter.getItem(info.position - 1);
			int itemType = AppUtils.getInt(c, "itemtype");
			menu.findItem(R.id.menu_adjustinventory).setVisible(
					itemType == 1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Ids 1, 2 and 3 are built here: the drop menu, the active filter and the stock dialog.
		// 27554 and 23821 come from the scan controller.
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setItems(R.array.list_items_dropmenu,
							new ProductsMenuListener(this))
					.setTitle("Options").create();
			break;
		case 27554:
			dialog = itemActions.createNotFoundDialog();
			break;
		case 23821:
			dialog = itemActions.createItemFoundDialog();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setItems(R.array.list_items_active_options,
							new ProductsActiveFilterListener(this))
					.setTitle("Options").create();
			break;
		case 3:
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.dialog_stocks_adjust,
					null);
			final Spinner options = (Spinner) view
					.findViewById(R.id.stockadj_options);
			final EditText field = (EditText) view
					.findViewById(R.id.stockadj_qty);

			// The listener gets the quantity field so it can react when the option changes.
			options.setOnItemSelectedListener(new StockAdjOptionListener(this, options,
					field));

			dialog = new AlertDialog.Builder(this).setView(view)
					.setPositiveButton(R.string.ok, new ViewActionListener(this, view))
					.setNegativeButton(R.string.cancel, new ProductsEmptyClickListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The search view is added only in browse mode; in select mode the scan entry shows only
		// if a scanner app exists.
		if (!isSelectMode()) {

			searchView = new SearchView(getSupportActionBar().getThemedContext());

			searchView.setQueryHint("Type to search ..");
			searchView.setOnQueryTextListener(new ProductsSearchListener(this));

			// Add it to the action bar
			MenuItem searchItem = menu.add("Search").setIcon(
					R.drawable.actbar_action_search);

			MenuItemCompat.setActionView(searchItem, searchView);
			MenuItemCompat.setShowAsAction(searchItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);

		}

		MenuInflater inflater = getMenuInflater();

		if (isSelectMode()) {
			inflater.inflate(R.menu.option_list_item_search, menu);

			boolean canScan = AppUtils.isIntentAvailable(this,
					"com.google.zxing.client.android.SCAN");
			menu.findItem(R.id.menu_scan).setVisible(canScan);
		} else {
			inflater.inflate(R.menu.option_list_item, menu);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the image loader before the activity is torn down.
		imageLoader.stop();
		super.onDestroy();
	}

	public void onDoneSelectClick(View v) {
		// Get qty
		EditText field = (EditText) findViewById(R.id.qty);
		// A blank box means quantity 1: empty text gives 1.0, and "2.5" gives 2.5.
		double qty = AppUtils.isBlank(AppUtils.getText(field)) ? 1 : AppUtils
				.getDoubleValue(field);

		// Collect the checked item ids
		ArrayList<String> list = new ArrayList<String>();

		// Only entries set to true are returned, as strings in the order they were first checked;
		// {12=true, 15=false, 9=true} yields ["12","9"].
		Iterator<Long> keySetIterator = checkedItems.keySet().iterator();

		while (keySetIterator.hasNext()) {
			long key = keySetIterator.next();
			Boolean value = checkedItems.get(key);

			if (value) {
				list.add(key + "");
			}
		}

		Intent data = new Intent();
		data.putStringArrayListExtra("items", list);
		data.putExtra("itemqty", qty);
		setResult(RESULT_OK, data);
		finish();
	}

	public void onDropClick(View v) {
		showDialog(1);
	}

	public void onListClick(View v) {
		AppUtils.openItemList(this);
		finish();
	}

	/**
	 * Shows or hides the done button and the quantity row, then refreshes to switch the choice
	 * mode. checkedItems is kept as it is.
	 */
	public void onMultiSelectClick(View v) {
		multiSelect = !multiSelect;
		AppUtils.setVisible(this, R.id.btn_doneselect, multiSelect);
		AppUtils.setVisible(this, R.id.row_multiselect, multiSelect);
		refresh();
	}

	/**
	 * The editor's reply comes back as request 4, which closes the picker with the new item id.
	 */
	public void onNewClick(View v) {
		AppUtils.addItemForResult(this,
				Integer.valueOf(4), itemType);
	}

	public void onNoneClick(View v) {
		Intent data = new Intent();
		// This uses "item", the key that finishWithItem uses.
		data.putExtra("item", 0);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// In select mode, Home finishes without setting a result; in browse mode it goes to the
		// home screen.
		case android.R.id.home:
			if (isSelectMode()) {
				finish();
			} else {
				AppUtils.goHome(this);
			}
			break;
		case R.id.menu_add:
			AppUtils.addItem(this);
			break;
		case R.id.menu_import:
			AppUtils.importItems(this);
			break;
		case R.id.menu_export:
			AppUtils.export(this, "item", filterText);
			break;
		case R.id.menu_add_search:
			onNewClick(null);
			break;
		case R.id.menu_filter_category:
			AppUtils.selectCategory(this,
					Integer.valueOf(2));
			break;
		case R.id.menu_filter_active:
			showDialog(2);
			break;
		case R.id.menu_pics_use:
			// Flips the setting, updates the menu title to match, stores the setting and redraws
			// the list.
			usePictures = !usePictures;
			item.setTitle(usePictures == true ? "Don't use pictures"
					: "Use pictures");
			preferences
					.edit()
					.putBoolean("use_itempics",
							usePictures).commit();
			refresh();
			invalidateOptionsMenu();
			break;
		case R.id.menu_pics_refresh:
			refreshPictures();
			break;
		case R.id.menu_scan:
			onBarcodeScanClick(null);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved here so onResume can scroll back to the same row.
		currentPosition = getListView().getFirstVisiblePosition();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Scrolls back to the row saved in onPause.
			getListView().setSelection(currentPosition);
			invalidateOptionsMenu();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones onCreate reads back.
		outState.putLong("selectedItemId", selectedItemId);
		outState.putLong("categoryId", categoryId);
		outState.putInt("currentPostion", currentPosition);
		outState.putBoolean("isMultiSelect", multiSelect);
		outState.putBoolean("isMultiSelectAllowed", multiSelectAllowed);
		outState.putBoolean("activeItemsOnly", activeItemsOnly);
	}

	public void onScanNewClick(View view) {
		itemActions.startScan();
	}

	protected final void refreshPictures() {

		// With pictures off this only shows a hint; otherwise it clears both image caches and
		// reloads the list.
		if (!usePictures) {
			AppUtils.showToast(
					this,
					"Please go to Settings > Items > Use Item Pictures to enable this feature.");
		} else {
			try {
				// Cache clearing errors are ignored, and the list is then refreshed.
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
			} catch (Exception ex) {

			}

			refresh();
		}
	}
}
