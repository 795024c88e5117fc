/*
 * Lists one project's tasks for picking, one row per task, with a radio button and a menu icon
 * that slides out an edit/delete panel. Tapping a row, its title or an unchecked radio button goes
 * through onItemClick, which reports resultCode to the host, stores the task in the static
 * ZTBaseActivity.taskSelected and closes the screen. Deleting asks for confirmation when online,
 * then sends the project with every remaining task through ZCreateProjectTask. The position in
 * mSelected is shared by the row handlers, getSelected and the delete dialog, so it must be set
 * before they read it. The context is cast to Activity, ZTBaseActivity and
 * ZChooseTaskProductActivity, so it must be such an activity.
 */
package com.norrivex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.norrivex.android.asynctask.ZCreateProjectTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZCustomTaskProductDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.views.ZTaskActivity;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * getItem and getItemId both return the position, so callers reach the Task itself through getAll
 * or getSelected.
 */
public class ZTasksViewListAdapter extends BaseAdapter {
	
	/** Context */
	private Context context;

	/** List view inflator */
	private LayoutInflater inflator;

	/** Selected position */
	private int mSelected = -1;

	/** Custom alert dialog. */
	private ZCustomAlertDialog customAlertDialog;
	
	/** List of tasks */
	private List<Task> taskList;

	/** Result code */
	private int resultCode=0;

	/** Typeface for the task title */
	private Typeface robotoRegular;

	
	/**
	 * Contructor to initialize ZTasksViewListAdapter
	 * @param  context application context
	 * @param  taskList list of tasks.
	 */
	public ZTasksViewListAdapter(Context context,List<Task> taskList,ZCustomTaskProductDialog dialog,int code) {
		this.context = context;
		this.taskList = taskList;
		this.inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passed to ZTBaseActivity.getMessage each time a task is chosen in onItemClick.
		this.resultCode = code;
		this.robotoRegular = ZTypeface.robotoRegular(context);
	}

	/**
	 * Sets the slected row
	 */
	public void setSelected(int k){
		// A value of -1 means no row; getSelected needs a value from 0 to getCount()-1.
		this.mSelected = k;
	}

	/**
	 * Returns the slected row
	 */
	public int getSelectedPos(){
		return this.mSelected;
	}

	/**
	 * Returns the size of the task list
	 */
	@Override
	public int getCount() {
		return taskList.size();
	}

