/*
 * Removes one mileage entry by id in the background while a non-cancelable progress dialog is
 * shown, then returns the outcome to the mileage screen. When the network check fails, the delete
 * endpoint plus id is stored as a non-POST offline request, and an offline response comes back
 * without touching the local table. When online, the server delete runs first, and only then is
 * the first local mileage row with that id looked up and deleted. Exceptions at any step are
 * caught and returned as an error response whose result is the exception text.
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
import com.norrivex.android.views.ZMileageActivity;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

/**
 * Async task used to delete mileage from server
 * 
 */
public class ZDeleteMileageTask extends AsyncTask<String, Void, Response<String>> {

	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private String id;
	private ZDatabaseManager dm;

	public ZDeleteMileageTask(Context ctx, String id) {
		zService = ZServiceFactory.getZTService(ctx);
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
	protected Response<String> doInBackground(String... params) {
		Response<String> response;
		try {
			if (!NorrivexUtil.checkNetworkStatus(ctx)) {
				OfflineAPI oAPI = new OfflineAPI();
				// Appending the id to the base URL gives the queued request its full target, for
				// example id "7" becomes REST_MILEAGE_DELETE + "7".
				oAPI.setUrl(ZApiUrl.REST_MILEAGE_DELETE + id);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
			}
			String result = zService.deleteMileage(id);
			// The lookup must return at least one row; an empty list makes get(0) throw, and the
			// delete is reported as an error.
			MileagePOJO.Mileage deletedMileage = dm.getMileageforID(id).get(0);
			dm.deleteMileage(deletedMileage);
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			response.setResult(e.toString());
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		// Exceptions from dismiss are swallowed so the callback below still runs.
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}
		// The callback gets both the response and the id, so the activity can tell which entry the
		// result is for.
		if (ctx instanceof ZMileageActivity) {
			((ZMileageActivity) ctx).postDeleteResponse(result, id);
		}

	}
}
