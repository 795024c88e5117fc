/*
 * Runs the Android form screen for creating, editing and deleting a tracked entry (an event) for a
 * customer, optionally tied to a project and to one of its tasks or products. onCreate reads
 * intent extras to choose blank, pre-filled or edit mode and loads the matching records from
 * ZDatabaseManager before initLayout builds the form. Customer, project and task/product pickers
 * are separate activities that return their choice through shared static fields of ZTBaseActivity;
 * onActivityResult reads those fields and getMessage applies each choice to the form. Saving turns
 * the form into name/value pairs for ZCreateEventTask, and createEventResponse and deleteResponse
 * handle the outcomes by closing related timesheet screens and reopening the timesheet on a tab
 * picked by unit.
 */
package com.norrivex.android.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCreateEventTask;
import com.norrivex.android.asynctask.ZDeleteEventTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the ids and records for the current selection in instance fields, while ZTBaseActivity's
 * static customerSelected, projectSelected, taskSelected and productSelected carry choices to and
 * from the picker activities. The inherited trackOnlyToCustomer flag marks an entry tied only to a
 * customer, whose unit and price the user types.
 */
public class ZEventActivity extends ZTBaseActivity implements View.OnClickListener {
	/**
	 * The screen's mode. edit is set when an "eventid" extra arrives. createBlank is set when no
	 * customer id is given. The pre-filled mode is when both are false.
	 */
	private boolean edit=false,createBlank=false;
	/**
	 * Ids taken from intent extras. pid and pdtid are also rewritten by later selections, and
	 * onClick uses them to choose which picker the task row opens.
	 */
	private String pid=null,eid=null,cid=null,tid=null,pdtid=null;
	private Project selectedProject = null;
	private Task selectedTask=null;
	private Product selectedProduct = null;
	/**
	 * Elapsed time in milliseconds from the "updatedTime" extra. It is read only in pre-filled
	 * mode, where convertTimeToHrs turns it into the starting quantity.
	 */
	private long updatedTime = 0;
	private Event event=null;
	private Context context;
	private EditText tvProject,tvTask,tvCname;
	private DecimalFormat dFormat;
	private Typeface robotoLight,robotoRegular;
	/**
	 * Lists loaded for the pickers. Each populate method reloads them from the database before
	 * building its index of the current selection.
	 */
	private ArrayList<Task> taskList;
	private ArrayList<Project> projectList;
	private ArrayList<Customer> cList;
	private Customer selectedCustomer;
	private DatePickerDialog datePicker;
	private Date selectedDate;
	private View customerSpinnerBG,projectSpinnerBG,taskSpinnerBG;
	private ZDatabaseManager dm;
	private ArrayList<Product> productList=new ArrayList<Product>();
	/**
	 * Whether the selected project allows products. It is set when the project's allowProducts
	 * text contains "true", ignoring case.
	 */
	private boolean showProducts=false;
	/**
	 * Static, so its value is shared by every instance. initLayout sets it to "back" when an
	 * edited event carries a product price, and the products branch of getMessage checks it.
	 */
	public static String condition;
	/**
	 * The trimmed name of the product stored on the edited event. When the user picks the same
	 * product again, the event's own price is kept.
	 */
	private String savedProductName;
	private String filtertype;
	/**
	 * The date display pattern from the default settings. initLayout rewrites it into the pattern
	 * letters used for display and parsing, and createEvent compares against those rewritten
	 * forms.
	 */
	String defaultdate;
	SettingsDefault st;
	/**
	 * The raw "timer" and "typee" extras. onBackPressed uses them to decide which screen to
	 * reopen.
	 */
	String timer;
	String type;
	/**
	 * Sets up the mode in three steps, and the order matters. The extras decide the mode, then
	 * getEventdata or setEventData fills selectedCustomer, the project and the task or product,
	 * and then initLayout reads those fields. initLayout dereferences selectedCustomer in both
	 * non-blank modes, so the data must be loaded first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createevent);
		
		// Clears the expense screen's static invoice flag every time this screen opens.
		if (ZExpenseActivity.invoiceflag) {
			ZExpenseActivity.invoiceflag = false;
		}
		
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		
		context = this;
		Bundle extras = getIntent().getExtras();
		
		
		Intent intentIncoming =getIntent();
		
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		// Uses the first row of default settings, preferring getDefaultDateValue and falling back
		// to getDefaultDate when that is null or empty. Failures are swallowed here, but the later
		// mode branches read the settings again without a try.
		try{
		st=dm.getAllDefaultSettings().get(0);
		 defaultdate = st.getDefaultDateValue();
		if(TextUtils.isEmpty(defaultdate)){
     		defaultdate=st.getDefaultDate();
     	}}catch(Exception e){
     		
     	}
		dFormat = new DecimalFormat("0.00");
		robotoRegular=ZTypeface.robotoRegular(context);
		robotoLight=ZTypeface.robotoLight(context);
		
		// Without extras the screen always starts blank. With extras, an event id means edit, a
		// customer id means pre-filled, and neither means blank.
		if(extras!=null){
			
			eid = intentIncoming.getStringExtra("eventid");
			timer = intentIncoming.getStringExtra("timer");
			type  = intentIncoming.getStringExtra("typee");
			filtertype=intentIncoming.getStringExtra("filter");
			if(eid==null){
				
				cid = intentIncoming.getStringExtra("customerid");
				if(cid==null){
					createBlank=true;
					st=dm.getAllDefaultSettings().get(0);
					 defaultdate = st.getDefaultDateValue();
					if(TextUtils.isEmpty(defaultdate)){
			     		defaultdate=st.getDefaultDate();
			     	}
				 initBackNav(getResources().getString(R.string.app_new_event_title));
				}else{
					// In pre-filled mode the project, task and product ids are optional. Whichever
					// of them are missing stay null, and getEventdata chooses the form layout from
					// that.
					pid = intentIncoming.getStringExtra("projectid");
					tid = intentIncoming.getStringExtra("taskid");
					pdtid = intentIncoming.getStringExtra("productid");
					
					// Defaults to 0 when the extra is missing. In that case convertTimeToHrs
					// starts from zero elapsed time.
					updatedTime = intentIncoming.getLongExtra("updatedTime", 0);
					st=dm.getAllDefaultSettings().get(0);
					 defaultdate = st.getDefaultDateValue();
					if(TextUtils.isEmpty(defaultdate)){
			     		defaultdate=st.getDefaultDate();
			     	}
				initBackNav(getResources().getString(R.string.app_new_event_title));
				}
			}else{
				initBackNav(getResources().getString(R.string.app_edit_event_title));
				edit=true;
			}
		}else{
			st=dm.getAllDefaultSettings().get(0);
			 defaultdate = st.getDefaultDateValue();
			if(TextUtils.isEmpty(defaultdate)){
	     		defaultdate=st.getDefaultDate();
	     	}
			 createBlank=true;
			 initBackNav(getResources().getString(R.string.app_new_event_title));
			 }
		// Blank mode loads nothing. Pre-filled mode looks records up by id, and edit mode rebuilds
		// the selection from the stored event.
		if(!createBlank){
			if(!edit){
				getEventdata();
			}else{
			setEventData();
			}
		}
		initLayout(); 
		
	}
	
	/**
	 * onclick function
	 */
	@Override
	public void onClick(View v) {
		 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText etqty = (EditText) this.findViewById(R.id.etqty);
		EditText tvprice = (EditText) this.findViewById(R.id.tvprice);
		EditText etUnit = (EditText) this.findViewById(R.id.etUnit);
		
		// Dispatches on the clicked view's id. The row containers and the text fields inside them
		// map to the same action, so tapping either part of a row behaves the same.
		switch(v.getId()){
			case R.id.im_r1:
				createEvent();
				break;
			case R.id.im_r2:
				// Deleting needs a network connection. Offline, only an alert is shown and nothing
				// is queued.
				if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
					showDeleteAlert();
				} else {
					showAlert(getResources().getString(R.string.alert_network_error),getResources().getString(R.string.alert_offline_delete), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
				}
				break;
			case R.id.ll_date:
				datePicker.show();
				break;
			case R.id.ll_Company:
				populateCustomerDialog();
				break;
			case R.id.tvCname:
				populateCustomerDialog();
				break;
			case R.id.ll_Project:
				populateProjectDailog();
				break;
			case R.id.tvProject:
				populateProjectDailog();
				break;	
			case R.id.ll_Task:
				// A product id with no project id means a product picked without a project, so
				// only the product picker opens. Every other case opens the combined task/product
				// picker, which needs selectedProject.
				if(pdtid!=null && pid==null){
					populateProductDailog();
				}else if(eid!=null && pdtid!=null){
					populateTaskProductDailog();
				}else{
					populateTaskProductDailog();
				}
				
				break;
			case R.id.tvTask:
				if(pdtid!=null && pid==null){
					populateProductDailog();
				}else if(eid!=null && pdtid!=null){
					populateTaskProductDailog();
				}else{
				populateTaskProductDailog();
				}
				break;	
			case R.id.tvdate:
				datePicker.show();
				break;
			case R.id.ll_qty:
				// Focuses the field and asks the input method manager to show the keyboard, so
				// tapping anywhere in the row starts editing.
				etqty.requestFocus();
				imm.showSoftInput(etqty, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.ll_unitholder:
				showUnit(etUnit);
				break;
			case R.id.etUnit:
				showUnit(etUnit);
				break;
			case R.id.ll_unitprice:
				tvprice.requestFocus();
				imm.showSoftInput(tvprice, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.tvprice:
				tvprice.requestFocus();
				imm.showSoftInput(tvprice, InputMethodManager.SHOW_IMPLICIT);
				break;
		}
	}
	
	/**
	 * initializes layout
	 */
	public void initLayout(){
		// Clears the shared picker results left by earlier screens. onActivityResult reads these
		// statics on every return, so stale values would otherwise be applied as new choices.
		customerSelected = null;
		projectSelected = null;
		taskSelected = null;
		productSelected = null;
		ImageView imTick = (ImageView) findViewById(R.id.im_r1);
		ImageView imDelete = (ImageView) findViewById(R.id.im_r2);
		imDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_pop));
		
		EditText tvdate = (EditText) findViewById(R.id.tvdate);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		TextView textView01 = (TextView) findViewById(R.id.textView01);
		TextView textView03 = (TextView) findViewById(R.id.textView03);
		TextView tv_currency = (TextView) findViewById(R.id.tv_currency);
		TextView tvUnitholder = (TextView) findViewById(R.id.tvUnitholder);
		tvCname = (EditText) findViewById(R.id.tvCname);
		tvProject = (EditText) findViewById(R.id.tvProject);
		tvTask = (EditText) findViewById(R.id.tvTask);
		EditText etqty = (EditText) findViewById(R.id.etqty);
		EditText tvprice = (EditText) findViewById(R.id.tvprice);
		EditText etDesc = (EditText) findViewById(R.id.etDesc);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		LinearLayout llQty = (LinearLayout) findViewById(R.id.ll_qty);
		LinearLayout llUnitprice = (LinearLayout) findViewById(R.id.ll_unitprice);
		LinearLayout llUnitholder = (LinearLayout) findViewById(R.id.ll_unitholder);
		customerSpinnerBG=findViewById(R.id.customer_spinner_bg);
		projectSpinnerBG=findViewById(R.id.project_spinner_bg);
		taskSpinnerBG=findViewById(R.id.task_spinner_bg);
		LinearLayout selectCustomerLayout = (LinearLayout) findViewById(R.id.ll_Company);
		LinearLayout selectProjectLayout = (LinearLayout) findViewById(R.id.ll_Project);
		LinearLayout selectTaskLayout = (LinearLayout) findViewById(R.id.ll_Task);
		tv_currency.setText(NorrivexUtil.getCurrencyCode(context));
		// Maps the four known setting values to display patterns. For example, "d/m/Y" becomes
		// "d/M/y". Any other value is used unchanged, and createEvent recognises only these four
		// results when it parses the date.
		if(defaultdate.equals("d.m.Y")){
			defaultdate="d.M.y";
		}
		else if(defaultdate.equals("d/m/Y")){
			defaultdate="d/M/y";
		}
		else if(defaultdate.equals("Y-n-e")){
			defaultdate="y-MM-d";
		}else if(defaultdate.equals("d M Y")){
			defaultdate="d MMM y";
		}
		// Shows today's date. In edit mode it is replaced further down with the event's own date.
		tvdate.setText(NorrivexUtil.getCurrentTimeStamp(defaultdate));// getting current date
		NorrivexUtil.etDisable(tvCname);
		NorrivexUtil.etDisable(tvProject);
		NorrivexUtil.etDisable(tvTask);
		NorrivexUtil.etDisable(tvdate);
		LinearLayout dateLayout=(LinearLayout) findViewById(R.id.ll_date);
		dateLayout.setOnClickListener(this);
		tvdate.setOnClickListener(this);
		selectCustomerLayout.setOnClickListener(this);
		selectProjectLayout.setOnClickListener(this);
		selectTaskLayout.setOnClickListener(this);
		tvCname.setOnClickListener(this);
		tvProject.setOnClickListener(this);
		tvTask.setOnClickListener(this);
		customerSpinnerBG.setVisibility(View.VISIBLE);
		projectSpinnerBG.setVisibility(View.VISIBLE);
		taskSpinnerBG.setVisibility(View.VISIBLE);
		
		// In a blank entry the project and task rows stay invisible until a customer is picked.
		// getMessage makes them visible again.
		if(createBlank){
			
			dFormat.format(NorrivexUtil.roundToDecimals(0, 3));
			etqty.setHint("0.00");
			tvUnitholder.setText("h");
			etqty.setFocusable(true);
			etqty.setEnabled(true);
			etqty.setFocusableInTouchMode(true);
			llQty.setOnClickListener(this);
			etqty.setCursorVisible(false);
			// Hides the cursor until the quantity field is touched. The listener returns false so
			// the touch still reaches the field and places the cursor.
			etqty.setOnTouchListener(new View.OnTouchListener() {
				         @Override
				         public boolean onTouch(View v, MotionEvent event) {
				        	 etqty.setCursorVisible(true);
				             return false;
				         }
				     });
			getWindow().setSoftInputMode(
				    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			selectProjectLayout.setVisibility(View.INVISIBLE);
			selectTaskLayout.setVisibility(View.INVISIBLE);
			
		}else{
			if(!edit){
				// Quantity in hours, rounded to three places and then shown with two. For example,
				// 1.1167 becomes "1.12".
				double qty=convertTimeToHrs();
				try{
			      String qtyString=dFormat.format((NorrivexUtil.roundToDecimals(qty,3)));
			      etqty.setText(qtyString);
				} catch (Exception e) {
					
				}
				// Closes the timesheet screens that are still open. createEventResponse and
				// onBackPressed reopen them afterwards.
				if (ZTimesheetDetails.instance != null) {
					try {
						ZTimesheetDetails.instance.finish();
					} catch (Exception e) {}
				}
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				
				// For a customer-only entry the unit picker and the price are editable. Otherwise
				// the unit is shown read-only and the price comes from the task or product.
				if (trackOnlyToCustomer) {
					llUnitholder.setVisibility(View.VISIBLE);
					tvUnitholder.setVisibility(View.GONE);
					llUnitholder.setOnClickListener(this);
					etUnit.setOnClickListener(this);
					tvprice.setEnabled(true);
					tvprice.setFocusable(true);
					tvprice.setFocusableInTouchMode(true);
					llUnitprice.setFocusable(true);
					etDesc.setEnabled(true);
					etqty.setCursorVisible(false);
                    etqty.setOnTouchListener(new View.OnTouchListener() {
                                 @Override
                                 public boolean onTouch(View v, MotionEvent event) {
                                     etqty.setCursorVisible(true);
                                     return false;
                                 }
                             });
                    getWindow().setSoftInputMode(
                           			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				} else {
					llUnitholder.setVisibility(View.GONE);
					tvUnitholder.setVisibility(View.VISIBLE);
					tvprice.setEnabled(false);
					tvprice.setFocusable(false);
					llUnitprice.setFocusable(false);
					etqty.setFocusable(true);
					etqty.setFocusableInTouchMode(true);
					etqty.setCursorVisible(false);
                    etqty.setOnTouchListener(new View.OnTouchListener() {
                                 @Override
                                 public boolean onTouch(View v, MotionEvent event) {
                                     etqty.setCursorVisible(true);
                                     return false;
                                 }
                             });
                    getWindow().setSoftInputMode(
                    			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
			}else{
				selectTaskLayout.setOnClickListener(this);
				if(event!=null){
					// Reformats the stored quantity through the inherited formatDecimalString and
					// then the "0.00" pattern. Parsing throws if the result is not a number.
					String qty = dFormat.format(Double.parseDouble(formatDecimalString(event.getQty())));
					etqty.setText(qty);
					// Unit precedence is the task's unit, then the product's unit, then the
					// event's own unit. With none of them, the unit is empty.
					String unit="";
					if(event.getTaskUnit()!=null){
						unit = event.getTaskUnit();
					}else if(event.getProductUnit()!=null){
						unit = event.getProductUnit();
					}else if(event.getUnit()!=null){
						unit = event.getUnit();
					}
					// Price follows the same precedence. A product price also sets condition to
					// "back" and remembers the product name, so getMessage can keep this price if
					// that product is picked again.
					if(event.getTaskUnitPrice()!=null){
						tvprice.setText(event.getTaskUnitPrice());
					}else if(event.getProductPrice()!=null){
						condition = "back";
						savedProductName=event.getProductName().trim();
						tvprice.setText(event.getProductPrice());
					}else if(event.getPrice()!=null){
						tvprice.setText(event.getPrice());
					}
					etDesc.setText(event.getDescription());
					etqty.setFocusable(true);
					etqty.setEnabled(true);
					etqty.setFocusableInTouchMode(true);
					// An event with neither a product nor a task is treated as customer-only,
					// overriding whatever mode was inherited.
					if(event.getProductID()==null && event.getTaskID()==null){
						trackOnlyToCustomer=true;
					}else{
						trackOnlyToCustomer=false;
					}
					if (trackOnlyToCustomer) {
						llUnitholder.setVisibility(View.VISIBLE);
						tvUnitholder.setVisibility(View.GONE);
						etUnit.setText(unit);
						llUnitholder.setOnClickListener(this);
						etUnit.setOnClickListener(this);
						tvprice.setEnabled(true);
						tvprice.setFocusable(true);
						tvprice.setFocusableInTouchMode(true);
						llUnitprice.setFocusable(true);
					} else {
						llUnitholder.setVisibility(View.GONE);
						tvUnitholder.setVisibility(View.VISIBLE);
						tvUnitholder.setText(unit);
						tvprice.setEnabled(false);
						tvprice.setFocusable(false);
						llUnitprice.setFocusable(false);
					}
				}
				st=dm.getAllDefaultSettings().get(0);
				 defaultdate = st.getDefaultDateValue();
				if(TextUtils.isEmpty(defaultdate)){
		     		defaultdate=st.getDefaultDate();
		     	}
				// itemDate is expected to contain a space. Only the part before the first space is
				// parsed as yyyy-MM-dd, and that part is then shown in the user's pattern.
				selectedDate=ZDateUtil.stringToDate(event.getItemDate().substring(0, event.getItemDate().indexOf(" ")), "yyyy-MM-dd");
				if(defaultdate.equals("d.m.Y")){
					defaultdate="d.M.y";
				}
				else if(defaultdate.equals("d/m/Y")){
					defaultdate="d/M/y";
				}
				else if(defaultdate.equals("Y-n-e")){
					defaultdate="y-MM-d";
				}
				else if(defaultdate.equals("d M Y")){
					defaultdate="d MMM y";
				}
				String date = ZDateUtil.dateToString(selectedDate, defaultdate);
				tvdate.setText(date);
				tvdate.setHint("dd.mm.yyyy");
				NorrivexUtil.etEnable(tvdate);
				NorrivexUtil.etEnable(etqty);
				tvprice.setHint("0.00");
			}
		}
		// A blank entry starts with an empty Customer. Otherwise the customer is named by company
		// name when its type is "c", and by first and last name otherwise. The current selection
		// is also published to the shared statics so the pickers can see it.
		if(createBlank){
			selectedCustomer=new Customer();
		}else{
			if(selectedCustomer.getCustomerType().equalsIgnoreCase("c")){
				tvCname.setText(selectedCustomer.getCompanyName());
			}else{
				tvCname.setText(selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
			}
			ZTBaseActivity.customerSelected = selectedCustomer;
			tvProject.setVisibility(View.VISIBLE);
			tvTask.setVisibility(View.VISIBLE);
			if(selectedProject!=null && (selectedTask!=null || selectedProduct!=null)){
				tvProject.setText(selectedProject.getDescription());
				ZTBaseActivity.projectSelected = selectedProject;
				if(selectedTask!=null){
					ZTBaseActivity.taskSelected = selectedTask;
					tvTask.setText(selectedTask.getDescription());
				}else{
					ZTBaseActivity.productSelected = selectedProduct;
					tvTask.setText(selectedProduct.getName());
				}
			}else if(selectedProject==null && selectedTask==null && selectedProduct==null){
				tvProject.setVisibility(View.GONE);
				tvTask.setVisibility(View.GONE);
				selectProjectLayout.setVisibility(View.GONE);
				selectTaskLayout.setVisibility(View.GONE);
			}else{
				selectProjectLayout.setVisibility(View.GONE);
				selectTaskLayout.setVisibility(View.VISIBLE);
				llUnitholder.setVisibility(View.GONE);
				tvUnitholder.setVisibility(View.VISIBLE);
				if(selectedTask!=null){
					taskSelected = selectedTask;
					tvTask.setText(selectedTask.getDescription());
				}else if(selectedProduct!=null){
					productSelected = selectedProduct;
					tvTask.setText(selectedProduct.getName());
				}else{
					if(selectedProject!=null && selectedTask==null && selectedProduct==null){
						selectProjectLayout.setVisibility(View.VISIBLE);
						selectTaskLayout.setVisibility(View.GONE);
						tvProject.setText(selectedProject.getDescription());
						llUnitholder.setVisibility(View.GONE);
						tvUnitholder.setVisibility(View.VISIBLE);
					}
				}
			}
			
			
			
			// In edit mode the customer and project cannot be changed; only the task or product,
			// the quantity, the price and the text can. getMessage applies the same lock after
			// each picker returns.
			if(edit){
				tvCname.setEnabled(false);
				tvProject.setEnabled(false);
				selectCustomerLayout.setEnabled(false);
				selectProjectLayout.setEnabled(false);
				customerSpinnerBG.setVisibility(View.INVISIBLE);
				projectSpinnerBG.setVisibility(View.INVISIBLE);
			}
		}
		Calendar c = Calendar.getInstance(); 
		// The picker always opens on today's date, even in edit mode. The chosen date is shown in
		// the user's pattern, and createEvent reads it back from the text field.
		datePicker=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months start at zero, so one is added before parsing with dd-MM-yyyy.
				selectedDate=ZDateUtil.stringToDate(dayOfMonth+"-"+(monthOfYear+1)+"-"+year, "dd-MM-yyyy");
				tvdate.setText(ZDateUtil.dateToString(selectedDate, defaultdate));
				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Resets selectedDate to today, which in edit mode overwrites the event date parsed above.
		// Saving reads tvdate's text rather than this field.
		selectedDate=ZDateUtil.stringToDate(c.get(Calendar.DAY_OF_MONTH)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.YEAR), "dd-MM-yyyy");
		
		//setting fonts
		tvCname.setTypeface(robotoRegular);
		tvProject.setTypeface(robotoLight);
		tvTask.setTypeface(robotoLight);
		textView1.setTypeface(robotoRegular);
		textView01.setTypeface(robotoRegular);
		textView03.setTypeface(robotoRegular);
		etDesc.setTypeface(robotoRegular);
		tvdate.setTypeface(robotoLight);
		etqty.setTypeface(robotoLight);
		tvprice.setTypeface(robotoLight);
		tv_currency.setTypeface(robotoLight);
		
		// Replaces each typed '.' with ','. setText triggers afterTextChanged again, but the new
		// text has no '.', so the second call changes nothing. The length does not change, so the
		// cursor is placed at the end. createEvent turns ',' back into '.'.
		tvprice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String price=s.toString();
					if(price!=null){
						if(price.contains(".")){
							tvprice.setText(price.replace(".", ","));
							tvprice.setSelection(price.length());
						}
					}
				} catch (NullPointerException e) {
				    
				}
			}
	     });
		
		// The tick icon saves through onClick. The click listeners for the task, quantity and
		// price rows are set again here because the branches above may have changed their state.
		imTick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_icon));
		imTick.setVisibility(View.VISIBLE);
		
		imTick.setOnClickListener(this);
		selectTaskLayout.setOnClickListener(this);
		tvTask.setOnClickListener(this);
		llQty.setOnClickListener(this);
		llUnitprice.setOnClickListener(this);
		tvprice.setOnClickListener(this);
		
		// Only edit mode shows the delete icon, so showDeleteAlert always runs with event loaded.
		if(edit){
			if(etDesc.getText()!=null){
				etDesc.setSelection(etDesc.getText().toString().length());
			}
			imDelete.setVisibility(View.VISIBLE);
			imDelete.setOnClickListener(this);
		}
	}
	
	
	/**
	 * Converts updatedTime into decimal hours rounded up to the "timerInterval" preference. For
	 * example, 1h07m20s gives 1.25 at 15 minutes, 1.5 at 30 minutes and 2.0 at one hour. With no
	 * interval matched it gives about 1.1167.
	 */
	private double convertTimeToHrs(){
		
		// Splits the milliseconds into seconds within the minute, minutes within the hour, and
		// whole hours. For 4,040,000 ms this gives 20 s, 7 min and 1 h.
		long secs = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
		long mins = TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime));
		long hrs = TimeUnit.MILLISECONDS.toHours(updatedTime);
		int day = 0 ;
		// Whole days contained in the hours. For example, 50 hours gives day 2.
		if(hrs >= 24) day = (int)hrs/24;
		String interval=NorrivexUtil.getSharedPreference(getApplicationContext(), "timerInterval");
		// Uses GMT so that the clock fields set here read back the same from getTimeInMillis,
		// without a zone offset.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.set(Calendar.HOUR_OF_DAY, (int)hrs);
		calendar.set(Calendar.MINUTE, (int)mins);
		calendar.set(Calendar.SECOND, (int)secs);
		// Setting the day of year to 0 makes the lenient calendar fall back to the previous year's
		// last day. Rounding that crosses midnight then lands on day 1, which the newday check
		// below detects.
		calendar.set(Calendar.DAY_OF_YEAR, 0);
		if(interval.equalsIgnoreCase(getResources().getString(R.string.time_interval_15))){
			int unroundedMinutes = calendar.get(Calendar.MINUTE);
			// Adds the minutes up to the next multiple of 15. For example, 7 minutes gets 8 added
			// and becomes 15, and the seconds are dropped.
			int mod = unroundedMinutes % 15;
			calendar.add(Calendar.MINUTE, 15 - mod);
			calendar.set(Calendar.SECOND, 0);
		}else if(interval.equalsIgnoreCase(getResources().getString(R.string.time_interval_30))){
			int unroundedMinutes = calendar.get(Calendar.MINUTE);
			int mod = unroundedMinutes % 30;
			calendar.add(Calendar.MINUTE, 30 - mod);
			calendar.set(Calendar.SECOND, 0);
		}else if(interval.equalsIgnoreCase(getResources().getString(R.string.time_interval_1h))){
			int unroundedhrs = calendar.get(Calendar.HOUR_OF_DAY);
			// One-hour mode moves to the next whole hour. For example, 1:07 becomes 2:00.
			int nextHour = unroundedhrs + 1;
		    calendar.set(Calendar.HOUR_OF_DAY, nextHour);
		    calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}
		int newday = calendar.get(Calendar.DAY_OF_YEAR);
		// If rounding carried the time into the next day, the day count goes up by one, so 23:50
		// rounded to the hour adds 24 h instead of wrapping to 0.
		if(newday - day == 1)day=day+1;
		double time = calendar.getTimeInMillis();
		// Reads minutes and hours back from epoch milliseconds. In GMT these equal the clock
		// fields, so the result is days × 24 + hours + minutes / 60.
		double minutes = (int)((time/(1000*60)) % 60);
		double hours   = (int)((time/(1000*60*60)) % 24);
		double qty = (day*24) + hours + (minutes/60);
		return qty;
	}
	
	/**
	 * Pre-filled mode: loads the customer, project, task and product by the ids from the intent,
	 * and sets the unit and price fields to match. Each lookup assumes a matching row exists,
	 * because get(0) on an empty result throws.
	 */
	public void getEventdata(){
		EditText tvprice = (EditText) findViewById(R.id.tvprice);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		TextView tvUnitholder = (TextView) findViewById(R.id.tvUnitholder);
		LinearLayout unitholderLayout=(LinearLayout) this.findViewById(R.id.ll_unitholder);
		LinearLayout llUnitprice = (LinearLayout) findViewById(R.id.ll_unitprice);
		if (cid != null) {
			selectedCustomer = dm.getcustomer("id",cid).get(0);
		}
		
		// With a project, the unit comes from its task or product and the price is locked.
		if (pid != null) {
			selectedProject = dm.getProjects("id", pid).get(0);
			unitholderLayout.setVisibility(View.GONE);
			tvUnitholder.setVisibility(View.VISIBLE);
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setFocusable(false);
		} else if (pdtid != null) {
			selectedProduct= dm.getProducts("id", pdtid).get(0);
			tvprice.setText(selectedProduct.getPrice());
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setEnabled(false);
			if (selectedProduct.getUnit() != null) {
				tvUnitholder.setText(selectedProduct.getUnit());
			}
		} else {
			trackOnlyToCustomer = true;
			tvUnitholder.setVisibility(View.GONE);
			etUnit.setText("h");
			tvprice.setHint("0.00");
			tvprice.setEnabled(true);
			tvprice.setFocusable(true);
			tvprice.setFocusableInTouchMode(true);
			llUnitprice.setFocusable(true);
			unitholderLayout.setVisibility(View.VISIBLE);
			etUnit.setOnClickListener(this);
			unitholderLayout.setOnClickListener(this);
		}
		
		// Having no task and no product also makes the entry customer-only when a project is set,
		// so createEvent then sends the unit typed in etUnit.
		if (tid == null && pdtid == null) {
			trackOnlyToCustomer = true;
			etUnit.setText("h");
		}
		
		// A task fixes the price to the task's unit price and shows the task's unit. When both ids
		// are present, the task takes precedence over the product.
		if (tid != null) {
			selectedTask = dm.getAllTasks("id", tid).get(0);
			tvprice.setText(selectedTask.getUnitPrice());
			if (selectedTask.getUnit() != null) {
				tvUnitholder.setText(selectedTask.getUnit());
			}

			try {
				tvprice.setEnabled(false);
				tvprice.setFocusable(false);
				llUnitprice.setEnabled(false);
			} catch (Exception e) {}
		} else if (pdtid != null) {
			selectedProduct = dm.getProducts("id", pdtid).get(0);
			tvprice.setText(selectedProduct.getPrice());
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setEnabled(false);
			if (selectedProduct.getUnit() != null) {
				tvUnitholder.setText(selectedProduct.getUnit());
			}
		}
	}
	/**
	 * Edit mode: rebuilds the selection from the stored event's own copies of the customer,
	 * project, task and product fields. It uses the database row for the project when one exists,
	 * so allowProducts is known. It assumes eid matches a stored event.
	 */
	private void setEventData(){
		event = dm.getEvents("id", eid).get(0);
		selectedCustomer=new Customer();
		selectedCustomer.setId(event.getCustomerID());
		selectedCustomer.setCustomerType(event.getCustomerType());
		selectedCustomer.setCompanyName(event.getCustomerCompanyName());
		selectedCustomer.setFirstName(event.getCustomerFirstName());
		selectedCustomer.setLastName(event.getCustomerLastName());
		if(event.getProjectID()!=null){
			selectedProject=new Project();
			selectedProject.setId(event.getProjectID());
			selectedProject.setDescription(event.getProjectDesc());
			ArrayList<Project> projectList=(ArrayList<Project>) dm.getProjects("id", event.getProjectID());
			if (projectList != null && !projectList.isEmpty()) {
				selectedProject= dm.getProjects("id", event.getProjectID()).get(0);
				
				// showProducts becomes true when allowProducts contains "true" in any case, for
				// example "True".
				if(selectedProject.getAllowProducts() != null) {
					showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
				}
			}
			
			if(event.getTaskID()!=null){
				selectedTask=new Task();
				selectedTask.setId(event.getTaskID());
				selectedTask.setDescription(event.getTaskDesc());
				selectedTask.setUnit(event.getTaskUnit());
				selectedTask.setUnitPrice(event.getTaskUnitPrice());
				// Billable is true only when the stored text contains "true", case-sensitive. A
				// null value counts as false.
				if(event.getTaskBillable()!=null && event.getTaskBillable().contains("true"))
					selectedTask.setBillable(true);
				else
					selectedTask.setBillable(false);
				selectedTask.setVatPct(event.getTaskVAT());
				selectedTask.setUnit(event.getTaskUnit());
				taskSelected = selectedTask;
			} else if (event.getProductID() != null){
				selectedProduct=new Product();
				selectedProduct.setId(event.getProductID());
				selectedProduct.setName(event.getProductName());
				selectedProduct.setUnit(event.getProductUnit());
				pid = event.getProductID();
				TextView tvUnitholder=(TextView) findViewById(R.id.tvUnitholder);
				tvUnitholder.setText(selectedProduct.getUnit());
				productSelected = selectedProduct;
			}
			projectSelected = selectedProject;
		}
		
		// Runs whether or not there is a project. It sets pdtid, so onClick's task row opens the
		// product-only picker when pid is null.
		if(event.getProductID()!=null){
			selectedProduct=new Product();
			selectedProduct.setId(event.getProductID());
			selectedProduct.setName(event.getProductName());
			selectedProduct.setUnit(event.getProductUnit());
			TextView tvUnitholder=(TextView) findViewById(R.id.tvUnitholder);
			tvUnitholder.setText(selectedProduct.getUnit());
			productSelected = selectedProduct;
			pdtid = event.getProductID();
		}
	}
	/**
	 * Called when save button is clicked
	 */
	private void createEvent() {
		EditText tvCname = (EditText) this.findViewById(R.id.tvCname);
		EditText etqty = (EditText) this.findViewById(R.id.etqty);
		EditText tvprice = (EditText) this.findViewById(R.id.tvprice); 
		EditText etDesc = (EditText) this.findViewById(R.id.etDesc);
		EditText tvdate=(EditText)this.findViewById(R.id.tvdate);
		
		
		// Validates in order and stops at the first problem. The customer label must not still be
		// the "choose customer" text, and the date, quantity and price must not be empty. Only
		// after all checks pass are the parameters built and the save started.
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		
		if(tvCname.getText().toString().toLowerCase(Locale.US).equalsIgnoreCase(getResources().getString(R.string.choosecustomer))) {
			showAlert("Error",getResources().getString(R.string.please_choose_customer), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		}else if(ZValidation.checkEmpty(tvdate)) {
			
		} else if (ZValidation.checkEmpty(etqty)) {
			etqty.setHint("0.00");
			etqty.setSelection(etqty.getText().toString().length());
		}else if (ZValidation.checkEmpty(tvprice)) {
			
		} else {
			
			// Only an edit sends the event id, which lets ZCreateEventTask tell an update from a
			// new entry together with the edit flag.
			if (edit) {
				params.add(new BasicNameValuePair("id",eid));
			}
			
			// Normalises the price to digits and a dot. For example, "12,50" becomes "12.50", and
			// any currency sign or space is removed.
			String price = tvprice.getText().toString();
			try {
				price = price.replaceAll(",", ".");
				price = price.replaceAll("[^0-9.]", "");
			} catch (Exception e) {}
			// The quantity goes through the inherited formatDecimalString and then keeps only
			// digits and dots.
			String qty = formatDecimalString(etqty.getText().toString() );
			try {
				qty = qty.replaceAll("[^0-9.]", "");
				ZLog.v("qty", qty);
			} catch (Exception e) {}
			params.add(new BasicNameValuePair("price",price));
			params.add(new BasicNameValuePair("customer.id",selectedCustomer.getId()));
			params.add(new BasicNameValuePair("description",etDesc.getText().toString()));
			params.add(new BasicNameValuePair("qty",qty));
			
			// The unit and link fields depend on the selection. A project with a task sends the
			// task's fields and unit "h". A project with a product sends both ids and the
			// product's unit. A product alone sends the product id. A customer-only entry sends
			// etUnit's text, and any other case sends an empty unit.
			if(selectedProject != null) {
				if(selectedTask != null) {
					
					params.add(new BasicNameValuePair("unit","h"));
					params.add(new BasicNameValuePair("projectTask.description",selectedTask.getDescription()));
					params.add(new BasicNameValuePair("projectTask.unit",selectedTask.getUnit()));
					params.add(new BasicNameValuePair("projectTask.vatPct",selectedTask.getVatPct()));
					params.add(new BasicNameValuePair("projectTask.unitPrice",selectedTask.getUnitPrice()));
					params.add(new BasicNameValuePair("projectTask.billable",selectedTask.isBillable()+""));
					params.add(new BasicNameValuePair("projectTask.id",selectedTask.getId()));
					params.add(new BasicNameValuePair("project.id",selectedProject.getId()));
					
				} else if (selectedProduct != null) {
					params.add(new BasicNameValuePair("project.id",selectedProject.getId()));
					params.add(new BasicNameValuePair("product.id",selectedProduct.getId()));
					params.add(new BasicNameValuePair("unit",selectedProduct.getUnit()));
				} else if (trackOnlyToCustomer) {
					EditText etUnit = (EditText) this.findViewById(R.id.etUnit);
					params.add(new BasicNameValuePair("unit", etUnit.getText().toString()));
				} else {
					params.add(new BasicNameValuePair("unit", ""));
				}
			} else if(selectedProduct != null) {
				params.add(new BasicNameValuePair("product.id",selectedProduct.getId()));
				params.add(new BasicNameValuePair("unit",selectedProduct.getUnit()));
			} else if (trackOnlyToCustomer) {
				EditText etUnit = (EditText) this.findViewById(R.id.etUnit);
				params.add(new BasicNameValuePair("unit", etUnit.getText().toString()));
			} else {
				params.add(new BasicNameValuePair("unit", ""));
			}
			
			
			// Dots become dashes before parsing, so "d.M.y" text is read with dd-MM-yyyy. The
			// other three patterns are parsed as displayed. For any other pattern d stays null.
			String date=tvdate.getText().toString().replaceAll("[\\.]", "-");
			Date d=null;
			if(defaultdate.equals("d.M.y")){
				 d=ZDateUtil.stringToDate(date,"dd-MM-yyyy");
				}
			
			else if(defaultdate.equals("d/M/y")){
				 d=ZDateUtil.stringToDate(date,"dd/MM/yyyy");
				}
				
			else if(defaultdate.equals("y-MM-d"))
				{
					d=ZDateUtil.stringToDate(date,"y-MM-d");
				}
			
			else if(defaultdate.equals("d MMM y"))
			{
				Log.e("Updated Date`",date+"");
				d=ZDateUtil.stringToDate(date, "dd MMM yyyy");
				
				Log.e("Updated Date`",d+"");
					}
			// The date is sent as yyyy-MM-dd HH:mm:ss. The time part comes from parsing a
			// date-only string.
			date=ZDateUtil.dateToString(d,"yyyy-MM-dd HH:mm:ss");	
			ZLog.e("Updated Date`",date+"");
			params.add(new BasicNameValuePair("itemDate",date));
			Log.i("Updated Date`",params+"");
				// The save runs as an AsyncTask. createEventResponse handles the outcome.
				ZCreateEventTask createEventTask = new ZCreateEventTask(context,params,edit);
				createEventTask.execute(new String());
		
		}
	}
	
	/**
	 * Success means the request succeeded and its result text contains "true". Any other result
	 * text is parsed for a server message shown in an alert. Failed requests with the offline
	 * status show showSyncAlert, and other failures show the throwable.
	 */
	public void createEventResponse(Response<String> result) {
		if(result.isSuccess()) {
			if(result.getResult().contains("true")) {
				isUpdated= true;
				// finish runs before the new screens are started. This still works because an
				// activity can start another one after calling finish, and the later finish calls
				// are repeats.
				finish();
				if (ZTimerViewActivity.instance != null) {
					try {
						ZTimerViewActivity.instance.finish();
					} catch (Exception e) {}
				}
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				if (ZTimesheetDetails.instance != null) {
					try {
						ZTimesheetDetails.instance.finish();
					} catch (Exception e) {}
				}
				
				// After saving, the timesheet reopens on the "timesheet" tab for hour units ("h")
				// and on "others" for any other unit. Customer-only entries use the typed unit,
				// otherwise the product's or task's unit is used, a task without one counting as "h".
				if (trackOnlyToCustomer) {
					EditText etUnit = (EditText) this.findViewById(R.id.etUnit);
					if(etUnit.getText().toString().equals("h")){
						Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
						in.putExtra("type", "timesheet");
						startActivity(in);
						finish();
					}else{
						Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
						in.putExtra("type", "others");
						startActivity(in);
						finish();
					}
				} else {
						if(selectedProduct != null){
							if("h".equals(selectedProduct.getUnit())){
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "timesheet");
								startActivity(in);
							}else{
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "others");
								startActivity(in);
								finish();
							}
						}else if (selectedTask != null){
							String taskunit = selectedTask.getUnit();
							if(taskunit == null || taskunit.equals("h")){
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "timesheet");
								startActivity(in);
							}else{
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "others");
								startActivity(in);
								finish();
							}
						}
				}
			} else
				showAlert("Error",NorrivexUtil.getResponseData(result.getResult()).getMessage(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		} else {
			// Offline saves are reported as stored locally through showSyncAlert rather than as
			// errors.
			if(result.getStatus()==ZApiUrl.API_RESULT_OFFLINE)
				showSyncAlert();
			else
				showAlert("Error",result.getThrowable().toString(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		}
	}
	
	public void onUpdatedDataRecieved() {
		finish();
	}
	
	/**
	 * Passes the position of the current customer in the full local list, or -1 when there is
	 * none. If the same id appears twice, the last position wins. The choice comes back through
	 * onActivityResult.
	 */
	public void populateCustomerDialog() {
		cList = (ArrayList<Customer>)dm.getAllcustomerLists();
		int i = 0;
		int selected=-1;
		if(selectedCustomer!=null){
		for(Customer c:cList){
			if(c.getId().equalsIgnoreCase(selectedCustomer.getId())){
				selected=i;
			}
			i=i+1;
		}
		}
		Intent chooseCustomer = new Intent(this,ZChooseCustomerActivity.class);
		chooseCustomer.putExtra("selected",selected);
		chooseCustomer.putExtra("from","eventactivity");
		startActivityForResult(chooseCustomer, ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
	}
	
	public void populateProjectDailog() {
		if(selectedCustomer!=null){
		// Projects are filtered by the selected customer's id. Without a customer, the previous
		// projectList is reused, or an empty list when there is none.
		projectList=(ArrayList<Project>) dm.getProjects("customerId",selectedCustomer.getId());
		}
		if(projectList==null)projectList=new ArrayList<Project>();
		int i = 0;
		int selected=-1;
		if(selectedProject!= null){
			for(Project c:projectList){
				if(c.getId().equalsIgnoreCase(selectedProject.getId())){
					selected=i;
				}
				i=i+1;
			}
		}
		Intent chooseProject = new Intent(this,ZChooseProjectActivity.class);
		chooseProject.putExtra("selectedProject", selected);
		chooseProject.putExtra("selectedCustomer",selectedCustomer);
		chooseProject.putExtra("from", "eventactivity");
		startActivityForResult(chooseProject, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
	}
	
	
	
	/**
	 * Ignores requestCode and resultCode and rebuilds the form from the shared static selections,
	 * in the order customer, project, product or task. The customer step clears the local project,
	 * task and product, so each return replays the whole chain from the statics.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// If customer is choosen 
	        if (customerSelected != null) {
				selectedCustomer=ZTBaseActivity.customerSelected;
				// In customer-only mode the shared project, task and product are cleared too, so
				// the steps below do not restore them.
				if (trackOnlyToCustomer) {
                    	selectedProject=null;selectedProduct=null;selectedTask=null;
                        projectSelected=null;taskSelected=null;productSelected=null;
                        getMessage(ZConstants.NORRIVEX_TRACKTOCUSTOMER); // to customer mode, populate customer data
				} else {
                    getMessage(ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG); // reset the selected data to null
				}
			} else {
				// No customer was picked, so the placeholder label is restored. createEvent
				// refuses to save while it is shown.
				tvCname.setText(getResources().getString(R.string.choosecustomer));
			}
			
			// If project is selected
			if (projectSelected != null) {
				selectedProject = ZTBaseActivity.projectSelected;
				pid = selectedProject.getId();
				getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
			}
			
			// If product is selected
			if (productSelected != null) {
				// The picker's static pageflag separates a product picked without a project from
				// one picked within a project. Each case has its own layout.
				if (ZChooseProjectActivity.pageflag) {
					selectedProduct=ZTBaseActivity.productSelected;
					getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE);
				} else {
					selectedProduct=ZTBaseActivity.productSelected;
					getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS);
				}
			} else if (taskSelected!= null) { //If task is selected
			selectedTask = ZTBaseActivity.taskSelected;
			getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS);
			} 
	}
	
	/**
	 * Applies one selection step to the form. Every call first resets the unit picker to hidden
	 * and the unit label, customer, project and task rows to visible, and each branch then adjusts
	 * from there. Edit mode locks the customer and project again at the end.
	 */
	@Override
	public void getMessage(int resultCode) {
		super.getMessage(resultCode);
		
		LinearLayout selectCustomerLayout = (LinearLayout) findViewById(R.id.ll_Company);
		LinearLayout selectProjectLayout = (LinearLayout) findViewById(R.id.ll_Project);
		LinearLayout selectTaskLayout = (LinearLayout) findViewById(R.id.ll_Task);
		LinearLayout unitholderLayout=(LinearLayout) this.findViewById(R.id.ll_unitholder);
		LinearLayout llUnitprice = (LinearLayout) findViewById(R.id.ll_unitprice);
		unitholderLayout.setVisibility(View.GONE);
		EditText tvprice = (EditText) this.findViewById(R.id.tvprice);
		TextView tvUnitholder = (TextView) findViewById(R.id.tvUnitholder);
		tvUnitholder.setVisibility(View.VISIBLE);
		selectCustomerLayout.setVisibility(View.VISIBLE);
		selectProjectLayout.setVisibility(View.VISIBLE);
		selectTaskLayout.setVisibility(View.VISIBLE);
		// A new customer drops the project, task and product and unlocks the price. The project
		// row shows its prompt and the task row stays hidden until a project is chosen.
		if(resultCode == ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG) {
			EditText etCustomer = (EditText) findViewById(R.id.tvCname);
			if(selectedCustomer!=null){
				if(selectedCustomer.getCustomerType().equalsIgnoreCase("c")){
					etCustomer.setText(selectedCustomer.getCompanyName());
				}else{
					etCustomer.setText(selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
				}
			}
			selectedProject=null;selectedTask=null;selectedProduct=null;
			
			tvprice.setEnabled(true);
			tvprice.setFocusable(true);
			tvprice.setFocusableInTouchMode(true);
			llUnitprice.setEnabled(true);
			tvProject.setVisibility(View.VISIBLE);
			tvTask.setVisibility(View.INVISIBLE);
			tvProject.setText(getResources().getString(R.string.choose_project));
			customerSpinnerBG.setVisibility(View.VISIBLE);
			projectSpinnerBG.setVisibility(View.VISIBLE);
			taskSpinnerBG.setVisibility(View.INVISIBLE);
			selectTaskLayout.setVisibility(View.GONE);
			
		} else if (resultCode == ZConstants.NORRIVEX_TRACKTOCUSTOMER) {
			
			// Customer-only layout: the project and task rows are hidden, the unit picker is shown
			// with "h", and the price is editable.
			EditText etCustomer = (EditText) findViewById(R.id.tvCname);
			EditText etUnit = (EditText) findViewById(R.id.etUnit);
			if(selectedCustomer != null) {
				if(selectedCustomer.getCustomerType().equalsIgnoreCase("c")){
					etCustomer.setText(selectedCustomer.getCompanyName());
				}else{
					etCustomer.setText(selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
				}
			}
			selectedProject=null;selectedTask=null;selectedProduct=null;
			selectProjectLayout.setVisibility(View.INVISIBLE);
			selectTaskLayout.setVisibility(View.GONE);
			tvUnitholder.setVisibility(View.GONE);
			etUnit.setText("h");
			tvprice.setHint("0.00");
			tvprice.setEnabled(true);
			tvprice.setFocusable(true);
			tvprice.setFocusableInTouchMode(true);
			llUnitprice.setEnabled(true);
			unitholderLayout.setVisibility(View.VISIBLE);
			etUnit.setOnClickListener(this);
			unitholderLayout.setOnClickListener(this);
			llUnitprice.setOnClickListener(this);
			
		} else if (resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS) {
			// A new project clears the task and prompts for one, and updates showProducts from the
			// project's allowProducts.
			tvProject.setTypeface(robotoLight);
			tvTask.setVisibility(View.VISIBLE);
			tvTask.setText(getResources().getString(R.string.choose_task));
			selectedTask=null;
			if(selectedProject.getAllowProducts() != null) {
				showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
			}
			tvProject.setText(selectedProject.getDescription());
			customerSpinnerBG.setVisibility(View.VISIBLE);
			projectSpinnerBG.setVisibility(View.VISIBLE);
			taskSpinnerBG.setVisibility(View.VISIBLE);
		} else if (resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS) {
			// A task fixes the price to its unit price and shows its unit, or "h" when it has
			// none. It also clears any product.
			tvTask.setTypeface(robotoLight);
			tvTask.setText(selectedTask.getDescription());

			tvprice.setText(selectedTask.getUnitPrice());
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setEnabled(false);
			selectedProduct=null;productSelected=null;
			if (selectedTask.getUnit() != null) {
				tvUnitholder.setText(selectedTask.getUnit());
			} else {
				tvUnitholder.setText("h");
			}
			selectedProduct=null;
			if(createBlank){
				customerSpinnerBG.setVisibility(View.VISIBLE);
				projectSpinnerBG.setVisibility(View.VISIBLE);
			}
			taskSpinnerBG.setVisibility(View.VISIBLE);
		} else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS) {
			tvTask.setTypeface(robotoLight);
			tvTask.setText(selectedProduct.getName());
			// When editing an event that carried a product price, picking the same product name
			// again keeps the event's stored price. A different product, or a new entry, uses the
			// catalogue price.
			if(event!=null && "back".equals(condition)){
				{if(selectedProduct.getName().equals(savedProductName)){
					tvprice.setText(event.getProductPrice());
					}else{
					tvprice.setText(selectedProduct.getPrice());}}}
			else{
				tvprice.setText(selectedProduct.getPrice());}
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setEnabled(false);
			tvUnitholder.setText(selectedProduct.getUnit());
			selectedTask = null;
			if(!createBlank){
				customerSpinnerBG.setVisibility(View.VISIBLE);
				projectSpinnerBG.setVisibility(View.VISIBLE);
			}
			taskSpinnerBG.setVisibility(View.VISIBLE);
		} else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE) {
			// A product without a project sets pdtid and clears pid, so the next tap on the task
			// row reopens the product-only picker. The price and unit come from the product.
			tvTask.setVisibility(View.VISIBLE);
			tvTask.setTypeface(robotoLight);
			tvTask.setText(selectedProduct.getName());
			
			pdtid = selectedProduct.getId();
			pid = null;
			selectProjectLayout.setVisibility(View.GONE);
			selectTaskLayout.setVisibility(View.VISIBLE);
			if(selectedTask!=null){
				ZTBaseActivity.taskSelected = selectedTask;
				tvTask.setText(selectedTask.getDescription());
			}else{
				ZTBaseActivity.productSelected = selectedProduct;
				tvTask.setText(selectedProduct.getName());
			}
			tvprice.setText(selectedProduct.getPrice());
			tvprice.setEnabled(false);
			tvprice.setFocusable(false);
			llUnitprice.setEnabled(false);
			Log.d("final","Unit is"+selectedProduct.getUnit());
			tvUnitholder.setText(selectedProduct.getUnit());
			selectedTask = null;
			if(!createBlank){
				customerSpinnerBG.setVisibility(View.VISIBLE);
				projectSpinnerBG.setVisibility(View.VISIBLE);
			}
			taskSpinnerBG.setVisibility(View.VISIBLE);
		}
		if(edit){
			tvCname.setEnabled(false);
			tvProject.setEnabled(false);
			selectCustomerLayout.setEnabled(false);
			selectProjectLayout.setEnabled(false);
			customerSpinnerBG.setVisibility(View.INVISIBLE);
			projectSpinnerBG.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	
	/**
	 * Replaces the local customer table with the received list, then reopens the picker, which
	 * reads from that table.
	 */
	public void getCustomerResponse(Response<CustomerPOJO> result) {
		if(result.isSuccess()){
			cList = (ArrayList<Customer>) result.getResult().getData();
			dm.wipeTableData(Customer.class);
			for(Customer c:cList) {
				dm.addcustomerList(c);
			}
			populateCustomerDialog();
		} else {
			showAlert("Error",result.getThrowable().toString(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		}
	}
	
	/**
	 * populateProjectDailog reloads projects from the database whenever a customer is selected, so
	 * the received list is used only when none is.
	 */
	public void projectDailogResponse(Response<ProjectsPojo> result){
		if(result.isSuccess()){
			projectList=(ArrayList<Project>) result.getResult().getData();
			populateProjectDailog();
		} else if(result.getThrowable()!=null){
			showAlert("Error",result.getThrowable().toString(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		} 
		
	}
	
	/**
	 * populateTaskProductDailog reloads products from the database when the project allows them,
	 * and otherwise keeps this list.
	 */
	public void getProductResponse(Response<ProductPOJO> result){
		if(result.isSuccess()){
			productList = (ArrayList<Product>) result.getResult().data;
			populateTaskProductDailog();
		} else {
			showAlert("Error",result.getThrowable().toString(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Closes the screen when the delete result contains "true". Other successful results do
	 * nothing. Offline and error results are reported as in createEventResponse.
	 */
	public void deleteResponse(Response<String> result,String id) {
		if(result.isSuccess()){
			if(result.getResult().contains("true")) {
				isUpdated= true;
				finish();
			}
		} else {
			if(result.getStatus()==ZApiUrl.API_RESULT_OFFLINE)
				showSyncAlert();
			else
				showAlert("Error",result.getThrowable().toString(), getResources().getString(R.string.close_small),1,getResources().getColor(R.color.dialog_holo_blue),1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			
		}
	}
	
	/**
	 * Opens the project picker activity in product-only mode, with request code
	 * NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE. It passes the position of the current product in the
	 * local product list, or -1 when there is none.
	 */
	public void populateProductDailog() {
		Log.d("final","inside");
		
		productList = (ArrayList<Product>) dm.getProductLists();
		if(productList == null) 
			productList = new ArrayList<Product>();
		Intent chooseProduct = new Intent(this,ZChooseProjectActivity.class);
		chooseProduct.putExtra("from", "eventactivity");
		int i = 0;
		int pSelected=-1;
		if(selectedProduct != null){
			for(Product c : productList){
				if(c.getId().equalsIgnoreCase(selectedProduct.getId())) {
					pSelected = i;
				}
				i = i+1;
			}
		}
		chooseProduct.putExtra("selectedCustomer",selectedCustomer);
		chooseProduct.putExtra("pSelected", pSelected);
		chooseProduct.putExtra("showProducts", showProducts);
		startActivityForResult(chooseProduct, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE);
		
	}
	
	/**
	 * Needs selectedProject, because tasks are loaded by its id. Products are loaded only when the
	 * project allows them, and otherwise the previous productList is passed along.
	 */
	public void populateTaskProductDailog() {
		taskList=(ArrayList<Task>) dm.getAllTasks("projectID", selectedProject.getId());
		if(taskList == null || taskList.isEmpty()) 
			taskList = new ArrayList<Task>();
		if (selectedProject.getAllowProducts() != null) {
			showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
		}
		
		if (showProducts)
			productList = (ArrayList<Product>) dm.getProductLists();
		if(productList == null) 
			productList = new ArrayList<Product>();
		Intent chooseTaskProduct = new Intent(this,ZChooseTaskProductActivity.class);
		chooseTaskProduct.putExtra("selectedProject", selectedProject);
		chooseTaskProduct.putExtra("from", "eventactivity");
		
		// With products allowed, the positions of both the current task and the current product
		// are sent. Otherwise only the task position is sent. Each position is -1 when nothing is
		// selected.
		if(showProducts) {
			int i = 0;
			int pSelected=-1;
			if(selectedProduct != null){
				for(Product c : productList){
					if(c.getId().equalsIgnoreCase(selectedProduct.getId())) {
						pSelected = i;
					}
					i = i+1;
				}
			}
			
			i = 0;
			int tSelected=-1;
			if(selectedTask != null){
				for(Task c : taskList){
					if(c.getId().equalsIgnoreCase(selectedTask.getId())) {
						tSelected = i;
					}
					i = i+1;
				}
			}
			
			chooseTaskProduct.putExtra("tSelected", tSelected);
			chooseTaskProduct.putExtra("pSelected", pSelected);
		} else {
			int i = 0;
			int tSelected=-1;
			if(selectedTask != null){
				for(Task c : taskList){
					if(c.getId().equalsIgnoreCase(selectedTask.getId())) {
						tSelected = i;
					}
					i = i+1;
				}
			}
			chooseTaskProduct.putExtra("tSelected", tSelected);
		}
		chooseTaskProduct.putExtra("showProducts", showProducts);
		startActivityForResult(chooseTaskProduct, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS);
		
	}
	
	
	
	/**
	 * Asks for confirmation. The button labelled delete is wired as the negative button and starts
	 * ZDeleteEventTask with the loaded event's id. The dialog is not shown if the activity is
	 * already finishing.
	 */
	public void showDeleteAlert() {
		
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_delete_event_confirm));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
				ZDeleteEventTask deleteEventTask = new ZDeleteEventTask(ZEventActivity.this,event.getId());
				deleteEventTask.execute(new String());
			}

		});
		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}

		});
		
		if(!isFinishing()) customAlertDialog.show();
	}
	
	/**
	 * Function to show unit list
	 */
	public void showUnit(EditText tvUnit){
		// Builds the unit list from the configuration's user-managed unit text.
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, R.style.Theme_CustomProgress);
		customAlertDialog.setTitle(getString(R.string.unit));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		ArrayList<String> unitList = new ArrayList<String>();
		Configuration config  = dm.getConfiguration();
		if(config!=null){
			if(config.getUserManagedFields()!=null){
				String units=config.getUserManagedFields().getUnit();
				if(units!=null){
					// The unit text is comma-separated "key=label" entries, and only the label
					// after '=' is listed. For example, "a=hour,b=day" gives hour and day. An
					// entry without '=' throws.
					String unitEntries[]=units.split(",");
					for(String entry:unitEntries){
						unitList.add(entry.split("=")[1]);
					}
				}
			}
		}
		ListView lv = new ListView(this);
		lv.setCacheColorHint(0);
		ZListViewAdapter adapter=new ZListViewAdapter(context, unitList,ZTypeface.robotoRegular(context));
		lv.setAdapter(adapter);
		// The picked label is written into etUnit, looked up by id rather than taken from the
		// method's parameter.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				EditText etUnit=(EditText) findViewById(R.id.etUnit);
				etUnit.setText(unitList.get(pos));
				customAlertDialog.dismiss();
			}
		});
		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}
	
	/**
	 * Tells the user the entry was saved offline. OK closes the timer and timesheet screens,
	 * reopens the timesheet on the tab that matches the unit as after an online save, and finishes
	 * this screen.
	 */
	public void showSyncAlert() {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.alert_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ZTimerViewActivity.instance != null) {
					try {
						ZTimerViewActivity.instance.finish();
					} catch (Exception e) {}
				}
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				if (ZTimesheetDetails.instance != null) {
					try {
						ZTimesheetDetails.instance.finish();
					} catch (Exception e) {}
				}
				
				
				// Calling the Activity again from where requested
				if (trackOnlyToCustomer) {
					EditText etUnit = (EditText) findViewById(R.id.etUnit);
					if(etUnit.getText().toString().equals("h")){
						Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
						in.putExtra("type", "timesheet");
						startActivity(in);
						finish();
					}else{
						Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
						in.putExtra("type", "others");
						startActivity(in);
						finish();
					}
				} else {
						if(selectedProduct != null){
							if("h".equals(selectedProduct.getUnit())){
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "timesheet");
								startActivity(in);
							}else{
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "others");
								startActivity(in);
								finish();
							}
						} else if (selectedTask != null) {
						
							if(selectedTask.getUnit() == null || selectedTask.getUnit().equals("h")){
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "timesheet");
								startActivity(in);
							}else{
								Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
								in.putExtra("type", "others");
								startActivity(in);
								finish();
							}
						}
					
				}
				customAlertDialog.dismiss();
				finish();
			}

		});
		if(!isFinishing()) customAlertDialog.show();
	}
	/**
	 * Closes the timer view and, except in edit mode, reopens the screen named by the "timer"
	 * extra. "view" with no type goes to the timer view, while "sheet" goes to the timesheet tab
	 * named by the type. Any other combination just finishes.
	 */
	@Override
	public void onBackPressed() {
		if (ZTimerViewActivity.instance != null) {
			try {
				ZTimerViewActivity.instance.finish();
			} catch (Exception e) {}
		}
		
		// Going back from an edit returns to the timesheet details below this screen, which
		// reload when they resume.
		if(!edit){
			if ("view".equals(timer) && type==null){
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				Intent in = new Intent(ZEventActivity.this, ZTimerViewActivity.class);
				
				Log.i("TIMER", timer);
				
				startActivity(in);
			}else if ("sheet".equals(timer) && type.equals("timesheet")){
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
				in.putExtra("type", "timesheet");
				startActivity(in);
			}else if ("sheet".equals(timer) && type.equals("others")){
				if (ZTimesheetActivity.instance != null) {
					try {
						ZTimesheetActivity.instance.finish();
					} catch (Exception e) {}
				}
				Intent in = new Intent(ZEventActivity.this, ZTimesheetActivity.class);
				in.putExtra("type", "others");
				startActivity(in);
			}
		}
		finish();
	}
}
