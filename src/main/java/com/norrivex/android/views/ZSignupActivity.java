/*
 * Collects a company name, email, password with confirmation, and a country for a new account,
 * checks them on the device, and starts ZSignupTask with them. onCreate routes taps on each row,
 * on the country field and on the clear buttons to onClick, and gives every text field a watcher
 * that shows its clear button. The country picker updates both the visible name and countryCode,
 * and only countryCode is sent. After a result reports success, validateSignup saves the user id
 * and credentials in shared preferences, and getConfig wipes local tables and session preferences
 * before opening the dashboard and finishing this screen.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.asynctask.ZSignupTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.interfaces.ZCountryPickerListener;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.LoginBean;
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
import com.norrivex.android.widget.ZCountryPicker;
import com.norrivex.zervanttracker.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable row and button that onCreate registers, so all
 * tap handling goes through the single switch in onClick.
 */
public class ZSignupActivity extends ZTBaseActivity implements View.OnClickListener {

	/**
	 * etCountry shows only the country name; the code that is actually submitted is kept
	 * separately in countryCode.
	 */
	private EditText companyName, email, password, confirmPassword, etCountry;
	/**
	 * Set in onCreate from NorrivexUtil.getCountryCode and replaced whenever the user picks a
	 * country in the picker.
	 */
	private String countryCode = null;
	/**
	 * from is read from the launching intent and decides where back navigation goes; devicelang is
	 * the display name of the default locale's language.
	 */
	private String from, devicelang;
	/**
	 * One picker instance is shared by both country click targets, and its listener is replaced on
	 * each tap.
	 */
	private ZCountryPicker picker;
	private InputMethodManager imm;
	private ImageView imCompanyNameClearBTN, imEmailClearBTN, imPasswordClearBTN, imConfirmPasswordClearBTN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		actionBar.hide();

		// The device language is stored under appLanguage here, but a successful signup later
		// overwrites it with language_en in getConfig.
		devicelang = Locale.getDefault().getDisplayLanguage();
		NorrivexUtil.setSharedPreference(getApplicationContext(),"appLanguage", devicelang);

		from=getIntent().getStringExtra("from");
		// The stored code is turned into a readable country name through the picker, so the field
		// starts out filled in.
		countryCode = NorrivexUtil.getCountryCode(this.getApplicationContext());
		picker = ZCountryPicker.newInstance("Select Country",this.getApplicationContext());

		companyName = (EditText)findViewById(R.id.company_name);
		email = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		confirmPassword = (EditText)findViewById(R.id.confirm_password);
		etCountry =(EditText)findViewById(R.id.etCountry);
		etCountry.setText(picker.getCountryNameByCode(countryCode));

		imCompanyNameClearBTN =(ImageView) findViewById(R.id.im_clearCompany);
		imEmailClearBTN = (ImageView)findViewById(R.id.im_clearEmail);
		imPasswordClearBTN = (ImageView)findViewById(R.id.im_clearPassword);
		imConfirmPasswordClearBTN = (ImageView)findViewById(R.id.im_clearConfirmPassword);

		RelativeLayout companyNameLayout = (RelativeLayout)findViewById(R.id.ll_company);
		RelativeLayout emailLayout = (RelativeLayout)findViewById(R.id.ll_email);
		RelativeLayout passwordLayout = (RelativeLayout)findViewById(R.id.ll_password);
		RelativeLayout confirmPasswordLayout = (RelativeLayout)findViewById(R.id.ll_confirm_password);
		RelativeLayout countryLayout =(RelativeLayout)findViewById(R.id.ll_country);

		// Focus is cleared first, then the keyboard is requested implicitly for the company field.
		companyName.clearFocus();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(companyName, InputMethodManager.SHOW_IMPLICIT);

		// Tapping anywhere in a row is handled like tapping its field: onClick focuses that field
		// and asks for the keyboard.
		companyNameLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		confirmPasswordLayout.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
		etCountry.setOnClickListener(this);
		imCompanyNameClearBTN.setOnClickListener(this);
		imEmailClearBTN.setOnClickListener(this);
		imPasswordClearBTN.setOnClickListener(this);
		imConfirmPasswordClearBTN.setOnClickListener(this);

