/*
 * Deletes one expense by id on a worker thread while a non-cancelable progress dialog blocks the
 * screen, then reports the outcome to the expense screen. With no network, the delete is not sent;
 * it is queued as an offline request and the local expense row is left in place. With a network,
 * the server delete runs first and the matching local row is removed only after that call returns.
 * Any exception becomes an error response holding the exception text, and onPostExecute dismisses
 * the dialog before passing the response and the id to ZExpenseActivity.deleteResponse.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

public class ZDeleteExpenseTask extends AsyncTask<String, Void, Response<String>> {

	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private String id;
	private ZDatabaseManager dm;

	public ZDeleteExpenseTask(Context ctx, String id) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.id = id;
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
	protected Response<String> doInBackground(String... params) {
		Response<String> response;
		try {
			if (!NorrivexUtil.checkNetworkStatus(ctx)) {
				OfflineAPI oAPI = new OfflineAPI();
				// The queued URL is the delete endpoint with the id appended, so id "42" queues
				// REST_EXPENSE_DELETE + "42"; setMethodPost(false) marks the request as not a
				// POST.
				oAPI.setUrl(ZApiUrl.REST_EXPENSE_DELETE + id);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
			}
			String result = zService.deleteExpense(id);
			// get(0) expects at least one local expense with this id; an empty list throws, and
			// the catch below reports it as an error.
			ExpensePOJO.Expenses deletedExpense = dm.getExpensesforID(id).get(0);
			dm.deleteExpenses(deletedExpense);
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			response.setResult(e.toString());
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (null != pd && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}
		// Only a ZExpenseActivity receives the result; for any other context the dialog is
		// dismissed and nothing else happens.
		if (ctx instanceof ZExpenseActivity) {
			((ZExpenseActivity) ctx).deleteResponse(result, id);
		}

	}

}
