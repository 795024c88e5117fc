/*
 * Shows a dialog with two tabs, one listing tasks and one listing products, built from the
 * custom_task_dialog layout. The constructor finds the buttons and list view, and init must run
 * before the tabs or showProduct are used, because init creates both adapters and the tab click
 * listeners. Each tab switch sets the selected state of both tabs, puts the matching adapter on
 * the single shared ListView and resizes it, and sets the left button's text and tag. The tag lets
 * a caller read the active tab through getNegativeButtonTag. An empty list hides the ListView and
 * shows a prompt in tv_message instead.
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

import com.norrivex.android.adapter.ZProductViewListAdapter;
import com.norrivex.android.adapter.ZTasksViewListAdapter;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;

/**
 * One dialog instance holds one ListView whose adapter is swapped between tAdapter and pAdapter as
 * the user changes tabs.
 */
public class ZCustomTaskProductDialog extends Dialog {

	private Button rightButton, leftButton;
	private LinearLayout alertLayout;
	private Typeface typeFaceRegular;
	private ListView listView;
	private Context context;

	/**
	 * Both adapters stay null until init runs; pAdapter also stays null when init gets a null
	 * product list.
	 */
	private ZTasksViewListAdapter tAdapter;
	private ZProductViewListAdapter pAdapter;

	public ZCustomTaskProductDialog(Context context, int theme) {
		super(context, R.style.Theme_CustomProgress);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_task_dialog);

		leftButton = (Button) findViewById(R.id.custom_alert_left_button);
		rightButton = (Button) findViewById(R.id.custom_alert_right_button);
		alertLayout = (LinearLayout) findViewById(R.id.custom_alert_main_layout);
		listView = (ListView) findViewById(R.id.listview2);

