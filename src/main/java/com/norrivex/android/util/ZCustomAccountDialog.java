/*
 * Builds a titleless dialog from the custom_account_dialog layout, with a title, a divider line, a
 * list of account types and two optional buttons, all in the regular Roboto face. The constructor
 * finds each view once and keeps it in a field, so every public method afterwards just restyles or
 * fills one of those views. Callers fill the list with setAdapter, wire the buttons with
 * setPositiveButton and setNegativeButton, and may place extra content in the frame container with
 * inflateContainer or addViewToContainer before the dialog is shown.
 */
package com.norrivex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.adapter.ZAccountTypeListAdapter;
import com.norrivex.zervanttracker.R;

public class ZCustomAccountDialog extends Dialog {

	private Typeface typeFaceRegular;
	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout alertLayout;
	private FrameLayout alertContainer;
	private View titleDiv;
	/**
	 * Screen density, read once in the constructor and used to turn dp arguments into pixels.
	 */
	private float scale;
	/**
	 * The pixel value convertDpToPx gives for 0 dp; it fills the padding sides a caller does not
	 * set.
	 */
	private int px;
	private Context context;

	private ListView lv;

	public ZCustomAccountDialog(Context context, int type, int theme) {
		super(context, theme);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_account_dialog);
		// These lookups only find views after setContentView has inflated the layout.
		title = (TextView) findViewById(R.id.custom_alert_title);

		leftButton = (Button) findViewById(R.id.custom_alert_left_button);
		rightButton = (Button) findViewById(R.id.custom_alert_right_button);
		alertLayout = (LinearLayout) findViewById(R.id.custom_alert_main_layout);
		alertContainer = (FrameLayout) findViewById(R.id.custom_alert_container);
		titleDiv = (View) findViewById(R.id.custom_alert_sep);
		lv = (ListView) findViewById(R.id.lv_content);
		typeFaceRegular = ZTypeface.robotoRegular(context);

		title.setTypeface(typeFaceRegular);
		leftButton.setTypeface(typeFaceRegular);
		rightButton.setTypeface(typeFaceRegular);
		// A transparent cache color hint keeps the list from painting a solid color behind its
		// rows while it scrolls.
		lv.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		// A divider height of 0 puts the rows right against each other with no separator.
		lv.setDividerHeight(0);

		scale = context.getResources().getDisplayMetrics().density;
		px = ZDataUtil.convertDpToPx(0, scale);
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

	}

	public void setTitle(String titleText) {
		title.setText(titleText);

	}

	public void setTitlePaddingTop(int value) {

		// value arrives in dp and only sets the top padding; left, right and bottom get px, so any
		// side padding from the layout is overwritten.
		value = ZDataUtil.convertDpToPx(value, scale);

		title.setPadding(px, value, px, px);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setTitleDividerColor(int color) {
		titleDiv.setBackgroundColor(color);
	}

	public void setTitleVisibility(int visibility) {
		title.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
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


	/**
	 * Visibility is set last, so the button shows even if the layout or setRightButtonVisibility
	 * had hidden it.
	 */
	public void setPositiveButton(String label,
			View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
		rightButton.setText(label);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String label,
			View.OnClickListener listener) {

		leftButton.setOnClickListener(listener);
		leftButton.setText(label);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Inflating with a null root drops the layout parameters on the resource's root view, so
	 * MATCH_PARENT parameters are supplied here; each call adds another child on top of earlier
	 * ones in the FrameLayout rather than replacing them.
	 */
	public void inflateContainer(int viewId) {

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(viewId, null);

		ViewGroup.LayoutParams fullScreenLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		alertContainer.addView(v, fullScreenLp);
	}

	public void addViewToContainer(View view, ViewGroup.LayoutParams params) {
		// With null params the view keeps its own layout parameters, or the container's defaults
		// if it has none.
		if (params != null)
			alertContainer.addView(view, params);
		else
			alertContainer.addView(view);
	}

	/**
	 * Replaces any adapter set before; the list stays empty until this is called.
	 */
	public void setAdapter(ZAccountTypeListAdapter accAdapter) {

		lv.setAdapter(accAdapter);
	}
}
