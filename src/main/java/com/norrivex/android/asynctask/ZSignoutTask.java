/*
 * Sends a logout request off the UI thread while a non-cancelable progress dialog is shown, then
 * reports the outcome. The service reply is kept in a field, so onPostExecute can pass both the
 * raw reply and the Response status to the settings screen. It then closes the timesheet screen if
 * its static instance is set.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZTimesheetActivity;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;

public class ZSignoutTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order.
	 */
	private ResponseData bean;
	private Context ctx;
	private ZCustomProgressDailogue cd;

	public ZSignoutTask(Context ctx) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		cd = new ZCustomProgressDailogue(this.ctx);
		cd.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		cd.show();
	}

	@Override
	protected Response<String> doInBackground(String... param) {
		Response<String> response = null;
		try {
			bean = zService.logout();
			// Success needs a non-null reply whose ok text is "true" in any letter case. An
			// exception thrown here, such as from a null ok value, is caught below as an error.
			if (bean != null && bean.getOk().equalsIgnoreCase("true")) {
				response = new Response<String>(ZApiUrl.API_RESULT_OK);
			} else {
				response = new Response<String>(ZApiUrl.API_RESULT_ERROR);
			}
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		// Dismiss is wrapped in try/catch, so a failure to close the dialog does not stop the
		// callbacks below.
		if (cd != null) {
			if (cd.isShowing()) {
				try {
					cd.dismiss();
				} catch (Exception e) {

				}
			}
		}
		// Only a ZSettingsActivity context gets the callback. Any other context gets no report,
		// though the timesheet step below still runs.
		if (ctx instanceof ZSettingsActivity) {
			((ZSettingsActivity) ctx).navigateOnLogout(bean, result);
		}
		// ZTimesheetActivity.instance is a static reference. When it is set, the timesheet screen
		// is finished after every logout attempt, whether it succeeded or failed.
		if(ZTimesheetActivity.instance != null){
			try {
				ZTimesheetActivity.instance.finish();
			} catch(Exception e){
				
			}
		}
	}
}
