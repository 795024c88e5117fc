/*
 * Contract for the app's server operations: account actions, fetching lists and settings,
 * creating, updating and deleting records, uploading a file and replaying requests. Account calls
 * return ResponseData and the list reads return objects from the vo package, while writes, deletes
 * and several settings calls return a String. Write operations take their fields as a list of
 * NameValuePair. Every method declares ZHttpException and java.text.ParseException, and many also
 * declare Jackson's JsonParseException and IOException.
 */
package com.norrivex.android.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.UserSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public interface ZService {

	ResponseData login(String email, String pass)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException, JsonParseException, IOException;

	ResponseData logout() throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException;

	ResponseData signup(String displayName, String email, String password,
			String countryCode) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException, JsonParseException,
			IOException;

	ResponseData searchEMail(String email) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException, JsonParseException,
			IOException;

	/**
	 * ClassCastException is unchecked, so listing it here and on the later reads does not force
	 * callers to catch it.
	 */
	Dashboard getDashboard(String period) throws ZHttpException,
			ParseException, JSONException, JsonParseException, IOException,
			ClassCastException;

	ArrayList<Event> getTimesheet() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	ExpensePOJO getExpenseList() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	MileagePOJO getMileageList() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	CustomerPOJO getCustomerList() throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException, JsonParseException,
			ClassCastException, IOException;

	ProjectsPojo getProjectList() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	ProductPOJO getProductList() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	/**
	 * The contract puts no range on count, so how zero or negative values behave is left to
	 * implementations.
	 */
	ArrayList<RActivity> getActivityList(int count) throws ZHttpException,
			ParseException, JSONException, JsonParseException, IOException,
			ClassCastException;

	Configuration getConfig() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;

	UserSettings getCurrentSettings() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException, ClassCastException;
	
	/**
	 * Unlike getCurrentSettings, this method and getSettings return a String rather than a parsed
	 * UserSettings object.
	 */
	String getMileageSettings() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException,ClassCastException;

	String getSettings() throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException, ClassCastException; 
	

	/**
	 * Takes the path as a plain String and returns a String, not a typed result.
	 */
	String UploadFile(String path) throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException;
		
	

	String setLanguage(String lang) throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException;

	/**
	 * This method, and createCustomer, createProject and updateCustomer, do not declare
	 * IOException. Implementations therefore cannot let a checked IOException other than
	 * UnsupportedEncodingException escape.
	 */
	String createEvent(List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException;

	/**
	 * The isEdit flag lets one method cover both creating and editing, whereas customers have
	 * separate createCustomer and updateCustomer methods.
	 */
	String createExpense(List<NameValuePair> nameValuePairs, boolean isEdit)
			throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException;

	String createMileage(List<NameValuePair> nameValuePairs, boolean isEdit)
			throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException;

	String createProduct(List<NameValuePair> nameValuePairs, boolean isEdit)
			throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException;

	String createCustomer(List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException;

	String createProject(List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException;

	String updateCustomer(List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException;

	String deleteEvent(String id) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	String deleteExpense(String id) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	String deleteMileage(String id) throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException;

	String deleteProduct(String id) throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException;

	/**
	 * deleteEvents is the only extra option among the delete methods; all the others take just an
	 * id string.
	 */
	String deleteCustomer(String id, boolean deleteEvents)
			throws UnsupportedEncodingException, ZHttpException, ParseException,
			JSONException;

	String deleteProject(String id) throws UnsupportedEncodingException,
			ZHttpException, ParseException, JSONException;

	/**
	 * The caller supplies both the url and the post flag, so unlike the other write methods this
	 * one is not tied to a single endpoint.
	 */
	String syncOfflineRequest(List<NameValuePair> nameValuePairs, boolean post, String url)
			throws ZHttpException, ParseException, JSONException,
			JsonParseException, IOException;
}
