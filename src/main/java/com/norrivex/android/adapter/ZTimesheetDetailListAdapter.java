/*
 * Shows timesheet detail rows, each a String array read at fixed indices: 0 decides whether a date
 * header shows, 1 to 6 fill the title, description, project, task, units and price, 7 is the date,
 * 8 the event id and 9 a filter. Tapping a row's content opens ZEventActivity with that row's
 * event id and filter. pvsDate and filtertype are overwritten on each getView call, so they hold
 * values from the last row drawn.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.zervanttracker.R;

import java.util.List;

/**
 * getItem and getItemId return the position; rows are reached through getStingArray or
 * getSelected.
 */
public class ZTimesheetDetailListAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** List view inflator */
	private LayoutInflater inflator;
	/** Selected position */
	private int mSelected = -1;
	/** Array of strings .. one per pos in list */
	private List <String[]> itemsList;	
	private String pvsDate=null;
	private Typeface robotoLight,robotoMedium;
	private String filtertype;

	/**
	 * Contructor to initialize ZTimesheetDetailListAdapter
	 * @param MyStringList list of timesheet rows.
	 * @param cxt application context
	 */
	public ZTimesheetDetailListAdapter(List<String[]> MyStringList,Context cxt) {

		itemsList = MyStringList;
		context = cxt;
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pvsDate = null;
		robotoLight = ZTypeface.robotoLight(context);
		robotoMedium = ZTypeface.robotoMedium(context);
	}

	/**
	 * Sets the slected row
	 */
	public void setSelected(int k){
		this.mSelected = k;
	}

	/**
	 * Returns the size of the list
	 */
	@Override
	public int getCount() {
		return itemsList.size();
	}

	/**
	 * Returns object corresponding to the position
	 */
	@Override
	public Object getItem(int position) {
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
	 * Returns the view corresponding to the row
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so every row gets its
		// own listeners.
		View view = inflator.inflate(R.layout.timesheetdetail_row_item, null);

		TextView customer = (TextView) view.findViewById(R.id.tv_title);
		TextView desc = (TextView) view.findViewById(R.id.tv_desc);
		TextView project = (TextView) view.findViewById(R.id.project);
		TextView task = (TextView) view.findViewById(R.id.task);
		TextView tv_totalunit = (TextView) view.findViewById(R.id.tv_totalunit);			
		TextView tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);	
		TextView tv_date = (TextView)view.findViewById(R.id.tv_date);
		RelativeLayout rl_date = (RelativeLayout)view.findViewById(R.id.rl_date);
		final RelativeLayout rl_content = (RelativeLayout)view.findViewById(R.id.rl_content);
		
		tv_totalprice.setTypeface(robotoLight);
		desc.setTypeface(robotoLight);
		project.setTypeface(robotoLight);
		task.setTypeface(robotoLight);
		tv_totalunit.setTypeface(robotoMedium);
		customer.setTypeface(robotoMedium);
		tv_date.setTypeface(robotoMedium);
		
		// Index 9 is read here, so every row needs at least ten entries.
		filtertype = itemsList.get(pos)[9];

		// The date header is made visible when index 0 is not "0", compared ignoring case, and
		// then shows the date from index 7.
		if(!(itemsList.get(pos)[0].equalsIgnoreCase("0"))){
			rl_date.setVisibility(View.VISIBLE);
			pvsDate = itemsList.get(pos)[7];
			Log.i("title", pvsDate);
			tv_date.setText(pvsDate);
		}
		if(pos%2==0){
			view.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbgdark));
		}
		else{
			view.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbglight));
		}

		// The listener does nothing; setting it makes the header clickable, so taps on it are
		// handled there and open no event.
		rl_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZEventActivity.class);
				// The event id comes from the tag set below from index 8, which is in place before
				// any click can happen.
				intent.putExtra("eventid", rl_content.getTag().toString());
				intent.putExtra("filter", itemsList.get(pos)[9]);
				context.startActivity(intent);
			}
		});
		rl_content.setTag(itemsList.get(pos)[8]);
		customer.setText(itemsList.get(pos)[1]);
		desc.setText(itemsList.get(pos)[2]);
		tv_totalunit.setText( itemsList.get(pos)[5]);
		project.setText(itemsList.get(pos)[3]);
		task.setText(itemsList.get(pos)[4]);
		// The price from index 6 is formatted and followed by a space and the currency code.
		tv_totalprice.setText(""+NorrivexUtil.getPriceFormat(itemsList.get(pos)[6])+" "+NorrivexUtil.getCurrencyCode(context));

		return view;
	}

	/**
	 * To add new entry at runtime
	 */
	public void addEntry(String[] entry){
		// Appends the row and refreshes the list.
		itemsList.add(entry);
		notifyDataSetChanged();
	}

	/**
	 * Returns the list of all rows
	 * @return list of rows.
	 */
	public List<String[]> getStingArray(){
		// Returns the backing list itself, not a copy.
		return itemsList;
	}

	/**
	 * Returns the selected row
	 * @return selected list item.
	 */
	public String[] getSelected(){
		// Needs mSelected set through setSelected; at its default of -1 this throws.
		return itemsList.get(mSelected);
	}

}
