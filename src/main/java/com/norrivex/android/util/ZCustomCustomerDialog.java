/*
 * Shows a titleless dialog from the custom_customer_dialog layout listing customers through
 * ZCustomerViewListAdapter, with a title, message and two optional buttons in the regular Roboto
 * face. The constructor finds each view and reads the screen density and height, after which the
 * setters each adjust one view. initCustomerList builds the adapter, shows a prompt for an empty
 * list, and caps the list height once there are more than three rows, otherwise letting it wrap
 * its content. getAdapter returns null until initCustomerList has run.
 */
package com.norrivex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.adapter.ZCustomerViewListAdapter;
import com.norrivex.android.vo.Customer;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;

public class ZCustomCustomerDialog extends Dialog {

	private Typeface typeFaceRegular;
	private TextView message;
	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout alertLayout;
	private float scale;
	private int px;
	private Context context;
	private ZCustomerViewListAdapter adapter;
	private ListView customerListView;
	/**
	 * Display height in pixels, read in the constructor and only written to the log by
	 * initCustomerList.
	 */
	private int screenHeight;

	public ZCustomCustomerDialog(Context context, int type, int theme) {
		// The theme argument is not passed on; this dialog always uses Theme_CustomProgress.
		super(context, R.style.Theme_CustomProgress);
		// The no-title request has to precede setContentView, as Android rejects it once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_customer_dialog);
		title = (TextView) findViewById(R.id.custom_alert_title);
		this.message = (TextView) findViewById(R.id.custom_alert_message);
		leftButton = (Button) findViewById(R.id.custom_alert_left_button);
		rightButton = (Button) findViewById(R.id.custom_alert_right_button);
		alertLayout = (LinearLayout) findViewById(R.id.custom_alert_main_layout);
		customerListView = (ListView) findViewById(R.id.listview2);
		typeFaceRegular = ZTypeface.robotoRegular(context);
		title.setTypeface(typeFaceRegular);
		this.message.setTypeface(typeFaceRegular);
		leftButton.setTypeface(typeFaceRegular);
		rightButton.setTypeface(typeFaceRegular);

		scale = context.getResources().getDisplayMetrics().density;
		px = ZDataUtil.convertDpToPx(0, scale);
		this.context = context;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Height of the default display in pixels, taken from the metrics filled in just above.
		screenHeight = outMetrics.heightPixels;

	}

	public void setMessage(String message) {
		this.message.setText(message);

	}

	public void setTitle(String titleText) {
		title.setText(titleText);

	}

	public void setTitlePaddingTop(int value) {

		// value is in dp and sets only the top; the other sides get px.
		value = ZDataUtil.convertDpToPx(value, scale);

		title.setPadding(px, value, px, px);
	}

	public void setTitleColor(int resource) {
		title.setTextColor(resource);
	}

	public void setTitleVisibility(int visibility) {
		title.setVisibility(visibility);
	}

	public void setMessageVisibility(int visibility) {
		message.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setMessageWidth() {
		// The message gets the background drawable's minimum width less 20 px, for example 300
		// becomes 280; the main layout needs a background drawable for this.
		message.setWidth(alertLayout.getBackground().getMinimumWidth() - 20);
	}

	public void setAlertLayoutGravity() {
		alertLayout.setGravity(Gravity.CENTER);
	}

	public void setLeftButtonBackground(int resourceId) {
		leftButton.setBackgroundResource(resourceId);
	}

	public void setLeftButtonTextBlackColor() {
		leftButton.setTextColor(context.getResources().getColor(R.color.black));
	}

	public void setMessagePaddingBottom(int bottom) {
		bottom = ZDataUtil.convertDpToPx(bottom, scale);
		message.setPadding(px, px, px, bottom);
	}

	/**
	 * Only the listener changes and the button is made visible; its label stays as the layout sets
	 * it.
	 */
	public void setPositiveButton(View.OnClickListener deleteDialogListener) {
		rightButton.setOnClickListener(deleteDialogListener);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(View.OnClickListener pDilogListener) {

		leftButton.setOnClickListener(pDilogListener);
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a new adapter on each call, handing it this dialog, resultCode and editable, and
	 * replaces any earlier one.
	 */
	public void initCustomerList(ArrayList<Customer> cList,int resultCode,boolean editable) {
		adapter = new ZCustomerViewListAdapter(context, cList, this, resultCode,editable,null);
		TextView tvmessage = (TextView) findViewById(R.id.tv_message);

		float scale = context.getResources().getDisplayMetrics().density;
		// pixel is 35 dp in pixels, the unit the capped list height is measured in.
		int pixel = ZDataUtil.convertDpToPx(35, scale);
		// An empty list shows the fixed prompt in place of rows, and a non-empty one hides it.
		if(cList.isEmpty())
		{
			tvmessage.setText("Please add customer");
			tvmessage.setVisibility(View.VISIBLE);
		}
		else
		{
			tvmessage.setVisibility(View.GONE);
		}
		// Above three rows the list height is fixed at 5.5 units, so the list scrolls: if pixel is
		// 70 the height is 385 px, and the int cast drops fractions, so 71 gives 390 rather than
		// 390.5.
		if (adapter.getCount() > 3) {
			android.widget.RelativeLayout.LayoutParams layout = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (5.5 * pixel));
			customerListView.setLayoutParams(layout);
		} else {
			// Three rows or fewer wrap their content, so the list takes only the height its rows
			// need.
			android.widget.RelativeLayout.LayoutParams layout = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			customerListView.setLayoutParams(layout);
			// UNSPECIFIED lets the list measure at its natural height.
			customerListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Logs the measured list height beside the screen height, separated by asterisks.
			ZLog.v("first", customerListView.getMeasuredHeight() + "***"
					+ (screenHeight));

		}

		// The adapter is set only after the layout parameters are chosen, and the list is measured
		// again so the measurement now includes its rows.
		customerListView.setAdapter(adapter);
		customerListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		
	}

	/**
	 * Null until initCustomerList has run; after that, the adapter from the latest call.
	 */
	public ZCustomerViewListAdapter getAdapter() {
		
		return adapter;
		
	}

}
