/*
 * Fetches the timesheet events, replaces the stored Event rows when the server returns a list,
 * records the sync time under "Events", and tells the calling screen. The dialog is built in the
 * constructor, shown in onPreExecute, and dismissed in onPostExecute or onCancelled. The response
 * holds only a status and is handed to ZTimesheetActivity alone; the other screens get a call with
 * no argument.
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
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.views.ZTimesheetActivity;
import com.norrivex.android.views.ZTimesheetDetails;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;

import java.util.ArrayList;
import java.util.Date;

public class ZGetTimesheetTask extends AsyncTask<String, Void, Response<ProjectsPojo>> {
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;

	private ZDatabaseManager dm;

	public ZGetTimesheetTask(Context context, String timesheet) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {

		// The dialog is shown on every run, as this task has no option to hide it.
		pd.show();
	};

	@Override
	protected Response<ProjectsPojo> doInBackground(String... params) {

		Response<ProjectsPojo> response;
		try {
			ArrayList<Event> eList = zService.getTimesheet();
			// setResult is never called, so an OK response carries only the status.
			response = new Response<ProjectsPojo>(ZApiUrl.API_RESULT_OK);
			// A null list leaves the stored events in place, while an empty list wipes them and
			// adds nothing. In both cases the code continues to the sync-time update.
			if (eList != null) {
				dm.wipeTableData(Event.class);

				for (Event event : eList) {
					dm.addEvent(event);
				}
			}
			// The "Events" sync time is refreshed whenever the fetch did not throw, even when the
			// list was null.
			Date d = new Date();
			SyncStatus ss = dm.getSyncStatusByName("Events");
			if (ss != null) {
				ss.setUpdatedTime(d.getTime() + "");
				dm.updateSyncStatus(ss);
			} else {
				ss = new SyncStatus();
				ss.setApiName("Events");
				ss.setUpdatedTime(d.getTime() + "");
				dm.addSyncStatus(ss);
			}

		} catch (Exception e) {
			response = new Response<ProjectsPojo>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("getTimesheet", e.toString());

		}

		return response;
	};

	@Override
	protected void onCancelled() {
		// Any exception from dismiss is ignored, so cancelling after the window has gone does not
		// crash.
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Response<ProjectsPojo> result) {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
		// The first matching type wins, and only ZTimesheetActivity receives the response itself.
		if (ctx instanceof ZTimesheetActivity) {
			((ZTimesheetActivity) ctx).postEventsListResponse(result);
		} else if (ctx instanceof ZTimesheetDetails) {
			((ZTimesheetDetails) ctx).initLayout();
		} else if (ctx instanceof ZEventActivity) {
			((ZEventActivity) ctx).onUpdatedDataRecieved();
		} else if (ctx instanceof ZTBaseActivity) {
			((ZTBaseActivity) ctx).onUninvoicedDataRecieved();
		}
	};
}
