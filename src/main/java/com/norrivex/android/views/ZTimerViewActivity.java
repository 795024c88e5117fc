/*
 * Runs a pausable stopwatch that records time against a chosen customer, with an optional project
 * and then a task or product. Clicks on the selection rows open chooser activities through
 * startActivityForResult. onActivityResult copies the fields those choosers leave set
 * (customerSelected, projectSelected, taskSelected, productSelected) into the selected* fields and
 * calls getMessage, which redraws the rows. Starting, resuming, stopping and saving share four
 * timing fields with the updateTimerThread runnable, which ticks once a second on customHandler.
 * Start and Resume write the start time and chosen ids to shared preferences so that onResume can
 * rebuild a running timer. Save passes the elapsed milliseconds to ZEventActivity, and that
 * activity's result clears the saved keys and relaunches this screen empty.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrivex.android.adapter.ZDrawerMenuAdapter;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.Task;
import com.norrivex.android.widget.ProgressWheel;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every click goes through the single onClick switch, keyed by view id, because the activity
 * registers itself as each view's listener in initLayout.
 */
public class ZTimerViewActivity extends ZTBaseActivity implements View.OnClickListener {

	/**
	 * The customer, project, product and task the timer is booked to; onActivityResult fills them
	 * from chooser results, Start persists their ids, and Save sends their ids to ZEventActivity.
	 */
	private Customer	selectedCustomer;
	private Project		selectedProject;
	private Product		selectedProduct;
	private Task		selectedTask;

	private EditText 			etCustomer;
	private EditText 			etProject;
	private EditText 			etTask;

	/**
	 * One button both starts and stops: its selected state marks a running timer, and onClick
	 * stops when it is selected and starts otherwise.
	 */
	public static Button 		btTimer;

	private RelativeLayout 		contentLayout;

	private LinearLayout 		llCustomer;
	private LinearLayout 		llProject;
	private LinearLayout		llTask;
	/**
	 * Holds the Resume and Save buttons and is visible only while a stopped timer waits to be
	 * resumed or saved; onResume, the drawer menu and onBackPressed read that visibility.
	 */
	private LinearLayout		resumeLayout;

	private ImageButton			ibClearCustomer;
	private ImageButton			ibClearProject;
	private ImageButton			ibClearTask;

	/**
	 * Dropdown background views, one per row, shown or hidden together with their rows and set to
	 * GONE while the timer runs.
	 */
	private View 				customerSpinner;
	private View				projectSpinner;
	private View				taskSpinner;

	private Typeface 			robotoRegular;
	private Typeface			robotoLight;

	private ArrayList<Customer> customerList;
	private ArrayList<Project> projectList;
	private ArrayList<Product>	productList	= new ArrayList<Product>();
	private ArrayList<Task> 	taskList;
	private View 				v;
	/**
	 * True from Start or Resume until Stop, Save or the restarting exit, and cleared by none of
	 * the other paths; being static, it is readable without an instance.
	 */
	public static boolean 		timerRunning = false;

	private ZDatabaseManager 	dm;
	/**
	 * Created while the activity is constructed on the main thread, so it posts updateTimerThread
	 * to the main looper, where the runnable can touch views directly.
	 */
	private Handler 			customHandler = new Handler();
	/**
	 * Angle given to the wheel, six degrees per second within the current minute, so 0 to 354.
	 */
	private int 				progress = 0;
	private ProgressWheel 		pwTimer;
	private ImageView			imDelete;
	private ImageView			imTimer;
	/**
	 * Set to the newest instance in onCreate and never cleared here.
	 */
	public static ZTimerViewActivity instance;
	Customer 					cust;
	private boolean refflag;
	/**
	 * Request code for ZEventActivity; onActivityResult checks it before handling any chooser
	 * result.
	 */
	private int eventActivityCode = 12589;

	/** Set when a product is chosen without a project */
	public static boolean pdct_alone = false;

