/*
 * Registers an account in two server calls on a background thread behind a non-cancelable progress
 * dialog. First it looks up the address with searchEMail, and only if that succeeds does it call
 * signup with four execute arguments. The failedEmail flag and the last service reply choose which
 * ZSignupActivity callback receives the result in onPostExecute.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZSignupActivity;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;

public class ZSignupTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private ResponseData bean;
	private Context ctx;
	private ZCustomProgressDailogue cd;
	/**
	 * Set true when either server step returns a non-OK reply. It stays false when an exception is
	 * thrown, so exceptions go to validateSignup.
	 */
	private boolean failedEmail;

	public ZSignupTask(Context ctx) {
		zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		cd = new ZCustomProgressDailogue(this.ctx);
		cd.setCancelable(false);
		failedEmail = false;
	}

	@Override
	protected void onPreExecute() {
		cd.show();
	}

	@Override
	protected Response<String> doInBackground(String... param) {
		Response<String> response = null;
		try {
			// execute must get at least four strings. Index 1 goes to searchEMail and indexes 0 to
			// 3 go to signup.
			bean = zService.searchEMail(param[1]);
			if (bean != null && bean.getOk().equalsIgnoreCase("true")) {

				// Cleared so that if signup throws, the search reply is not handed on as if it
				// were the signup reply.
				bean = null;
				bean = zService.signup(param[0], param[1], param[2], param[3]);
				if (bean != null && bean.getOk().equalsIgnoreCase("true")) {
					response = new Response<String>(ZApiUrl.API_RESULT_OK);
				} else {
					// A signup failure also sets failedEmail, so it reaches validateSearchEmail
					// together with the signup reply.
					failedEmail = true;
					response = new Response<String>(ZApiUrl.API_RESULT_ERROR);
				}
			} else {
				failedEmail = true;
				response = new Response<String>(ZApiUrl.API_RESULT_ERROR);
			}
		} catch (Exception e) {
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (cd != null) {
			if (cd.isShowing()) {
				try {
					cd.dismiss();
				} catch (Exception e) {

				}
			}
		}
		if (ctx instanceof ZSignupActivity) {
			// The choice uses only failedEmail. The result status can be OK or ERROR under either
			// branch.
			if (failedEmail) {
				((ZSignupActivity) ctx).validateSearchEmail(bean, result);
			} else {
				((ZSignupActivity) ctx).validateSignup(bean, result);
			}
		}
	}
}
