/*
 * Creates or edits one price level with a name, a description and a percentage rate. onCreate
 * reads an "id" extra. A positive id loads the record through session, fills the fields, locks the
 * rate for the retail and wholesale levels, and records whether the level is a system level. Zero
 * means a new record. The action bar offers Save and Cancel, plus Delete for existing non-system
 * levels. Save checks the name, then the rate, writes through session and returns the id and name
 * as the result. Delete first checks whether other records use the level, and numbered dialogs
 * carry the messages.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.PriceLevel;

public class PriceLevelEditActivity extends BaseActivity_
{

   private EditText nameInput;
   private EditText descriptionInput;
   private EditText rateInput;

   /**
    * Zero or less means a new record, and a positive value is a stored row id.
    */
   private long priceLevelId;
   
   /**
    * Set only from a loaded record. It hides the Delete action.
    */
   private boolean isSystem;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      
      // Called before super.onCreate, where the theme has to be in place already.
      Screens.applyTheme(this);
      
      super.onCreate(savedInstanceState);

      final ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
     
     
      setTitle("Price Level");
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      setContentView(R.layout.activity_pricelevel_edit);

      nameInput = (EditText) findViewById(R.id.pricelevel_name);
      rateInput = (EditText) findViewById(R.id.pricelevel_rate);
      descriptionInput = (EditText) findViewById(R.id.pricelevel_description);
      
      Bundle extras = getIntent().getExtras();
      // With no extras the field keeps its default 0, and getLong also gives 0 when "id" is
      // absent, so both cases open in add mode.
      this.priceLevelId = extras != null ? extras.getLong("id") : this.priceLevelId;

      if (this.priceLevelId > 0) {
         // The cursor holds the price-level row, and it is closed after use whether or not
         // moveToFirst finds a row.
         Cursor customer = session.getPriceLevel(this.priceLevelId);

         if(customer.moveToFirst()) {
            
            String name = customer.getString(customer.getColumnIndex("pl_name"));
            String description = customer.getString(customer.getColumnIndex("pl_desc"));
            String rate = customer.getString(customer.getColumnIndex("pl_pct"));
            
            nameInput.setText(name);
            rateInput.setText(rate);
            descriptionInput.setText(description);
            
            // Both built-in levels must be found; if either is null, the rate stays editable for
            // every level.
            PriceLevel retail = session.getRetailPriceLevel(this.sessionState.getCompanyId());
            PriceLevel wholesale = session.getWholesalePriceLevel(this.sessionState.getCompanyId());
            if (retail != null && wholesale != null) {
               long retailId = retail.getId();
               long wholesaleId = wholesale.getId();
               
               // the rate of these built-in price levels cannot be edited
               if (this.priceLevelId == retailId || this.priceLevelId == wholesaleId){
                  rateInput.setEnabled(false);
               }
               
            }
            
            // isSystem stays false when no row was found, because this is its only assignment.
            isSystem = AppUtils.getBoolean(customer,"issystem");
            
         }

         setTitleText(R.string.title_pricelevel_edit);
         customer.close();
      } else {
         setTitleText(R.string.title_pricelevel_add);
      }

   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;

      // Dialog ids: 1 means rate missing, 2 means name missing, 3 means delete blocked, and 4 asks
      // to confirm delete.
      switch (id) {

         case 1:
            dialog = new AlertDialog.Builder(this).setMessage("Rate is required.")
                     .setNegativeButton(R.string.ok, new PriceLevelEditDismissListener(this))
                     .create();
            break;
         case 2:
            dialog = new AlertDialog.Builder(this).setMessage("Name is required.")
                     .setNegativeButton(R.string.ok, new PriceLevelEditCancelListener(this))
                     .create();
            break;
         case 3:
            dialog = new AlertDialog.Builder(this).setMessage("Cannot delete. Price level is used by other records.")
                     .setNegativeButton(R.string.ok, new PriceLevelEditResetListener(this))
                     .create();
            break;
         case 4:
            dialog = new AlertDialog.Builder(this).setMessage("Really delete this record?")
                     .setPositiveButton("Yes", new PriceLevelEditSaveListener(this))
                     .setNegativeButton(R.string.cancel, new PriceLevelEditCloseListener(this))
                     .create();
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   /**
    * Offsets from Menu.FIRST keep the three ids distinct, and onOptionsItemSelected switches on
    * them.
    */
   private static final int MENU_ACTION_SAVE = Menu.FIRST;
   private static final int MENU_ACTION_CANCEL = Menu.FIRST + 1;
   private static final int MENU_ACTION_DELETE = Menu.FIRST + 2;

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      android.support.v4.view.MenuItemCompat.setShowAsAction(
         menu.add(Menu.NONE, MENU_ACTION_SAVE, Menu.NONE, "Save")
            .setIcon(R.drawable.actbar_content_save), 
            MenuItem.SHOW_AS_ACTION_ALWAYS);
      
      // New records and system levels get no Delete action.
      if (this.priceLevelId > 0 && !isSystem) {
         android.support.v4.view.MenuItemCompat.setShowAsAction(
            menu.add(Menu.NONE, MENU_ACTION_DELETE, Menu.NONE, "Delete")
               .setIcon(R.drawable.actbar_content_discard), 
               MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
      
      android.support.v4.view.MenuItemCompat.setShowAsAction(
         menu.add(Menu.NONE, MENU_ACTION_CANCEL, Menu.NONE, "Cancel")
            .setIcon(R.drawable.actbar_content_remove), 
            MenuItem.SHOW_AS_ACTION_ALWAYS);
      
      return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The home button and Cancel both go to onCancelClick, and every item returns true,
      // including unlisted ids.
      switch (item.getItemId()) {
         case MENU_ACTION_SAVE: {
            onSaveClick(null);
            break;
         }
         case MENU_ACTION_DELETE: {
            onDeleteClick(null);
            break;
         }
         case MENU_ACTION_CANCEL:
         case android.R.id.home: {
            onCancelClick(null);
            break;
         }
      }
      return true;
   }
   
   @Override
   public void onSaveClick(View view) {
      // The name is checked before the rate, so with both empty only dialog 2 shows. A non-numeric
      // rate is saved as "0" instead of being rejected: "abc" stores "0", and "15" stores "15".
      String name = nameInput.getText().toString();
      String description = descriptionInput.getText().toString();
      String rate = rateInput.getText().toString();

      if (AppUtils.isEmpty(name)) {
         showDialog(2);
      } else if (AppUtils.isEmpty(rate)) {
         showDialog(1);
      } else {

         ContentValues values = new ContentValues();
         values.put("pl_name", name);
         values.put("pl_desc", description);
         values.put("pl_pct", !AppUtils.isNumeric(rate) ? "0" : rate);
         
         // An update carries _id to select the row. An insert returns the new id, which replaces
         // priceLevelId so the result below carries it.
         if (priceLevelId > 0) {
            values.put("_id", priceLevelId);
            session.updatePriceLevel(values);
            AppUtils.showToast(this, "Record was updated.");
         } else {
            priceLevelId = session.insertPriceLevel(values, sessionState);
            AppUtils.showToast(this, "Record was created.");
         }

         // The id is returned as a string extra (42 becomes "42"), together with the entered name.
         Intent intent = new Intent();
         intent.putExtra("id", priceLevelId + "");
         intent.putExtra("name", name);
         setResult(RESULT_OK, intent);
         finish();

      }

   }

   /**
    * Deletes without checking; the usage check lives in onDeleteClick, so this should run only
    * after it has passed.
    */
   public final void deleteRecord() {

      this.session.deletePriceLevel(this.priceLevelId);
      AppUtils.showToast(this, "Record was deleted.");
      AppUtils.onRecordDeleted(this);
      finish();

   }

   @Override
   public void onDeleteClick(View v) {
      // A level still used elsewhere gets the blocking dialog 3; any other level gets confirmation
      // dialog 4.
      if (!session.isPriceLevelDeletable(this.priceLevelId)) {
         showDialog(3);
      } else {
         showDialog(4, null);
      }
   }

}
