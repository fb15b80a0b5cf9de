/*
 * Lets the user leave a filters screen either by back, which finishes with no result set, or by
 * OK, which returns RESULT_OK with an empty intent to the caller. The advertising image is bound
 * in onCreate and again each time the window regains focus, and tapping it activates the current
 * ad.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;

public class FiltersActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filters);
		initView();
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

	private void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		okButton = (Button) findViewById(R.id.button_ok);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.button_ok) {
			// The result intent has no extras, so the caller learns only that OK was pressed.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * Rebinds and refreshes the ad image whenever this window gets focus back, not only at
	 * creation.
	 */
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
}
