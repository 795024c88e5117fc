/*
 * Sends the chosen language to the server on a background thread and wraps either the reply text
 * or the exception text in a Response. No UI callbacks are overridden, so the dialog built in the
 * constructor is never shown here, and the result is only available through AsyncTask's get.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.vo.Response;

public class ZSetLanguageTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private Context ctx;
	private String lang;
	private ZCustomProgressDailogue pd;
	
	public ZSetLanguageTask(Context context,String language) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		this.lang=language;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
	}

	@Override
	protected Response<String> doInBackground(String... params) {

		Response<String> response;
		try {
			String result = zService.setLanguage(lang);
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			// On failure the result holds e.toString(), so callers must check the status rather
			// than the result text to tell success from failure.
			response.setResult(e.toString());
			e.printStackTrace();
		}

		return response;
	};

	
}
