/*
 * Displays and handles the settings screen: user name and email, app version, timer interval, app
 * language, pending offline requests, sync, logout and feedback. onCreate inflates the settings
 * layout into the drawer frame, applies the stored language and fills the views through
 * initLayout, which also runs again whenever the language is reapplied and on every resume. Clicks
 * route through onClick to a list selector dialog or to the offline sync chain. In that chain,
 * syncOfflineData and uploadFileResponse share apiList and the offlineCount cursor to send stored
 * requests one at a time. Choosing a language in the selector saves it, sets the locale and
 * relaunches the app.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCurrentSettingsTask;
import com.norrivex.android.asynctask.ZSetLanguageTask;
import com.norrivex.android.asynctask.ZSignoutTask;
import com.norrivex.android.asynctask.ZSyncTask;
import com.norrivex.android.asynctask.ZUploadFileTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.UserInfo;
import com.norrivex.android.vo.UserSettings;
import com.norrivex.zervanttracker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Activity contains all the views related to display contents and hanlders
 * of settings view.
 */
public class ZSettingsActivity extends ZTBaseActivity implements
		View.OnClickListener {
	/**
	 * Settings layout inflated once in onCreate and attached inside the drawer's content frame.
	 */
	private View settingsView;
	private String devicelang;
	/**
	 * Snapshot of stored offline requests, taken when a sync starts; offlineCount indexes into it.
	 */
	private ArrayList<OfflineAPI> apiList;
	private ZDatabaseManager databaseManager;
	ImageView imTimer;
	/**
	 * Two-letter code last chosen in the language selector, set after the locale change and
	 * relaunch are started.
	 */
	public static String nowlang;
	/**
	 * Stored language name, shared statically; it is reloaded from the preferences in onCreate and
	 * in initLayout, and onResume shows it.
	 */
	public static String appLanguage;

	@Override
	/**
	 * This method  is the entry point for the activity.
	 * This method will be invoked first time when the activity initiated.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationdrawer);
		// Read once here and not used by the rest of this class.
		devicelang = Locale.getDefault().getDisplayLanguage();
		appLanguage = NorrivexUtil.getSharedPreference(
				getApplicationContext(), "appLanguage");
		context = ZSettingsActivity.this;
		ZDatabaseManager.init(context);
		databaseManager = ZDatabaseManager.getInstance();
        actionBar      = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_settings);
        initDrawerMenu(getResources().getString(R.string.app_settings_title));
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.content_frame);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settingsView = layoutInflater.inflate(R.layout.settings, null);
        frameLayout.addView(settingsView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Applies the stored language, which also runs initLayout through setLanguage, so the
		// screen is initialized twice during creation.
		getLanguageCode(appLanguage);

		initLayout();
        
	}
	
	/**
	 * Maps a stored language name to its two-letter code and applies it. Both capitalized and
	 * lowercase spellings are accepted for Finnish, Swedish and French, e.g. "svenska" gives "sv".
	 * A name outside these cases leaves selectedLang as initialized.
	 */
	private void getLanguageCode(String lang) {
		String selectedLang = "";
		if (lang.equals("English")){
			selectedLang = "en";
        } else if (lang.equals("Suomi") || lang.equals("suomi")) {
        	selectedLang = "fi";
        } else if (lang.equals("Svenska") || lang.equals("svenska")) {
        	selectedLang = "sv";
        } else if (lang.equals("Deutsch")) {
        	selectedLang = "de";
        } else if (lang.equals("Francais") || lang.equals("français") || lang.equals("Français")) {
        	selectedLang = "fr";
        }
        setLanguage(selectedLang);
	}
	/**
	 * Makes the locale the JVM default and pushes it into the base context's resources, so later
	 * getString calls resolve in that language. It then rebuilds the views so their text is
	 * fetched again in the new language.
	 */
	private void  setLanguage(String selectedLang) {
		Locale locale = new Locale(selectedLang);
		Locale.setDefault(locale);
		
		Locale.getDefault().getDisplayLanguage();
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext()
		.getResources()
		.updateConfiguration(
				config,
				getBaseContext().getResources().getDisplayMetrics());

		initLayout();
	}
	
	/**This method initializes the views of the settings screen and
	 * sets their text.
	 */   
	public void initLayout() {
		// Every view is looked up again on each call, so this method can be rerun after a locale
		// change without any cached references.
		TextView tvUserName = (TextView) findViewById(R.id.user_name); 
		TextView tvUserId = (TextView) findViewById(R.id.user_id); 
		TextView tvTimer = (TextView) findViewById(R.id.timer_values_txt);
		TextView tvLanguage = (TextView) findViewById(R.id.language_txt);
		EditText etTimerInterval = (EditText) findViewById(R.id.timer_values);
		EditText etLanguage = (EditText) findViewById(R.id.language_list);
		TextView tvVersion1 = (TextView) findViewById(R.id.about_txt_line1); 
		TextView tvVersion2 = (TextView) findViewById(R.id.about_txt_line2);
		TextView tvVersiondate = (TextView) findViewById(R.id.about_txt_line3); 
		TextView tvVersiondateemail = (TextView) findViewById(R.id.about_txt_line4);
		ImageView imSync = (ImageView) findViewById(R.id.im_r1);
		imTimer = (ImageView) findViewById(R.id.imageView3);
		// The timer icon starts hidden, and getTimerStatus only ever makes it visible. The icon
		// therefore reflects the running flag at the moment of this call.
		imTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_running));
		imTimer.setVisibility(View.INVISIBLE);
		// Must run after imTimer is assigned above, because getTimerStatus dereferences it.
		getTimerStatus();
		LinearLayout llTimerVals = (LinearLayout) findViewById(R.id.ll_timer_values);
		LinearLayout llLanguage = (LinearLayout) findViewById(R.id.ll_language);
		LinearLayout llSync = (LinearLayout) findViewById(R.id.im_rll);
		Typeface regularTypeface = ZTypeface.robotoRegular(context);
		TextView offlineTXT = (TextView) findViewById(R.id.offline_txt);
		offlineTXT.setTypeface(regularTypeface);
		// Shows or hides the pending-offline banner for the current database contents.
		checkForOfflineData();
		tvUserName.setTypeface(regularTypeface);
		tvUserId.setTypeface(regularTypeface);
		tvTimer.setTypeface(regularTypeface);
		tvLanguage.setTypeface(regularTypeface);
		etTimerInterval.setTypeface(regularTypeface);
		etLanguage.setTypeface(regularTypeface);
		tvVersion1.setTypeface(regularTypeface);
		tvVersion2.setTypeface(regularTypeface);
		tvVersiondate.setTypeface(regularTypeface);
		tvVersiondateemail.setTypeface(regularTypeface);
		imSync.setBackgroundDrawable(getResources().getDrawable(R.drawable.syncronize_ico));
		imSync.setVisibility(View.VISIBLE);
		// Each of these views sends its clicks to onClick, which tells them apart by view id.
		imSync.setOnClickListener(this);
		imTimer.setOnClickListener(this);
		llSync.setOnClickListener(this);
		llTimerVals.setOnClickListener(this);
		llLanguage.setOnClickListener(this);
		etTimerInterval.setOnClickListener(this);
		etLanguage.setOnClickListener(this);
		tvVersiondateemail.setOnClickListener(this);
		
		com.norrivex.android.vo.Configuration configuration = databaseManager.getConfiguration();
		if(configuration!=null) {
			UserInfo usrInfo = configuration.getUser();
			if(usrInfo!=null) {
				// The displayed name comes from the static UserSettings field, not from usrInfo.
				// Only the email is read from the stored configuration's user, and both are set
				// only when a configuration with a user exists.
				tvUserName.setText(UserSettings.nam);
				tvUserId.setText(usrInfo.getEmail());
			}
		}
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Shows the version label followed by the version name and, in parentheses, the
			// version code.
			tvVersion2.setText(getResources().getString(R.string.version_text)+
					" "+versionName+"("+versionCode+")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		String selectedTimer = NorrivexUtil.getSharedPreference(
				getApplicationContext(), "timerInterval");
		appLanguage = NorrivexUtil.getSharedPreference(
				getApplicationContext(), "appLanguage");
		// An empty stored interval falls back to the 15-minute resource string for display;
		// nothing is saved here.
		if (!TextUtils.isEmpty(selectedTimer)) {
			etTimerInterval.setText(selectedTimer);
		}else{
			etTimerInterval.setText(getResources().getString(R.string.time_interval_15));
		}
		// Language picked on the first login
		if(ZDashboardActivity.iffirstlang==true){
			if(ZDashboardActivity.firsttimelang.equals("de")){
				etLanguage.setText("Deutsch");
			}else if(ZDashboardActivity.firsttimelang.equals("en")){
				etLanguage.setText("English");
			}else if(ZDashboardActivity.firsttimelang.equals("fi")){
				etLanguage.setText("Suomi");
			}else if(ZDashboardActivity.firsttimelang.equals("sv")){
				etLanguage.setText("Svenska");
			}else if(ZDashboardActivity.firsttimelang.equals("fr")){
				etLanguage.setText("Français");
			}
		}else{
		if (!TextUtils.isEmpty(appLanguage)) {
			// Stored lowercase names are replaced by the localized resource string. Any other
			// stored value, such as "English" or "Deutsch", is shown exactly as stored.
			if( appLanguage.equals("suomi")   ) {
				etLanguage.setText(getResources().getString(
						R.string.language_fi));
			} else if(appLanguage.equals("svenska")) {
				etLanguage.setText(getResources().getString(
						R.string.language_sv));
			} 
			else if(appLanguage.equals("français")) {
				etLanguage.setText(getResources().getString(
						R.string.language_fr));
			}
			else {
				etLanguage.setText(appLanguage);
			}
			
		} else {
			// Nothing stored yet, default to English
			etLanguage.setText(getResources().getString(
					R.string.language_en));
		}
	}
	}
	/**
	 * This method is to check for offline data and update text.
	 */
	private void checkForOfflineData() {
		// Shows how many requests are waiting in the offline table. The banner stays visible and
		// clickable only while at least one is stored.
		LinearLayout llOffText = (LinearLayout) findViewById(R.id.offline_txt_layout);
		
		TextView offlineTXT = (TextView) findViewById(R.id.offline_txt);
		ArrayList<OfflineAPI> apis = (ArrayList<OfflineAPI>) databaseManager.getOfflineAPI();
		if(apis!=null && !apis.isEmpty()) {
			llOffText.setVisibility(View.VISIBLE);
			llOffText.setOnClickListener(this);
			String offlineTXTold= getResources().getString(R.string.offline_text);
			// Puts the pending count in place of the "//" placeholder in the localized text; with
			// 3 stored requests, "//" becomes "3".
			String offlineTXTnew=offlineTXTold.replace("//", apis.size()+"");
			offlineTXT.setText(offlineTXTnew);
		} else {
			llOffText.setVisibility(View.GONE);
		}
	}
	@Override
	/**
	 * This method will work as a action listener. 
	 * This will be invoked when any view clicked on the activity.
	 */
	public void onClick(View view) {
		// The two fields are looked up on each click because the selector writes its chosen value
		// straight into them.
		EditText etTimerInterval = (EditText) findViewById(R.id.timer_values);
		EditText etLang = (EditText) findViewById(R.id.language_list);
		switch (view.getId()) {
		case R.id.im_r1:{
			if (NorrivexUtil.checkNetworkStatus(context)) {
				// Resets the cursor so that syncOfflineData's first increment lands on index 0.
				// The list is reread from the database so the sync sees every request stored so
				// far.
				offlineCount = -1;
				apiList = (ArrayList<OfflineAPI>) databaseManager.getOfflineAPI();
				syncOfflineData(null);
			} else {
				// Without a network connection, nothing is read or sent; only an alert is shown.
				showSyncAlert();
			}
			break;
		}
		case R.id.imageView3:{
			Intent intent = new Intent(getApplicationContext(),
					ZTimerViewActivity.class);
			startActivity(intent);

			break;
		}		
		// The sync icon, its row and the offline banner all start the same sync.
		case R.id.im_rll:{
			if (NorrivexUtil.checkNetworkStatus(context)) {
				offlineCount = -1;
				apiList = (ArrayList<OfflineAPI>) databaseManager.getOfflineAPI();
				syncOfflineData(null);
			} else {
				showSyncAlert();
			}
			break;
		}
		case R.id.ll_timer_values:
		case R.id.timer_values: {
			List<String> timeList = Arrays.asList(getResources().getStringArray(
							R.array.time_interval));
			showSelector(getResources().getString(R.string.timer_values),
					etTimerInterval, timeList);
			break;
		}
		case R.id.ll_language:
		case R.id.language_list: {
			// Clearing the first-login flag makes initLayout show the stored language from now on
			// instead of the first-login code.
			ZDashboardActivity.iffirstlang=false;
			List<String> languageList = Arrays.asList(getResources()
					.getStringArray(R.array.language_list));
			showSelector(getResources().getString(R.string.language), etLang,
					languageList);
			break;
		}
		// The about line opens an in-app web view tagged as coming from Settings, but only when
		// the network is available.
		case R.id.about_txt_line4:{
			if(NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
				Intent intent = new Intent(this, ZWebView.class);
				intent.putExtra("from", "Settings");
				startActivity(intent);
			} else {
				showAlert(
						getResources().getString(R.string.alert_network_error),   
						getResources().getString(R.string.alert_no_network),
						getResources().getString(R.string.close_small),1,
						getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			}
		
			break;
		}
		
		case R.id.offline_txt_layout: {
			if (NorrivexUtil.checkNetworkStatus(context)) {
				offlineCount = -1;
				apiList = (ArrayList<OfflineAPI>) databaseManager.getOfflineAPI();
				syncOfflineData(null);
			} else {
				showSyncAlert();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * This method stores the selected timer interval and language
	 * in the shared preferences.
	 * @param view : The clicked view.
	 */
	public void saveSettingsHandler(View view) {
		// Saves whatever text the two fields hold, without checking it against the selector lists.
		EditText etTimerInterval = (EditText) findViewById(R.id.timer_values);
		EditText etLang = (EditText) findViewById(R.id.language_list);
		NorrivexUtil.setSharedPreference(getApplicationContext(),
				"timerInterval", etTimerInterval.getText().toString());
	
		NorrivexUtil.setSharedPreference(getApplicationContext(),
				"appLanguage", etLang.getText().toString());
	}
	
	/**
	 * This is a generic method to list the values in a dialog.
	 * This will display selector as a list 
	 * This works as a dropdown selecter
	 * @param title : String value, represents the title of the dialog.
	 * @param editTextView : EditText Object to get the selected value.
	 * @param list : List of items, which needs to be listed as options
	 */
	public void showSelector(String title, EditText editTextView, final List<String> list) {

		
		// Dialog with no buttons and no message: the only way to pick is to tap a list item, which
		// dismisses it.
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1, R.style.Theme_CustomProgress);
		customAlertDialog.setTitle(title);
		customAlertDialog.setTitleColor(getResources().getColor(R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);

		ListView lv = new ListView(this);
		lv.setCacheColorHint(Color.TRANSPARENT);
		ZListViewAdapter adapter = new ZListViewAdapter(context, list, ZTypeface.robotoRegular(context));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped value goes into the field first, then the dialog title decides which
				// preference stores it. The title is compared without case against the two
				// resource strings.
				editTextView.setText(list.get(position));
				String lang = editTextView.getText().toString().trim();
				if (title.equalsIgnoreCase(getResources().getString(
						R.string.timer_values))) {
					NorrivexUtil.setSharedPreference(getApplicationContext(),
							"timerInterval", list.get(position));
				} else if (title.equalsIgnoreCase(getResources().getString(
						R.string.language))) {
					NorrivexUtil.setSharedPreference(getApplicationContext(),
							"appLanguage", list.get(position));
					// Calls the anonymous listener's own getLanguageCode, not the activity's, so
					// this path changes the locale and then relaunches the app.
					getLanguageCode(lang);

					NorrivexUtil.getSharedPreference(
							getApplicationContext(), "appLanguage");
				}

				customAlertDialog.dismiss();
			}
// Accepts only the capitalized names, e.g. "Suomi" gives "fi", while the lowercase "suomi" leaves
// the code as initialized. nowlang is set only after setLanguage has started the relaunch.
private void getLanguageCode(String lang) {

			   String selectedLang = "";
			   if (lang.equals("English")){
			            selectedLang = "en";
			        } else if (lang.equals("Suomi")) {
			            selectedLang = "fi";
			        } else if (lang.equals("Svenska")) {
			            selectedLang = "sv";
			        } else if (lang.equals("Deutsch")) {
			            selectedLang = "de";
			        } else if (lang.equals("Français")) {
			            selectedLang = "fr";
			        }
			        setLanguage(selectedLang);
			 nowlang=selectedLang;   
			   }
			// Starts the language task with the code, sets the default locale and resource
			// configuration, and then relaunches the app.
			private void  setLanguage(String selectedLang) {
				ZSetLanguageTask setLanguageTask = new ZSetLanguageTask(context, selectedLang);
				setLanguageTask.execute(new String[]{""});
				Locale locale = new Locale(selectedLang);
				Locale.setDefault(locale);
				 
					Configuration config = new Configuration();
					config.locale = locale;
				 
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());

				// Restart the app from its launcher activity so the new language is applied everywhere
				Intent i = getApplicationContext().getPackageManager()
						.getLaunchIntentForPackage(getApplicationContext().getPackageName());
				// CLEAR_TASK together with NEW_TASK removes the current task's activities, so the
				// app restarts from its launcher activity and every screen is built again in the
				// new language.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		
					
		});

		// The list fills the dialog's width and takes only the height its items need.
		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		customAlertDialog.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		EditText etLang = (EditText) findViewById(R.id.language_list);
		// The trimmed text is computed and discarded.
		etLang.getText().toString().trim();
		
		// Shows and applies the stored language again, which initLayout re-read from the
		// preferences.
		etLang.setText(appLanguage);
			getLanguageCode(appLanguage);
		initLayout();	
	}

	/**
	 * Signing out requires a network connection; otherwise only the network alert is shown.
	 */
	public void logoutClickHandler(View view) {

		if (NorrivexUtil.checkNetworkStatus(this)) {
			if(ZTimerViewActivity.timerRunning==true){
				// Clears the shared running flag that getTimerStatus reads.
				ZTimerViewActivity.timerRunning = false;
			}
			
			// Drops the stored server language before the sign-out task starts.
			NorrivexUtil.deleteSharedPreference(context, "defaultServerLanguage");
			ZSignoutTask signoutTask = new ZSignoutTask(this);
			signoutTask.execute();

		} else {
			showAlert(
					getResources().getString(R.string.alert_network_error),
					getResources().getString(R.string.alert_no_network),
					getResources().getString(R.string.close_small),1,
					getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		}
	}

	/**
	 * This method will be invoked as response from remote call to do log out from
	 * the application.
	 * @param result : ResponseData object,
	 *  Any error occured while the remote call to server while log out usecase
	 *  the error message will available in error Object. 
	 * @param error : Response object contains the Error message if any
	 */
	public void navigateOnLogout(ResponseData result, Response<String> error) {
		// Logout counts as successful only when the result's ok text contains "true", compared in
		// lowercase under the US locale; any other result, or a null one, leaves the user signed
		// in.
		if (null != result && result.getOk().toLowerCase(Locale.US).contains("true")) {
			// Clear all the stored values.
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"username", "");
			NorrivexUtil.setSharedPreference(getApplicationContext(),
					"password", "");
			// Stored credentials are blanked, the landing page is opened with clear-top, and a
			// logout broadcast is sent.
			startActivityWithClearTop(this, ZLandingPageActivity.class);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.norrivex.ACTION_LOGOUT");
			sendBroadcast(broadcastIntent);
		}
	}
	/**
	 * This method starts a task to fetch the current settings.
	 * @param result : defining Configuration object.
	 */
	public void validateCongif(Response<com.norrivex.android.vo.Configuration> result) {
		// Starts a fresh fetch of the current settings with an empty argument.
		ZCurrentSettingsTask ct = new ZCurrentSettingsTask(getApplicationContext(),
				"");
		ct.execute(new String());
	}
	/**
	 * Index into apiList of the request in flight; -1 means no request has been sent yet.
	 */
	private int offlineCount = -1;
	/**
	 * This method sends the stored offline API calls one after another.
	 * It is invoked again with the response of each call; when all calls
	 * are done the offline data is wiped and a data sync is started.
	 * @param response : Response of the previous call, or null to start.
	 */
	public void syncOfflineData(Response<String> response){
		// Each call moves the cursor one step, so on entry offlineCount-1 is the request whose
		// response arrives. Example with two stored requests: call with null, cursor 0, send #0;
		// response, cursor 1, delete #0 if successful, send #1; response, cursor 2, delete #1 if
		// successful, then wipe and sync.
		offlineCount++;
		// Only a successful response removes the finished request and its parameters from the
		// database. A failed one stays stored, but the cursor still moves on to the next request.
		if (response != null && response.isSuccess() && apiList != null && !apiList.isEmpty() && offlineCount-1<apiList.size()) {
			ZLog.e("id", apiList.get(offlineCount - 1).getId() + "");
			databaseManager.deleteOfflineAPI(apiList.get(offlineCount - 1).getId());
			databaseManager.deleteOfflineAPIParamsbyAPIID(apiList.get(offlineCount - 1).getId());
		}
		// More requests remain: rebuild the next request's parameters from the database. Only POST
		// requests carry stored parameters.
		if (apiList != null && !apiList.isEmpty()&&offlineCount<apiList.size()) {
			String filePath = null;
			ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
			OfflineAPI api = apiList.get(offlineCount);
			if(api.isMethodPost()){
				List<OfflineAPIParams> dataParamList = databaseManager.getOfflineAPIParams(
						"apiID", api.getId() + "");
				for (OfflineAPIParams params : dataParamList) {
					values.add(new BasicNameValuePair(params.getKey(), params.getValue()));
				}
			}
				
			
			// For expense create or update, a stored offlineFilePath parameter means the file is
			// uploaded first. uploadFileResponse then sends the request itself, leaving the cursor
			// where it is.
			if(api.getUrl().equalsIgnoreCase(ZApiUrl.REST_EXPENSE_UPDATE) || api.getUrl().equalsIgnoreCase(ZApiUrl.REST_EXPENSE_CREATE)){
			// An expense with a stored attachment uploads the file first
			if (null != values && !values.isEmpty()) {
				for (NameValuePair np : values) {
					if (np.getName().equalsIgnoreCase("offlineFilePath")) {
						filePath = np.getValue();
					}
				}
			}if ( null == filePath ) {
				ZSyncTask ct = new ZSyncTask(api.isMethodPost(), context, values,api.getUrl());
				ct.execute(new String());
			}else {
				ZUploadFileTask ct = new ZUploadFileTask(context, filePath);
				ct.execute(new String());
			}
			}else{
				ZSyncTask ct = new ZSyncTask(api.isMethodPost(), context, values,api.getUrl());
		     	ct.execute(new String());		     	
			}
		
		} else {
			// When the list is exhausted or empty, the offline task data is wiped and a full data
			// sync starts.
			databaseManager.wipeTableData(OfflineTaskData.class);
			doDataSync();
					
		}
		// Refreshes the banner after each step so the shown count matches what is still stored.
		checkForOfflineData();
	}
	/**This method will be invoked as response from  remote call of 
	 * uploadFileTask.
	 * @param result : Response holding the id of the uploaded file
	 */
	public void uploadFileResponse(Response<String> result){
		if (result.isSuccess()) {
			String receiptID = result.getResult();
			ZLog.e("receiptID", receiptID);
			OfflineAPI api = apiList.get(offlineCount);
			ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
			if (api.isMethodPost()) {
				List<OfflineAPIParams> dataParamList = databaseManager
						.getOfflineAPIParams("apiID",
								api.getId() + "");
				for (OfflineAPIParams params : dataParamList) {
					if (params.getKey().equalsIgnoreCase("offlineFilePath")) {
						values.add(new BasicNameValuePair("attachment.id", receiptID));
						// The stored file is removed once the server has returned an id for it.
						File f = new File(params.getValue());
					    if(f.exists()){
					      f.delete();
					    }
					} else {
						values.add(new BasicNameValuePair(params.getKey(), params.getValue()));
					}
					
				}
				// Stored parameters are deleted and written back with the file path replaced. If
				// this send fails, the request stays stored with the attachment id instead of the
				// file path.
				databaseManager.deleteOfflineAPIParamsbyAPIID(apiList.get(offlineCount).getId());
				for (OfflineAPIParams of : dataParamList) {
					if (of.getKey().equalsIgnoreCase("offlineFilePath")) {
						of = new OfflineAPIParams();
						of.setApiID(api.getId());
						of.setKey("attachment.id");
						of.setValue(receiptID);
					}
					databaseManager.addOfflineAPIParams(of);
				}
			}
			ZSyncTask ct = new ZSyncTask(api.isMethodPost(), context, values,api.getUrl());
			ct.execute(new String());
		}else{
			// On a failed upload, the unsuccessful result is passed on, so the request stays
			// stored and the chain moves to the next one.
			syncOfflineData(result);
		}
	}
	
	/**
	 * Alert shown when a sync is requested without a network connection. It has a single button
	 * that only dismisses it, and it is not shown while the activity is finishing.
	 */
	public void showSyncAlert() {
		

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(
				R.string.alert_network_error));
		customAlertDialog.setMessage(getResources().getString(
				R.string.alert_sync_data));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);

		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(
				context.getResources().getString(R.string.alert_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						customAlertDialog.dismiss();						
					}
				});

		if (!isFinishing())
			customAlertDialog.show();

	}
	/**
	 * Opens a chooser for a mailto intent addressed to the support address, with the subject and
	 * body taken from resources.
	 */
	public void feedbackClickHandler(View view){
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@helpdesk.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
        		getResources().getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, 
        		getResources().getString(R.string.email_body));
        startActivity(Intent.createChooser(emailIntent, 
        		getResources().getString(R.string.email_chooser)));
	}
	 /**
	  * Shows the timer icon when the shared running flag is set and does nothing otherwise;
	  * imTimer must already be assigned.
	  */
	 public  void getTimerStatus(){
			if(ZTimerViewActivity.timerRunning==true){
			Log.d("icon",ZTimerViewActivity.timerRunning+"");
			imTimer.setVisibility(View.VISIBLE);
			}
	}
}
