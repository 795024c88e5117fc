/*
 * Shows the locally stored customers in a pull-to-refresh list and lets the user filter them by
 * text, open the add-customer screen or refresh from the server. On start, the list is read from
 * ZDatabaseManager when a "Customer" sync status exists; otherwise a ZGetCustomerTask is started.
 * postCustomerResponse replaces the Customer table with a fetched result and rebuilds the list.
 * Every rebuild goes through getAdapterData, which queries the database and hands the rows to
 * initCustomerList to build a fresh adapter. postCustomerDeleteResponse drops a deleted customer
 * from the adapter and the table, and the static isUpdated flag makes onResume reload the list.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZCustomerViewListAdapter;
import com.norrivex.android.asynctask.ZGetCustomerTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Locale;

public class ZChooseCustomerActivity extends ZTBaseActivity implements View.OnClickListener{

	private Context context;
	private ZDatabaseManager	dm;
	private InputMethodManager imm;
	private ArrayList<Customer>customerList;
	private ZCustomerViewListAdapter adapter;
	private ListView customerListView;
	/**
	 * Position from the "selected" extra, 0 when absent; it is reapplied to the freshly built
	 * adapter after the first database load and after a server fetch.
	 */
	private int selected;
	/**
	 * True while the search bar is shown; initCustomerList reads it to pick the empty-list
	 * message.
	 */
	private boolean isSearching = false;
	/**
	 * Value of the "from" extra, handed unchanged to every adapter built in initCustomerList.
	 */
	private String from=null;

	/**
	 * Static, so the value is shared by every instance of this screen and outlives it; onResume
	 * clears it only after a reload made with network available.
	 */
	public static boolean isUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_customer);
		ZChooseProjectActivity.pageflag=false;
		context = this;
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();


		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initBackNav(getResources().getString(R.string.customer_title));

		Intent intent = getIntent();
		this.selected = intent.getIntExtra("selected", 0);
		from=intent.getStringExtra("from");
		ImageView searchBTN = (ImageView) findViewById(R.id.im_r1);
		searchBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.search));
		searchBTN.setVisibility(View.VISIBLE);
		searchBTN.setOnClickListener(this);

		ImageView addCustomerBTN = (ImageView) findViewById(R.id.im_r2);
		addCustomerBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_user));
		addCustomerBTN.setVisibility(View.VISIBLE);
		addCustomerBTN.setOnClickListener(this);

		ImageView syncBTN = (ImageView) findViewById(R.id.im_r3);
		syncBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.syncronize_ico));
		// The sync button starts hidden, but its click case in onClick calls refreshList just as
		// the pull gesture does.
		syncBTN.setVisibility(View.GONE);
		syncBTN.setOnClickListener(this);

		// The Handler is created on the UI thread, so the delayed runnable runs on the UI thread
		// about 10 ms later, even though it is posted from a new thread. All view and adapter work
		// inside it therefore runs on the UI thread.
		final Handler handler=new Handler();
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						initLayout();
						SyncStatus customerDataStatus=dm.getSyncStatusByName("Customer");
						// A stored "Customer" sync status leads to building the list from the
						// database. getAdapterData must run before setSelected, because
						// getAdapterData creates the adapter.
						if(customerDataStatus!=null){
							getAdapterData(null,null);
							adapter.setSelected(selected);
						}else{
							// Without a sync status the customers are fetched from the server
							// instead, and no adapter exists until a list is built.
							ZGetCustomerTask ct = new ZGetCustomerTask(ZChooseCustomerActivity.this);
							ct.execute(new String());
						}

					}
				},10L);
				
			}
		});
		t.start();
	

	}
	public void initLayout(){
		// The search bar and clear button start hidden. The watcher filters only while the bar is
		// visible, so text changes made while it is hidden don't reload the list.
		final LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		clearSearchBTN.setVisibility(View.GONE);
		clearSearchBTN.setOnClickListener(this);
		llSearch.setVisibility(View.GONE);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (llSearch.getVisibility() == View.VISIBLE){
					getAdapterData(s.toString(),null);
					// Both tests are true only for empty text, so the clear button shows whenever
					// the field holds at least one character.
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
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The DONE action is tested first, so when it matches, the key event is never
				// read. Either case only hides the keyboard.
				if (actionId == EditorInfo.IME_ACTION_DONE
						||event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyBoard(etSearch);
					handled = true;
				}
				return handled;
			}
		});

	}
	public void getAdapterData(String searchkey,String error)
	{
		// A null key loads every customer; any other key, even the empty one from a cleared field,
		// goes through the keyed query.
		if(searchkey!=null)
		{
			customerList = (ArrayList<Customer>) dm.getCustomerListWithKey(searchkey);
		}else{
			customerList = (ArrayList<Customer>) dm.getAllcustomerLists();
		}
		// Every call builds a new adapter in initCustomerList instead of updating the existing
		// one.
		initCustomerList(customerList,ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG,true,searchkey);
	}

	@Override
	public void onClick(View v) {
		final LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
		final EditText etSearch = (EditText) findViewById(R.id.et_search);
		final ImageView clearSearchBTN = (ImageView) findViewById(R.id.clear_search_image);
		TextView tvmessage=(TextView)findViewById(R.id.tv_message);
		switch (v.getId()) {
		case R.id.im_r3:
			refreshList();
		break;
		case R.id.im_r1:
			// Clearing the text while the bar is still visible makes the watcher reload with an
			// empty key before the bar is hidden.
			if (isSearching == true) {
				etSearch.setText(null);
				hideSoftKeyBoard(etSearch);
				llSearch.setVisibility(View.GONE);
				tvmessage.setText(getResources().getString(R.string.pleaseaddcustomer));
				
				isSearching = false;
			} else {
				// The bar is shown and focused before the keyboard is requested for it.
				llSearch.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				isSearching = true;
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}

			break;
			

			case R.id.im_r2:

				Intent intent = new Intent(context, ZCustomerActivity.class);
				startActivity(intent);
				break;
		
			case R.id.clear_search_image:
				// The bar is open here, so setText(null) also fires the watcher, which reloads the
				// list with an empty key.
				etSearch.setText(null);
				clearSearchBTN.setVisibility(View.GONE);
				break;

			default:
				break;
			}
	
	}

	/**
	 *<h2>hideSoftKeyBoard</h2>
	 *<p>hideSoftKeyBoard progarmaticaly hide the softkeyboard 

	 *@param et 
	 *		  EditText to which softkeyboard is binded
	 */

	private void hideSoftKeyBoard(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when an input method is currently taking text; the field's
		// window token names the window to hide it from.
		if(imm.isAcceptingText())
		{ 
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
		}

	}

	/**
	 * <h2>initCustomerList</h2>
	 * <p>initCustomerList is used for initialize the customer list
	 * 
	 * <p><b>Note:</b>
	 *  	This method destroy previuos adapater and inititalize new one. 
	 *  
	 * @param cList    
	 * 		  List of customer
	 * @param resultCode
	 * 		  code the adapter hands to getMessage when a customer is picked
	 * @param editVisible
	 *        set edit visible
	 * @param searchKey
	 * 		  current search text, used to choose the empty list message.
	 */
	public void initCustomerList(ArrayList<Customer> cList, int resultCode, boolean editVisible,String searchKey)
	{
		// The previous adapter is replaced, so any selection it held is lost unless the caller
		// sets it again, as onCreate and postCustomerResponse do.
		adapter = new ZCustomerViewListAdapter(context, cList, null, resultCode, editVisible,from);
		TextView tvmessage=(TextView)findViewById(R.id.tv_message);
		if(cList.isEmpty())
		{ 
			// Example: searching "zz" with no match shows "Customer not found.", while an empty
			// table or an empty key shows the add-customer prompt.
			if(isSearching&&(searchKey!=null&&!searchKey.isEmpty())){
				tvmessage.setText("Customer not found.");
			}
			else{
				tvmessage.setText(getResources().getString(R.string.pleaseaddcustomer));
			}
			tvmessage.setVisibility(View.VISIBLE);
		}else
		{
			tvmessage.setVisibility(View.GONE);
		}
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
		customerListView = pullToRefreshList.getRefreshableView();
		customerListView.setDividerHeight(0);
		customerListView.setAdapter(adapter);
		customerListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});


	}
	/**
	 * @return the adapter
	 */
	public ZCustomerViewListAdapter getAdapter() {
		return adapter;
	}
	
	public void postCustomerDeleteResponse(Response<String>result,String id){

			if (result.isSuccess()){

				// Success means the lowercased response text contains "true", for example "TRUE"
				// or {"deleted":true}.
				if(result.getResult().toLowerCase(Locale.US).contains("true")){
					isUpdated = true;
					ZCustomerViewListAdapter adapter = getAdapter();
					// The selected position is read before the selection is cleared to -1, because
					// remEntry needs it.
					int selectedPos = adapter.getSelectedPos();
					adapter.setSelected(-1);
					adapter.remEntry(selectedPos);
					// After the adapter entry is gone, the local row is looked up by id, and the
					// first match is removed from the table.
					Customer cust = dm.getcustomer("id", id).get(0);
					dm.rmvCustomer(cust);

				}else{
					ZLog.v("",result.getResult().toString());
				}

			}
			else{
				// An offline failure asks for a later sync and redraws the unchanged list; other
				// failures show the exception text.
				if(result.getStatus() == ZApiUrl.API_RESULT_OFFLINE){
					showAlert("Error", "Please Sync Data Later", getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
					adapter.notifyDataSetChanged();
				}
				else{
					showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				}
			}
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// If the network is down, the flag stays set and the reload is tried again on the next
		// resume.
		if(isUpdated && NorrivexUtil.checkNetworkStatus(this)){
			getAdapterData(null, null);
			isUpdated = false;
		}
	}
	
	public void postCustomerResponse(Response<CustomerPOJO>result){

		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
		// The refresh indicator is stopped first, so it ends on success and on failure alike.
		pullToRefreshList.onRefreshComplete();
		if (result.isSuccess()) {
			customerList=(ArrayList<Customer>)result.getResult().getData();
			// The table is wiped and refilled from the server list. The screen is then rebuilt
			// from the database rather than from the fetched objects, and the saved selection is
			// reapplied.
			dm.wipeTableData(Customer.class);
			for (Customer c : customerList) {
				dm.addcustomerList(c);
			}
			getAdapterData(null,null);
			adapter.setSelected(selected);
		} else {
			String message = "";
			// An exception whose text is exactly that class name followed by ": " shows the
			// no-network message; any other text is shown as is.
			if (result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")) {
				message = getResources().getString(R.string.alert_no_network);
			} else{
				message = result.getThrowable().toString();
			}
			showAlert("Error", message, getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	
	}
	private void refreshList() {

		// With network, a new fetch task is started; without it, an alert is shown instead.
		if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
			ZGetCustomerTask ct = new ZGetCustomerTask(this);
			ct.execute(new String());
		}

		else {
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, NorrivexUtil.ID_DIALOG_LOADING, android.R.style.Theme_Translucent_NoTitleBar);
			customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
			customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));

			customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
			customAlertDialog.setTitlePaddingTop(1);
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.VISIBLE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
			customAlertDialog.setMessageWidth();
			customAlertDialog.setNegativeButton(context.getResources().getString(R.string.close_small), new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customAlertDialog.dismiss();
					
					// Closing the alert ends the pull-to-refresh animation, since no fetch was
					// started to complete it.
					PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
					pullToRefreshList.onRefreshComplete();
					
				}
			});

			customAlertDialog.show();
		}
	}

}
