/*
 * Builds a three-tab information screen. The about tab renders an HTML asset into a TextView, and
 * the what's-new and license tabs render into WebViews. The click handlers open external pages
 * with VIEW intents.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

// show tabs for different info pages
public class InfoActivity extends BaseTabActivity {

	/**
	 * tabResId must be the id of a WebView in the layout; content is loaded as data of type
	 * text/html.
	 */
	private void loadHtml(String content,int tabResId){
		WebView webview = (WebView) this.findViewById(tabResId);
		webview.loadData(content, "text/html", "utf-8");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_info);

		// add tabs and content
		TabHost tabHost = this.getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("about")
				.setIndicator(
						createTabIndicator(R.string.info_tab_about))
				.setContent(R.id.info_about_tab));
		tabHost.addTab(tabHost
				.newTabSpec("whatsnew")
				.setIndicator(
						createTabIndicator(R.string.info_tab_whatsnew))
				.setContent(R.id.info_whatsnew));
		tabHost.addTab(tabHost
				.newTabSpec("license")
				.setIndicator(
						createTabIndicator(R.string.info_tab_license))
				.setContent(R.id.info_license));

		// read readme and license files
		String eulaContent = AppUtils.readAsset(this,
				"eula.html");
		String txt = AppUtils.readAsset(this, "about.html");
		// The plain-text changelog is wrapped in pre and its newlines are turned into br tags, so
		// its line breaks survive HTML rendering.
		String changes = "<pre>"
				+ AppUtils.readAsset(this,
						"whats_new.txt").replaceAll("\n", "<br/>") + "</pre>";

		// load html
		this.loadHtml(eulaContent, R.id.info_license);
		this.loadHtml(changes, R.id.info_whatsnew);
		
		
		// load text html
		TextView ctrl = (TextView) findViewById(R.id.info_about);
		// Goes through Html.fromHtml into a TextView rather than a WebView, so only the basic tags
		// that call supports take effect.
		ctrl.setText(Html.fromHtml(txt));
	}

	public void onWebsiteClick(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri
				.parse("http://company.example")));
	}

	public void onSupportClick(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri
				.parse("http://apps.company.example/support")));
	}

	/**
	 * A market scheme link opens the store listing of another app in whatever handles that scheme.
	 */
	public void onMobilebizCoClick(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri
				.parse("market://details?id=com.example.salesapp")));
	}
}
