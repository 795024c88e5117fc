/*
 * Creates or updates a customer. With a network it sends the form parameters to the server;
 * without one it stores them as a queued offline request. When online, the reply's data object is
 * mapped to a Customer and written locally: it is inserted on create and overwrites the matching
 * row on update. The progress dialog covers the background step, and the Response then goes to a
 * customer activity.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.Response;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ZCreateCustomerTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private ZCustomProgressDailogue pd;
	private Context ctx;
	private List<NameValuePair> params;
	private boolean update=false;
	private ZDatabaseManager dm;

	/**
	 * The update flag picks both the endpoint and whether the local row is inserted or
	 * overwritten.
	 */
	public ZCreateCustomerTask(Context context,
			List<NameValuePair> params,boolean update,Customer customer) {
		zService = ZServiceFactory.getZTService(context);
		ctx = context;
		this.params = params;
		this.update=update;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm=ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {

		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... params) {
		try {
			// Offline: queue the request for later upload
			if(!NorrivexUtil.checkNetworkStatus(ctx)){
				OfflineAPI oAPI=new OfflineAPI();
				if (!update) {
					oAPI.setUrl(ZApiUrl.REST_CUS_CREATE);
				} else {
					oAPI.setUrl(ZApiUrl.REST_CUS_UPDATE);
				}
				oAPI.setMethodPost(true);
			// The queued request's row id links each parameter row to it; each name/value pair
			// becomes one key/value row, in list order.
			long id=dm.addOfflineAPI(oAPI);
			for(NameValuePair nv:this.params){
				OfflineAPIParams oParams=new OfflineAPIParams();
				oParams.setApiID(id);
				oParams.setKey(nv.getName());
				oParams.setValue(nv.getValue());
				dm.addOfflineAPIParams(oParams);
			}
			// API_RESULT_OFFLINE tells the caller the request was queued, not sent, and no network
			// call is made.
			return new Response<String>(ZApiUrl.API_RESULT_OFFLINE,new Error("No network"));
			}
			String result;
			if (!update) {
				result = zService.createCustomer(this.params);
			} else {
				result = zService.updateCustomer(this.params);
			}
			// The reply must have a data member, whose text Jackson then maps to a Customer; a
			// missing data key makes get throw, which returns the error response.
			JSONObject jobject = new JSONObject(result);
			String data=jobject.get("data").toString();
			ObjectMapper objectMapper = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createJsonParser(data);
			Customer newCustomer=objectMapper.readValue(jp, Customer.class);
			if(!update)
				dm.addcustomerList(newCustomer);
			else{
				// On update, the local row with the same server id supplies its local cid and
				// address id, so the overwrite targets the existing rows; if there is no local
				// match, get(0) throws and the error response is returned.
				Customer cust= dm.getcustomer("id", newCustomer.getId()).get(0);
				newCustomer.setCid(cust.getCid());
				newCustomer.getAddress().setId(cust.getAddress().getId());
				dm.updateCustomerList(newCustomer);
			}
			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_OK);
			// On success the result is the raw server reply, not the parsed customer.
			response.setResult(result);
			return response;
		} catch (Exception e) {
			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			// On error the result holds the exception's text.
			response.setResult(e.toString());
			e.printStackTrace();
			return response;
		}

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
		// Only a customer activity receives the response.
		if(ctx instanceof ZCustomerActivity){ ((ZCustomerActivity)ctx).postResponse(result); }

	}

}
