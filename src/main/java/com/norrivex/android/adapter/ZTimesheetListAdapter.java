package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.zervanttracker.R;

import java.util.List;
import java.util.Locale;

/**
 * Summary rows built from string arrays: [0] count, [1] title, [2] date or null, [3] hours, [4]
 * price. The "timesheet" type also shows hours.
 */
public class ZTimesheetListAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** List view inflator */
	private LayoutInflater inflator;
	/** Selected position */
	private int mSelected = -1;
	/** Array of strings .. one per pos in list */
	private List <String[]> itemsList;	
	private String type;
	private Typeface robotoLight,robotoMedium;
	private String titledate;

	/**
	 * Contructor to initialize ZTimesheetListAdapter
	 * @param MyStringList list of timesheet rows.
	 * @param cxt application context
	 * @param type list type
	 */
	public ZTimesheetListAdapter(List<String[]> MyStringList,Context cxt,String type) {
		itemsList = MyStringList;
		context = cxt;
		this.type = type;
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotoLight = ZTypeface.robotoLight(context);
		robotoMedium= ZTypeface.robotoMedium(context);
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
		View view = inflator.inflate(R.layout.timesheet_row_item, null);

		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		TextView tv_totalunit = (TextView) view.findViewById(R.id.tv_totalunit);
		TextView tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
		
		tv_totalprice.setText(""+NorrivexUtil.getPriceFormat(itemsList.get(pos)[4])+" "+NorrivexUtil.getCurrencyCode(context));
		tv_count.setText(itemsList.get(pos)[0]);
		tv_count.setTag(pos);
		
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_date = (TextView)view.findViewById(R.id.tv_date);

		if(pos%2==0){
			view.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbgdark));
		}
		else{
			view.setBackgroundColor(context.getResources().getColor(R.color.timesheet_listbglight));
		}

		// title is filled only for a title containing "-". Other titles leave it empty and take the
		// second branch below.
		String title ="";
		if(itemsList.get(pos)[1].contains("-")){
			title = itemsList.get(pos)[1];
		}

		// Finnish titles: strip the "ta" suffix from the date title
		if(Locale.getDefault().getLanguage().equals("fi")){
			if(!(title.equals(""))){
				// Removes the last "ta", so "ta1-7" becomes "1-7". Titles starting with a digit
				// are kept as they are.
				if(title.startsWith("ta")){
					int ind = title.lastIndexOf("ta");
					titledate = title.substring(0, ind)+title.substring(ind+2, title.length());
					tv_title.setText(titledate);
				}else{
					if(Character.isDigit(title.charAt(0))){
						tv_title.setText(title);
					}else{
						// Removes every "ta" with nothing put in its place: "xta-yta" becomes
						// "x-y".
						titledate = title.replace("ta", "");
						tv_title.setText(titledate);
					}
				}
			}else{
				if(itemsList.get(pos)[1].contains("ta")){
					title = itemsList.get(pos)[1];
					if(title.startsWith("ta")){
						int ind = title.lastIndexOf("ta");
						titledate = title.substring(0, ind)+title.substring(ind+2, title.length());
						tv_title.setText(titledate);
					}else{
						if(Character.isDigit(title.charAt(0))){
							tv_title.setText(title);
						}else{
							// Without a dash, each "ta" becomes a space instead: "xtay" becomes "x
							// y".
							title = itemsList.get(pos)[1].replace("ta", " ");
							tv_title.setText(title);
						}
					}
				}else{
					tv_title.setText(itemsList.get(pos)[1]);
				}
			}
		}else{
			tv_title.setText(itemsList.get(pos)[1]);
		}

		// A null date hides the date field.
		if(itemsList.get(pos)[2]!=null){
			tv_date.setText(itemsList.get(pos)[2]);
		}else{
			tv_date.setVisibility(View.GONE);
		}

		tv_title.setTag(pos);
		tv_date.setTag(pos);
		tv_totalprice.setTag(pos);
		tv_totalunit.setTag(pos);
		tv_count.setTypeface(robotoMedium);
		tv_totalprice.setTypeface(robotoLight);
		tv_date.setTypeface(robotoLight);
		tv_totalunit.setTypeface(robotoMedium);
		tv_title.setTypeface(robotoMedium);
		
		if(type.equalsIgnoreCase("timesheet")){
			tv_totalunit.setVisibility(View.VISIBLE);
			// Hours get an " h" suffix, so "7.5" shows as "7.5 h".
			tv_totalunit.setText(itemsList.get(pos)[3]+" h");
			tv_totalprice.setTypeface(robotoLight);
			// Sizes are in sp: 12 here and 15 for other types.
			tv_totalprice.setTextSize(12);
		}else{
			tv_totalunit.setVisibility(View.GONE);
			tv_totalprice.setTypeface(robotoMedium);
			tv_totalprice.setTextSize(15);
		}
		return view;
	}

	/**
	 * To add new entry at runtime
	 */
	public void addEntry(String[] entry){
		itemsList.add(entry);
		notifyDataSetChanged();
	}

	/**
	 * Returns the list of all rows
	 * @return list of rows.
	 */
	public List<String[]> getStingArray(){
		return itemsList;
	}

	/**
	 * Returns the selected row
	 * @return selected list item.
	 */
	public String[] getSelected(){
		return itemsList.get(mSelected);
	}
}
