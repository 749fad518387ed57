/*
 * Downloads a company logo from a web address into the company's folder on external storage.
 * onSaveClick checks in turn that the field is not empty, that the text is a valid URL and that
 * the device is online, showing a toast and stopping at the first failure. It then creates the
 * folder and a file name and hands both, with the URL, to a LogoDownloadTask.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.apache.commons.validator.routines.UrlValidator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompanyLogoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_company_logo_url);
		setTitle(R.string.title_company_logo_url);
	}

	@Override
	public void onSaveClick(View view) {
		EditText logoUrlEdit = (EditText) findViewById(R.id.co_logo_url);
		String logoUrl = AppUtils.getText(logoUrlEdit);

		if (AppUtils.isNullOrEmpty(logoUrl)) {
			AppUtils.showToast(this, "Please enter a URL");
			return;
		}

		if (!new UrlValidator().isValid(logoUrl)) {
			AppUtils.showToast(this, "Please enter a valid URL");
			return;
		}

		if (!AppUtils.isOnline(this)) {
			AppUtils.showToast(this,
					"Internet connection is required");
			return;
		}

		File extCacheDir = null;
		// The per-company folder is made only when the card is mounted; otherwise extCacheDir
		// stays null and the save ends with the not-writable toast.
		if (AppUtils.isSdCardMounted()) {
			File extStorageDir = Environment.getExternalStorageDirectory();
			extCacheDir = new File(extStorageDir, AppUtils.buildFolderName(this,
					sessionState.getCompanyId(), sessionState.getCompanyName()));
			if (!extCacheDir.exists()) {
				extCacheDir.mkdirs();
			}
		}

		if (extCacheDir != null && extCacheDir.canWrite()) {
			File subdir = new File(extCacheDir, "logo");
			subdir.mkdirs();

			// yyMMddkkmm stamps the name to the minute with hours 1 to 24, so two saves in the
			// same minute with the same extension get the same name.
			String fileName = new SimpleDateFormat("yyMMddkkmm").format(new Date());

			// The extension follows the URL's ending in all lower or all upper case, with .jpeg
			// stored as .jpg: ".../logo.JPEG" gives onlinelogo_<stamp>.jpg, while ".webp", ".Png"
			// or a trailing query string gives no extension.
			if (logoUrl.endsWith(".jpg") || logoUrl.endsWith(".JPG")
					|| logoUrl.endsWith(".jpeg") || logoUrl.endsWith(".JPEG")) {
				fileName = "onlinelogo_" + fileName + ".jpg";
			} else if (logoUrl.endsWith(".gif") || logoUrl.endsWith(".GIF")) {
				fileName = "onlinelogo_" + fileName + ".gif";
			} else if (logoUrl.endsWith(".png") || logoUrl.endsWith(".PNG")) {
				fileName = "onlinelogo_" + fileName + ".png";
			} else if (logoUrl.endsWith(".bmp") || logoUrl.endsWith(".BMP")) {
				fileName = "onlinelogo_" + fileName + ".bmp";
			} else if (logoUrl.endsWith(".tiff") || logoUrl.endsWith(".TIFF")) {
				fileName = "onlinelogo_" + fileName + ".tiff";
			} else {
				fileName = "onlinelogo_" + fileName;
			}

			File file = new File(subdir, fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs(); // Make sure directory exists
			}
			LogoDownloadTask task = new LogoDownloadTask(this, logoUrl, file);
			task.execute();
		} else {
			AppUtils.showToast(this,
					"MobileBiz sdcard folder is not available or writable.");
		}
	}
}
