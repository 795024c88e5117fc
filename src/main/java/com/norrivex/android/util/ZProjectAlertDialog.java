/*
 * Shows a project-picker dialog built from the custom_customer_dialog layout, with its title set
 * from the choose_project string. Setters adjust the title, message, buttons and padding. Padding
 * values are given in dp and scaled by the screen density saved at construction. initProjectList
 * builds the list adapter, passing this dialog to it, and sizes the ListView by its row count.
 * getAdapter returns that adapter once initProjectList has run.
 */
package com.norrivex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.adapter.ZProjectViewListAdapter;
import com.norrivex.android.vo.Project;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;

public class ZProjectAlertDialog extends Dialog {

	private TextView title, message;
	private Button rightButton, leftButton;
	private LinearLayout alertLayout;
	private Typeface typeFaceRegular;
	private ListView listView;
	/**
	 * Screen density saved once in the constructor; each dp-to-pixel conversion here uses it.
	 */
	private float scale;
	private ZProjectViewListAdapter adapter;
	private Context context;
	/**
	 * Always 0, since 0 × scale + 0.5 rounds down to 0; the padding setters use it for the sides
	 * they don't set.
	 */
	private int px;

	public ZProjectAlertDialog(Context context, int theme) {
		super(context, R.style.Theme_CustomProgress);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_customer_dialog);


		title = (TextView) findViewById(R.id.custom_alert_title);
		message = (TextView) findViewById(R.id.custom_alert_message);
		leftButton = (Button) findViewById(R.id.custom_alert_left_button);
		rightButton = (Button) findViewById(R.id.custom_alert_right_button);
		alertLayout = (LinearLayout) findViewById(R.id.custom_alert_main_layout);
		listView = (ListView) findViewById(R.id.listview2);

		typeFaceRegular = ZTypeface.robotoRegular(context);
		title.setTypeface(typeFaceRegular);
		message.setTypeface(typeFaceRegular);
		leftButton.setTypeface(typeFaceRegular);
		rightButton.setTypeface(typeFaceRegular);

		scale = context.getResources().getDisplayMetrics().density;
		px = ZDataUtil.convertDpToPx(0, scale);
		this.context = context;
		title.setText(getContext().getResources().getString(R.string.choose_project));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

	}

	/**
	 * set message
	 */
	public void setMessage(String msg) {

		message.setText(msg);
	}

	/**
	 * set Title
	 *
	 * @param msg
	 */
	public void setTitle(String msg) {

		title.setText(msg);
	}

	/**
	 * set Title padding top
	 *
	 * @param padding
	 */
	public void setTitlePaddingTop(int padding) {

		// Only the top padding changes; 10dp at density 2.0 gives 20 px, and the other sides
		// become 0.
		title.setPadding(px, ZDataUtil.convertDpToPx(padding, scale), px, px);
	}

	/**
	 * set Title color
	 *
	 * @param color
	 */
	public void setTitleColor(int color) {

		title.setTextColor(color);
	}

	/**
	 * set title's visibility
	 *
	 * @param visibility
	 */
	public void setTitleVisibility(int visibility) {

		title.setVisibility(visibility);
	}

	/**
	 * set message's visibility
	 *
	 * @param visibility
	 */
	public void setMessageVisibility(int visibility) {

		message.setVisibility(visibility);
	}

	/**
	 * set right button's visibility
	 * @param visibility
	 */
	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

    /**
     * set left button's visibility
     * @param visibility
     */
	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	/**
	 * set message width
	 */
	public void setMessageWidth() {

		// Uses the minimum width of the layout's background drawable less 20 px, so the layout
		// needs a background drawable.
		message.setWidth(alertLayout.getBackground().getMinimumWidth() - 20);
	}

	/**
	 * set alert layout's gravity to center
	 */
	public void setAlertLayoutGravity() {

		alertLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * set left button's background
	 *
	 * @param image
	 */
	public void setLeftButtonBackground(int image) {

		leftButton.setBackgroundResource(image);
	}

	/**
	 * set left button's text color to black
	 */
	public void setLeftButtonTextBlackColor() {

		leftButton.setTextColor(context.getResources().getColor(R.color.black));
	}

	/**
	 * set message's padding
	 *
	 * @param px
	 */
	public void setMessagePaddingBottom(int px) {
		// The parameter is in dp and hides the field; this.px, which is 0, gives the other three
		// sides.
		message.setPadding(this.px, this.px, this.px, ZDataUtil.convertDpToPx(px, scale));
	}

	/**
	 * set positive button's onclick listener and text
	 *
	 * @param postiveDilogListener
	 */
	public void setPositiveButton(View.OnClickListener postiveDilogListener) {

		rightButton.setOnClickListener(postiveDilogListener);
		// Setting the listener also labels this button with the cancel string.
		rightButton.setText(getContext().getResources().getString(R.string.cancel));
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * set negetive button's onclick listener and text
	 *
	 * @param negetiveDilogListener
	 */
	public void setNegativeButton(View.OnClickListener negetiveDilogListener) {

		leftButton.setOnClickListener(negetiveDilogListener);
		// Setting the listener also labels this button with the addproject string.
		leftButton.setText(getContext().getResources().getString(R.string.addproject));
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * projectList must be non-null. An empty list shows the prompt above a zero-row list.
	 */
	public void initProjectList(ArrayList<Project> projectList, final int resultCode, boolean edit) {

		// Row height of 35dp in pixels; at density 1.5 this is 53.
		int height = ZDataUtil.convertDpToPx(35, scale);

		adapter = new ZProjectViewListAdapter(context, projectList, this, resultCode, edit, null);
		TextView tvmessage = (TextView) findViewById(R.id.tv_message);

		if (projectList.isEmpty()) {
			tvmessage.setText("Please add project");
			tvmessage.setVisibility(View.VISIBLE);
		} else {
			tvmessage.setVisibility(View.GONE);
		}
		// With more than three projects the list is fixed at 5.5 rows, e.g. 5.5 × 53 = 291 px
		// after truncation, and scrolls; otherwise it wraps its content.
		if (adapter.getCount() > 3) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (5.5 * height));
			listView.setLayoutParams(params);
			listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Logs the measured height for the capped case at verbose level with an empty tag.
			ZLog.v("", listView.getMeasuredHeight() + "***");
		} else {
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(lp);
		}

		// The adapter is attached after the size is set, then the list is measured again so its
		// measured height reflects the rows.
		listView.setAdapter(adapter);
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Returns null until initProjectList has been called.
	 */
	public ZProjectViewListAdapter getAdapter() {
		return adapter;
	}


}
