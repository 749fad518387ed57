/*
 * Shows one inventory item in a tabbed screen: the item row is loaded through dataStore, its
 * columns fill the info tab, and the pricing, sales, vendors and notes tabs each host another
 * activity that gets the item id as "recordid". The action-bar Edit and More submenus and the
 * button-driven list dialogs both end in runAction, which dispatches on the MENUITEM_* ids. For a
 * new picture, the user picks camera or gallery. The result handler turns the chosen file into
 * tempImageUri and asks for confirmation, and updatePicture stores and redraws it. The picture
 * paths and folder fields go through onSaveInstanceState and are restored in onCreate, so they
 * survive the activity being recreated while another activity is in front.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one cursor on the item row for the activity's lifetime and keeps itemType and itemCode
 * from it. Several later steps depend on those two values being set.
 */
public class ProductViewActivity extends BaseTabActivity {
	/**
	 * Request codes passed to startActivityForResult or to the note helpers and matched again in
	 * onActivityResult; each must stay distinct.
	 */
	final int ACTIVITY_NOTE = 1;
	final int ACTIVITY_CATEGORY = 2;
	final int ACTIVITY_CAMERA = 3;
	final int ACTIVITY_GALLERY = 4;
	final int ACTIVITY_DROPBOX = 47823;

	/**
	 * Ids for showDialog and onCreateDialog. Under the managed dialog mechanism, onCreateDialog
	 * runs the first time an id is shown and the platform reuses that dialog afterwards, so list
	 * contents are fixed when first built.
	 */
	final int DIALOG_PICTURE = 1;
	final int DIALOG_MORE = 2;
	final int DIALOG_EDIT = 3;
	final int DIALOG_DELETE = 4;
	final int DIALOG_NOFILES = 5;
	final int DIALOG_CAMERA = 6;
	final int DIALOG_GALLERY = 7;
	final int DIALOG_REMOVEPICTURE = 8;
	final int DIALOG_DROPBOX = 9;
	final int DIALOG_ADJUST = 10;

	/**
	 * Ids shared by the action-bar menu items and the ActionItem entries. Both routes call
	 * runAction with them, so a new action needs the same value in both places and a case in
	 * runAction.
	 */
	final int MENUITEM_EDIT = 1;
	final int MENUITEM_DELETE = 2;
	final int MENUITEM_COPY = 3;
	final int MENUITEM_ADJUSTSTOCK = 5;
	final int MENUITEM_NOTE = 6;
	final int MENUITEM_CUSTOMFIELD = 7;
	final int MENUITEM_ADDNOTE = 8;
	final int MENUITEM_BACKTOLIST = 9;

	private int action;
	/**
	 * Set by bindItemViews from the "itemtype" column. Type 1 enables stock adjustment and the
	 * stock row, and type 5 hides the financial and stock rows.
	 */
	private int itemType;
	/**
	 * Read from the "item" extra; stays 0 when the intent has no extras.
	 */
	long itemId;
	private String itemCode;
	/**
	 * Owned by this activity: reloadItem closes the old cursor before replacing it, and onDestroy
	 * closes the last one.
	 */
	private Cursor itemCursor;
	private boolean usePictures;
	private String tab;
	/**
	 * Path of the picture currently shown. While the camera runs, it holds the output file path
	 * that onActivityResult reads back.
	 */
	private String imageUri;
	private String dropboxFolderPath;
	private ArrayList<String> dropboxFilePaths;
	/**
	 * Candidate picture waiting for the Yes/No confirmation dialog; Yes stores it through
	 * updatePicture, No sets it to an empty string.
	 */
	String tempImageUri;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * Filled once by buildActionLists. Their order sets the order of the entries in the Edit and
	 * More dialogs.
	 */
	ArrayList<ActionItem> moreActions = new ArrayList<ActionItem>();
	ArrayList<ActionItem> editActions = new ArrayList<ActionItem>();
	/**
	 * Positions 0 to 3 match the cases in onPictureOptionSelected, so reordering these labels
	 * means reordering those cases too.
	 */
	String[] pictureOptions = new String[] { "View full picture", "Take picture", "Get from gallery", "Remove picture" };

	/**
	 * Edit button handler; opens the list built from editActionLabels.
	 */
	@Override
	public void onEditClick(View v) {
		showDialog(DIALOG_EDIT);
		return;
	}

