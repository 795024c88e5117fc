/*
 * Logs in with the first two execute parameters, classifies the server reply as OK or error, and
 * passes both the reply bean and the response to the sign-in or dashboard screen. The progress
 * dialog lives in a static field: it is created in onPreExecute and dismissed and cleared in
 * onPostExecute. The bean is set in doInBackground and read in onPostExecute, so the two callbacks
 * share it.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZSigninActivity;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;

public class ZSigninTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private Context ctx;
	/**
	 * The field is static, so all instances share one slot; each constructor clears it and each
	 * onPreExecute replaces it, so only the latest task's dialog can be reached.
	 */
	public static ZCustomProgressDailogue cd;
	private ResponseData bean;

	public ZSigninTask(Context context) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		cd = null;
	}

	@Override
	protected void onPreExecute() {
		cd = new ZCustomProgressDailogue(ctx);
		cd.setCancelable(false);
		cd.show();
	};

	
	@Override
	protected Response<String> doInBackground(String... params) {

		Response<String> response;
		try {
			// At least two params are required, since fewer throw and are reported as an error.
			// The run is OK only when the bean is non-null and getOk equals "true" in any letter
			// case. Any other non-null bean gives an error without an exception, and a null getOk
			// throws and is caught.
			bean = zService.login(params[0], params[1]);
			if (bean!=null && bean.getOk().equalsIgnoreCase("true")) {
				response = new Response<String>(ZApiUrl.API_RESULT_OK);
			} else {
				response = new Response<String>(ZApiUrl.API_RESULT_ERROR);
			}
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}

		return response;
	};

	@Override
	protected void onPostExecute(Response<String> result) {

		
		if (cd != null && cd.isShowing()) {
			try {
				cd.dismiss();
			} catch (Exception e) {

			}
		}
		// The bean may be null here, whether the login threw or returned nothing, and both screens
		// receive it together with the response.
		if(ctx instanceof ZSigninActivity){
		((ZSigninActivity) ctx).validateLogin(bean, result);
		}else if(ctx instanceof ZDashboardActivity){
			((ZDashboardActivity) ctx).validateLogin(bean, result);
		}
		// Clearing the static field after dismissal leaves no dialog reachable from the class once
		// sign-in ends.
		cd = null;
	};
}
