/*
 * Loads dashboard figures for a key from the service and caches them locally, replacing the stored
 * dashboard only when the reply has a sum total. The isSync flag decides which callback runs: the
 * base activity's statistics hook during a sync, or the dashboard activity's refresh otherwise.
 * The callback runs before the progress dialog is dismissed.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.Response;

public class ZDashboardTask extends
		AsyncTask<String, Void, Response<Dashboard>> {

	private Context ctx;
	private ZService zService;
	private ZCustomProgressDailogue cd;
	private Dashboard bean;
	private String key;
	private ZDatabaseManager dm;
	private boolean isSync = false;

	public ZDashboardTask(Context ctx,String key, boolean isSync) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		cd = new ZCustomProgressDailogue(this.ctx);
		cd.setCancelable(false);
		this.key = key;
		this.isSync = isSync;
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		cd.show();
	}
	
	@Override
	protected Response<Dashboard> doInBackground(String... arg0) {
		Response<Dashboard> response = null;

		try {
			bean = zService.getDashboard(key);
			response = new Response<Dashboard>(ZApiUrl.API_RESULT_OK);

			// A null bean or a missing sum total keeps the previously cached dashboard, yet the
			// response stays OK with that bean, possibly null, as its result.
			if(bean!= null && bean.getSumTotal()!=null)
			{
				dm.wipeTableData(Dashboard.class);
				dm.addDashboardFields(bean);
			}
			response.setResult(bean);
		} catch (Exception e) {
			response = new Response<Dashboard>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<Dashboard> result) {
		
		// Neither callback receives the response, so success and error reach them the same way.
		if (isSync) {
			if (ctx instanceof ZTBaseActivity) {
				((ZTBaseActivity)ctx).onStatisticsRecieved();
			}
		} else {
			if (ctx instanceof ZDashboardActivity) {
				((ZDashboardActivity)ctx).setDashboard();
			}
		}
		// Exceptions from dismiss are ignored; the callback above has already run.
		if (cd != null && cd.isShowing()) {
			try {
				cd.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
