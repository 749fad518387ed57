/*
 * Edits the company logo settings: a web address or Dropbox path, a local file path, and a width
 * and height for each. Picking and uploading go to a CompanyLogoHelper, which receives this
 * activity's results and dialog ids and reports back through the LogoUploadCallback methods. A
 * Dropbox path is shown with a "Dropbox" prefix; onSaveClick strips it again and passes false as
 * the last argument to updateCompanyLogo, writing all six values in one update.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CompanyLogoDropboxActivity extends BaseActivity implements LogoUploadCallback {

	Long companyId;
	/**
	 * Built in onCreate; onActivityResult, onCreateDialog and onSelectLogoClick all delegate to
	 * it.
	 */
	private CompanyLogoHelper logoHelper;

	private EditText logoUrlEdit;
	private EditText logoPathEdit;

	/**
	 * onSaveClick removes this prefix only when a "/" follows it, so "/logos/a.png" shows as
	 * "Dropbox/logos/a.png" and is saved back as "/logos/a.png".
	 */
	@Override
	public final void setLogoUrl(String logoUrl) {
		logoUrlEdit.setText("Dropbox" + logoUrl);
	}

	@Override
	public final void setLogoFileName(String logoFileName) {
		logoPathEdit.setText(logoFileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A picked photo (12651) goes to the helper only. 9273510 (logo from a web address)
		// fills the fields and falls through to the helper, which ignores it.
		case 12651:
			logoHelper.onActivityResult(requestCode, resultCode, data);
			break;

		case 9273510:
			// Only a successful result with data overwrites both fields; a cancel leaves them as
			// they were.
			if (resultCode == RESULT_OK && data != null) {
				String logoFilePath = data.getStringExtra("logofilepath");
				String logoUrl = data.getStringExtra("logourl");

				logoUrlEdit.setText(logoUrl);
				logoPathEdit.setText(logoFilePath);
			}
			// falls through

		case 891902:
			logoHelper.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_company_logo);
		setTitle(R.string.title_company_logo);
		logoHelper = new CompanyLogoHelper(this, preferences, sessionState);

		logoUrlEdit = (EditText) findViewById(R.id.ps_companylogo_url);
		logoPathEdit = (EditText) findViewById(R.id.ps_companylogo_local);
		companyId = sessionState.getCompanyId();

		String logoUrl = sessionState.getSetting("co_dbox_logo");
		// A logo in Dropbox shows as "Dropbox" followed by its path (as setLogoUrl does), so
		// onSaveClick knows it again; otherwise the session logo URL is shown.
		if (AppUtils.isBlank(logoUrl)) {
			logoUrl = sessionState.getLogoUrl();
		} else {
			logoUrl = "Dropbox" + logoUrl;
		}
		logoUrlEdit.setText(logoUrl);
		logoPathEdit.setText(sessionState.getLogoLocalPath());

		Button uploadButton = (Button) findViewById(R.id.ps_logoupload_btn);

		// The no-logo message is hidden and the button reads "Change my logo" when the URL or the
		// local path is set.
		if (!AppUtils.isBlank(sessionState.getLogoUrl())
				|| !AppUtils.isBlank(sessionState.getLogoLocalPath())) {
			AppUtils.setViewVisible(this, R.id.co_logo_no_logo_yet_msg, false);
			uploadButton.setText("Change my logo");
		}

		// These four fields are filled from the session here and read back by the same ids in
		// onSaveClick.
		EditText editText = (EditText) findViewById(R.id.ps_companylogo_url_width);
		editText.setText(sessionState.getLogoUrlWidth());

		editText = (EditText) findViewById(R.id.ps_companylogo_url_height);
		editText.setText(sessionState.getLogoUrlHeight());

		editText = (EditText) findViewById(R.id.ps_companylogo_sdcard_width);
		editText.setText(sessionState.getLogoLocalWidth());

		editText = (EditText) findViewById(R.id.ps_companylogo_sdcard_height);
		editText.setText(sessionState.getLogoLocalHeight());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The four helper ids all go to createDialog with the same id; any other id goes to the
		// platform default.
		Dialog dialog = null;
		switch (id) {
		case 16256:
			dialog = logoHelper.createDialog(id);
			break;

		case 18937:
			dialog = logoHelper.createDialog(id);
			break;

		case 982348:
			dialog = logoHelper.createDialog(id);
			break;

		case 378922:
			dialog = logoHelper.createDialog(id);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onSaveClick(View view) {
		EditText editText = (EditText) findViewById(R.id.ps_companylogo_url);
		String logoUrl = AppUtils.getText(editText);
		boolean isDropboxUrl = false;
		// Only text starting "Dropbox/" counts as Dropbox; anything else is saved as typed, and
		// the last argument to updateCompanyLogo stays true.
		if(logoUrl.startsWith("Dropbox/")){
			logoUrl = logoUrl.replaceFirst("Dropbox", "");
			isDropboxUrl= true;
		}

		editText = (EditText) findViewById(R.id.ps_companylogo_local);
		String logoFilePath = AppUtils.getText(editText);

		editText = (EditText) findViewById(R.id.ps_companylogo_url_width);
		String urlimgw = AppUtils.getText(editText);

		editText = (EditText) findViewById(R.id.ps_companylogo_url_height);
		String urlimgh = AppUtils.getText(editText);

		editText = (EditText) findViewById(R.id.ps_companylogo_sdcard_width);
		String sdimgw = AppUtils.getText(editText);

		editText = (EditText) findViewById(R.id.ps_companylogo_sdcard_height);
		String sdimgh = AppUtils.getText(editText);

		// Widths and heights are saved as the raw text typed, empty included.
		ContentValues values = new ContentValues();
		values.put("co_lglocal", logoFilePath);
		values.put("co_lglocalheight", sdimgh);
		values.put("co_lglocalwidth", sdimgw);
		values.put("co_lgurl", logoUrl);
		values.put("co_lgurlheight", urlimgh);
		values.put("co_lgurlwidth", urlimgw);

		session.updateCompanyLogo(companyId, values, !isDropboxUrl);

		AppUtils.showToast(this, "Setting was saved");
		finish();
	}

	public void onSelectLogoClick(View view) {
		logoHelper.showLogoPicker();
	}
}
