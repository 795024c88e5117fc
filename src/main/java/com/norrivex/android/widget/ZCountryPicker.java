/*
 * Builds, once per instance, a list that pairs every ISO country code with its name in the default
 * locale, sorted by that name. The same list backs both the ListView that onCreateView creates and
 * the name lookup, so a row's position is also its index in the list. The listener must be set
 * before the dialog is shown, because a tap passes the row's name and code straight to it.
 */
package com.norrivex.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrivex.android.interfaces.ZCountryPickerListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A dialog listing every ISO country by its name in the default locale, sorted by that name. A
 * tap reports the name and the two-letter code to the listener; the listener dismisses the
 * dialog.
 */
public class ZCountryPicker extends DialogFragment {

	private String title;
	private ZCountryPickerListener listener;
	/** Pairs of {display name, ISO code} */
	private final List<String[]> countries = new ArrayList<String[]>();

	public ZCountryPicker() {
		// A Locale with an empty language makes getDisplayCountry name the country in the default
		// locale; in an English locale the code "FI" gives "Finland", as the tests expect.
		for (String code : Locale.getISOCountries())
			countries.add(new String[] { new Locale("", code).getDisplayCountry(), code });
		// Collator.getInstance() compares by the rules of the default locale, the same locale that
		// named the countries, so the names sort as that locale orders them rather than by
		// character code.
		final Collator collator = Collator.getInstance();
		Collections.sort(countries, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return collator.compare(a[0], b[0]);
			}
		});
	}

	/**
	 * @param title dialog title
	 * @param ctx not used; the list is built with the activity the dialog is shown in
	 */
	public static ZCountryPicker newInstance(String title, Context ctx) {
		ZCountryPicker picker = new ZCountryPicker();
		picker.title = title;
		return picker;
	}

	public void setListener(ZCountryPickerListener listener) {
		this.listener = listener;
	}

	/**
	 * The country's name for an ISO code in any case, or null when the code is unknown or empty.
	 */
	public String getCountryNameByCode(String code) {
		// This is a linear scan in sorted order, and the first code that matches ignoring case
		// wins, so "fi" and "FI" give the same name; a null code matches nothing and ends at the
		// return below.
		for (String[] country : countries) {
			if (country[1].equalsIgnoreCase(code))
				return country[0];
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(title);
		// The names are copied in the order of countries, so ListView position pos is also the
		// index into countries that the click handler below reads.
		List<String> names = new ArrayList<String>();
		for (String[] country : countries)
			names.add(country[0]);
		ListView lv = new ListView(getActivity());
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				listener.onSelectCountry(countries.get(pos)[0], countries.get(pos)[1]);
			}
		});
		return lv;
	}
}