	/**
	 * More button handler; opens the list built from moreActionLabels.
	 */
	public void onDropClick(View v) {
		showDialog(DIALOG_MORE);
		return;
	}

	/**
	 * Opens the item list and closes this screen, the same as the "Back to item list" action.
	 */
	public void onListClick(View v) {
		AppUtils.showItemList(this);
		finish();
		return;
	}

	/**
	 * Re-queries the item and refreshes every bound view. Closing first keeps the replaced cursor
	 * from staying open; stock adjustments call this so the new quantities appear.
	 */
	private void reloadItem() {
		if (itemCursor != null)
			itemCursor.close();
		itemCursor = dataStore.fetchItem(itemId);
		bindItemViews();
		return;
	}

	// store the new picture path for the item and show it
	void updatePicture(String path) {
		// Persists before displaying. Passing the empty string (from the remove dialog) stores an
		// empty path, and loadPicture then blanks the views and hides the filename row.
		dataStore.setItemPicture(itemId, path);
		loadPicture(path, true);
	}

	/**
	 * Does nothing when pictures are disabled. A non-empty URL is drawn into img1 and, when the
	 * layout has it, img2. An empty or null URL clears both views, and the filename row is shown
	 * only for a non-empty URL.
	 */
	private void loadPicture(String imgUrl, boolean clearCache) {
		try {
			// check if product pictures are enabled
			if (usePictures) {
				// imgUrl can be a filepath or a weburl
				ImageView img1 = (ImageView) findViewById(R.id.img1);
				ImageView img2 = (ImageView) findViewById(R.id.img2);
				if (AppUtils.isNotEmpty(imgUrl)) {
					imageUri = imgUrl;
					// Clearing both caches makes the loader fetch the file again instead of
					// reusing a bitmap cached under the same path.
					if (clearCache) {
						imageLoader.clearMemoryCache();
						imageLoader.clearDiskCache();
					}
					imageLoader.displayImage(imgUrl, img1);
					// check if the second picture view exists
					if (img2 != null) {
						imageLoader.displayImage(imgUrl, img2);
					}
				} else {
					img1.setImageDrawable(null);
					// check if the second picture view exists
					if (img2 != null) {
						img2.setImageDrawable(null);
					}
				}
				// update the picture file information
				TextView txtPicFilename = (TextView) findViewById(R.id.itemview_picture);
				txtPicFilename.setText(AppUtils.getFileName(imgUrl));
				AppUtils.setVisible(this, R.id.itemview_picturerow, AppUtils.isNotEmpty(imgUrl));
			}
		} catch (Exception ee) {
			// Any failure, such as a missing view, is logged and ignored. String.valueOf turns a
			// null message into the text "null".
			Log.e(this.getClass().getSimpleName(), String.valueOf(ee.getMessage()));
		}
		return;
	}

