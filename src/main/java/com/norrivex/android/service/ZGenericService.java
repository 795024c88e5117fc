/*
 * Contract for building a ZRestClient for a URL and executing it with a given HTTP verb. Each do
 * method runs the request on the client it is given and declares ZHttpException for failed
 * responses, leaving the response on that client for the caller to read.
 */
package com.norrivex.android.service;

import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.http.ZRestClient;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;

public interface ZGenericService {

	/**
	 * ParseException here is java.text.ParseException, which every method of this contract
	 * declares.
	 */
	ZRestClient getRestClient(String url) throws ParseException;

	void doGet(ZRestClient restClient) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	void doPost(ZRestClient restClient) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	void doPostMultipart(ZRestClient restClient)
			throws UnsupportedEncodingException, ZHttpException,
			ParseException, JSONException;

	void doPut(ZRestClient restClient) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	void doDelete(ZRestClient restClient) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;
}
