/*
 * Uploads one local file on a background thread and returns the server's id for it. It first
 * checks the network, then reads the file and calls the service's UploadFile with the path. It
 * then takes data.id out of the JSON reply. The expense or settings screen receives the Response,
 * with the id as its result, after the non-cancelable progress dialog is dismissed.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.vo.Response;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZUploadFileTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private ArrayList<NameValuePair> params;
	private String filePath;

	public ZUploadFileTask(Context ctx, String filePath) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		params = new ArrayList<NameValuePair>();
		this.filePath = filePath;
		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... param) {
		Response<String> response = null;
		try {
			// When offline it returns API_RESULT_OFFLINE early, without touching the file.
			// onPostExecute still dismisses the dialog and delivers this status.
			boolean isNetwork = NorrivexUtil.checkNetworkStatus(ctx);
			if (!isNetwork) {
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE,
						new Error("No network"));
			}
			File file = new File(filePath);
			// Sized from the file's length cast to int. A missing file has length 0, and
			// FileInputStream then throws, which ends in API_RESULT_ERROR.
			byte[] bytes = new byte[(int) file.length()];

			FileInputStream fis = new FileInputStream(file);
			fis.read(bytes);
			fis.close();
			params.add(new BasicNameValuePair("datafile", filePath));
			String jsonResult = zService.UploadFile(filePath);
			// The reply must look like {"data": {"id": ...}}. data is turned into text and parsed
			// again, so it must itself be a JSON object. A missing key throws JSONException, which
			// becomes API_RESULT_ERROR.
			JSONObject jobject = new JSONObject(jsonResult);
			String dataStr = jobject.get("data").toString();
			JSONObject jobject2 = new JSONObject(dataStr);
			String fileId = "";
			if (jobject2 != null) {
				fileId = jobject2.get("id").toString();
			}
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			// The id is stored as text, for example "42" for a numeric id of 42.
			response.setResult(fileId);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		Log.d("test", ">>>>>>>>>>>>" + response);
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		Log.d("test", ">>>>>>>>>>>>" + result);
		if (pd != null) {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (Exception e) {

				}
			}
		}
		// ZExpenseActivity is checked first. A context that is neither screen gets no callback.
		if (ctx instanceof ZExpenseActivity) {
			((ZExpenseActivity) ctx).uploadFileResponse(result);
		} else if (ctx instanceof ZSettingsActivity) {
			((ZSettingsActivity) ctx).uploadFileResponse(result);
		}
	}
}
