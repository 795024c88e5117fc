/*
 * Downloads the product list on a background thread, replaces the stored products with the active
 * ones, records the sync time under "Product", and hands the response to the screen that started
 * the task. onPreExecute shows a progress dialog on the UI thread, and doInBackground makes the
 * network call and does every database write. onPostExecute, or onCancelled if the task is
 * cancelled, then dismisses the dialog. The context given to the constructor serves both as the
 * dialog's context and as the callback target, so a result is delivered only when it is one of the
 * activity types checked in onPostExecute.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;

import java.util.ArrayList;
import java.util.Date;

public class ZGetProductsTask extends AsyncTask<String, Void, Response<ProductPOJO>> {
	private ZService zService;
	private Context ctx;
	/**
	 * Each task has its own dialog; the constructor and both completion callbacks reset it to null.
	 */
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZGetProductsTask(Context context) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = null;
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built here rather than in the constructor, so a new one is created each
		// time the task runs; setCancelable(false) keeps the back button from closing it while the
		// request is running.
		pd = new ZCustomProgressDailogue(ctx);

		pd.setCancelable(false);
		pd.show();
	};

	@Override
	protected Response<ProductPOJO> doInBackground(String... params) {

		Response<ProductPOJO> response;
		try {
			// The OK response is built before the database writes, so an exception from the fetch,
			// the cast or any database call replaces it with the error response from the catch
			// block.
			ProductPOJO productPojo = zService.getProductList();
			response = new Response<ProductPOJO>(ZApiUrl.API_RESULT_OK);
			response.setResult(productPojo);
			// The cast expects data to be an ArrayList, and a list of any other type throws
			// ClassCastException, which is reported as an error.
			ArrayList<Product> productList = (ArrayList<Product>) productPojo.data;


			// The wipe comes after the fetch, so a failed request leaves the old rows in place.
			dm.wipeTableData(Product.class);
			for (Product p : productList) {
				// Inactive products are skipped, so a server list of 5 with 2 inactive stores 3
				// rows, while the response still carries all 5.
				if(!p.isInactive())
				dm.addProduct(p);
			}
			// The sync time is stored as epoch milliseconds in string form, and the existing
			// "Product" row is updated if there is one, so only one row is kept per API name.
			Date d=new Date();
			SyncStatus ss=dm.getSyncStatusByName("Product");
			if(ss!=null)
			{
				ss.setUpdatedTime(d.getTime()+"");
				dm.updateSyncStatus(ss);
			}else{
				ss=new SyncStatus();
				ss.setApiName("Product");
				ss.setUpdatedTime(d.getTime()+"");
				dm.addSyncStatus(ss);
			}

		} catch (Exception e) {
			response = new Response<ProductPOJO>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetProjects", e.toString());

		}

		return response;
	};

	@Override
	protected void onPostExecute(Response<ProductPOJO> result) {
		// Any exception from dismiss is ignored, so a dialog whose window has already gone cannot
		// stop the result from being delivered.
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}

		// The first matching type wins, and ZTBaseActivity, checked last, receives only a
		// notification without the response.
		if (ctx instanceof ZTimerViewActivity) {
			((ZTimerViewActivity) ctx).getProductResponse(result);
		} else if(ctx instanceof ZEventActivity){
			((ZEventActivity) ctx).getProductResponse(result);
		} else if(ctx instanceof ZChooseProjectActivity){
			((ZChooseProjectActivity) ctx).getProductResponse(result);
		} else if(ctx instanceof ZChooseTaskProductActivity){
			((ZChooseTaskProductActivity)ctx).getProductResponse(result);
		} else if(ctx instanceof ZChooseProjectActivity){
			((ZChooseProjectActivity) ctx).getProductResponse(result);
		} else if(ctx instanceof ZTBaseActivity){
			((ZTBaseActivity) ctx).onProductsListRecieved();
		}
		pd = null;
	};
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancellation, so no screen callback
		// runs in that case.
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
		pd = null;
		super.onCancelled();
	}
}
