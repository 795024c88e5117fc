/*
 * Fetches all expenses from the server, flattens each expense's nested customer, project,
 * attachment and account objects into plain id and name fields, and stores the rows after clearing
 * the local expense table. Each expense's date text is also parsed into epoch milliseconds and a
 * display string, and a parse failure skips only those two fields. After the loop, the "Expense"
 * sync-status row gets the current time, creating the row if needed. A non-cancelable dialog is
 * shown from onPreExecute until onPostExecute or onCancelled, and the response is routed by
 * context type to the list screen, the single-expense screen or the base screen.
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
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.views.ZExpenseListActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;

import java.util.ArrayList;
import java.util.Date;

public class ZGetExpenseTask extends
		AsyncTask<String, Void, Response<ExpensePOJO>> {
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZGetExpenseTask(Context ctx) {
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
	protected Response<ExpensePOJO> doInBackground(String... params) {
		Response<ExpensePOJO> response;
		try {
			ExpensePOJO expensePojo = zService.getExpenseList();
			response = new Response<ExpensePOJO>(ZApiUrl.API_RESULT_OK);

			// The data field is cast to ArrayList; a different list type throws here, before the
			// wipe, so the stored expenses stay intact.
			ArrayList<ExpensePOJO.Expenses> eList = (ArrayList<ExpensePOJO.Expenses>) expensePojo.data;
			dm.wipeTableData(ExpensePOJO.Expenses.class);
			for (ExpensePOJO.Expenses ep : eList) {
				// Project fields are copied only inside the customer check, so an expense with a
				// project but no customer keeps its project id and description unset.
				if (null != ep.getCustomer()) {
					ep.setCustomerType(ep.getCustomer().getCustomerType());
					ep.setCustomerCName(ep.getCustomer().getCompanyName());
					ep.setCustomerID(ep.getCustomer().getId());
					ep.setCustomerFirstName(ep.getCustomer().getFirstName());
					ep.setCustomerLastName(ep.getCustomer().getLastName());

					if (null != ep.getProject()) {
						ep.setProjectID(ep.getProject().getId());
						ep.setProjectDescription(ep.getProject()
								.getDescription());
					}
				}
				if(null!=ep.getAttachment()){
					ep.setAttachmentID(ep.getAttachment().getId());
					ep.setAttachmentName(ep.getAttachment().getName());
				}
				if(null!=ep.getSourceAccount()){
					ep.setSourceAccountID(ep.getSourceAccount().getId());
				}
				if(null!=ep.getTargetAccount()){
					ep.setTargetAccountID(ep.getTargetAccount().getId());
				}
				// A date in yyyy-MM-dd HH:mm:ss becomes epoch millis in time and dd-MMM-yyyy text
				// in formattedDate; any failure, including a null date, is swallowed and the
				// expense is still saved without these fields.
				try {
					String stDate = ep.getDate();
					Date d = ZDateUtil.stringToDate(stDate,
							"yyyy-MM-dd HH:mm:ss");
					long milli = d.getTime();
					ep.setTime(milli);
					ep.setFormattedDate(ZDateUtil.changeDateFormat(stDate,
							"yyyy-MM-dd HH:mm:ss",
							"dd-MMM-yyyy"));
				} catch (Exception E) {

				}

				dm.addExpenses(ep);
			}
			// The result is set only after every row has been stored, so callers see the same
			// expense objects that now carry the flattened fields.
			response.setResult(expensePojo);
			Date d = new Date();
			SyncStatus ss = dm.getSyncStatusByName("Expense");
			// One sync-status row per name: the existing "Expense" row is updated, otherwise a new
			// one is added with the time as millisecond text.
			if (ss != null) {
				ss.setUpdatedTime(d.getTime() + "");
				dm.updateSyncStatus(ss);
			} else {
				SyncStatus ss1 = new SyncStatus();
				ss1.setApiName("Expense");
				ss1.setUpdatedTime(d.getTime() + "");
				dm.addSyncStatus(ss1);
			}
		} catch (Exception e) {
			// Any exception from the fetch, cast or database work replaces the OK response with an
			// error response that has no result set.
			response = new Response<ExpensePOJO>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetExpenses", e.toString());
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<ExpensePOJO> result) {
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception E) {
			}
		}
		// First match wins: the list screen gets the full response, the single-expense screen is
		// told to refresh, and the base screen is only notified.
		if (ctx instanceof ZExpenseListActivity) {
			((ZExpenseListActivity) ctx).postExpenseResponse(result);
		} else if (ctx instanceof ZExpenseActivity) {
			((ZExpenseActivity) ctx).showUpdatedExpense();
		} else if (ctx instanceof ZTBaseActivity) {
			((ZTBaseActivity)ctx).onExpenseListRecieved();
		}
		
	}
	/**
	 * AsyncTask calls onCancelled instead of onPostExecute after cancel, so the dialog must be
	 * dismissed here too or it would stay on screen.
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