	/**
	 * Returns object corresponding to the position
	 */
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Task.
		return position;
	}

	/**
	 * Returns the row id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the view corresponding to the task
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a new row and binds fresh listeners; no
		// row state such as an open panel survives a refresh.
		final View row = inflator.inflate(R.layout.customerview_row, null);
		final TextView  title = (TextView) row.findViewById(R.id.tv_Cname);
		final RadioButton rbSelect = (RadioButton)row.findViewById(R.id.rb_select);
		final LinearLayout rl_editOptions = (LinearLayout) row.findViewById(R.id.ll_editOptions);
		final ImageView im_menu = (ImageView)row.findViewById(R.id.im_menu);
		ImageView im_edit = (ImageView)row.findViewById(R.id.im_edit);
		final ImageView im_delete = (ImageView)row.findViewById(R.id.im_delete);
		
		title.setTypeface(robotoRegular);
		title.setTextColor(context.getResources().getColor(R.color.white));
		title.setText(taskList.get(pos).getDescription());
		// Each clickable view carries its position as a tag; the handlers parse it back with
		// Integer.parseInt to set mSelected.
		title.setTag(pos);
		rbSelect.setTag(pos);
		im_menu.setTag(pos);
		im_edit.setTag(pos);
		im_delete.setTag(pos);
		// The row tag is "selected" while its edit panel is slid open and "unselected" otherwise.
		row.setTag("unselected");

		// The checked state comes from the static selection, matched by task id ignoring case;
		// only unchecked rows get a listener, so the current task's radio button never triggers
		// onItemClick.
		if(ZTBaseActivity.taskSelected!=null && ZTBaseActivity.taskSelected.getId().equalsIgnoreCase(taskList.get(pos).getId())){
			rbSelect.setChecked(true);
		}else{
			rbSelect.setChecked(false);
			rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Fires only when the button turns on, not when it is cleared.
					if(rbSelect.isChecked()){			
						onItemClick(row, pos);									
					}
				}
			});
		}
		// Rows alternate by position: 0 dark, 1 light, 2 dark.
		if(pos%2==0){
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bgdark));
		}
		else{
			row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customerlist_bglight));
		}
		/** Click event for task title */
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onItemClick(row, pos);	
			}
		});

		/** Click event for task row */
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onItemClick(row, pos);	
			}
		});

		/** Click event for menu imageview to slide */
		im_menu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opening the panel hides the menu icon and radio button and re-anchors the title
				// left of the panel so its text does not run under the buttons.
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
		
		/** Click event for edit options to slide back */
		rl_editOptions.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing clears mSelected at once, but visibility and the title anchor are
				// restored only when the slide-out ends, so the panel stays on screen while it
				// moves.
				mSelected = -1;
				Animation anim = AnimationUtils.loadAnimation(context,R.anim.slide_right_out); 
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
						params.addRule(RelativeLayout.LEFT_OF, R.id.im_menu);
						title.setLayoutParams(params);	
					}
				});
				
			}
		});
		
		/** Click event for delete imageview */
		im_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				row.setTag("unselected");
				mSelected = Integer.parseInt(v.getTag().toString());
				// Deleting is done by sending the updated project, so it needs a network; offline
				// it shows a single close button, with the left button hidden.
				if(NorrivexUtil.checkNetworkStatus(context)){
					showDeleteAlert();
				}else{
					/*-- Deleting is not possible offline --*/
					showAlertOffline(context.getResources().getString(R.string.alert_network_error),context.getResources().getString(R.string.alert_offline_delete),
							context.getResources().getString(R.string.close_small), 1, 
							context.getResources().getColor(R.color.dialog_holo_blue),1, View.VISIBLE, View.VISIBLE,
							View.VISIBLE,View.GONE);
				}
				
			}
		});
		
		/** Click event for edit imageview */
		im_edit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				row.setTag("unselected");
				mSelected = Integer.parseInt(v.getTag().toString());
				// ZTaskActivity gets the task's project id and task id as extras.
				Task task = taskList.get(mSelected);
				Intent intent = new Intent(context, ZTaskActivity.class);
				intent.putExtra("projectid", task.getProjectID());
				intent.putExtra("taskid", task.getId());
				context.startActivity(intent);
			}
		});
		return row;
	}

	/**
	 * Called when user select task
	 * @param view selected view
	 */
	private void onItemClick(View view,int pos){
		// Selecting a task: mark the row, reads its position from the radio tag, report resultCode
		// to the host, then store the task and clear productSelected so only the task remains
		// chosen, and finish the host activity.
		final RadioButton  rbSelect = (RadioButton)view.findViewById(R.id.rb_select);
		view.setSelected(true);
		rbSelect.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.enabled));
		mSelected = Integer.parseInt(rbSelect.getTag().toString());
		((ZTBaseActivity)context).getMessage(resultCode);
		ZTBaseActivity.taskSelected = taskList.get(pos);
		ZTBaseActivity.productSelected = null;
		((ZChooseTaskProductActivity)context).finish();
	}

	/**
	 * To add new entry at runtime
	 */
	public void addEntry(Task entry){
		taskList.add(entry);
		notifyDataSetChanged();
	}

	/**
	 * To remove entry at runtime
	 */
	public void remEntry(int pos){
		try{
			// notifyDataSetChanged is called again after the try, so the list is refreshed even
			// when removal throws the caught exception.
			taskList.remove(pos);
			notifyDataSetChanged();
		}catch(ArrayIndexOutOfBoundsException e){

		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the list of all tasks
	 * @return list of tasks.
	 */
	public List<Task> getAll(){
		// Returns the backing list itself; changes made to it need notifyDataSetChanged to show.
		return taskList;
	}

	/**
	 * Returns the selected row
	 * @return selected list item.
	 */
	public Task getSelected(){
		// Throws if mSelected is -1 or past the end of the list.
		return taskList.get(mSelected);
	}
	
	/**
	 * Rebuilds the project from the local database without the deleted task; get(0) needs a stored
	 * project with that id. Kept tasks get consecutive indices: deleting B from A, B, C sends
	 * tasks[0]=A and tasks[1]=C. Pricing is always sent as UNIT with price 0.
	 */
	private void deleteTask(Task task){
		//Update the project with all its tasks except the deleted one
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String pid = task.getProjectID();
		String tid = task.getId();
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();
		Project p = dm.getProjects("id", pid).get(0);
		// This local list hides the adapter's field and still holds the deleted task when it is
		// handed to ZCreateProjectTask.
		ArrayList<Task> taskList = (ArrayList<Task>) dm.getAllTasks("projectID",pid);
		params.add(new BasicNameValuePair("customer.id", p.getCustomerId()));
		params.add(new BasicNameValuePair("description", p.getDescription()));
		params.add(new BasicNameValuePair("status", p.getStatus()));
		params.add(new BasicNameValuePair("allowProducts", p.getAllowProducts()));
		params.add(new BasicNameValuePair("pricing", "UNIT"));
		params.add(new BasicNameValuePair("price", "0"));
		int i=0;
		for(Task t:taskList){
			if(!t.getId().equalsIgnoreCase(tid)){
				params.add(new BasicNameValuePair("tasks[" + i + "].description", t.getDescription()));
				params.add(new BasicNameValuePair("tasks[" + i + "].unit",t.getUnit()));
				params.add(new BasicNameValuePair("tasks[" + i + "].unitPrice", t.getUnitPrice()));
				params.add(new BasicNameValuePair("tasks[" + i + "].vatPct", t.getVatPct()));	
				params.add(new BasicNameValuePair("tasks[" + i + "].billable", t.isBillable()+""));
				params.add(new BasicNameValuePair("tasks[" + i + "].id", t.getId()+""));
				i++;
			}
		}
		// The project id makes the request refer to the existing project.
		params.add(new BasicNameValuePair("id", pid));
		ZCreateProjectTask ct = new ZCreateProjectTask(context,params,true,taskList);
		ct.execute("");
	}
	
	/** Custom alert dialog */
	public void showDeleteAlert(){
		// Uses a local dialog, not the field that showAlertOffline sets; delete is its negative
		// button and cancel its positive one.
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(context, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(context.getResources().getString(R.string.alert_text));	
		customAlertDialog.setMessage(context.getResources().getString(R.string.alert_delete_task_confirm));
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
				// The task is read at mSelected again below to compare its id with the stored
				// "selectedTask" preference; when they match, the "startTime" preference is
				// removed. taskSelected is cleared in either case.
				Task task = taskList.get(mSelected);
				deleteTask(task);
				ZTBaseActivity.taskSelected = null;
				String taskid = NorrivexUtil.getSharedPreference(context,"selectedTask");
				if(taskid!=null && taskList.get(mSelected).getId().equalsIgnoreCase(taskid)){
					NorrivexUtil.deleteSharedPreference(context,"startTime");
				}
			}
		});
		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
					}
				});
		// Showing a dialog on a finishing activity fails, so it is shown only while the activity
		// is still alive.
		if(!(((Activity)context).isFinishing())){
			customAlertDialog.show();
		}
	}
	/**
	 * Show alert when the device is offline
	 */
	protected void showAlertOffline(String title, String msg, String btnLabel, int type, int titleColor, int titlePadding, 
			int titleVisibility, int messageVisibility, int rightButtonVisibility, int leftButtonVisibility){
		// Every label, colour, padding and visibility comes from the caller, as passed from the
		// delete handler; the dialog is kept in the field.
		customAlertDialog = new ZCustomAlertDialog(context, type, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(title);	
		customAlertDialog.setMessage(msg);
		customAlertDialog.setTitleColor(titleColor);
		customAlertDialog.setTitlePaddingTop(titlePadding);
		customAlertDialog.setTitleVisibility(titleVisibility);
		customAlertDialog.setMessageVisibility(messageVisibility);
		customAlertDialog.setRightButtonVisibility(rightButtonVisibility);
		customAlertDialog.setLeftButtonVisibility(leftButtonVisibility);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setPositiveButton(btnLabel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
			}
		});
		if(customAlertDialog.isShowing()){
			customAlertDialog.dismiss();
		}
		// Skips showing while the activity is finishing, as in showDeleteAlert.
		if(!(((Activity)context).isFinishing())){
			customAlertDialog.show();
		}
	}
}
