/*
 * Binds a list of Project objects to rows of a project picker: each row shows the description, a
 * radio button marking the project held in ZTBaseActivity.projectSelected, and an edit/delete
 * panel that slides in. Tapping a row, tapping its title or checking its radio button goes through
 * onItemClick. That method stores the project in the shared static selection and clears the
 * product and task selections. It then either finishes the hosting ZChooseProjectActivity or first
 * opens ZChooseTaskProductActivity. The menu, edit, delete and click handlers write the tapped
 * position into mSelected, which getSelected and the delete confirmation dialog then read.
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

import com.norrivex.android.asynctask.ZDeleteProjectTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZProjectAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.views.ZProjectActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.Project;
import com.norrivex.zervanttracker.R;

import java.util.List;
import java.util.Locale;

public class ZProjectViewListAdapter extends BaseAdapter
{
	private LayoutInflater inflator;
	private List<Project> projectList;
	private Context context;
	/**
	 * The value -1 means no row is chosen; getSelected and the delete dialog index projectList
	 * with this value, so it must hold a valid position before they run.
	 */
	private int mSelected = -1;
	/**
	 * Passed to the host activity's getMessage each time a project is picked.
	 */
	private int resultCode=0;
	private Typeface robotoRegular;
	/**
	 * When false, getView hides each row's menu icon, so the edit/delete panel cannot be opened;
	 * the first constructor keeps the default true.
	 */
	private boolean edit =true;
	/**
	 * "Expense" or "Mileage", in any case, makes a pick just finish the host; null or any other
	 * value opens the task/product chooser first.
	 */
	private String from;
	/**
	 * Shared by both dialog methods: each call replaces the reference, and the button handlers
	 * dismiss whichever dialog the field holds when they run.
	 */
	private ZCustomAlertDialog customAlertDialog;

	/**
	 * Constructor
	 * @param context
	 * @param list
	 */
	public ZProjectViewListAdapter(Context context, List<Project> list, ZProjectAlertDialog projectAlert, int resultCode)
	{
		this.context=context;
		Log.d("plz","inside project adapter");
		projectList=list;
		inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultCode=resultCode;
		robotoRegular = ZTypeface.robotoRegular(context);
	}

	/**
	 * Same setup as the first constructor, plus the edit flag and the from value that onItemClick
	 * checks.
	 */
	public ZProjectViewListAdapter(Context context, List<Project> list, ZProjectAlertDialog projectAlert, int resultCode,boolean edit,String from)
	{
		this.context=context;
		projectList=list;
		inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultCode=resultCode;
		this.edit =edit;
		this.from =from;
		robotoRegular = ZTypeface.robotoRegular(context);
	}
	
	/**
	 * Not range-checked; the value is only used later, by getSelected and the delete dialog.
	 */
	public void setSelected(int position)
	{
		mSelected = position;
	}

	public int getSelectedPos() 
	{
		return mSelected;
	}

	/**
	 * Return the size of the current list
	 * @return
	 */
	public int getCount() 
	{ 
		return projectList.size(); 
	}

	/**
	 * Returns the position itself as the item
	 */
	public Object getItem(int position) 
	{ 
		// Returns the Integer position, not the Project, so callers must look the project up
		// through getStingArray or getSelected.
		return position; 
	}

	/**
	 * Return the position
	 */
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Returns the view
	 */
	public View getView(final int pos, View inView, ViewGroup parent)
	{
		// A new row is inflated on every call and inView is ignored, so each listener below
		// captures only this row's views and its own pos.
		final View row = inflator.inflate(R.layout.customerview_row, null);
		final TextView title = (TextView) row.findViewById(R.id.tv_Cname);

		final RadioButton rbSelect =(RadioButton)row.findViewById(R.id.rb_select);

		final LinearLayout rl_editOptions =(LinearLayout)row.findViewById(R.id.ll_editOptions);
		final ImageView im_menu = (ImageView)row.findViewById(R.id.im_menu);
		final ImageView im_edit =(ImageView)row.findViewById(R.id.im_edit);
		final ImageView im_delete =(ImageView)row.findViewById(R.id.im_delete); 


		title.setTypeface(robotoRegular);
		title.setTextColor(context.getResources().getColor(R.color.white));

		title.setText(projectList.get(pos).getDescription());
		// The tag records whether the edit panel is open: "selected" while shown, "unselected"
		// otherwise.
		row.setTag("unselected");

		// Each clickable view carries its position as tag; the handlers read it back through
		// Integer.parseInt(getTag().toString()), so these tags must stay integer positions.
		title.setTag(pos);

		if(edit == false) im_menu.setVisibility(View.INVISIBLE);

		im_edit.setTag(pos);
		im_menu.setTag(pos);
		im_delete.setTag(pos);
		rbSelect.setTag(pos);

		// Ids are compared ignoring case, and getId on the current selection must not be null.
		if((ZTBaseActivity.projectSelected != null)&&(ZTBaseActivity.projectSelected.getId().equalsIgnoreCase(projectList.get(pos).getId()))){
			rbSelect.setChecked(true);
		}else{
			rbSelect.setChecked(false);
			// The listener is attached only to rows that are not the current selection; unchecking
			// is ignored, and only checking calls onItemClick.
			rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(rbSelect.isChecked())
					onItemClick(row, pos);
					
				}
			});
		}

		// Even positions get the dark background and odd ones the light one, e.g. pos 0 dark, pos
		// 1 light, pos 2 dark.
		if(pos%2==0){
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bgdark));
			
			
		}else{
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bglight));

		}
		title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onItemClick(row, pos);

			}

		});

		row.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onItemClick(row, pos);

			}

		});

		/**
		 * Listens to rightMenu click..... 
		 */
		im_menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opening the panel hides the menu icon and radio button, then re-anchors the
				// title to the left of the panel so the text does not run under it.
				im_menu.setVisibility(View.GONE);
				rbSelect.setVisibility(View.GONE);
				row.setTag("selected");
				mSelected = Integer.parseInt(v.getTag().toString());
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.ll_editOptions);
				title.setLayoutParams(params);
				rl_editOptions.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(context,R.anim.slide_right_in);
				rl_editOptions.startAnimation(anim);
			}
		});

		/**
		 * Takes care of hiding the edit option.
		 */
		rl_editOptions.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tapping the panel closes it. mSelected is cleared at once, but the views are
				// restored only when the slide-out animation ends, so the panel stays visible
				// while it moves.
				mSelected = -1;
				Animation anim = AnimationUtils.loadAnimation(context,R.anim.slide_right_out);
				row.setTag("unselected");
				rl_editOptions.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						im_menu.setVisibility(View.VISIBLE);
						rbSelect.setVisibility(View.VISIBLE);
						rl_editOptions.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
						// Re-adding LEFT_OF replaces the rule set when the panel opened, so the
						// title is anchored to the menu icon again.
						params.addRule(RelativeLayout.LEFT_OF, R.id.im_menu);
						title.setLayoutParams(params);
					}
				});
			}
		});
		im_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mSelected = Integer.parseInt(v.getTag().toString());
				row.setTag("unselected");
				
				// Online, the user is asked to confirm; offline, a single close-button dialog is
				// shown and nothing is deleted.
				if(NorrivexUtil.checkNetworkStatus(context)){
					showDeleteAlert();
				}else{
					
					showAlertOffline(context.getResources().getString(R.string.alert_network_error), context.getResources().getString(R.string.alert_offline_delete), 
							context.getResources().getString(R.string.close_small), 1, context.getResources().getColor(R.color.dialog_holo_blue),1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

				}
			}
		});

		/**
		 * For editing the data...
		 */
		im_edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens ZProjectActivity with the project's id under "projectid"; the list is not
				// refreshed here.
				Project project=projectList.get(Integer.parseInt(v.getTag().toString()));
				row.setTag("unselected");
				mSelected=Integer.parseInt(v.getTag().toString());
				Intent showContent=new Intent(context,ZProjectActivity.class);
				showContent.putExtra("projectid", project.getId());
				context.startActivity(showContent);
			}
		});

		return row;
	}

	/**
	 * Handles the background selection of the item...
	 * @param row
	 * @param pos
	 */
	private void onItemClick(View row, int pos) {
		
		// The radio button is looked up again from the row because the title, row and radio
		// handlers all arrive here with only the row and pos.
		RadioButton rbSelect =(RadioButton)row.findViewById(R.id.rb_select);
		row.setSelected(true);
		rbSelect.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.enabled));
		// The radio button's tag was set to pos in getView, so this matches pos.
		mSelected = Integer.parseInt(rbSelect.getTag().toString());
		((ZTBaseActivity)context).getMessage(resultCode);
		// The choice goes into static fields of ZTBaseActivity so other screens can read it;
		// product and task are cleared because they belonged to the previous project.
		ZTBaseActivity.projectSelected= projectList.get(pos);
		ZTBaseActivity.productSelected = null;
		ZTBaseActivity.taskSelected = null;	
		boolean showProducts = false;
		
		// allowProducts is a string tested for "true" ignoring case: "TRUE" gives true, "false"
		// gives false, and null leaves showProducts false.
		if(projectList.get(pos).getAllowProducts() != null){
			showProducts = projectList.get(pos).getAllowProducts().toLowerCase(Locale.US).contains("true");
		}
		
		// Both branches cast context to ZChooseProjectActivity, and getMessage above casts it to
		// ZTBaseActivity, so a pick works only while the adapter is hosted in such an activity.
		if((from != null) && (from.equalsIgnoreCase("Expense") || from.equalsIgnoreCase("Mileage"))){
			((ZChooseProjectActivity)context).finish();
		}else{

			Intent chooseTaskProduct = new Intent(context,ZChooseTaskProductActivity.class);
			// The whole Project is put in the intent, which the putExtra overloads allow only for
			// Serializable or Parcelable values.
			chooseTaskProduct.putExtra("selectedProject", projectList.get(pos));
			chooseTaskProduct.putExtra("showProducts",showProducts);
			chooseTaskProduct.putExtra("from", "projectList");
			
			((ZChooseProjectActivity)context).startActivity(chooseTaskProduct);
			((ZChooseProjectActivity)context).finish();
		}
	
	}

	/**
	 * Adds an entry to the list.
	 * @param entry
	 */
	public void addEntry(Project entry) 
	{
		// The list is the one given to the constructor, so the caller's list grows too.
		projectList.add(entry);
		notifyDataSetChanged();
	}

	/**
	 * Removes an entry from the list.
	 * @param pos
	 */
	public void remEntry(int pos)
	{
		// An out-of-range position is ignored; the list stays as it was, but the adapter is still
		// notified.
		try{
			projectList.remove(pos);
			notifyDataSetChanged();
		}catch(IndexOutOfBoundsException ex){

		}
		notifyDataSetChanged();  
	}

	/**
	 * Return the list.
	 * @return list of projects
	 */
	public List<Project> getStingArray() 
	{
		// Returns the live list rather than a copy.
		return  projectList;
	}      

	/**
	 * Returns the selected project
	 * @return
	 */
	public Project getSelected() 
	{
		// Throws IndexOutOfBoundsException when mSelected is -1 or past the end, for example after
		// the edit panel has been closed.
		return projectList.get(mSelected);
	}	
	
	/**
	 * Shows alert while delete.
	 */
	public void showDeleteAlert(){
		
		// The delete action is on the negative button and cancel is on the positive one.
		customAlertDialog = new ZCustomAlertDialog(context, 1,android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(context.getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(context.getResources().getString(R.string.alert_delete_project_confirm));
		customAlertDialog.setTitleColor(context.getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.delete),new android.view.View.OnClickListener() {

			public void onClick(View arg0) {
				customAlertDialog.dismiss();

				// The project id for the server task, the local event deletion and the preference
				// check is each read from projectList at mSelected. The local events are removed
				// right away and do not wait for the task.
				ZDeleteProjectTask ct = new ZDeleteProjectTask(context, projectList.get(mSelected).getId(),mSelected);
				ct.execute("");
				// init must run before getInstance returns a usable manager.
				ZDatabaseManager.init(context);
				ZDatabaseManager dm=ZDatabaseManager.getInstance();
				dm.deleteEvents(projectList.get(mSelected).getId());
				// The static selection is cleared and isUpdated set so other screens know the
				// project data changed.
				ZTBaseActivity.projectSelected = null;
				ZTBaseActivity.productSelected = null;
				ZTBaseActivity.taskSelected=null;
				ZTBaseActivity.isUpdated=true;
				// If the deleted project is the one stored under "selectedProject" (compared
				// ignoring case), its "startTime" preference is removed as well.
				String projectid = NorrivexUtil.getSharedPreference(context, "selectedProject");
				if(projectid !=  null){


					if(projectList.get(mSelected).getId().equalsIgnoreCase(projectid)){
						NorrivexUtil.deleteSharedPreference(context, "startTime");
					}						
				}
			}
		});
		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel),new android.view.View.OnClickListener() {
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});
		// context must be an Activity; the dialog is not shown while that activity is finishing.
		if(!((Activity)context).isFinishing()){
			customAlertDialog.show();
		}
	}
	
	/**
	 * Shows an alert with a single close button, used when the device is offline.
	 */
	protected void showAlertOffline(String title,String message,String buttonLabel,int type,int color,int padding, int titlevisibility, int messageVisibility, int rightVisibility, int leftVisibility){

		// Builds the dialog from its parameters with one button that only dismisses it.
		customAlertDialog = new ZCustomAlertDialog(context,type,android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(title);
		customAlertDialog.setMessage(message);
		customAlertDialog.setTitleColor(color);
		customAlertDialog.setTitlePaddingTop(padding);
		customAlertDialog.setTitleVisibility(titlevisibility);
		customAlertDialog.setMessageVisibility(messageVisibility);
		customAlertDialog.setRightButtonVisibility(rightVisibility);
		customAlertDialog.setLeftButtonVisibility(leftVisibility);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setPositiveButton(buttonLabel,new android.view.View.OnClickListener() {

			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});

		if(customAlertDialog.isShowing()){
			customAlertDialog.dismiss();
		}

		if(!((Activity)context).isFinishing()){
			customAlertDialog.show();
		}
	}	
}
