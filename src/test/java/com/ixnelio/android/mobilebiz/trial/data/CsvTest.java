package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.AboutTest;
import com.ixnelio.android.mobilebiz.trial.home.DashboardTest;
import com.ixnelio.android.mobilebiz.trial.services.ExportService;
import com.ixnelio.android.mobilebiz.trial.services.ImportService;
import com.ixnelio.android.mobilebiz.trial.ui.ExportCsvActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ImportCsvActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ImportMapperActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the service the screen started, as the system would. */
	private void runStartedService(Class<?> service) {
		Intent started = shadowOf(app).getNextStartedService();
		while (!service.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		if (service == ExportService.class) {
			Robolectric.buildService(ExportService.class, started).create().startCommand(0, 1);
		} else {
			Robolectric.buildService(ImportService.class, started).create().startCommand(0, 1);
		}
	}

	@Test
	public void exportCustomersWritesTheirRows() throws Exception {
		ManageDataTest.addCustomer(store, "Roe, Jane");
		ExportCsvActivity screen = Robolectric.buildActivity(ExportCsvActivity.class,
				new Intent(app, ExportCsvActivity.class).putExtra("recordtype", "customer")).setup().get();
		android.widget.Button type = (android.widget.Button) screen.findViewById(R.id.export_csv_recordtypebtn);
		assertEquals("Customers", type.getText().toString());
		type.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		screen.onDoExportClick(null);
		runStartedService(ExportService.class);
		final File dir = AppUtils.getExportDirectory(app);
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File[] files = dir.listFiles();
				return files != null && files.length == 1 && new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Roe, Jane");
			}
		});
		File file = dir.listFiles()[0];
		assertTrue(file.getName().matches("customers-\\d{6}-\\d{4}\\.csv"));
		String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split(System.getProperty("line.separator"));
		assertTrue(lines[0].startsWith(" ID\tNAME\tISCUSTOMER\tISVENDOR"));
		assertTrue(lines[1].contains("\tRoe, Jane\t") && lines[1].contains("jane@example.com"));
	}

	@Test
	public void importCustomersMappedByColumnNames() throws Exception {
		File csv = new File(AppUtils.getDataDir(app), "customers.csv");
		FileWriter out = new FileWriter(csv);
		out.write("NAME\tEMAIL\tCITY\nAcme Ltd\tbuy@acme.test\tLeeds\nBolt Co\tbolt@bolt.test\tYork\n");
		out.close();

		ImportCsvActivity screen = Robolectric.buildActivity(ImportCsvActivity.class,
				new Intent(app, ImportCsvActivity.class).putExtra("importtype", 1)).setup().get();
		// Before a file is chosen, every button that can be pressed does what its handler does
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		AboutTest.buttons(screen.getWindow().getDecorView(), buttons);
		for (android.widget.Button button : buttons) {
			if (button.isShown() && button.isEnabled()) {
				button.performClick();
			}
		}
		assertEquals("Customers and vendors", ((android.widget.Button) screen.findViewById(R.id.import_csv_recordtypebtn)).getText().toString());

		DashboardTest.button(screen.getWindow().getDecorView(), "Choose file").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		screen.findViewById(R.id.import_csv_datahandlingbtn).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

		screen.findViewById(R.id.import_csv_mapbtn).performClick();
		Intent toMapper = shadowOf(screen).getNextStartedActivityForResult().intent;
		ImportMapperActivity mapper = Robolectric.buildActivity(ImportMapperActivity.class, toMapper).setup().get();
		mapper.onAutoMapClick(null);
		mapper.onDoneClick(null);
		shadowOf(screen).receiveResult(toMapper, Activity.RESULT_OK, shadowOf(mapper).getResultIntent());

		assertTrue(screen.findViewById(R.id.btn_doimport).isEnabled());
		screen.findViewById(R.id.btn_doimport).performClick();
		runStartedService(ImportService.class);
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ManageDataTest.count(store, "entity") == 2;
			}
		});
		Cursor c = store.getReadableDatabase().rawQuery("SELECT email, city FROM entity WHERE entityid = ?", new String[] { "Bolt Co" });
		assertTrue(c.moveToFirst());
		assertEquals("bolt@bolt.test", c.getString(0));
		assertEquals("York", c.getString(1));
		c.close();
	}
}
