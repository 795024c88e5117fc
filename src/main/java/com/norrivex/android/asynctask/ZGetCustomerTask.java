/*
 * Downloads the full customer list, replaces the local customer table with it, and records when
 * that sync happened. The progress dialog is built and shown in onPreExecute, dismissed and
 * cleared in onPostExecute, and the worker thread does the network fetch, table rewrite and
 * sync-status update in that order. The result is routed to one of several screens by the
 * context's type, and a generic base screen only gets a notification without the data.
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
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;

import java.util.ArrayList;
import java.util.Date;

public class ZGetCustomerTask extends AsyncTask<String, Void, Response<CustomerPOJO>> {
	private ZService zService;
	private Context ctx;
	/**
	 * Each task has its own dialog. The constructor clears it and onPreExecute creates a new one.
	 */
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZGetCustomerTask(Context ctx) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		pd=null;
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		pd.show();
	};

	@Override
	protected Response<CustomerPOJO> doInBackground(String... params) {
		Response<CustomerPOJO> response;
		try {
			CustomerPOJO cPojo = zService.getCustomerList();
			response = new Response<CustomerPOJO>(ZApiUrl.API_RESULT_OK);
			response.setResult(cPojo);
			// The cast assumes getData returns an ArrayList; any other list type throws
			// ClassCastException, which the catch turns into an error response.
			ArrayList<Customer> cList = (ArrayList<Customer>) cPojo.getData();
			// The wipe comes after the fetch has succeeded, so a failed download leaves the old
			// customers in place; each server customer is then inserted one by one.
			dm.wipeTableData(Customer.class);
			for (Customer c : cList) {
				dm.addcustomerList(c);
			}
			// The sync time is stored as epoch milliseconds in decimal text, such as 1700000000000
			// becoming "1700000000000".
			Date d = new Date();
			// A "Customer" status row is updated if present and created otherwise, so at most one
			// row per name is added by this task.
			SyncStatus ss = dm.getSyncStatusByName("Customer");
			if (ss != null) {
				ss.setUpdatedTime(d.getTime() + "");
				dm.updateSyncStatus(ss);
			} else {
				SyncStatus ss1 = new SyncStatus();
				ss1.setApiName("Customer");
				ss1.setUpdatedTime(d.getTime() + "");
				dm.addSyncStatus(ss1);
			}
		} catch (Exception e) {
			// This replaces the OK response built above, so a database failure after a successful
			// fetch is still reported as an error; no result is set on this path.
			response = new Response<CustomerPOJO>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetCustomerTask", e.toString());
		}
		return response;
	}
	@Override
	protected void onPostExecute(Response<CustomerPOJO> result) {
		if(null!=pd && pd.isShowing())
		{
			try
			{
				pd.dismiss();
			}
			catch(Exception E)
			{
			}
		}
		// Checks run top to bottom and the first match wins, with ZTBaseActivity last as the
		// fallback that only gets onCustomerListRecieved.
		if (ctx instanceof ZTimerViewActivity) {
			((ZTimerViewActivity) ctx).postCustomerResponse(result);
		} else if (ctx instanceof ZEventActivity) {
			((ZEventActivity) ctx).getCustomerResponse(result);
		} else if (ctx instanceof ZChooseCustomerActivity) {
			((ZChooseCustomerActivity) ctx).postCustomerResponse(result);
		} else if (ctx instanceof ZTBaseActivity) {
			((ZTBaseActivity)ctx).onCustomerListRecieved();
		}
		pd=null;
	}
}