	/**
	 * Binds only when the cursor has a first row; an empty result leaves every view as it was.
	 * Columns are read by name through AppUtils, so renaming a column in the query means changing
	 * the matching string here.
	 */
	private void bindItemViews() {
		if (itemCursor.moveToFirst()) {
			itemCode = AppUtils.getString(itemCursor, "itemid");
			itemType = AppUtils.getInt(itemCursor, "itemtype");
			String itemTypeName = AppUtils.getItemTypeName(this, itemType);
			double onHand = AppUtils.getDouble(itemCursor, "onhand");
			double availQty = AppUtils.getDouble(itemCursor, "availableqty");
			double poPrice = AppUtils.getDouble(itemCursor, "poprice");
			double purchasePrice = AppUtils.getDouble(itemCursor, "purchaseprice");
			double retailPrice = AppUtils.getDouble(itemCursor, "retailprice");
			String barcode = AppUtils.getString(itemCursor, "barcode");
			String categoryName = AppUtils.getString(itemCursor, "CATEGORY_NAME");
			String categoryId = AppUtils.getString(itemCursor, "category");
			String description = AppUtils.getString(itemCursor, "description");
			String poDesc = AppUtils.getString(itemCursor, "purchasedesc");
			String externalid = AppUtils.getString(itemCursor, "item_externalid");
			boolean flagged = AppUtils.getBoolean(itemCursor, "flagged");
			boolean isInactive = AppUtils.getBoolean(itemCursor, "isinactive");
			boolean forSale = AppUtils.getBoolean(itemCursor, "forsale");
			boolean isTaxable = AppUtils.getBoolean(itemCursor, "istaxable");
			String pricingUnit = AppUtils.getString(itemCursor, "pricingunit");
			String sku = AppUtils.getString(itemCursor, "sku");
			String picUrl = AppUtils.getString(itemCursor, "itempicurl");
			@SuppressWarnings("unused")
			long supplierId = AppUtils.getLong(itemCursor, "supplier");
			String taxCodeName = AppUtils.getString(itemCursor, "TAXCODE_NAME");

			// An item without a category shows the localized "uncategorized" text instead of a
			// blank.
			if (AppUtils.isEmpty(categoryName)) {
				categoryName = getString(R.string.data_uncategorized);
			}

			Calendar lastUpdated = AppUtils.getCalendar(itemCursor, "lastupdated");
			Calendar dateCreated = AppUtils.getCalendar(itemCursor, "datecreated");
			String uplastDt = "";
			String crtDt = "";

			// The date columns can come back as null Calendars; those show as empty text instead
			// of a formatted date.
			if (lastUpdated != null) {
				uplastDt = AppUtils.formatDate(repository, lastUpdated.getTime());
			}

			if (dateCreated != null) {
				crtDt = AppUtils.formatDate(repository, dateCreated.getTime());
			}

			TextView txtLoadItemCode = (TextView) findViewById(R.id.text1);
			TextView txtLoadType = (TextView) findViewById(R.id.text2);
			TextView txtLoadCategory = (TextView) findViewById(R.id.itemview_category);

			txtLoadItemCode.setText(itemCode);
			txtLoadType.setText(itemTypeName);
			txtLoadCategory.setText(categoryName);

			TextView txtLoadDescription = (TextView) findViewById(R.id.itemview_description);
			TextView txtLoadPrice = (TextView) findViewById(R.id.itemview_price);
			TextView txtLoadUnit = (TextView) findViewById(R.id.itemview_unit);
			TextView txtLoadCost = (TextView) findViewById(R.id.itemview_cost);
			TextView txtLoadTaxable = (TextView) findViewById(R.id.itemview_taxable);
			TextView txtLoadTaxCode = (TextView) findViewById(R.id.itemview_taxcode);
			TextView tv118 = (TextView) findViewById(R.id.itemview_stockqty);
			TextView tv119 = (TextView) findViewById(R.id.itemview_availableqty);
			TextView tv122 = (TextView) findViewById(R.id.itemview_barcode);
			TextView tv123 = (TextView) findViewById(R.id.itemview_isinactive);
			TextView tv124 = (TextView) findViewById(R.id.system_datecreated);
			TextView tv125 = (TextView) findViewById(R.id.system_lastupdated);
			TextView tv126 = (TextView) findViewById(R.id.system_internalid);
			TextView tv127 = (TextView) findViewById(R.id.system_externalid);

			txtLoadDescription.setText(description);
			// Prices use the shared priceFormat, while the quantities below use String.valueOf, so
			// an on-hand quantity of 3 shows as "3.0".
			txtLoadPrice.setText(priceFormat.format(retailPrice));
			txtLoadCost.setText(priceFormat.format(purchasePrice));
			txtLoadUnit.setText(pricingUnit);
			
			// Falls back to the literal "None" when the item has no tax code name.
			String taxCode = "None";
			if (AppUtils.isNotEmpty(taxCodeName)) {
				taxCode = taxCodeName;
			}
			
			txtLoadTaxable.setText(isTaxable? getString(R.string.yes) : getString(R.string.no));

			txtLoadTaxCode.setText(taxCode);
			tv118.setText(String.valueOf(onHand));
			tv119.setText(String.valueOf(availQty));
			tv122.setText(barcode);
			tv123.setText(isInactive ? getString(R.string.yes) : getString(R.string.no));
			tv124.setText(crtDt);
			tv125.setText(uplastDt);
			// The internal id shown is the row id this screen was opened with.
			tv126.setText(String.valueOf(itemId));
			tv127.setText(externalid);

			// Only show 'stocks' quantity/balance for inventory items
			if (AppUtils.getInt(itemCursor, "itemtype") == 1) {
				AppUtils.setVisible(this, R.id.itemview_stockrow, true);
			}

			// Hide the financial and stock rows for item type 5
			if (AppUtils.getInt(itemCursor, "itemtype") == 5) {
				AppUtils.setVisible(this, R.id.itemview_financialrow, false);
				AppUtils.setVisible(this, R.id.itemview_stockrow, false);
			}

			// check for item picture
			loadPicture(picUrl, false);

			AppUtils.showCustomerInfo(this, itemId, "item", 4, dataStore, priceFormat);
		}
		return;
	}

