/*
 * Lists customers for a picker screen, showing the company name or the person's full name, with a
 * radio button checked for the customer held in ZTBaseActivity.customerSelected. Picking a row
 * replaces that shared static selection, clears the shared project, product and task, and then
 * either opens the project chooser or just closes the picker, depending on the from string. A menu
 * icon slides in edit and delete options: edit opens ZCustomerActivity, and delete needs a network
 * connection and a confirmation dialog before it starts ZDeleteCustomerTask and clears local data
 * tied to the customer. Every row listener writes mSelected, and the delete dialog reads it later,
 * so it must still name the customer whose delete icon was tapped. The context must be an Activity
 * and a ZTBaseActivity, and for row picks also a ZChooseCustomerActivity.
 */
package com.norrivex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.asynctask.ZDeleteCustomerTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZCustomCustomerDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Project;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.List;

public class ZCustomerViewListAdapter extends BaseAdapter {
	private List<Customer> customerList;
	private LayoutInflater inflator;
	private Context context;
	private Typeface robotoRegular;
	/**
	 * Index of the row last picked, or whose menu, edit or delete icon was last tapped; reset to
	 * -1 when the edit options are closed.
	 */
	private int mSelected = -1;
	private ZDatabaseManager dm;
	/**
	 * Passed to the host activity's getMessage each time a row is picked.
	 */
	private int resultCode = 0;
	private ZCustomAlertDialog customAlertDialog;
	/**
	 * When false, getView hides the menu icon, so the edit and delete options cannot be opened.
	 */
	private boolean editable = true;
	/**
	 * Decides where a pick leads; "Expense" or "Mileage" (any case) take the branch in onItemClick
	 * that checks for projects first.
	 */
	private String from=null; 

	/**
	 * The dialog argument is not stored by either constructor.
	 */
	public ZCustomerViewListAdapter(Context context, List<Customer> items,ZCustomCustomerDialog dialog, int rCode, boolean isEditable, String frm) {
		this.context = context;
		customerList = items;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultCode = rCode;
		this.editable = isEditable;
		this.from = frm;
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		robotoRegular = ZTypeface.robotoRegular(context);

	}
	/**
	 * Leaves dm and from null and editable true; because from is null, onItemClick never reaches
	 * the branch that uses dm.
	 */
	public ZCustomerViewListAdapter(Context context, List<Customer> items,ZCustomCustomerDialog dialog, int rCode) {
		this.context = context;
		customerList = items;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultCode = rCode;
		robotoRegular = ZTypeface.robotoRegular(context);

	}

	public void setSelected(int position){
		mSelected = position; 
	}

	public int getSelectedPos(){
		return mSelected;
	}

