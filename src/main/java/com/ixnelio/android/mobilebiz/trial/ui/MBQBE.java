package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;

public class MBQBE extends BaseActivity {

	// Uploads the exported file to Dropbox under the export directory
	boolean uploadFile(com.dropbox.core.e.a_2 client, File file) throws Exception {
		boolean uploaded = false;
		if (file != null) {
			String dir = AppUtils.getExportDirectory(this, sessionState);
			String path = dir + "/" + file.getName();
			client.b().e(path).a(new FileInputStream(path), file.length());
			uploaded = true;
		}
		return uploaded;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qb_export);
	}

	public void onExportClick(View v) {
		IifExportTask task = new IifExportTask(this);
		task.execute();
	}

	public void onFromDateClick(View v) {

	}

	public void onSelectCustomersClick(View v) {

	}

	public void onToDateClick(View v) {

	}

}
