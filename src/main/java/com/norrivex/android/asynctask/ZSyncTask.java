/*
 * Replays a stored request in the background: the service gets the parameter list, POST flag and
 * URL given to the constructor. The execute arguments are ignored. The returned text is wrapped in
 * an OK Response and handed to ZSettingsActivity.syncOfflineData, while a progress dialog blocks
 * input.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.vo.Response;

import java.util.List;

import org.apache.http.NameValuePair;

public class ZSyncTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private List<NameValuePair> params;
	/**
	 * Chooses POST or the other request method in syncOfflineRequest. It is fixed at construction.
	 */
	private boolean post = false;
	private String url;

	public ZSyncTask(boolean post, Context ctx, List<NameValuePair> params,
			String url) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.params = params;
		this.post = post;
		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... param) {
		Response<String> response = null;
		try {
			// Any value returned counts as success, including null or an error body. Only an
			// exception produces API_RESULT_ERROR.
			String data = zService.syncOfflineRequest(params, post, url);
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(data);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (pd != null) {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (Exception e) {

				}
			}
		}
		// A context that is not a ZSettingsActivity gets no callback. The result is then dropped
		// after the dialog closes.
		if (ctx instanceof ZSettingsActivity) {
			((ZSettingsActivity) ctx).syncOfflineData(result);
		}
	}

}
