/*
 * A screen that lists recent activity rows from the local database, each shown as its translation
 * text and a date label. Rows older than seven days show their insert time in the user's default
 * date format; newer rows use ZDateUtil.comparewithCurrentDate. The footer is visible only when
 * the loaded count is a positive multiple of 30. Clicking it runs ZGetRecentActivityTask with the
 * next larger multiple.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.norrivex.android.adapter.ZRecentActivityListAdapter;
import com.norrivex.android.asynctask.ZGetRecentActivityTask;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Date;

public class ZRecentListActivity extends ZTBaseActivity {
	private ListView recentListView;
	private SettingsDefault settingsDefault;
	String defaultdate;
	/**
	 * Page size; both the footer's visibility and the count requested from the task depend on it.
	 */
	private static int DEFAULT_NO_OF_ITEMS = 30;
	/**
	 * The number of rows loaded by setActivityList; zero means nothing was loaded.
	 */
	private int currentItemCount = 0;
	private View footerView;
	private int counter = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recentactivity);
		context = this;
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		recentListView = (ListView) findViewById(R.id.lv_recentlist);
		initBackNav(getResources()
				.getString(R.string.app_allactivities_title));
		footerView = ((LayoutInflater) ZRecentListActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_footer, null, false);

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (currentItemCount > 0
						&& currentItemCount % DEFAULT_NO_OF_ITEMS == 0) {
					// Example: 60 rows gives counter 3, so the task asks for 90. With 45 rows
					// nothing is requested.
					counter = currentItemCount / DEFAULT_NO_OF_ITEMS + 1;
					ZGetRecentActivityTask rt = new ZGetRecentActivityTask(
							ZRecentListActivity.this, counter
									* DEFAULT_NO_OF_ITEMS, false);
					rt.execute(new String(""));
				}
			}
		});

		recentListView.addFooterView(footerView);
		setActivityList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are added.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setActivityList() {
		ZDatabaseManager.init(context);
		ZDatabaseManager dm =  ZDatabaseManager.getInstance();
		// Errors while reading the settings are caught so the list still builds; defaultdate then
		// keeps its earlier value.
		try
		{
			settingsDefault = dm.getAllDefaultSettings()
					.get(0);
			defaultdate = settingsDefault.getDefaultDateValue();
			// When no explicit value is stored, the format code is turned into a Java date
			// pattern, for example "d/m/Y" becomes "d/M/y". Codes not listed pass through
			// unchanged.
			if (TextUtils.isEmpty(defaultdate)) {
				defaultdate = this.settingsDefault.getDefaultDate();
				if (defaultdate.equals("d.m.Y"))
					defaultdate = "d.M.y";
				else if (defaultdate.equals("d/m/Y"))
					defaultdate = "d/M/y";
				else if (defaultdate.equals("Y-n-e"))
					defaultdate = "y-MM-d";
				else if (defaultdate.equals("d M Y"))
					defaultdate = "d MMM y";
			}
		}
		catch(Exception e){}
		ArrayList<String[]> recentList = new ArrayList<String[]>();
		ArrayList<RActivity> rList = (ArrayList<RActivity>) dm
				.getRecentActivity();

		if (rList != null && !rList.isEmpty()) {
			currentItemCount = rList.size();
			for (RActivity ra : rList) {
				Date taskDate1 = ZDateUtil.stringToDate(ra.getInsertTime(),
						"yyyy-MM-dd HH:mm:ss");
				// Rows more than seven days old get an absolute date; recent ones get a label
				// relative to now.
				if (ZDateUtil.daysDiffinday(new Date(), taskDate1) > 7) {

					String date = ZDateUtil
							.dateToString(
									taskDate1,
									defaultdate);
					recentList.add(new String[] { ra.getTranslation(), date });

				} else {

					recentList
							.add(new String[] {
									ra.getTranslation(),
									ZDateUtil
											.comparewithCurrentDate(taskDate1) });

				}

			}

		}
		ZRecentActivityListAdapter adapter = new ZRecentActivityListAdapter(
				getApplicationContext(), recentList);
		// Example: 30 rows show the footer; 29 rows or none hide it.
		if (currentItemCount > 0 && currentItemCount % DEFAULT_NO_OF_ITEMS == 0)
			footerView.setVisibility(View.VISIBLE);
		else
			footerView.setVisibility(View.GONE);

		recentListView.setAdapter(adapter);
	}
}
