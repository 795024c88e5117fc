/*
 * Deletes a product by id on a worker thread behind a non-cancelable progress dialog and passes
 * the result back to whichever product or project chooser started it. Offline, the delete endpoint
 * with the id appended is saved as a non-POST offline request and an offline response is returned
 * at once. Online, only the server delete is performed; unlike the expense and mileage deletes, no
 * local database row is removed here, so the database manager serves only the offline queue.
 * Errors are caught and turned into an error response carrying the exception text.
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
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

public class ZDeleteProductTask extends AsyncTask<String, Void, Response<String>> {

	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private String id;
	/**
	 * Used only to store the offline request; product rows are not read or deleted through it.
	 */
	private ZDatabaseManager dm;

	public ZDeleteProductTask(Context ctx, String id) {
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
				oAPI.setUrl(ZApiUrl.REST_PRODUCT_DELETE + id);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
			}
			// The server reply string is passed through unchanged as the response result.
			String result = zService.deleteProduct(id);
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
		// The dialog is dismissed before the callback, and any exception from dismiss is ignored
		// so the callback still runs.
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}
		// ZChooseTaskProductActivity is tested first, so a context matching both types takes that
		// branch; a context of neither type gets no callback.
		if (ctx instanceof ZChooseTaskProductActivity) {
			((ZChooseTaskProductActivity) ctx).postProductDeleteResponse(result, id);
		} else if (ctx instanceof ZChooseProjectActivity) {
			((ZChooseProjectActivity) ctx).postProductDeleteResponse(result, id);
		}
	}

}
