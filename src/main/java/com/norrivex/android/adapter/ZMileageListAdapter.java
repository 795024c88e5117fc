/*
 * Shows mileage rows in the expense row layout and changes only the two amount lines.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norrivex.zervanttracker.R;

import java.util.List;

/**
 * Mileage rows built from string arrays: [0] unused, [1] route, [2] date, [3] distance in km, [4]
 * total. Laid out like the expense rows.
 */
public class ZMileageListAdapter extends ZExpenseListAdapter {

	public ZMileageListAdapter(List<String[]> list, Context cxt) {
		super(list, cxt);
	}

	/**
	 * Shows the total and, below it, the distance.
	 */
	@Override
	protected void setAmounts(String[] row, TextView unit, TextView price) {
		// The total goes in the price field and the distance, with its km label, in the unit field
		// where expenses show VAT.
		price.setText(row[4] + " " + currency);
		unit.setText(row[3] + " " + context.getString(R.string.km));
	}
}
