/*
 * Displays one company's local HTML page in a WebView and lets the user step up and down through
 * the id list passed in by CatalogActivity. The intent extras "id", "pos" and "idList" set the
 * initial company, its index in the list and the list itself. Each step updates companyId and
 * reloads the page.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDescriptionActivity extends Activity {
	
	private WebView webView;
	private int companyId;
	private int companyPos;
	private int[] idList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_description);

		int cId = getIntent().getIntExtra("id", -1);
		webView = (WebView) findViewById(R.id.web_view);
		// The web view client is built with the initial company id from the intent.
		webView.setWebViewClient(new MyWebViewClient(new Long(cId), null, this, null));
		webView.getSettings().setLoadWithOverviewMode( true );
		webView.getSettings().setUseWideViewPort( true );
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The cache is cleared so pages from the local files are loaded fresh.
		webView.clearCache(true);
		companyId = getIntent().getIntExtra("id", -1);
		companyPos = getIntent().getIntExtra("pos", -1);
		idList = getIntent().getIntArrayExtra("idList");
		
		loadCompanyHTML();
		
		ImageView adView = (ImageView)findViewById( R.id.advertise_img );
		AdsSpinner.setAdView( adView, this);
		AdsSpinner.updateAdView();
				adView.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick( View arg0 ) {
								AdsSpinner.activateAd();
							}
				});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if( hasFocus ) {
			ImageView adView = (ImageView)findViewById( R.id.advertise_img );
			AdsSpinner.setAdView( adView, this);
			AdsSpinner.updateAdView();
					adView.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick( View arg0 ) {
									AdsSpinner.activateAd();
								}
					});
		}
	}
	
	private void loadCompanyHTML(){
		String htmlUrl = "file://" + MainActivity.currentMapDir() + "/data/html/" + companyId + ".html";
		Log.d("MY","URL: " + htmlUrl );
		webView.loadUrl( htmlUrl );
		try{ 
			JSONObject props = new JSONObject();
			props.put( "screen", "Details" );
			props.put( "html", htmlUrl );
			MainActivityTemplate.mixpanel.track( "Screen opened", props );
		} catch (JSONException e) {}
	}
	
	public void onButtonClick(View view){
		switch(view.getId()){
		case R.id.button_back:
			finish();
			break;
		case R.id.button_up:
			// A position of -1 means the company was not found in the list, and it disables both
			// up and down. Up moves to the previous index unless already at 0.
			if((companyPos>=0)&&(companyPos!=0)){
				companyId = idList[--companyPos];
				loadCompanyHTML();
			}
			break;
		case R.id.button_down:
			// Down moves to the next index unless already at the last one. With three ids, down
			// from pos 1 loads idList[2] and then stops.
			if((companyPos>=0)&&((companyPos+1)!=idList.length)){
				companyId = idList[++companyPos];
				loadCompanyHTML();
			}
			break;
		}
	}	
}
