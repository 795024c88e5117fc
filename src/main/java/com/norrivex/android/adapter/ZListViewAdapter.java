/*
 * Shows a plain list of strings, one text row each, all in the single typeface given to the
 * constructor.
 */
package com.norrivex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivex.zervanttracker.R;

import java.util.List;

/**
 * Shows one text row per string. Rows take no clicks of their own; callers listen on the
 * ListView, and a position is the index in the list, which is never changed here.
 */
public class ZListViewAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself and is read on each call, so notifyDataSetChanged is needed
	 * after it changes.
	 */
	private List<String> itemsList;
	private LayoutInflater inflator;
	private Typeface typeface;

	public ZListViewAdapter(Context context, List<String> items, Typeface typeface) {
		this.itemsList = items;
		this.typeface = typeface;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Recycled rows are reused, so text and typeface are set again on every call to overwrite
		// what the row showed before.
		View view = convertView != null ? convertView : inflator.inflate(R.layout.account_row_item, parent, false);
		TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
		tvItem.setTypeface(typeface);
		tvItem.setText(itemsList.get(pos));
		return view;
	}
}
