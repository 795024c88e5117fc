/*
 * Shows the stored expenses in a pull-to-refresh list, filtered by a financial-year spinner in the
 * action bar and an optional search box, with gross and VAT totals in the header. onCreate
 * inflates the list layout into the drawer frame. After a short delay it either builds the screen
 * with initLayout, when an "Expense" sync status is stored, or starts a ZGetExpenseTask. Choosing
 * a spinner item or typing a search calls getAdapterData, which queries the database into eList,
 * and setListAdapter turns eList into rows and totals. Pulling the list calls refreshList, and
 * postExpenseResponse rebuilds the layout on success or shows an alert on failure.
 */
package com.norrivex.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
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

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZExpenseListAdapter;
import com.norrivex.android.asynctask.ZGetExpenseTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.ExpensePOJO.Expenses;
import com.norrivex.android.vo.FinancialYears;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZExpenseListActivity extends ZTBaseActivity implements OnClickListener {

	private ListView lv;
	private InputMethodManager imm;
	/**
	 * Read in onResume to decide whether initLayout runs again when the screen comes back.
	 */
	public static boolean isUpdated = false;
	private ZDatabaseManager databaseManager;
	private IcsSpinner spActionbar;
	SettingsDefault st;

	/**
	 * Date pattern from the default settings, rewritten in initLayout into the pattern used for
	 * the spinner's year labels.
	 */
	String defaultdate; 
	
	private Context context;
	private View expenseListView;
	/**
	 * Result of the last getAdapterData query; setListAdapter builds its rows and totals from it.
	 */
	private ArrayList<Expenses> eList = new ArrayList<ExpensePOJO.Expenses>();
	/**
	 * Financial years from the database; spinner position n (n >= 1) maps to fList.get(n - 1)
	 * because position 0 is the all-expenses entry.
	 */
	private ArrayList<FinancialYears> fList = new ArrayList<FinancialYears>();
	private Typeface robotoMedium;
	private Typeface robotoLight;
	/**
	 * Reset and refilled by each setListAdapter call: totalPrice sums VAT and is shown in
	 * tv_totalPrice, while totalQty sums gross prices and is shown in tv_totalUnit.
	 */
	private double totalPrice = 0;
	private double totalQty = 0;
	/**
	 * Toggled by the im_r1 button and decides whether that button opens or closes the search bar.
	 */
	private boolean isSearching = false;

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigationdrawer);

		context = this;
		ZDatabaseManager.init(context);
		databaseManager = ZDatabaseManager.getInstance();
		// Clears the saved "expenselist" spinner position; initLayout reads the key back only to
		// log it.
		NorrivexUtil.deleteSharedPreference(context, "expenselist");
		ZLog.e("set shared", "deleted");
		actionBar = getSupportActionBar();		
		actionBar.setCustomView(R.layout.actionbar_expenselist);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		initDrawerMenu(getResources().getString(R.string.app_expense_title));
		
		robotoMedium = ZTypeface.robotoMedium(context);
		robotoLight = ZTypeface.robotoLight(context);
		
		RelativeLayout container = (RelativeLayout) findViewById(R.id.content_frame);
		LayoutInflater mInflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the full-size layout parameters are given when the view is
		// added to content_frame.
		expenseListView = mInflater.inflate(R.layout.expenselist, null);

		container.addView(expenseListView,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		
		TextView tv_totalUnit = (TextView) findViewById(R.id.tv_totalUnit);
		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		
		tv_totalUnit.setTypeface(robotoMedium);
		tv_totalPrice.setTypeface(robotoMedium);
		
		// The Handler is created on the UI thread, so the worker thread only posts the runnable
		// back to it; the sync-status query and initLayout run on the UI thread about 10 ms later.
		final Handler handler = new Handler();
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				handler.postDelayed(new Runnable() {
					public void run() {
						// A stored "Expense" sync status lets the screen build straight from the
						// local database; with none, a ZGetExpenseTask is started instead.
						SyncStatus expenseSyncStatus = databaseManager.getSyncStatusByName("Expense");
						if (expenseSyncStatus != null) {
							initLayout();
						} else {
							ZGetExpenseTask expenseTask = new ZGetExpenseTask(ZExpenseListActivity.this);
							expenseTask.execute(new String());
						}
	
					}
				}, 10);
			}
		});
		loadThread.start();		
		
		
		ImageView imR2 = (ImageView) findViewById(R.id.im_r2);
		imR2.setOnClickListener(this);
		
	}

	/**
	 * Search views are looked up on each click. im_r1 opens or closes the search bar, im_r2 opens
	 * ZExpenseActivity, and the clear button empties the search text.
	 */
	@Override
	public void onClick(View v) {

		final LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		switch (v.getId()) {
		case R.id.im_r1:
			
			mDrawerLayout.closeDrawer(Gravity.START);
			if (isSearching) {
				// The text is cleared while the bar is still visible, so the text watcher reloads
				// the unfiltered list before the bar is hidden.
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
		case R.id.im_r2:
			Intent intent = new Intent(this, ZExpenseActivity.class);
			startActivity(intent);
			
		case R.id.clear_search_image:
			// While the search bar is visible, this empty text makes the watcher reload the list
			// without a search key.
			etSearch.setText(null);
			clearSearchBTN.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * False after the first spinner selection event; only later events store their position under
	 * "expenselist".
	 */
	private boolean first=true;
	/**
	 * Builds the spinner, totals, list wiring and search handlers from the database. It can run
	 * several times (from onCreate, onResume or a successful fetch), and each run replaces the
	 * spinner adapter and every listener it sets.
	 */
	public void initLayout(){
		
		String prvsItem = NorrivexUtil.getSharedPreference(context, "expenselist");
		
		fList = (ArrayList<FinancialYears>) databaseManager.getFinancialYears();
		spActionbar = (IcsSpinner) findViewById(R.id.sp_actionbar);
		ImageView imR1 = (ImageView) findViewById(R.id.im_r1);
		
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		TextView tv_totalUnit = (TextView) findViewById(R.id.tv_totalUnit);
		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		
		TextView textView3 = (TextView) findViewById(R.id.textView3);
		final LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		llSearch.setVisibility(View.GONE);
		
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);	
		clearSearchBTN.setVisibility(View.GONE);
		clearSearchBTN.setOnClickListener(this);
		
		textView3.setTypeface(robotoLight);
		
		// Spinner entries: position 0 is the all-expenses label, followed by one label per
		// financial year in fList order.
		ArrayList<String> spData = new ArrayList<String>();
		spData.add(getResources().getString(R.string.allexpenses));
		
		// Stays 0, the all-expenses entry, unless a financial year contains today's date.
		int currentFY = 0;
		
		if ( fList != null) {
			ZDatabaseManager.init(context);
			databaseManager = ZDatabaseManager.getInstance();
			// If reading the settings throws, defaultdate keeps whatever value it had before.
			try {
				st = databaseManager.getAllDefaultSettings().get(0);
				defaultdate = st.getDefaultDateValue();
				if (TextUtils.isEmpty(defaultdate)) {
					defaultdate = st.getDefaultDate();
				}
			} catch (Exception e) {

			}
			// Maps the stored date patterns to the ones passed to formatDateWithFormats, e.g.
			// "d.m.Y" becomes "d.M.y". Any other value is used unchanged, and without settings
			// null gives dd.MM.yyyy.
			if ("d.m.Y".equals(defaultdate)) {

				defaultdate = "d.M.y";

			} else if ("d/m/Y".equals(defaultdate)) {

				defaultdate = "d/M/y";

			} else if ("Y-n-e".equals(defaultdate)) {

				defaultdate = "y-MM-d";

			} else if ("d M Y".equals(defaultdate)) {

				defaultdate = "d MMM y";

			}
			
			Date currentDate = new Date();
			for (FinancialYears fy : fList) {
				
				String start = ZDateUtil.changeDateFormat(fy.getStart(),
							"yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
				String finish = ZDateUtil.changeDateFormat(fy.getFinish(),
							"yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
				// Each label is the year's start and finish, both converted from the stored
				// timestamp form to dd.MM.yyyy and then formatted with defaultdate, joined by " -
				// ".
				spData.add(ZDateUtil.formatDateWithFormats(start,"dd.MM.yyyy",defaultdate)
							+ " - " + ZDateUtil.formatDateWithFormats(finish,"dd.MM.yyyy",defaultdate));
				
				Date startDate = ZDateUtil.stringToDate(fy.getStart(), "yyyy-MM-dd");
				Date endDate = ZDateUtil.stringToDate(fy.getFinish(), "yyyy-MM-dd");
				// The label for this year has just been added, so its position is size - 1; with
				// two years and today in the second, spData holds 3 entries and currentFY becomes
				// 2. If several years contain today, the last one wins.
				if (ZDateUtil.isInBeetweenDates(currentDate, startDate, endDate)) {
					if(spData.size()-1 >= 0){
						
						currentFY = spData.size()-1;
					}				
					else
						currentFY = 0;
				} 
			}
		}
		// Zero totals until the first spinner selection runs setListAdapter.
		tv_totalUnit.setText("0.00 " + NorrivexUtil.getCurrencyCode(context));
		tv_totalPrice.setText(": "+ "0.00 " + NorrivexUtil.getCurrencyCode(context));

		final PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		lv = pullToRefreshList.getRefreshableView();

		lv.setDividerHeight(0);

		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		pullToRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull gesture fetches fresh data from the server through refreshList.
				refreshList();
			}

		});
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, spData) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Styles the closed spinner's text with the medium typeface, 17sp and a single
				// line; the drop-down rows use actionbar_spinner_item.
				View v = super.getView(position, convertView, parent);

				((TextView) v).setTypeface(robotoMedium);
				((TextView) v).setTextSize(17f);
				((TextView) v).setMaxLines(1);
				return v;
			}
		};
		spAdapter.setDropDownViewResource(R.layout.actionbar_spinner_item);
		spActionbar.setAdapter(spAdapter);
		spActionbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
					showMenu();
				}
				// Returning false lets the spinner still open its drop-down after the drawer menu
				// is handled.
				return false;
			}
		});
		// The selection is set before the listener is attached, so the year containing today is
		// selected when the screen opens.
		spActionbar.setSelection(currentFY);
		spActionbar.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(IcsAdapterView<?> parent,
					View view, int position, long id) {
				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
					showMenu();
				}
				if(!first){
					NorrivexUtil.setSharedPreference(context, "expenselist",position+"");
				}
				first=false;
				// Reloads the chosen period without a search key, then clears the search text. If
				// the search bar is visible, clearing the text reloads the list once more through
				// the text watcher.
				getAdapterData(spActionbar.getSelectedItem().toString(),
						null, null);
				etSearch.setText(null);
				
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
					showMenu();
				}
			}

			
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Queries run only while the search bar is shown, so clearing the text after
				// hiding it does not reload the list.
				if (llSearch.getVisibility() == View.VISIBLE) {
					getAdapterData(spActionbar.getSelectedItem().toString(),
							s.toString(), null);
					if (!s.toString().equalsIgnoreCase("") || !s.toString().isEmpty()) {
						clearSearchBTN.setVisibility(View.VISIBLE);
					}else {
						clearSearchBTN.setVisibility(View.GONE);
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		imR1.setOnClickListener(this);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				Intent intent = new Intent(ZExpenseListActivity.this,		
						ZExpenseActivity.class);
				// The row carries its expense's id; the list's header view at position 0 and the
				// expenses that have no row are skipped by this.
				intent.putExtra("expenseid", ((String[]) parent.getItemAtPosition(pos))[0]);
				startActivity(intent);
			}
		});

		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done or Enter hides the keyboard and reports the action as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyBoard(etSearch);
					return true;
				}
				return false;
			}
		});
		
		ZLog.v("initlayout", prvsItem+"");

	}
	@Override
	protected void onResume() {
		super.onResume();
	if (isUpdated) {
			initLayout();
			}

	}
	@Override
	public void finish() {
	
		super.finish();
		
	}
		
	/**
	 * Position 0 queries every expense, or only those matching searchKey when one is given. Any
	 * other position takes fList.get(position - 1) and queries between that year's start and
	 * finish in milliseconds. A non-null selectItem is shown as an error alert before the list is
	 * rebuilt.
	 */
	public void getAdapterData(String key, String searchKey, String selectItem) {
		
		if(spActionbar.getSelectedItemPosition()==0){
			if(searchKey==null)
			eList =(ArrayList<Expenses>) databaseManager.getExpenses();
			else
			eList = (ArrayList<Expenses>) databaseManager.getExpensesWithKey(searchKey);
		}
		else{
			// Stays empty if either boundary of the financial year fails to parse.
			eList = new ArrayList<ExpensePOJO.Expenses>();
			FinancialYears fy = fList.get(spActionbar
					.getSelectedItemPosition() -1);

			Date start = ZDateUtil.stringToDate(fy.getStart(),
					"yyyy-MM-dd HH:mm:ss");
			Date end = ZDateUtil.stringToDate(fy.getFinish(),
					"yyyy-MM-dd HH:mm:ss");
			if (start != null && end != null) {
				eList = (ArrayList<Expenses>) databaseManager
						.getExpensesWith2Key(start.getTime(), end.getTime(),
								null, searchKey);
			}
		}
		
		if (selectItem != null)
			showError(selectItem);

		setListAdapter();
	}

	/**
	 * Builds one row per expense with an id, formats totals with two decimals and sets a new
	 * ZExpenseListAdapter on the list.
	 */
	public void setListAdapter() {
		final ArrayList<String[]> adapterList = new ArrayList<String[]>();
		TextView tv_totalUnit = (TextView) findViewById(R.id.tv_totalUnit);
		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		DecimalFormat df = new DecimalFormat("0.00");
		totalPrice = 0;
		totalQty = 0;
		for (Expenses ep : eList) {
			// Expenses without an id add no row and are left out of both totals.
			if (ep.getId() != null) {
				String price;
				if(ep.getAmount() != null)
				{
					// With an amount, the gross price is the VAT-less price plus VAT: "10.0" and
					// "2.4" give "12.4", shown as "12.40". Without one, the invoicing price string
					// is used as it stands.
					price = Double.parseDouble(ep.getVatlessPrice()) + Double.parseDouble(ep.getVat())  + "";
				}
				else
				{
					price = ep.getInvoicingPrice();
				}
				// Two rows with gross 12.4 and 5.0 and VAT 2.4 and 0.0 give "17.40" and "2.40" in
				// the header.
				totalQty += Double.parseDouble(price);
				totalPrice += Double.parseDouble(ep.getVat());
				String date = ZDateUtil.changeDateFormat(ep.getDate(),
						"yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy");
				String grossPrice = df.format(Double.parseDouble(price));
				String vat = df.format(Double.parseDouble(ep.getVat()));
				// Row layout read by ZExpenseListAdapter: slot 0 is the id, then vendor, date, gross
				// price and VAT, both with two decimals.
				adapterList.add(new String[] { ep.getId(),ep.getVendor(), date, grossPrice, vat });
				
			}
		}
		//---------------------set values at actionbar----------------------------
		tv_totalUnit
		.setText(" " + df.format(totalQty) +" " + NorrivexUtil.getCurrencyCode(this));
		textView1.setTypeface(robotoMedium);
		tv_totalPrice.setText(": "+df.format(totalPrice) +" " + NorrivexUtil.getCurrencyCode(context));
		ZExpenseListAdapter adapter = new ZExpenseListAdapter(adapterList, this);
		lv.setAdapter(adapter);

	}
	private void hideSoftKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only asks the input method to hide when it is currently accepting text.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Shows error in the base activity's alert dialog, titled "Error", with a single close button.
	 */
	public void showError(String error) {
		showAlert("Error", error, getResources().getString(
				R.string.close_small), 1, 
				getResources().getColor(R.color.dialog_holo_blue), 
				1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// With the drawer open, Back only closes it; otherwise the usual Back handling runs.
		if(mDrawerLayout.isDrawerOpen(Gravity.START)){
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
		super.onBackPressed();
		}
	}
	
	/**
	 * Handles a ZGetExpenseTask result. The pull indicator is stopped first, so it also ends when
	 * the fetch fails.
	 */
	public void postExpenseResponse(Response<ExpensePOJO> result){
		ZTBaseActivity.isUpdated = true;
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
		pullToRefreshList.onRefreshComplete();
		if (result.isSuccess()) {
			initLayout();
			}else {
				String message = null;
				// Throwable.toString gives the class name, ": " and the message, so this matches a
				// ZHttpException with an empty message and shows the no-network text. Any other
				// failure shows the exception's own text.
				if(result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")){
					message = getResources().getString(R.string.alert_no_network);
				}else{
					message = result.getThrowable().toString();
				}
				showAlert("Error", message, getResources().getString(
						R.string.close_small), 1, 
						getResources().getColor(R.color.dialog_holo_blue), 
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
	}
	
	/**
	 * Online, a new ZGetExpenseTask is started. Offline, an alert is shown whose close button also
	 * ends the pull indicator, which would otherwise stay in its refreshing state.
	 */
	private void refreshList() {
		if(NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
			ZGetExpenseTask expenseTask = new ZGetExpenseTask(context);
			expenseTask.execute(new String());
		}else{
			
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);

			customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
			customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));
			customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
			customAlertDialog.setTitlePaddingTop(1);
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.VISIBLE);
			customAlertDialog.setRightButtonVisibility(View.GONE);	
			customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
			customAlertDialog.setMessageWidth();

			customAlertDialog.setNegativeButton(context.getResources().getString(R.string.close_small), new OnClickListener() {
				@Override
				public void onClick(View v) {
					customAlertDialog.dismiss();
					PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvTimesheet);
					pullToRefreshList.onRefreshComplete();
				}
			});

			customAlertDialog.show();
		}
	}
}
