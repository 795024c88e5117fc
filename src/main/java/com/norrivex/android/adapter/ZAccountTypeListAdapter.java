/*
 * Shows one row per String[] entry, with element 1 as the row's text, and tracks a single selected
 * position that is drawn in light gray. getView stores each row's position as the text view's tag.
 * onClick reads that tag back, records it as the selection and passes it to the host activity's
 * setAccountType, so the adapter must be built with a ZExpenseActivity context.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.zervanttracker.R;

import java.util.List;

public class ZAccountTypeListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<String[]> itemsList;
	private LayoutInflater inflator;
	private Typeface robotoLight;
	private Typeface robotoBold;
	/**
	 * -1 means no row is selected; getView compares each position against this value to pick the
	 * background.
	 */
	private int mSelected = -1 ;
	
	public ZAccountTypeListAdapter(Context ctx,List<String []> accountRows){

		itemsList = accountRows;
		context = ctx;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotoLight = ZTypeface.robotoLight(context);
		robotoBold = ZTypeface.robotoBold(context);

	}
	public void setSelected(int position){
		mSelected = position; 
	}
	public int getSelectedPos(){
		return mSelected;
	}
	@Override
	public int getCount() {

		return itemsList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the row data; callers get the data through getSelected
		// or getStingArray.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is ignored, so no highlight or
		// tag from another position carries over.
		View view = inflator.inflate(R.layout.account_row_item, null);
		
		TextView tvItem = (TextView)view.findViewById(R.id.tvItem);
		tvItem.setTypeface(robotoLight);
		tvItem.setText(itemsList.get(pos)[1]);
		
		// The tag is what lets onClick tell which row was tapped, because this adapter is the
		// single listener for every row.
		tvItem.setTag(pos);
		
		if(mSelected==pos){
			tvItem.setBackgroundColor(Color.LTGRAY);
		}else{
			tvItem.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		itemsList.get(pos)[2].equalsIgnoreCase("0");

		tvItem.setOnClickListener(this);
		

		return view;
	}
	public void addEntry(String[] row){
		itemsList.add(row);
		notifyDataSetChanged();
	}

	public List<String[]> getStingArray(){
		return itemsList;
	}
	public String[] getSelected() {
		// Call this only after a selection: while mSelected is still -1, get(-1) throws
		// IndexOutOfBoundsException.
		return itemsList.get(mSelected);
	}
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.tvItem :

			// The tag was set from an int in getView, so its string form parses back to the same
			// position, e.g. "3" gives 3.
			int pos = Integer.parseInt(v.getTag().toString());
			mSelected = pos;
			// Only the tapped view is recolored here; a previously highlighted row keeps its gray
			// until the list redraws it against the new mSelected.
			v.setBackgroundColor(Color.LTGRAY); 
			((ZExpenseActivity)context).setAccountType(mSelected);
			break;
		}
	}
}
