/*
 * Shows a dashboard with four totals (expenses, mileage in km, other items, tracked hours), the
 * two newest recent activities, a running-timer icon and a period spinner. onCreate first applies
 * a UI locale taken from the device display language; setLanguage then calls loadIntialSet, which
 * builds the views. startDataFetch then either launches server tasks, when the "from" extra is
 * Landing, Signup or Signin, or fills the totals from ZDatabaseManager at once. The public methods
 * onConfigRecieved, validateLogin, validateCongif, setDashboard and setActivityList re-read the
 * database or rebuild the views. The field from stays set until setDashboard clears it, and only
 * then do spinner changes start fetches.
 */
package com.norrivex.android.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.norrivex.android.asynctask.ZConfigTask;
import com.norrivex.android.asynctask.ZCurrentSettingsTask;
import com.norrivex.android.asynctask.ZDashboardTask;
import com.norrivex.android.asynctask.ZGetRecentActivityTask;
import com.norrivex.android.asynctask.ZGetSettingTask;
import com.norrivex.android.asynctask.ZSigninTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZGPSService;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.UserInfo;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Dashboard Screen
 */

public class ZDashboardActivity extends ZTBaseActivity implements
		OnClickListener {

	private View dashboardView;
	/**
	 * Launch origin from the "from" intent extra; while non-null, spinner selections dismiss the
	 * progress dialog instead of fetching, and setDashboard resets it to null.
	 */
	private String from;
	private BroadcastReceiver reciever;
	ImageView imTimer;
	private IcsSpinner spActionbar;
	/**
	 * Period label sent to the timesheet and mileage list screens; it stays null until the spinner
	 * listener first fires.
	 */
	private String filter;
	/**
	 * Latest created instance, set in onCreate so other classes can reach it.
	 */
	public static ZDashboardActivity da;

	private ZDatabaseManager databaseManager;
	private String appLang;
	private String firstlanguage;
	/**
	 * Set by onConfigRecieved once a configuration with a user has been read.
	 */
	public static boolean iffirstlang = false;
	private String devicelang;
	public static String first_devicelang;
	public static String firsttimelang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationdrawer);
		da = this;
		context = ZDashboardActivity.this;
		ZChooseProjectActivity.pageflag = false;
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.content_frame);
		/**
		 * For initializing the dash board screen.
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dashboardView = inflater.inflate(R.layout.dashboard, null);
		contentView.addView(dashboardView,
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_layout);
		ZDatabaseManager.init(ZDashboardActivity.this);
		databaseManager = ZDatabaseManager.getInstance();

		devicelang = Locale.getDefault().getDisplayLanguage();
		// The display-language name is written and then read back, so appLang normally equals
		// devicelang and both branches below pass the same name.
		NorrivexUtil.setSharedPreference(getApplicationContext(), "appLanguage",
				devicelang);
		appLang = NorrivexUtil.getSharedPreference(getApplicationContext(),
				"appLanguage");
		initDrawerMenu(context.getResources().getString(
				R.string.app_dashboard_title));

		// Every branch ends in getLanguageCode, then setLanguage, then loadIntialSet, so the
		// layout and the logout receiver always exist before the rest of onCreate runs.
		if (appLang != null && appLang.isEmpty() == false) {
			if (!devicelang.equals(appLang))
				getLanguageCode(devicelang);
			else
				getLanguageCode(appLang);
		} else {
			getLanguageCode("English");
		}
		Log.d("LANG TEST", "DashB: onCreate :appLang :" + appLang);
		Log.d("LANG TEST", "DashB: onCreate :devicelang: " + devicelang);

		from = getIntent().getStringExtra("from");
		// Runs before the sign-in branch, so the config, settings and recent-activity tasks are
		// queued ahead of ZSigninTask.
		startDataFetch();

		if (from != null && from.equalsIgnoreCase("Landing")) {
			String username = NorrivexUtil.getSharedPreference(
					getApplicationContext(), "username");
			String password = NorrivexUtil.getSharedPreference(
					getApplicationContext(), "password");

			if (NorrivexUtil.checkNetworkStatus(ZDashboardActivity.this)) {
				ZSigninTask st = new ZSigninTask(ZDashboardActivity.this);
				st.execute(username, password);
			} else {
				// Without a network the stored credentials are not sent, and the layout is simply
				// rebuilt from local data.
				loadIntialSet();
			}
		} else {
			loadIntialSet();
		}

	}

	/**
	 * Maps a language display name to an ISO code, for example "Deutsch" gives "de"; an unknown
	 * name leaves the code empty, so setLanguage gets "".
	 */
	private void getLanguageCode(String applang) {

		String str_language = "";
		if (applang.equals("English"))
			str_language = "en";
		else if (applang.equals("Suomi") || applang.equals("suomi"))
			str_language = "fi";
		else if (applang.equals("Svenska") || applang.equals("svenska"))
			str_language = "sv";
		else if (applang.equals("Deutsch"))
			str_language = "de";
		else if (applang.equals("Francais") || applang.equals("fran\u00e7ais"))
			str_language = "fr";
		// For an empty code this builds new Locale(""), which the resources treat as no specific
		// language.
		setLanguage(str_language);
	}

	/**
	 * Locale.setDefault changes the process-wide default, which also affects later DecimalFormat
	 * output. This ends with loadIntialSet, so each language switch rebuilds the layout.
	 */
	private void setLanguage(String lang) {
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
		loadIntialSet();
	}

	private void loadIntialSet() {
		initLayout();
		// The logout receiver is registered by the first call only, the one onDestroy unregisters.
		if (reciever != null)
			return;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norrivex.ACTION_LOGOUT");
		reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(reciever, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// reciever is non-null here because onCreate always reaches loadIntialSet through
		// setLanguage.
		unregisterReceiver(reciever);
		super.onDestroy();
	}

	/**
	 * Ignores both arguments and only rebuilds the views; the receiver registration in
	 * loadIntialSet is skipped after the first call.
	 */
	public void validateLogin(ResponseData result, Response<String> error) {
		loadIntialSet();
	}

	/**
	 * Like validateLogin, the result is ignored and only the layout is rebuilt.
	 */
	public void validateCongif(Response<com.norrivex.android.vo.Configuration> result) {
		loadIntialSet();
	}

	/**
	 * Can run several times in one session (after each locale change, sign-in or config callback),
	 * so it re-finds every view and re-attaches listeners and a fresh spinner adapter each time.
	 */
	public void initLayout() {
		/* getting views from main layout */
		imTimer = (ImageView) findViewById(R.id.imageView3);
		// The icon starts hidden; getTimerStatus below shows it if ZTimerViewActivity.timerRunning is set.
		imTimer.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.timer_running));
		imTimer.setVisibility(View.INVISIBLE);

		String startTime = NorrivexUtil.getSharedPreference(getApplicationContext(),
				"startTime");
		// A stored "startTime" marks a running timer; timerRunning drives the icon here and in
		// getTimerStatus.
		if (startTime != null) {
			ZTimerViewActivity.timerRunning = true;
		} else {
			ZTimerViewActivity.timerRunning = false;
			imTimer.setVisibility(View.INVISIBLE);
		}

		// Applies the timerRunning flag set just above to the icon's visibility.
		getTimerStatus();
		/* dashboard page views */
		TextView expenseTitle = (TextView) dashboardView.findViewById(R.id.tv_expense_title);
		spActionbar = (IcsSpinner) findViewById(R.id.sp_actionbar);
		TextView mileageTitle = (TextView) dashboardView.findViewById(R.id.tv_mileage_title);
		TextView otherItemTitle = (TextView) dashboardView.findViewById(R.id.tv_otheritem_title);
		TextView trackedTimeTitle = (TextView) dashboardView.findViewById(R.id.tv_trackedtime_title);
		TextView dashExpenses = (TextView) dashboardView.findViewById(R.id.tv_dash_expenses);
		TextView dashMileage = (TextView) dashboardView.findViewById(R.id.tv_dash_mileage);
		TextView dashOtherItems = (TextView) dashboardView.findViewById(R.id.tv_dash_otheritems);
		TextView dashTrackedTime = (TextView) dashboardView.findViewById(R.id.tv_dash_trackedtime);
		TextView recentDate1 = (TextView) dashboardView.findViewById(R.id.tv_recent_date1);
		TextView recentDate2 = (TextView) dashboardView.findViewById(R.id.tv_recent_date2);
		TextView recentTitle1 = (TextView) dashboardView.findViewById(R.id.tv_recent_title1);
		TextView recentTitle2 = (TextView) dashboardView.findViewById(R.id.tv_recent_title2);
		TextView recentSeeMore = (TextView) dashboardView.findViewById(R.id.tv_recent_seemore);
		LinearLayout llDashTrackedtime = (LinearLayout) dashboardView.findViewById(R.id.ll_dash_trackedtime);
		LinearLayout llDashOthers = (LinearLayout) dashboardView.findViewById(R.id.ll_dash_others);
		LinearLayout llDashExpenses = (LinearLayout) dashboardView.findViewById(R.id.ll_dash_expenses);
		LinearLayout llDashMileage = (LinearLayout) dashboardView.findViewById(R.id.ll_dash_mileage);

		// The activity's onClick tells these targets apart by view id.
		llDashTrackedtime.setOnClickListener(this);
		llDashOthers.setOnClickListener(this);
		llDashExpenses.setOnClickListener(this);
		llDashMileage.setOnClickListener(this);
		imTimer.setOnClickListener(this);

		/* getting typeface */
		Typeface mediumType = ZTypeface.robotoMedium(context);
		Typeface lightType = ZTypeface.robotoLight(context);
		Typeface boldType = ZTypeface.robotoBold(context);

		/* setting typeface to the views */
		expenseTitle.setTypeface(mediumType);
		mileageTitle.setTypeface(mediumType);
		otherItemTitle.setTypeface(mediumType);
		trackedTimeTitle.setTypeface(mediumType);

		dashExpenses.setTypeface(boldType);
		dashMileage.setTypeface(boldType);
		dashOtherItems.setTypeface(boldType);
		dashTrackedTime.setTypeface(boldType);

		recentDate1.setTypeface(lightType);
		recentDate2.setTypeface(lightType);
		recentTitle1.setTypeface(mediumType);
		recentTitle2.setTypeface(mediumType);
		recentSeeMore.setTypeface(mediumType);

		/* setting adapter to the spinner */
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.dash_spinner_items)) {
			@Override
			public View getView(int position, View convertView,ViewGroup parent) {
				// simple_list_item_1 is a single TextView, so the casts below hold; only the
				// closed spinner gets the medium font at 17sp, while the dropdown rows use
				// actionbar_spinner_item.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(mediumType);
				((TextView) v).setTextSize(17.0f);
				return v;
			}
		};
		mAdapter.setDropDownViewResource(R.layout.actionbar_spinner_item);
		spActionbar.setAdapter(mAdapter);

		spActionbar.setSelection(0);

		spActionbar.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					IcsAdapterView<?> parent,
					View view, int position, long id) {

				// Position picks the server key: 0 month, 1 year, 2 lastyear, 3 uninvoiced; for
				// example position 2 sends "lastyear" while filter becomes "By Year", as it does
				// for every position except 0.
				String key = "month";
				filter = "By Month";
				switch (position) {
				case 0:
					key = "month";
					filter = "By Month";
					break;
				case 1:
					key = "year";
					filter = "By Year";
					break;
				case 2:
					key = "lastyear";
					filter = "By Year";
					break;
				case 3:
					key = "uninvoiced";
					filter = "By Year";
					break;
				default:
					break;
				}
				// Once setDashboard has cleared from, each selection starts a ZDashboardTask for
				// the chosen period; before that, an initial load is still running and its dialog
				// is closed here instead.
				if (from == null) {
					ZDashboardTask ct = new ZDashboardTask(
							ZDashboardActivity.this, key, false);
					ct.execute(new String());
				} else {
					ZCustomProgressDailogue prDailog = ZCustomProgressDailogue
							.getInstance(getApplicationContext());
					if (prDailog.isShowing()) {
						// Any exception from dismiss is swallowed, so a dialog whose window is
						// gone does not crash the selection.
						try {
							prDailog.dismiss();
						} catch (Exception e) {
						}
					}
				}
			}

			@Override
			public void onNothingSelected(
					IcsAdapterView<?> parent) {

			}

		});
		recentSeeMore.setOnClickListener(this);
	}

	private void startDataFetch() {
		Log.d("LANG TEST", "DashB: startDataFetch ");
		// Only these three origins start the server fetch; any other value, or none, fills the
		// screen from the local database right away.
		if (from != null
				&& (from.equalsIgnoreCase("Landing")
						|| from.equalsIgnoreCase("Signup") || from
							.equalsIgnoreCase("Signin"))) {
			// The four tasks are started one after another without waiting; each receives this
			// activity.
			ZConfigTask ct = new ZConfigTask(ZDashboardActivity.this);
			ct.execute(new String());
			ZGetSettingTask mt = new ZGetSettingTask(ZDashboardActivity.this);
			mt.execute(new String());
			ZCurrentSettingsTask cst = new ZCurrentSettingsTask(
					ZDashboardActivity.this, "");
			cst.execute(new String());
			ZGetRecentActivityTask rt = new ZGetRecentActivityTask(
					ZDashboardActivity.this, 30, false);
			rt.execute(new String());
		} else {
			setDashboard();
		}
	}

	/**
	 * Reads the stored configuration; when it has a user, switches the app to that user's language
	 * before requesting the monthly totals and checking the default settings.
	 */
	public void onConfigRecieved() {
		com.norrivex.android.vo.Configuration config = databaseManager.getConfiguration();
		if (config != null) {
			UserInfo user = config.getUser();
			if (user != null) {

				iffirstlang = true;
				try {

					// A missing user language falls back to ZGetSettingTask.defaultServerLanguage,
					// and a NullPointerException anywhere in this block falls back to "en".
					if (user.getLanguage() == null) {
						firsttimelang = ZGetSettingTask.defaultServerLanguage;
					} else {
						firsttimelang = user.getLanguage().toString().trim();
					}

				} catch (NullPointerException e) {
					firsttimelang = "en"; // falls back to English
				}
				Log.d("LANG TEST", "DashB: onConfigRecieved :lang :"
						+ firsttimelang);
				// Converts the code back to a display name, for example "sv" gives "Svenska"; for
				// an unmatched code firstlanguage keeps its previous value, which is null on the
				// first call.
				if (firsttimelang.equals("en"))
					firstlanguage = "English";
				else if (firsttimelang.equals("fi"))
					firstlanguage = "Suomi";
				else if (firsttimelang.equals("sv"))
					firstlanguage = "Svenska";
				else if (firsttimelang.equals("de"))
					firstlanguage = "Deutsch";
				else if (firsttimelang.equals("fr"))
					firstlanguage = "Fran\u00e7ais";
				NorrivexUtil.setSharedPreference(getApplicationContext(),
						"appLanguage", firstlanguage);
				// setLanguage rebuilds the layout under the new locale; firsttimelayout then
				// re-reads the title strings that were already showing.
				setLanguage(firsttimelang);

				firsttimelayout();

			}
		}

		// Runs whether or not a configuration or user was found.
		ZDashboardTask ct = new ZDashboardTask(ZDashboardActivity.this, "month",
				false);
		ct.execute(new String());

		// An empty or null default-settings list makes this line throw, and any exception in the
		// block shows the not-synced alert.
		try {
			SettingsDefault st = databaseManager
					.getAllDefaultSettings().get(0);
			String defaultdate = st.getDefaultDateValue();
			if (TextUtils.isEmpty(defaultdate)) {
				String defaultvalue = st.getDefaultDate();
			}
		} catch (Exception e) {
			showAlert();
		}
	}

	/**
	 * Sets the section titles and drawer title again from resources, because views filled before
	 * the locale change keep their old text.
	 */
	public void firsttimelayout() {
		/* dashboard page views */
		TextView trackedTimeTitle = (TextView) dashboardView
				.findViewById(R.id.tv_trackedtime_title);
		TextView otherItemTitle = (TextView) dashboardView
				.findViewById(R.id.tv_otheritem_title);
		TextView expenseTitle = (TextView) dashboardView
				.findViewById(R.id.tv_expense_title);
		TextView mileageTitle = (TextView) dashboardView
				.findViewById(R.id.tv_mileage_title);
		TextView latestActivity = (TextView) dashboardView.findViewById(R.id.textView2);
		TextView seemore = (TextView) dashboardView.findViewById(R.id.tv_recent_seemore);
		trackedTimeTitle.setText(context.getResources().getString(
				R.string.dash_trackedhrs_title));
		otherItemTitle.setText(context.getResources().getString(
				R.string.dash_otheritems_title));
		expenseTitle.setText(context.getResources().getString(
				R.string.dash_expense_title));
		mileageTitle.setText(context.getResources().getString(
				R.string.dash_mileage_title));
		latestActivity.setText(context.getResources().getString(
				R.string.latest_activity));
		seemore.setText(context.getResources().getString(
				R.string.see_all_activity));
		initDrawerMenu(context.getResources().getString(
				R.string.app_dashboard_title));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageView3:
			intent = new Intent(getApplicationContext(),
					ZTimerViewActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_dash_trackedtime:
			intent = new Intent(getApplicationContext(),
					ZTimesheetActivity.class);
			intent.putExtra("type", "timesheet");
			intent.putExtra("filter", filter);
			startActivity(intent);
			overridePendingTransition(R.anim.no_animation,
					R.anim.slide_right_out);
			break;
		case R.id.ll_dash_others:
			intent = new Intent(getApplicationContext(),
					ZTimesheetActivity.class);
			intent.putExtra("type", "others");
			intent.putExtra("filter", filter);
			startActivity(intent);
			overridePendingTransition(R.anim.no_animation,
					R.anim.slide_right_out);
			break;
		case R.id.ll_dash_expenses:
			startNormalActivity(getApplicationContext(),
					ZExpenseListActivity.class, true);
			break;
		case R.id.ll_dash_mileage:
			// While the GPS service is measuring, the tile opens the mileage screen, passing the
			// stored "mileageId" when one exists; otherwise it opens the mileage list with the
			// current filter.
			if (ZGPSService.isMeasuring) {
				String mileageId = NorrivexUtil.getSharedPreference(
						ZDashboardActivity.this, "mileageId");
				if (mileageId == null) {
					startNormalActivity(getApplicationContext(),
							ZMileageActivity.class, true);
				} else {
					Intent mileageIntent = new Intent(
							getApplicationContext(),
							ZMileageActivity.class);
					mileageIntent.putExtra("mileageid", mileageId);
					startActivity(mileageIntent);
				}

			} else {
				intent = new Intent(getApplicationContext(),
						ZMileageListActivity.class);
				intent.putExtra("filter", filter);
				startActivity(intent);
			}
			break;
		case R.id.tv_recent_seemore:
			startNormalActivity(getApplicationContext(),
					ZRecentListActivity.class, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Populating dashboard fields
	 * 
	 */
	public void setDashboard() {

		/*
		 * initializing view
		 */
		TextView dashExpenses = (TextView) dashboardView.findViewById(R.id.tv_dash_expenses);
		TextView dashMileage = (TextView) dashboardView.findViewById(R.id.tv_dash_mileage);
		TextView dashOtherItems = (TextView) dashboardView.findViewById(R.id.tv_dash_otheritems);
		TextView dashTrackedTime = (TextView) dashboardView.findViewById(R.id.tv_dash_trackedtime);

		/* setting values to the dashboard */
		ArrayList<Dashboard> dList = (ArrayList<Dashboard>) databaseManager
				.getDashboardFields();
		if (dList != null && !dList.isEmpty()) {
			Dashboard dashBoard = dList.get(0);
			if (dashBoard != null) {
				// Both formats follow the default locale set in setLanguage; for example an
				// expense total of "12.5" shows as "12.50" plus the currency code, and a mileage
				// of "3.27" shows as "3.3 km".
				DecimalFormat df = new DecimalFormat("0.00");
				DecimalFormat mf = new DecimalFormat("0.0");
				// Double.parseDouble throws on a null or non-numeric total, and nothing in this
				// method catches it.
				double sTotal = Double.parseDouble(dashBoard.getSumTotal());
				double eTotal = Double
						.parseDouble(dashBoard.getExpenseTotal());
				double mTotal = Double
						.parseDouble(dashBoard.getMileageTotal());
				double tTotal = Double.parseDouble(dashBoard.getHoursTotal());
				dashExpenses.setText(df.format(eTotal) + " "
						+ NorrivexUtil.getCurrencyCode(context));
				dashMileage.setText(mf.format(mTotal) + " km");
				dashOtherItems.setText(df.format(sTotal) + " "
						+ NorrivexUtil.getCurrencyCode(context));
				dashTrackedTime.setText(ZDateUtil.decimalTimetoHourMinutes(tTotal)
						+ " h");
			}
		}
		/* setting activity list */
		setActivityList();
		// Clearing from lets later spinner selections start their own ZDashboardTask.
		from = null;
	}

	/**
	 * Show alert dailog if no data fetched from server
	 * 
	 */
	public void showAlert() {
		// The dialog cannot be cancelled, so it stays open until one of its two buttons is
		// pressed.
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				ZDashboardActivity.this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(context.getResources().getString(
				R.string.alert_text));
		customAlertDialog.setMessage(context.getResources().getString(
				R.string.alert_not_synced));
		customAlertDialog.setTitleColor(context.getResources().getColor(
				R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setCancelable(false);
		customAlertDialog
				.setNegativeButton(
						context.getResources().getString(
								R.string.alert_try_again),
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								customAlertDialog.dismiss();
								// Setting from to "Landing" makes startDataFetch start the four
								// server tasks again instead of reading local data.
								from = "Landing";
								startDataFetch();
							}
						});
		customAlertDialog.setPositiveButton(
				context.getResources().getString(R.string.alert_close_app),
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						customAlertDialog.dismiss();
						// Ends the whole process, not just this activity.
						System.exit(0); // Close the application
					}
				});

		customAlertDialog.show();
	}

	/**
	 * Populating recent activity fields
	 * 
	 */
	public void setActivityList() {
		TextView recentDate1 = (TextView) dashboardView.findViewById(R.id.tv_recent_date1);
		TextView recentDate2 = (TextView) dashboardView.findViewById(R.id.tv_recent_date2);
		TextView recentTitle1 = (TextView) dashboardView.findViewById(R.id.tv_recent_title1);
		TextView recentTitle2 = (TextView) dashboardView.findViewById(R.id.tv_recent_title2);

		ArrayList<RActivity> rList = (ArrayList<RActivity>) databaseManager
				.getRecentActivity();
		if (rList != null && !rList.isEmpty()) {
			if (rList.size() >= 2) { // two or more items
				recentTitle1.setText(rList.get(0).getTranslation());
				recentTitle2.setText(rList.get(1).getTranslation());

				Date taskDate1 = ZDateUtil.stringToDate(
						rList.get(0).getInsertTime(), "yyyy-MM-dd HH:mm:ss");
				// An entry more than seven days old shows its absolute time ("yyyy-MM-dd HH:mm"),
				// for example one ten days old; newer ones show the text from
				// comparewithCurrentDate.
				if (ZDateUtil.daysDiffinday(new Date(), taskDate1) > 7) {
					String date = ZDateUtil.dateToString(taskDate1,
							"yyyy-MM-dd HH:mm");
					recentDate1.setText(date);
				} else
					recentDate1.setText(ZDateUtil.comparewithCurrentDate(taskDate1));

				Date taskDate2 = ZDateUtil.stringToDate(
						rList.get(1).getInsertTime(), "yyyy-MM-dd HH:mm:ss");
				if (ZDateUtil.daysDiffinday(new Date(), taskDate2) > 7) {
					String date = ZDateUtil.dateToString(taskDate2,
							"yyyy-MM-dd HH:mm");
					recentDate2.setText(date);
				} else
					recentDate2.setText(ZDateUtil.comparewithCurrentDate(taskDate2));
			} else { // only one item
				// With a single entry, the relative form is used whatever its age, and the second
				// row is blanked.
				Date taskDate1 = ZDateUtil.stringToDate(
						rList.get(0).getInsertTime(), "yyyy-MM-dd HH:mm:ss");
				recentDate1.setText(ZDateUtil.comparewithCurrentDate(taskDate1));
				recentTitle1.setText(rList.get(0).getTranslation());
				recentTitle2.setText("");
				recentDate2.setText("");
			}
		} else {
			recentTitle1.setText(getResources().getString(
					R.string.no_activities));
			recentDate1.setText("");
			recentTitle2.setText("");
			recentDate2.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Locale.getDefault().getDisplayLanguage();
		getTimerStatus();
		// isUpdated comes from the base activity; when set, the month totals and recent activity
		// are reloaded, the spinner returns to its first item, and the flag is cleared so the
		// reload happens once.
		if (isUpdated) {
			ZDashboardTask ct = new ZDashboardTask(ZDashboardActivity.this,
					"month", false);
			ct.execute(new String());
			spActionbar.setSelection(0);
			ZGetRecentActivityTask rt = new ZGetRecentActivityTask(
					ZDashboardActivity.this, 30, false);
			rt.execute(new String());
			isUpdated = false;
		}
	}

	/**
	 * Get timer status for updating timer icon
	 * 
	 */
	public void getTimerStatus() {
		// Looks up and styles the icon when initLayout has not yet run; in both cases visibility
		// follows ZTimerViewActivity.timerRunning.
		if (imTimer == null) {
			imTimer = (ImageView) findViewById(R.id.imageView3);
			imTimer.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.timer_running));
			if (ZTimerViewActivity.timerRunning) {
				imTimer.setVisibility(View.VISIBLE);
			} else {
				imTimer.setVisibility(View.INVISIBLE);
			}
		} else {
			if (ZTimerViewActivity.timerRunning) {
				imTimer.setVisibility(View.VISIBLE);
			} else {
				imTimer.setVisibility(View.INVISIBLE);
			}
		}
	}
}
