/*
 * Fetches the account configuration on a background thread, turns its VAT and unit lists into
 * plain strings, and replaces the stored configuration, user info, user managed fields, accounts
 * and financial years with the new copy. The constructor sets up the service, the shared database
 * manager and a progress dialog. onPreExecute shows the dialog, doInBackground does the network
 * and database work, and onPostExecute dismisses the dialog and passes the result to whichever of
 * three activity types started the task. Any exception in the background step becomes an error
 * Response instead of being thrown.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.views.ZProductActivity;
import com.norrivex.android.views.ZTaskActivity;
import com.norrivex.android.vo.Accounts;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.FinancialYears;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.UserInfo;
import com.norrivex.android.vo.UserManagedFieldsConfig;

import java.util.ArrayList;

public class ZConfigTask extends AsyncTask<String, Void, Response<Configuration>> {
	private ZService zService;
	/**
	 * Each task has its own dialog. The constructor creates it, and onPostExecute sets it to null.
	 */
	private ZCustomProgressDailogue cd;
	private Context ctx;
	private Configuration bean;
	private ZDatabaseManager dm;

	public ZConfigTask(Context context) {
		zService = ZServiceFactory.getZTService(context);
		ctx = context;
		// Initialises the database manager with this context before its shared instance is taken a
		// few lines down.
		ZDatabaseManager.init(ctx);
		cd = new ZCustomProgressDailogue(ctx);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		cd.setCancelable(false);
		dm = ZDatabaseManager.getInstance();

	}

	@Override
	protected void onPreExecute() {
		// The constructor has made the dialog already; this only covers a null field.
		if (cd == null) {
			cd = new ZCustomProgressDailogue(ctx);
			cd.setCancelable(false);
		}
		cd.show();
	}

	@Override
	protected Response<Configuration> doInBackground(String... params) {
		try {
			if (cd == null) {
				cd = new ZCustomProgressDailogue(ctx);
				cd.setCancelable(false);
			}
			// Blocking network call; a failure here or in any later step lands in the catch and
			// yields an API_RESULT_ERROR response that carries the exception.
			bean = zService.getConfig();
			// Strip the enclosing brackets from the list's string form
			String vat = bean.getUserManagedFields().VAT.toString();
			// substring(1, length - 1) drops only the first and last character, so a form like [a,
			// b] becomes a, b; a string shorter than two characters throws and ends in the error
			// response.
			vat = vat.substring(1, vat.length() - 1).trim();

			String units = bean.getUserManagedFields().UNITS.toString();
			units = units.substring(1, units.length() - 1).trim();
			// The flattened strings go back onto the same user managed fields object, so they are
			// saved with the configuration below.
			bean.getUserManagedFields().setUnit(units);
			bean.getUserManagedFields().setVat(vat);
			Response<Configuration> response = new Response<Configuration>(ZApiUrl.API_RESULT_OK);

			// All five tables are cleared before any new row is written, so the stored data is
			// replaced rather than merged.
			dm.wipeTableData(Configuration.class);
			dm.wipeTableData(UserInfo.class);
			dm.wipeTableData(UserManagedFieldsConfig.class);
			dm.wipeTableData(Accounts.class);
			dm.wipeTableData(FinancialYears.class);
			dm.setConfiguration(bean);
			// A null or empty list skips its loop, which leaves that table empty after the wipe.
			ArrayList<FinancialYears> fList = (ArrayList<FinancialYears>) bean.getFinancialYears();
			if (fList != null && !fList.isEmpty()) {
				for (FinancialYears fy : fList) {
					dm.addFinancialYears(fy);
				}
			}

			ArrayList<Accounts> aList = (ArrayList<Accounts>) bean.getBankAccounts();
			if (aList != null && !aList.isEmpty()) {
				for (Accounts acc : aList) {
					dm.addAccounts(acc);
				}
			}

			// The response carries the same bean that was stored.
			response.setResult(bean);
			return response;

		} catch (Exception e) {
			Response<Configuration> response = new Response<Configuration>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
			return response;
		}

	}

	@Override
	protected void onPostExecute(Response<Configuration> result) {
		if (cd != null) {
			if (cd.isShowing()) {
				try {
					cd.dismiss();
				} catch (Exception e) {
				}
			}
		}
		// Dismiss errors are swallowed above, so the field is still cleared and the callback below
		// still runs.
		cd = null;

		// Only the first matching activity type is notified; the expense screen gets no result and
		// reloads user data instead, and any other context gets nothing.
		if (ctx instanceof ZTaskActivity) {
			((ZTaskActivity) ctx).saveConfig(result);
		} else if (ctx instanceof ZProductActivity) {
			((ZProductActivity) ctx).saveConfig(result);
		} else if (ctx instanceof ZExpenseActivity) {
			((ZExpenseActivity) ctx).getUserdata();
		}

	}

}