		typeFaceRegular = ZTypeface.robotoRegular(context);
		leftButton.setTypeface(typeFaceRegular);
		rightButton.setTypeface(typeFaceRegular);

		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// The dialog starts on the task tab, so the left button's text and tag start as the
		// addtask string; getNegativeButtonTag returns this tag.
		leftButton.setText(context.getResources().getString(R.string.addtask));
		leftButton.setTag(context.getResources().getString(R.string.addtask));
		

	}

	/**
	 * set right button's visibility
	 * 
	 * @param visibility
	 */
	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	/**
	 * set left button's visibility
	 * 
	 * @param visibility
	 */
	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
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
	 * set positive button's onclick listener and show it
	 * 
	 * @param postiveDilogListener
	 */
	public void setPositiveButton(View.OnClickListener postiveDilogListener) {
		rightButton.setOnClickListener(postiveDilogListener);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * set negetive button's onclick listener and show it
	 * 
	 * @param negetiveDilogListener
	 */
	public void setNegativeButton(View.OnClickListener negetiveDilogListener) {

		leftButton.setOnClickListener(negetiveDilogListener);
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * taskCode and productCode are passed to the adapters unchanged, along with this dialog; edit
	 * goes only to the product adapter. When showProduct is true the dialog opens on the product
	 * tab, which needs a non-null pList.
	 */
	public void init(final ArrayList<Task> tList, final ArrayList<Product> pList, final int taskCode, final int productCode, boolean showProduct, boolean edit) {

		final LinearLayout ll_product = (LinearLayout) findViewById(R.id.ll_product);
		final LinearLayout ll_task = (LinearLayout) findViewById(R.id.ll_task);
		final TextView tvTask = (TextView) findViewById(R.id.tv_customer);
		final TextView tvProduct = (TextView) findViewById(R.id.tv_private);
		final TextView tv = (TextView) findViewById(R.id.tv_message);

		float scale = context.getResources().getDisplayMetrics().density;
		// Row height of 35dp in pixels, rounded to nearest; at density 2.0 this is 70.
		final int height = ZDataUtil.convertDpToPx(35, scale);

		tvTask.setTypeface(ZTypeface.robotoRegular(context));
		tvProduct.setTypeface(ZTypeface.robotoRegular(context));
		// Both tabs and their labels get an explicit selected state, so the layout's selectors
		// draw the task tab as active from the start.
		ll_task.setSelected(true);
		tvTask.setSelected(true);
		ll_product.setSelected(false);
		tvProduct.setSelected(false);

		tAdapter = new ZTasksViewListAdapter(context, tList, this, taskCode);

		// With more than three tasks the list is fixed at 5.5 rows and scrolls, e.g. 5.5 × 70 =
		// 385 px at density 2.0; with three or fewer it wraps its content.
		if (tAdapter.getCount() > 3) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (5.5 * height));
			listView.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
		}
		listView.setAdapter(tAdapter);

		// ll_task was selected just above, so this test depends only on whether tList is empty.
		if (tList.isEmpty() && ll_task.isSelected()) {
			tv.setText(getContext().getResources().getString(R.string.pleaseaddtask));
			tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
        if(pList != null) {
            pAdapter = new ZProductViewListAdapter(context, pList, this, productCode, edit);
			// ll_product was deselected a few lines above, so during init this takes the else
			// branch and the list is made visible whenever pList is non-null.
			if(pList.isEmpty() && ll_product.isSelected()) {
				tv.setText(getContext().getResources().getString(R.string.pleaseaddproduct));
				tv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			else
				listView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Without a product list the product tab is hidden. The task tab is restyled as a
            // plain left-aligned heading: white background, 10 px padding and text size 20.
            ll_product.setVisibility(View.INVISIBLE);
            ll_task.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            ((LinearLayout.LayoutParams)ll_task.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            ll_task.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ll_task.setPadding(10, 10, 10, 10);
            tvTask.setTextColor(getContext().getResources().getColor(R.color.customer_dialog_title));
            tvTask.setTextSize(20);
        }

		// Re-selecting the task tab puts back the addtask label and tag and the task adapter,
		// resizing the list by the same rule as in init.
		ll_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_task.setSelected(true);
				ll_product.setSelected(false);
				tvTask.setSelected(true);
				tvProduct.setSelected(false);

				leftButton.setText(context.getResources().getString(R.string.addtask));
				leftButton.setTag(context.getResources().getString(R.string.addtask));

				if (tAdapter.getAll().isEmpty()) {
					tv.setText(getContext().getResources().getString(R.string.pleaseaddtask));
					tv.setVisibility(View.VISIBLE);
					// GONE rather than INVISIBLE, so the hidden list takes no space while the
					// prompt shows.
					listView.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (tAdapter.getCount() > 3) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (5.5 * height));
						listView.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						listView.setLayoutParams(params);
					}
					listView.setAdapter(tAdapter);
				}

			}
		});
		// The product tab changes the left button's tag to the addproduct string, so the caller's
		// listener can tell which kind of item to add.
		ll_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_task.setSelected(false);
				ll_product.setSelected(true);
				tvTask.setSelected(false);
				tvProduct.setSelected(true);
				leftButton.setText(context.getResources().getString(R.string.addproduct));
				leftButton.setTag(context.getResources().getString(R.string.addproduct));

                // The product adapter is attached before the empty check, so it is set even when
                // the prompt is shown.
                listView.setAdapter(pAdapter);
					if (pAdapter.getStingArray().isEmpty()) {
						TextView tv = (TextView) findViewById(R.id.tv_message);
						tv.setText(getContext().getResources().getString(R.string.pleaseaddproduct));
						tv.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						tv.setVisibility(View.GONE);
						if (pAdapter.getCount() > 3) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (5.5 * height));
							listView.setLayoutParams(params);
						} else {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							listView.setLayoutParams(params);
						}
						listView.setVisibility(View.VISIBLE);
					}

			}
		});
		// Runs after the listeners are attached, so the dialog opens on the product tab with the
		// same state a product-tab click gives.
		if(showProduct)
            showProduct();
		// Measures the list with an unspecified spec so its measured height is set after the last
		// resize.
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Returns null before init is called.
	 */
	public ZTasksViewListAdapter getTaskAdapter(){
		return tAdapter;
	}
	
	/**
	 * Returns null before init, or when init got a null product list.
	 */
	public ZProductViewListAdapter getProductAdapter(){
		return pAdapter;
	}
	
	/**
	 * Returns the addtask or addproduct string from the tab last selected.
	 */
	public Object getNegativeButtonTag(){
		return leftButton.getTag();
	}

	/**
	 * Shows the Product list if it is hidden
	 */
	public void showProduct() {
		// Finds the same views again instead of using fields, so this works outside init as long
		// as the layout is in place.
		final LinearLayout ll_product = (LinearLayout) findViewById(R.id.ll_product);
		final LinearLayout ll_task = (LinearLayout) findViewById(R.id.ll_task);
		final TextView tvTask = (TextView) findViewById(R.id.tv_customer);
		final TextView tvProduct = (TextView) findViewById(R.id.tv_private);
		final TextView tv = (TextView) findViewById(R.id.tv_message);

		float scale = context.getResources().getDisplayMetrics().density;
		// Recomputed on each call; at density 1.5, 35dp gives 53 px.
		final int height = ZDataUtil.convertDpToPx(35, scale);
		ll_task.setSelected(false);
		ll_product.setSelected(true);
		tvTask.setSelected(false);
		tvProduct.setSelected(true);
		leftButton.setText(context.getResources().getString(R.string.addproduct));
		leftButton.setTag(context.getResources().getString(R.string.addproduct));

		// Needs pAdapter from an earlier init call with a non-null product list.
		listView.setAdapter(pAdapter);

		if (pAdapter.getStingArray().isEmpty()) {
			tv.setText(getContext().getResources().getString(R.string.pleaseaddproduct));
			tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);
			if (pAdapter.getCount() > 3) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (5.5 * height));
				listView.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				listView.setLayoutParams(params);
			}
			listView.setVisibility(View.VISIBLE);
		}
	}


}
