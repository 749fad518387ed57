/*
 * Lets the user assign CSV columns to the fields of the chosen record type and returns the result
 * as a map from field name to column index. onCreate reads the file's first non-blank line, splits
 * it on tabs, then trims and upper-cases each cell to fill csvColumns. Each field's button, found
 * by its tag inside mappingBlock, reflects the map through applyMapping. Picking a button stores
 * its tag in currentTag and opens dialog 0 listing the columns, and auto-mapping matches header
 * names against columnAliases. Done returns the map to the caller with RESULT_OK.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImportMapperActivity extends BaseActivity_ {
	/**
	 * 0 selects the item layout and itemFields, 1 the customer layout and customerFields.
	 */
	private int importType;
	private String csvFilePath;

	/**
	 * Header names in reading order; a position in this list is the index stored in mapping and
	 * shown by dialog 0.
	 */
	private ArrayList<String> csvColumns;

	// mapping
	HashMap<String, Integer> mapping = new HashMap<String, Integer>();

	// mapping block
	View mappingBlock;

	// item import fields
	private final String[] itemFields = { "internalid", "name", "categoryname",
			"description", "type", "price", "priceunit", "istaxable",
			"isinactive", "taxcode", "cost", "barcode", "onhand", "available",
			"picture" };

	// customer import fields
	private final String[] customerFields = { "internalid", "name",
			"iscustomer", "isvendor", "iscompany", "istaxable", "taxcode",
			"email", "phone", "address1", "address2", "city", "state",
			"country", "zip", "termdays" };
	
	/**
	 * Keys are upper-case to match csvColumns. A key put twice, such as ISTAXABLE or TAXCODE,
	 * keeps its later value, which here is the same.
	 */
	Map<String, String> columnAliases = new HashMap<String, String>();
	
	/**
	 * Tag of the button whose column dialog is open; it is saved so a recreated activity still
	 * knows which field the dialog serves.
	 */
	String currentTag;


	/**
	 * Intent extras are read first and saved state overrides them. The aliases and header columns
	 * are rebuilt on every creation rather than saved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// request option menu
		Screens.requestOptionMenu(this);
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		// load state
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.importType = b.getInt("importtype");
			this.csvFilePath = b.getString("csvfile");

			// mapping
			this.mapping = (HashMap<String, Integer>) b.getSerializable("mapping");
		}

		// load saved instance
		if (savedInstanceState != null) {
			this.importType = savedInstanceState.getInt("importType");
			this.csvFilePath = savedInstanceState.getString("csvFilePath");

			// mapping
			this.currentTag = savedInstanceState.getString("currentTag");
			this.mapping = (HashMap<String, Integer>) savedInstanceState.getSerializable("mapping");

		}

		// Each layout holds one button per field inside mapping_fields_block, tagged with the
		// field name.
		if (this.importType == 0) {
			this.setContentView(R.layout.activity_import_mapper_item);
			this.mappingBlock = findViewById(R.id.mapping_fields_block);

			this.setTitle("Import");
			bar.setSubtitle("Map Item Fields");
		}

		if (this.importType == 1) {
			this.setContentView(R.layout.activity_import_mapper_customer);
			this.mappingBlock = findViewById(R.id.mapping_fields_block);

			this.setTitle("Import");
			bar.setSubtitle("Map Customer Fields");
		}

		// init aliases
		this.columnAliases.put("ID", "internalid");
		this.columnAliases.put("NAME", "name");

		// customer columns
		this.columnAliases.put("ISCUSTOMER", "iscustomer");
		this.columnAliases.put("ISVENDOR", "isvendor");
		this.columnAliases.put("ISCOMPANY", "iscompany");
		this.columnAliases.put("ISTAXABLE", "istaxable");
		this.columnAliases.put("TAXCODE", "taxcode");
		this.columnAliases.put("TERMS", "termdays");
		this.columnAliases.put("EMAIL", "email");
		this.columnAliases.put("PHONE", "phone");
		this.columnAliases.put("ADDRESS_1", "address1");
		this.columnAliases.put("ADDRESS_2", "address2");
		this.columnAliases.put("CITY", "city");
		this.columnAliases.put("STATE", "state");
		this.columnAliases.put("COUNTRY", "country");
		this.columnAliases.put("POSTCODE", "zip");

		// item columns
		this.columnAliases.put("DESCRIPTION", "description");
		this.columnAliases.put("TYPE", "type");
		this.columnAliases.put("CATEGORY", "categoryname");
		this.columnAliases.put("PRICE", "price");
		this.columnAliases.put("PRICINGUNIT", "priceunit");
		this.columnAliases.put("COST", "cost");
		this.columnAliases.put("ISTAXABLE", "istaxable");
		this.columnAliases.put("ISINACTIVE", "isinactive");
		this.columnAliases.put("TAXCODE", "taxcode");
		this.columnAliases.put("BARCODE", "barcode");
		this.columnAliases.put("ON-HAND QTY", "onhand");
		this.columnAliases.put("AVAILABLE QTY", "available");
		this.columnAliases.put("PICTURE", "picture");

		// init columns
		if (this.csvColumns == null) {
			this.csvColumns = new ArrayList<String>();
		}

		// clear
		this.csvColumns.clear();
		
		// populate columns
		if (AppUtils.hasText(this.csvFilePath)) {
			// read columns and update bindings
			File f = new File(this.csvFilePath);

			// read column headers
			BufferedReader br;
			// Leading blank lines are skipped and only the first non-blank line is used. Example:
			// "Name\tPrice\t\tBarcode" gives NAME, PRICE, "", BARCODE, because blank cells keep
			// their position. Read errors are only printed, and csvColumns keeps whatever was added
			// before the error.
			try {
				br = new BufferedReader(new FileReader(f));

				String str = null;
				do {
					str = br.readLine();
				} while (str != null && AppUtils.isBlank(str));

				if (AppUtils.hasText(str)) {
					// populate columns
					String[] columns = str.split("\t");
					for (int i = 0; columns != null && i < columns.length; i++) {
						String columnName = columns[i];
						if (AppUtils.hasText(columnName)) {
							// best for matching to aliases
							this.csvColumns.add(columnName.trim().toUpperCase());
						} else {
							// keep position so list index equals column index
							this.csvColumns.add("");
						}
					}
				}

				br.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// set mapping text
		this.refreshMappingButtons();

		// create item picker
		createItemPicker(this, 43, 40);
		
	}

	/**
	 * Walks the field list of the current import type and hands each field's button and stored
	 * index to applyMapping, which also prunes fields that have no index.
	 */
	private void refreshMappingButtons() {
		
		// for item mapping
		if (this.importType == 0) {
			for (int i = 0; i < itemFields.length; i++) {
				String tag = itemFields[i];
				Button targetButton = (Button) this.mappingBlock.findViewWithTag(tag);

				Integer mapIndex = mapping.get(tag);
				this.applyMapping(mapIndex, targetButton, tag);
			}
		}

		// for customer mapping
		if (this.importType == 1) {
			for (int i = 0; i < this.customerFields.length; i++) {
				String tag = this.customerFields[i];
				Button targetButton = (Button) this.mappingBlock
						.findViewWithTag(tag);

				Integer mapIndex = this.mapping.get(tag);
				this.applyMapping(mapIndex, targetButton, tag);
			}
		}

	}

	/**
	 * A null or negative index shows "Not mapped" and removes the field from mapping. Otherwise
	 * the button shows the column name at that index with a tinted background, and the index is
	 * stored under fieldName. Nothing happens when the view is null, so a field with no tagged
	 * button in the layout is neither shown nor stored. The index must be below csvColumns.size().
	 */
	protected final void applyMapping(Integer csvColumnIndex, View v, String fieldName) {
		// populate and map to assigned column
		if (v != null && this.csvColumns != null) {
			// set text
			Integer csvIndex = (csvColumnIndex == null) ? -1 : (csvColumnIndex);
			if (csvIndex < 0) {
				// set default state
				((Button) v).setText("Not mapped");
				((Button) v).getBackground().setColorFilter(Color.WHITE,
						PorterDuff.Mode.MULTIPLY);
				((Button) v).setTextColor(Color.BLACK);
				
				// clear mapping column
				this.mapping.remove(fieldName);

			} else {
				// get selected column name
				String matchColumn = this.csvColumns.get(csvIndex);
				
				// populate column
				((Button) v).setText(matchColumn);

				((Button) v).getBackground().setColorFilter(
						Color.parseColor("#6495ED"), PorterDuff.Mode.MULTIPLY);
				((Button) v).setTextColor(Color.WHITE);

				// auto-set mapping
				this.mapping.put(fieldName, csvIndex);
			}

		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.add(0, 1, 0, "Done").setIcon(
				R.drawable.actbar_navigation_accept);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(0, 2, 0, "Clear All").setIcon(
				R.drawable.actbar_content_discard);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(0, 3, 0, "Cancel").setIcon(
				R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Ids 1, 2 and 3 are the Done, Clear All and Cancel items added in onCreateOptionsMenu; home
	 * shares the Cancel path.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			this.onDoneClick(null);
			break;
		case 2:
			this.onClearAllClick(null);
			break;
		case 3:
		case android.R.id.home:
			this.onCancelClick(null);
			break;
		}

		return true;
	}

	/**
	 * Dialog 0 lists csvColumns in order, so a clicked item's position is its column index. Only
	 * onCreate fills csvColumns, so the cached dialog stays current.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			// List out CSV columns
			String[] items = this.csvColumns.toArray(new String[this.csvColumns
					.size()]);

			dialog = new AlertDialog.Builder(this)
					.setTitle("Select one CSV column")
					.setItems(items, new ImportMapperSelectListener(this))
					.setPositiveButton("Not Mapped",
							new ImportMapperClearListener(this))
					.setNegativeButton("Cancel",
							new ImportMapperCancelListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The tag is the field name, matching an entry of itemFields or customerFields.
	 */
	public void onPickColumnClick(View v) {
		// show dialog options
		this.currentTag = (String) v.getTag();
		this.showDialog(0);

	}

	/**
	 * Clearing first makes refreshMappingButtons show every button as Not mapped.
	 */
	public void onClearAllClick(View v) {
		this.mapping.clear();

		// refresh mapping buttons
		this.refreshMappingButtons();
	}

	
	/**
	 * Example: a header column TERMS maps through its alias to termdays, and the button tagged
	 * termdays gets that column's index. Columns without an alias are skipped, and so are aliases
	 * whose field has no button in the current layout, through applyMapping's null check.
	 */
	public void onAutoMapClick(View v) {
		// automatically populate column mapping try to assume which columns are which to be mapped
		for (int i = 0; i < this.csvColumns.size(); i++) {
			String csvCol = this.csvColumns.get(i);
			String fieldName = this.columnAliases.get(csvCol);
			
			if(fieldName != null){
				View ctrl = this.mappingBlock.findViewWithTag(fieldName);
				this.applyMapping(i, ctrl, fieldName);
			}
		}
	}

	/**
	 * The whole map goes back under "mapping", which the caller's onActivityResult reads.
	 */
	public void onDoneClick(View v) {
		Intent i = new Intent();
		i.putExtra("mapping", this.mapping);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Keys match those read from savedInstanceState in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// persist parameters
		outState.putInt("importType", this.importType);
		outState.putString("csvFilePath", this.csvFilePath);
		outState.putString("currentTag", this.currentTag);

		// full mapping set
		outState.putSerializable("mapping", this.mapping);
	}
}