	@Override
	public int getCount() {

		return customerList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int pos, View child, ViewGroup parent) {

		// Each call inflates a new row, and the listeners below capture this row's views and pos
		// as finals, so each closure acts only on its own row.
		final View row = inflator.inflate(R.layout.customerview_row, null);
		final TextView title = (TextView) row.findViewById(R.id.tv_Cname);
		final RadioButton rbSelect = (RadioButton) row.findViewById(R.id.rb_select);
		final LinearLayout rl_editOptions = (LinearLayout) row.findViewById(R.id.ll_editOptions);
		final ImageView im_menu = (ImageView) row.findViewById(R.id.im_menu);
		final ImageView im_edit = (ImageView) row.findViewById(R.id.im_edit);
		final ImageView im_delete = (ImageView) row.findViewById(R.id.im_delete);
		title.setTypeface(robotoRegular);
		title.setTextColor(context.getResources().getColor(R.color.white));


		// Ids are compared ignoring case. The already-selected row gets no change listener, while
		// every other row calls onItemClick as soon as its radio becomes checked.
		if(ZTBaseActivity.customerSelected != null && ZTBaseActivity.customerSelected.getId().equalsIgnoreCase(customerList.get(pos).getId()))
		{			
			rbSelect.setChecked(true);
			rbSelect.setSelected(true);

		}	
		else{
			rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(rbSelect.isChecked()){
						onItemClick(row, pos);
					}

				}
			});
		}

		title.setTag(pos);
		rbSelect.setTag(pos);
		im_edit.setTag(pos);
		im_delete.setTag(pos);
		// The row tag records whether the edit options are open: "selected" after the menu tap and
		// "unselected" otherwise.
		row.setTag("unselected");

		if(editable)
			im_menu.setTag(pos);
		else
			im_menu.setVisibility(View.INVISIBLE);

		// A customer type of "c" in any case shows the company name; any other type shows first
		// and last name joined by a space.
		if(customerList.get(pos).getCustomerType().equalsIgnoreCase("c"))
			title.setText(customerList.get(pos).getCompanyName());
		else
			title.setText(customerList.get(pos).getFirstName()+" "+customerList.get(pos).getLastName());

		// Alternating backgrounds by position: 0 is dark, 1 light, 2 dark, and so on.
		if(pos % 2 == 0)
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bgdark));
		else
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bglight));

		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				onItemClick(row, pos);						
			}
		});

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				onItemClick(row, pos);		
			}
		});


		im_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu and radio are hidden and the title is re-anchored to the left of the
				// options bar, so its text does not run under the options as they slide in.
				im_menu.setVisibility(View.GONE);
				rbSelect.setVisibility(View.GONE);
				row.setTag("selected");
				mSelected = Integer.parseInt(v.getTag().toString());
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF,R.id.ll_editOptions);
				title.setLayoutParams(params);
				rl_editOptions.setVisibility(View.VISIBLE);
				final Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
				rl_editOptions.startAnimation(anim);				
			}
		});

		rl_editOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the open options bar closes it. The layout is restored only in
				// onAnimationEnd, so the options stay visible while they slide out.
				mSelected = -1;
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
				row.setTag("unselected");
				rl_editOptions.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						im_menu.setVisibility(View.VISIBLE);
						rbSelect.setVisibility(View.VISIBLE);
						rl_editOptions.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
						params.addRule(RelativeLayout.LEFT_OF,R.id.im_menu);
						title.setLayoutParams(params);

					}
				});

			}
		});

		im_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				row.setTag("unselected");
				// The delete icon's tag gives the index the dialog will act on. When offline, only
				// an informational dialog with a close button appears and nothing is deleted.
				mSelected = Integer.parseInt(v.getTag().toString());
				if(NorrivexUtil.checkNetworkStatus(context))
				{
					showDeleteAlert();
				}else{
					showAlertOffline(context.getResources().getString(R.string.alert_network_error), context.getResources().getString(R.string.alert_offline_delete), context.getResources().getString(R.string.close_small), 1, context.getResources().getColor(R.color.dialog_holo_blue), 1,View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
				}
			}
		});

		im_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				row.setTag("unselected");
				mSelected = Integer.parseInt(v.getTag().toString());
				// The customer at the tapped index is sent to ZCustomerActivity by its id under
				// the "customerid" extra.
				Customer selectedCustomer = customerList.get(mSelected);
				Intent intent = new Intent(context, ZCustomerActivity.class);
				intent.putExtra("customerid", selectedCustomer.getId());
				context.startActivity(intent);
				
			}
		});

		return row;
	}

	/**
	 * The index comes from the radio's tag, which getView set to the same pos. The shared project,
	 * product and task are cleared so that none from an earlier customer stays attached to the new
	 * one.
	 */
	private void onItemClick(View row, int pos) {
		RadioButton rbSelect = (RadioButton) row.findViewById(R.id.rb_select);
		mSelected = Integer.parseInt(rbSelect.getTag().toString());
		((ZTBaseActivity)context).getMessage(resultCode);
		row.setSelected(true);	
		rbSelect.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.enabled));
		ZTBaseActivity.customerSelected = customerList.get(pos);
		ZTBaseActivity.projectSelected = null;
		ZTBaseActivity.productSelected = null;
		ZTBaseActivity.taskSelected = null;
		Intent i;


		// For Expense or Mileage, the project chooser opens only if the customer has projects, and
		// the picker finishes either way. With no projects it simply closes with the customer
		// selected.
		if(from!=null && ( from.equalsIgnoreCase("Expense") || from.equalsIgnoreCase("Mileage"))){
			ArrayList<Project> plist = (ArrayList<Project>) dm.getProjects("customerId", customerList.get(pos).getId());
			if(plist!=null && !plist.isEmpty()){
				i = new Intent(context,ZChooseProjectActivity.class);
				i.putExtra("from", from);
				i.putExtra("selectedCustomer", customerList.get(pos));
				((ZChooseCustomerActivity)context).startActivity(i);
			}
			((ZChooseCustomerActivity)context).finish();
		}
		else{
			
			// In every other case the project chooser opens without a "from" extra and the picker
			// finishes.
			i = new Intent(context,ZChooseProjectActivity.class);
			i.putExtra("selectedCustomer", customerList.get(pos));
			((ZChooseCustomerActivity)context).startActivity(i);
			
			((ZChooseCustomerActivity)context).finish();
		}

	}

	public void addEntry(Customer customer) {
		customerList.add(customer);
		notifyDataSetChanged();

	}

	/**
	 * Removes the row at pos and refreshes the list; notifyDataSetChanged also runs after the try
	 * block whether or not the removal succeeded.
	 */
	public void remEntry(int pos){

		try{
			customerList.remove(pos);
			notifyDataSetChanged();	
		}catch(ArrayIndexOutOfBoundsException e)
		{

		}
		notifyDataSetChanged();
	}

	public List<Customer> getStingArray() {
		return customerList;
	}

	/**
	 * Throws IndexOutOfBoundsException while mSelected is -1, for example right after the edit
	 * options were closed.
	 */
	public Customer getSelected(){
		return customerList.get(mSelected);
	}

	/**
	 * Builds the confirmation dialog: the negative button carries the delete label and performs
	 * the deletion, and the positive button carries the cancel label and only dismisses.
	 */
	public void showDeleteAlert()
	{
		customAlertDialog = new ZCustomAlertDialog(context, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(context.getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(context.getResources().getString(R.string.alert_delete_customer_confirm));
		customAlertDialog.setTitleColor(context.getResources().getColor(R.color.dialog_holo_blue));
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
				// The deletion task gets the customer's id, and the customer's local events are
				// removed right after the task is started.
				ZDeleteCustomerTask ct = new ZDeleteCustomerTask(context,customerList.get(mSelected).getId(),false);
				ct.execute("");
				ZDatabaseManager.init(context);
				ZDatabaseManager dm = ZDatabaseManager.getInstance();
				dm.deleteEventsOfCustomer(customerList.get(mSelected).getId());
				Log.i("CUSTOMERID", customerList.get(mSelected).getId()+"");
				// When the stored "selectedCustomer" preference matches the deleted id ignoring
				// case, the "startTime" preference is removed as well.
				String customerid = NorrivexUtil.getSharedPreference(context, "selectedCustomer");
				// The selections are cleared only when they belong to the deleted customer.
				if(ZTBaseActivity.customerSelected!=null && customerList.get(mSelected).getId().equalsIgnoreCase(ZTBaseActivity.customerSelected.getId())){
					ZTBaseActivity.customerSelected=null;
					ZTBaseActivity.projectSelected=null;
					ZTBaseActivity.productSelected=null;
					ZTBaseActivity.taskSelected=null;
				}
				// Set after every confirmed delete, whether or not the shared selection was
				// cleared.
				ZTBaseActivity.isUpdated = true;
				if(customerid!=null && customerList.get(mSelected).getId().equalsIgnoreCase(customerid)){
					NorrivexUtil.deleteSharedPreference(context, "startTime");
				}
			}
		});
		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});
		if (customAlertDialog.isShowing()) {				
			customAlertDialog.dismiss();
		}
		// The dialog is shown only while the host activity is not finishing; the cast requires the
		// context to be an Activity.
		if(!((Activity) context).isFinishing())
		{
			customAlertDialog.show();				
		}
	}

	protected void showAlertOffline(String title, String msg,
			String btnLefttext, int type, int titleColor,
			int titlePaddingTop, int titleVisibility, int msgVisibility,
			int rightButtonVisibility, int leftButtonVisibility) {

		// A single button, labelled with btnLefttext, is wired up and only dismisses the dialog;
		// the visibility arguments decide which parts of the dialog are shown.
		customAlertDialog = new ZCustomAlertDialog(context, type, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(title);
		customAlertDialog.setMessage(msg);
		customAlertDialog.setTitleColor(titleColor);
		customAlertDialog.setTitlePaddingTop(titlePaddingTop);
		customAlertDialog.setTitleVisibility(titleVisibility);
		customAlertDialog.setMessageVisibility(msgVisibility);
		customAlertDialog.setRightButtonVisibility(rightButtonVisibility);
		customAlertDialog.setLeftButtonVisibility(leftButtonVisibility);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setPositiveButton(btnLefttext,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});
		if (customAlertDialog.isShowing()) {
			customAlertDialog.dismiss();
		}
		if(!((Activity) context).isFinishing())
		{
			customAlertDialog.show();
		}
	}

}
