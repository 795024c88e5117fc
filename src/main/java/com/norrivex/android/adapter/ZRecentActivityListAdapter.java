package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivex.android.util.ZTypeface;
import com.norrivex.zervanttracker.R;

import java.util.List;

/**
 * Adapter for recent activity. Each String[] holds a title at [0] and a date at [1]; shorter
 * arrays throw ArrayIndexOutOfBoundsException.
 */
public class ZRecentActivityListAdapter extends BaseAdapter
{
	private LayoutInflater inflator;
	private List<String[]> recentActivityList;
	private Context context;

	private Typeface robotoLight;
	private Typeface robotoMedium;

	/**
	 * Constructor
	 * @param context
	 * @param list
	 */
	public ZRecentActivityListAdapter(Context context, List<String[]> list)
	{
		this.context=context;
		recentActivityList=list;
		inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotoLight = ZTypeface.robotoLight(context);
		robotoMedium = ZTypeface.robotoMedium(context);
	}

	/**
	 * Return the size of the current list
	 * @return
	 */
	public int getCount() 
	{ 
		return recentActivityList.size(); 
	}

	/**
	 * Returns the position itself as the item
	 */
	public Object getItem(int position) 
	{ 
		// Returns the position, not the entry; callers index the list themselves.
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
		// A new row is inflated every time and inView is ignored.
		View row = inflator.inflate(R.layout.recentactivity_item_layout, null);
		TextView title = (TextView) row.findViewById(R.id.tv_recent_title);
		TextView date = (TextView) row.findViewById(R.id.tv_recent_date);
		date.setTypeface(robotoLight);
		title.setTypeface(robotoMedium);
		// Even positions get the dark background and odd ones the light one.
		if(pos%2==0){
			row.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbgdark));
		}else{
			row.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbglight));

		}

		title.setText(recentActivityList.get(pos)[0]);
		date.setText(recentActivityList.get(pos)[1]);

		return row;
	}

	/**
	 * Adds an entry to the list.
	 * @param entry
	 */
	public void addEntry(String[] entry)
	{
		this.recentActivityList.add(entry);
		notifyDataSetChanged();
	}


	/**
	 * Return the list.
	 * @return list of title and date pairs
	 */
	public List<String[]> getStingArray() 
	{
		// Returns the live list; changes made to it directly need notifyDataSetChanged.
		return  recentActivityList;
	}      

}
