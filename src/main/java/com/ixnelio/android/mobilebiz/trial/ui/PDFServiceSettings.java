/*
 * Shows the PDF service selected in the application-wide PlanMap and offers to test or change it.
 * updateView enables the Test and Change buttons only when the device is online and the config was
 * obtained, and shows the status message otherwise. It runs in onCreate and again in every
 * onResume, so a connectivity change is picked up on return. switchToPdfService advances the
 * selection and reports the new name. testAccess checks connectivity and then SD card writability
 * before starting PdfServiceTestTask.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class PDFServiceSettings extends BaseActivity_ {

	PlanMap serviceConfig;
	private Button testButton;
	private Button changeButton;
	private TextView serviceIdView;
	private TextView statusMessageView;

	private void updateView() {
		// Without loaded PDF services there is nothing to test or change.
		serviceIdView.setText(serviceConfig != null ? serviceConfig.getSelectedName() : "");

		boolean inetAccess = AppUtils.isOnline(this) && serviceConfig != null;

		testButton.setEnabled(inetAccess);
		changeButton.setEnabled(inetAccess);

		// The status message is visible exactly when both buttons are disabled.
		int visibility = inetAccess ? View.GONE : View.VISIBLE;
		statusMessageView.setVisibility(visibility);
	}

	@Override
	protected final void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton(getString(R.string.ok), null);
		builder.create().show();
	}

	protected final void showServiceChoice() {
		// Shown through the support fragment manager under the tag "dialog".
		new PdfServiceChangeDialog(this).show(getSupportFragmentManager(), "dialog");
	}

	protected final void switchToPdfService() {
		// Dereferences serviceConfig without a null check, unlike updateView.
		serviceConfig.selectNext();
		updateView();
		showMessageDialog("Changed to PDF SERVICE "
				+ serviceConfig.getSelectedName()
				+ " \n\nTap on \"Test Access\" to see if you can connect.");
	}

	protected final void testAccess() {
		if (!AppUtils.isOnline(this)) {
			// Connectivity is checked before storage, so with both missing only the connection
			// alert appears.
			AppUtils.showAlert(
					this, "Internet connection is required.");
		} else {
			if (!AppUtils.isSdCardWritable()) {
				AppUtils.showAlert(this,
						"Cannot perform test. SD card is not available or writable.");
			} else {
				new PdfServiceTestTask(this).execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Screens.applyTheme(this);
		getSupportActionBar().setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		setContentView(R.layout.activity_pdfservice);
		setTitle("PDF Service");
		serviceIdView = (TextView) findViewById(R.id.pdfservice_id);
		statusMessageView = (TextView) findViewById(R.id.pdfservice_msg);

		// May be null; updateView handles that by blanking the name and disabling both buttons.
		serviceConfig = ((MyApplication) getApplication()).getAppSettings();

		testButton = (Button) findViewById(R.id.btn_test);
		testButton.setOnClickListener(new PdfServiceCheckListener(this));

		changeButton = (Button) findViewById(R.id.btn_change);
		changeButton.setOnClickListener(new PdfServiceChangeListener(this));

		updateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
}
