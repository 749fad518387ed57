/*
 * A filter-and-sort screen for an item list. It is opened with an intent that may carry an
 * existing criteria string, sort and column field sources, and view ids to hide. onCreate fills a
 * set of CheckableItemList fields from resources, the database and that criteria, or restores them
 * from saved state. Dialogs, spinners and the column rows edit those lists, and applyFilters turns
 * their checked keys into a new ItemFilter. That filter goes back to the caller as the activity
 * result, and the same list fields are what onSaveInstanceState stores.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.ArrayList;

public class ItemFiltersActivity extends BaseActivity_ implements ActionBar.TabListener {
	/**
	 * View ids to hide. They come from the "hidefields" and "hidebuttons" extras on first creation
	 * and from saved state afterwards, and onCreate hides them on both paths.
	 */
	private int hideFields[];
	private int hideButtons[];
	/**
	 * Index of the visible panel: 0 is filters, 1 is sort, 2 is columns. It is saved and restored
	 * so a recreated screen reopens on the same panel.
	 */
	private int selectedTab = 0;
	EditText onHandQtyInput;
	EditText availableQtyInput;
	CheckableItemList categoryList;
	CheckableItemList typeList;
	CheckableItemList taxcodeList;
	CheckableItemList sort1List;
	CheckableItemList sort2List;
	/**
	 * Column choices in display order. rebuildColumnRows replaces it with its filtered copy, so
	 * row tags and checkbox ids always index this list as last rebuilt.
	 */
	private CheckableItemList columnList;
	CheckableItemList taxableList;
	CheckableItemList isInactiveList;
	CheckableItemList onHandCompareList;
	CheckableItemList availableCompareList;

	/**
	 * Extra sort and column fields passed as serialized lists of CheckableItem. They are appended
	 * after the resource-defined fields, and only the first-creation path uses them.
	 */
	private ArrayList<CheckableItem> sortCustomFields;
	private ArrayList<CheckableItem> columnCustomFields;
	/**
	 * Resource ids of string arrays of built-in column and sort fields, read from the extras on
	 * first creation only.
	 */
	private Integer columnFieldsResId;
	private Integer sortFieldsResId;

	// UI elements
	private EditText maxResultsInput;
	private ToggleButton sortby1DescToggle;
	private ToggleButton sortby2DescToggle;
	private Spinner taxableSpinner;
	private Spinner inactiveSpinner;
	private Spinner onHandCompareSpinner;
	private Spinner availableCompareSpinner;
	Button sort1Button;
	Button sort2Button;
	Button typeButton;
	Button statusButton;
	Button taxcodeButton;
	TextView typeDisplay;
	TextView categoryDisplay;
	TextView taxcodeDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated
		// layout picks it up.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filters_items);
		// Keeps the keyboard hidden on entry, even though the screen opens with text fields in it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setupActionBar();

		// Collect UI references
		maxResultsInput = (EditText) findViewById(R.id.filter_maxresults);

		typeDisplay = (TextView) findViewById(R.id.filter_type_display);
		categoryDisplay = (TextView) findViewById(R.id.filter_category_display);
		taxcodeDisplay = (TextView) findViewById(R.id.filter_taxcode_display);

		typeButton = (Button) findViewById(R.id.filter_typebtn);
		statusButton = (Button) findViewById(R.id.filter_statusbtn);
		taxcodeButton = (Button) findViewById(R.id.filter_taxcodebtn);

		taxableSpinner = (Spinner) findViewById(R.id.filter_taxable);
		// applyFilters reads taxableList and isInactiveList, not these spinners, so the selections
		// reach the lists only through the listeners set here.
		taxableSpinner
				.setOnItemSelectedListener(new ItemFiltersSpinnerListener(this));

		inactiveSpinner = (Spinner) findViewById(R.id.filter_isinactive);
		inactiveSpinner
				.setOnItemSelectedListener(new ItemFiltersCategorySpinnerListener(this));
		
		onHandQtyInput = (EditText) findViewById(R.id.filter_onhandqty);
		onHandCompareSpinner = (Spinner) findViewById(R.id.filter_onhandqty_compare);
		onHandCompareSpinner
		.setOnItemSelectedListener(new ItemFiltersTextSpinnerListener(this));
		
		availableQtyInput = (EditText) findViewById(R.id.filter_availableqty);
		availableCompareSpinner = (Spinner) findViewById(R.id.filter_availableqty_compare);
		availableCompareSpinner
		.setOnItemSelectedListener(new ItemFiltersCodeSpinnerListener(this));

		sortby1DescToggle = (ToggleButton) findViewById(R.id.sortby_1_desc);
		sortby2DescToggle = (ToggleButton) findViewById(R.id.sortby_2_desc);
		sort1Button = (Button) findViewById(R.id.sortby_1_btn);
		sort2Button = (Button) findViewById(R.id.sortby_2_btn);

		// Setup the tabs (navigation mode 2 = tabs)
		ActionBar actb = getSupportActionBar();
		actb.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The tab callback's switch expects tabs in this order: filter, results and column, at
		// indices 0, 1 and 2.
		actb.addTab(actb.newTab().setText(R.string.filters_tab_filter).setTabListener(this));
		actb.addTab(actb.newTab().setText(R.string.filters_tab_results).setTabListener(this));
		actb.addTab(actb.newTab().setText(R.string.filters_tab_column).setTabListener(this));
		// selectedTab is still 0 at this point, so a fresh screen opens on the filter tab. The
		// restore branch below selects the saved tab afterwards.
		actb.selectTab(actb.getTabAt(selectedTab));

		// check for a savedInstance. If the state is gone, reload it fresh
		if (savedInstanceState == null) {
			typeList = new CheckableItemList();
			String labels[] = getResources().getStringArray(
					R.array.filter_item_types);

			// Each type resource entry is kept as given and also localized. Both strings are
			// passed to CheckableItem, so saved criteria can match the raw entry whatever the
			// locale.
			for (int i = 0; i < labels.length; i++) {
				String key = labels[i];
				String label = AppUtils.localize(this, key);
				typeList.add(new CheckableItem(key, label));
			}

			// Category list
			categoryList = new CheckableItemList();
			ReportDatabase2 database = session;
			CompanySettings mgr = sessionState;

			Cursor itemCategory = database.getCategoryCursor();

			// moveToFirst returns false on an empty cursor, which leaves categoryList empty.
			// Otherwise every row from 0 to getCount()-1 is visited by absolute position.
			if (itemCategory.moveToFirst()) {
				int recordCount = itemCategory.getCount();
				for (int i = 0; i < recordCount; i++) {
					itemCategory.moveToPosition(i);
					String categoryName = AppUtils.getCursorString(itemCategory,
							"name");
					String categoryId = AppUtils.getCursorString(itemCategory,
							"_id");
					categoryList.add(new CheckableItem(categoryId, categoryName));
				}
			}
			itemCategory.close();
			
			// =====Tax Codes==========
			taxcodeList = new CheckableItemList();
			Cursor taxCode = session.getTaxCodeCursor(sessionState);
			if (taxCode.moveToFirst()){
				int recordCount = taxCode.getCount();
				for (int i=0; i < recordCount; i++){
					taxCode.moveToPosition(i);
					String taxCodeName = AppUtils.getCursorString(taxCode, "name");
					String taxCodeId = AppUtils.getCursorString(taxCode, "_id");
					// Built like the category list, from the tax-code cursor for the current
					// company settings. Here too the id is passed first and the name second.
					taxcodeList.add(new CheckableItem(taxCodeId,taxCodeName));
				}
			}
			taxCode.close();

			// Taxable...doesn't come from the database
			taxableList = new CheckableItemList((byte) 0);
			labels = getResources().getStringArray(R.array.list_yesno);
			String values[] = getResources().getStringArray(R.array.values_yesno);
			// labels and values are paired by index, so values_yesno needs at least as many
			// entries as list_yesno. The values entry goes into CheckableItem first and the list
			// entry second.
			for (int i = 0; i < labels.length; i++) {
				String key = labels[i];
				String label = values[i];
				taxableList.add(new CheckableItem(label, key));
			}
			
			// IsInactive ....doesn't come from the database
			isInactiveList = new CheckableItemList((byte) 0);
			labels = getResources().getStringArray(R.array.list_yesno);
			values = getResources().getStringArray(R.array.values_yesno);
			for (int i = 0; i < labels.length; i++) {
				String key = labels[i];
				String label = values[i];
				isInactiveList.add(new CheckableItem(label, key));
			}
			
			// OnHand Qty Compare
			onHandCompareList = new CheckableItemList((byte) 0);
			labels = getResources().getStringArray(R.array.list_compare_numbers);
			values = getResources().getStringArray(R.array.values_compare_numbers);
			// Same index pairing as the yes/no lists, using the number-comparison arrays. The
			// values entries become the keys that indexOfValue and getCheckedKeys work with.
			for (int i = 0; i < labels.length; i++) {
				String key = labels[i];
				String label = values[i];
				onHandCompareList.add(new CheckableItem(label, key));
			}
			
			// Available Quantity Compare
			availableCompareList = new CheckableItemList((byte) 0);
			labels = getResources().getStringArray(R.array.list_compare_numbers);
			values = getResources().getStringArray(R.array.values_compare_numbers);
			for (int i = 0; i < labels.length; i++) {
				String key = labels[i];
				String label = values[i];
				availableCompareList.add(new CheckableItem(label, key));
			}
			

			Bundle extras = getIntent().getExtras();
			String filtersStr = null;
			if (extras != null) {
				filtersStr = extras.getString("criteria");
				sortFieldsResId = extras.getInt("sortfields") != 0 ? Integer.valueOf(extras.getInt("sortfields")) : null;
				columnFieldsResId = extras.getInt("columnfields") != 0 ? Integer.valueOf(extras.getInt("columnfields")) : null;
				sortCustomFields = (ArrayList<CheckableItem>) extras
						.getSerializable("sortcustomfields");
				columnCustomFields = (ArrayList<CheckableItem>) extras
						.getSerializable("columncustomfields");

			}

			// The hide-id arrays are read here whether or not they were sent. A missing extra
			// leaves the field null, and the hide loops below then skip it.
			hideFields = extras != null ? extras.getIntArray("hidefields") : null;
			hideButtons = extras != null ? extras.getIntArray("hidebuttons") : null;

			// Sort1
			sort1List = new CheckableItemList((byte) 0);
			try {
				if (sortFieldsResId != null) {
					String sortFields[] = getResources().getStringArray(
							sortFieldsResId);
					for (int i = 0; i < sortFields.length; i++) {
						// Every sort resource entry must contain a "|". The two parts are passed
						// in reverse order, tfld[1] first. Custom fields are then added with key
						// before label.
						String tfld[] = sortFields[i].split("\\|");
						sort1List.add(new CheckableItem(tfld[1], tfld[0]));
					}
				}
				if (sortCustomFields != null) {
					for (int i = 0; i < sortCustomFields.size(); i++) {
						CheckableItem o = sortCustomFields.get(i);
						sort1List.add(new CheckableItem(o.key, o.label));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sort2
			sort2List = new CheckableItemList((byte) 0);
			if (sortFieldsResId != null) {
				String sortFields[] = getResources().getStringArray(
						sortFieldsResId);
				// Same build as sort1List, giving the second sort its own independent checked
				// state.
				for (int i = 0; i < sortFields.length; i++) {
					String tfld[] = sortFields[i].split("\\|");
					sort2List.add(new CheckableItem(tfld[1], tfld[0]));
				}
			}
			if (sortCustomFields != null) {
				for (int i = 0; i < sortCustomFields.size(); i++) {
					CheckableItem o = sortCustomFields.get(i);
					sort2List.add(new CheckableItem(o.key, o.label));
				}
			}

			ItemFilter f = new ItemFilter(filtersStr);
			ArrayList<String> availableColumns = new ArrayList<String>();

			// Column
			try {
				if (columnFieldsResId != null) {
					String columnFields[] = getResources().getStringArray(
							columnFieldsResId);
					for (int i = 0; i < columnFields.length; i++) {
						availableColumns.add(columnFields[i]);
					}
				}
				if (columnCustomFields != null) {
					for (int i = 0; i < columnCustomFields.size(); i++) {
						CheckableItem o = columnCustomFields.get(i);
						// Custom columns are encoded as "label|key" strings, so they can join the
						// resource entries in one array for buildColumnList.
						availableColumns.add(o.label + "|" + o.key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Merges the columns named in the criteria with every available column. The result is
			// filtered and re-ordered again by rebuildColumnRows.
			columnList = AppUtils.buildColumnList(f.getCols(), availableColumns
					.toArray(new String[availableColumns.size()]));

			// Only when criteria text exists are the default checks cleared and replaced by the
			// keys it holds. With no criteria, each list keeps the checked state it was built
			// with.
			if (AppUtils.hasText(filtersStr)) {
				// parse the criteria string and apply the values
				typeList.clearChecked();
				categoryList.clearChecked();
				taxcodeList.clearChecked();
				taxableList.clearChecked();
				isInactiveList.clearChecked();
				onHandCompareList.clearChecked();
				availableCompareList.clearChecked();
				columnList.clearChecked();

				f = new ItemFilter(filtersStr);

				String typ[] = f.getValues("itemtype");
				String taxcode[] = f.getValues("taxcodename");
				String cat[] = f.getValues("categoryname");

				String taxable[] = f.getValues("istaxable");
				String isinactive[] = f.getValues("isinactive");
				
				String onHand[] = f.getValues("onhand_compare");
				String available[] = f.getValues("available_compare");
				
				String sort1[] = f.getValues("sort1");
				String sort2[] = f.getValues("sort2");
				String cols[] = f.getValues("cols");
				String maxResults[] = f.getValues("maxresult");

				typeList.checkKeys(typ);
				categoryList.checkKeys(cat);
				taxcodeList.checkKeys(taxcode);
				taxableList.checkKeys(taxable);
				isInactiveList.checkKeys(isinactive);
				columnList.checkKeys(cols);
				
				String compOnHand = "";
				// Index 0 holds the comparison key and index 1 the quantity, the reverse of how
				// applyFilters joins them. For example, key K with quantity 5 is stored as "K 5":
				// the 5 goes into the text field and K picks the spinner row.
				if (onHand!=null && AppUtils.hasText(onHand[1]))
				{
					compOnHand = onHand[1];
					onHandQtyInput.setText(onHand[1]);
				}
				if (onHand!=null && AppUtils.hasText(onHand[0]))
				{
					compOnHand +=" "+ onHand[0];
					// A key missing from the compare list gives -1, and the spinner then keeps its
					// current selection.
					int p = indexOfValue(onHandCompareList,onHand[0]);
					if (p>=0) onHandCompareSpinner.setSelection(p);
				}
				
				String compAvailable = "";
				if (available!=null && AppUtils.hasText(available[1]))
				{
					compAvailable = available[1];
					availableQtyInput.setText(available[1]);
				}
				if (available!=null && AppUtils.hasText(available[0]))
				{
					compAvailable +=" "+ available[0];
					int p = indexOfValue(availableCompareList,available[0]);
					if (p>=0) availableCompareSpinner.setSelection(p);
				}

				String sort1Key = "";
				if (sort1 != null && AppUtils.hasText(sort1[0]))
					sort1Key = sort1[0];
				String sort2Key = "";
				if (sort2 != null && AppUtils.hasText(sort2[0]))
					sort2Key = sort2[0];
				// Index 1 of a sort entry holds the direction, compared without case. applyFilters
				// writes " desc " with a trailing space, so the stored text is assumed to come
				// back split on whitespace.
				if (sort1 != null && "desc".equalsIgnoreCase(sort1[1]))
					sortby1DescToggle.setChecked(true);
				if (sort2 != null && "desc".equalsIgnoreCase(sort2[1]))
					sortby2DescToggle.setChecked(true);
				// Each sort list gets exactly one key to check. An empty string is passed when the
				// criteria had no sort.
				sort1List.checkKeys(new String[] { sort1Key });
				sort2List.checkKeys(new String[] { sort2Key });

				maxResultsInput.setText(maxResults != null ? maxResults[0] : "");
			}

		} else {
			// Restore our values from the savedState

			selectedTab = savedInstanceState.getInt("selectedTab");

			ActionBar actb1 = getSupportActionBar();
			// The restored index is looked up as a tab and selected only when one exists at that
			// position.
			ActionBar.Tab tab = actb1.getTabAt(selectedTab);
			if (tab != null) {
				actb1.selectTab(tab);
			}

			// Only the lists and hide ids are restored. The resource ids and custom fields stay
			// null on this path, since the lists built from them are already in the bundle.
			categoryList = (CheckableItemList) savedInstanceState
					.getSerializable("categoryList");
			typeList = (CheckableItemList) savedInstanceState
					.getSerializable("typeList");
			taxcodeList = (CheckableItemList) savedInstanceState
					.getSerializable("taxcodeList");
			taxableList = (CheckableItemList) savedInstanceState
					.getSerializable("taxableList");
			isInactiveList = (CheckableItemList) savedInstanceState
					.getSerializable("isInactiveList");
			onHandCompareList = (CheckableItemList) savedInstanceState.getSerializable("onhandCompareList");
			availableCompareList = (CheckableItemList) savedInstanceState.getSerializable("availableCompareList");
			columnList = (CheckableItemList) savedInstanceState
					.getSerializable("columnList");
			sort1List = (CheckableItemList) savedInstanceState
					.getSerializable("sort1List");
			sort2List = (CheckableItemList) savedInstanceState
					.getSerializable("sort2List");
			hideButtons = (int[]) savedInstanceState
				.getSerializable("buttonsToHide");
		hideFields = (int[]) savedInstanceState
				.getSerializable("fieldsToHide");

		}

		// Runs on both paths, so views hidden at first creation stay hidden after a configuration
		// change.
		if (hideFields != null) {
			for (int i = 0; hideFields != null && i < hideFields.length; i++) {
				AppUtils.setViewVisible(this, hideFields[i], false);
			}
		}
		if (hideButtons != null) {
			for (int i = 0; hideButtons != null && i < hideButtons.length; i++) {
				AppUtils.setViewVisible(this, hideButtons[i], false);
			}
		}

		// refreshLabels runs before rebuildColumnRows, but both only read the lists and can run in
		// either order.
		refreshLabels();
		rebuildColumnRows();
	}

	/**
	 * Linear search by key. It returns the position that matches the spinner's adapter order, or
	 * -1 when no item has that key. A null comp would throw.
	 */
	private static int indexOfValue(CheckableItemList alist, String comp) {
		for(int i=0; i<alist.size();i++){
			if (comp.equals(alist.getItem(i).key)) return i;
		}
		return -1;
	}
	
	/**
	 * The layout rows and the list are rebuilt together. Items missing a label or key get no row
	 * and are left out of the new list, so indices stay dense. For example, with four items where
	 * item 1 has no label, three rows are tagged 0, 1 and 2, and columnList shrinks to three
	 * items.
	 */
	private void rebuildColumnRows() {
		// declare a new list to hold the order AFTER the build
		CheckableItemList newColumnList = new CheckableItemList();

		TableLayout row = (TableLayout) findViewById(R.id.columns_block);

		// Rows are removed first, so repeated calls after each move never stack duplicate rows.
		if (row.getChildCount() > 0) {
			row.removeAllViews();
		}

		TableRow trow;
		int n = columnList.size();

		int resultIndex = 0;
		for (int i = 0; i < n; i++) {
			CheckableItem cols = columnList.getItem(i);
			if (AppUtils.hasText(cols.label) && AppUtils.hasText(cols.key)) {
				trow = (TableRow) LayoutInflater.from(this).inflate(
						R.layout.row_filters_sales, null);
				trow.setVisibility(View.VISIBLE);

				Button upBtn = (Button) trow.findViewById(R.id.columns_row_upbtn);
				// resultIndex, not i, is the tag. It is the item's position in newColumnList,
				// which becomes columnList, and it is what the click handlers index by.
				upBtn.setTag(resultIndex);

				Button downBtn = (Button) trow
						.findViewById(R.id.columns_row_downbtn);
				downBtn.setTag(resultIndex);

				CheckBox tbtn = (CheckBox) trow.findViewById(R.id.columns_row_cbox);
				// Each checkbox gets a distinct id, 1000 plus its row, because every inflated row
				// shares the same layout id.
				tbtn.setId(1000 + resultIndex);
				tbtn.setTag(resultIndex);
				tbtn.setChecked(cols.checked);
				TextView text = (TextView) trow.findViewById(R.id.columns_row_text);
				text.setText(cols.label);
				// The tag "text_" plus the key lets the checkbox and toggle handlers find this
				// label to switch it between bold and normal.
				text.setTag("text_" + cols.key);
				text.setTypeface(null, cols.checked ? Typeface.BOLD : Typeface.NORMAL);

				row.addView(trow);
				newColumnList.add(cols);
				resultIndex++;
			}
		}

		// disable toggle option
		if (columnList.size() == 0) {
			AppUtils.setViewEnabled(this, R.id.columns_toggle, false);
		}

		// copy AFTER changes are made...then any clicks will be restored
		// accurately
		columnList = newColumnList;
	}

	/**
	 * Shows checked labels for the multi-choice lists and turns their buttons into "change" once
	 * something is chosen. It moves the two spinners to the first checked item and shows "not set"
	 * on sort buttons with nothing chosen.
	 */
	private void refreshLabels() {
		String notset = getString(R.string.searchfilter_not_set);
		String label = typeList.getCheckedLabels();
		typeDisplay.setText(label);
		if (AppUtils.hasText(label))
			typeButton.setText(getString(R.string.searchfilter_change));

		label = categoryList.getCheckedLabels();
		categoryDisplay.setText(label);
		if (AppUtils.hasText(label))
			statusButton.setText(getString(R.string.searchfilter_change));

		label = taxcodeList.getCheckedLabels();
		taxcodeDisplay.setText(label);
		if (AppUtils.hasText(label))
			taxcodeButton.setText(getString(R.string.searchfilter_change));

		int taxableIndex = taxableList.indexOfFirstChecked();
		taxableSpinner.setSelection(taxableIndex);

		int inactiveIndex = isInactiveList.indexOfFirstChecked();
		inactiveSpinner.setSelection(inactiveIndex);

		String sort1Labels = sort1List.getCheckedLabels();
		String sort2Labels = sort2List.getCheckedLabels();
		sort1Button.setText(AppUtils.hasText(sort1Labels) ? sort1Labels : notset);
		sort2Button.setText(AppUtils.hasText(sort2Labels) ? sort2Labels : notset);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		selectedTab = tab.getPosition();

		switch (selectedTab) {
		case 1:
			AppUtils.setViewVisible(this, R.id.filters_filter, false);
			AppUtils.setViewVisible(this, R.id.filters_sort, true);
			AppUtils.setViewVisible(this, R.id.filters_column, false);
			break;

		case 2:
			AppUtils.setViewVisible(this, R.id.filters_filter, false);
			AppUtils.setViewVisible(this, R.id.filters_sort, false);
			AppUtils.setViewVisible(this, R.id.filters_column, true);
			break;

		default:
			AppUtils.setViewVisible(this, R.id.filters_filter, true);
			AppUtils.setViewVisible(this, R.id.filters_sort, false);
			AppUtils.setViewVisible(this, R.id.filters_column, false);
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	/**
	 * Builds a fresh ItemFilter from the lists and inputs and returns it only when every check
	 * passes. A rejected entry shows a message and leaves the activity open with nothing returned.
	 */
	public void applyFilters(boolean alsoSave) {

		ItemFilter filter = new ItemFilter();
		filter.setItemType(typeList.getCheckedKeys());
		filter.setCategoryName(categoryList.getCheckedKeys());
		filter.setTaxCodeName(taxcodeList.getCheckedKeys());
		filter.setIsTaxable(taxableList.getCheckedKeys());
		filter.setIsInactive(isInactiveList.getCheckedKeys());
		
		String onHandCompare = onHandCompareList.getCheckedKeys();
		String onHandQty = AppUtils.textOf(onHandQtyInput);
		// Quantity and comparison must both be set or both be empty. Either one alone is rejected,
		// and the available-quantity check is then not reached.
		if ((AppUtils.hasText(onHandQty) && AppUtils.isBlank(onHandCompare))
			|| (AppUtils.isBlank(onHandQty) && AppUtils.hasText(onHandCompare))) {
			AppUtils.showMessage(this, "Invalid Stock Qty");
		} else {
			if (AppUtils.hasText(onHandQty) && AppUtils.hasText(onHandCompare)) {
				filter.setOnHandCompare(onHandCompare+" "+onHandQty);
			}
			
			String availableCompare = availableCompareList.getCheckedKeys();
			String availableQty = AppUtils.textOf(availableQtyInput);
			if ((AppUtils.hasText(availableQty) && AppUtils.isBlank(availableCompare))
					|| (AppUtils.isBlank(availableQty) && AppUtils.hasText(availableCompare))) {
						AppUtils.showMessage(this, "Invalid Available Qty");
					} else {
								if (AppUtils.hasText(availableQty) && AppUtils.hasText(availableCompare)) {
									filter.setAvailableCompare(availableCompare+" "+availableQty);
								}

								// Checked column keys are taken in the current columnList order,
								// so moves made with the up and down buttons carry into the
								// criteria.
								filter.setCols(columnList.getCheckedKeys());

								String sort1 = sort1List.getCheckedKeys();

								String sort2 = sort2List.getCheckedKeys();

								boolean isSort1Desc = ((ToggleButton) findViewById(R.id.sortby_1_desc)).isChecked();
								boolean isSort2Desc = ((ToggleButton) findViewById(R.id.sortby_2_desc)).isChecked();

								// A descending sort adds " desc " to the key. For example, key K
								// gives "K desc ", and with nothing chosen the sort is set to an
								// empty string.
								filter.setSort1(AppUtils.hasText(sort1) ? sort1 + (isSort1Desc ? " desc "
										: "")
										: "");
								filter.setSort2(AppUtils.hasText(sort2) ? sort2 + (isSort2Desc ? " desc "
										: "")
										: "");

								String maxResult = AppUtils.textOf(maxResultsInput);
								filter.setMaxResult(maxResult);

								Intent i = new Intent();
								// The result carries the filter object under "criteria" and the
								// save flag. Criteria left empty on screen are simply absent,
								// since the filter starts from an empty ItemFilter.
								i.putExtra("criteria", filter);
								i.putExtra("save", alsoSave);
								setResult(Activity.RESULT_OK, i);
								finish();
					}
		}
	}

	/**** Onclick goes here *****************************************************************/
	/**
	 * Apply only
	 */
	public void onApplyClick(View source) {
		applyFilters(false);
	}

	/**
	 * apply and save
	 */
	public void onApplyAndSaveClick(View source) {
		applyFilters(true);
	}

	/**
	 * Clear all filters This should be cleared in the Parent Activity
	 */
	public void onClearAllClick(View source) {
		// Returns RESULT_OK with only "reset" set and no criteria, leaving the caller to do the
		// clearing.
		Intent i = new Intent();
		i.putExtra("reset", true);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/** Showing a dialog ********************************************************************/
	public void onTaxcodeClick(View source) {

		// showDialog creates each id once through onCreateDialog and then reuses that dialog. The
		// checked states below are therefore taken when the dialog is first shown, not each time
		// it opens.
		showDialog(5);
	}

	public void onTypeClick(View source) {
		showDialog(1);
	}

	public void onCategoryClick(View source) {
		showDialog(4);
	}

	public void onTranDateClick(View source) {
		showDialog(3);
	}

	public void onDueDateClick(View source) {
		showDialog(2);
	}

	public void onSort1Click(View source) {
		showDialog(100);
	}

	public void onSort2Click(View source) {
		showDialog(101);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Builder builder;

		// Ids 1, 4 and 5 are multi-choice dialogs over the type, category and tax code lists. Ids
		// 100 and 101 are single-choice dialogs for the two sorts. Every other id goes to the
		// superclass.
		switch (id) {
		case 1:
			builder = new Builder(this);
			builder = builder.setTitle(R.string.searchfilter_title_itemtypes);
			builder = builder.setMultiChoiceItems(typeList.getLabels(),
					typeList.getCheckedStates(),
					new ItemFiltersSecondaryMultiChoiceListenerB(this));
			builder = builder.setPositiveButton(
					R.string.searchfilter_done_and_apply,
					new ItemFiltersColumnDismissListener(this));
			builder = builder.setNeutralButton(R.string.ok,
					new ItemFiltersPrimaryFilterClickListener(this));
			dialog = builder.create();
			break;
		case 4:
			builder = new Builder(this);
			builder = builder.setTitle(R.string.searchfilter_title_itemcategory);
			builder = builder.setMultiChoiceItems(categoryList.getLabels(),
					categoryList.getCheckedStates(),
					new ItemFiltersGroupMultiChoiceListener(this));
			builder = builder.setPositiveButton(
					R.string.searchfilter_done_and_apply,
					new ItemFiltersGroupDismissListener(this));
			builder = builder.setNeutralButton(R.string.ok,
					new ItemFiltersGroupClickListener(this));
			dialog = builder.create();
			break;
		case 5:
			builder = new Builder(this);
			builder = builder.setTitle(R.string.searchfilter_title_itemtaxcodes);
			builder = builder.setMultiChoiceItems(taxcodeList.getLabels(),
					taxcodeList.getCheckedStates(),
					new ItemFiltersPrimaryMultiChoiceListener(this));
			builder = builder.setPositiveButton(
					R.string.searchfilter_done_and_apply,
					new ItemFiltersPrimaryDismissListener(this));
			builder = builder.setNeutralButton(R.string.ok,
					new ItemFiltersSecondaryFilterClickListener(this));
			dialog = builder.create();
			break;
			
		case 100:
			builder = new Builder(this);
			builder = builder.setTitle("Select 1st sort order");
			// The first checked index preselects the current sort.
			int sort1 = sort1List.indexOfFirstChecked();
			builder = builder.setSingleChoiceItems(sort1List.getLabels(), 
					sort1,
					new ItemFiltersSecondaryMultiChoiceListener(this));
			builder = builder.setPositiveButton(
					R.string.searchfilter_done_and_apply,
					new ItemFiltersSecondaryDismissListener(this));
			builder = builder.setNeutralButton(R.string.ok,
					new ItemFiltersSortClickListener(this));
			dialog = builder.create();
			break;
		case 101:
			builder = new Builder(this);
			builder = builder.setTitle("Select 2nd sort order");
			int sort2 = sort2List.indexOfFirstChecked();
			builder = builder.setSingleChoiceItems(sort2List.getLabels(),
					sort2,
					new ItemFiltersSortMultiChoiceListener(this));
			builder = builder.setPositiveButton(
					R.string.searchfilter_done_and_apply,
					new ItemFiltersSortDismissListener(this));
			builder = builder.setNeutralButton(R.string.ok,
					new ItemFiltersColumnClickListener(this));
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		default: {
		}
			break;
		}
	}

	public void onColumnCheckboxClick(View source) {
		CheckBox tbtn = (CheckBox) source;
		Integer rowNum = (Integer) tbtn.getTag();

		// The checkbox tag is the row index set in rebuildColumnRows, so it addresses columnList
		// directly. The label is then found within this row only.
		CheckableItem item = columnList.getItem(rowNum);
		item.checked = tbtn.isChecked();

		View parentView = (View) tbtn.getParent();
		TextView text = (TextView) parentView.findViewWithTag("text_" + item.key);
		if (text != null) {
			text.setTypeface(null, item.checked ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	public void onColumnMoveUpClick(View source) {
		Integer rowNum = (Integer) source.getTag();
		// After the list is reordered, the rows are rebuilt so every tag is renumbered to the new
		// positions.
		columnList.moveItem(rowNum, true);
		rebuildColumnRows();
	}

	public void onColumnMoveDownClick(View source) {
		Integer rowNum = (Integer) source.getTag();
		columnList.moveItem(rowNum, false);
		rebuildColumnRows();
	}

	public void onColumnToggleClick(View source) {
		boolean isChecked = ((CheckBox) source).isChecked();
		TableLayout tbl = (TableLayout) findViewById(R.id.columns_block);
		// Assumes child i of the table is the row for columnList item i. rebuildColumnRows keeps
		// that true by adding rows and list items in the same order.
		for (int i = 0; i < tbl.getChildCount(); i++) {
			View row = tbl.getChildAt(i);

			CheckBox tbtn = (CheckBox) row.findViewWithTag(i);
			tbtn.setChecked(isChecked);

			TextView text = (TextView) row.findViewWithTag("text_"
					+ columnList.getKeyAt(i));
			text.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);
			columnList.setChecked(i, isChecked);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Place our custom state on the bundle so we can use it when the
		// onCreate()
		// is called the second time
		outState.putInt("selectedTab", selectedTab);

		// Every list the screen edits is saved here. onCreate's restore branch reads the same
		// keys, so any key renamed here must be renamed there too.
		outState.putSerializable("categoryList", categoryList);
		outState.putSerializable("typeList", typeList);
		outState.putSerializable("taxcodeList", taxcodeList);
		outState.putSerializable("taxableList", taxableList);
		outState.putSerializable("isInactiveList", isInactiveList);
		outState.putSerializable("onhandCompareList", onHandCompareList);
		outState.putSerializable("availableCompareList", availableCompareList);
		outState.putSerializable("columnList", columnList);
		outState.putSerializable("sort1List", sort1List);
		outState.putSerializable("sort2List", sort2List);
		outState.putSerializable("sort2List", sort2List);
		outState.putSerializable("buttonsToHide", hideButtons);
		outState.putSerializable("fieldsToHide", hideFields);

		// refreshLabels runs after saving, so it only updates the views on screen and does not
		// change what was stored.
		refreshLabels();
	}

	/**
	 * Set up the [up] button.
	 */
	protected void setupActionBar() {
		ActionBar actb = getSupportActionBar();
		actb.setDisplayShowTitleEnabled(true);
		actb.setDisplayHomeAsUpEnabled(true);
		setTitle("Filter & Sort");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Going up finishes without setResult, so the caller gets the default cancelled result
			// and no criteria.
			finish();
			break;

		default:
			break;
		}

		// True is returned for every menu item, so none reach the superclass.
		return true;
	}
}
