/*
 * Entry screen that applies the app language and, when a username and password are both stored,
 * forwards straight to ZDashboardActivity and finishes. The device's display language is saved as
 * "appLanguage" and read back. getLanguageCode maps that name to a code, and setLanguage applies
 * it to the default locale and the resource configuration before the layout is inflated, so the
 * screen's strings follow it. Otherwise the landing layout shows, with a web link that opens only
 * when a network is available.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.zervanttracker.R;

import java.util.Locale;

public class ZLandingPageActivity extends ZTBaseNormalActivity implements
		OnClickListener {

	private String devicelang;
	private String appLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		devicelang = Locale.getDefault().getDisplayLanguage();
		String userName = NorrivexUtil.getSharedPreference(
				getApplicationContext(), "username");
		final String passwordText=NorrivexUtil.getSharedPreference(getApplicationContext(), "password");
		NorrivexUtil.setSharedPreference(getApplicationContext(),
				"appLanguage", devicelang);
		// The value read back is the device language just written, so the English fallback below
		// runs only when that display name is empty.
		appLanguage = NorrivexUtil.getSharedPreference(getApplicationContext(),
				"appLanguage");
		if (appLanguage != null && !appLanguage.isEmpty()) {
			if (userName != null && !userName.isEmpty()) {
				if (passwordText != null
						&& !passwordText.isEmpty()) {
					getLanguageCode(appLanguage);
					Intent intent = new Intent(this,
							ZDashboardActivity.class);
					intent.putExtra("from", "Landing");
					// Clear-top with single-top reuses an existing dashboard instance and drops
					// the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					// Called after finish so the exit uses these animations instead of the default
					// ones.
					overridePendingTransition(R.anim.no_animation,
							R.anim.slide_right_out);
				} else
					getLanguageCode(appLanguage);
			} else {
				getLanguageCode(appLanguage);
			}
		} else {
			getLanguageCode("English");
		}
		setContentView(R.layout.landing_page);
		ImageView norrivexLogo = (ImageView) findViewById(R.id.norrivex_logo);
		if (norrivexLogo != null) {
			norrivexLogo.setAdjustViewBounds(true);
		}
		TextView webLink = (TextView) findViewById(R.id.text3);
		webLink.setOnClickListener(this);
	}

	/**
	 * "English" and "Deutsch" must match exactly, "Suomi" and "Svenska" ignore case, and French
	 * matches "Francais" or "français". Any other name leaves an empty code, which gives a Locale
	 * with no language.
	 */
	private void getLanguageCode(String devicelang) {
		String code = "";
		if (devicelang.equals("English"))
			code = "en";
		else if (devicelang.equalsIgnoreCase("Suomi"))
			code = "fi";
		else if (devicelang.equalsIgnoreCase("Svenska"))
			code = "sv";
		else if (devicelang.equals("Deutsch"))
			code = "de";
		else if (devicelang.equals("Francais") || devicelang.equals("français"))
			code = "fr";

		setLanguage(code);
	}

	private void setLanguage(String languageCode) {
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		// A new Configuration carries only the locale into updateConfiguration.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * To handle the signup screen click event.
	 * @param view signup
	 */
	public void signupClickHandler(View view) {
		Intent signupIntent = new Intent(this,
				ZSignupActivity.class);
		signupIntent.putExtra("from", "Landing");
		startActivity(signupIntent);
		// The landing screen finishes, so Back from sign-up does not return to it.
		finish();
	}

	/**
	 * To handle the sign in screen click event.
	 * @param view signin
	 */
	public void loginClickHandler(View view) {
		startActivityWithClearTop(this, ZSigninActivity.class);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text3:
			// The web view opens only with a network; otherwise a network-error alert is shown.
			if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
				Intent webIntent = new Intent(this, ZWebView.class);
				webIntent.putExtra("from", "Landing");
				startActivity(webIntent);
			} else {
				showAlert(
						getResources().getString(R.string.alert_network_error),
						getResources().getString(R.string.alert_no_network),
						getResources().getString(R.string.close_small),
						1,
						getResources().getColor(R.color.dialog_holo_blue), 1, 0,
						0, 0, View.GONE);
			}
			break;
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
