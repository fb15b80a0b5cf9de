/*
 * Shows an HTML page from the current map's data/html directory in a WebView under a header title.
 * The page name comes from the "href" extra, and the title from "navtitle" or, when that is
 * absent, a string resource. The page is loaded, and a screen-open event tracked, only when the
 * name resolves inside that directory both as given and after percent-decoding. The ad image is
 * bound at creation and again on focus, and the back button closes the screen.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAbout extends Activity {
	WebView wvMain;
	ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_about);
		String fileName = getIntent().getStringExtra("href");
		String navTitle = getIntent().getStringExtra("navtitle");
		if (navTitle == null) {
			navTitle = getResources().getText(R.string.about_header_text)
					.toString();
		}
		((TextView) findViewById(R.id.header_text)).setText(navTitle);
		wvMain = (WebView) findViewById(R.id.web_view);
		wvMain.setWebViewClient(new MyWebViewClient(null, null, this, null));
		wvMain.getSettings().setLoadWithOverviewMode(true);
		wvMain.getSettings().setDomStorageEnabled(true);
		wvMain.getSettings().setUseWideViewPort(true);
		String htmlUrl = "file:///" + MainActivity.currentMapDir()
				+ "/data/html/" + fileName;
		String htmlDir = MainActivity.currentMapDir() + "/data/html";
		// String.valueOf turns a missing href into the text null, which names a file inside the
		// directory.
		String childName = String.valueOf(fileName);
		// Checking the decoded name as well rejects names whose percent escapes, once decoded,
		// would lead out of the directory.
		if (isInsideDir(htmlDir, childName)
				&& isInsideDir(htmlDir, Uri.decode(childName))) {
			wvMain.loadUrl("file:///" + MainActivity.currentMapDir()
					+ "/data/html/" + fileName);
			try {
				JSONObject props = new JSONObject();
				props.put("screen", "Details");
				props.put("html", htmlUrl);
				MainActivityTemplate.mixpanel.track("Screen opened", props);
			} catch (JSONException e) {
			}
		}
		ivBack = (ImageView) findViewById(R.id.ivBack);


		final ImageView adView = (ImageView) findViewById(R.id.advertise_img);
		AdsSpinner.setAdView(adView, this);
		AdsSpinner.updateAdView();
		adView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdsSpinner.activateAd();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			ImageView adView = (ImageView) findViewById(R.id.advertise_img);
			AdsSpinner.setAdView(adView, this);
			AdsSpinner.updateAdView();
			adView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdsSpinner.activateAd();
				}
			});
		}
		
	}
	
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. For example,
	 * base /m/data/html and child ../x.html give /m/data/x.html, which lacks the /m/data/html/
	 * prefix and is rejected. The added separator also rejects the directory itself and siblings
	 * such as html2, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String childName) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, childName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only the back button reacts; every other id falls through to default.
	 */
	public void onButtonClick(View view){
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;

		default:
			break;
		}
	}
}
