/*
 * Downloads every mileage entry, copies the nested customer and project details into flat fields,
 * converts each date, and rewrites the local mileage table with the results. The fetch happens
 * before the table is wiped, and each entry is inserted after its fields and date are filled in.
 * The "Mileage" sync-status row is then stamped with the current time, creating the row if it does
 * not exist. A non-cancelable dialog covers the whole run; onPostExecute delivers the result to
 * the matching screen first and dismisses the dialog after that, and onCancelled dismisses it when
 * the task is cancelled.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZMileageActivity;
import com.norrivex.android.views.ZMileageListActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;

import java.util.ArrayList;
import java.util.Date;

public class ZGetMileageTask extends
		AsyncTask<String, Void, Response<MileagePOJO>> {
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;
	
	

	public ZGetMileageTask(Context ctx) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		pd.show();
	};

	@Override
	protected Response<MileagePOJO> doInBackground(String... params) {
		Response<MileagePOJO> response;
		try {
			MileagePOJO mileagePojo = zService.getMileageList();
			response = new Response<MileagePOJO>(ZApiUrl.API_RESULT_OK);

			// The cast requires an ArrayList; anything else throws before the wipe, leaving the
			// old mileage rows untouched.
			ArrayList<MileagePOJO.Mileage> mileageList = (ArrayList<MileagePOJO.Mileage>) mileagePojo.data;
			dm.wipeTableData(MileagePOJO.Mileage.class);
			for (MileagePOJO.Mileage mileage : mileageList) {
				// Customer and project are checked separately, so a mileage entry with only a
				// project still gets its project id and description.
				if (null != mileage.getCustomer()) {
					mileage.setCustomerID(mileage.getCustomer().getId());
					mileage.setCustomerType(mileage.getCustomer().getCustomerType());
					mileage.setCustomerCName(mileage.getCustomer().getCompanyName());
					mileage.setCustomerFirstName(mileage.getCustomer().getFirstName());
					mileage.setCustomerLastName(mileage.getCustomer().getLastName());
				}
				if (null != mileage.getProject()) {
					mileage.setProjectID(mileage.getProject().getId());
					mileage.setProjectDescription(mileage.getProject()
							.getDescription());
				}
				// Mileage dates carry no time of day: text in yyyy-MM-dd is parsed to millis at
				// the start of that day in the default time zone and reformatted as dd-MMM-yyyy; a
				// failed parse leaves both fields unset and the row is still stored.
				try {
					String stDate = mileage.getDate();
					Date d = ZDateUtil.stringToDate(stDate,
							"yyyy-MM-dd");
					long milli = d.getTime();
					mileage.setTime(milli);
					mileage.setFormattedDate(ZDateUtil.changeDateFormat(stDate,
							"yyyy-MM-dd",
							"dd-MMM-yyyy"));
				} catch (Exception E) {

				}

				dm.addMileage(mileage);
			}
			ArrayList<MileagePOJO.Mileage> mileages=(ArrayList<MileagePOJO.Mileage>)dm.getMileages();
			// The result is the downloaded object, whose entries now carry the flattened fields
			// filled in above.
			response.setResult(mileagePojo);
			Date d = new Date();
			// The sync time is the current epoch milliseconds as decimal text, stored on the
			// single "Mileage" status row.
			SyncStatus ss = dm.getSyncStatusByName("Mileage");
			if (ss != null) {
				ss.setUpdatedTime(d.getTime() + "");
				dm.updateSyncStatus(ss);
			} else {
				SyncStatus ss1 = new SyncStatus();
				ss1.setApiName("Mileage");
				ss1.setUpdatedTime(d.getTime() + "");
				dm.addSyncStatus(ss1);
			}
		} catch (Exception e) {
			// An error at any stage replaces the OK response, so callers never receive an OK
			// response from a partly failed sync; no result is attached.
			response = new Response<MileagePOJO>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetMileages", e.toString());
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<MileagePOJO> result) {
		
		// Routing is by the first matching type; the dashboard and the single-mileage screen get
		// no data and just refresh from their own sources.
		if (ctx instanceof ZMileageListActivity) {
			((ZMileageListActivity) ctx).postMileageResponse(result);
		} else if (ctx instanceof ZDashboardActivity) {
			((ZDashboardActivity)ctx).setDashboard();
		} else if (ctx instanceof ZMileageActivity) {
			((ZMileageActivity)ctx).showUpdatedMileage();
		} else if (ctx instanceof ZTBaseActivity) {
			
		}
		// Dismissal happens after the callback here, so the callback runs while the dialog is
		// still showing.
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception E) {
			}
		}
	}
	
	/**
	 * Needed because a cancelled task skips onPostExecute, which is where the dialog is otherwise
	 * dismissed.
	 */
	@Override
	protected void onCancelled() {
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception E) {
			}
		}
		super.onCancelled();
	}
}
