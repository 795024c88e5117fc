/*
 * Turns each expense row array into a list row showing vendor, date and two amount lines. getView
 * lays out the shared parts and then calls setAmounts, the one step a subclass replaces to change
 * what the amount lines say.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.zervanttracker.R;

import java.util.List;

/**
 * Expense rows built from string arrays: [0] id, [1] vendor, [2] date, [3] gross price, [4]
 * VAT. Rows take no clicks of their own; the list's item listener handles them and reads the row
 * as the item.
 */
public class ZExpenseListAdapter extends BaseAdapter {

	protected Context context;
	private LayoutInflater inflator;
	private List<String[]> itemsList;
	private Typeface robotoLight, robotoMedium;
	/** Currency symbol shown after the amounts */
	protected String currency;

	/**
	 * @param list rows as described above
	 * @param cxt activity context
	 */
	public ZExpenseListAdapter(List<String[]> list, Context cxt) {
		// The list is kept as given, not copied. Every row needs at least five entries, or getView
		// throws on the index.
		itemsList = list;
		context = cxt;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotoLight = ZTypeface.robotoLight(context);
		robotoMedium = ZTypeface.robotoMedium(context);
		// Read once here, so a later currency change shows only in a new adapter.
		currency = NorrivexUtil.getCurrencyCode(context);
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new row is inflated on every call.
		View view = inflator.inflate(R.layout.timesheet_row_item, parent, false);
		String[] row = itemsList.get(pos);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		TextView tv_totalunit = (TextView) view.findViewById(R.id.tv_totalunit);
		TextView tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
		view.findViewById(R.id.tv_count).setVisibility(View.GONE);

		// Even positions get the dark colour and odd ones the light: rows 0, 2 and 4 are dark.
		view.setBackgroundColor(context.getResources().getColor(
				pos % 2 == 0 ? R.color.timesheet_listbgdark : R.color.timesheet_listbglight));
		tv_title.setText(row[1]);
		tv_date.setText(row[2]);
		// The hook runs before the typefaces are set, so an override need not set any faces.
		setAmounts(row, tv_totalunit, tv_totalprice);
		tv_title.setTypeface(robotoMedium);
		tv_date.setTypeface(robotoLight);
		tv_totalunit.setTypeface(robotoLight);
		tv_totalprice.setTypeface(robotoMedium);
		return view;
	}

	/**
	 * Shows the gross price and, below it, the VAT.
	 */
	protected void setAmounts(String[] row, TextView unit, TextView price) {
		price.setText(row[3] + " " + currency);
		unit.setText(context.getString(R.string.vat) + " " + row[4] + " " + currency);
	}
}
