/*
 * Fetches the most recent activities, up to a count set by the caller, replaces the stored
 * RActivity rows, and then tells the calling screen to refresh. The dialog is built in the
 * constructor and shown only when showDialog is true. Unlike the other fetch tasks, onPostExecute
 * notifies the screen first and dismisses the dialog afterwards, and it does not pass the response
 * on.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZRecentListActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.Response;

import java.util.ArrayList;

public class ZGetRecentActivityTask extends AsyncTask<String, Void, Response<ArrayList<RActivity>>> {
	/**
	 * The count is passed unchanged to getActivityList.
	 */
	private int count = 0;
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private boolean show = true;
	private ZDatabaseManager dm;

	public ZGetRecentActivityTask(Context context, int nums, boolean showDialog) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		count = nums;
		show = showDialog;
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();

	}

	@Override
	protected void onPreExecute() {
		// When show is false the dialog is never shown, and the isShowing checks in onPostExecute
		// and onCancelled then skip the dismiss.
		if (show)
			pd.show();
	};

	@Override
	protected Response<ArrayList<RActivity>> doInBackground(String... params) {

		Response<ArrayList<RActivity>> response;
		try {
			ArrayList<RActivity> rList = zService.getActivityList(count);
			response = new Response<ArrayList<RActivity>>(ZApiUrl.API_RESULT_OK);
			response.setResult(rList);
			// The wipe runs only after the fetch succeeds, so a failed request keeps the
			// previously stored activities.
			dm.wipeTableData(RActivity.class);
			for(RActivity ra:rList)
			{
				dm.addRecentActivity(ra);
			}
			return response;
		} catch (Exception e) {
			response = new Response<ArrayList<RActivity>>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetProjects", e.toString());

		}

		return response;
	};

	@Override
	protected void onPostExecute(Response<ArrayList<RActivity>> result) {
		// The receiving methods take no argument, so the response, including any error it holds,
		// is never handed to the screen.
		if (ctx instanceof ZRecentListActivity) {
			((ZRecentListActivity) ctx).setActivityList();
		} else if (ctx instanceof ZDashboardActivity) {
			((ZDashboardActivity) ctx).setActivityList();
		} else if(ctx instanceof ZTBaseActivity){
			((ZTBaseActivity) ctx).onActivityListRecieved();
		}

		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}

	};
	
	@Override
	protected void onCancelled() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
		super.onCancelled();
	}
}