		setTextWatcher(companyName,imCompanyNameClearBTN);
		setTextWatcher(email, imEmailClearBTN);
		setTextWatcher(password, imPasswordClearBTN);
		setTextWatcher(confirmPassword,imConfirmPasswordClearBTN);
	}

	/**
	 * Only onTextChanged does anything. Typing "a" gives length 1 and shows the button, and
	 * deleting back to an empty field hides it. INVISIBLE is used instead of GONE so the button
	 * keeps its space in the layout.
	 */
	private void setTextWatcher(final EditText editText, final ImageView clearBTN){
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s!=null && s.length()>0)
					clearBTN.setVisibility(View.VISIBLE);
				else
					clearBTN.setVisibility(View.INVISIBLE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The listener is set again on every tap. A selection shows the name, closes the dialog
		// and stores the code that signupClickHandler will send.
		case R.id.etCountry:
			picker.setListener(new ZCountryPickerListener() {
				@Override public void onSelectCountry(String name, String code) {
					etCountry.setText(name);
					picker.dismiss();
					countryCode = code;
				}
			});
			// The isVisible check keeps repeated taps from adding the same dialog fragment a
			// second time.
			if(!picker.isVisible()){
				picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
			}
			break;

		case R.id.ll_password:
			password.requestFocus();
			imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.ll_company:
			companyName.requestFocus();
			imm.showSoftInput(companyName, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.im_clearCompany:
			// Setting the text to null empties the field, which fires the watcher and hides the
			// clear button.
			companyName.setText(null);
			companyName.requestFocus();
			break;

		// Behaves exactly like the etCountry case, so tapping the row or the field opens the same
		// picker.
		case R.id.ll_country:
			picker.setListener(new ZCountryPickerListener() { 
				@Override public void onSelectCountry(String name, String code) {
					etCountry.setText(name);
					picker.dismiss();
					countryCode = code;
				}
			});
			if(!picker.isVisible()){
				picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
			}
			break;

		case R.id.ll_email:
			email.requestFocus();
			imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.im_clearEmail:
			email.setText(null);
			email.requestFocus();
			break;

		case R.id.im_clearPassword:
			password.setText(null);
			password.requestFocus();
			break;

		case R.id.ll_confirm_password:
			confirmPassword.requestFocus();
			imm.showSoftInput(confirmPassword, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.im_clearConfirmPassword:
			confirmPassword.setText(null);
			confirmPassword.requestFocus();
			break;
		}
	}

	/**
	 * Only the first focused field, checked in form order, gets the keyboard. The request is
	 * posted 100 ms later instead of being made directly in onResume.
	 */
	@Override
	public void onResume() {
		if(companyName.hasFocus()){
			companyName.postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardOnFocus(companyName);	
				}
			}, 100);

		} else if (email.hasFocus()) {
			email.postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardOnFocus(email);	
				}
			}, 100);

		} else if (password.hasFocus()) {
			password.postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardOnFocus(password);	
				}
			}, 100);

		} else if (confirmPassword.hasFocus()) {
			confirmPassword.postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardOnFocus(confirmPassword);	
				}
			}, 100);
		} 
		// super.onResume runs after the delayed requests are posted; they run later on the view's
		// message queue.
		super.onResume();
	}

	@Override
	public void onBackPressed(){
		// Only the exact value "Landing" leads back to the landing page; any other value opens the
		// sign-in screen. super.onBackPressed then closes this screen.
		if(from.equals("Landing")) {
			startActivityWithClearTop(this, ZLandingPageActivity.class);
		} else {
			startActivityWithClearTop(this, ZSigninActivity.class);
		}
		super.onBackPressed();	
	}

	public void signupClickHandler(View view) {
		// Every value is trimmed first, so a field holding only spaces counts as empty. For
		// passwords, trimming means " abc " is sent as "abc", and only spaces inside the text, as
		// in "ab c", fail the space check below.
		final String companyNameText = companyName.getText().toString().trim(),
				country = etCountry.getText().toString().trim(),
				emailText = email.getText().toString().trim(),
				passwordText = password.getText().toString().trim(),
				confirmPasswordText = confirmPassword.getText().toString().trim();

		//Check Network Connection
		if (NorrivexUtil.checkNetworkStatus(this.getApplicationContext())){
			if (companyNameText.equals("")){
				showAlert(getResources().getString(R.string.alert_signup_error_title),
						getResources().getString(R.string.alert_company_name),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (country.equals("")) {
				showAlert(getResources().getString(R.string.alert_signup_error_title),
						getResources().getString(R.string.alert_country_name),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (emailText.isEmpty()) {
				showAlert(getResources().getString(R.string.alert_signup_error_title), 
						getResources().getString(R.string.alert_enter_email),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (!NorrivexUtil.emailValidation(emailText)) {
				showAlert(getResources().getString(R.string.alert_signup_error_title), 
						getResources().getString(R.string.alert_email_incorrect),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (passwordText.isEmpty()) {
				showAlert(getResources().getString(R.string.alert_signup_error_title), 
						getResources().getString(R.string.alert_enter_password),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (passwordText.contains(" ")) {
				showAlert(getResources().getString(R.string.alert_signup_error_title), 
						getResources().getString(R.string.alert_invalid_password),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (confirmPasswordText.contains(" ")) {
				showAlert(getResources().getString(R.string.alert_signup_error_title), 
						getResources().getString(R.string.alert_invalid_password),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (!passwordText.equals(confirmPasswordText)) {
				showAlert(getResources().getString(R.string.alert_signup_error_title),
						getResources().getString(R.string.alert_password_match),
						getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else {
				// The task gets its arguments in the order company name, email, password, country
				// code.
				final ZSignupTask signupTask = new ZSignupTask(this);
				signupTask.execute(companyNameText, emailText, passwordText, countryCode);
			}	
		} else {
			showAlert(getResources().getString(R.string.alert_network_error),
					getResources().getString(R.string.alert_no_network),
					getResources().getString(R.string.close_small), 1, getResources()
					.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}			
	}
	
	/**
	 * Shows an alert only when the lowercased ok value contains "false". A null result, or any
	 * other ok value, does nothing here.
	 */
	public void validateSearchEmail(ResponseData result, Response<String> error) {
		// The match uses contains, not equals, so "False" or "FALSE" also counts once it is
		// lowercased with Locale.US.
		if(result != null && result.getOk().toLowerCase(Locale.US).contains("false")) {
			showAlert(getResources().getString(R.string.alert_signup_error_title), result.getMessage(),
					getResources().getString(R.string.close_small), 1, getResources()
					.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			ZLog.v("Signup Error",result.getMessage());
		}
	}

	/**
	 * Turns the raw string into a JSONObject, writes it back out to JSON, and maps that JSON into
	 * a LoginBean with Jackson. Any parse or mapping exception is only printed, so loginBean stays
	 * null and nothing is stored.
	 */
	protected void validateCurrentUser(String data) {
		final ObjectMapper mapper = new ObjectMapper();
		final JsonFactory f = new JsonFactory();
		JSONObject obj;
		LoginBean loginBean = null;
		try {
			obj = new JSONObject(data);
			final JsonParser jp= f.createJsonParser(obj.toString());
			loginBean = mapper.readValue(jp,LoginBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The currentUser preference is written only when both the bean and its id are present.
		if(loginBean != null && loginBean.getId() != null)
			NorrivexUtil.setSharedPreference(getApplicationContext(), "currentUser", loginBean.getId());
	}

	/**
	 * There are three outcomes: an ok value containing "true" completes the signup, any other
	 * non-null result shows the server's message, and a null result shows a generic error alert.
	 */
	public void validateSignup(ResponseData result, Response<String> error) {
		 if(result != null && result.getOk().toLowerCase(Locale.US).contains("true")) {
			ZLog.v("Signup",result.getData().toString());
			validateCurrentUser(result.getData().toString());
			// getConfig starts the dashboard and calls finish, but finish does not stop this
			// method, so the username and password below are still read and saved.
			getConfig();
			final String username= email.getText().toString().trim();
			final String password= this.password.getText().toString().trim();
			NorrivexUtil.setSharedPreference(getApplicationContext(), "username", username);
			NorrivexUtil.setSharedPreference(getApplicationContext(), "password", password);
		}else if (result != null) {
			// This branch uses a fixed English title, while the other alerts take their titles
			// from string resources.
			showAlert("Signup Error", result.getMessage(), getResources().getString(R.string.close_small), 1, getResources()
					.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			ZLog.v("Signup Error",result.getMessage());
		} else {
			showAlert(getResources().getString(R.string.alert_signup_error_title),
					getResources().getString(R.string.alert_signup_error),
					getResources().getString(R.string.alert_ok), 1,
					getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
    }
    
    /**
     * Wipes the local tables for events, customers, projects, tasks, expenses, configuration,
     * dashboard, activities, mileage, sync status and offline queues. It also removes timer and
     * selection preferences and resets the defaults, so the new account starts with no data left
     * from an earlier session.
     */
    public void getConfig(){
		// init must run before getInstance, so the manager has this context before any table is
		// wiped.
		ZDatabaseManager.init(this);
		final ZDatabaseManager dbManager=ZDatabaseManager.getInstance();
		dbManager.wipeTableData(Event.class);
		dbManager.wipeTableData(Customer.class);
		dbManager.wipeTableData(Project.class);
		dbManager.wipeTableData(Task.class);
		dbManager.wipeTableData(ExpensePOJO.Expenses.class);
		dbManager.wipeTableData(Configuration.class);
		dbManager.wipeTableData(Dashboard.class);
		dbManager.wipeTableData(RActivity.class);
		dbManager.wipeTableData(MileagePOJO.Mileage.class);
		dbManager.wipeTableData(SyncStatus.class);
		dbManager.wipeTableData(OfflineAPI.class);
		dbManager.wipeTableData(OfflineAPIParams.class);
		dbManager.wipeTableData(OfflineTaskData.class);


		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
		NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
		// Resets timerInterval to the 15-minute string and appLanguage to English. This replaces
		// the device language that onCreate saved.
		NorrivexUtil.setSharedPreference(getApplicationContext(),"timerInterval",getResources().getString(R.string.time_interval_15));
		NorrivexUtil.setSharedPreference(getApplicationContext(), "appLanguage",getResources().getString(R.string.language_en));

		final Intent intent = new Intent(ZSignupActivity.this,
				ZDashboardActivity.class);
		// Marks the dashboard launch with from set to "Signup", in the same way this activity
		// reads its own from extra.
		intent.putExtra("from", "Signup");
		// With CLEAR_TOP and SINGLE_TOP together, a dashboard already in the task is brought
		// forward: screens above it are removed, and it receives the intent through onNewIntent
		// instead of being created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// overridePendingTransition is called right after finish so the exit uses slide_right_out
		// instead of the default animation.
		finish();
		overridePendingTransition(R.anim.no_animation, R.anim.slide_right_out);
	}
}
