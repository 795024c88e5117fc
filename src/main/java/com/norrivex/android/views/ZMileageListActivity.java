/*
 * Shows the user's mileage entries in a pull-to-refresh list inside the navigation-drawer layout.
 * A spinner in the action bar picks the period (all entries, today, this week, this month or this
 * year), and a search field can narrow the results. On create it checks whether mileage has a
 * local sync status: if so it builds the views and loads rows from ZDatabaseManager, otherwise it
 * runs ZGetMileageTask, and postMileageResponse handles a fetch result. Every reload goes through
 * getAdapterData, which picks the query from the spinner position and fills eList; setListAdapter
 * then turns eList into display rows and the distance and price totals. initLayout must run before
 * getAdapterData, because it binds spActionbar and lv, which both later methods use.
 */
package com.norrivex.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZMileageListAdapter;
import com.norrivex.android.asynctask.ZGetMileageTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.MileagePOJO.Mileage;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ZMileageListActivity extends ZTBaseActivity implements OnClickListener{
	
	private Typeface robotoMedium;
	private Typeface robotoLight;
	private IcsSpinner spActionbar;
	/**
	 * Rows of the last query. getAdapterData replaces this list, setListAdapter reads it, and the
	 * item click handler indexes into it, so all three must see the same list.
	 */
	private ArrayList<Mileage> eList = new ArrayList<Mileage>();
	private View mileageListView;
	PullToRefreshListView pullToRefreshList;
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static ZMileageListActivity instance;
	public static boolean isUpdated = false;
	private double totalPrice = 0;
	private double totalQty = 0;
	private ListView lv;
	/**
	 * Mirrors whether the search bar is shown; onClick flips it together with the bar's
	 * visibility.
	 */
	private boolean isSearching = false;
	private InputMethodManager imm;
	private ZDatabaseManager dm;
	/**
	 * True until the spinner's first selection callback has run; the callback uses it to decide
	 * whether to save the choice.
	 */
	private boolean first = true;
	private String devicelang;
	private String appLanguage;
	private String filtertype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationdrawer);
		context = this;
		// The "filter" extra may be absent; TextUtils.isEmpty below treats null the same as an
		// empty string.
		filtertype = getIntent().getStringExtra("filter");
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		// The saved period is cleared on every create, so a later read of "mileagelist" returns
		// nothing until the user picks a period in the spinner.
		NorrivexUtil.deleteSharedPreference(context, "mileagelist");
		ZLog.e("set shared", "deleted");
		
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_mileagelist);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initDrawerMenu(getResources().getString(R.string.app_mileage_title));
		
		instance = this;
		//Robotto Fonts
		robotoMedium = ZTypeface.robotoMedium(context);
		robotoLight = ZTypeface.robotoLight(context);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
		mileageListView = inflater.inflate(R.layout.mileagelist,null);   
		container.addView(mileageListView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		// The Handler is created here on the UI thread, so its Runnable runs on that thread about
		// 10 ms later, even though it is posted from the background thread.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// A sync status row for "Mileage" means data has been stored locally
						// before, so the list is built from the database; without one, the data is
						// fetched first.
						SyncStatus mileageSyncStatus = dm.getSyncStatusByName("Mileage");
						if (mileageSyncStatus != null) {
							initLayout();
							String prvsItem = NorrivexUtil.getSharedPreference(context,"mileagelist");
							Log.e("ab","filtertype"+filtertype);
							// Whatever the preference held is replaced here: a missing or empty
							// filter and "By Month" both pick the month label, and any other value
							// picks the year label.
							if(TextUtils.isEmpty(filtertype))
							{
								prvsItem = getResources().getString(R.string.bymonth);
							}
							else if(filtertype.equals("By Month"))
							{
								prvsItem = getResources().getString(R.string.bymonth);
							}
							else
							{
								prvsItem = getResources().getString(R.string.byyear);
							}
							getAdapterData(prvsItem, null, null);
						} else {
							ZGetMileageTask mt = new ZGetMileageTask(ZMileageListActivity.this);
							// No views are built on this path; postMileageResponse calls
							// initLayout once the fetch succeeds.
							mt.execute(new String());
						}

					}
				}, 10);
			}
		});
		t.start();
		ImageView imR2 = (ImageView) findViewById(R.id.im_r2);
		imR2.setOnClickListener(this);

	}

	/**
	 * Maps a language display name to its code and applies it. A name outside the five listed
	 * leaves the code empty, and setLanguage is still called with it.
	 */
	private void getLanguageCode(String lang) {
		String code = "";

		if (lang.equals("English")) {
			code = "en";
		} else if (lang.equals("Suomi")) {
			code = "fi";
		} else if (lang.equals("Svenska")) {
			code = "sv";
		} else if (lang.equals("Deutsch")) {
			code = "de";
		} else if (lang.equals("Francais")) {
			code = "fr";
		}

		setLanguage(code);

	}
	
	/**
	 * Changes the process default locale and the base context's resource configuration, so
	 * resources loaded after this call use the new language.
	 */
	private void setLanguage(String languageCode) {
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);

		Locale.getDefault().getDisplayLanguage();
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		
		switch (v.getId()) {
		
		// Toggles the search bar. When it closes, the text is cleared while the bar is still
		// visible, so the text watcher still fires and reloads the list with an empty search key
		// before the bar is hidden.
		case R.id.im_r1:
			mDrawerLayout.closeDrawer(GravityCompat.START);
			if (isSearching) {
				etSearch.setText(null);
				hideSoftKeyBoard(etSearch);
				llSearch.setVisibility(View.GONE);
				isSearching = false;
			} else {
				llSearch.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				isSearching = true;
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			break;

		// Opens the mileage screen without a "mileageid" extra, unlike a row click, which passes
		// the selected entry's id.
		case R.id.im_r2:
			Intent intent = new Intent(this, ZMileageActivity.class);
			startActivity(intent);
			// falls through: the search is cleared as well
		case R.id.clear_search_image:
			etSearch.setText(null);
			clearSearchBTN.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Binds the header, spinner, search and list views and attaches their listeners. It is called
	 * again after a fetch or when updated, so listeners and adapters are set fresh each time. The
	 * totals show zero until setListAdapter fills them.
	 */
	public void initLayout() {
		spActionbar = (IcsSpinner) findViewById(R.id.sp_actionbar);
		ImageView imR1 = (ImageView) findViewById(R.id.im_r1);

		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		TextView tvTotalKms = (TextView) findViewById(R.id.tv_totalKms);
		TextView tvKm = (TextView) findViewById(R.id.tv_km);
		TextView tvTotal = (TextView) findViewById(R.id.tv_total);
		TextView tvTotalRate = (TextView) findViewById(R.id.tv_totalRate);
		TextView textView3 = (TextView) findViewById(R.id.textView3);
		final LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		// The search bar starts hidden on every call; isSearching is not reset here.
		llSearch.setVisibility(View.GONE);
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		clearSearchBTN.setVisibility(View.GONE);
		clearSearchBTN.setOnClickListener(this);

		textView3.setTypeface(robotoLight);

		ArrayList<String> spData = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.mileage_filter)));

		tvTotalKms.setText(": 0.00");
		tvTotalRate.setText(": 0.00 "+NorrivexUtil.getCurrencyCode(context));
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		// lv is the plain ListView inside the pull-to-refresh wrapper; adapters and click
		// listeners are set on it, not on the wrapper.
		lv = pullToRefreshList.getRefreshableView();
		lv.setDividerHeight(0);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		pullToRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull starts refreshList; the refresh indicator stays up until
				// postMileageResponse or the no-network dialog ends it.
				refreshList();
			}
		});

		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, spData) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast is safe because the row layout android.R.layout.simple_list_item_1 has
				// a TextView as its root.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(robotoMedium);
				((TextView) v).setTextSize(17);
				((TextView) v).setMaxLines(1);
				return v;
			}
		};

		spAdapter
		.setDropDownViewResource(R.layout.actionbar_spinner_item);
		spActionbar.setAdapter(spAdapter);
		spActionbar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					showMenu();
				}
				// Returning false lets the spinner still handle the touch after the drawer is
				// closed.
				return false;
			}
		});
		spActionbar
		.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(IcsAdapterView<?> parent,
					View view, int position, long id) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					showMenu();
				}

				// The first selection callback is not stored as a preference. Every later choice
				// is saved under "mileagelist" as the chosen label.
				if (!first) {
					NorrivexUtil.setSharedPreference(context, "mileagelist",
							spActionbar.getSelectedItem().toString());
				}
				first = false;
				// Reloads with the chosen label and no search key. The search text is then
				// cleared, which reloads again with an empty key only if the search bar is
				// visible.
				getAdapterData(
						spActionbar.getSelectedItem().toString(), null,
						null);
				etSearch.setText(null);
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					showMenu();
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text changes while the bar is hidden, such as the clear from the spinner
				// callback, do not reload the list.
				if (llSearch.getVisibility() == View.VISIBLE) {
					getAdapterData(spActionbar.getSelectedItem().toString(),
							s.toString(), null);
					if(s.toString().equalsIgnoreCase("") && s.toString().isEmpty()){
						clearSearchBTN.setVisibility(View.GONE);
					}else{
						clearSearchBTN.setVisibility(View.VISIBLE);
					}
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
		imR1.setOnClickListener(this);

		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent(ZMileageListActivity.this,
						ZMileageActivity.class);
				// The position is offset by one to index eList, so clicking position 1 opens the
				// first mileage in the list.
				intent.putExtra("mileageid", eList.get(position - 1).getId());
				startActivity(intent);
			}
		});
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);

		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the done action or the enter key hides the keyboard and consumes the event;
				// other actions return false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyBoard(etSearch);
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isUpdated here is this class's own static field, not the ZTBaseActivity field that
		// postMileageResponse sets.
		if (isUpdated) {
			initLayout();
			// This reads the "mileagelist" preference and falls back to the by-date label.
			// getAdapterData changes the selection only for the month and year labels.
			String prvsItem = NorrivexUtil.getSharedPreference(context,
					"mileagelist");
			if (prvsItem == null) {
				prvsItem = getResources().getString(R.string.bydate);
			}
			getAdapterData(prvsItem, null, null);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Any key other than the month and year labels leaves the spinner's current position
	 * unchanged, and the query is chosen from that position. Position 0 lists all entries, or
	 * searches by key; positions 1 to 4 query today, this week, this month and this year, each
	 * passing searchKey along. An error message, if given, is shown before the list is redrawn.
	 */
	public void getAdapterData(String key, String searchKey, String error) {
		if (key.equalsIgnoreCase(getResources().getString(R.string.bymonth))) {
			spActionbar
					.setSelection(3);
		} else if (key.equalsIgnoreCase(getResources().getString(R.string.byyear))) {
			spActionbar
					.setSelection(4);
		}
		// Position 0 treats a null searchKey as no filter, but an empty string still goes to
		// getMileageWithKey.
		if (spActionbar.getSelectedItemPosition() == 0) {
			if (searchKey == null) {
				eList = (ArrayList<Mileage>) dm.getMileages();
			} else {
				eList = (ArrayList<Mileage>) dm.getMileageWithKey(searchKey);
			}
		} else {
			eList = new ArrayList<Mileage>();

			// By day
			if (spActionbar.getSelectedItemPosition() == 1) {
				String date;
				// Today
				Calendar c = Calendar.getInstance(); 
				// Calendar.MONTH is zero-based, hence the +1. For day 5 of month 3 in year Y, the
				// string "5-3-Y" is reformatted to "Y-03-05" and parsed to midnight of that day.
				date = ZDateUtil.changeDateFormat(c.get(Calendar.DATE) + "-"
						+ (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.YEAR), "dd-MM-yyyy", "yyyy-MM-dd");
				eList = (ArrayList<Mileage>) dm.getMileageWithDate(ZDateUtil.stringToDate(
						date, "yyyy-MM-dd").getTime(), searchKey);

			}

			// By week
			else if (spActionbar.getSelectedItemPosition() == 2) {
				// Today at midnight, the time entries are stored at, so that the first day counts.
				Date refDate = ZDateUtil.stringToDate(ZDateUtil.dateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
				// The week comes from the device locale's first weekday, so the seven days run
				// Monday to Sunday or Sunday to Saturday depending on the locale.
				Date[] days = getDaysOfWeek(refDate, Calendar.getInstance()
						.getFirstDayOfWeek());

				eList = (ArrayList<Mileage>) dm.getMileageWith2Key(days[0].getTime(),
						days[days.length - 1].getTime(), null, searchKey);
			}

			// By month
			else if (spActionbar.getSelectedItemPosition() == 3) {
				Calendar c1 = Calendar.getInstance();
				// The range starts on day 1 of this month at midnight, the time entries are stored
				// at, so on the 15th of March this start point is the 1st of March.
				c1.setTime(ZDateUtil.stringToDate(ZDateUtil.dateToString(c1.getTime(), "yyyy-MM") + "-01", "yyyy-MM-dd"));
				Calendar c2 = Calendar.getInstance();
				// The end point is the last day of this month (31 for March) at the current time of
				// day, which is past the midnight its entries are stored at.
				c2.set(Calendar.DATE,
						c2.getActualMaximum(Calendar.DAY_OF_MONTH));

				eList = (ArrayList<Mileage>) dm.getMileageWith2Key(c1.getTime().getTime(),
						c2.getTime().getTime(), null, searchKey);
			}

			// By year
			if (spActionbar.getSelectedItemPosition() == 4) {
				Calendar c1 = Calendar.getInstance();
				// The range runs from day 1 at midnight, the time entries are stored at, to day 365
				// or 366 of the current year at the current time of day.
				c1.setTime(ZDateUtil.stringToDate(c1.get(Calendar.YEAR) + "-01-01", "yyyy-MM-dd"));
				Calendar c2 = Calendar.getInstance();
				c2.set(Calendar.DAY_OF_YEAR,
						c2.getActualMaximum(Calendar.DAY_OF_YEAR));

				eList = (ArrayList<Mileage>) dm.getMileageWith2Key(c1.getTime().getTime(),
						c2.getTime().getTime(), null, searchKey);
			}
		}
		if (error != null) {
			showError(error);
		}

		setListAdapter();
	}

	/**
	 * Moves refDate to the given first weekday within its own calendar week, then collects that
	 * day and the next six. For a Wednesday with Monday as the first day, the result is Monday
	 * through Sunday of that week, each at refDate's time of day.
	 */
	private static Date[] getDaysOfWeek(Date refDate, int firstDayOfWeek) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(refDate);

		calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);

		Date[] daysOfWeek = new Date[7];

		for (int i = 0; i < 7; i++) {
			daysOfWeek[i] = calendar.getTime();

			calendar.add(Calendar.DATE, 1);
		}

		return daysOfWeek;
	}

    /**
     * Recomputes both totals from zero on each call, so repeated reloads never add to earlier
     * sums. Each row is a String[5] whose index 0 is left null, with indexes 1 to 4 holding route,
     * date, distance and total. A null eList produces an empty list and zero totals.
     */
    public void setListAdapter() {
		ArrayList<String[]> adapterList = new ArrayList<String[]>();

		// ----------------------- SET HEADERS ----------------------------------
		TextView tvTotalKms = (TextView) findViewById(R.id.tv_totalKms);
		TextView tvKm = (TextView) findViewById(R.id.tv_km);
		TextView tvTotalRate = (TextView) findViewById(R.id.tv_totalRate);
		TextView tvTotal = (TextView) findViewById(R.id.tv_total);
		TextView textView1 = (TextView) findViewById(R.id.textView1);

		DecimalFormat df = new DecimalFormat("0.00");

		String[] row;
		String date;
		totalPrice = 0;
		totalQty = 0;
		
		if (eList != null) {
			for (MileagePOJO.Mileage ep : eList) {
				// Distance and total are stored as strings; a value that is not a number makes
				// Double.parseDouble throw NumberFormatException, and no rows are shown for that
				// call.
				double distance = Double.parseDouble(ep.getDistance());
				// For distances 12.5 and 7.25, totalQty becomes 19.75 and is shown as ": 19.75".
				totalQty += distance;
				totalPrice +=Double.parseDouble(ep.getTotal());

				// Stored dates carry a time, which is dropped here, so the row shows only day,
				// short month name and year.
				date = ZDateUtil.changeDateFormat(ep.getDate(),
						"yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");
				
				row = new String[5];
				row[1] = ep.getRoute();
				row[2] = date;
				row[3] = df.format(distance);
				row[4] = df.format(Double.parseDouble(ep.getTotal()));
				adapterList.add(row);
			}
		}

		tvTotalKms.setText(": " + df.format(totalQty));
		tvTotalKms.setTypeface(robotoMedium);
		tvKm.setTypeface(robotoLight);
		textView1.setTypeface(robotoMedium);

		tvTotalRate.setText(":  " + df.format(totalPrice) + " "+NorrivexUtil.getCurrencyCode(context));
		tvTotalRate.setTypeface(robotoMedium);
		tvTotal.setTypeface(robotoLight);

		ZMileageListAdapter adapter = new ZMileageListAdapter(adapterList, this);
		lv.setAdapter(adapter);
	}
    
	private void hideSoftKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is currently taking text, so calling this
		// with the keyboard closed does nothing.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
		}
	}
	
	public void showError(String error) {
		showAlert("Error", error, getResources()
				.getString(R.string.close_small), 1, getResources()
				.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
	}

	/**
	 * Ends the pull-to-refresh indicator on both the success and failure paths. On success the
	 * views are rebuilt and the saved period is reloaded, falling back to the month label; since
	 * onCreate cleared the preference, that fallback applies until the user picks a period.
	 */
	public void postMileageResponse(Response<MileagePOJO> result) {
		ZTBaseActivity.isUpdated = true;
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		pullToRefreshList.onRefreshComplete();
		if (result.isSuccess()) {
			initLayout();
			String prvsItem = NorrivexUtil.getSharedPreference(context,
					"mileagelist");
			if (prvsItem == null) {
				prvsItem = getResources().getString(R.string.bymonth);
			}
			getAdapterData(prvsItem, null, null);
		} else {
			String message;
			// Only a throwable whose string form is exactly that exception name, followed by an
			// empty message, is shown as the no-network alert; any other failure shows its own
			// string.
			if (result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")) {
				message = getResources().getString(R.string.alert_no_network);
			} else {
				message = result.getThrowable().toString();
			}
			showAlert("Error", message, getResources().getString(R.string.close_small), 1,getResources().getColor(R.color.dialog_holo_blue),
							1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}
	
	private void refreshList() {
		// The fetch runs only when a network is available; otherwise a dialog is shown, and its
		// close button both dismisses it and ends the refresh indicator, which no fetch result
		// would end.
		if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
			ZGetMileageTask mt = new ZGetMileageTask(context);
			mt.execute(new String());
		} else {
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1,
					android.R.style.Theme_Translucent_NoTitleBar);
			customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
			customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));
			customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
			customAlertDialog.setTitlePaddingTop(1);
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.VISIBLE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
			customAlertDialog.setMessageWidth();
			customAlertDialog.setNegativeButton(context.getResources().getString(R.string.close_small),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertDialog.dismiss();
							PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
							pullToRefreshList.onRefreshComplete();
						}
					});
			customAlertDialog.show();
		}
	}
}
