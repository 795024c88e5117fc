/*
 * Lists local events grouped by a filter chosen in the action-bar spinner: project, product,
 * customer, week, month, year or date. Each group becomes one row with its event count, hours and
 * price, and the list ends in grand totals. onCreate posts a short delayed check: if an "Events"
 * sync status exists, initLayout and getAdapterData fill the screen, otherwise ZGetTimesheetTask
 * is started instead. getAdapterData queries the Event table into eventArray, and setListAdapter
 * filters those groups by unit, sums them and builds the list rows. initLayout must run before
 * either of them, because it sets spActionbar and lv. The item click listener indexes eventArray,
 * so eventArray must stay in the same order as the rows.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZTimesheetListAdapter;
import com.norrivex.android.asynctask.ZGetTimesheetTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;



/**
 * Works in two modes chosen by the "type" intent extra: "timesheet" keeps only events measured in
 * hours, and "others" keeps only the rest. The stored "timesheet" preference decides the grouping
 * whenever it is set.
 */
public class ZTimesheetActivity extends ZTBaseActivity implements View.OnClickListener {

	
	/** Instance. */
	public static ZTimesheetActivity instance;
	
	/**
	 * First row of the default settings, read in setListAdapter only to choose the date pattern.
	 */
	private SettingsDefault st;
	/**
	 * Date pattern passed to ZDateUtil.dateToString. It falls back to getDefaultDate when the
	 * value is empty, and keeps its earlier value if the settings lookup throws.
	 */
	private String defaultdate;
	/** The sp actionbar. */
	private IcsSpinner spActionbar;
	
	/** The imm. */
	private InputMethodManager imm;
	
	/** The list view. */
	private ListView lv;
	
	/** The v. */
	private View v;
	
	/** The dm. */
	private ZDatabaseManager dm;

	private String devicelang;
	
	/** The app language. */
	private String appLanguage;

	private Typeface robotoLight, robotoMedium;
	
	/** The is searching. */
	private boolean isSearching = false;
	
	/** The type. */
	private String type;
	
	/** The first. */
	private boolean first = true;
	
