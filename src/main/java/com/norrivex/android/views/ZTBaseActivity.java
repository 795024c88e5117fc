/*
 * Shared base for the app's action-bar screens: it makes each window fullscreen, loads the saved
 * username, and gives subclasses helpers for a custom action-bar title with back or drawer
 * buttons, a side drawer that routes to the main screens, alert dialogs, screen transitions and a
 * full data sync. Subclasses call setContentView first, then initBackNav or initDrawerMenu.
 * showMenu and the drawer clicks depend on initMenu having filled mDrawerLayout, mDrawerList and
 * dma. Selections and flags live in static fields, so every screen built on this class reads and
 * writes the same values while the process lives. Empty hooks such as the on...Recieved methods do
 * nothing unless a subclass overrides them.
 */
package com.norrivex.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norrivex.android.adapter.ZDrawerMenuAdapter;
import com.norrivex.android.asynctask.ZConfigTask;
import com.norrivex.android.asynctask.ZCurrentSettingsTask;
import com.norrivex.android.asynctask.ZGetCustomerTask;
import com.norrivex.android.asynctask.ZGetExpenseTask;
import com.norrivex.android.asynctask.ZGetMileageTask;
import com.norrivex.android.asynctask.ZGetProductsTask;
import com.norrivex.android.asynctask.ZGetProjectsTask;
import com.norrivex.android.asynctask.ZGetSettingTask;
import com.norrivex.android.asynctask.ZGetTimesheetTask;
import com.norrivex.android.service.ZGPSService;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ZTBaseActivity extends SherlockFragmentActivity {

	/**
	 * Result codes shared with subclasses: 0 for success, 1 for error.
	 */
	protected static final int API_RESULT_OK = 0;
	protected static final int API_RESULT_ERROR = 1;
	/**
	 * Static, so the last onCreate of any subclass decides the value every screen sees.
	 */
	public static String savedUsername = "";

	public String UserName;
	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;

	public TextView tvTitle = null;
	public CharSequence mTitle, mDrawerTitle;
	public ArrayList<String> mDrawerMenu;
	public ActionBar actionBar;

	public Context context;
	/**
	 * Static flags shared by all screens for the life of the process; of these, only isUpdated is
	 * written in this class, by doDataSync.
	 */
	public static boolean trackOnlyToCustomer = false;
	public static boolean trackWithProductAlone = false;
	public static boolean isUpdated = false;
	public static boolean ProductAdded = false;

	/**
	 * The current customer, project, task and product choice; being static, any screen can read
	 * what another screen set without it travelling in an Intent.
	 */
	public static Customer customerSelected;
	public static Project projectSelected;
	public static Task taskSelected;
	public static Product productSelected;
	/**
	 * Adapter for the drawer list, created in initMenu; showMenu refreshes it each time the drawer
	 * opens.
	 */
	ZDrawerMenuAdapter dma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Every onCreate re-reads the stored username from the private "com.norrivex.android"
		// preferences, which gives an empty string when none was saved.
		savedUsername = getSharedPreferences(
				"com.norrivex.android", Context.MODE_PRIVATE).getString(
				"username", "");
		// Kept for initBackNav and initDrawerMenu, which throw a NullPointerException if called
		// before onCreate has set actionBar and context.
		actionBar = getSupportActionBar();
		context = this;
	}

	protected boolean checkAirplaneModeOn() {

		boolean isAirplaneModeOn = NorrivexUtil.isAirplaneModeOn(this);

		if (isAirplaneModeOn) {

			showAirplaneModeOnAlert();
		}
		return isAirplaneModeOn;
	}

	protected void showAirplaneModeOnAlert() {
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Turns the action bar's own title off and puts title into tv_actionbar_title; the logo, back
	 * arrow and imageView2 all act as the back key. The content view must already hold these ids,
	 * since findViewById returns null otherwise and the next call on the view throws.
	 */
	public void initBackNav(String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LinearLayout homeIcon = (LinearLayout) findViewById(R.id.ll_logo);
		ImageView im_bck = (ImageView) findViewById(R.id.im_bck);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

		tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTypeface(ZTypeface.robotoBold(context));

		homeIcon.setOnClickListener(backNavClickListener);
		im_bck.setOnClickListener(backNavClickListener);
		imageView2.setOnClickListener(backNavClickListener);
	}

	/**
	 * Shows the first right-hand action image with drawable id as its background and returns it
	 * for the caller to attach a click listener.
	 */
	public View initIMR1(int id) {
		ImageView imr1 = (ImageView) findViewById(R.id.im_r1);
		imr1.setVisibility(View.VISIBLE);
		imr1.setBackgroundDrawable(this.getResources().getDrawable(id));
		return imr1;
	}

	/**
	 * Unlike initIMR1, leaves the view's visibility as the layout set it, so the caller must make
	 * it visible if it starts hidden.
	 */
	public View initIMR2(int id) {
		ImageView imr2 = (ImageView) findViewById(R.id.im_r2);
		imr2.setBackgroundDrawable(this.getResources().getDrawable(id));
		return imr2;
	}

	private OnClickListener backNavClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ZTBaseActivity.this.onBackPressed();
		}
	};

	/**
	 * Same action-bar setup as initBackNav, but the logo and both images toggle the drawer instead
	 * of going back. A null title keeps whatever tv_actionbar_title already shows and leaves
	 * tvTitle as it was.
	 */
	public void initDrawerMenu(String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LinearLayout homeIcon = (LinearLayout) findViewById(R.id.ll_logo);
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

		if (title != null) {
			tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
			tvTitle.setText(title);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTypeface(ZTypeface.robotoBold(context));
		}

		homeIcon.setOnClickListener(drawerMenuClickListener);
		imageView1.setOnClickListener(drawerMenuClickListener);
		imageView2.setOnClickListener(drawerMenuClickListener);
		initMenu();
	}

	/**
	 * Fills the drawer from the sidemenu_items string array; list positions match that array,
	 * which the switch below relies on.
	 */
	public void initMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerMenu = new ArrayList<String>(Arrays.asList((getResources()
				.getStringArray(R.array.sidemenu_items))));
		dma = new ZDrawerMenuAdapter(ZTBaseActivity.this, mDrawerMenu);
		mDrawerList.setAdapter(dma);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The drawer is open when an item is tapped, so this toggle closes it before any
				// navigation.
				showMenu();
				// Only navigate when the tapped item is not the current screen
				if (tvTitle == null
						|| !getResources().getStringArray(R.array.sidemenu_items)[pos]
								.equalsIgnoreCase(tvTitle.getText().toString())) {
					// Positions 1 to 6 open fixed screens; 2 and 3 share ZTimesheetActivity and
					// differ only in the type extra. Position 0 or any other value starts nothing,
					// yet still reaches the finish below.
					Intent intent;
					switch (pos) {
					case 1:
						intent = new Intent(context, ZTimerViewActivity.class);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(context, ZTimesheetActivity.class);
						intent.putExtra("type", "timesheet");
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(getApplicationContext(),
								ZTimesheetActivity.class);
						intent.putExtra("type", "others");
						startActivity(intent);
						break;
					case 4:
						intent = new Intent(context,
								ZExpenseListActivity.class);
						startActivity(intent);
						break;
					case 5:

						// While ZGPSService reports a measurement in progress, the mileage screen
						// opens: with no stored mileageId it gets no extra, otherwise the id goes
						// under the extra key mileageid. With no measurement running, the mileage
						// list opens instead.
						if (ZGPSService.isMeasuring) {
							if (NorrivexUtil.getSharedPreference(context,
									"mileageId") == null) {
								startNormalActivity(getApplicationContext(),
										ZMileageActivity.class, true);
								Log.i("GPSSS111", "GPS ON111");
								Log.i("mileageId", "mileageId");
								break;
							}
							intent = new Intent(getApplicationContext(),
									ZMileageActivity.class);
							intent.putExtra("mileageid",
									NorrivexUtil.getSharedPreference(context,
											"mileageId"));
							startActivity(intent);
							Log.i("GPSSS", "GPS ON");
							Log.i("mileageId",
									"mileageId"
											+ NorrivexUtil
													.getSharedPreference(
															context,
															"mileageId"));
						} else {
							startNormalActivity(getApplicationContext(),
									ZMileageListActivity.class, true);
							Log.i("GPSSS", "GPS OFFFF");
						}

						break;
					case 6:
						intent = new Intent(context, ZSettingsActivity.class);
						startActivity(intent);
						break;

					default:
						break;
					}

					// The dashboard stays on the back stack; any other screen closes itself, so
					// moving between screens through the drawer does not pile them up.
					if (!(ZTBaseActivity.this instanceof ZDashboardActivity)) {
						ZTBaseActivity.this.finish();

					}

				}

			}
		});

	}

	private OnClickListener drawerMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenu();
		}
	};

	/**
	 * Toggles the drawer on the start edge and always hides the soft keyboard afterwards; requires
	 * initMenu first, as mDrawerLayout and dma are null until then.
	 */
	public void showMenu() {

		if (!mDrawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
			mDrawerLayout.openDrawer(Gravity.START | Gravity.LEFT);
			dma.notifyDataSetChanged();
		} else {
			mDrawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
		}
		hideSoftKeyBoard();
	}

	public void menuAction(int pos) {

	}

	public void getMessage(int id) {

	}

	protected void showKeyboardOnFocus(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view is focused first, since the input method only opens for the view that has
		// focus.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

	}

	protected void showAlert(String title, String message,
			String buttonString, int topImage, int titleColor,
			int titlePaddingTop, int titleVisibility, int messageVisibility,
			int rightButtonVisibility, int leftButtonVisibility) {

		// Builds the shared custom dialog on a translucent no-title theme; its one positive button
		// only dismisses it.
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, topImage,
				android.R.style.Theme_Translucent_NoTitleBar);

		customAlertDialog.setTitle(title);
		customAlertDialog.setMessage(message);
		customAlertDialog.setTitleColor(titleColor);
		customAlertDialog.setTitlePaddingTop(titlePaddingTop);
		customAlertDialog.setTitleVisibility(titleVisibility);
		customAlertDialog.setMessageVisibility(messageVisibility);
		customAlertDialog.setRightButtonVisibility(rightButtonVisibility);
		customAlertDialog.setLeftButtonVisibility(leftButtonVisibility);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setPositiveButton(buttonString,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
					}
				});
		// Skipped when the activity is finishing, as showing a dialog on a window that is going
		// away can fail.
		if(!isFinishing())
			{
				customAlertDialog.show();	
			}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing instance of cls forward, removing the screens
	 * above it and handing it the intent instead of creating a new one. packageContext is cast to
	 * Activity and finished, so it must be an Activity or the cast throws.
	 */
	public void startActivityWithClearTop(Context packageContext,
			Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		((Activity) packageContext).finish();
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_right_out);
	}

	/**
	 * animate true uses the slide-out transition, and false uses no transition at all.
	 */
	public void startNormalActivity(Context packageContext,
			Class<?> cls,boolean animate) {
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		if(animate)
		{
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_right_out);
		}
		else
		{
			overridePendingTransition(R.anim.no_animation,
					R.anim.no_animation);

		}
	}

	private void hideSoftKeyBoard() {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only hides when an input method is currently taking text, using the focused view's
		// window token.
		if (inputMethodManager.isAcceptingText()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);

		}

	}

	public void getMessage(int requestCode, Customer customer, Project project,
			Task task, Product product) {
	}

	/**
	 * Turns a comma decimal separator into a dot, e.g. "12,50" becomes "12.50"; every comma is
	 * replaced, so "1,234,5" gives "1.234.5".
	 */
	public String formatDecimalString(String str) {
		return str.replace(",", ".");

	}

	/**
	 * Starts nine fetch tasks in a row, each given one empty string as its argument; this method
	 * neither waits between them nor checks their results.
	 */
	public void doDataSync() {

		ZConfigTask ct = new ZConfigTask(this);
		ct.execute(new String());

		ZCurrentSettingsTask cst = new ZCurrentSettingsTask(this, "");
		cst.execute(new String());

		ZGetCustomerTask gct = new ZGetCustomerTask(this);
		gct.execute(new String());

		ZGetProjectsTask pjt = new ZGetProjectsTask(this);
		pjt.execute(new String());

		ZGetProductsTask gp = new ZGetProductsTask(this);
		gp.execute(new String());

		ZGetTimesheetTask tt = new ZGetTimesheetTask(this, null);
		tt.execute(new String());

		ZGetExpenseTask et = new ZGetExpenseTask(this);
		et.execute(new String());

		ZGetMileageTask mt = new ZGetMileageTask(this);
		mt.execute(new String());

		ZGetSettingTask st = new ZGetSettingTask(this);
		st.execute(new String());

		// Set right after the last task is started; nothing here checks whether any of them
		// succeeded.
		isUpdated = true;

	}

	/**
	 * Empty callbacks that do nothing unless a subclass overrides them.
	 */
	public void onSettingsRecieved() {
	}

	public void onStatisticsRecieved() {
	}

	public void onActivityListRecieved() {
	}

	public void onCustomerListRecieved() {

	}

	public void onProjectsListRecieved() {

	}

	public void onProductsListRecieved() {

	}

	public void onUninvoicedDataRecieved() {

	}
	
	public void onExpenseListRecieved() {

	}

}
