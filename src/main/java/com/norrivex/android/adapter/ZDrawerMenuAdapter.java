/*
 * Fills the navigation drawer with one row per menu string and picks each row's icon by its
 * position, from 0 to 6. Row 6 also shows the number of stored OfflineAPI entries read from the
 * database, and the count stays hidden when there are none. The order of the items passed in must
 * therefore match the order of the icon switch, and addEntry appends a string and refreshes the
 * list.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.List;

public class ZDrawerMenuAdapter extends BaseAdapter {

	private Typeface robotoRegular;
	private ZDatabaseManager dm;
	private LayoutInflater inflator;
	private List<String> menuItems;

	public ZDrawerMenuAdapter(Context context, List<String> items) {

		menuItems = items;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotoRegular = ZTypeface.robotoRegular(context);
		ZDatabaseManager.init(context);
		// The database handle is used only to count stored OfflineAPI entries for row 6.
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	public int getCount() {

		return menuItems.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and the count starts out invisible, so only row 6
		// can ever show a number.
		View view = inflator.inflate(R.layout.drawer_list_item, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.drawerItemTitle);
		tvTitle.setTypeface(robotoRegular);

		TextView tvCount = (TextView) view.findViewById(R.id.tv_offlineCount);
		tvCount.setVisibility(View.INVISIBLE);

		tvTitle.setTypeface(robotoRegular);
		ImageView im = (ImageView) view.findViewById(R.id.drawerItemIcon);
		tvTitle.setText(menuItems.get(pos));

		// Icons follow the position, not the title text. A position above 6 matches no case, so no
		// icon is set for it here.
		switch(pos){

		case 0: 
			im.setBackgroundResource(R.drawable.sidemenudashboard);

			break;
		case 1: 
			im.setBackgroundResource(R.drawable.sidemenutimer);

			break;
		case 2: 
			im.setBackgroundResource(R.drawable.sidemenutimesheet);

			break;
		case 3: 
			im.setBackgroundResource(R.drawable.sidemenuother);

			break;
		case 4: 
			im.setBackgroundResource(R.drawable.sidemenuexpenses);

			break;
		case 5: 
			im.setBackgroundResource(R.drawable.sidemenumileage);

			break;
		case 6: 
			im.setBackgroundResource(R.drawable.sidemenusettings);
			// The count is queried each time row 6 is drawn, so it reflects the current table;
			// with 3 stored entries the badge reads "3".
			ArrayList<OfflineAPI> oaList = (ArrayList<OfflineAPI>) dm.getOfflineAPI();
			if(oaList!=null && !oaList.isEmpty()){
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(oaList.size()+"");
			}
			break;
		}


		return view;
	}





	/**
	 * Items appended beyond index 6 get a title but no icon, because getView has no case for their
	 * positions.
	 */
	public void addEntry(String item) {

		menuItems.add(item);
		notifyDataSetChanged();
	}

	public List<String> getStingArray() {

		return menuItems;
	}

}
