/*
 * Fetches the user's current settings, replaces the local currency and vehicle tables with the
 * fetched values, then notifies the dashboard or base activity. After notifying, and only while
 * its dialog is still showing, it collects vehicle names from the local table and starts a
 * ZMileageTask with them before closing the dialog.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.Currency;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.UserSettings;
import com.norrivex.android.vo.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class ZCurrentSettingsTask extends
		AsyncTask<String, Void, Response<UserSettings>> {
	
	private Context ctx;
	private ZService zService;
	private ZCustomProgressDailogue cd;
	private UserSettings bean;
	private ZDatabaseManager dm;
	
	public ZCurrentSettingsTask(Context ctx,String key) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		cd = new ZCustomProgressDailogue(this.ctx);
		cd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		// The dialog is rebuilt only if it has been cleared; the constructor normally creates it.
		if (cd == null) {
			cd = new ZCustomProgressDailogue(this.ctx);
			cd.setCancelable(false);
		}
		cd.show();
	}
	
	@Override
	protected Response<UserSettings> doInBackground(String... arg0) {
		Response<UserSettings> response = null;

		try {
			bean = zService.getCurrentSettings();
			ArrayList<Vehicle> vList = bean.getData().getvList();
			response = new Response<UserSettings>(ZApiUrl.API_RESULT_OK);
			
			// The vehicle list is read before this wipe, so a reply without data fails before any
			// table is cleared; once cleared, both tables are refilled from this reply only.
			dm.wipeTableData(Currency.class);
			dm.wipeTableData(Vehicle.class);
			
			for(Vehicle v:vList)
				dm.addVehicle(v);
				
			dm.addCurrencyFields(bean.getData().getCurrency());
			
			response.setResult(bean);
		} catch (Exception e) {
			response = new Response<UserSettings>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<UserSettings> result) {
		ArrayList<String> vhName = new ArrayList<String>();
		// The activity is notified on success and on error alike, and it receives no response
		// object.
		if (ctx instanceof ZDashboardActivity) {
			((ZDashboardActivity)ctx).onConfigRecieved();
		} else if (ctx instanceof ZTBaseActivity) {
			((ZTBaseActivity)ctx).onSettingsRecieved();
		}
		if (cd != null && cd.isShowing()) {
			try {
				// Names come from the local table, so after a failed fetch the mileage task gets
				// the vehicles stored earlier.
				List<Vehicle> vList = dm.getVehicle();			
				for (Vehicle vh : vList){
			    	vhName.add(vh.getName());
				}
				ZMileageTask ct = new ZMileageTask(ctx,vhName);
				ct.execute(new String());
			     		
				cd.dismiss();
			    }  catch (Exception e) {
				}
			}
		}
}