	/**
	 * The Edit and More buttons offer what the action bar's Edit and More submenus offer.
	 */
	private void buildActionLists() {
		// The enabled flags are computed once: adjust only for item type 1, and delete only when
		// the data store allows it. This must run after bindItemViews has set itemType, which
		// onCreate's order ensures.
		ActionItem adjust = new ActionItem(MENUITEM_ADJUSTSTOCK, "Adjust inventory");
		adjust.enabled = itemType == 1;
		editActions.add(adjust);
		editActions.add(new ActionItem(MENUITEM_EDIT, "Edit item"));
		editActions.add(new ActionItem(MENUITEM_COPY, "Copy item"));
		ActionItem delete = new ActionItem(MENUITEM_DELETE, "Delete item");
		delete.enabled = dataStore.canDeleteItem(itemId);
		editActions.add(delete);
		// The More actions have no conditions and are always enabled.
		moreActions.add(new ActionItem(MENUITEM_ADDNOTE, "Add note"));
		moreActions.add(new ActionItem(MENUITEM_CUSTOMFIELD, "Custom fields"));
		moreActions.add(new ActionItem(MENUITEM_BACKTOLIST, "Back to item list"));
	}

	/**
	 * Returns the labels of enabled entries in list order, and dialog positions index this array.
	 * With delete disabled and item type 1, the edit labels are [Adjust inventory, Edit item, Copy
	 * item], so position 2 means "Copy item".
	 */
	private String[] moreActionLabels() {
		ArrayList<String> enabledItems = new ArrayList<String>();
		for (ActionItem aa : moreActions) {
			if (aa.enabled) {
				enabledItems.add(aa.label);
			}
		}
		String[] arr = new String[enabledItems.size()];
		return enabledItems.toArray(arr);
	}

	/**
	 * Ids without a case, such as the submenu headers' id 0, do nothing. android.R.id.home never
	 * reaches here because onOptionsItemSelected handles it first.
	 */
	private void runAction(int actionId) {
		switch (actionId) {
			case MENUITEM_EDIT:
				AppUtils.editItem(this, itemId);
				break;
			case MENUITEM_DELETE:
				showDialog(DIALOG_DELETE);
				break;
			case MENUITEM_COPY:
				// A positive new row id means the copy succeeded, and the copy opens in its own
				// view screen; 0 or less only shows a failure toast.
				long newId = dataStore.copyItem(itemId);
				if (newId > 0) {
					AppUtils.showToast(this, "This is the copied item");
					AppUtils.viewItem(this, newId);
				} else
					AppUtils.showToast(this, "Failed to copy item");
				break;
			case MENUITEM_ADJUSTSTOCK:
				showDialog(DIALOG_ADJUST);
				break;
			case MENUITEM_NOTE:
				// Edits the item's existing note when the query returns one. Otherwise noteId
				// stays 0 and a new note is started with ACTIVITY_NOTE, so a successful save
				// switches to the notes tab. The cursor is closed before navigating.
				Cursor objQry = dataStore.fetchItemNote(itemId);
				long noteId = 0;
				if (objQry.moveToFirst()) {
					noteId = AppUtils.getLong(objQry, "_id");
				}
				objQry.close();
				if (noteId > 0) {
					AppUtils.editNote(this, noteId, itemId, "item");
				} else {
					AppUtils.newNote(this, itemId, "item", ACTIVITY_NOTE);
				}
				break;
			case MENUITEM_CUSTOMFIELD:
				AppUtils.openCustomFields(this, itemId, "item", 4);
				break;
			case MENUITEM_ADDNOTE:
				// Uses ACTIVITY_NOTE as its request code, so onActivityResult shows the notes tab
				// after RESULT_OK.
				AppUtils.addNote(this, itemId, "item", ACTIVITY_NOTE);
				break;
			case MENUITEM_BACKTOLIST:
				// Navigate back to the parent view (item list)
				AppUtils.showItemList(this);
				// And close this window
				finish();
				break;
		}

		return;
	}

