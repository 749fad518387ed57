/*
 * Edits four printable text blocks (bill-to, ship-to, payment details and other info) for the
 * transaction type chosen in a spinner. Each block is stored as a company setting that holds a
 * small JSON object with show, title and value. populateBlocks builds each setting key from a
 * block prefix plus the key AppUtils.getWatermarkKey derives from the selected type, then fills
 * that block's label field, template field and checkbox; onSaveClick writes the same keys back.
 * Help buttons set helpStringId just before showDialog(0), which builds a scrollable help text,
 * while dialog 1 lists copyTargets.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OtherTemplateAreas extends BaseActivity {

	/**
	 * Default bill-to title: the co_tpl_sale_billto setting, or the data_tpl_txt_billto string
	 * when that is empty. It is used as the bill-to default in populateBlocks and by
	 * onDefaultsClick.
	 */
	private String billToTemplate;
	/**
	 * String resource shown by dialog 0; each help click handler assigns it immediately before
	 * showDialog(0).
	 */
	private int helpStringId;
	private Spinner transactionTypeSpinner;

	/**
	 * Items for dialog 1, filled at the end of onCreate.
	 */
	String[] copyTargets;

	/**
	 * Attached to the transaction type spinner in onCreate.
	 */
	private AdapterView.OnItemSelectedListener typeSelectedListener = new TemplateAreaSelectListener(
			this);

	/**
	 * Reads one block's three views and stores {show, title, value} as a JSON string under name
	 * for the current company. If building the JSON throws, the empty string is stored instead.
	 */
	private void saveBlock(String name, int labelId, int templateId,
			int showTempateId) {
		EditText labelView = (EditText) findViewById(labelId);
		EditText templateView = (EditText) findViewById(templateId);
		CheckBox showTemplateView = (CheckBox) findViewById(showTempateId);

		String label = AppUtils.getText(labelView);
		String template = AppUtils.getText(templateView);
		boolean show = showTemplateView.isChecked();

		String value = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("show", show);
			jsonObject.put("title", label);
			jsonObject.put("value", template);
			value = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		session.saveSetting(sessionState.getCompanyId(), name, value);
	}

	/**
	 * Reads the setting from sessionState and falls back to defaultValue when it is empty; when
	 * both are empty, all three views are cleared. The keys are read in the order show, title,
	 * value, so a failure part way leaves earlier results in place.
	 */
	private void loadBlock(String name, int labelId, int templateId,
			int showTemplateId, String defaultValue) {
		EditText labelView = (EditText) findViewById(labelId);
		EditText templateView = (EditText) findViewById(templateId);
		CheckBox showTemplateView = (CheckBox) findViewById(showTemplateId);

		String label = "";
		String value = sessionState.getSetting(name);

		if (AppUtils.isEmpty(value)) {
			value = defaultValue;
		}

		boolean show = false;

		if (AppUtils.isNotEmpty(value)) {
			try {
				// JSONTokener accepts lenient JSON, such as unquoted keys and single-quoted
				// strings, which the bill-to default built in populateBlocks relies on.
				JSONObject jsonObject = (JSONObject) new JSONTokener(value)
						.nextValue();
				show = jsonObject.getBoolean("show");
				label = jsonObject.getString("title");
				value = jsonObject.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
				// Only value is reset here; show and label keep whatever was read before the
				// failing key.
				value = "";
			}
		} else {
			label = "";
			show = false;
			value = "";
		}

		labelView.setText(label);
		templateView.setText(value);
		showTemplateView.setChecked(show);
	}

	/**
	 * Loads all four blocks for the spinner's current type. For example, a type whose watermark
	 * key is t reads co_tpl_blk_billto_t, co_tpl_blk_shipto_t, co_tpl_blk_pays_t and
	 * co_tpl_blk_other_t. Only bill-to has a default; the others pass null, so they come up empty
	 * until saved.
	 */
	protected final void populateBlocks() {
		String type = (String) transactionTypeSpinner.getSelectedItem();
		String t = AppUtils.getWatermarkKey(this, type);

		// The default is shown, titled with the quoted billToTemplate, and its value is two tags;
		// the Java "\\n" becomes the JSON escape \n, which parses to a real newline between them.
		loadBlock("co_tpl_blk_billto_" + t, R.id.print_billto_label,
				R.id.print_billto, R.id.print_show_billto,
				"{show:true,title:" + JSONObject.quote(billToTemplate)
						+ ",value:'{CUSTOMER.NAME}\\n{TNX.BILLTO}'}");

		loadBlock("co_tpl_blk_shipto_" + t, R.id.print_shipto_label,
				R.id.print_shipto, R.id.print_show_shipto, null);

		loadBlock("co_tpl_blk_pays_" + t, R.id.print_paydetails_label,
				R.id.print_paydetails, R.id.print_show_paydetails, null);

		loadBlock("co_tpl_blk_other_" + t, R.id.print_otherinfo_label,
				R.id.print_otherinfo, R.id.print_show_otherinfo, null);
	}

	/**
	 * Help handlers differ only in the resource they select before opening dialog 0.
	 */
	public void onBillToHelpClick(View view) {
		helpStringId = R.string.help_tags_billto;
		showDialog(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_printing_otherareas);
		// Keeps the soft keyboard hidden when the screen opens, even though it starts on text
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle("Other template areas");

		if (savedInstanceState != null) {
			// Restores the help resource so a help dialog rebuilt after recreation shows the same
			// text.
			helpStringId = savedInstanceState.getInt("helpResource");
		}

		billToTemplate = AppUtils.defaultIfEmpty(
				sessionState.getSetting("co_tpl_sale_billto"),
				getString(R.string.data_tpl_txt_billto));

		// Transaction Type Spinner
		transactionTypeSpinner = (Spinner) findViewById(R.id.print_trantype);
		transactionTypeSpinner.setOnItemSelectedListener(typeSelectedListener);

		// Preselect the transaction type passed in the intent
		String type = getIntent().getStringExtra("type");

		// The intent extra holds a watermark key, not a display name, so each entry of
		// print_trantypes is converted before comparing. The first match is selected, and with no
		// match the spinner keeps its default item.
		if (AppUtils.isNotEmpty(type)) {
			String[] tranTypes = getResources().getStringArray(
					R.array.print_trantypes);

			for (int i = 0; i < tranTypes.length; i++) {
				if (type.equals(AppUtils.getWatermarkKey(this, tranTypes[i]))) {
					transactionTypeSpinner.setSelection(i);
					break;
				}
			}
		}

		// Runs after the preselection so the blocks match the type passed in.
		populateBlocks();
		copyTargets = AppUtils.getTagNames(session,
				sessionState.getCompanyId(), 7);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialog 0 is the help text and dialog 1 is the copy-target list.
		switch (id) {
		case 0:
			TextView helpTextView = new TextView(this);
			helpTextView.setText(getString(helpStringId));
			helpTextView.setTextSize(getResources().getDimension(
					R.dimen.text_size_medium));
			helpTextView.setPadding(10, 10, 10, 10);

			ScrollView helpScrollView = new ScrollView(this);
			helpScrollView.setFillViewport(true);
			helpScrollView.addView(helpTextView);
			helpScrollView.setBackgroundColor(0xFFFFFFFF);
			dialog = new AlertDialog.Builder(this)
					.setView(helpScrollView)
					.setPositiveButton(R.string.ok, new TemplateNoopListener(this))
					.create();
			break;

		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select to copy")
					.setItems(copyTargets, new TemplateCopyListener(this))
					.setPositiveButton(R.string.ok, new TemplateCancelListener(this))
					.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Resets the fields only; nothing is stored until onSaveClick. Bill-to gets billToTemplate as
	 * its title, the default tags text and a checked box, while the other three blocks are emptied
	 * and unchecked.
	 */
	public void onDefaultsClick(View v) {
		CheckBox showBillTo = (CheckBox) findViewById(R.id.print_show_billto);
		AppUtils.setEditTextValue(this, R.id.print_billto_label, billToTemplate);
		AppUtils.setEditTextValue(this, R.id.print_billto,
				getString(R.string.tags_default_otherareas_billto));
		showBillTo.setChecked(true);
		AppUtils.setEditTextValue(this, R.id.print_shipto_label, "");
		AppUtils.setEditTextValue(this, R.id.print_shipto, "");
		((CheckBox) findViewById(R.id.print_show_shipto)).setChecked(false);
		AppUtils.setEditTextValue(this, R.id.print_paydetails_label, "");
		AppUtils.setEditTextValue(this, R.id.print_paydetails, "");
		((CheckBox) findViewById(R.id.print_show_paydetails)).setChecked(false);
		AppUtils.setEditTextValue(this, R.id.print_otherinfo_label, "");
		AppUtils.setEditTextValue(this, R.id.print_otherinfo, "");
		((CheckBox) findViewById(R.id.print_show_otherinfo)).setChecked(false);
	}

	public void onOtherInfoClick(View view) {
		helpStringId = R.string.help_tags_otherinfo;
		showDialog(0);
	}

	public void onPayDetailsClick(View view) {
		helpStringId = R.string.help_tags_paydetails;
		showDialog(0);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Drops the cached help dialog from the managed set so the next showDialog(0) rebuilds it
		// through onCreateDialog with the current helpStringId. Without this, the first help text
		// would be reused.
		if (id == 0) {
			removeDialog(id);
		}
	}

	@Override
	public void onSaveClick(View v) {
		// Saves under the keys of whatever type is selected now, mirroring populateBlocks.
		String type = (String) transactionTypeSpinner.getSelectedItem();
		String t = AppUtils.getWatermarkKey(this, type);

		saveBlock("co_tpl_blk_billto_" + t, R.id.print_billto_label,
				R.id.print_billto, R.id.print_show_billto);

		saveBlock("co_tpl_blk_shipto_" + t, R.id.print_shipto_label,
				R.id.print_shipto, R.id.print_show_shipto);

		saveBlock("co_tpl_blk_pays_" + t, R.id.print_paydetails_label,
				R.id.print_paydetails, R.id.print_show_paydetails);

		saveBlock("co_tpl_blk_other_" + t, R.id.print_otherinfo_label,
				R.id.print_otherinfo, R.id.print_show_otherinfo);

		AppUtils.showToast(this, "Settings were saved");

		// loadBlock reads settings through sessionState rather than session, so the company state
		// is replaced after the writes.
		sessionState = session.loadCompany(sessionState.getCompanyId());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate.
		outState.putInt("helpResource", helpStringId);
	}

	public void onShipToHelpClick(View view) {
		helpStringId = R.string.help_tags_shipto;
		showDialog(0);
	}

	public void onTagsClick(View view) {
		showDialog(1);
	}
}
