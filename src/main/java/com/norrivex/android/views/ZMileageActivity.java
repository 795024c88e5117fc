/*
 * Runs the screen that adds or edits one mileage entry. It loads the vehicles valid on the chosen
 * day and prices the trip per km from the vehicle's unit price plus an extra amount per passenger.
 * Text watchers keep the total equal to distance times rate. Distance comes from manual entry,
 * from odometer start and end readings, or from broadcasts sent while ZGPSService measures;
 * measuring is toggled by messages sent over a bound Messenger. Saving validates the form and
 * passes name-value pairs to ZCreateMileageTask, deleting runs ZDeleteMileageTask, and
 * postResponse and postDeleteResponse handle the returned Response. Field snapshots taken when
 * values are loaded feed isDataFieldsChanged, which decides whether leaving asks for confirmation,
 * and onCreate settles add or edit mode and the service state before initLayout builds the form.
 */
package com.norrivex.android.views;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCreateMileageTask;
import com.norrivex.android.asynctask.ZDeleteMileageTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZGPSService;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.MileageSettingsPojo;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.Vehicle;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every clickable row, field and icon registered in initLayout reports to the single onClick
 * switch below, which branches on the view id.
 */
public class ZMileageActivity extends ZTBaseActivity implements
		View.OnClickListener {
	/**
	 * Date pattern handed to ZDateUtil.dateToString and NorrivexUtil.getCurrentTimeStamp. It is
	 * read from the first default-settings row, falls back from the value field to the plain
	 * default when empty, and initLayout remaps settings codes into display patterns.
	 */
	private String defaultdate;
	/**
	 * Date field text when the form was filled; isDataFieldsChanged compares the current text
	 * against it.
	 */
	private String dateText;
	/**
	 * Vehicle label shown when the form was filled, or the text No Vehicle Available. A pick in
	 * showVehicle does not refresh it, so such a pick counts as a change when leaving.
	 */
	private String vehicle;
	/**
	 * Passenger count text at fill time, starting at 0. showNumberOfPassengers leaves it
	 * untouched, so picking another count counts as a change.
	 */
	private String passenger;
	/**
	 * Rate field text, refreshed each time code sets a rate, so a rate the code computes is not a
	 * change but one the user types is.
	 */
	private String rateText;
	/**
	 * Snapshots set by setMileage; route, description, start and end are compared against them
	 * only in edit mode.
	 */
	private String endText, startText, routeText, descText, distanceText;
	private Intent startServiceIntent;
	private ArrayList<String> vShowList;
	/**
	 * Customers loaded only to find the position of the current selection for the chooser.
	 */
	private ArrayList<Customer> cList;
	/**
	 * Keeps finish from unregistering the receiver a second time.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Local view of whether measuring is on. SendMessage flips it after each delivered message,
	 * and the bind-then-send threads loop until it is true. finish stops the GPS service only
	 * while it is false.
	 */
	private boolean isMeasuring = false;
	/**
	 * Id of the record being edited, taken from the mileageid extra; it is also sent as id on save
	 * and passed to the delete task.
	 */
	private String mID;
	/**
	 * True when the launching intent carries any extras at all, not only mileageid.
	 */
	private boolean edit = false;
	/**
	 * Database access assigned in initLayout. onCreate works with a local variable of the same
	 * name, so this field stays null until initLayout runs.
	 */
	private ZDatabaseManager dm;
	// Messenger for sending messages to the GPS service
	private Messenger mService = null;
	// Flag indicates whether we have called bind on the service
	private boolean mBound = false;
	/**
	 * Distance broadcast receiver, built once in onResume and dropped in finish.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Two-decimal format, so 12.5 becomes 12.50. DecimalFormat takes its decimal separator from
	 * the default locale, so the text may carry a comma.
	 */
	private DecimalFormat dFormat;
	/**
	 * Same two-decimal pattern, used for distances from the odometer end watcher and from GPS
	 * broadcasts.
	 */
	private DecimalFormat dFormatDistance;
	
	/**
	 * First row of default settings, the source of the date pattern.
	 */
	SettingsDefault st;
	// ArrayList for Vehicle.
	ArrayList<String> vehicleName;
	/**
	 * Dialog built in initLayout that opens on today; its listener reloads vehicles and rate for
	 * the picked day.
	 */
	private DatePickerDialog datePicker;
	/**
	 * Day that decides which vehicles are valid and which date is sent on save. It is always
	 * midnight because it is parsed from a day-month-year string.
	 */
	private Date selectedDate;
	/**
	 * Vehicles valid on selectedDate, reloaded by the date listener, getDefaultRatePerKm and
	 * showVehicle. showVehicle relies on its order matching vehicleName.
	 */
	private ArrayList<Vehicle> vList;
	EditText etCustomer;
	/**
	 * Projects of the selected customer; it keeps its previous content when no customer is
	 * selected.
	 */
	private ArrayList<Project> projectList;
	/**
	 * Customer sent as customer.id when invoicing; it is set to null when the invoice box is
	 * cleared.
	 */
	private Customer selectedCustomer;
	/**
	 * Optional project sent as project.id, read only when a customer is billed.
	 */
	private Project selectedProject;
	/**
	 * List view of the dialog currently open; each vehicle or passenger dialog replaces it.
	 */
	private ListView lv;
	/**
	 * Passenger choices run from 0 through this value, which gives six entries.
	 */
	private static int MAX_NO_PASSENGERS = 5;
	/**
	 * When true, the start and end watchers write end minus start into the distance field. When
	 * false they handle only the negative case.
	 */
	boolean hasOdometerValues = false;
	private Typeface robotoRegular, robotoLight, robotoBold;
	
	/**
	 * Scratch fields reused by the vehicle label loops and lookups; after a loop they hold the
	 * values for the last vehicle.
	 */
	List<MileageSettingsPojo> vehicleSettings=null;
	MileageSettingsPojo vehicleSetting=null;
	String vehicleLabel=null;
	/**
	 * Set to true on any toggle of the odometer box and never reset in this class.
	 */
	private boolean odometer_state = false;
	/**
	 * Set to true on any toggle of the invoice box and never reset in this class.
	 */
	private boolean invoice_state = false;
	
	/**
	 * Decides add or edit mode from the intent and reconciles the GPS service with the saved
	 * isMeasuring preference. It then builds the form with initLayout, which depends on edit and
	 * mID already being set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmileage);
		context = this;

        actionBar= getSupportActionBar();
		// setCustomView() with your custom back button
		actionBar.setCustomView(R.layout.actionbar_backnav);

        ZChooseProjectActivity.pageflag=false;
		robotoRegular = ZTypeface.robotoRegular(context);
		robotoLight = ZTypeface.robotoLight(context);
		robotoBold = ZTypeface.robotoBold(context);

		// The local dm here hides the field; initLayout assigns the field later.
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();

		Bundle extras = getIntent().getExtras();
		Intent intentIncoming = getIntent();

		startServiceIntent = new Intent(context, ZGPSService.class);

		startServiceIntent.setFlags(2);

		// Any extras mean edit mode. The record id is also stored under the mileageId preference,
		// which the GPS controls later delete.
		if (extras != null) {
			mID = intentIncoming.getStringExtra("mileageid");
			edit = true;
			NorrivexUtil.setSharedPreference(context, "mileageId", mID);
			initBackNav(getResources().getString(
					R.string.app_edit_mileage_title));
		} else {
			// Add mode forgets any previous record id. A missing settings row makes get(0) throw;
			// the exception is swallowed and defaultdate stays unset until initLayout reads it
			// again.
			NorrivexUtil.deleteSharedPreference(context, "mileageId");
			try {
				st = dm.getAllDefaultSettings().get(0);
				defaultdate = st.getDefaultDateValue();
				if(TextUtils.isEmpty(defaultdate)){
					defaultdate = st.getDefaultDate();
				}
			} catch (Exception e) {

			}
			initBackNav(getResources().getString(
					R.string.app_add_mileage_title));
		}
		// If the service is not running, start it. If it is running and the isMeasuring preference
		// is present, bind to keep control of the measurement in progress. If it is running
		// without that preference, stop it.
		if (!isGPSServiceRunning()) {
			startService(startServiceIntent);
		} else {
			String running = NorrivexUtil.getSharedPreference(this,
					"isMeasuring");
			if (running != null) {
				bindService(new Intent(this, ZGPSService.class), mConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.stopService(startServiceIntent);
			}
		}

		// Runs last because initLayout ends by loading the record when edit is true.
		initLayout();

	}

  /**
   * Looks up every view and sets the default date, vehicle and rate. It wires the watchers that
   * keep distance, total and invoice price consistent and registers the click and check listeners.
   * In edit mode it then loads the record, so the record's values pass through those listeners.
   */
  public void initLayout(){
	    
	   

		// Clears the static selections shared with the chooser screens, so onActivityResult only
		// sees choices made from this screen.
		ZTBaseActivity.customerSelected = null;
		ZTBaseActivity.projectSelected = null;
		ZTBaseActivity.taskSelected = null;
		ZTBaseActivity.productSelected = null;
		
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();

		dFormat = new DecimalFormat("0.00");
		dFormatDistance = new DecimalFormat("0.00");
		final ImageView imTick = (ImageView) findViewById(R.id.im_r1);
		final ImageView imDelete = (ImageView) findViewById(R.id.im_r2);
		
		final ImageView imLocation = (ImageView) findViewById(R.id.imLocation);
		
		final TextView TextView01 =(TextView) findViewById(R.id.TextView01);
		final TextView textView10 =(TextView) findViewById(R.id.textView10);
		final  TextView textView11=(TextView) findViewById(R.id.textView11);
		final TextView TextView05 =(TextView) findViewById(R.id.TextView05);
		final TextView TextView03 =(TextView) findViewById(R.id.TextView03);
		final TextView TextView02 =(TextView) findViewById(R.id.TextView02);
		final TextView TextView06 =(TextView) findViewById(R.id.TextView06);
		final TextView TextView07 =(TextView) findViewById(R.id.TextView07);
		final TextView tv_Project = (TextView) findViewById(R.id.tv_Project);
		final TextView tvCurrency=(TextView) findViewById(R.id.tvCurrency);
		final TextView tvCurrency2=(TextView) findViewById(R.id.tvCurrency2);
		final TextView tvCurrency3=(TextView) findViewById(R.id.tv_currency3);
		final TextView tvInvoicePrice=(TextView) findViewById(R.id.tv_InvoicePrice);
		
		final CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		final CheckBox cb_Odometer = (CheckBox) findViewById(R.id.cbOdometer);

		final EditText etDate = (EditText) findViewById(R.id.etDate);
		final EditText tvVehicleType = (EditText) findViewById(R.id.tvVehicleType);
		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		final EditText etRoute = (EditText) findViewById(R.id.etRoute);
		final EditText etDesc = (EditText) findViewById(R.id.etDesc);
		final EditText etDistance = (EditText) findViewById(R.id.etDistance);
		final EditText etStart = (EditText) findViewById(R.id.etStart);
		final EditText etEnd = (EditText) findViewById(R.id.etEnd);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		etCustomer = (EditText) findViewById(R.id.etCustomer);
		final EditText etTotal = (EditText) findViewById(R.id.etTotal);
		final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		
		final LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
		final LinearLayout llOdometer = (LinearLayout) findViewById(R.id.llOdometer);
		final LinearLayout ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		final LinearLayout ll_date = (LinearLayout) findViewById(R.id.ll_date);
		final LinearLayout ll_passengers = (LinearLayout) findViewById(R.id.ll_passengers);
		final LinearLayout ll_vehicle = (LinearLayout) findViewById(R.id.ll_vehicle);
		final LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);
		final LinearLayout ll_distance = (LinearLayout) findViewById(R.id.ll_distance);
		final LinearLayout llstart = (LinearLayout) findViewById(R.id.llstart);
		final LinearLayout llend = (LinearLayout) findViewById(R.id.llend);
		final LinearLayout llprice = (LinearLayout) findViewById(R.id.llprice);
		final LinearLayout llTotal = (LinearLayout) findViewById(R.id.llTotal);

		imTick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_icon));

		// If the service is already measuring, the distance field is locked at 0 until broadcasts
		// fill it, and the location icon shows as active.
		if (ZGPSService.isMeasuring) {
			isMeasuring = true;
			etDistance.setText("0");
			distanceText = etDistance.getText().toString().trim();
			etDistance.setFocusable(false);
			imLocation.setSelected(true);

		} else {
			isMeasuring = false;
			etDistance.setFocusable(true);
			imLocation.setSelected(false);
		}

		// Starting at 0 passengers makes the first rate the vehicle's plain unit price.
		etPassenger.setText("0");
		passenger = etPassenger.getText().toString().trim();

		final Calendar c = Calendar.getInstance();
		final ArrayList<String> validVehicleNames = new ArrayList<String>();
		// Each picked day rebuilds selectedDate at midnight, reloads the vehicles valid that day,
		// chooses a default vehicle and reprices for the current passenger count.
		datePicker = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so day 5 with month index 2 becomes the text
						// 5-3-year before parsing.
						selectedDate = ZDateUtil.stringToDate(dayOfMonth
								+ "-" + (monthOfYear + 1) + "-" + year,
								"dd-MM-yyyy");
						etDate.setText(ZDateUtil.dateToString(selectedDate,
								defaultdate));

						ZMileageActivity.this.vehicleName = new ArrayList<String>();
						vList = (ArrayList<Vehicle>) dm
								.getValidVehicle(selectedDate.getTime());
						// Each valid vehicle's display label is the first settings row found for
						// its name, and labels keep the order of vList.
						if (vList != null && !vList.isEmpty()) {
							for (Vehicle vehicle : vList) {
								validVehicleNames.add(vehicle.getName());
								
                               vehicleSettings=dm.getVehicleSettingsByName(vehicle.getName());
								 vehicleSetting=vehicleSettings.get(0);
								 vehicleLabel=vehicleSetting.getDefaultMileage1();
									
									ZMileageActivity.this.vehicleName.add(vehicleLabel);
							}

							// The default label is Own car when that label is among the valid
							// ones; otherwise it is the first label in vList order.
							if (ZMileageActivity.this.vehicleName == null) {
								tvVehicleType.setText("No Vehicle Available");
								vehicle = tvVehicleType.getText().toString()
										.trim();
							}
							else if (ZMileageActivity.this.vehicleName.contains("Own car")) {
								tvVehicleType.setText("Own car");
								vehicle = tvVehicleType.getText().toString()
										.trim();
							}

							else {
								tvVehicleType
										.setText(ZMileageActivity.this.vehicleName.get(0)
												.toString());
								vehicle = tvVehicleType.getText().toString()
										.trim();
							}
						} else {
							tvVehicleType.setText("No Vehicle Available");
							vehicle = tvVehicleType.getText().toString()
									.trim();
						}
						// The rate below uses the passenger count already in the field, so
						// changing the day keeps the chosen passengers.
						int passengerCount = Integer.parseInt(etPassenger
								.getText().toString());
						

						// The rate is looked up by the vehicle's name, not by the label shown.
						String carType = tvVehicleType.getText().toString();
						// If no settings row has this label, the label itself is used as the
						// vehicle name for the rate lookup.
						List<MileageSettingsPojo> names = dm.getVehicleSettingsByLabel(carType);
						if (names != null && !names.isEmpty()) {
							carType = names.get(0).getDefaultMileage2();
						}
						// getDefaultRatePerKm returns 0 when no vehicle matches, which gives a
						// rate of 0.00. Setting the rate fires the price watcher, which recomputes
						// the total and the invoice price.
						double price = Double
								.parseDouble(getDefaultRatePerKm(passengerCount, carType));
						etPrice.setText(dFormat.format(price));
						rateText = etPrice.getText().toString().trim();

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));

		// Building the date from a dd-MM-yyyy string drops the time of day. selectedDate is today
		// at midnight until the user picks another day or setMileage loads the record's day.
		selectedDate = ZDateUtil.stringToDate(c.get(Calendar.DATE) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR),
				"dd-MM-yyyy");

		// Settings codes become display patterns: d.m.Y becomes d.M.y, d/m/Y becomes d/M/y, Y-n-e
		// becomes y-MM-d and d M Y becomes d MMM y. Any other value is used unchanged. Any
		// failure, such as a missing settings row, leaves the date field empty and dateText null.
		try {
			st = dm.getAllDefaultSettings().get(0);
			defaultdate = st.getDefaultDateValue();
			if(TextUtils.isEmpty(defaultdate)){
				defaultdate = st.getDefaultDate();
			}
			if (defaultdate.equals("d.m.Y")) {
				defaultdate = "d.M.y";
			} else if (defaultdate.equals("d/m/Y")) {
				defaultdate = "d/M/y";
			} else if (defaultdate.equals("Y-n-e")) {
				
				defaultdate = "y-MM-d";

			} else if (defaultdate.equals("d M Y")) {
				defaultdate = "d MMM y";

			}

			etDate.setText(NorrivexUtil.getCurrentTimeStamp(defaultdate));
			dateText = etDate.getText().toString().trim();

		} catch (Exception e) {
		}

		// Vehicles valid on today's date decide the initial vehicle choice.
		vList = (ArrayList<Vehicle>) dm.getValidVehicle(selectedDate.getTime());

		Log.i("DATEBBB", selectedDate.getTime() + "");
		vehicleName = new ArrayList<String>();
		// Builds labels and picks the default as the date listener does, but inside a try, so a
		// missing settings row or a null list shows No Vehicle Available instead of throwing.
		try {
			if (vList != null && !vList.isEmpty()) {
				for (Vehicle vehicle : vList) {
					validVehicleNames.add(vehicle.getName());
					
					vehicleSettings=dm.getVehicleSettingsByName(vehicle.getName());
					
					
					vehicleSetting=vehicleSettings.get(0);
					
					vehicleLabel=vehicleSetting.getDefaultMileage1();
					
					vehicleName.add(vehicleLabel);
				}

				if (vehicleName == null) {
					tvVehicleType.setText("No Vehicle Available");
					vehicle = tvVehicleType.getText().toString().trim();

				}
				else if (vehicleName.contains("Own car")) {
					tvVehicleType.setText("Own car");
					vehicle = tvVehicleType.getText().toString().trim();
				}

				else {
					tvVehicleType.setText(vehicleName.get(0).toString());
					vehicle = tvVehicleType.getText().toString().trim();
				}
			} else {
				tvVehicleType.setText("No Vehicle Available");
				vehicle = tvVehicleType.getText().toString().trim();
			}

		} catch (Exception e) {
			tvVehicleType.setText("No Vehicle Available");
			vehicle = tvVehicleType.getText().toString().trim();
		}

		TextView01.setTypeface(robotoRegular);
		textView10.setTypeface(robotoRegular);
		textView11.setTypeface(robotoRegular);
		TextView05.setTypeface(robotoRegular);
		TextView03.setTypeface(robotoRegular);
		TextView02.setTypeface(robotoRegular);
		TextView07.setTypeface(robotoRegular);
		TextView06.setTypeface(robotoRegular);
		etRoute.setTypeface(robotoRegular);
		etDesc.setTypeface(robotoRegular);
		etPassenger.setTypeface(robotoRegular);
		
		cb_invoice.setTypeface(robotoBold);
		cb_Odometer.setTypeface(robotoBold);
		
		
		etCustomer.setTypeface(robotoLight);
		tv_Project.setTypeface(robotoLight);

		etDate.setTypeface(robotoLight);
		tvVehicleType.setTypeface(robotoLight);
		etStart.setTypeface(robotoLight);
		etEnd.setTypeface(robotoLight);
		etDistance.setTypeface(robotoLight);
		etPrice.setTypeface(robotoLight);
		tvCurrency2.setTypeface(robotoLight);
		tvCurrency.setTypeface(robotoLight);
		tvCurrency3.setTypeface(robotoLight);
		etTotal.setTypeface(robotoLight);
		etInvoicePrice.setTypeface(robotoLight);

		NorrivexUtil.etDisable(etTotal);

		// The passenger count is 0 here, so the initial rate is the unit price alone.
		int passengerCount = Integer.parseInt(etPassenger.getText().toString());
		String carType = tvVehicleType.getText().toString();
		String vehicleToApi = null;

		
		// getVehicleSettingsByLabel maps the displayed label to a settings row whose getDefaultMileage2 value is
		// the vehicle name used for rate lookup and for the API. If the lookup throws,
		// vehicleToApi stays null.
		try {
			vehicleSettings = dm.getVehicleSettingsByLabel(tvVehicleType.getText().toString());
			vehicleSetting = vehicleSettings.get(0);
			vehicleToApi = vehicleSetting.getDefaultMileage2();
		} catch (Exception e) {
			Log.i("VEHICLENAME1111", e.toString());
		}
		
		
		// The invoice price starts equal to the rate, and the price watcher keeps copying the rate
		// into it later.
		double price = Double
				.parseDouble(getDefaultRatePerKm(passengerCount, vehicleToApi));
		etPrice.setText(dFormat.format(price));
		rateText = etPrice.getText().toString().trim();
		etInvoicePrice.setText(dFormat.format(price));
		
		// The rate labels read currency per km; the total label shows the currency code alone.
		tvCurrency.setText(NorrivexUtil.getCurrencyCode(context)+" / "+getResources().getString(R.string.km)); 
		tvCurrency2.setText(NorrivexUtil.getCurrencyCode(context));
		tvCurrency3.setText(NorrivexUtil.getCurrencyCode(context)+" / "+getResources().getString(R.string.km));

		// The project, odometer, customer and invoice sections start hidden; the odometer and
		// invoice boxes and setMileage reveal them.
		imTick.setVisibility(View.VISIBLE);
		ll_project.setVisibility(View.GONE);
		llOdometer.setVisibility(View.GONE);
		ll_customer.setVisibility(View.GONE);
		ll_Invoice.setVisibility(View.GONE);
		etStart.setHint("0");
		etEnd.setHint("0");

		// The start and end watchers compute distance as end minus start, so start 1200.5 and end
		// 1250 give 49.50. A negative result, such as start 1250 with end 1200, writes 1 even
		// without odometer use. A result of zero or more is written only when hasOdometerValues is
		// true. Text that will not parse is caught and leaves the distance as it was.
		etStart.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					double start = Double.parseDouble(formatDecimalString(etStart
							.getText().toString()));
					double end = Double.parseDouble(formatDecimalString(etEnd
							.getText().toString()));
					double distance = end - start;
					if (distance < 0.0) {
						etDistance.setText("1");
						distanceText = etDistance.getText().toString().trim();
					} else if(hasOdometerValues){
                     	etDistance.setText(dFormat.format(distance));
						distanceText = etDistance.getText().toString().trim();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		});

		// Same computation as the start watcher, formatted with dFormatDistance. It fires when
		// either reading changes, so entering the end after the start completes the distance.
		etEnd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					double start = Double.parseDouble(formatDecimalString(etStart
							.getText().toString()));
					double end = Double.parseDouble(formatDecimalString(etEnd
							.getText().toString()));
					double distance = end - start;
					if (distance < 0.0) {
						etDistance.setText("1");
						distanceText = etDistance.getText().toString().trim();
					} else if(hasOdometerValues){
						etDistance.setText(dFormatDistance.format(distance));
						distanceText = etDistance.getText().toString().trim();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		});

		// Keeps the total equal to distance times rate and treats any distance between 0 and 1 as
		// 1. Distance 0.4 at rate 0.5 gives 0.50, and distance 12.5 at rate 0.5 gives 6.25. Every
		// distance written by the odometer watchers, the GPS receiver or the user passes through
		// here.
		etDistance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					double distance = Double.parseDouble(formatDecimalString(etDistance
							.getText().toString()));
					if (distance != 0 && distance < 1.0) {
						distance = 1.0;
					}
					double uPrice = Double.parseDouble(formatDecimalString(etPrice
							.getText().toString()));
					etTotal.setText(dFormat.format(distance * uPrice));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// Recomputes the total the same way when the rate changes and copies the rate text into
		// the invoice price, so a rate change replaces any invoice price typed earlier.
		etPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					double distance = Double.parseDouble(formatDecimalString(etDistance
							.getText().toString()));
					if (distance != 0 && distance < 1.0) {
						distance = 1.0;
					}
					double uPrice = Double.parseDouble(formatDecimalString(etPrice
							.getText().toString()));


					etTotal.setText(dFormat.format(distance * uPrice));
					etInvoicePrice.setText(etPrice.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// Unchecking clears the customer field and both selections and hides the customer, project
		// and invoice sections. Checking shows the customer and invoice sections; the project row
		// appears later through getMessage or setMileage. Both branches also set the static
		// invoiceflag on ZExpenseActivity.
		cb_invoice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						invoice_state = true;
						if (!isChecked) {
							ZMileageActivity.this.etCustomer.setText(null);
							ZMileageActivity.this.selectedCustomer = null;
							ZMileageActivity.this.selectedProject = null;
							ll_customer.setVisibility(View.GONE);
							ll_project.setVisibility(View.GONE);
							ll_Invoice.setVisibility(View.GONE);
							ZExpenseActivity.invoiceflag = false;
						}
						else {
							ll_customer.setVisibility(View.VISIBLE);
							ll_Invoice.setVisibility(View.VISIBLE);
							ZExpenseActivity.invoiceflag = true;
						}
						
					}
				});
		
		// Checking switches distance to odometer mode: a running GPS measurement is stopped, the
		// distance is locked at 0, and hasOdometerValues lets the start and end watchers fill it.
		// Unchecking clears the readings, distance and total and hands the distance field back to
		// the user.
		cb_Odometer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {
				
				odometer_state = true;
				
				
				if (isChecked) {
					llOdometer.setVisibility(View.VISIBLE);
					etDistance.setText("");

					// Calling BIND up the Service
					if (ZGPSService.isMeasuring) {
						// Stop measuring
						
						GpsAlert();
						// Ends the measurement. The alert above reads the service flag while it is
						// still set. Then the service is stopped and both preferences are cleared,
						// so onCreate will not rebind.
						imLocation.setSelected(false);
						stopService(startServiceIntent);
						imLocation.setSelected(false);
						etDistance.setEnabled(false);
						etDistance.setFocusable(false);
						NorrivexUtil.deleteSharedPreference(
								ZMileageActivity.this, "isMeasuring");
						NorrivexUtil.deleteSharedPreference(
								ZMileageActivity.this, "mileageId");

					// The toggle is sent only to stop the measurement in progress.
					if (mBound) {
						// Already bound, so the message goes at once and SendMessage flips
						// isMeasuring.
						SendMessage(1);
					} else {
						// Not bound yet, so the screen binds and a worker thread retries the
						// message until the connection arrives.
						bindService(new Intent(ZMileageActivity.this,
								ZGPSService.class), mConnection,
								Context.BIND_AUTO_CREATE);
						NorrivexUtil.deleteSharedPreference(
								ZMileageActivity.this, "isMeasuring");

						// Creating new thread to send message once bind to
						// ZGPSService
						new Thread() {

							@Override
							public void run() {
								// Retries every 200 ms. SendMessage flips isMeasuring only once
								// mService exists, and that ends the loop. If isMeasuring is
								// already true when the thread starts, no message is sent at all.
								while (!isMeasuring) {
									try {
										sleep(200);
										SendMessage(1);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();

					}
					}

					// The distance is set to 0 and locked after the toggle so that only the
					// odometer watchers change it; hasOdometerValues becomes true after this
					// write.
					etDistance.setFocusable(false);
					etDistance.setText("0");

					hasOdometerValues = true;
				} else {
					// The readings are cleared before hasOdometerValues is reset, and manual
					// distance entry is enabled again.
					llOdometer.setVisibility(View.GONE);
					etStart.setText("");
					etEnd.setText("");
					etTotal.setText("");
					etDistance.setText("");
					imLocation.setEnabled(true);
					etDistance.setEnabled(true);
					etDistance.setFocusableInTouchMode(true);
					hasOdometerValues = false;
				}
			}
		});

		ll_date.setOnClickListener(this);
		etDate.setOnClickListener(this);
		ll_customer.setOnClickListener(this);
		ll_project.setOnClickListener(this);
		ll_passengers.setOnClickListener(this);
		ll_vehicle.setOnClickListener(this);
		tvVehicleType.setOnClickListener(this);
		etPassenger.setOnClickListener(this);
		imTick.setOnClickListener(this);
		etCustomer.setOnClickListener(this);
		imLocation.setOnClickListener(this);
		ll_distance.setOnClickListener(this);
		llstart.setOnClickListener(this);
		llend.setOnClickListener(this);
		llprice.setOnClickListener(this);
		llTotal.setOnClickListener(this);
		tvCurrency3.setOnClickListener(this);
		tvInvoicePrice.setOnClickListener(this);
		etInvoicePrice.setOnClickListener(this);
		ll_Invoice.setOnClickListener(this);
		
		// Loading runs after all listeners are attached, so checking the boxes and setting the
		// fields in setMileage fires them. The delete icon appears only for an existing record.
		if (edit) {
			setMileage();
			imDelete.setVisibility(View.VISIBLE);
			imDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_pop));
			imDelete.setOnClickListener(this);
		}  
	}
	
	/**
	 * Fills the form from the stored record mID and snapshots each field's text, for example
	 * routeText, startText and endText. isDataFieldsChanged compares against these snapshots. Needs dm
	 * set, so it runs only from the end of initLayout.
	 */
	public void setMileage() {
		// Views are looked up again because initLayout keeps them only in local variables.
		final EditText tvVehicleType = (EditText) findViewById(R.id.tvVehicleType);
		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		final EditText etRoute = (EditText) findViewById(R.id.etRoute);
		final EditText etDesc = (EditText) findViewById(R.id.etDesc);
		final EditText etDate = (EditText) findViewById(R.id.etDate);
		final EditText etDistance = (EditText) findViewById(R.id.etDistance);
		final EditText etStart = (EditText) findViewById(R.id.etStart);
		final EditText etEnd = (EditText) findViewById(R.id.etEnd);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		etCustomer = (EditText) findViewById(R.id.etCustomer);
		final EditText etTotal = (EditText) findViewById(R.id.etTotal);
		final CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		final CheckBox cb_Odometer = (CheckBox) findViewById(R.id.cbOdometer);
        final TextView tv_Project = (TextView) findViewById(R.id.tv_Project);
        final LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);
        final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);

		// Only the first row for mID is used. With no row, the form keeps the add-mode defaults
		// from initLayout.
		ArrayList<MileagePOJO.Mileage> mList = (ArrayList<MileagePOJO.Mileage>) dm
				.getMileageforID(mID);
		if (mList != null && !mList.isEmpty()) {
			MileagePOJO.Mileage mileage = mList.get(0);
			
			String mileageVehicle=mileage.getVehicle();
			
			   try {
					// The record stores the API vehicle name. getVehicleSettingsByName maps it back to the
					// display label; on failure the label from initLayout is kept.
					List<MileageSettingsPojo> vehicleSettings = dm.getVehicleSettingsByName(mileageVehicle);
					MileageSettingsPojo vehicleSetting = vehicleSettings.get(0);
					tvVehicleType.setText(vehicleSetting.getDefaultMileage1());
					vehicle=tvVehicleType.getText().toString().trim();
				} catch (Exception e) {
					Log.i("VEHICLENAME222", e.toString());
				}
			
			// Passenger text comes straight from the record, and the rate is later set from the
			// record rather than recomputed from it.
			etPassenger.setText(mileage.getPassengers());
			passenger = etPassenger.getText().toString().trim();
			etRoute.setText(mileage.getRoute());
			routeText = etRoute.getText().toString().trim();
			etDesc.setText(mileage.getDescription());
			descText = etDesc.getText().toString().trim();
			
			if(mileage.getStartMlg()!=null && mileage.getEndMlg()!=null)
			{
				// Both readings must be number strings, such as "1200" or "1200.5". Equal readings,
				// such as both "0" as written when odometer use is turned off, count as no
				// odometer data.
				if(Double.parseDouble(mileage.getEndMlg())-Double.parseDouble(mileage.getStartMlg())!=0){
					hasOdometerValues = true;
				}else{
					hasOdometerValues = false;
				}
			}else{
				hasOdometerValues = false;
			}
			
			// Checking the box fires the odometer listener, which sets the distance to 0 and may
			// stop a GPS measurement; the record values written below overwrite that distance.
			// Setting the box to false while it is already false fires nothing.
			if(hasOdometerValues){
				cb_Odometer.setChecked(true);
			}else{
				cb_Odometer.setChecked(false);
			}
			
			// Order matters here. The distance is set and snapshotted first, then start and end.
			// With odometer readings the end watcher rewrites the distance as end minus start, so
			// a stored 49.5 with readings 1200.5 and 1250 shows 49.50.
			etDistance.setText(mileage.getDistance());
			distanceText = etDistance.getText().toString().trim();
			etStart.setText(mileage.getStartMlg());
			startText = etStart.getText().toString().trim();
			etEnd.setText(mileage.getEndMlg());
			endText = etEnd.getText().toString().trim();
			// Setting the rate fires the price watcher, which recomputes the total and copies the
			// rate into the invoice price. The stored total written next replaces that computed
			// total.
			etPrice.setText(mileage.getUnitPrice());
			rateText = etPrice.getText().toString().trim();
			etTotal.setText(mileage.getTotal());
			ZDatabaseManager.init(context);
			dm = ZDatabaseManager.getInstance();

			st = dm.getAllDefaultSettings().get(0);
			defaultdate = st.getDefaultDateValue();
			if(TextUtils.isEmpty(defaultdate)){
				defaultdate = st.getDefaultDate();
			}
			// Records store dates as yyyy-MM-dd. The display pattern comes from the settings value
			// read just above. The record's date is also the one saved unless another is picked.
			Date d = ZDateUtil.stringToDate(mileage.getDate(), "yyyy-MM-dd");
			selectedDate = d;
			String date = ZDateUtil.dateToString(d, defaultdate);
			etDate.setText(date);
			dateText = etDate.getText().toString().trim();
			
			// A stored customer id marks the entry as invoiced, and checking the box fires its
			// listener, which shows the customer and invoice sections. The customer is rebuilt
			// from stored fields: type c shows the company name, and other types show the first
			// and last name.
			if(mileage.getCustomerID()!=null)
			{
				cb_invoice.setChecked(true);
				ll_Invoice.setVisibility(View.VISIBLE);
				// The invoice price is shown as the stored unit price, the same text the rate
				// watcher already copied.
				etInvoicePrice.setText(mileage.getUnitPrice());
				selectedCustomer = new Customer();
				selectedCustomer.setId(mileage.getCustomerID());
				selectedCustomer.setCustomerType(mileage.getCustomerType());
				if (selectedCustomer.getCustomerType().equalsIgnoreCase("c")) {
					selectedCustomer.setCompanyName(mileage.getCustomerCName());
					etCustomer.setText(selectedCustomer.getCompanyName());
				} else {
					selectedCustomer.setFirstName(mileage.getCustomerFirstName());
					selectedCustomer.setLastName(mileage.getCustomerLastName());
					etCustomer.setText(""+selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
				}
				
				// The project row is shown only when a project was stored.
				if(mileage.getProjectID()!=null)
				{
					selectedProject = new Project();
					selectedProject.setId(mileage.getProjectID());
					selectedProject.setDescription(mileage.getProjectDescription());
					LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
					ll_project.setVisibility(View.VISIBLE);
					tv_Project.setText(selectedProject.getDescription());
				}
			}
			else
			{
				cb_invoice.setChecked(false);
			}
		}
	}

	
	/**
	 * Registers the distance receiver the first time the screen resumes. It stays registered
	 * through pauses until finish, so broadcasts keep updating the field while the screen is
	 * alive.
	 */
	@Override
	protected void onResume() {

		IntentFilter filter = new IntentFilter();

		filter.addAction("NORRIVEX_GPSRECIEVER");
		filter.addAction("SOME_OTHER_ACTION");
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final EditText etDistance = (EditText) findViewById(R.id.etDistance);
					// A broadcast without the location extra shows 1.00. Both branches write the
					// same distance, and only the field's focus mode follows the service's
					// measuring flag. Each write fires the distance watcher, so the total follows
					// every update.
					double distance = intent
							.getDoubleExtra("location", 1.0000);
					if (ZGPSService.isMeasuring) {
						etDistance.setFocusable(false);
						etDistance
								.setText(dFormatDistance.format(distance));
						distanceText = etDistance.getText().toString().trim();
					} else {
						etDistance.setFocusableInTouchMode(true);
						etDistance
								.setText(dFormatDistance.format(distance));
						distanceText = etDistance.getText().toString().trim();
					}
				}
			};
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}

		super.onResume();

	}

	@Override
	protected void onPause() {
		
		super.onPause();
		

	}

	/**
	 * Returns true when any field differs from its snapshot. Date, vehicle, passengers and rate
	 * are always compared, and the passenger text is compared without trimming. Route,
	 * description, start and end are compared with their snapshots in edit mode; in add mode any
	 * non-empty text counts, so typing a route there returns true.
	 */
	private boolean isDataFieldsChanged() {
		boolean isChanged = false;
		final EditText etDate = (EditText) findViewById(R.id.etDate);
		String date = etDate.getText().toString().trim();
		if (!date.equals(dateText)) {
			isChanged = true;

		}
		final EditText etVehicle = (EditText) findViewById(R.id.tvVehicleType);
		String vehicleType = etVehicle.getText().toString().trim();
		if (!vehicleType.equals(vehicle)) {
			isChanged = true;

		}

		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		if (!etPassenger.getText().toString().equals(passenger)) {
			isChanged = true;

		}

		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		String rate = etPrice.getText().toString().trim();
		if (!rate.equals(rateText)) {
			isChanged = true;

		}
		final EditText etRoute = (EditText) findViewById(R.id.etRoute);
		String route = etRoute.getText().toString().trim();
		if (edit) {
			if (!route.equals(routeText)) {
				isChanged = true;

			}
		} else {
			if (!etRoute.getText().toString().isEmpty()) {
				isChanged = true;
			}
		}

		final EditText etDesc = (EditText) findViewById(R.id.etDesc);
		String desc = etDesc.getText().toString().trim();
		if (edit) {
			if (!desc.equals(descText)) {
				isChanged = true;

			}
		} else {
			if (!etDesc.getText().toString().isEmpty()) {
				isChanged = true;
			}
		}

		final EditText etStart = (EditText) findViewById(R.id.etStart);
		String start = etStart.getText().toString().trim();
		if (edit) {
			if (!start.equals(startText)) {
				isChanged = true;

			}
		} else {
			if (!etStart.getText().toString().isEmpty()) {
				isChanged = true;
			}
		}

		final EditText etEnd = (EditText) findViewById(R.id.etEnd);
		String end = etEnd.getText().toString().trim();
		if (edit) {
			if (!end.equals(endText)) {
				isChanged = true;

			}
		} else {
			if (!etEnd.getText().toString().isEmpty()) {
				isChanged = true;
			}
		}

		return isChanged;
	}

	/**
	 * Asks before leaving with unsaved changes. Yes with onExit true leaves the same way
	 * onBackPressed does. With onExit false, Yes only closes the dialog, as No does.
	 */
	public void showOnBackAlert(final boolean onExit) {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(
				R.string.confirmation));
		customAlertDialog.setMessage(getResources().getString(
				R.string.alert_customer_tab_change_confirm));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(
				getResources().getString(R.string.no_alert),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						customAlertDialog.dismiss();

					}
				});
		customAlertDialog.setPositiveButton(
				getResources().getString(R.string.yes_alert),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
						if (onExit) {
							// While measuring, only the open list screen is closed and no new one
							// is started. Otherwise a fresh list screen is started and the old
							// instance is closed. finish runs in both cases.
							if (ZGPSService.isMeasuring) {

								if (ZMileageListActivity.instance != null) {
									try {
										ZMileageListActivity.instance.finish();
									} catch (Exception e) {
									}
								}
							} else {
								Intent in = new Intent(
										getApplicationContext(),
										ZMileageListActivity.class);
								startActivity(in);
								if (ZMileageListActivity.instance != null) {
									try {
										ZMileageListActivity.instance.finish();
									} catch (Exception e) {
									}

								}
							}
							finish();    

						} else {
							customAlertDialog.dismiss();
						}

					}
				});
		if (!isFinishing())
			customAlertDialog.show();
	}

	/**
	 * Leaves at once when isDataFieldsChanged finds nothing new; otherwise it asks through
	 * showOnBackAlert. Leaving while not measuring starts a new list screen and closes the
	 * existing instance; leaving while measuring only closes that instance.
	 */
	@Override
	public void onBackPressed() {

		if (!isDataFieldsChanged()) {

			if (ZGPSService.isMeasuring) {

				if (ZMileageListActivity.instance != null) {
					try {
						ZMileageListActivity.instance.finish();
					} catch (Exception e) {
					}

				}

			} else {

				Intent in = new Intent(getApplicationContext(),
						ZMileageListActivity.class);
				startActivity(in);

				if (ZMileageListActivity.instance != null) {
					try {
						ZMileageListActivity.instance.finish();
					} catch (Exception e) {
					}

				}
			}
		
			finish();

		} else {

			showOnBackAlert(true);

		}
	}

	/**
	 * Every exit path passes through here. It unregisters the receiver once and unbinds when
	 * bound. It stops the GPS service only when this screen's isMeasuring is false, so a running
	 * measurement continues after the screen closes.
	 */
	public void finish() {
		if (receiver != null && receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		if (mBound) {
			unbindService(mConnection);
		}

		if (!isMeasuring) {
			if (isGPSServiceRunning()) {
				if (startServiceIntent != null) {
					isMeasuring = false;
					stopService(startServiceIntent);
				}
			}
		}

		receiver = null;
		super.finish();
	}

	/**
	 * Scans the running services for ZGPSService by class name and returns true on the first
	 * match.
	 */
	private boolean isGPSServiceRunning() {

		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ZGPSService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Sends a message to the bound GPS service and toggles the measuring flag
	public void SendMessage(int what) {
		// The flag flips only when mService exists and send does not throw. Before the connection
		// arrives the message is dropped and isMeasuring stays as it was, which is the condition
		// the retry threads wait on.
		Message msg = Message.obtain(null, what, null);
		try {
			if (mService != null) {
				mService.send(msg);
				isMeasuring = !isMeasuring;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CallBack methods for local service usage
	private ServiceConnection mConnection = new ServiceConnection() {
		// Runs when the connection to the service is lost; later messages are dropped until a new
		// bind connects.
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBound = false;
		}

		// Wraps the binder in a Messenger, so from now on SendMessage delivers the message and
		// flips isMeasuring.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}
	};

	/**
	 * Opens the customer chooser with the position of the current customer in the full list, or -1
	 * when there is none. Ids compare case-insensitively, and a later duplicate id wins. The
	 * choice comes back through onActivityResult.
	 */
	public void populateCustomerDialog() {
		cList = (ArrayList<Customer>) dm.getAllcustomerLists();
		int selected = -1;

		
		int i = 0;
		if (selectedCustomer != null) {
			for (Customer c : cList) {
				if (c.getId().equalsIgnoreCase(selectedCustomer.getId())) {
					selected = i;
				}
				i++;
			}
		}
		Intent chooseCustomer = new Intent(this, ZChooseCustomerActivity.class);
		chooseCustomer.putExtra("from", "Mileage");
		chooseCustomer.putExtra("selected", selected);
		this.startActivityForResult(chooseCustomer, ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
	}

	/**
	 * Opens the project chooser for the selected customer, passing the current project's position
	 * in that customer's projects, or -1. Without a customer, the previous project list, or an
	 * empty one, is searched for the position.
	 */
	public void populateProjectDailog() {

		if (selectedCustomer != null) {
			projectList = (ArrayList<Project>) dm.getProjects("customerId",
					selectedCustomer.getId());
		}
		if (projectList == null) {
			projectList = new ArrayList<Project>();
		}
		int selected = -1;
		int i = 0;
		if (selectedProject != null) {
			for (Project c : projectList) {
				if (c.getId().equalsIgnoreCase(selectedProject.getId())) {
					selected = i;
				}
				i++;
			}
		}

		Intent chooseProject = new Intent(this, ZChooseProjectActivity.class);
		chooseProject.putExtra("selectedProject", selected);
		chooseProject.putExtra("from", "Mileage");
		chooseProject.putExtra("selectedCustomer", selectedCustomer);
		this.startActivityForResult(chooseProject, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
	}

	/**
	 * Returns the rate per km for a vehicle name: its unit price plus passengers times the extra
	 * per passenger, or the stored unit price text unchanged when either of those is 0. It first
	 * uses the first vehicle valid on selectedDate whose name matches case-insensitively, then the
	 * first row from getVehicleByName, and returns 0 when both fail. Unit price 0.5, extra 0.25
	 * and 2 passengers give 1.0.
	 */
	private String getDefaultRatePerKm(int passengerCount, String carType) {
		String unitPrice = null;
		double unitPriceD = 0;
		vList = (ArrayList<Vehicle>) dm.getValidVehicle(selectedDate.getTime());
		for (Vehicle vehicle : vList) {
			if (vehicle.getName().equalsIgnoreCase(carType)) {
				unitPriceD = Double.parseDouble(vehicle.getUnitPrice());
				if (passengerCount != 0
						&& vehicle.getExtraPerPassenger() != 0) {
					unitPrice = (passengerCount * vehicle
							.getExtraPerPassenger() + unitPriceD) + "";
				} else {
					unitPrice = vehicle.getUnitPrice();
				}
				break;
			}
		}
		if (unitPrice == null) {

			ArrayList<Vehicle> list = (ArrayList<Vehicle>) dm
					.getVehicleByName(carType);
			if (list != null && !list.isEmpty()) {
				unitPriceD = Double.parseDouble(list.get(0).getUnitPrice());
				if (passengerCount != 0
						&& list.get(0).getExtraPerPassenger() != 0) {
					unitPrice = (passengerCount
							* list.get(0).getExtraPerPassenger() + unitPriceD)
							+ "";
				} else {
					unitPrice = list.get(0).getUnitPrice();
				}
			} else {
				unitPrice = "0";
			}
		}

		return unitPrice;
	}

	/**
	 * Lists the labels of vehicles valid on selectedDate in vList order, so a tapped position
	 * indexes both lists. The rate is computed inline from vList with the same formula as
	 * getDefaultRatePerKm, and setting it fires the price watcher. With no valid vehicle, the
	 * single entry No Vehicle Available is listed and shown.
	 */
	public void showVehicle() {
		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		final EditText tvVehicleType = (EditText) findViewById(R.id.tvVehicleType);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		vehicleName = new ArrayList<String>();
		ArrayList<String> validVehicleNames = new ArrayList<String>();
		vShowList = new ArrayList<String>();

		vList = (ArrayList<Vehicle>) dm.getValidVehicle(selectedDate.getTime());
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				context, 1,
				R.style.Theme_CustomProgress);
		try {
			if (vList != null && !vList.isEmpty()) {
				for (Vehicle vehicle : vList) {
					validVehicleNames.add(vehicle.getName());
					
					vehicleSetting = dm.getVehicleSettingsByName(vehicle.getName()).get(0);
					vehicleLabel = vehicleSetting.getDefaultMileage1();
					
					this.vehicleName.add(vehicleLabel);
				}

			} else {
				vehicleName.add("No Vehicle Available");
				tvVehicleType.setText("No Vehicle Available");
			}
		} catch (Exception e) {
			vehicleName.add("No Vehicle Available");
			tvVehicleType.setText("No Vehicle Available");
		}

		customAlertDialog.setTitle(getString(R.string.vehicle));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(
				R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		lv = new ListView(context);
		lv.setCacheColorHint(0);

		ZListViewAdapter adapter = new ZListViewAdapter(context,
				vehicleName,robotoRegular);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The check is on vList, not on vehicleName, so with an empty list any tap keeps
				// No Vehicle Available.
				if (ZMileageActivity.this.vList != null && !ZMileageActivity.this.vList.isEmpty()) {
					tvVehicleType.setText(ZMileageActivity.this.vehicleName.get(pos));
					int passengerCount = Integer.parseInt(etPassenger.getText()
							.toString());
					double price = Double.parseDouble(ZMileageActivity.this.vList.get(pos)
							.getUnitPrice());
					if (passengerCount != 0
							&& ZMileageActivity.this.vList.get(pos).getExtraPerPassenger() != 0) {
						price += passengerCount
								* ZMileageActivity.this.vList.get(pos)
										.getExtraPerPassenger();
					}
					etPrice.setText(dFormat.format(price));
					rateText = etPrice.getText().toString().trim();
				} else {
					tvVehicleType.setText("No Vehicle Available");
				}
				customAlertDialog.dismiss();
			}
		});

		customAlertDialog.addViewToContainer(lv,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}

	/**
	 * Offers 0 to MAX_NO_PASSENGERS and reprices on a pick. The shown label maps to its vehicle
	 * name through the settings, and a failed mapping passes null as the name to
	 * getDefaultRatePerKm. The new rate fires the price watcher.
	 */
	public void showNumberOfPassengers() {
		final EditText tvVehicleType = (EditText) findViewById(R.id.tvVehicleType);
		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				context, 1,
				R.style.Theme_CustomProgress);
		final ArrayList<String> numbers = new ArrayList<String>();
		for (int i = 0; i <= MAX_NO_PASSENGERS; i++) {
			numbers.add(i + "");
		}
		customAlertDialog.setTitle(getString(R.string.passengers));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(
				R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		lv = new ListView(context);
		lv.setCacheColorHint(0);

		ZListViewAdapter adapter = new ZListViewAdapter(context,
				numbers,robotoRegular);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				etPassenger.setText(numbers.get(pos));
				int passengerCount = Integer.parseInt(etPassenger.getText()
						.toString());
				String carType = tvVehicleType.getText().toString();
				
				String vehicleToApi = null;
				try {
					MileageSettingsPojo vehicleSetting = dm.getVehicleSettingsByLabel(carType).get(0);
					vehicleToApi = vehicleSetting.getDefaultMileage2();
				} catch (Exception e) {
					Log.i("VEHICLENAME333", e.toString());
				}
				
				
				double price = Double
						.parseDouble(getDefaultRatePerKm(passengerCount, vehicleToApi));
				etPrice.setText(dFormat.format(price));
				rateText = etPrice.getText().toString().trim();
				customAlertDialog.dismiss();
			}
		});

		customAlertDialog.addViewToContainer(lv,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}

	/**
	 * Ignores the request and result codes and reads the static selections the chooser screens
	 * leave on the base class. A chosen customer is applied as a customer result; without one, the
	 * field shows the choose-customer text. The project selection is then applied in every case,
	 * so returning from either chooser refreshes the project row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (customerSelected != null) {
			selectedCustomer = customerSelected;
			selectedProject = projectSelected;
			getMessage(ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
		}else{
			etCustomer.setText(getResources().getString(R.string.choosecustomer));
		}
			selectedProject = projectSelected;
			getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);
	}

	/**
	 * Refreshes the form for a customer or project result. For a customer it shows the name,
	 * reveals the project and invoice sections and resets the invoice price to the rate. It then
	 * shows the project or the choose-project text, or hides the row when that customer has no
	 * projects. For a project it shows the description.
	 */
	@Override
	public void getMessage(int resultCode) {
		super.getMessage(resultCode);
		final EditText etCustomer = (EditText) findViewById(R.id.etCustomer);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		final LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
		final LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);
		final TextView tvProjects = (TextView) findViewById(R.id.tv_Project);
		final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		
		if (resultCode == ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG) {
			if (selectedCustomer.getCustomerType().equalsIgnoreCase("c")) {
				etCustomer.setText(selectedCustomer.getCompanyName());
			} else {
				etCustomer.setText(selectedCustomer.getFirstName() + " "
						+ selectedCustomer.getLastName());
			}

			ll_project.setVisibility(View.VISIBLE);
			ll_Invoice.setVisibility(View.VISIBLE);
			
			// parseDouble reads the rate text as it is, so a comma-formatted rate fails to parse
			// and the invoice price keeps its old text.
			try {
				double invoicePrice = Double.parseDouble(etPrice.getText()
						.toString());
				etInvoicePrice.setText(dFormat.format(invoicePrice));
			} catch (Exception e) {
			}

			tvProjects.setText(getResources().getString(R.string.choose_project)
					);
			
			if (selectedProject != null) {
				tvProjects.setText(selectedProject.getDescription());
				ll_project.setVisibility(View.VISIBLE);
			} else {
				ArrayList<Project> projectList = (ArrayList<Project>) dm
						.getProjects("customerId", selectedCustomer.getId());
				if (projectList == null || projectList.isEmpty()) {
					tvProjects.setText(null);
					ll_project.setVisibility(View.GONE);
				}
			}
		} else if (resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS) {
			if (selectedProject != null) {
				tvProjects.setText(selectedProject.getDescription());
				ll_project.setVisibility(View.VISIBLE);
			}
		}

	}

	


	
	/**
	 * Dispatches clicks by view id to save, delete, the date, vehicle and passenger dialogs, the
	 * GPS toggle and the customer and project choosers. A tap on a row focuses its field and shows
	 * the soft keyboard.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final ImageView imLocation=(ImageView) findViewById(R.id.imLocation);
		final EditText etDistance = (EditText) findViewById(R.id.etDistance);
		final EditText etStart = (EditText) findViewById(R.id.etStart);
		final EditText etEnd = (EditText) findViewById(R.id.etEnd);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		final EditText etTotal = (EditText) findViewById(R.id.etTotal);
		final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		final CheckBox cb_Odometer = (CheckBox) findViewById(R.id.cbOdometer);
		
		switch (v.getId()) {

		case R.id.im_r1: 
			createMileage();
			break;
		// Deleting needs a network connection; offline, only an alert is shown.
		case R.id.im_r2: 

			if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
				showDeleteAlert();
			} else {
				showAlert(getResources().getString(R.string.alert_network_error),
						getResources().getString(
								R.string.alert_offline_delete),
						getResources().getString(R.string.close_small),
						1,
						getResources().getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}		
			break;
		case R.id.ll_date:
			datePicker.show();
			break;
		case R.id.etDate:
			datePicker.show();
			break;
		case R.id.tvVehicleType:
			showVehicle();
			break;
		case R.id.ll_vehicle:
			showVehicle();
			break;
		case R.id.etPassenger:
			showNumberOfPassengers();
			break;
		case R.id.ll_passengers:
			showNumberOfPassengers();
			break;
		// GPS and odometer distances exclude each other, so the odometer box is unchecked first,
		// which fires its listener and clears the readings. The toggle then requires the GPS
		// provider to be enabled and a network connection.
		case R.id.imLocation:
			
			if(cb_Odometer.isChecked()){cb_Odometer.toggle();}
			
			final Resources res = getResources();
			if (!verifygps()) {
				showAlert(res.getString(R.string.alert_gps_title),
						res.getString(R.string.alert_gps_enable),
						res.getString(R.string.close_small),
						1,
						res.getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else if (!NorrivexUtil.haveNetworkConnection(this)) {
				showAlert(res.getString(R.string.alert_network_error),
						res.getString(R.string.alert_no_network),
						res.getString(R.string.close_small),
						1,
						res.getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			} else {
				// The alert title reflects the service state before the toggle. A bound service
				// gets the message at once. Otherwise the screen binds, a thread retries every 200
				// ms until the connection lets SendMessage flip isMeasuring, and a service still
				// measuring is stopped.
				GpsAlert();
				if (mBound) {
					SendMessage(1);
				} else {
					bindService(new Intent(this, ZGPSService.class),
							mConnection, Context.BIND_AUTO_CREATE);
					NorrivexUtil.deleteSharedPreference(this, "isMeasuring");

					// Creating new thread to send message once bind to
					// ZGPSService
					new Thread() {

						@Override
						public void run() {
							while (!isMeasuring) {
								try {
									sleep(200);
									SendMessage(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					if (ZGPSService.isMeasuring) {
						stopService(startServiceIntent);
					}

				}

				// The icon's selected state tracks the toggle. Turning off returns the distance to
				// manual entry and clears both preferences. Turning on locks the distance at 0 and
				// stores isMeasuring as 1, which onCreate reads to rebind when the screen is
				// opened again.
				if (imLocation.isSelected()) {
					imLocation.setSelected(false);
					etDistance.setEnabled(true);
					etDistance.setFocusable(true);
					NorrivexUtil.deleteSharedPreference(this, "isMeasuring");
					NorrivexUtil.deleteSharedPreference(this, "mileageId");
				} else {

					imLocation.setSelected(true);
					etDistance.setFocusable(false);
					etDistance.setText("0");
					distanceText = etDistance.getText().toString().trim();
					NorrivexUtil.setSharedPreference(context, "isMeasuring", "1");
				}
			}
			break;

		case R.id.ll_distance:
			etDistance.requestFocus();
			imm.showSoftInput(etDistance, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.llstart:
			etStart.requestFocus();
			imm.showSoftInput(etStart, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.llend:
			etEnd.requestFocus();
			imm.showSoftInput(etEnd, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.llprice:
			etPrice.requestFocus();
			imm.showSoftInput(etPrice, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.llTotal:
			etTotal.requestFocus();
			imm.showSoftInput(etTotal, InputMethodManager.SHOW_IMPLICIT);
			break;
			
		case R.id.etCustomer:
			populateCustomerDialog();
			break;

		case R.id.ll_customer:
			populateCustomerDialog();
			break;

		case R.id.ll_project:
			populateProjectDailog();
			break;
			
		case R.id.ll_Invoice:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;
		
		case R.id.tv_InvoicePrice:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.etInvoicePrice:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.tv_currency3:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;	

			
		}
	}

	/**
	 * Validates the form and, if it passes, sends the entry through ZCreateMileageTask with the
	 * edit flag. The checks run in order: no vehicle available, zero distance, then an empty
	 * vehicle, route, distance, total or passengers field. That last case returns without sending
	 * anything.
	 */
	private void createMileage() {
		final CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		final CheckBox cb_Odometer = (CheckBox) findViewById(R.id.cbOdometer);
		final EditText tvVehicleType = (EditText) findViewById(R.id.tvVehicleType);
		final EditText etPassenger = (EditText) findViewById(R.id.etPassenger);
		final EditText etRoute = (EditText) findViewById(R.id.etRoute);
		final EditText etDesc = (EditText) findViewById(R.id.etDesc);
		final EditText etDistance = (EditText) findViewById(R.id.etDistance);
		final EditText etStart = (EditText) findViewById(R.id.etStart);
		final EditText etEnd = (EditText) findViewById(R.id.etEnd);
		final EditText etPrice = (EditText) findViewById(R.id.etPrice);
		final EditText etTotal = (EditText) findViewById(R.id.etTotal);
		final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String vehicleToApi = null;
		
		String disttemp = etDistance.getText().toString().trim();
		
		// Comma decimals become dots before parsing, so 0,4 reads as 0.4; an empty field counts as
		// 0.
		disttemp = disttemp.replace(",", ".");
		double dist;
		if (!disttemp.isEmpty()) {
			dist = Double.parseDouble(disttemp);
		} else {
			dist = 0;
		}

		// A distance between 0 and 1 is sent as 1, matching the total the watchers computed.
		if (dist < 1 && dist > 0) {
			disttemp = "1";
		}

		// With no date the picker opens, but this same call still continues with the checks below.
		if (!tvVehicleType.getText().toString()
				.equals("No Vehicle Available")) {
			if (selectedDate == null) {
				datePicker.show();
			}
		}

		// Zero distance is recognized only in the texts 0, 0.0, 0.00 and 0.000. An empty distance
		// passes this test and reaches the empty-field checks.
		if (tvVehicleType.getText().toString()
				.equals("No Vehicle Available")) {
			VehicleAlert();
		} else if (disttemp.equals("0") || disttemp.equals("0.0")
				|| disttemp.equals("0.00") || disttemp.equals("0.000")) {
			DistanceAlert();
		} else if (ZValidation.checkEmpty(tvVehicleType)
				|| ZValidation.checkEmpty(etRoute)
				|| ZValidation.checkEmpty(etDistance)
				|| ZValidation.checkEmpty(etTotal)
				|| ZValidation.checkEmpty(etPassenger)) {
		} else {
			// The id is sent only for an existing record.
			if (edit) {
				params.add(new BasicNameValuePair("id", mID));
			}

			// The server receives the vehicle name, not the label. If the label has no settings
			// row, the vehicle value is null.
			try {
				List<MileageSettingsPojo> vehicleSettings = dm.getVehicleSettingsByLabel(tvVehicleType.getText().toString());
				MileageSettingsPojo vehicleSetting = vehicleSettings.get(0);
				vehicleToApi = vehicleSetting.getDefaultMileage2();
			} catch (Exception e) {
				Log.i("VEHICLENAME4444", e.toString());
			}
			
			params.add(new BasicNameValuePair("country",NorrivexUtil.getCountryCode(getApplicationContext())));
			// The time part is always 00:00:00 because selectedDate holds only a day.
			params.add(new BasicNameValuePair("date", ZDateUtil.dateToString(selectedDate,"yyyy-MM-dd HH:mm:ss")));
			params.add(new BasicNameValuePair("description", etDesc.getText().toString()));
			// The distance sent is the possibly rounded-up disttemp, not the raw field text.
			params.add(new BasicNameValuePair("distance", formatDecimalString(disttemp)));
			params.add(new BasicNameValuePair("passengers", etPassenger.getText().toString()));
			params.add(new BasicNameValuePair("privateUsage", "false"));
			params.add(new BasicNameValuePair("unit", "km"));
			params.add(new BasicNameValuePair("route", etRoute.getText().toString()));
			params.add(new BasicNameValuePair("total", formatDecimalString(etTotal.getText().toString())));
			params.add(new BasicNameValuePair("unitPrice", formatDecimalString(etPrice.getText().toString())));
			params.add(new BasicNameValuePair("vehicle", vehicleToApi));

			// Readings are sent only with the odometer box checked. An edit without it sends 0 and
			// 0, which setMileage later reads as no odometer data, and a new entry without it
			// sends no readings.
			if(cb_Odometer.isChecked()){
			params.add(new BasicNameValuePair("startMlg", formatDecimalString(etStart.getText().toString())));
			params.add(new BasicNameValuePair("endMlg", formatDecimalString(etEnd.getText().toString())));
			}else if(edit){
				params.add(new BasicNameValuePair("startMlg", "0"));
				params.add(new BasicNameValuePair("endMlg", "0"));
			}
			params.add(new BasicNameValuePair("billCustomer", cb_invoice.isChecked() + ""));
			
			// Billing without a customer opens the chooser and returns, so nothing is sent until
			// save is pressed again.
			if(cb_invoice.isChecked()){
				if(selectedCustomer==null){
					populateCustomerDialog();
					return;
				}
				
					params.add(new BasicNameValuePair("customer.id", selectedCustomer.getId()));

					// The invoice price field may differ from the rate; the invoiced total follows it.
					String invoicePrice = formatDecimalString(etInvoicePrice.getText().toString()), invoiceTotal = "";
					// The invoice total is distance times invoice price at two decimals, so
					// distance 12.5 with invoice price 0.5 gives 6.25. A value that will not parse
					// leaves it an empty string.
					try {
						invoiceTotal = formatDecimalString(dFormat.format(Double.parseDouble(disttemp) * Double.parseDouble(invoicePrice)));
					} catch (NumberFormatException e) {
					}
					params.add(new BasicNameValuePair("invoicingTotal",invoiceTotal));
					params.add(new BasicNameValuePair("invoicingUnitPrice",invoicePrice));
					
					if(selectedProject!=null){
					params.add(new BasicNameValuePair("project.id", selectedProject.getId()));
					}
			}
			// The task gets the collected pairs and the edit flag.
			ZCreateMileageTask cp = new ZCreateMileageTask(context, params,edit);
			cp.execute(new String());

		}
	}

	/**
	 * Shown when the distance reads as zero.
	 */
	private void DistanceAlert() {
		showAlert(getResources().getString(R.string.confirmation), getResources().getString(R.string.alert_distance),
				getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1,
				View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
	}

	/**
	 * Shown when no vehicle is valid for the chosen day.
	 */
	private void VehicleAlert() {
		showAlert(getResources().getString(R.string.confirmation), getResources().getString(R.string.alert_vehicle_year_error),
				getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1,
				View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		
	}
     
	/**
	 * A successful response counts as saved only when its text contains true, ignoring case. In
	 * that case the GPS service is stopped, its preference cleared, the static isUpdated flags
	 * raised and the screen finished. Other successful text shows the server message. An offline
	 * status opens showSyncAlert, and any other failure shows the error text.
	 */
	public void postResponse(Response<String> result) {
		if (result.isSuccess()) {
			ZExpenseActivity.invoiceflag = false;
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				if (isGPSServiceRunning()) {
					stopService(startServiceIntent);
					NorrivexUtil.deleteSharedPreference(this, "isMeasuring");
				}
				ZTBaseActivity.isUpdated = true;
				ZMileageListActivity.isUpdated = true;
				finish();

			} else {
				showAlert("Error", NorrivexUtil.getResponseData(result.getResult()).getMessage(), getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1,
						View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		} else if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
			showSyncAlert();
		} else {
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small),
					1, getResources().getColor(R.color.dialog_holo_blue), 1,
					View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
		return;
	}

	/**
	 * Closes the screen through finish, which includes its receiver and service cleanup.
	 */
	public void showUpdatedMileage() {
		finish();
	}

	/**
	 * True when the GPS location provider is enabled; other providers are not checked.
	 */
	boolean verifygps() {

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Follows the same outcome rules as postResponse, except that a successful response without
	 * true does nothing visible. trip_or_expense_id is not read.
	 */
	public void postDeleteResponse(Response<String> result,
			String trip_or_expense_id) {

		if (result.isSuccess()) {
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				ZTBaseActivity.isUpdated = true;
				ZMileageListActivity.isUpdated = true;
				finish();	
			} 
		} else if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
			showSyncAlert();
		} else {
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small),
					1, getResources().getColor(R.color.dialog_holo_blue), 1,
					View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}

	}

	/**
	 * Confirms deletion. The negative button carries the delete label and runs ZDeleteMileageTask
	 * for mID, stopping any GPS measurement first. The positive button carries the cancel label
	 * and only closes the dialog.
	 */
	public void showDeleteAlert() {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_mileage_delete));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.delete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
						ZDeleteMileageTask zt = new ZDeleteMileageTask(ZMileageActivity.this.context,
								ZMileageActivity.this.mID);
						if (ZGPSService.isMeasuring) {
							stopService(startServiceIntent);
						}
						zt.execute(new String());
					}
				});
		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();

					}
				});
		if (!isFinishing())
			customAlertDialog.show();
	}

	/**
	 * Shows the data-saved-offline message; its single button closes both the dialog and the
	 * screen.
	 */
	public void showSyncAlert() {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.alert_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
						ZMileageActivity.this.finish();
					}
				});

		if (!isFinishing())
			customAlertDialog.show();
	}
	
	/**
	 * Non-cancelable notice whose title says tracking turns off when the service is measuring and
	 * on otherwise. Callers show it before toggling, so the title matches the coming change. OK
	 * only closes it.
	 */
	public void GpsAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if(ZGPSService.isMeasuring){
		alertDialogBuilder.setTitle(getResources().getString(R.string.track_GPS_off));
		}else{
		alertDialogBuilder.setTitle(getResources().getString(R.string.track_GPS_on));
		}
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
		dialog.cancel();
		
			}
		  });
		  AlertDialog alertDialog = alertDialogBuilder.create();
		  alertDialog.show();		
	}
	
	
}
