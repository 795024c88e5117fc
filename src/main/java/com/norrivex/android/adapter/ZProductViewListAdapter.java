/*
 * Builds a fresh chooser row for each product and wires its listeners, each capturing that row's
 * position and product. Checking the radio button, tapping the title or tapping the row all lead
 * to onItemClick, which writes the choice into static fields of ZTBaseActivity. The menu icon
 * slides in edit and delete buttons: edit opens ZProductActivity for the product, and delete asks
 * for confirmation before starting ZDeleteProductTask. Each of these sets mSelected, which the
 * host reads through getSelected or getSelectedPos, and remEntry removes a row by position.
 */
package com.norrivex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.asynctask.ZDeleteProductTask;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZCustomTaskProductDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.views.ZProductActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.Product;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for choosing a product. Each row can slide open edit and delete options. Picking a
 * row stores it in ZTBaseActivity.productSelected and finishes the hosting activity. mSelected is
 * the row last picked, edited or deleted, and stays set until the host has read the delete
 * response.
 */
public class ZProductViewListAdapter extends BaseAdapter {

	/**
	 * Must be a ZTBaseActivity, because picking a product casts it to that class and to Activity.
	 */
	private Context context;
	private LayoutInflater inflator;
	private List<Product> productList;
	private int mSelected = -1;
	private int resultCode;
	private boolean edit;

	/**
	 * @param context the hosting chooser activity
	 * @param productList products to show
	 * @param dialog not kept
	 * @param code handed to ZTBaseActivity.getMessage when a product is picked
	 * @param edit false hides the edit menu of each row
	 */
	public ZProductViewListAdapter(Context context, ArrayList<Product> productList, ZCustomTaskProductDialog dialog, int code, boolean edit) {
		this.context = context;
		this.productList = productList;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultCode = code;
		this.edit = edit;
	}

	public void setSelected(int k) {
		this.mSelected = k;
	}

	public int getSelectedPos() {
		return this.mSelected;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the product; products are read through getSelected or
		// getStingArray.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the listeners and options state of one product's
		// row never carry over to another.
		final View row = inflator.inflate(R.layout.customerview_row, null);
		final TextView title = (TextView) row.findViewById(R.id.tv_Cname);
		final RadioButton rbSelect = (RadioButton) row.findViewById(R.id.rb_select);
		final LinearLayout ll_editOptions = (LinearLayout) row.findViewById(R.id.ll_editOptions);
		final ImageView im_menu = (ImageView) row.findViewById(R.id.im_menu);
		final Product product = productList.get(pos);

		title.setTypeface(ZTypeface.robotoRegular(context));
		title.setTextColor(context.getResources().getColor(R.color.white));
		title.setText(product.getName());
		row.setBackgroundResource(pos % 2 == 0 ? R.drawable.customerlist_bgdark : R.drawable.customerlist_bglight);
		// INVISIBLE rather than GONE keeps the space the icon takes in the layout.
		if (!edit)
			im_menu.setVisibility(View.INVISIBLE);

		// The product already chosen is checked and gets no change listener.
		if (ZTBaseActivity.productSelected != null && ZTBaseActivity.productSelected.getId().equalsIgnoreCase(product.getId())) {
			rbSelect.setChecked(true);
		} else {
			// Only rows not already chosen react to the radio button, and only when it becomes
			// checked.
			rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						onItemClick(pos);
				}
			});
		}
		// The title and the whole row share one listener, so a tap outside the buttons picks the
		// product, including the one already chosen.
		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(pos);
			}
		};
		title.setOnClickListener(pick);
		row.setOnClickListener(pick);

		/** Slides the edit options in, the title then ends left of them */
		im_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected = pos;
				showOptions(title, im_menu, rbSelect, ll_editOptions, true);
				ll_editOptions.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
			}
		});
		/** Hides the edit options again */
		ll_editOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the options clears the mark, so getSelectedPos returns -1 again.
				mSelected = -1;
				showOptions(title, im_menu, rbSelect, ll_editOptions, false);
			}
		});
		row.findViewById(R.id.im_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked before the editor starts, so getSelected returns this product afterwards.
				mSelected = pos;
				Intent intent = new Intent(context, ZProductActivity.class);
				// The editor gets only the product's server id, under the key productid.
				intent.putExtra("productid", product.getId());
				context.startActivity(intent);
			}
		});
		row.findViewById(R.id.im_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected = pos;
				// Deleting needs the network. Offline, the alert gets only a close button, and no
				// id is passed, so no delete is offered.
				if (NorrivexUtil.checkNetworkStatus(context))
					showAlert(R.string.alert_text, R.string.alert_delete_product_confirm, R.string.cancel, product.getId());
				else
					showAlert(R.string.alert_network_error, R.string.alert_offline_delete, R.string.close_small, null);
			}
		});
		return row;
	}

	private void showOptions(TextView title, ImageView im_menu, RadioButton rbSelect, LinearLayout ll_editOptions, boolean show) {
		im_menu.setVisibility(show ? View.GONE : View.VISIBLE);
		rbSelect.setVisibility(show ? View.GONE : View.VISIBLE);
		ll_editOptions.setVisibility(show ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// addRule with LEFT_OF replaces the anchor set before. The title ends at the options when
		// they are shown and at the menu icon when they are hidden, and setLayoutParams applies
		// the change.
		params.addRule(RelativeLayout.LEFT_OF, show ? R.id.ll_editOptions : R.id.im_menu);
		title.setLayoutParams(params);
	}

	/**
	 * Picks the product: the task choice is cleared and the host finishes.
	 */
	private void onItemClick(int pos) {
		// getMessage runs with resultCode before productSelected is updated, so during that call
		// the static field still holds the previous choice.
		mSelected = pos;
		((ZTBaseActivity) context).getMessage(resultCode);
		ZTBaseActivity.productSelected = productList.get(pos);
		ZTBaseActivity.taskSelected = null;
		((Activity) context).finish();
	}

	public void remEntry(int pos) {
		try {
			// Removes from the caller's list itself, since the field holds the constructor
			// argument. An out-of-range position, such as -1 after the options were closed, leaves
			// the list unchanged, but the list view is still refreshed.
			productList.remove(pos);
		} catch (IndexOutOfBoundsException e) {
		}
		notifyDataSetChanged();
	}

	public List<Product> getStingArray() {
		// This is the live list, not a copy; changes to it show after notifyDataSetChanged.
		return productList;
	}

	/**
	 * Call only after a row was picked, edited or deleted; at -1 the lookup throws.
	 */
	public Product getSelected() {
		return productList.get(mSelected);
	}

	/**
	 * Shows an alert with one button that closes it. With a product id, a delete button is added
	 * on the left that deletes that product on the server.
	 */
	private void showAlert(int title, int message, int button, final String deleteId) {
		Resources res = context.getResources();
		final ZCustomAlertDialog dialog = new ZCustomAlertDialog(context, 1, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setTitle(res.getString(title));
		dialog.setMessage(res.getString(message));
		dialog.setTitleColor(res.getColor(R.color.dialog_holo_blue));
		dialog.setTitlePaddingTop(1);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setMessageVisibility(View.VISIBLE);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setMessageWidth();
		if (deleteId != null) {
			dialog.setNegativeButton(res.getString(R.string.delete), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes first, and then the task deletes the product by its id.
					new ZDeleteProductTask(context, deleteId).execute("");
				}
			});
		}
		dialog.setPositiveButton(res.getString(button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// No dialog is shown once the host is finishing, since a window cannot be added for an
		// activity that is going away.
		if (!((Activity) context).isFinishing())
			dialog.show();
	}
}
