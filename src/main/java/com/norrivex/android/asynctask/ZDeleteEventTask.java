/*
 * Deletes one event by id on the server and then removes its local row, behind a non-cancelable
 * progress dialog. Offline, only the delete URL with the id appended is queued as a non-POST
 * offline request, the local event stays, and an offline result is returned. The response and the
 * id go to a ZEventActivity context.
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
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

public class ZDeleteEventTask extends
		AsyncTask<String, Void, Response<String>> {
	private Context ctx;
	private String id;
	private ZService zService;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZDeleteEventTask(Context ctx, String id) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.id = id;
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
				// For example, id 7 is queued as REST_EVENT_DELETE followed by 7; no parameter
				// rows are added.
				oAPI.setUrl(ZApiUrl.REST_EVENT_DELETE+id);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
			}

			String result = zService.deleteEvent(id);
			// The local delete runs only after the service call returns; if no local event has
			// this id, get(0) throws and the response is an error after the server call has
			// already been made.
			Event event = dm.getEvents("id", id).get(0);
			dm.deleteEvent(event);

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
		// Other contexts get no callback, though the dialog has still been dismissed.
		if(ctx instanceof ZEventActivity)
	       ((ZEventActivity) ctx).deleteResponse(result,id);
	}

}