	/**
	 * Ordering matters: timer_layout must be inflated and added to content_frame before initLayout
	 * runs, since every findViewById there looks up views from that layout. The database manager
	 * is initialised before getInstance is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationdrawer);
		ZExpenseActivity.invoiceflag=false;
		// refflag only becomes true here, from the chooser's static pageflag; it is never reset to
		// false in this class.
		if(ZChooseProjectActivity.pageflag)
			refflag= true;
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();

		instance = this;
	
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_layout);
		initDrawerMenu(getResources().getString(R.string.app_timer_title));

		robotoRegular = ZTypeface.robotoRegular(context);
		robotoLight = ZTypeface.robotoLight(context);

		RelativeLayout contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the match-parent layout params are supplied in addView on
		// the next line.
		v = inflater.inflate(R.layout.timer_layout, null);
		contentFrame.addView(v , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		customerList = new ArrayList<Customer>();
		initLayout();

	}

	/**
	 * Puts the screen back to an empty timer: clears the chooser result fields and this class's
	 * selections, zeroes every timing counter, rebinds the views and shows only the customer row.
	 * Clearing customerSelected and the others matters because onActivityResult reapplies whatever
	 * they hold.
	 */
	public void initLayout(){
		customerSelected 			= null;
		projectSelected 			= null;
		taskSelected 				= null;
		productSelected 			= null;
		selectedCustomer 			= null;
		selectedProject 			= null;
		selectedTask 				= null;
		selectedProduct 			= null;
		// updateTimerThread computes its display from these counters, so zeroing them makes a
		// later start count from 00:00:00.
		timeInMilliseconds 			= 0L;
		startTime 					= 0L;
		updatedTime 				= 0L;
		timeSwapBuff 				= 0L;
		pwTimer 					= (ProgressWheel)findViewById(R.id.timer);
		pwTimer.resetCount();
		pwTimer.setText("00:00:00");

		// Reread from the local database so the first chooser opens against current rows.
		customerList 				= (ArrayList<Customer>) dm.getAllcustomerLists();

		etCustomer 					= (EditText)findViewById(R.id.etCompany);
		etProject 					= (EditText)findViewById(R.id.etProject);
		etTask 						= (EditText)findViewById(R.id.etTask);
		btTimer 					= (Button) findViewById(R.id.btStartTimer);

		btTimer.invalidate();
		btTimer.setVisibility(View.VISIBLE);
		resumeLayout				= (LinearLayout)findViewById(R.id.ll_Resume);
		// Hidden at start, so onResume treats this fresh screen as having no paused timer and
		// clears leftover keys.
		resumeLayout.setVisibility(View.INVISIBLE);
		contentLayout 				= (RelativeLayout)findViewById(R.id.rlContent);
		contentLayout.setBackgroundColor(android.R.color.transparent);
		contentLayout.invalidate();
		llCustomer 					= (LinearLayout)findViewById(R.id.ll_Company);
		llProject 					= (LinearLayout)findViewById(R.id.ll_Project);
		llTask 						= (LinearLayout)findViewById(R.id.ll_Task);

		ibClearCustomer 			= (ImageButton)findViewById(R.id.clear_customer_image);
		ibClearProject 				= (ImageButton)findViewById(R.id.clear_project_image);
		ibClearTask 				= (ImageButton)findViewById(R.id.clear_task_image);
		
		customerSpinner 			= (View)findViewById(R.id.customer_spinner_bg);
		projectSpinner 				= (View)findViewById(R.id.project_spinner_bg);
		taskSpinner 				= (View)findViewById(R.id.task_spinner_bg);

		Button btTimerResume 		= (Button) findViewById(R.id.btResume);
		Button btTimerSave 			= (Button) findViewById(R.id.btSave);
		imDelete 					= (ImageView)findViewById(R.id.im_r1);
		imTimer 					= (ImageView)findViewById(R.id.imageView3);
		imDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_icon));
		imTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_running));
		// The delete and running icons appear only once a timer has been started.
		imDelete.setVisibility(View.INVISIBLE);
		imTimer.setVisibility(View.INVISIBLE);
		
		etCustomer.setTypeface(robotoRegular);
		etProject.setTypeface(robotoRegular);
		etTask.setTypeface(robotoLight);

		btTimer.setTypeface(robotoRegular);

		btTimerResume.setTypeface(robotoRegular);
		btTimerSave.setTypeface(robotoRegular);

		etCustomer.setOnClickListener(this);
		etProject.setOnClickListener(this);
		etTask.setOnClickListener(this);
		btTimer.setOnClickListener(this);
		llCustomer.setOnClickListener(this);
		llProject.setOnClickListener(this);
		llTask.setOnClickListener(this);
		// Project and task rows wait until a customer is chosen; getMessage reveals them.
		llProject.setVisibility(View.INVISIBLE);
		llTask.setVisibility(View.INVISIBLE);
		btTimerResume.setOnClickListener(this);
		btTimerSave.setOnClickListener(this);
		imDelete.setOnClickListener(this);

		ibClearCustomer.setOnClickListener(this);
		ibClearProject.setOnClickListener(this);
		ibClearTask.setOnClickListener(this);
		
		ibClearCustomer.setVisibility(View.INVISIBLE);
		ibClearProject.setVisibility(View.INVISIBLE);
		ibClearTask.setVisibility(View.INVISIBLE);
		
		customerSpinner.setVisibility(View.VISIBLE);
		projectSpinner.setVisibility(View.INVISIBLE);
		taskSpinner.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Looked up on every click because the project and start branches hide it.
		ImageView arrowView = (ImageView) findViewById(R.id.project_arrow_bg);
		switch (v.getId()) {
			case R.id.im_r1:
				// Passing true makes the exit button discard the timer and relaunch this screen
				// instead of navigating elsewhere.
				showExitAlert(true, null, null);
				break;
			case R.id.ll_Company:
				// The list is reloaded before the chooser opens so populateCustomerDialog searches
				// current rows for the preselected index.
				customerList	= (ArrayList<Customer>) dm.getAllcustomerLists();
				populateCustomerDialog();
				break;
			case R.id.ll_Project:
				projectList	= (ArrayList<Project>) dm.getAllProjectLists();
				populateProjectDailog();
				arrowView.setVisibility(View.GONE);
				break;
			case R.id.ll_Task:
				// Three ways to pick the third item: when pageflag is set, the product chooser
				// without a project; when the chosen project allows products, a refreshed product
				// list goes to the combined task and product chooser; otherwise that chooser shows
				// tasks only.
				if(ZChooseProjectActivity.pageflag){
					Log.d("plz", "inside populateTaskProductDailog1");
					populateProductDailog();
				}
				else if(showProducts){
					Log.d("plz", "inside wrong");
					productList = (ArrayList<Product>) dm.getProductLists();
					populateTaskProductDailog();
				}else{
					Log.d("plz", "inside wrong wrong");
					populateTaskProductDailog();
				}
				break;
			case R.id.etCompany:
				customerList	= (ArrayList<Customer>) dm.getAllcustomerLists();
				populateCustomerDialog();
				break;
			// Clearing the customer also drops project, task and product, since each of those
			// depends on the customer above it, and hides every row below the customer.
			case R.id.clear_customer_image:
				etCustomer.setText(getResources().getString(R.string.choosecustomer));
				etProject.setVisibility(View.INVISIBLE);
				etTask.setVisibility(View.INVISIBLE);
				selectedCustomer = null;
				selectedProject = null;
				selectedTask = null;
				selectedProduct = null;
				customerSelected = null;
				projectSelected = null;
				taskSelected = null;
				productSelected = null;
				llProject.setVisibility(View.INVISIBLE);
				llTask.setVisibility(View.INVISIBLE);
				ibClearCustomer.setVisibility(View.INVISIBLE);
				ibClearProject.setVisibility(View.INVISIBLE);
				ibClearTask.setVisibility(View.INVISIBLE);
				customerSpinner.setVisibility(View.VISIBLE);
				projectSpinner.setVisibility(View.INVISIBLE);
				taskSpinner.setVisibility(View.INVISIBLE);
				break;
			case R.id.etProject:
				projectList	= (ArrayList<Project>) dm.getAllProjectLists();
				populateProjectDailog();
				arrowView.setVisibility(View.GONE);
				break;
			// Keeps the customer but drops project, task and product, leaving the project row open
			// for a new choice.
			case R.id.clear_project_image:
				etProject.setText(getResources().getString(R.string.choose_project));
				etTask.setVisibility(View.INVISIBLE);
				selectedProject = null;
				selectedTask = null;
				selectedProduct = null;
				projectSelected = null;
				taskSelected = null;
				productSelected = null;
				ibClearProject.setVisibility(View.INVISIBLE);
				ibClearTask.setVisibility(View.INVISIBLE);
				llProject.setVisibility(View.VISIBLE);
				llTask.setVisibility(View.INVISIBLE);
				customerSpinner.setVisibility(View.VISIBLE);
				projectSpinner.setVisibility(View.VISIBLE);
				taskSpinner.setVisibility(View.INVISIBLE);
				break;
			case R.id.etTask:
				if(ZChooseProjectActivity.pageflag){
					Log.d("ooo", "inside populateTaskProductDailog1");
					populateProductDailog();
				}
				else if(showProducts){
					productList = (ArrayList<Product>) dm.getProductLists();
					populateTaskProductDailog();
				}else{
					Log.d("ooo", "inside wrong wrong");
					populateTaskProductDailog();
				}
				break;
			case R.id.clear_task_image:
				// The placeholder depends on whether the product was chosen without a project.
				if(pdct_alone)
					etTask.setText(getResources().getString(R.string.choose_product_project));
				else
					etTask.setText(getResources().getString(R.string.choose_task));
				selectedTask = null;
				selectedProduct = null;
				taskSelected = null;
				productSelected = null;
				ibClearTask.setVisibility(View.INVISIBLE);
				llTask.setVisibility(View.VISIBLE);
				customerSpinner.setVisibility(View.VISIBLE);
				projectSpinner.setVisibility(View.VISIBLE);
				taskSpinner.setVisibility(View.VISIBLE);
				break;
			case R.id.btStartTimer:
				// A customer is required: while the field still shows the choose-customer
				// placeholder, the chooser opens and the timer does not start.
				if(etCustomer.getText().toString().toLowerCase(Locale.US).equalsIgnoreCase(getResources().getString(R.string.choosecustomer))){
					customerList	= (ArrayList<Customer>) dm.getAllcustomerLists();
					populateCustomerDialog();
					return;
				}

				// Selected means running, so this branch stops the timer into the paused state.
				if(btTimer.isSelected()){

					// Removing the pending tick freezes the display at the last second shown.
					customHandler.removeCallbacks(updateTimerThread);
					btTimer.setSelected(false);

					btTimer.setText(getResources().getString(R.string.start_timer));

					// Adds the span measured at the last tick, which can trail the click by up to
					// one second; for example a start at 10000 ms and a last tick at 75000 ms adds
					// 65000 to a zero buffer, giving 65000.
					timeSwapBuff += timeInMilliseconds;

					// The Start button gives way to Resume and Save; the visible resumeLayout now
					// marks a paused timer for onResume, the menu and the back key.
					btTimer.setVisibility(View.INVISIBLE);
					resumeLayout.setVisibility(View.VISIBLE);
					imDelete.setVisibility(View.VISIBLE);
					imTimer.setVisibility(View.INVISIBLE);
					timerRunning=false;
					imTimer.setVisibility(View.INVISIBLE);
					
					// Only startTime is removed here. The saved customer, project, task and
					// product ids stay until Save, exit, or an onResume that finds neither
					// startTime nor a paused timer.
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");

				}else{
					timerRunning=true;
					imDelete.setVisibility(View.VISIBLE);
					imTimer.setVisibility(View.VISIBLE);
					// The selection is locked while timing so the booked customer, project and
					// task cannot change under a running clock.
					etCustomer.setEnabled(false);
					etProject.setEnabled(false);
					etTask.setEnabled(false);
					llCustomer.setEnabled(false);
					llProject.setEnabled(false);
					llTask.setEnabled(false);

					NorrivexUtil.etDisable(etCustomer);
					NorrivexUtil.etDisable(etProject);
					NorrivexUtil.etDisable(etTask);

					etTask.setTypeface(robotoLight);

					contentLayout.setBackgroundColor(getResources().getColor(R.color.timer_content_selected));

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) etProject.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					etProject.setLayoutParams(params);

					params = (RelativeLayout.LayoutParams) etTask.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					etTask.setLayoutParams(params);
					
					etCustomer.setBackgroundColor(android.R.color.transparent);
					etProject.setBackgroundColor(android.R.color.transparent);
					etTask.setBackgroundColor(android.R.color.transparent);
					
					arrowView.setVisibility(View.GONE);
					
					ibClearCustomer.setVisibility(View.GONE);
					ibClearProject.setVisibility(View.GONE);
					ibClearTask.setVisibility(View.GONE);
					
					customerSpinner.setVisibility(View.GONE);
					projectSpinner.setVisibility(View.GONE);
					taskSpinner.setVisibility(View.GONE);
					
					// elapsedRealtime counts from boot and keeps counting in deep sleep, so wall
					// clock changes do not alter the measured time.
					startTime = SystemClock.elapsedRealtime();
					// A zero delay still queues the tick on this thread's looper, so it runs only
					// after this click handler returns.
					customHandler.postDelayed(updateTimerThread, 0);
					// Safe to reset after posting because the queued tick cannot run before this
					// method finishes; a fresh start never carries time from an earlier session.
					timeSwapBuff = 0L;
					// Stored as a decimal string that onResume parses back with Long.parseLong.
					NorrivexUtil.setSharedPreference(getApplicationContext(), "startTime", startTime +"");
					// Relies on selectedCustomer being set, which the placeholder check above
					// stands for.
					NorrivexUtil.setSharedPreference(getApplicationContext(), "selectedCustomer", selectedCustomer.getId());
					// Rows with nothing chosen are hidden while the timer runs instead of showing
					// a placeholder.
					if(selectedProject != null )
						NorrivexUtil.setSharedPreference(getApplicationContext(), "selectedProject", selectedProject.getId());
					else
						etProject.setVisibility(View.INVISIBLE);
					// Only one of task and product is persisted, and a task takes precedence when
					// both are set.
					if(selectedTask != null )
						NorrivexUtil.setSharedPreference(getApplicationContext(), "selectedTask", selectedTask.getId());
					else if(selectedProduct != null )
						NorrivexUtil.setSharedPreference(getApplicationContext(), "selectedProduct", selectedProduct.getId());
					else
						etTask.setVisibility(View.INVISIBLE);

					btTimer.setSelected(true);
					btTimer.setText(getResources().getString(R.string.Stop_timer));

				}

				break;

			case R.id.btResume:
				// Resume restarts the clock from now while timeSwapBuff keeps the paused total;
				// for example 65000 ms paused, then a tick 3000 ms after resuming shows 68000 ms,
				// 00:01:08.
				startTime = SystemClock.elapsedRealtime();
				NorrivexUtil.setSharedPreference(getApplicationContext(), "startTime", startTime +"");
				// The buffer is persisted as well so a rebuild in onResume includes the time from
				// before the pause.
				NorrivexUtil.setSharedPreference(getApplicationContext(), "timeSwapBuff", timeSwapBuff +"");
				
				timerRunning=true;
				customHandler.postDelayed(updateTimerThread, 0);
				btTimer.setVisibility(View.VISIBLE);
				resumeLayout.setVisibility(View.INVISIBLE);
				btTimer.setSelected(true);
				btTimer.setText(getResources().getString(R.string.Stop_timer));
				imDelete.setVisibility(View.VISIBLE);
				imTimer.setVisibility(View.VISIBLE);
				break;

			case R.id.btSave:

				// All six timer keys are removed first, so returning to this screen will not
				// rebuild the saved timer.
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
				NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
				
				timerRunning=false;
				imDelete.setVisibility(View.INVISIBLE);
				imTimer.setVisibility(View.INVISIBLE);
				startTime = 0L;
				btTimer.setText(getResources().getString(R.string.start_timer));
				Intent intent;
				intent	= new Intent(this, ZEventActivity.class);

				// Extras carry ids only for what is set; the project branch adds either a task or
				// a product id.
				if(selectedCustomer != null)
					intent.putExtra("customerid", selectedCustomer.getId());
				if(selectedProject != null){
					intent.putExtra("projectid", selectedProject.getId());
					if(selectedTask != null)
						intent.putExtra("taskid", selectedTask.getId());
					else if(selectedProduct != null )
						intent.putExtra("productid", selectedProduct.getId());
				}
				// Sent again outside the project branch so a product chosen without a project also
				// reaches the event screen; with a project the same key is simply written twice.
				if(selectedProduct != null )
					intent.putExtra("productid", selectedProduct.getId());
				// Total milliseconds as of the last tick, including time before any pause.
				intent.putExtra("updatedTime", updatedTime);
				intent.putExtra("timer", "view");
				// When ZEventActivity returns, onActivityResult matches this request code and
				// restarts the screen.
				startActivityForResult(intent, eventActivityCode);
				etCustomer.setEnabled(true);
				etProject.setEnabled(true);
				etTask.setEnabled(true);
				llCustomer.setEnabled(true);
				llProject.setEnabled(true);
				llTask.setEnabled(true);
				break;
		}


	}

	/**
	 * startTime is the elapsedRealtime of the last start or resume, timeSwapBuff the milliseconds
	 * from before the last pause, timeInMilliseconds the span since startTime and updatedTime
	 * their sum.
	 */
	protected long			timeInMilliseconds;
	protected long			timeSwapBuff;
	protected long			updatedTime;
	protected long			startTime = 0L;

	/**
	 * Each tick recomputes the total from the clock instead of adding one second, so late or
	 * skipped ticks never add drift. It reposts itself every 1000 ms until Stop, onPause, the
	 * event result or the restarting exit removes it.
	 */
	private Runnable updateTimerThread = new Runnable() {
		@Override
		public void run() {
			timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			// Seconds within the current minute; for 3725400 ms, 3725 seconds minus 62 whole
			// minutes (3720 s) gives 5, and the label reads 01:02:05, with 62 minus 60 giving the
			// minutes.
			long secs = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
			String time = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(updatedTime),
					TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
					secs);
			// one second is 6 degrees of the wheel
			progress = (int) (6L * secs);
			// In the first minute a zero angle is shown as an empty wheel; after that, each whole
			// minute shows a full 360 instead of dropping to empty.
			if(TimeUnit.MILLISECONDS.toMinutes(updatedTime) > 0){
				// keep the wheel full on each full minute
				if(progress == 0)
					pwTimer.setProgress(360);
				else
					pwTimer.setProgress(progress);
			}else
				pwTimer.setProgress(progress);
			pwTimer.setText(time);
			// Rescheduling on the same handler is what keeps the clock ticking; removeCallbacks
			// anywhere stops it.
			customHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Only the display ticks stop here; the elapsed time comes from the saved start time, so
	 * nothing is lost while the screen is away.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the ticks again while the timer runs.
		customHandler.removeCallbacks(updateTimerThread);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Rebuilds a running timer from preferences: it parses the saved start and buffer, locks and
	 * restyles the rows as Start does, restarts the ticks and reloads the saved customer, project
	 * and task or product from the database.
	 */
	@Override
	protected void onResume() {
		String savedStartTime = NorrivexUtil.getSharedPreference(getApplicationContext(), "startTime");
		String savedTimeSwapBuff = NorrivexUtil.getSharedPreference(getApplicationContext(), "timeSwapBuff");
		String customerid = NorrivexUtil.getSharedPreference(getApplicationContext(), "selectedCustomer");
		String projectid = NorrivexUtil.getSharedPreference(getApplicationContext(), "selectedProject");
		String taskid = NorrivexUtil.getSharedPreference(getApplicationContext(), "selectedTask");
		String productid = NorrivexUtil.getSharedPreference(getApplicationContext(), "selectedProduct");
		// This rebuilds a running timer from the values saved in shared preferences when the timer
		// was started or resumed. Without a "startTime" entry, every timer key is cleared instead,
		// unless this screen holds a paused timer, whose keys stay for its resume.
		if(savedStartTime != null){
		
			// The value was written by this class from a long, so it parses back unchanged.
			startTime = Long.parseLong(savedStartTime);
			if(savedTimeSwapBuff != null)
				timeSwapBuff = Long.parseLong(savedTimeSwapBuff);
			// A zero start time skips the rebuild and leaves the keys in place.
			if(startTime > 0){
				timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
				updatedTime = timeSwapBuff + timeInMilliseconds;
				long secs = (TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
				// Only a negative total gives negative seconds, as when the saved start exceeds
				// the current elapsedRealtime, which restarts from zero at boot; for -65000 ms,
				// -65 minus -60 gives -5. The saved keys are then discarded.
				if(secs < 0){
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
					// The framework requires super.onResume on every path, including this early
					// return.
					super.onResume();
					return;
				}
				// These locals find the same views by id as the fields of the same names.
				EditText etCustomer = (EditText)findViewById(R.id.etCompany);
				EditText etProject 					= (EditText)findViewById(R.id.etProject);
				EditText etTask 						= (EditText)findViewById(R.id.etTask);
				Button btTimer 					= (Button) findViewById(R.id.btStartTimer);
				
				LinearLayout projectLayout 					= (LinearLayout)findViewById(R.id.ll_Project);
				LinearLayout taskLayout 						= (LinearLayout)findViewById(R.id.ll_Task);

				btTimer.setText(getResources().getString(R.string.Stop_timer));
				btTimer.setEnabled(true);
				btTimer.setSelected(true);

				contentLayout.setBackgroundColor(getResources().getColor(R.color.timer_content_selected));

				etCustomer.setEnabled(false);
				etProject.setEnabled(false);
				etTask.setEnabled(false);
				llCustomer.setEnabled(false);
				llProject.setEnabled(false);
				llTask.setEnabled(false);

				NorrivexUtil.etDisable(etCustomer);
				NorrivexUtil.etDisable(etProject);
				NorrivexUtil.etDisable(etTask);

				etTask.setTypeface(robotoLight);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) etProject.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				etProject.setLayoutParams(params);

				params = (RelativeLayout.LayoutParams) etTask.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				etTask.setLayoutParams(params);

				etCustomer.setBackgroundColor(android.R.color.transparent);
				etProject.setBackgroundColor(android.R.color.transparent);
				etTask.setBackgroundColor(android.R.color.transparent);
				
				customerSpinner.setVisibility(View.GONE);
				projectSpinner.setVisibility(View.GONE);
				taskSpinner.setVisibility(View.GONE);
				
				ImageView arrowView = (ImageView) findViewById(R.id.project_arrow_bg);
				arrowView.setVisibility(View.GONE);
				
				// Restarts the ticks removed in onPause.
				customHandler.postDelayed(updateTimerThread, 0);
				
				imDelete.setVisibility(View.VISIBLE);
				imTimer.setVisibility(View.VISIBLE);
				
				// Any failure in the lookup, such as get(0) on an empty result, leaves the
				// customer unset, and the rows are then not refilled.
				try{
					selectedCustomer = dm.getcustomer("id", customerid).get(0);
				}catch (Exception e) {
					selectedCustomer = null;
				}
				
				if(selectedCustomer != null){
					// Type "c" shows the company name; other types show only the first name here,
					// unlike getMessage, which adds the last name.
					if(selectedCustomer.getCustomerType().equalsIgnoreCase("c"))
						etCustomer.setText(selectedCustomer.getCompanyName());
					else
						etCustomer.setText(selectedCustomer.getFirstName());

					// A saved project id yields a visible project row with its description;
					// without one the row stays hidden.
					if(projectid != null){
						selectedProject = dm.getProjects("id", projectid).get(0);

						etProject.setText(selectedProject.getDescription());
						etProject.setVisibility(View.VISIBLE);
						projectLayout.setVisibility(View.VISIBLE);
					}else{
						etProject.setVisibility(View.INVISIBLE);
						projectLayout.setVisibility(View.INVISIBLE);
					}
					// A task id is checked before a product id, matching the order in which Start
					// saved them.
					if(taskid != null){
						selectedTask = dm.getAllTasks("id", taskid).get(0);
						etTask.setText(selectedTask.getDescription());
						etTask.setVisibility(View.VISIBLE);
						taskLayout.setVisibility(View.VISIBLE);
					}else if(productid != null){
						selectedProduct = dm.getProducts("id", productid).get(0);
						etTask.setText(selectedProduct.getName());
						etTask.setVisibility(View.VISIBLE);
						taskLayout.setVisibility(View.VISIBLE);
					}
					else{
						etTask.setVisibility(View.INVISIBLE);
						taskLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}else if(resumeLayout.getVisibility() != View.VISIBLE){
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
		}
		super.onResume();
	}

	/**
	 * On success the local customer table is replaced with the server data and reread, so the
	 * chooser shows exactly the stored rows; on failure the throwable's text is shown in an alert.
	 */
	public void postCustomerResponse(Response<CustomerPOJO> result) {
		if (result.isSuccess()){
			customerList	= (ArrayList<Customer>) result.getResult().getData();
			
			// Wiping before adding keeps customers absent from the response out of the table.
			dm.wipeTableData(Customer.class);
			for(Customer cust : customerList)
				dm.addcustomerList(cust);
			customerList	= (ArrayList<Customer>) dm.getAllcustomerLists();
			populateCustomerDialog();

		}else {
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}

	}
	/**
	 * Redraws the rows for one selection stage: each result code sets the row text, typefaces,
	 * visibility, clear buttons and dropdowns for that stage. onActivityResult calls it once per
	 * chosen item, so later calls overwrite earlier ones.
	 */
	@Override
	public void getMessage(int resultCode) {
		super.getMessage(resultCode);
		EditText etCustomer = (EditText)findViewById(R.id.etCompany);
		EditText etProject 					= (EditText)findViewById(R.id.etProject);
		EditText etTask 						= (EditText)findViewById(R.id.etTask);
		Button btTimer 					= (Button) findViewById(R.id.btStartTimer);
		// A picked customer resets project and task and offers only the project row next.
		if(resultCode == ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG){
			etCustomer.setTypeface(ZTypeface.robotoBold(context));
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.INVISIBLE);

			etProject.setText(getResources().getString(R.string.choose_project));

			btTimer.setEnabled(true);
			selectedProject = null;
			selectedTask = null;
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.INVISIBLE);

			// Company customers show the company name, others the first and last name.
			if(selectedCustomer.getCustomerType().equalsIgnoreCase("c"))
				etCustomer.setText(selectedCustomer.getCompanyName());
			else
				etCustomer.setText(selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
			
			ibClearCustomer.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.INVISIBLE);
		}else if(resultCode == ZConstants.NORRIVEX_TRACKTOCUSTOMER){
			etCustomer.setTypeface(ZTypeface.robotoBold(context));
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.INVISIBLE);
			etTask.setVisibility(View.INVISIBLE);

			btTimer.setEnabled(true);
			selectedProject = null;
			selectedTask = null;
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.INVISIBLE);
			llTask.setVisibility(View.INVISIBLE);

			if(selectedCustomer.getCustomerType().equalsIgnoreCase("c"))
				etCustomer.setText(selectedCustomer.getCompanyName());
			else
				etCustomer.setText(selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
			
			ibClearCustomer.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.INVISIBLE);
			taskSpinner.setVisibility(View.INVISIBLE);
		}else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS){
			// A regular project choice ends the product-without-project mode.
			pdct_alone =false;
			etProject.setTypeface(robotoLight);
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			
			etTask.setVisibility(View.VISIBLE);
			etTask.setText(getResources().getString(R.string.choose_task));
			selectedTask = null;
			// Case-insensitive substring test, so "True" enables products; when the value is null
			// the previous showProducts stays.
			if(selectedProject.getAllowProducts() != null)
				showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
			etProject.setText(selectedProject.getDescription());
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.VISIBLE);
			etTask.setTypeface(robotoLight);
			etTask.setText(selectedTask.getDescription());
			// A chosen task excludes a product.
			selectedProduct = null;
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.VISIBLE);
			ibClearTask.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.VISIBLE);
			etTask.setTypeface(robotoLight);
			etTask.setText(selectedProduct.getName());
			// A chosen product excludes a task.
			selectedTask = null;
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.VISIBLE);
			ibClearTask.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}
		else if(resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE){
			// The product here stands alone, so the project is dropped and its row and clear
			// button removed from the layout.
			selectedProject = null;
			projectSelected = null;
			pdct_alone = true;
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.INVISIBLE);
			etTask.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.GONE);
			llTask.setVisibility(View.VISIBLE);
			etTask.setTypeface(robotoLight);
			// Reads productSelected, which onActivityResult copies into selectedProduct just
			// before this call.
			etTask.setText(productSelected.getName());
			selectedTask = null;
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.GONE);
			ibClearTask.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.INVISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the current customer's position in customerList by case-insensitive id, -1 when none
	 * or nothing is selected, with the last match winning on duplicates, and opens the chooser
	 * with it.
	 */
	public void populateCustomerDialog(){

		int i = 0, selected = -1;

		if(selectedCustomer != null){
			for(Customer c : customerList){
				if(c.getId().equalsIgnoreCase(selectedCustomer.getId()))
					selected = i;
				i++;
			}
		}
		Intent chooseCustomer = new Intent(this, ZChooseCustomerActivity.class);
		chooseCustomer.putExtra("selected", selected);
		startActivityForResult(chooseCustomer, ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// The event screen's result is handled first and ends with return, so chooser handling
		// never runs for it.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == eventActivityCode){
			// The entry was saved: ticks stop, every timer key is removed and a fresh copy of this
			// screen replaces this one.
			customHandler.removeCallbacks(updateTimerThread);
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
			NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
			startNormalActivity(this, ZTimerViewActivity.class, false);

			finish();
			return;
		}

		// Every chooser return replays all four result fields in a fixed order (customer, project,
		// product or task) so the rows match the full selection.
		if(customerSelected  != null){
			selectedCustomer = customerSelected;
			if(trackOnlyToCustomer)
				getMessage(ZConstants.NORRIVEX_TRACKTOCUSTOMER);
			else
				getMessage(ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
		}else
			etCustomer.setText(getResources().getString(R.string.choosecustomer));
		if(projectSelected  != null){
			selectedProject = projectSelected;
			getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
		}else{
			selectedProject = null;
			etProject.setText(getResources().getString(R.string.choose_project));
			etTask.setText(getResources().getString(R.string.choose_task));
		}
		// Product is checked before task, so when both are set the product wins and the task is
		// left as it was.
		if(productSelected  != null){
			if(ZChooseProjectActivity.pageflag){
				selectedProduct = productSelected;
				getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE);
			}else{
				selectedProduct = productSelected;
				getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS);
			}
		}else if(taskSelected  != null){
			selectedProduct = null;
			selectedTask = taskSelected;
			getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS);
		}else{
			selectedProduct = null;
			selectedTask = null;
			etTask.setText(getResources().getString(R.string.choose_task));
		}
		// The final visibility follows the combination of results; combinations not listed, such
		// as a customer with a product and no project, keep what getMessage set.
		if(customerSelected  != null && projectSelected  != null && (taskSelected != null || productSelected != null)){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.VISIBLE);
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.VISIBLE);
			ibClearTask.setVisibility(View.VISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}else if(customerSelected  != null && projectSelected  != null && taskSelected == null && productSelected == null){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.VISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.VISIBLE);
			llTask.setVisibility(View.VISIBLE);
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.VISIBLE);
			ibClearTask.setVisibility(View.INVISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.VISIBLE);
			taskSpinner.setVisibility(View.VISIBLE);
		}else if(customerSelected  != null && projectSelected  == null && taskSelected == null && productSelected == null){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.VISIBLE);
			etTask.setVisibility(View.INVISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.INVISIBLE);
			llTask.setVisibility(View.INVISIBLE);
			ibClearCustomer.setVisibility(View.VISIBLE);
			ibClearProject.setVisibility(View.INVISIBLE);
			ibClearTask.setVisibility(View.INVISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.INVISIBLE);
			taskSpinner.setVisibility(View.INVISIBLE);
		}else if(customerSelected == null && projectSelected == null && taskSelected == null && productSelected == null){
			etCustomer.setVisibility(View.VISIBLE);
			etProject.setVisibility(View.INVISIBLE);
			etTask.setVisibility(View.INVISIBLE);
			llCustomer.setVisibility(View.VISIBLE);
			llProject.setVisibility(View.INVISIBLE);
			llTask.setVisibility(View.INVISIBLE);
			ibClearCustomer.setVisibility(View.INVISIBLE);
			ibClearProject.setVisibility(View.INVISIBLE);
			ibClearTask.setVisibility(View.INVISIBLE);
			customerSpinner.setVisibility(View.VISIBLE);
			projectSpinner.setVisibility(View.INVISIBLE);
			taskSpinner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the customer's projects from the database, or keeps the existing list when no customer
	 * is set, then sends the current project's index (-1 when absent), the customer and a "from"
	 * marker to the chooser.
	 */
	public void populateProjectDailog(){
		if(selectedCustomer != null)
			projectList	= (ArrayList<Project>) dm.getProjects("customerId", selectedCustomer.getId());
		if(projectList == null)
			projectList = new ArrayList<Project>();
		int i = 0, selected = -1;

		if(selectedProject != null){
			for(Project c : projectList){
				if(c.getId().equalsIgnoreCase(selectedProject.getId()))
					selected = i;
				i++;
			}
		}
		Intent chooseProject = new Intent(this, ZChooseProjectActivity.class);
		chooseProject.putExtra("selectedProject", selected);
		chooseProject.putExtra("selectedCustomer", selectedCustomer);
		chooseProject.putExtra("from", "timeractivity");
		startActivityForResult(chooseProject, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
	}
	/**
	 * Reuses the project chooser with the products-alone request code, so its result is drawn as a
	 * product without a project.
	 */
	public void populateProductDailog(){
		if(selectedCustomer != null)
			projectList	= (ArrayList<Project>) dm.getProjects("customerId", selectedCustomer.getId());
		if(projectList == null)
			projectList = new ArrayList<Project>();

		int i = 0, selected = -1;

		if(selectedProject != null){
			for(Project c : projectList){
				if(c.getId().equalsIgnoreCase(selectedProject.getId()))
					selected = i;
				i++;
			}
		}
		Log.d("plz", "inside method");
		productList = (ArrayList<Product>) dm.getProductLists();

		if(productList == null)
			productList = new ArrayList<Product>();

		Intent viewProduct = new Intent(this, ZChooseProjectActivity.class);
		viewProduct.putExtra("from", "timeractivity");
		viewProduct.putExtra("selectedCustomer", selectedCustomer);
		viewProduct.putExtra("selectedProject", selected);
		startActivityForResult(viewProduct, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE);
	}
	/**
	 * Gathers the project's tasks and, when products are allowed, the product list, then passes
	 * the current choices as list positions (-1 when absent) to the task and product chooser.
	 */
	public void populateTaskProductDailog(){

		if(selectedProject != null)
			taskList	= (ArrayList<Task>) dm.getAllTasks("projectID", selectedProject.getId());
		// An empty or null task list becomes a new empty list, so the position search below always
		// has a list to walk.
		if(taskList == null || taskList.isEmpty())
			taskList = new ArrayList<Task>();
		if(showProducts)
			productList = (ArrayList<Product>) dm.getProductLists();
		if(productList == null)
			productList = new ArrayList<Product>();

		Intent chooseTaskProduct;
		chooseTaskProduct = new Intent(this, ZChooseTaskProductActivity.class);
		chooseTaskProduct.putExtra("selectedProject", selectedProject);
		chooseTaskProduct.putExtra("from", "timeractivity");
		if(showProducts){
			int i = 0, pSelected = -1;

			if(selectedProduct != null){
				for(Product c : productList){
					if(c.getId().equalsIgnoreCase(selectedProduct.getId()))
						pSelected = i;
					i++;
				}
			}
			// The same counter walks both lists, so it is reset before the task search.
			i = 0;
			
			int tSelected = -1;

			if(selectedTask != null){
				for(Task c : taskList){
					if(c.getId().equalsIgnoreCase(selectedTask.getId()))
						tSelected = i;
					i++;
				}
			}
			chooseTaskProduct.putExtra("tSelected", tSelected);
			chooseTaskProduct.putExtra("pSelected", pSelected);
		}else{
			int i = 0, tSelected = -1;

			if(selectedTask != null){
				for(Task c : taskList){
					if(c.getId().equalsIgnoreCase(selectedTask.getId()))
						tSelected = i;
					i++;
				}
			}
			chooseTaskProduct.putExtra("tSelected", tSelected);
		}

		chooseTaskProduct.putExtra("showProducts", showProducts);
		// Tasks and products share this request code; onActivityResult tells them apart by which
		// result field is set.
		startActivityForResult(chooseTaskProduct, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS);
	}

	/**
	 * Set in getMessage from the chosen project's allowProducts value; decides whether the third
	 * row also offers products.
	 */
	private boolean showProducts = false;
	/**
	 * On success the response list is stored, though populateProjectDailog replaces it from the
	 * database when a customer is set. An alert is shown only when the failure carries a
	 * throwable.
	 */
	public void projectDailogResponse(Response<ProjectsPojo> result){
		if (result.isSuccess()) {
			projectList	= (ArrayList<Project>) result.getResult().getData();
			populateProjectDailog();
		}else if(result.getThrowable() != null) {
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * The response list is kept unless showProducts makes populateTaskProductDailog reload
	 * products from the database.
	 */
	public void getProductResponse(Response<ProductPOJO> result){
		if (result.isSuccess()) {
			productList = (ArrayList<Product>) result.getResult().data;
			populateTaskProductDailog();
		}else{
			showAlert("Error", result.getThrowable().toString()+"", getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * Puts the task row back to its placeholder and forgets the task.
	 */
	public void notifyTaskUpdate(){
		etTask.setText(getResources().getString(R.string.choose_task));
		selectedTask = null;
	}

	/**
	 * Resets the customer row and hides the rows that depend on a customer.
	 */
	public void notifyCustomerUpdate(){
		etCustomer.setText(getResources().getString(R.string.choosecustomer));
		etProject.setVisibility(View.INVISIBLE);
		etTask.setVisibility(View.INVISIBLE);
		projectSpinner.setVisibility(View.INVISIBLE);
		taskSpinner.setVisibility(View.INVISIBLE);
		selectedCustomer = null;
	}

	/**
	 * Resets the project row and hides the task row beneath it.
	 */
	public void notifyProjectUpdate(){
		etProject.setText(getResources().getString(R.string.choose_project));
		etTask.setVisibility(View.INVISIBLE);
		taskSpinner.setVisibility(View.INVISIBLE);
		selectedProject = null;
	}

	/**
	 * Puts the task row back to its placeholder and forgets the product.
	 */
	public void notifyProductUpdate(){
		etTask.setText(getResources().getString(R.string.choose_task));
		selectedProduct = null;
	}
	/**
	 * Sets up the side menu. Picking the current screen's entry does nothing; when a paused timer
	 * is on screen, leaving goes through showExitAlert; otherwise the target opens, result code
	 * 101 is set and this screen finishes.
	 */
	@Override
	public void initMenu() {
		mDrawerLayout 				= (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerList 				= (ListView) findViewById(R.id.left_drawer);

		mDrawerMenu 				= new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.sidemenu_items)));
		dma 						= new ZDrawerMenuAdapter(this, mDrawerMenu);
		mDrawerList.setAdapter(dma);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent;
				showMenu();
				// The current screen is recognised by comparing the item's text with the action
				// bar title, ignoring case.
				if(getResources().getStringArray(R.array.sidemenu_items)[position].equalsIgnoreCase(tvTitle.getText().toString()))
					return;
				switch (position) {
					case 0:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZDashboardActivity.class, null);
						}else{
							intent = new Intent(context, ZDashboardActivity.class);
							// Both flags bring back an existing dashboard in the stack instead of
							// adding another one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;
					case 2:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZTimesheetActivity.class, "timesheet");
						}else{
							intent = new Intent(context, ZTimesheetActivity.class).putExtra("type", "timesheet");
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;
					case 3:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZTimesheetActivity.class, "others");
						}else{
							intent = new Intent(context, ZTimesheetActivity.class).putExtra("type", "others");
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;
					case 4:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZExpenseListActivity.class, null);
						}else{
							intent = new Intent(context, ZExpenseListActivity.class);
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;
					case 5:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZMileageListActivity.class, null);
						}else{
							intent = new Intent(context, ZMileageListActivity.class);
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;
					case 6:
						if(resumeLayout.getVisibility() == View.VISIBLE){
							showExitAlert(false, ZSettingsActivity.class, null);
						}else{
							intent = new Intent(context, ZSettingsActivity.class);
							setResult(101);
							startActivity(intent);
							finish();
						}
						break;

					default:
						// Positions 1 and any above 6 have no action here.
						break;
				}
			}
		});
	}

	/**
	 * Warns that the event is unsaved. Exit with restart clears the timer keys and relaunches this
	 * screen; otherwise it opens clas, adding the type extra for non-dashboard targets, or just
	 * finishes when clas is null. The other button only closes the dialog, leaving the timer as it
	 * was.
	 */
	public void showExitAlert(final boolean restart, final Class<?> clas, final String extra){
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.eventnotsaved));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(getResources().getString(R.string.exit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Exit
				if(restart){
					customHandler.removeCallbacks(updateTimerThread);
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "startTime");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedCustomer");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProject");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedTask");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "selectedProduct");
					NorrivexUtil.deleteSharedPreference(getApplicationContext(), "timeSwapBuff");
					timerRunning=false;
					startNormalActivity(ZTimerViewActivity.this, ZTimerViewActivity.class, false);
					finish();
				}else{
					
					if(clas != null){
						Intent intent = new Intent(ZTimerViewActivity.this, clas);
						if(clas == ZDashboardActivity.class){
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}else{
							intent = new Intent(ZTimerViewActivity.this, clas);
							if(extra != null)
								intent.putExtra("type", extra);
						}
						setResult(101);
						startActivity(intent);
						overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
						finish();
					}else
						finish();
				}
			}
		});
		customAlertDialog.setPositiveButton(getResources().getString(R.string.alert_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});
		// A finishing activity cannot host a new dialog, so it is shown only while this one is
		// still active.
		if(!isFinishing())
			customAlertDialog.show();	
	}
	
	@Override
	public void onBackPressed() {
		// Back with a paused, unsaved timer asks first; otherwise default back handling applies.
		if(resumeLayout.getVisibility() == View.VISIBLE){
			showExitAlert(false, null, null);
		}else{
			super.onBackPressed();
		}
	}

}
