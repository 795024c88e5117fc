/*
 * Base for screens built on a plain Activity instead of the action-bar base: like that class,
 * onCreate makes the window fullscreen, reloads the saved username and sets context, and the same
 * airplane-mode check, keyboard, alert and navigation helpers are offered. It adds
 * validateCurrentUser, which turns a JSON login reply into a LoginBean and stores its id as the
 * current user. Its alert swaps one fixed exception message for the no-network text.
 */
package com.norrivex.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.LoginBean;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZTBaseNormalActivity extends Activity {

	protected static final int API_RESULT_OK = 0;
	protected static final int API_RESULT_ERROR = 1;
	/**
	 * Static and rewritten by each onCreate; separate from the field of the same name in
	 * ZTBaseActivity.
	 */
	public static String savedUsername = "";

	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;

	public TextView tvTitle;
	public CharSequence mTitle, mDrawerTitle;
	public ArrayList<String> mDrawerMenu;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		savedUsername = getSharedPreferences(
				"com.norrivex.android", Context.MODE_PRIVATE).getString(
				"username", "");

		context = this;
	}

	/**
	 * Returns true when airplane mode is on, after calling showAirplaneModeOnAlert, which does
	 * nothing unless a subclass overrides it.
	 */
	protected boolean checkAirplaneModeOn() {

		boolean isAirplaneModeOn = NorrivexUtil.isAirplaneModeOn(this);

		if (isAirplaneModeOn) {

			showAirplaneModeOnAlert();
		}
		return isAirplaneModeOn;
	}

	protected void showAirplaneModeOnAlert() {
	}

	protected void showKeyboardOnFocus(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * content is parsed into a JSONObject and written back to a string before Jackson maps it onto
	 * LoginBean. Any failure, such as malformed JSON or a field Jackson cannot map, is only
	 * printed and leaves lb null.
	 */
	protected void validateCurrentUser(String content) {

		LoginBean lb = null;
		ObjectMapper objMapper = new ObjectMapper();
		JsonFactory f = new JsonFactory();

		try {
			JSONObject jo = new JSONObject(content);
			JsonParser jp = f.createJsonParser(jo.toString());
			lb = objMapper.readValue(jp, LoginBean.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The id is stored under currentUser only when mapping worked and produced a non-null id;
		// otherwise any earlier stored value stays as it was.
		if ((lb != null) && (lb.getId() != null)) {

			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"currentUser", lb.getId());
		}

	}

	public void menuAction(int pos) {

	}

	public void getMessage(int id) {

	}

	protected void showAlert(String title, String message,
			String buttonString, int topImage, int titleColor,
			int titlePaddingTop, int titleVisibility, int messageVisibility,
			int rightButtonVisibility, int leftButtonVisibility) {

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, topImage,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(title);
		// An empty HTTP exception message means the network was unreachable
		if(message.equals("com.norrivex.android.exception.ZHttpException: "))
		{
		customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));
		}
		else
		{
			// The match above is exact, so any other text, including that prefix followed by
			// detail, is shown unchanged.
			customAlertDialog.setMessage(message);	
	
		}
		customAlertDialog.setTitleColor(titleColor);
		customAlertDialog.setTitlePaddingTop(titlePaddingTop);
		customAlertDialog.setTitleVisibility(titleVisibility);
		customAlertDialog.setMessageVisibility(messageVisibility);
		customAlertDialog.setRightButtonVisibility(rightButtonVisibility);
		customAlertDialog.setLeftButtonVisibility(leftButtonVisibility);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setPositiveButton(buttonString,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
					}
				});
		if (!isFinishing()) {
			customAlertDialog.show();
		}
	}

	/**
	 * packageContext must be an Activity, since it is cast and finished after the new screen
	 * starts.
	 */
	public void startActivityWithClearTop(Context packageContext,
			Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		((Activity) packageContext).finish();
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_right_out);
	}

	/**
	 * Unlike the three-argument version in ZTBaseActivity, always uses the slide-out transition
	 * and leaves the current screen running.
	 */
	public void startNormalActivity(Context packageContext,
			Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_right_out);
	}

}
