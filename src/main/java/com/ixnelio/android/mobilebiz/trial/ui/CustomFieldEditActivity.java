/*
 * Lets the user create or edit one custom field. onCreate reads the intent extras and, for an
 * existing id, the stored field row, its applied record names and its value, then fills the form
 * and shows only the value widget that matches the chosen input type. The chosen type is held as
 * an index into the parallel arrays inputTypeNames and inputTypes. The applyTo map gathers
 * checkbox tags and their checked state from the intent, the stored field and checkbox clicks.
 * saveField turns the true entries into a list, reads the value from the widget for the type,
 * validates, then inserts or updates through the session.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomFieldEditActivity extends BaseActivity_ {

    /**
     * subType picks which apply-to rows and which type label are shown. inputTypeIndex indexes
     * both inputTypeNames and inputTypes, and updateInputViews treats -1 as no choice.
     */
    private int subType, inputTypeIndex;
    private String label, description;
    private Long id;
    private String nameId, parentName;
    /**
     * The value 2 means edit: the title and saveField branch on it, and any other value inserts.
     */
    private int action;
    private long parentId;
    /**
     * Keys are the String tags of the apply-to checkboxes. A false entry stays in the map but is
     * skipped when saving.
     */
    private Map<String, Boolean> applyTo = new HashMap<>();
    private Button inputTypeButton;
    private TextView customTypeText;
    private TableLayout applyTable;
    private TableRow cashSaleRow, invoiceRow, quoteRow, customerRow,
            salesOrderRow, purchaseOrderRow, vendorBillRow, projectRow,
            companyRow, vendorRow, itemRow, customRecordRow;
    /**
     * Holds 1 or 0 for checkbox fields, written by onValueCheckboxClick, and also receives
     * whatever value onCreate loads.
     */
    EditText defaultValue;
    private LinearLayout timeValueRow, dateValueRow;
    private ToggleButton checkboxValue;
    EditText dateValue;
    /**
     * Options for date dialog 1. onCreate builds them from a resource array, and
     * onSaveInstanceState saves them across recreation.
     */
    CheckableItemList dateList;
    /**
     * Parallel arrays from AppUtils: the name at an index labels the type code at the same index.
     */
    private String[] inputTypeNames;
    private int[] inputTypes;
    private EditText timeValue;
    private EditText numberValue;
    private EditText decimalValue;
    private TextView textValue;
    /**
     * Loaded from storage in onCreate, then reassigned by saveField from the visible widget before
     * it is passed to the session.
     */
    private String fieldValue;
    private Cursor fieldCursor;

    /**
     * Stores the picked index, relabels the button and shows only the value widget for that type
     * code, hiding the others. Text-like codes reuse textValue with a different keyboard input
     * type. Codes 6 and 7 both show decimalValue. A code with no case here only changes the button
     * label and leaves visibility as it was.
     */
    void updateInputViews(int inputTypeIndex) {

        this.inputTypeIndex = inputTypeIndex;

        // Returning here keeps -1 from ever being used as an array index.
        if (this.inputTypeIndex == -1) {
            return;
        }

        String type = inputTypeNames[this.inputTypeIndex];
        inputTypeButton.setText(type);

        switch (inputTypes[this.inputTypeIndex]) {
            case 1:
                textValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                showTextValueOnly();
                break;
            case 2:
                dateValueRow.setVisibility(View.VISIBLE);
                timeValueRow.setVisibility(View.GONE);
                checkboxValue.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                numberValue.setVisibility(View.GONE);
                decimalValue.setVisibility(View.GONE);
                break;
            case 3:
                checkboxValue.setVisibility(View.VISIBLE);
                dateValueRow.setVisibility(View.GONE);
                timeValueRow.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                numberValue.setVisibility(View.GONE);
                decimalValue.setVisibility(View.GONE);
                break;
            case 4:
                textValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                showTextValueOnly();
                break;
            case 5:
                numberValue.setVisibility(View.VISIBLE);
                decimalValue.setVisibility(View.GONE);
                dateValueRow.setVisibility(View.GONE);
                timeValueRow.setVisibility(View.GONE);
                checkboxValue.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                break;
            case 6:
                decimalValue.setVisibility(View.VISIBLE);
                dateValueRow.setVisibility(View.GONE);
                timeValueRow.setVisibility(View.GONE);
                checkboxValue.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                numberValue.setVisibility(View.GONE);
                break;
            case 7:
                decimalValue.setVisibility(View.VISIBLE);
                dateValueRow.setVisibility(View.GONE);
                timeValueRow.setVisibility(View.GONE);
                checkboxValue.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                numberValue.setVisibility(View.GONE);
                break;
            case 8:
                textValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                showTextValueOnly();
                break;
            case 9:
                textValue.setInputType(InputType.TYPE_CLASS_PHONE);
                showTextValueOnly();
                break;
            case 10:
                textValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                showTextValueOnly();
                break;
            case 12:
                showTextValueOnly();
                break;
            case 13:
                timeValueRow.setVisibility(View.VISIBLE);
                dateValueRow.setVisibility(View.GONE);
                checkboxValue.setVisibility(View.GONE);
                textValue.setVisibility(View.GONE);
                numberValue.setVisibility(View.GONE);
                decimalValue.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void onHelpClick(View view) {
        AppUtils.showHelp(this, "customization");
    }

    @Override
    public void onSaveClick(View view) {
        saveField();
    }

    /**
     * The value comes from the widget that matches the type code, and checkbox fields read
     * defaultValue, which holds 1 or 0. Both error messages are joined so one dialog lists them
     * all. With no errors, the content values are built and either updated by _id when action is 2
     * or inserted.
     */
    private void saveField() {

        String name = ((EditText) findViewById(R.id.cf_label)).getText().toString();
        String description = ((EditText) findViewById(R.id.cf_description)).getText().toString();

        ArrayList<String> applyList = new ArrayList<>();

        // Only checked entries join the apply list, in HashMap iteration order, which is
        // unspecified.
        for (Map.Entry<String, Boolean> entry : applyTo.entrySet()) {
            String key = entry.getKey();
            boolean value = entry.getValue();
            if (value) {
                applyList.add(key);
            }
        }

        // inputTypeIndex must be a valid index here. A code with no case saves an empty value.
        switch (inputTypes[inputTypeIndex]) {
            case 1:
                fieldValue = textValue.getText().toString();
                break;
            case 2:
                fieldValue = dateValue.getText().toString();
                break;
            case 3:
                fieldValue = defaultValue.getText().toString();
                break;
            case 4:
                fieldValue = textValue.getText().toString();
                break;
            case 5:
                fieldValue = numberValue.getText().toString();
                break;
            case 6:
                fieldValue = decimalValue.getText().toString();
                break;
            case 7:
                fieldValue = decimalValue.getText().toString();
                break;
            case 8:
                fieldValue = textValue.getText().toString();
                break;
            case 9:
                fieldValue = textValue.getText().toString();
                break;
            case 10:
                fieldValue = textValue.getText().toString();
                break;
            case 12:
                fieldValue = textValue.getText().toString();
                break;
            case 13:
                fieldValue = timeValue.getText().toString();
                break;
            default:
                fieldValue = "";
                break;
        }

        String error = "";
        // Example: subType 0 and a blank name add both lines, so the dialog shows two errors.
        error += subType > 0 ? "" : "Custom field type is required.\n";
        error += AppUtils.isBlank(name) ? "Name is required.\n" : "";

        if (AppUtils.isNotEmpty(error)) {
            new AlertDialog.Builder(this)
                    .setTitle("Notification")
                    .setPositiveButton("Ok", null)
                    .setIcon(R.drawable.indicator_input_error)
                    .setMessage(error)
                    .show();
        } else {

            ContentValues values = new ContentValues();
            values.put("cf_desc", description);
            values.put("cf_name", name);
            // The type code itself is stored, not its index; onCreate maps it back by searching
            // inputTypes.
            values.put("cf_type", inputTypes[inputTypeIndex]);
            values.put("cf_subtype", subType);
            values.put("cf_nameid", nameId);
            values.put("cf_parent", parentId);

            // The update branch shows its message and closes without checking a result. The insert
            // branch closes only when the returned id is positive; otherwise the screen stays open
            // so the user can try again.
            if (action == 2) {
                values.put("_id", id);
                session.updateCustomField(values, fieldValue, applyList, sessionState.getSessionKey());
                AppUtils.showMessage(this, "Custom field was updated.");
                finish();
            } else {
                long result = session.insertCustomField(values, fieldValue, applyList, sessionState.getSessionKey());

                if (result > 0) {
                    AppUtils.showMessage(this, "Custom field was added.");
                    finish();
                } else {
                    AppUtils.showMessage(this, "Failed to add custom field.");
                }
            }
        }
    }

    /**
     * Dialog 2 is the input type picker built in onCreateDialog.
     */
    public void onInputTypeClick(View view) {
        showDialog(2);
    }

    /**
     * Shared by the text-like type codes, so only textValue stays visible.
     */
    private void showTextValueOnly() {
        checkboxValue.setVisibility(View.GONE);
        dateValueRow.setVisibility(View.GONE);
        timeValueRow.setVisibility(View.GONE);
        numberValue.setVisibility(View.GONE);
        decimalValue.setVisibility(View.GONE);
        textValue.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the toggle state as 1 or 0 in defaultValue, which saveField reads for type code 3.
     */
    public void onValueCheckboxClick(View view) {
        ToggleButton val = (ToggleButton) view;
        boolean selected = val.isChecked();
        defaultValue.setText(selected ? "1" : "0");
    }

    /**
     * Dialog 1 lists the date presets from dateList.
     */
    public void onValueDateClick(View view) {
        showDialog(1);
    }

    /**
     * Each apply-to checkbox carries its record name as a String tag, and a click records the new
     * checked state under that tag.
     */
    public void onApplyClick(View view) {
        CheckBox cb = (CheckBox) view;
        String type = (String) view.getTag();
        applyTo.put(type, cb.isChecked());
    }

    /**
     * Builds dialogs by id. Id 1 is the date preset list, with a cancel button. Id 2 is the
     * single-choice input type list, preselected at inputTypeIndex. The listener objects receive
     * this activity, and any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case 1:
                return new AlertDialog.Builder(this)
                        .setTitle("Select a date range")
                        .setItems(dateList.getLabels(), new CustomFieldTextListener(this))
                        .setNegativeButton(R.string.cancel, new CustomFieldNoOpListener(this))
                        .create();

            case 2: {
                return new AlertDialog.Builder(this)
                        .setTitle("Type of input")
                        .setSingleChoiceItems(inputTypeNames, inputTypeIndex, new CustomFieldPickListener(this))
                        .create();
            }
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_edit_customvalue, menu);
        return true;
    }

    /**
     * Home and cancel both close without saving, and save runs the same path as the save button.
     * Always returns true, so every item counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                saveField();
                break;
            case R.id.menu_cancel:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Saves the chosen subtype, type index and date list so that onCreate can read them back after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedSubType", subType);
        outState.putInt("selectedInputType", inputTypeIndex);
        outState.putSerializable("dateList", dateList);
    }

    /**
     * The steps run in order. The theme is applied before super.onCreate. Extras and any stored
     * field fill the fields, and saved state then overrides the subtype and type index. The views
     * are looked up, and only after that are values written into them and updateInputViews called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customfield_add);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);

        // Both arrays must be loaded before any index into them is used below.
        inputTypeNames = AppUtils.getInputTypeNames();
        inputTypes = AppUtils.getInputTypes();

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            action = extra.getInt("action");
            id = extra.getLong("id");
            subType = extra.getInt("subtype");
            parentId = extra.getLong("parent");
            String[] recordType = extra.getStringArray("recordtype");

            // The parent record's name is shown later on the custom record row when subType is 5.
            if (parentId > 0) {
                Cursor c = session.getCustomRecord(parentId);
                if (c.moveToFirst()) {
                    parentName = AppUtils.getString(c, "cr_name");
                }
                c.close();
            }

            // Record types passed in the intent pre-check their boxes; for an existing field this
            // list is replaced by the stored one.
            for (int i = 0; recordType != null && i < recordType.length; i++) {
                applyTo.put(recordType[i], true);
            }

            // For an existing field, the stored row overwrites the intent subtype, and the stored
            // type code is mapped back to an index. Example: if inputTypes were {1, 2, 3} and
            // cf_type were 3, inputTypeIndex would become 2. If nothing matches, the index keeps
            // its earlier value.
            if (id > 0) {

                fieldCursor = session.getCustomField(id);

                if (fieldCursor.moveToFirst()) {
                    int type = AppUtils.getInt(fieldCursor, "cf_type");

                    subType = AppUtils.getInt(fieldCursor, "cf_subtype");
                    description = AppUtils.getString(fieldCursor, "cf_desc");
                    label = AppUtils.getString(fieldCursor, "cf_name");
                    nameId = AppUtils.getString(fieldCursor, "cf_nameid");

                    for (int i = 0; i < inputTypes.length; i++) {
                        if (inputTypes[i] == type) {
                            inputTypeIndex = i;
                            break;
                        }
                    }

                    inputTypeIndex = inputTypeIndex;
                    ArrayList<String> list = session.getCustomFieldNames(sessionState.getSessionKey(), id);
                    // Cleared so that only the names stored for this field end up checked.
                    applyTo.clear();

                    for (String aList : list) {
                        applyTo.put(aList, true);
                    }

                    fieldValue = session.getFieldValue(id, sessionState.getSessionKey());
                }
                fieldCursor.close();
            }
        }

        // Saved state wins over the intent and stored values for the subtype and the type index.
        if (savedInstanceState != null) {
            subType = savedInstanceState.getInt("selectedSubType");
            inputTypeIndex = savedInstanceState.getInt("selectedInputType");
            dateList = (CheckableItemList) savedInstanceState.getSerializable("dateList");
        }

        inputTypeButton = (Button) findViewById(R.id.cf_inputtype);
        customTypeText = (TextView) findViewById(R.id.cf_customtype);
        applyTable = (TableLayout) findViewById(R.id.cf_applytable);

        quoteRow = (TableRow) findViewById(R.id.cf_applyto_quote_row);
        salesOrderRow = (TableRow) findViewById(R.id.cf_applyto_salesorder_row);
        cashSaleRow = (TableRow) findViewById(R.id.cf_applyto_cashsale_row);
        invoiceRow = (TableRow) findViewById(R.id.cf_applyto_invoice_row);
        purchaseOrderRow = (TableRow) findViewById(R.id.cf_applyto_purchaseorder_row);
        vendorBillRow = (TableRow) findViewById(R.id.cf_applyto_vendorbill_row);
        customerRow = (TableRow) findViewById(R.id.cf_applyto_customer_row);
        projectRow = (TableRow) findViewById(R.id.cf_applyto_project_row);
        companyRow = (TableRow) findViewById(R.id.cf_applyto_company_row);
        vendorRow = (TableRow) findViewById(R.id.cf_applyto_vendor_row);
        itemRow = (TableRow) findViewById(R.id.cf_applyto_item_row);
        customRecordRow = (TableRow) findViewById(R.id.cf_applyto_customrecord_row);

        defaultValue = (EditText) findViewById(R.id.cf_defaultvalue);
        textValue = (EditText) findViewById(R.id.cf_text_value);
        checkboxValue = (ToggleButton) findViewById(R.id.cf_checkbox_value);
        dateValue = (EditText) findViewById(R.id.cf_date_value);
        dateValueRow = (LinearLayout) findViewById(R.id.cf_date_value_row);
        timeValue = (EditText) findViewById(R.id.cf_time_value);
        timeValueRow = (LinearLayout) findViewById(R.id.cf_time_value_row);
        numberValue = (EditText) findViewById(R.id.cf_number_value);
        decimalValue = (EditText) findViewById(R.id.cf_decimal_value);

        // Each resource entry is split on a literal pipe; part 1 becomes the first PriceLevel
        // argument and part 0 the second. An entry with no pipe would throw
        // ArrayIndexOutOfBoundsException.
        dateList = new CheckableItemList();
        String[] dates = getResources().getStringArray(R.array.customfield_default_dates);
        for (int i = 0; i < dates.length; i++) {
            String[] dateComp = dates[i].split("\\|");
            dateList.add(new PriceLevel(dateComp[1], dateComp[0]));
        }

        ((EditText) findViewById(R.id.cf_description)).setText(AppUtils.toDisplayText(description));
        ((EditText) findViewById(R.id.cf_label)).setText(AppUtils.toDisplayText(label));

        // Copies a non-empty stored value into the widget for its type and into defaultValue. For
        // code 3, only the string 1 counts as checked.
        if (AppUtils.isNotEmpty(fieldValue)) {
            boolean val;
            switch (inputTypes[inputTypeIndex]) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 10:
                case 12:
                    textValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    break;
                case 2:
                    dateValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    break;
                case 3:
                    val = fieldValue.equals("1");
                    checkboxValue.setChecked(val);
                    defaultValue.setText(fieldValue);
                    break;
                case 5:
                    numberValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    break;
                case 7:
                    decimalValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    break;
                case 6:
                    decimalValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    val = fieldValue.equals("1");
                    checkboxValue.setChecked(val);
                    defaultValue.setText(fieldValue);
                    break;
                case 13:
                    timeValue.setText(fieldValue);
                    defaultValue.setText(fieldValue);
                    break;
                default:
                    break;
            }
        }

        setTitle(action == 2 ? R.string.title_custom_edit_field
                : R.string.title_custom_add_field);

        // Label by subtype: 1 and 2 are the transaction body and column labels, 3 is entity, 4 is
        // item, and 6 and 7 both use the project label. Any other value, including 5, leaves it
        // empty.
        customTypeText.setText(subType == 1
                ? getString(R.string.customtype_transactionbody)
                : subType == 2
                ? getString(R.string.customtype_transactioncolumn)
                : subType == 3
                ? getString(R.string.customtype_entity)
                : subType == 4
                ? getString(R.string.customtype_item)
                : subType == 6
                ? getString(R.string.customtype_project)
                : subType == 7
                ? getString(R.string.customtype_project)
                : "");

        // inputTypeIndex must be valid here. updateInputViews sets the same label again at the
        // end.
        inputTypeButton.setText(inputTypeNames[inputTypeIndex]);

        // Shows only the apply-to rows that fit the subtype. Rows not named here keep the
        // visibility set in the layout.
        if (subType == 1 || subType == 2) {
            quoteRow.setVisibility(View.VISIBLE);
            cashSaleRow.setVisibility(View.VISIBLE);
            salesOrderRow.setVisibility(View.VISIBLE);
            invoiceRow.setVisibility(View.VISIBLE);
        }
        if (subType == 3) {
            customerRow.setVisibility(View.VISIBLE);
        }
        if (subType == 6) {
            projectRow.setVisibility(View.VISIBLE);
        }
        if (subType == 7) {
            companyRow.setVisibility(View.VISIBLE);
        }
        if (subType == 4) {
            itemRow.setVisibility(View.VISIBLE);
        }
        // A custom record field always applies to its parent record. customrecord is forced true
        // here, and its box is disabled in the loop below.
        if (subType == 5) {
            customRecordRow.setVisibility(View.VISIBLE);
            TextView txtParent = (TextView) customRecordRow.findViewById(R.id.cf_parent_text);
            txtParent.setText(parentName);
            applyTo.put("customrecord", true);
        }

        // Boxes are looked up by tag within the apply table, and keys with no matching box are
        // skipped.
        for (Map.Entry<String, Boolean> entry : applyTo.entrySet()) {
            String key = entry.getKey();
            CheckBox cb = (CheckBox) applyTable.findViewWithTag(key);
            if (cb != null) {
                cb.setChecked(entry.getValue());

                // Is the parent custom record?
                if ("customrecord".equals(key)) {
                    cb.setEnabled(false);
                }
            }
        }

        // Runs last because it shows and hides the views looked up above.
        updateInputViews(inputTypeIndex);
    }
}