	/**
	 * English label such as "By Week", mapped in onCreate to the matching localized spinner
	 * string.
	 */
	private String filtertype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationdrawer);
		ZChooseProjectActivity.pageflag = false; 
		
		context = this;
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		// Clearing the stored selection makes the first getAdapterData call use the intent's
		// filter rather than a choice left over from an earlier visit.
		NorrivexUtil.deleteSharedPreference(context, "timesheet");
		
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_timesheet);
		
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	
		instance = this;
		
		robotoLight = ZTypeface.robotoLight(context);
		robotoMedium = ZTypeface.robotoMedium(context);
		
		Intent intentIncoming = getIntent();
		// The "type" extra is required, because the check below calls equalsIgnoreCase on it
		// directly.
		type = intentIncoming.getStringExtra("type");	
		filtertype = intentIncoming.getStringExtra("filter");
		if(type.equalsIgnoreCase("timesheet")){
			initDrawerMenu(getResources().getString(R.string.app_timesheet));
		} else {
			initDrawerMenu(getResources().getString(R.string.dash_otheritems_title));
		}
		
		
		
		RelativeLayout container = (RelativeLayout)findViewById(R.id.content_frame);
			
		// The timesheet layout is inflated into the drawer layout's content frame, so all later
		// findViewById calls find its views.
		v = ((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timesheet, null);
		container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		// The Handler is created on the main thread, so the posted Runnable runs there even though
		// a background thread posts it. That lets it touch views and start the task.
		final Handler handler= new Handler();
		Thread t = new Thread(new Runnable() {
			
			public void run() {
				handler.postDelayed(new Runnable() {
					
					public void run() {						
						// A stored "Events" sync status means events can be read locally; without
						// it, ZGetTimesheetTask is started with this activity instead of loading
						// the list.
						SyncStatus eventsStatus = dm.getSyncStatusByName("Events");
						if(eventsStatus != null){
							initLayout();
							// Every branch below overwrites this value. A null filter gives month
							// grouping, unknown labels give year grouping, and "By Week", for
							// example, gives R.string.byweek.
							String prvsItem = NorrivexUtil.getSharedPreference(context, "timesheet");
							if(filtertype==null){
								prvsItem = getResources().getString(R.string.bymonth);
							} else if(filtertype.equals("By Month")){
								prvsItem = getResources().getString(R.string.bymonth);
							} else if(filtertype.equals("By Project")) {
								prvsItem = getResources().getString(R.string.byproject);
							} else if(filtertype.equals("By Product")) {
								prvsItem = getResources().getString(R.string.byproduct);
							} else if(filtertype.equals("By Customer")) {
								prvsItem = getResources().getString(R.string.bycustomer);
							} else if(filtertype.equals("By Week")) {
								prvsItem = getResources().getString(R.string.byweek);
							} else if(filtertype.equals("By Date")) {
								prvsItem = getResources().getString(R.string.bydate);
							} else{
								prvsItem = getResources().getString(R.string.byyear);
							}
							// The stored preference was deleted in onCreate, so getAdapterData
							// groups by the key chosen here.
							getAdapterData(prvsItem,null, null);
						}else{
							ZGetTimesheetTask tt = new ZGetTimesheetTask(ZTimesheetActivity.this, null);
							tt.execute(new String());
						}						
					}
				}, 10);
			
			}
		});
		t.start();
			
		ImageView imR2 = (ImageView) findViewById(R.id.im_r2);
		ImageView imR3 = (ImageView) findViewById(R.id.im_r3);
		imR2.setOnClickListener(this);
		imR3.setOnClickListener(this);
		// The "others" mode hides im_r3, the button that opens ZTimerViewActivity.
		if(type.equalsIgnoreCase("others")) {
			imR3.setVisibility(View.GONE);
		} else {
			imR3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a language display name to a locale code, such as "Suomi" to "fi". Unrecognized names
	 * pass an empty code to setLanguage.
	 */
	private void getLanguageCode(String lang) {
		String code = "";
		if(lang.equals("English")){
			code = "en";
		}else if(lang.equals("Suomi")){
			code = "fi";
		}else if(lang.equals("Svenska")){
			code = "sv";
		}else if(lang.equals("Deutsch")){
			code = "de";
		}else if(lang.equals("Francais")){
			code = "fr";
		}
		setLanguage(code);
	}

	/**
	 * Sets the JVM default locale and updates the base context's resources with a configuration
	 * holding that locale.
	 */
	private void setLanguage(String languageCode) {
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	/** The event array. */
	private ArrayList<ArrayList<Event>> eventArray = new ArrayList<ArrayList<Event>>();
	
	/** The events of the group currently being loaded. */
	private ArrayList<Event> eList = new ArrayList<Event>();
	
	@Override
	public void onClick(View v) {
		// The views are looked up again on every click rather than kept in fields.
		LinearLayout llSearch = (LinearLayout)findViewById(R.id.ll_search);
		ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		EditText etSearch = (EditText) findViewById(R.id.et_search);
		switch (v.getId()) {
		case R.id.im_r1:
			mDrawerLayout.closeDrawer(Gravity.START);
			// Text is cleared while the bar is still visible, so the TextWatcher reloads the list
			// without a search before the bar is hidden.
			if(isSearching){
				etSearch.setText(null);
				hideSoftKeyBoard(etSearch);
				llSearch.setVisibility(View.GONE);
				isSearching = false;
				
			}else{
				llSearch.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				isSearching = true;
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			
			break;
		case R.id.im_r3:
			// Request code 101. onActivityResult closes this screen when a result code of 101
			// comes back.
			Intent newEvent = new Intent(ZTimesheetActivity.this, ZTimerViewActivity.class);
			startActivityForResult(newEvent, 101);
			// falls through: the search field is cleared as well
		case R.id.clear_search_image:
			etSearch.setText(null);
			clearSearchBTN.setVisibility(View.GONE);
			
			break;

		case R.id.im_r2:
			// The "typee" extra passes on the timesheet or others mode to the new event screen.
			Intent intent = new Intent(ZTimesheetActivity.this, ZEventActivity.class);
			intent.putExtra("timer", "sheet");
			intent.putExtra("typee", type);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
		
	
	

	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           // Only the result code is checked, so a result code of 101 from any request finishes
           // the activity.
           if(resultCode==101) {                     
                 finish();
         } 
           
     }

	/**
	 * Inits the layout.
	 */
	
	public void initLayout() {
		// Called from the delayed startup runnable, from onResume and after a successful fetch.
		// Each call sets a new spinner adapter and attaches the listeners again.
		spActionbar = (IcsSpinner)findViewById(R.id.sp_actionbar);
		ImageView imR1 = (ImageView) findViewById(R.id.im_r1);
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		
		TextView tv_totalUnit = (TextView) findViewById(R.id.tv_totalUnit);
		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		
		final LinearLayout llSearch = (LinearLayout)findViewById(R.id.ll_search);
		llSearch.setVisibility(View.GONE);
		
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		clearSearchBTN.setVisibility(View.GONE);
		clearSearchBTN.setOnClickListener(this);
		
		// Placeholder totals shown until setListAdapter writes the real sums.
		tv_totalUnit.setText("0.00 h");
		tv_totalPrice.setText("0,00 "+NorrivexUtil.getCurrencyCode(context));
		
		
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		// The refreshable view is the inner ListView. Pull-to-refresh goes through refreshList,
		// which starts a new fetch.
		lv = pullToRefreshList.getRefreshableView();
		lv.setDividerHeight(0);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});
		
	     // getAdapterData selects positions 1 to 6 by filter, so the order of
	     // R.array.timesheet_spinner_menu must match those positions. The getView override only
	     // changes the typeface and text size of the collapsed item.
	     ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.timesheet_spinner_menu)){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
			          View v = super.getView(position, convertView, parent);
			          ((TextView) v).setTypeface(robotoMedium);
			          ((TextView) v).setTextSize(17);
			          return v;
			      }
			};
		spAdapter.setDropDownViewResource(R.layout.actionbar_spinner_item);
		spActionbar.setAdapter(spAdapter);
		spActionbar.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(mDrawerLayout.isDrawerOpen(Gravity.START)){
					showMenu();
				}
				// Returning false leaves the touch to the spinner, so it still opens after the
				// drawer menu is handled.
				return false;
			}
			
		});
		
		spActionbar.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
					int position, long id) {
				String spText = spActionbar.getSelectedItem().toString();
				if(mDrawerLayout.isDrawerOpen(Gravity.START)){
					showMenu();
				}
				if(!first) {
					// Later selections are stored, and because getAdapterData prefers the stored
					// value, they win over any key passed by other callers.
					NorrivexUtil.setSharedPreference(context, "timesheet", spText);
				}
				first = false;
				getAdapterData(spActionbar.getSelectedItem().toString(), null, null);
				// Clearing the search text reloads only when the search bar is visible, because
				// the TextWatcher checks that first.
				etSearch.setText(null);
				
			}
		
			
			@Override
			public void onNothingSelected(IcsAdapterView<?> arg0) {
				if(mDrawerLayout.isDrawerOpen(Gravity.START)){
					showMenu();
				}
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(llSearch.getVisibility() == View.VISIBLE){
					// Each keystroke in a visible search bar runs the grouped query again with the
					// typed text.
					getAdapterData(spActionbar.getSelectedItem().toString(),s.toString(), null);
					
					// Both tests hold only for empty text, which hides the clear button.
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
				// For Blank Implementation
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For Blank Implementation
			}
		});
		
		imR1.setOnClickListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long itemId) {
				
				// Each filter puts the first event's grouping field and an English filter label
				// into the intent, using the same labels that onCreate maps from its "filter"
				// extra.
				String spText = spActionbar.getSelectedItem().toString();
				Intent intent = new Intent(ZTimesheetActivity.this, ZTimesheetDetails.class);
				intent.putExtra("type", type);
				if(spText.equalsIgnoreCase(getResources().getString(R.string.byproduct))){
					// pos-1 skips the list's header position. For example, the first group is
					// tapped at position 1 and read at index 0.
					String id = eventArray.get(pos-1).get(0).getProductID();
					intent.putExtra("ProductID", id);
					intent.putExtra("filter", "By Product");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.bycustomer))){
					String id = eventArray.get(pos-1).get(0).getCustomerID();
					intent.putExtra("CustomerID", id);
					intent.putExtra("filter", "By Customer");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.byproject))){
					String id = eventArray.get(pos-1).get(0).getProjectID();
					intent.putExtra("ProjectID", id);
					intent.putExtra("filter", "By Project");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.bydate))){
					String id = eventArray.get(pos-1).get(0).getItemDate();
					intent.putExtra("itemDate", id);
					intent.putExtra("filter", "By Date");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.byweek))){
					String id =eventArray.get(pos-1).get(0).getDateWeek();
					intent.putExtra("dateWeek", id);
					intent.putExtra("filter", "By Week");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.bymonth))){
					String id =eventArray.get(pos-1).get(0).getDateMonth();
					intent.putExtra("dateMonth", id);
					intent.putExtra("filter", "By Month");
				}
				else if(spText.equalsIgnoreCase(getResources().getString(R.string.byyear))){
					String id =eventArray.get(pos-1).get(0).getDateYear();
					intent.putExtra("dateYear", id);
					intent.putExtra("filter", "By Year");
				}
				
				// The row's shown texts are passed on as they appear, so the details screen gets
				// the same formatted date, title, totals and count.
				TextView tvDate = (TextView)view.findViewById(R.id.tv_date);
				TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
				TextView tv_totalunit = (TextView)view.findViewById(R.id.tv_totalunit);
				TextView tv_totalprice = (TextView)view.findViewById(R.id.tv_totalprice);
				TextView tv_count = (TextView)view.findViewById(R.id.tv_count);
				
				intent.putExtra("date", tvDate.getText().toString());
				intent.putExtra("title", tv_title.getText().toString());
				intent.putExtra("unit", tv_totalunit.getText().toString());
				intent.putExtra("price", tv_totalprice.getText().toString());
				intent.putExtra("count", tv_count.getText().toString());
				startActivity(intent);
				
			}
		});
		
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done or Enter only hides the keyboard. The list is already filtered as the
					// user types.
					if(actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode()== KeyEvent.KEYCODE_ENTER){
							hideSoftKeyBoard(etSearch);
							return true;
					}
							return false;
				}
			});  

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds only when the shared isUpdated flag is set. In that case it falls back to date
		// grouping if no selection is stored.
		if(ZTBaseActivity.isUpdated) {
			initLayout();
			String prvsItem = NorrivexUtil.getSharedPreference(context, "timesheet");
			if(prvsItem == null){
				prvsItem = getResources().getString(R.string.bydate);
			}
			showNoTransactionAlert = true;
			getAdapterData(prvsItem, null, null);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Grand totals over all rows, reset at the start of setListAdapter and summed from each
	 * group's totals.
	 */
	private double totalPrice = 0;
	private double totalQty = 0;

	private boolean showNoTransactionAlert = false;
	
	/**
	 * Loads the events grouped by the selected filter and shows them.
	 *
	 * @param key the selected filter, replaced by the stored one if present
	 * @param searchKey the search text, or null
	 * @param error an error message to show, or null
	 */
	public void getAdapterData (String key, String searchKey, String error) {
		
		String srchQuery = "";
		
		// A stored choice replaces the key argument. For example, after the user picked weeks, a
		// call asking for months still groups by week.
		String prvsItem = NorrivexUtil.getSharedPreference(context, "timesheet");
		if(prvsItem!=null){
			key = prvsItem;
		}
		
		// The error is shown first, and the list is still reloaded from local data.
		if(error!=null){
			showError(error);
		}
		
		// escape quotes, the search text is placed inside SQL string literals
		if(searchKey != null){
			// Doubling quotes keeps the text inside the SQL literals, so that "O'Neil" becomes
			// "O''Neil".
			searchKey = searchKey.replace("'", "''");
		}
		
		Cursor c;
		
		// A fresh list, so groups from the previous query never mix in.
		eventArray = new ArrayList<ArrayList<Event>>();
		
		// Each localized label is turned into an Event column name. The same name is used for
		// SELECT DISTINCT, for dm.getEvents and for the ordering choice below.
		if(key.equalsIgnoreCase(getResources().getString(R.string.byproject))){
			key = "projectID";
			if(searchKey != null){
				srchQuery= " where projectDesc like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or taskUnitPrice like '%"+searchKey+"%' or productPrice like '%"+searchKey+"%' or qty like '%"+searchKey+"%'  or formattedDate like '%"+searchKey+"%' ";
			}else{
				srchQuery= "";
			}
			
		}
		else if(key.equalsIgnoreCase(getResources().getString(R.string.byproduct))){
			key = "productID";
			// Moves the spinner to the stored grouping so that its text agrees with the data.
			// setListAdapter later reads the spinner to choose the row layout.
			spActionbar.setSelection(1);
			if(searchKey != null){
				srchQuery= " where productName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or productPrice like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";
			}else{
				srchQuery= "";
			}
			
		}
		else if(key.equalsIgnoreCase(getResources().getString(R.string.bycustomer))){
			key = "customerID";
			spActionbar.setSelection(2);
			if(searchKey != null){
				srchQuery= " where customerCompanyName like '%"+searchKey+"%' or customerFirstName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";	
			}else{
				srchQuery= "";
			}
			
		}
		
		else if(key.equalsIgnoreCase(getResources().getString(R.string.byweek))){
			key = "dateWeek";
			spActionbar.setSelection(3);
			if(searchKey != null){
				// Week, month, year and date grouping all search the same customer, date, price
				// and quantity columns.
				srchQuery= " where customerCompanyName like '%"+searchKey+"%' or customerFirstName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";	
			}else{
				srchQuery= "";
			}
			
		}
		else if(key.equalsIgnoreCase(getResources().getString(R.string.bymonth))){
			key = "dateMonth";
			spActionbar.setSelection(4);
			if(searchKey != null){
				srchQuery= " where customerCompanyName like '%"+searchKey+"%' or customerFirstName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";	
			}else{
				srchQuery= "";
			}
			
		}
		else if(key.equalsIgnoreCase(getResources().getString(R.string.byyear))){
			key = "dateYear";
			spActionbar.setSelection(5);
			if(searchKey != null){
				srchQuery= " where customerCompanyName like '%"+searchKey+"%' or customerFirstName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";	
			}else{
				srchQuery= "";
			}
			
		}
		else if(key.equalsIgnoreCase(getResources().getString(R.string.bydate))){
			key = "itemDate";
			spActionbar.setSelection(6);
			if(searchKey != null){
				srchQuery= " where customerCompanyName like '%"+searchKey+"%' or customerFirstName like '%"+searchKey+"%' or itemDate like '%"+searchKey+"%' or price like '%"+searchKey+"%' or qty like '%"+searchKey+"%' or formattedDate like '%"+searchKey+"%'  ";	
			}else{
				srchQuery= "";
			}
			
		}
		
		// Customers are sorted by company and then first name, projects by description and
		// products by name. Date-based groups come newest first by dateMilli.
		if(key.equalsIgnoreCase("customerID")){
			 c = dm.queryDB("select distinct " +key+" from Event "+srchQuery+ " ORDER BY customerCompanyName , customerFirstName COLLATE NOCASE ");
		}else if(key.equalsIgnoreCase("projectID")){
			 c = dm.queryDB("select distinct " +key+" from Event "+srchQuery + " ORDER BY projectDesc COLLATE NOCASE");
		}else if(key.equalsIgnoreCase("productID")){
			 c = dm.queryDB("select distinct " +key+" from Event "+srchQuery + " ORDER BY productName COLLATE NOCASE");
		}else{
			 c = dm.queryDB("select distinct " +key+" from Event "+ srchQuery + " ORDER BY dateMilli DESC");
		}

		if(c!=null){
			c.moveToFirst();
			while(!c.isAfterLast()) {
				eList = new ArrayList<Event> ();
				// Each row of the cursor is one distinct group value. A null value is skipped, and
				// the matching events come from dm.getEvents(key, value).
				String groupValue = c.getString(0);
				if(groupValue != null) {
					eList = (ArrayList<Event>) dm.getEvents(key, groupValue);
					ArrayList<Event> eTempList = new ArrayList<Event> ();
					if(eList!=null && !eList.isEmpty()) {
						// Product groups keep only events that have a product name, and project
						// groups only those that have a project description. A group left empty is
						// never added.
						if(key.equalsIgnoreCase("productID")) {
							for(Event e :eList) {
								if(e.getProductName()!=null)
									eTempList.add(e);
							}
							if(!eTempList.isEmpty()) {
								eventArray.add(eTempList);
							}
						} else if(key.equalsIgnoreCase("projectID")){
							for(Event e :eList) {
								if(e.getProjectDesc()!=null)
									eTempList.add(e);
							}
							if(!eTempList.isEmpty()) {
								eventArray.add(eTempList);
							}
						} else {
							for(Event e :eList) {
								eTempList.add(e);
							}
							if(!eTempList.isEmpty()) {
								eventArray.add(eTempList);
							}
						}
					}
				}
				c.moveToNext();
			}
			c.close();
		}
		// The column name, not the label, is passed on; setListAdapter reads the spinner again for
		// the label.
		setListAdapter(key, searchKey);
	}
	
	
	
	/**
	 * Sets the list adapter.
	 * 
	 * @param key
	 *            the key
	 * @param searchKey
	 *            the search text
	 */
	public void setListAdapter(String key, String searchKey) {
		ArrayList<String[]> adapterList = new ArrayList<String[]>();
		// A local lookup of the same spinner view that initLayout stored in the field.
		IcsSpinner spActionbar = (IcsSpinner) findViewById(R.id.sp_actionbar);
		
		TextView tv_totalUnit = (TextView) findViewById(R.id.tv_totalUnit);
		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		
		DecimalFormat df = new DecimalFormat("0.00");
		totalPrice = 0.00;
		totalQty = 0.00;
		
		// Events count as hours when any of unit, task unit or product unit equals "h", ignoring
		// case. Timesheet mode keeps those events, others mode keeps the rest, and emptied groups
		// are dropped.
		ArrayList<ArrayList<Event>> tempEventArray = new ArrayList<ArrayList<Event>>();
		
		if(eventArray !=null && !eventArray.isEmpty()) {
			for(ArrayList<Event> eList : eventArray) {
				ArrayList<Event> eListtemp = new ArrayList<Event>();
				if(eList!= null && !eList.isEmpty()) {
					for(Event ev : eList) {
						boolean isUnitH;
						if((ev.getUnit()!=null && ev.getUnit().equalsIgnoreCase("h")) 
								||(ev.getTaskUnit()!=null && ev.getTaskUnit().equalsIgnoreCase("h")) 
								||	(ev.getProductUnit()!=null && ev.getProductUnit().equalsIgnoreCase("h")) ) {
							isUnitH = true;
						} else {
							isUnitH = false;
						}
						
						if(type.equalsIgnoreCase("timesheet") && isUnitH)
							eListtemp.add(ev);
						else if(type.equalsIgnoreCase("others") && !isUnitH)
							eListtemp.add(ev);
					}
					
				}
				if(eListtemp!=null && !eListtemp.isEmpty()) {
					tempEventArray.add(eListtemp);
				}
			}
		}
		
		// eventArray is replaced by the filtered groups, so its indexes line up with the rows
		// built below and with pos-1 in the click listener.
		eventArray = tempEventArray;
		
		if(eventArray !=null && !eventArray.isEmpty()){

			ZDatabaseManager.init(context);
			dm = ZDatabaseManager.getInstance();
			// Any exception here is ignored, and the last known date pattern is used.
			try{
				st = dm.getAllDefaultSettings().get(0);
				defaultdate = st.getDefaultDateValue();
				if(TextUtils.isEmpty(defaultdate))
					defaultdate = st.getDefaultDate();
			}
			catch (Exception e) {
			}
		for(ArrayList<Event> eList : eventArray){
			
			if(eList != null && !eList.isEmpty()){
			
			// Per-group totals. The local totalPrice hides the field, which is updated through
			// this.totalPrice further down.
			double totalHours = 0.00;
			double totalPrice = 0.00;
			double price;
			int count = 0;
			// The range runs from the first to the last event in list order, so the label depends
			// on the order dm.getEvents returns.
			long firstDateMilli = eList.get(0).getDateMilli();
			long lastDateMilli = firstDateMilli;
			for (Event ev : eList) {
				if((ev.getUnit()!=null && ev.getUnit().equalsIgnoreCase("h"))
						||(ev.getTaskUnit()!=null && ev.getTaskUnit().equalsIgnoreCase("h")) 
						|| (ev.getProductUnit()!=null && ev.getProductUnit().equalsIgnoreCase("h"))) {
					// Only hour-unit events add to the hours. The quantity string is parsed as a
					// double.
					totalHours = totalHours +  Double.parseDouble(ev.getQty());
				} 
				// The unit price is taken from the task unit price, then the product price, then
				// the price, and is 0 if all are null. For example, qty "2.5" with task unit price
				// "40" adds 100.0.
				if(ev.getTaskUnitPrice() != null) {
					price = Double.parseDouble(ev.getTaskUnitPrice());
				}else if(ev.getProductPrice() != null) {
					price = Double.parseDouble(ev.getProductPrice());
				} else if(ev.getPrice()!= null) {
					price = Double.parseDouble(ev.getPrice());
				} else {
					price = 0;
				}
				
				totalPrice = totalPrice +  (price * Double.parseDouble(ev.getQty()));
				lastDateMilli = ev.getDateMilli();
					
				count++;
			}
			
			String spText = spActionbar.getSelectedItem().toString();
			
			String date;
			// One date is shown when both timestamps match, or when they share the day, month and
			// year. Otherwise the label is "first - last".
			if(firstDateMilli == lastDateMilli) {
				Date firstDate = new Date(firstDateMilli);
				date = ZDateUtil.dateToString(firstDate, defaultdate);
			} else {
				Date firstDate = new Date(firstDateMilli);
				Date lastDate = new Date(lastDateMilli);
				if(firstDate.getYear() == lastDate.getYear()) {
					if(firstDate.getDate() == lastDate.getDate() && firstDate.getMonth() == lastDate.getMonth()) {
						date = ZDateUtil.dateToString(firstDate, defaultdate);
					} else {
						date = ZDateUtil.dateToString(firstDate, defaultdate);
						date += " - " + ZDateUtil.dateToString(lastDate, defaultdate);
					}
				} else {
					date = ZDateUtil.dateToString(firstDate, defaultdate);
					date += " - " + ZDateUtil.dateToString(lastDate, defaultdate);
				}
			}
			
			
			// Each row holds the count, a title, a second text, the hours and the price, with
			// numbers formatted as "0.00". For projects, the second text is the customer name when
			// a customer type is set, otherwise the date range.
			if(spText.equalsIgnoreCase(getResources().getString(R.string.byproject))){
				Event e = eList.get(0);
				 
				if(e.getCustomerType() == null) {
					adapterList.add(new String[] {count+"", e.getProjectDesc(), date, df.format(totalHours), df.format(totalPrice)});
				} else {
					// Customer type "c" shows the company name. Any other type shows first and
					// last name.
					if(e.getCustomerType().equalsIgnoreCase("c")) {
						adapterList.add(new String[] {count+"", e.getProjectDesc(), e.getCustomerCompanyName(), df.format(totalHours), df.format(totalPrice)});
					} else {
						adapterList.add(new String[] {count+"", e.getProjectDesc(), e.getCustomerFirstName()+" "+ e.getCustomerLastName(), df.format(totalHours), df.format(totalPrice)});
					}
				}
						
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.byproduct))){
				adapterList.add(new String[] {count+"", eList.get(0).getProductName(), date, df.format(totalHours), df.format(totalPrice)});
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.bycustomer))){
				Event e = eList.get(0);
				if(e.getCustomerType() != null) {
					if(e.getCustomerType().equalsIgnoreCase("c")) {
						adapterList.add(new String[] {count+"", e.getCustomerCompanyName(), date, df.format(totalHours), df.format(totalPrice)});
					} else {
						adapterList.add(new String[] {count+"", e.getCustomerFirstName()+" "+ e.getCustomerLastName(), date, df.format(totalHours), df.format(totalPrice)});
					}
				} else {
					// Customer groups without a customer type get an empty title.
					adapterList.add(new String[] {count+"", "", date, df.format(totalHours), df.format(totalPrice)});
				}
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.byweek))){
				// itemDate must parse with the "yyyy-MM-dd HH:mm:ss" pattern for the week
				// calculation below.
				Date d = ZDateUtil.stringToDate(eList.get(0).getItemDate(), "yyyy-MM-dd HH:mm:ss");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				Calendar first = (Calendar) calendar.clone();
				// Moves back to the locale's first day of the week. For example, with Sunday first
				// (1) and a Wednesday (4), it adds -(4-1) = -3 days to reach Sunday; with Monday
				// first (2) and a Sunday (1), -((1-2+7)%7) = -6 days. The last day is then that
				// day plus 6 days.
				first.add(Calendar.DAY_OF_WEEK, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));

				Calendar last = (Calendar) first.clone();
				// The last day is six days after the first. For example, a week starting on a
				// Sunday ends on the next Saturday.
				last.add(Calendar.DAY_OF_YEAR, 6);								
				String titleDay = ZDateUtil.dateToString(first.getTime(), defaultdate) + " - " + ZDateUtil.dateToString(last.getTime(), defaultdate);
				adapterList.add(new String[] {count+"", titleDay, date, df.format(totalHours), df.format(totalPrice)});
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.bymonth))){
				adapterList.add(new String[] {count+"", eList.get(0).getDateMonth(), date, df.format(totalHours), df.format(totalPrice)});
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.byyear))){
				adapterList.add(new String[] {count+"", eList.get(0).getDateYear(), date, df.format(totalHours), df.format(totalPrice)});
			}
			else if(spText.equalsIgnoreCase(getResources().getString(R.string.bydate))){
				// Date rows use the formatted day as the title and the weekday name in the default
				// locale as the second text.
				Date firstDate = ZDateUtil.stringToDate(eList.get(0).getItemDate(), "yyyy-MM-dd HH:mm:ss");
				date = ZDateUtil.dateToString(firstDate, defaultdate);											
				SimpleDateFormat formatter = new SimpleDateFormat("EEEE");       	
		    	String text = formatter.format(firstDate);
		    	adapterList.add(new String[] {count+"", date, text, df.format(totalHours), df.format(totalPrice)});
			}
			
			// Hours from hidden-unit events are never counted, because setListAdapter dropped them
			// before this loop.
			totalQty = totalQty + totalHours;
			this.totalPrice = this.totalPrice + totalPrice;
		  }
		}
	  }
		
		
		// total hours and total amount
		if(type.equalsIgnoreCase("timesheet")) {
			tv_totalUnit.setText(df.format(totalQty) +" h");
			tv_totalUnit.setTypeface(robotoMedium);
			tv_totalUnit.setVisibility(View.VISIBLE);
			
			tv_totalPrice.setTypeface(robotoLight);
			tv_totalPrice.setTextSize(12);
		} else {
			tv_totalUnit.setVisibility(View.GONE);
			tv_totalPrice.setTypeface(robotoMedium);
			tv_totalPrice.setTextSize(15);
		}
		
		textView1.setTypeface(robotoMedium);
		
		// The grand total goes through getPriceFormat and gets the currency code appended.
		tv_totalPrice.setText(NorrivexUtil.getPriceFormat(df.format(this.totalPrice)) +" "+NorrivexUtil.getCurrencyCode(context));
		// A new adapter is built on every call, from the rows built above.
		ZTimesheetListAdapter adapter = new ZTimesheetListAdapter(adapterList, this, type);
		lv.setAdapter(adapter);
		
			
		}
	
	
	private void hideSoftKeyBoard(EditText et) {
		
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is accepting text.
        if (imm.isAcceptingText()) { 
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken(),0);
        }
	}

	public void showError(String error) {
		// Uses the base activity's showAlert with a single close button.
		showAlert("Error", error,
				getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue),
				1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		
	}
	
	@Override
	public void onBackPressed() {
		
		// The details screen is closed through its static instance. Any exception from finish is
		// ignored.
		if(ZTimesheetDetails.instance != null){
			try {
				ZTimesheetDetails.instance.finish();
			} catch (Exception e) {
			}
		}
		
		if(instance != null){
			try {
				instance.finish();
			} catch (Exception e) {
			}
		}
		// An open drawer is closed and the default back handling is skipped. Either way, the
		// activity then finishes.
		if(mDrawerLayout.isDrawerOpen(Gravity.START)){
			mDrawerLayout.closeDrawer(Gravity.START);
		}else{
			super.onBackPressed();
		}
		
		finish();
	}
	
	public void postEventsListResponse(Response<ProjectsPojo> result) {
		// Sets the shared flag that makes onResume rebuild the list, then stops the refresh
		// animation whatever the outcome.
		isUpdated = true;
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		pullToRefreshList.onRefreshComplete();
		if (result.isSuccess()) {
			initLayout();
			// After a successful fetch, the stored grouping is used, or month grouping when none
			// is stored.
			String prvsItem = NorrivexUtil.getSharedPreference(context, "timesheet");
			if(prvsItem == null) {
				prvsItem = getResources().getString(R.string.bymonth);
			}
			getAdapterData(prvsItem, null, null);
		}else{
			String message;
			// A throwable whose text is exactly the ZHttpException name with an empty message is
			// shown as the no-network alert. Any other throwable shows its own text.
			if(result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")) {
				message = getResources().getString(R.string.alert_no_network);
			} else {
				message = result.getThrowable().toString();
			}
			showAlert("Error", message,
					getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue),
					1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}
	/**
	 * Starts a fetch when the network is available. Otherwise it shows an alert whose close button
	 * also ends the pull-to-refresh animation, which would keep spinning without it.
	 */
	private void refreshList() {
		/** The custom alert dialog. */
		ZCustomAlertDialog customAlertDialog;
		if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
			ZGetTimesheetTask tt = new ZGetTimesheetTask(context, null);
			tt.execute(new String());
			
		} else {
			customAlertDialog = new ZCustomAlertDialog(this, 1,
					android.R.style.Theme_Translucent_NoTitleBar);
			customAlertDialog.setTitle(getResources().getString(
					R.string.alert_text));
			customAlertDialog.setMessage(getResources().getString(
					R.string.alert_no_network));
			customAlertDialog.setTitleColor(getResources().getColor(
					R.color.dialog_holo_blue));
			customAlertDialog.setTitlePaddingTop(1);
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.VISIBLE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
			customAlertDialog.setMessageWidth();

			customAlertDialog
					.setNegativeButton(
							context.getResources().getString(
									R.string.close_small), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									customAlertDialog.dismiss();
									PullToRefreshListView pullToRefreshList = (PullToRefreshListView) ZTimesheetActivity.this.findViewById(R.id.lvTimesheet);
									pullToRefreshList.onRefreshComplete();
								}
							});

			customAlertDialog.show();
		}
	}
}
