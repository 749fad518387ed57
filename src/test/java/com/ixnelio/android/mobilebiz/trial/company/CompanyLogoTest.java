/*
 * Checks that CompanyLogoActivity downloads a logo from a URL into the company folder. A JDK
 * HttpServer on a local port serves a few bytes at /logo.png. The test first sees a value that is
 * not a URL refused with a toast. It then saves the real address, waits for the screen to finish,
 * and finds a file named onlinelogo_*.png holding exactly png.length bytes under the company's
 * logo folder on external storage.
 */
package com.ixnelio.android.mobilebiz.trial.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyLogoActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyLogoTest {

	@Test
	public void logoIsDownloadedFromTheAddressGivenIntoTheCompanyFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] png = new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// Port 0 lets the system pick a free port, which getAddress() reads back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The length is sent in the headers so the body is exactly png.length bytes.
				exchange.sendResponseHeaders(200, png.length);
				OutputStream out = exchange.getResponseBody();
				out.write(png);
				out.close();
			}
		});
		server.start();
		try {
			CompanyLogoActivity screen = Robolectric.buildActivity(CompanyLogoActivity.class).setup().get();
			EditText url = (EditText) screen.findViewById(R.id.co_logo_url);
			url.setText("not an address");
			screen.findViewById(R.id.savebtn).performClick();
			assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast());

			url.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");
			screen.findViewById(R.id.savebtn).performClick();
			// Up to 300 rounds of 10 ms, idling the main looper each time so the download's
			// completion can finish the screen.
			for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The latest toast is the assertion message, so a failed download reports the screen's
			// reason.
			assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).getResultCode());
			Intent result = shadowOf(screen).getResultIntent();
			String name = result.getStringExtra("logofilepath");
			assertTrue(name.startsWith("onlinelogo_") && name.endsWith(".png"));
			CompanySettings company = ((MyApplication) screen.getApplication()).getDataStore().getCompanySettings();
			// The folder name comes from AppUtils.buildFolderName with the company id and name,
			// and is looked up under external storage.
			File folder = new File(Environment.getExternalStorageDirectory(),
					AppUtils.buildFolderName(screen, company.getCompanyId(), company.getCompanyName()));
			File saved = new File(new File(folder, "logo"), name);
			assertEquals(png.length, saved.length());
		} finally {
			// stop(0) shuts the server at once, and finally makes sure it runs even if an
			// assertion failed.
			server.stop(0);
		}
	}
}
