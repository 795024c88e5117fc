/*
 * Runs the sign-in screen. It checks the typed credentials and network state, then hands them to
 * ZSigninTask. The task reports back through validateLogin; on success getConfig runs, and if the
 * stored current user no longer matches the one read at onCreate, it wipes cached tables and
 * per-user preferences before opening the dashboard. The only state shared across these steps is
 * prvUserId, which is captured before any sign-in attempt.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.asynctask.ZSigninTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Accounts;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.Locale;

public class ZSigninActivity extends ZTBaseNormalActivity implements
		View.OnClickListener {

	/**
	 * Read in loginClickHandler and read again in validateLogin after a successful sign-in; both
	 * reads are trimmed.
	 */
	private EditText username;
	private EditText password;
	private String devicelang;
	/**
	 * Same object as this; validateLogin uses it as the context for writing shared preferences.
	 */
	private Context ctx;
	private ImageView imUserClear;
	private ImageView imPassClear;
	private InputMethodManager imm;
	/**
	 * Null means no "currentUser" preference existed when the screen opened; getConfig treats that
	 * as a first sign-in and only sets defaults.
	 */
	private String prvUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signin);

		ctx = this;
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		imUserClear = (ImageView) findViewById(R.id.im_clearUname);
		imPassClear = (ImageView) findViewById(R.id.im_clearPass);
		TextView signupLink = (TextView) findViewById(R.id.signupLink);

		username.clearFocus();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(username, InputMethodManager.SHOW_IMPLICIT);

		RelativeLayout userNameLayout = (RelativeLayout) findViewById(R.id.ll_username);
		RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.ll_password);

		userNameLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		signupLink.setOnClickListener(this);
		imUserClear.setOnClickListener(this);
		imPassClear.setOnClickListener(this);

		// remember the previously signed-in user to detect a user change later
		prvUserId = NorrivexUtil.getSharedPreference(ZSigninActivity.this,
				"currentUser");

		// The clear icon shows only while the field has text, so clearing the field hides it
		// again; INVISIBLE keeps the icon's layout space, which avoids a shift in the row.
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

					if (s != null && s.length()>0) {
						imUserClear.setVisibility(View.VISIBLE);
					} else {
						imUserClear.setVisibility(View.INVISIBLE);
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s != null && s.length()>0) {
					imPassClear.setVisibility(View.VISIBLE);
				} else {
					imPassClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Maps a display name to a code by exact match. "Deutsch" gives "de", but "english" or
	 * "deutsch" match nothing and give "". That empty code makes setLanguage build the root
	 * locale.
	 */
	private void getLanguageCode(String devicelang) {
		String code = "";

		if (devicelang.equals("English")) {
			code = "en";
		} else if (devicelang.equals("Suomi") || devicelang.equals("suomi")) {
			code = "fi";
		} else if (devicelang.equals("Svenska")
				|| devicelang.equals("svenska")) {
			code = "sv";
		} else if (devicelang.equals("Deutsch")) {
			code = "de";
		} else if (devicelang.equals("Francais")
				|| devicelang.equals("français")) {
			code = "fr";
		}
		setLanguage(code);
	}

	/**
	 * Sets both the JVM default locale and the base context's resource configuration, so strings
	 * loaded after this call resolve in the new language; views already inflated keep their text.
	 */
	private void setLanguage(String languageCode) {

		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		// The row layouts act as larger tap targets for focusing each field and raising the
		// keyboard.
		case R.id.ll_username:
			username.requestFocus();
			imm.showSoftInput(username, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.ll_password:
			password.requestFocus();
			imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.im_clearUname:
			// Setting null empties the field, which fires the watcher and hides the matching clear
			// icon.
			username.setText(null);
			username.requestFocus();
		break;
		case R.id.im_clearPass:
			password.setText(null);
			password.requestFocus();
			break;
		case R.id.signupLink:
			Intent signupIntent = new Intent(ZSigninActivity.this, ZSignupActivity.class);
			signupIntent.putExtra("from",
							"Login");
			startActivity(signupIntent);
			// Finishing here keeps sign-in out of the back stack; overridePendingTransition runs
			// after finish so that it sets this screen's exit animation.
			finish();
			overridePendingTransition(R.anim.no_animation, R.anim.slide_right_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Opens the landing page through the base helper; super.onBackPressed then finishes this
		// activity.
		startActivityWithClearTop(ZSigninActivity.this, ZLandingPageActivity.class);
		super.onBackPressed();
	}

	@Override
	public void onResume() {

		// Only the field that already has focus gets the keyboard, after a 100 ms post; if neither
		// field is focused, no keyboard is requested.
		if (username.hasFocus()) {
			username.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboardOnFocus(username);
				}
			}, 100);
		} else if (password.hasFocus()) {
			password.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboardOnFocus(password);
				}
			}, 100);
		}

		if (ZSigninTask.cd != null)
			ZSigninTask.cd.show();

		super.onResume();
	}

	public void loginClickHandler(View view) {
		String usernameText = username.getText().toString().trim();
		String passwordText = password.getText().toString().trim();

		// Network state is checked before any field check, so with no network the user sees the
		// network alert even when both fields are empty.
		if (NorrivexUtil.checkNetworkStatus(getApplicationContext()) == true) {
			// Checks run in order: both empty, username empty, password empty, then an inner
			// space. Because text is trimmed first, " abc " passes as "abc", while "ab c" is
			// rejected as an invalid password.
			if (usernameText.equals("") && passwordText.equals("")) {
				showAlert(
						getResources().getString(
								R.string.alert_login_error_title),
						getResources().getString(
								R.string.alert_enter_name_password),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			} else if (usernameText.equals("")) {
				showAlert(
						getResources().getString(
								R.string.alert_login_error_title),
						getResources().getString(R.string.alert_enter_name),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			} else if (passwordText.equals("")) {
				showAlert(
						getResources().getString(
								R.string.alert_login_error_title),
						getResources().getString(R.string.alert_enter_password),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			} else if (passwordText.contains(" ")) {
				showAlert(
						getResources().getString(
								R.string.alert_login_error_title),
						getResources().getString(R.string.alert_invalid_password),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			} else {
				ZSigninTask signinTask = new ZSigninTask(this);
				// Execution is asynchronous; the outcome comes back through validateLogin.
				signinTask.execute(usernameText, passwordText);
			}

		} else {
			showAlert(getResources().getString(R.string.alert_network_error),
					getResources().getString(R.string.alert_no_network),
					getResources().getString(R.string.close_small),
					1, getResources().getColor(
							R.color.dialog_holo_blue),
					1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
					View.GONE);

		}

	}

	/**
	 * Has three outcomes. A result whose ok text contains "true" counts as success, a non-null
	 * result without it counts as invalid credentials, and a null result shows the error's
	 * throwable text.
	 */
	public void validateLogin(ResponseData result, Response<String> error) {
		if (result != null
				&& result.getOk().toLowerCase(Locale.US).contains("true")) {

			// Runs before getConfig, which reads the "currentUser" preference to decide whether to
			// wipe.
			validateCurrentUser(result.getData().toString());
			getConfig();
			// These reads happen after getConfig has already called finish; the fields still hold
			// their text because finish does not tear the views down at once.
			String usernameText = username.getText().toString().trim();
			String passwordText = password.getText().toString().trim();

			NorrivexUtil.setSharedPreference(ctx,
					"username", usernameText);
			NorrivexUtil.setSharedPreference(ctx,
					"password", passwordText);

		} else if (result != null) {

			showAlert(
					getResources().getString(R.string.alert_login_error_title),
					getResources().getString(R.string.invaliduser),
					getResources().getString(R.string.close_small),
					1, getResources().getColor(
							R.color.dialog_holo_blue),
					1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
					View.GONE);

			ZLog.v(result.getMessage(), result.getMessage());

		} else {

			showAlert(
					getResources().getString(R.string.alert_login_error_title),
					error.getThrowable().toString(),
					getResources().getString(R.string.close_small),
					1, getResources().getColor(
							R.color.dialog_holo_blue),
					1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
					View.GONE);

		}
	}

	/**
	 * Opens the database and compares the user captured at onCreate with the current one, then
	 * starts the dashboard and closes this screen.
	 */
	public void getConfig() {
		ZDatabaseManager.init(ZSigninActivity.this);
		ZDatabaseManager db = ZDatabaseManager.getInstance();

		String currentUserId = NorrivexUtil.getSharedPreference(ZSigninActivity.this,
				"currentUser");
		
		// The comparison ignores case. Previous "A1" against current "a1" counts as the same user:
		// nothing is wiped and no defaults are reset. Previous "A1" against a null or different
		// current user wipes everything below.
		if (prvUserId != null
				&& prvUserId.equalsIgnoreCase(currentUserId) == false) {
			// Clears every cached entity type, including offline queues and sync status, so one
			// user's data never carries over to the next.
			db.wipeTableData(Event.class);
			db.wipeTableData(Customer.class);
			db.wipeTableData(Project.class);
			db.wipeTableData(Task.class);
			db.wipeTableData(Accounts.class);
			db.wipeTableData(com.norrivex.android.vo.Configuration.class);
			db.wipeTableData(ExpensePOJO.Expenses.class);
			db.wipeTableData(MileagePOJO.Mileage.class);
			db.wipeTableData(Dashboard.class);
			db.wipeTableData(RActivity.class);
			db.wipeTableData(SyncStatus.class);
			db.wipeTableData(OfflineAPI.class);
			db.wipeTableData(OfflineAPIParams.class);
			db.wipeTableData(OfflineTaskData.class);
			
			
			// Removes timer and selection state that belongs to the previous user.
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"startTime");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"selectedCustomer");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"selectedProject");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"selectedTask");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"selectedProduct");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(),
					"timeSwapBuff");
			
			// After a wipe, the timer interval and app language go back to their defaults, the
			// same values a first sign-in gets.
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"timerInterval",
					getResources().getString(R.string.time_interval_15));
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"appLanguage",
					getResources().getString(R.string.language_en));
		}else if(prvUserId == null){
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"timerInterval",
					getResources().getString(R.string.time_interval_15));
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"appLanguage",
					getResources().getString(R.string.language_en));
			
		}
		
		Intent intent = new Intent(ZSigninActivity.this,
				ZDashboardActivity.class);
		intent.putExtra("from", "Signin");
		// CLEAR_TOP with SINGLE_TOP reuses an existing dashboard instance and drops any screens
		// above it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.no_animation, R.anim.slide_right_out);

	}
}