	private String[] editActionLabels() {
		ArrayList<String> enabledItems = new ArrayList<String>();
		for (ActionItem aa : editActions) {
			if (aa.enabled) {
				enabledItems.add(aa.label);
			}
		}
		String[] arr = new String[enabledItems.size()];
		return enabledItems.toArray(arr);
	}

	/**
	 * Matches the spinner text against the two option strings. An empty quantity does nothing and
	 * shows nothing, while text that is not a number shows "Invalid quantity". Example: option add
	 * with "12.5" calls addStock(itemId, 12.5), reloads, and shows "Added 12.5 to stocks".
	 */
	protected final void applyStockAdjustment(View dialog) {
		// find the dialog options
		Spinner optionSpinner = (Spinner) dialog.findViewById(R.id.stockadj_options);
		EditText qtyEdit = (EditText) dialog.findViewById(R.id.stockadj_qty);
		String qtyTxt = AppUtils.getText(qtyEdit);
		String optionTxt = (String) optionSpinner.getSelectedItem();

		// decide what to do and apply
		try {
			if (optionTxt.equals(getString(R.string.stockadjoption_addqtytostocks)) && AppUtils.isNotEmpty(qtyTxt)) {
				// new Double(String) parses like Double.parseDouble and throws
				// NumberFormatException for text such as "abc", which the catch below handles.
				double qty = new Double(qtyTxt);
				boolean status = dataStore.addStock(itemId, qty);
				// Reloads whether or not the store reported success, so the screen always shows
				// the stored quantity.
				reloadItem();
				AppUtils.showToast(this, status ? "Added " + qty + " to stocks" : "Failed to add stocks");
			}
			if (optionTxt.equals(getString(R.string.stockadjoption_resetstockstoqty)) && AppUtils.isNotEmpty(qtyTxt)) {
				double qty = new Double(qtyTxt);
				boolean status = dataStore.resetStock(itemId, qty);
				reloadItem();
				AppUtils.showToast(this, status ? "Stock quantity was reset to " + qty : "Failed to reset stock quantity");
			}
		} catch (NumberFormatException e) {
			AppUtils.showToast(this, "Invalid quantity");
		}
	}

