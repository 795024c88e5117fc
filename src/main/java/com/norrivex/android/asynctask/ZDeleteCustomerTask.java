/*
 * Deletes a customer by id through the service, passing the events flag along with it. Offline,
 * the delete URL with the id and flag embedded is queued as a non-POST offline API row with no
 * parameter rows, and an offline result is returned. No local customer row is removed in this
 * task. A ZChooseCustomerActivity context gets the response together with the id.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

public class ZDeleteCustomerTask extends
		AsyncTask<String, Void, Response<String>> {
	private Context ctx;
	private String id;
	private boolean events;
	private ZService zService;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZDeleteCustomerTask(Context ctx, String id, boolean events) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.id = id;
		this.events = events;
		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... args) {
		Response<String> response = null;

		try {
			if(!NorrivexUtil.checkNetworkStatus(ctx))
			{
				OfflineAPI oAPI=new OfflineAPI();
				// For example, id 42 with events true is queued as REST_CUS_DELETE followed by
				// 42/delevents/true.
				oAPI.setUrl(ZApiUrl.REST_CUS_DELETE+id+"/delevents/"+events);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
			}
			
			String result = zService.deleteCustomer(id, events);

			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
            // On error, the result holds the exception's text instead of a server reply.
            response.setResult(e.toString());

			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}
		// The id is passed back so the activity can tell which customer the response concerns;
		// other contexts get no callback.
		if(ctx instanceof ZChooseCustomerActivity)
	       ((ZChooseCustomerActivity) ctx).postCustomerDeleteResponse(result,id);
	}

}
