/*
 * Creates or updates a product on the server behind a non-cancelable progress dialog. Without a
 * network, the request and each of its parameters are stored as offline API rows and an offline
 * result is returned. Online, the data object of the JSON reply is mapped to a Product and kept in
 * a field. That product is then inserted locally or, for an update, written over the local row
 * with the same id. When done, a shared flag on ZTBaseActivity is set and a ZProductActivity
 * context gets the response.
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
import com.norrivex.android.views.ZProductActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.Response;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ZCreateProductTask extends
		AsyncTask<String, Void, Response<String>> {
	private Context ctx;
	private List<NameValuePair> params;
	private ZCustomProgressDailogue pd;
	private ZService zService;
	private ZDatabaseManager dm;
	private boolean update = false;
	/**
	 * Filled from the server reply in doInBackground.
	 */
	Product newProduct;

	public ZCreateProductTask(Context ctx, List<NameValuePair> params,
			boolean update, Product product) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.params = params;
		this.update = update;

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

				if(!update)
				{
					oAPI.setUrl(ZApiUrl.REST_PRODUCT_CREATE);
				}
				else
				{
					oAPI.setUrl(ZApiUrl.REST_PRODUCT_UPDATE);
				}
				
				oAPI.setMethodPost(true);
				// Row id that ties the queued parameter rows to this request.
				long id=dm.addOfflineAPI(oAPI);
				
				for (NameValuePair nv : params )
				{
					OfflineAPIParams oParams=new OfflineAPIParams();
					oParams.setApiID(id);
					oParams.setKey(nv.getName());
					oParams.setValue(nv.getValue());

					dm.addOfflineAPIParams(oParams);
				}

				// While offline, no local product row is written; only the queued request remains.
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));

			}

			String result = zService.createProduct(params,update);

			JSONObject jobject = new JSONObject(result);
			// A reply without a data key throws and becomes an error response.
			String data = jobject.get("data").toString();
			ObjectMapper objectMapper = new ObjectMapper();

			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createJsonParser(data);
			newProduct = objectMapper.readValue(jp, Product.class);

			if(!update)
			{
				dm.addProduct(newProduct);
			}else
			{
				// Copies the local key pid of the row matching the server id so updateProduct
				// overwrites that row; if no local row has the id, get(0) throws and an error
				// response is returned.
				Product prod=dm.getProducts("id",newProduct.getId()).get(0);
				newProduct.setPid(prod.getPid());
				dm.updateProduct(newProduct);
			}

			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);

		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (pd != null && pd.isShowing()) {
			try {
				// The flag is set only while the dialog is still showing, and it is set whether
				// the request succeeded, failed or was queued offline.
				ZTBaseActivity.ProductAdded=true;
				pd.dismiss();
			} catch (Exception e) {
			}
		}


		if (ctx instanceof ZProductActivity) {
                ((ZProductActivity) ctx).postResponse(result);
		}
	}

}