	/**
	 * Positions follow pictureOptions: 0 view, 1 camera, 2 gallery, 3 remove.
	 */
	protected final void onPictureOptionSelected(int actionId) {
		switch (actionId) {
			case 0:
				// view full picture (open viewer)
				if (AppUtils.isNotEmpty(imageUri)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri path = Uri.parse(imageUri);
					// Only URIs with the "file" scheme are opened as images; any other scheme is
					// handed to a chooser as text/html.
					if ("file".equals(path.getScheme())) {
						intent.setDataAndType(path, "image/*");
					} else {
						intent.setDataAndType(path, "text/html");
					}
					startActivity(Intent.createChooser(intent, null));
				}
				break;
			case 1:
				// The output file's path goes into imageUri before the camera starts, so
				// onActivityResult can find the capture. It also goes through onSaveInstanceState,
				// which keeps it if this activity is recreated meanwhile.
				File outputFile = createPictureFile();
				imageUri = Uri.fromFile(outputFile).getPath();
				Intent iit = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				iit.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
				startActivityForResult(Intent.createChooser(iit, null), ACTIVITY_CAMERA);
				break;
			case 2:
				// open picture from SD card (gallery)
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, null), ACTIVITY_GALLERY);
				break;
			case 3:
				// remove picture
				showDialog(DIALOG_REMOVEPICTURE);
				break;
		}

		return;
	}

	/**
	 * Turns a dialog position into the enabled label, then finds the first ActionItem whose label
	 * matches it ignoring case. This relies on labels being unique within the list.
	 */
	protected final void onMoreActionSelected(int position) {
		String key = moreActionLabels()[position];
		for (ActionItem aa : moreActions) {
			if (aa.label.equalsIgnoreCase(key)) {
				runAction(aa.id);
				break;
			}
		}
	}

	protected final void onEditActionSelected(int position) {
		String key = editActionLabels()[position];
		for (ActionItem aa : editActions) {
			if (aa.label.equalsIgnoreCase(key)) {
				runAction(aa.id);
				break;
			}
		}
	}

	/**
	 * Routes each result by request code. The camera, gallery and Dropbox branches only prepare
	 * tempImageUri and ask for confirmation; nothing is stored until the user answers Yes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTIVITY_CAMERA:
				if (resultCode == RESULT_OK) {
					try {
						// imageUri still holds the output path set before the camera launched. The
						// processed path goes to tempImageUri, and an empty result skips the
						// confirmation.
						Uri capturedUri = Uri.parse(imageUri);
						if (capturedUri != null) {
							// we have the picture
							getContentResolver().notifyChange(capturedUri, null);
							tempImageUri = AppUtils.processPicture(imageUri);
							if (AppUtils.isNotEmpty(tempImageUri)) {
								showDialog(DIALOG_CAMERA);
							}
						}
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), e.toString());
					}
				}
				break;
			case ACTIVITY_GALLERY:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							// Resolves the picked content URI to a file path through the
							// MediaStore DATA column. A missing column (index -1) or an empty
							// cursor skips the picture, and the cursor is closed in both cases.
							String[] filePathColumn = { MediaStore.Images.Media.DATA };

							Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							if (cursor != null) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								// Move to the first row in the cursor
								if (columnIndex >= 0 && cursor.moveToFirst()) {
									// Get the picture's filepath, as a file URI
									tempImageUri = AppUtils.processPicture(cursor.getString(columnIndex));
									if (AppUtils.isNotEmpty(tempImageUri)) {
										showDialog(DIALOG_GALLERY);
									}
								}
								cursor.close();
							}
						}
					}
				}
				break;
			case ACTIVITY_NOTE:
				if (requestCode == ACTIVITY_NOTE) {
					if (resultCode == RESULT_OK) {
						// show the notes tab now
						getTabHost().setCurrentTabByTag("notes");
					}
				}
				break;
			case ACTIVITY_CATEGORY:
				if (resultCode == RESULT_OK) {
					// change item category
					long selCategoryId = data.getLongExtra("category", 0);
					String selCategoryName = data.getStringExtra("categoryName");
					ContentValues itemvals = new ContentValues();

					if (selCategoryId > 0) {
						itemvals.put("_id", itemId);
						itemvals.put("category", selCategoryId);
					} else {
						itemvals.put("_id", itemId);
						itemvals.put("category", dataStore.getDefaultCategoryId(String.valueOf(repository.getId())));
					}

					dataStore.updateItem(itemvals);

					TextView txtLoadCategory = (TextView) findViewById(R.id.itemview_category);
					txtLoadCategory.setText(selCategoryName);
				}
				break;
			case ACTIVITY_DROPBOX:
				if (resultCode == RESULT_OK) {
					// A negative index means nothing was chosen. A valid index picks the saved
					// path and reuses the camera confirmation dialog.
					int idx = ImagePicker.getSelectedIndex(data);
					if (idx >= 0) {
						tempImageUri = dropboxFilePaths.get(idx);
						if (AppUtils.isNotEmpty(tempImageUri)) {
							showDialog(DIALOG_CAMERA);
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		// set main header
		ActionBar objBar = getActionBar();
		// if device is running SDK level 14 (Android 4.0) and above
		if (Build.VERSION.SDK_INT >= 14) {
			objBar.setHomeButtonEnabled(true);
		}
		objBar.setDisplayHomeAsUpEnabled(false);
		objBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		objBar.setTitle(R.string.item);

		setContentView(R.layout.activity_item_view);

		// get the calling intent
		Intent iit = getIntent();
		Bundle params = iit.getExtras();
		if (params != null) {
			action = params.getInt("action");
			itemId = params.getLong("item");
			tab = params.getString("tab");
		}

		// check for picture option
		usePictures = preferences.getBoolean("use_itempics", false);

		// The image loader is initialized only when the item pictures preference is on. With it
		// off, loadPicture returns before using the loader.
		if (usePictures) {
			// set default configuration for Universal Image Loader
			imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));

			// initialize Image Loader Options for better memory saving
			imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
		}

		// hide/show the picture files
		AppUtils.setVisible(this, R.id.img1, usePictures);
		AppUtils.setVisible(this, R.id.img2, usePictures);

		itemCursor = dataStore.fetchItem(itemId);
		// Restores the fields written in onSaveInstanceState. The string values saved with
		// putSerializable can be read back with getString because they are Strings.
		if (savedInstanceState != null) {
			dropboxFilePaths = (ArrayList<String>) savedInstanceState.getSerializable("dropboxFilePaths");
			imageUri = savedInstanceState.getString("imageUri");
			tempImageUri = savedInstanceState.getString("tempImageUri");
			dropboxFolderPath = savedInstanceState.getString("dropboxFolderPath");
		}
		TabHost tabHost = getTabHost();

		// Tab for the item details
		TabHost.TabSpec spec = tabHost.newTabSpec("info").setIndicator(createTabIndicator(R.string.item_tab_info)).setContent(R.id.itemview_details);
		tabHost.addTab(spec);

		bindItemViews();

		((TextView) findViewById(R.id.title_text)).setText(R.string.item);

		// setup for price levels tracking
		TabHost tabHost1 = getTabHost();
		// create an intent launch the sub activities
		Intent intent2 = new Intent(this, ProductPriceLevelsActivity.class);
		intent2.putExtra("recordid", itemId);
		intent2.putExtra("recordtype", "item");
		spec = tabHost1.newTabSpec("pricing").setIndicator(createTabIndicator(R.string.item_tab_pricing)).setContent(intent2);
		tabHost1.addTab(spec);

		// setup for sales info
		tabHost1 = getTabHost();
		// create an intent launch the sub activities
		intent2 = new Intent().setClassName(this, "com.ixnelio.android.mobilebiz.trial.ui.ProductSalesActivity");
		intent2.putExtra("recordid", itemId);
		intent2.putExtra("recordtype", "item");
		spec = tabHost1.newTabSpec("sales").setIndicator(createTabIndicator(R.string.item_tab_sales)).setContent(intent2);
		tabHost1.addTab(spec);

		// vendors of the item and their prices
		tabHost1.addTab(tabHost1.newTabSpec("vendors").setIndicator(createTabIndicator(R.string.item_tab_vendors))
				.setContent(new Intent(this, ProductVendorsActivity.class).putExtra("recordid", itemId)));

		// setup for notes tracking
		TabHost tabHost2 = getTabHost();
		// create an intent launch the sub activities
		Intent intent3 = new Intent(this, NotesListActivity.class);
		intent3.putExtra("recordid", itemId);
		intent3.putExtra("recordtype", "item");
		spec = tabHost2.newTabSpec("notes").setIndicator(createTabIndicator(R.string.item_tab_notes)).setContent(intent3);
		tabHost2.addTab(spec);

		// set the selected tab based on caller screen (track tab)
		if (AppUtils.isNotEmpty(tab)) {
			getTabHost().setCurrentTabByTag(tab);
		}

		// init object action menu options
		createAdapter(this, 13);
		buildActionLists();

		// add item to recently viewed list
		SaveRequest sr = new SaveRequest("item", itemId + "", itemCode, new Date());
		AppUtils.addRecentlyViewed(preferences, sr, repository.getId());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		AlertDialog.Builder dlgHold;
		switch (id) {
			case DIALOG_DELETE:
				builder = new AlertDialog.Builder(this);
				builder.setMessage("Really delete this item?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The item is deleted only on Yes; both buttons then dismiss the dialog.
						dataStore.deleteItem(itemId);
						dialog.cancel();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing, and just cancel the dialog
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_MORE:
				dlgHold = new AlertDialog.Builder(this);
				dlgHold.setTitle("More actions").setItems(moreActionLabels(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						onMoreActionSelected(item);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				dialog = dlgHold.create();
				break;
			case DIALOG_EDIT:
				AlertDialog.Builder dlgEdit = new AlertDialog.Builder(this);
				String[] opts = editActionLabels();
				dlgEdit.setTitle("Edit actions").setItems(opts, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						onEditActionSelected(item);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				dialog = dlgEdit.create();
				break;
			case DIALOG_PICTURE:
				// create options dialog
				AlertDialog.Builder dlgPic = new AlertDialog.Builder(this);
				dlgPic.setTitle("Picture options").setItems(pictureOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						onPictureOptionSelected(item);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				dialog = dlgPic.create();
				break;
			case DIALOG_NOFILES:
				// The title is "Dropbox" followed by the stored folder path.
				String dropboxFolderTitle = "Dropbox" + this.dropboxFolderPath;

				dialog = new AlertDialog.Builder(this).setTitle(dropboxFolderTitle).setMessage("No files found").setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				break;
			case DIALOG_CAMERA:
				// Used for both camera and Dropbox results. Yes stores tempImageUri through
				// updatePicture, and No discards it.
				dialog = new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Replace existing item picture?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						updatePicture(tempImageUri);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						tempImageUri = "";
					}
				}).create();
				break;
			case DIALOG_GALLERY:
				dialog = new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Replace existing item picture?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						updatePicture(tempImageUri);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						tempImageUri = "";
					}
				}).create();
				break;
			case DIALOG_REMOVEPICTURE:
				// Yes stores an empty path, which clears the picture views and hides the filename
				// row.
				dialog = new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Remove item picture?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						updatePicture("");
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
				break;
			case DIALOG_ADJUST:
				// use the layout in order to create our own neat area for
				// options
				final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_stocks_adjust, null);

				// find all the elements inside the dialog
				final Spinner spinOptions = (Spinner) dialogLayout.findViewById(R.id.stockadj_options);
				final EditText txtQuantity = (EditText) dialogLayout.findViewById(R.id.stockadj_qty);

				// add an event trigger for the spinner element
				spinOptions.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Both options currently set the same "0.00" hint.
						String optionText = spinOptions.getSelectedItem() + "";

						if (optionText.equalsIgnoreCase(getString(R.string.stockadjoption_addqtytostocks))) {
							txtQuantity.setHint("0.00");

						} else if (optionText.equalsIgnoreCase(getString(R.string.stockadjoption_resetstockstoqty))) {
							txtQuantity.setHint("0.00");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing

					}

				});
				dialog = new AlertDialog.Builder(this).setView(dialogLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applyStockAdjustment(dialogLayout);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				break;
			case DIALOG_DROPBOX:
				// Yes starts the Dropbox setup flow; No just closes the dialog.
				dialog = new AlertDialog.Builder(this).setTitle("Dropbox is required").setMessage("Would you like to setup Dropbox now?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// start dropbox configuration here
						AppUtils.startDropboxSetup(ProductViewActivity.this, null);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// new action bar options menu
		SubMenu subMenu1 = menu.addSubMenu(0, 0, 1, "Edit");
		SubMenu subMenu3 = menu.addSubMenu(0, 0, 3, "More");

		MenuItem subMenu1Item = subMenu1.getItem();
		MenuItem subMenu3Item = subMenu3.getItem();

		subMenu1Item.setIcon(R.drawable.actbar_content_edit);
		subMenu1Item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		subMenu3Item.setIcon(R.drawable.actbar_navigation_expand);
		subMenu3Item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (itemType == 1) {
			subMenu1.add(0, MENUITEM_ADJUSTSTOCK, 0, "Adjust inventory");
		}
		subMenu1.add(0, MENUITEM_EDIT, 0, "Edit item");
		subMenu1.add(0, MENUITEM_COPY, 0, "Copy item");
		if (dataStore.canDeleteItem(itemId)) {
			subMenu1.add(0, MENUITEM_DELETE, 0, "Delete item");
		}
		subMenu3.add(0, MENUITEM_ADDNOTE, 0, "Add note");
		subMenu3.add(0, MENUITEM_CUSTOMFIELD, 0, "Custom fields");
		subMenu3.add(0, MENUITEM_BACKTOLIST, 0, "Back to item list");

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (itemCursor != null)
			itemCursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dropboxFilePaths", dropboxFilePaths);
		outState.putSerializable("imageUri", imageUri);
		outState.putSerializable("tempImageUri", tempImageUri);
		outState.putString("dropboxFolderPath", dropboxFolderPath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: // Always used for the app icon. Do not use
				// it for other menu items.
				AppUtils.goHome(this);
				break;
			default:
				runAction(item.getItemId());
				break;
		}
		return true;
	}

	/**
	 * Each item always uses one file name, for example item_42.jpg for itemId 42, so a new capture
	 * overwrites the previous one. Missing parent folders are created before the camera writes.
	 */
	final File createPictureFile() {
		String pictureStorageDir = AppUtils.getPictureDir(this, repository);
		File pictureFile = new File(pictureStorageDir, "item_" + itemId + ".jpg");
		// create directory for the pictures first
		if (!pictureFile.getParentFile().exists()) {
			pictureFile.getParentFile().mkdirs();
		}
		return pictureFile;
	}

	/**
	 * Opens the picture options list.
	 */
	public void onPictureClick(View view) {
		showDialog(DIALOG_PICTURE);
	}

}
