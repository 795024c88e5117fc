/*
 * Implements ZGenericService on top of ZRestClient, with one automatic re-login when a response is
 * forbidden. getRestClient builds each client. doGet, doPost and doPostMultipart go through
 * executeRequest, which checks the status; on the first 403 this instance sees, it logs in with
 * credentials from shared preferences and repeats the failed request. doPut and doDelete execute
 * directly and skip that retry. The retry state lives in instance fields, so what happens on one
 * call affects all later calls on the same instance.
 */
package com.norrivex.android.service;

import android.content.Context;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.http.ZRestClient;
import com.norrivex.android.http.ZRestClient.RequestMethod;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.http.HttpStatus;
import org.json.JSONException;

public class ZGenericServiceImpl implements ZGenericService {

	private static final String TAG = "GenericServiceImpl";
	protected static final String JSON_MESSAGE_ROOT_ELEMENT = "data";
	protected static final String JSON_DATA_ROOT_ELEMENT = "signature";
	protected static final String JSON_OK_ROOT_ELEMENT = "error";

	/**
	 * Cleared on the first 403 and never set again, so each instance attempts the re-login at most
	 * once.
	 */
	private boolean tryonce = true;
	private boolean calledReLogin = false;

	/**
	 * Remembered so that the nested login call in executeRequest can repeat the request that got
	 * the 403.
	 */
	private ZRestClient failedRestClient;
	private RequestMethod failedMethod;
	private Context context;

	public ZGenericServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public final ZRestClient getRestClient(String url) throws ParseException {
		ZRestClient restClient = new ZRestClient(context,
				"ANDROID", url);
		restClient.addHeader("Accept", "application/json");
		return restClient;
	}

	@Override
	public final void doGet(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException {
		executeRequest(restClient, RequestMethod.GET);
	}

	@Override
	public final void doPost(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException {
		executeRequest(restClient, RequestMethod.POST);
	}

	@Override
	public void doPostMultipart(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException,
			ParseException, JSONException {
		executeRequest(restClient, RequestMethod.POSTMULTIPART);
	}

	@Override
	public final void doPut(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException {
		restClient.execute(RequestMethod.PUT);
		int responseCode = restClient.getResponseCode();
		// Unlike executeRequest, this throws on every status of 300 or more, including 304 and
		// 404, and a 403 gets no re-login.
		if (responseCode >= 300) {
			throw new ZHttpException(responseCode, restClient.getResponse());
		}
	}

	@Override
	public void doDelete(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException {

		restClient.execute(RequestMethod.DELETE);
		int responseCode = restClient.getResponseCode();

		if (responseCode >= 300) {
			throw new ZHttpException(responseCode, restClient.getResponse());
		}
	}

	private void executeRequest(ZRestClient restClient, RequestMethod method)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException {

		int responseCode = 0;
		ZRestClient tempRestClient = restClient;

		restClient.execute(method);
		responseCode = restClient.getResponseCode();

		ZLog.log(TAG, "executeRequest ResponseCode:: " + responseCode
				+ " URL:: " + restClient.getUrl());

		if (responseCode == HttpStatus.SC_FORBIDDEN) {
			// log in again once with the stored credentials, then repeat the failed request
			if (tryonce) {
				ZLog.e("authentication failed", " trying login");
				// Reset so that, after the nested login returns, this outer call's final check
				// sees 0 and does not throw; the status of the retried request is checked inside
				// the nested call instead.
				responseCode = 0;
				restClient = getRestClient(ZApiUrl.LOGIN_API);
				restClient.addParam(
						"email",
						NorrivexUtil.getSharedPreference(context,
								"username"));
				restClient
						.addParam("password", NorrivexUtil.getSharedPreference(
								context, "password"));

				failedRestClient = tempRestClient;
				failedMethod = method;
				tryonce = false;
				calledReLogin = true;
				// doPost re-enters executeRequest. Because calledReLogin and failedRestClient are
				// already set, that nested call runs the login, then at once re-executes the
				// failed request and throws if the retried status fails.
				doPost(restClient);// post for login
			}
		}

		// This is reached inside the nested login call. The login's own status code is overwritten
		// by the retried request's, so a failed login is not reported on its own.
		if (calledReLogin && failedRestClient != null) {
			restClient = failedRestClient;
			restClient.execute(failedMethod);
			responseCode = restClient.getResponseCode();
			ZLog.e("authentication failed", " methods reposted");
			calledReLogin = false;
		}

		// 304 and 404 pass through without an exception; for example, 500 throws while 404 returns
		// normally.
		if (responseCode >= 300 && responseCode != HttpStatus.SC_NOT_MODIFIED
				&& responseCode != HttpStatus.SC_NOT_FOUND) {
			throw new ZHttpException(responseCode, restClient.getResponse());
		}
	}
}
