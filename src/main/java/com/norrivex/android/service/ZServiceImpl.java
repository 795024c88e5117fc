/*
 * Wraps the app's REST backend calls. Each method builds a ZRestClient for one ZApiUrl endpoint,
 * sometimes with an id or value appended to the path, and adds form parameters. It then sends the
 * request with the inherited doGet, doPost or doPostMultipart and reads the body back from that
 * same client, so the read must come after the send. The body is returned as raw text, bound whole
 * to a value object with Jackson, or, for projects, timesheet events and vehicle settings, walked
 * key by key with org.json and bound one entry at a time. The class declares no fields of its own.
 */
package com.norrivex.android.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.http.ZRestClient;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.vo.ConfigPOJO;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.CustomerPOJO;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.DashboardPOJO;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.RActivityPojo;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.UserSettings;
import com.norrivex.android.vo.Vehicle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method follows the same sequence: build the client, add parameters, send, then read the
 * response from that client.
 */
public final class ZServiceImpl extends ZGenericServiceImpl implements ZService {

	/**
	 * Only hands the application context to ZGenericServiceImpl; there is no other setup.
	 */
	public ZServiceImpl(Context applicationContext) {
		super(applicationContext);
	}

	/**
	 * Sends the credentials as two form parameters to the login endpoint and maps the whole JSON
	 * body onto ResponseData. Malformed JSON surfaces as JsonParseException or IOException from
	 * readValue.
	 */
	@Override
    public ResponseData login(String email, String password) throws ZHttpException, ParseException, JSONException, JsonParseException, IOException {

        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.LOGIN_API);
        // Add parameters from the form
        restClient.addParam("email", email);
        restClient.addParam("password", password);
        // Do HTTP post request and get response
        ZLog.v("Login",restClient.toString());
        // The client is logged before and after this call, so the second entry reflects the client
        // once the response has arrived.
        doPost(restClient);
        ZLog.v("Login",restClient.toString());
		ResponseData result = new ResponseData();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		// The parser reads the response text, and readValue binds the top-level object onto
		// ResponseData's fields.
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		result = mapper.readValue(parser,
				ResponseData.class);
		

        // Return the result
        return result;

    }

    /**
     * The email is appended to the path after a slash exactly as given, with nothing added to the
     * body. The result is bound to ResponseData.
     */
    @Override
    public ResponseData searchEMail(String email) throws ZHttpException, ParseException, JSONException, JsonParseException, IOException {

        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.SEARCH_EMAIL_API + "/"+email);
        // Do HTTP get request and get response
        doGet(restClient);
        // The raw body is logged before parsing, so it is visible even when binding fails.
        ZLog.v("Signup SearchEmail",restClient.getResponse());

		ResponseData result = new ResponseData();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		result = mapper.readValue(parser,
				ResponseData.class);

        // Return the result
        return result;

    }

    /**
     * Registration form: the display name becomes the name of the first company entry through the
     * indexed key companies[0].name. Language comes from the utility's default, promoCode is
     * always ANDROID and invitationCode is always empty.
     */
    @Override
    public ResponseData signup(String displayName, String email, String password,String countryCode) throws ZHttpException, ParseException, JSONException, JsonParseException, IOException {

        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.SIGNUP_API);
        // Add parameters from the form
        restClient.addParam("email", email);
        restClient.addParam("password", password);
        restClient.addParam("companies[0].name", displayName);
        restClient.addParam("language", NorrivexUtil.getDefaultLaguage());
        restClient.addParam("promoCode", "ANDROID");
        restClient.addParam("invitationCode", "");
        restClient.addParam("countryCode", countryCode);
        // Sent with this constant value on every signup.
        restClient.addParam("infoforbots", "nofollowattributeaddedtolinks");
        // Do HTTP post request and get response
        doPost(restClient);
        ZLog.v("Signup Register",restClient.getResponse());

		ResponseData result = new ResponseData();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		result = mapper.readValue(parser,
				ResponseData.class);

        // Return the result
        return result;

    }
    /**
     * Each pair is added in list order with addParam, including pairs that share a name. An empty
     * list posts no parameters. The raw body is returned for the caller to parse.
     */
    @Override
	public String createCustomer(List<NameValuePair> keyValList)
			throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {


        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.REST_CUS_CREATE);
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);

        // Return the result

        return restClient.getResponse();
	}
    /**
     * Same parameter copying as createCustomer, but posted to the update endpoint. The raw body is
     * returned.
     */
    @Override
	public String updateCustomer(List<NameValuePair> keyValList)
			throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {

        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.REST_CUS_UPDATE);
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);

        // Return the result
        return restClient.getResponse();
	}
	/**
	 * Deletion goes through a GET. The path holds the id, then /delevents/, then the boolean
	 * rendered as text, so id 42 with true gives REST_CUS_DELETE + "42/delevents/true".
	 */
	@Override
	public String deleteCustomer(String id,boolean deleteEvents) throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {
		String url = ZApiUrl.REST_CUS_DELETE+id+"/delevents/"+deleteEvents;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}
	/**
	 * A GET on the logout endpoint, with the body bound to ResponseData like login.
	 */
	@Override
	public ResponseData logout()
			throws ZHttpException,ParseException, JSONException, JsonParseException, IOException {
		ZRestClient restClient = getRestClient(ZApiUrl.LOGOUT_API);
        // Do HTTP get request and get response
        doGet(restClient);
        ZLog.v("Signup Register",restClient.getResponse());

		ResponseData result = new ResponseData();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		result = mapper.readValue(parser,
				ResponseData.class);

        // Return the result
        return result;
	}
	/**
	 * The whole body is bound to CustomerPOJO in one readValue call, with no per-entry handling.
	 */
	@Override
	public CustomerPOJO getCustomerList() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_CUS_GET_LIST);
        // Do HTTP get request and get response
        doGet(restClient);
        ZLog.v("Customerlist",restClient.getResponse());

		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		final CustomerPOJO result = mapper.readValue(parser,CustomerPOJO.class);
		return result;
	}

    /**
     * Posts the pairs to the project save endpoint and returns the raw body.
     */
    @Override
	public String createProject(List<NameValuePair> keyValList)
			throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {


        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.REST_PROJECT_SAVE);
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);
        // Return the result
        return restClient.getResponse();
	}
	/**
	 * The id is concatenated straight onto the endpoint, so "7" gives REST_PROJECT_DELETE + "7".
	 */
	@Override
	public String deleteProject(String id) throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {
		String url = ZApiUrl.REST_PROJECT_DELETE+id;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}
	/**
	 * Expects a body shaped {"data": {key: project, ...}}. Each value under data is bound to a
	 * Project and the keys are dropped. The list order is whatever order keys() yields.
	 */
	@Override
	public ProjectsPojo getProjectList() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_PROJECT_GET_LIST);
        // Do HTTP get request and get response
        doGet(restClient);
        String result = restClient.getResponse();
        ZLog.e("Projectlist", result);
        final ProjectsPojo pj = new ProjectsPojo();
		ArrayList<Project> pList = new ArrayList<Project>();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		// data is turned back into text and parsed again as an object, so a data value that is not
		// a JSON object fails here with JSONException.
		JSONObject jobject = new JSONObject(result);
		result = jobject.get("data").toString();
		jobject = new JSONObject(result);
		Iterator<String> key = jobject.keys();
		while (key.hasNext()) {
			// For a nested object, getString gives its JSON text, which is what Jackson's parser
			// is fed.
			String temp = jobject.getString(key.next());
			JsonParser parser = factory.createJsonParser(temp);
			Project p = mapper.readValue(parser, Project.class);
			// The nested customer is rendered back to JSON text so its id can be read. A project
			// without a customer is read as one with an empty customer.
			temp = p.getCustomer() == null || p.getCustomer().isNull() ? "{}" : p.getCustomer().toString();
			// optString returns an empty string when there is no id key, so id is never null here
			// and setCustomerId always runs. A customer {"id":"12"} gives "12", while a missing
			// customer goes through "{}" and gives "".
			String id = new JSONObject(temp).optString("id");
			if(id!=null)p.setCustomerId(id);
			pList.add(p);
		}
		// The returned wrapper is new, and only its data list is set.
		pj.setData(pList);
		return pj;
	}
	/**
	 * Returns the configuration held in the response's data member and drops the surrounding
	 * envelope.
	 */
	@Override
	public Configuration getConfig() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_GET_CONFIG);
        // Do HTTP get request and get response
		restClient.setTimeoutOnGet(60000);
        doGet(restClient);
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory.createJsonParser(restClient.getResponse());
		final ConfigPOJO configpj = mapper.readValue(parser,ConfigPOJO.class);
		return configpj.data;
	}
	/**
	 * isupdate only chooses between the update and create endpoints. The parameter copying and the
	 * raw return are the same either way.
	 */
	@Override
	public String createProduct(List<NameValuePair> keyValList,boolean isupdate) 	throws ZHttpException, ParseException, JSONException,  JsonParseException, IOException{

        // Create the ZRestClient of service
		ZRestClient restClient;
		if(isupdate) {
			restClient = getRestClient(ZApiUrl.REST_PRODUCT_UPDATE);
		}else {
			restClient = getRestClient(ZApiUrl.REST_PRODUCT_CREATE);
		}
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);
        // Return the result
        return restClient.getResponse();
	}

	/**
	 * The id is appended directly to the delete path, and the request is sent as a GET.
	 */
	@Override
	public String deleteProduct(String id) throws ZHttpException,
			ParseException, JSONException, JsonParseException, IOException {
		String url = ZApiUrl.REST_PRODUCT_DELETE+id;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}

	/**
	 * The whole body is bound to ProductPOJO.
	 */
	@Override
	public ProductPOJO getProductList() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_PRODUCT_GET_LIST);
        // Do HTTP get request and get response
        doGet(restClient);
        ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		final ProductPOJO result = mapper.readValue(parser,
				ProductPOJO.class);
		return result;
	}
	/**
	 * Posts the pairs to the event create endpoint and returns the raw body.
	 */
	@Override
	public String createEvent(List<NameValuePair> keyValList)
			throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {


        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(ZApiUrl.REST_EVENT_CREATE);
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);
        // Return the result
        return restClient.getResponse();
	}
	/**
	 * Walks data, then ITEMS, then each entry under ITEMS, and binds each entry to an Event. It
	 * then copies fields of the nested customer, project, task and product onto flat fields of the
	 * event.
	 */
	@Override
	public ArrayList<Event> getTimesheet() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_GET_EVENT);
		doGet(restClient);

		String result= restClient.getResponse();
		ArrayList<Event> events = new ArrayList<Event>();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JSONObject jobject = new JSONObject(result);
		// Each level is turned into text and reparsed, so if data or ITEMS is missing or is not an
		// object, JSONException ends the whole call.
		result = jobject.get("data").toString();
		jobject = new JSONObject(result);
		result = jobject.get("ITEMS").toString();
		jobject = new JSONObject(result);
		Iterator<String> key = jobject.keys();
		while(key.hasNext()){
			String temp = jobject.getString(key.next());
			JsonParser parser = factory.createJsonParser(temp);
			Event event = mapper.readValue(parser,
					Event.class);
			// Each nested group sits in its own try, so a missing customer, project, task or
			// product, which makes a getter on null throw, skips only that group's flat fields.
			// The event itself is still kept.
			try {
				event.setCustomerID(event.getCustomer().getId());
				event.setCustomerType(event.getCustomer().getCustomerType());
				event.setCustomerCompanyName(event.getCustomer().getCompanyName());
				event.setCustomerDisplayName(event.getCustomer().getDisplayName());
				event.setCustomerLastName(event.getCustomer().getLastName());
				event.setCustomerFirstName(event.getCustomer().getFirstName());
				event.setCustomerLocations(event.getCustomer().getLocation());
				event.setCustomerName(event.getCustomer().getName());
			} catch (Exception e) {
				// Only customer failures are logged; failures in the other groups are ignored
				// silently.
				ZLog.e("Exception", e.toString());
			}
			try {
				event.setProjectID(event.getProject().getId());
				event.setProjectDesc(event.getProject().getDescription());
			} catch (Exception e) {}
			try {
				event.setTaskID(event.getProjectTask().getId());
				event.setTaskVAT(event.getProjectTask().getVatPct());
				event.setTaskUnit(event.getProjectTask().getUnit());
				event.setTaskUnitPrice(event.getProjectTask().getUnitPrice());
				event.setTaskDesc(event.getProjectTask().getDescription());
				// The boolean is turned into the text "true" or "false" by string concatenation.
				event.setTaskBillable(event.getProjectTask().isBillable()+"");
			} catch (Exception e) {}
			try {
				event.setProductID(event.getProduct().getId());
				event.setProductVAT(event.getProduct().getVatPct());
				event.setProductTotal(event.getProduct().getTotal());
				event.setProductUnit(event.getProduct().getUnit());
				event.setProductPrice(event.getProduct().getPrice());
				event.setProductName(event.getProduct().getName());
				event.setProductdefField(event.getProduct().getDefField());
				event.setProductDesc(event.getProduct().getDescription());
			} catch (Exception e) {}
			// Derives the date fields from the item date, read as yyyy-MM-dd HH:mm:ss. If parsing
			// yields null or throws, the exception is caught and all the date fields below stay
			// unset.
			try {

				String stDate = event.getItemDate();
				Date d = ZDateUtil.stringToDate(stDate, "yyyy-MM-dd HH:mm:ss");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				// Epoch milliseconds of the parsed date, kept alongside the formatted text forms.
				long milli = d.getTime();
				event.setDateMilli(milli);
				// Produces a day-abbreviated month-year form, a month-year form and a year-only
				// form, each reformatted from the same source string.
				event.setFormattedDate(ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy"));
				event.setDateMonth(ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd HH:mm:ss", "MMM-yyyy"));
				event.setDateYear(ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd HH:mm:ss", "yyyy"));
				// The week label is the week-of-year number from a default Calendar, then " - ",
				// then the month-year form, for example week 11 gives "11 - " followed by that
				// month-year text.
				event.setDateWeek(calendar.get(Calendar.WEEK_OF_YEAR) + " - " + ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd HH:mm:ss", "MMM-yyyy"));
			} catch (Exception e) {}
			// Every entry is added, even when some of its flattening steps failed.
			events.add(event);

		}
		return events;
	}
	/**
	 * The event id is appended to the delete path and sent as a GET; the raw body is returned.
	 */
	@Override
	public String deleteEvent(String id)
			throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {
		String url = ZApiUrl.REST_EVENT_DELETE+id;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}
	/**
	 * The expense id is appended to the delete path and sent as a GET; the raw body is returned.
	 */
	@Override
	public String deleteExpense(String id) throws UnsupportedEncodingException, ZHttpException, ParseException, JSONException {
		String url = ZApiUrl.REST_EXPENSE_DELETE+id;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}

	@Override
	public Dashboard getDashboard(String period) throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		// The period is appended to the path as given. The statistics come back in the response's
		// data field.
		ZRestClient restClient = getRestClient(ZApiUrl.REST_GET_DASHBOARD+period);
		// Only the data member of DashboardPOJO is returned.
		doGet(restClient);
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory.createJsonParser(restClient.getResponse());
		final DashboardPOJO dashboardPojo = mapper.readValue(parser, DashboardPOJO.class);
		return dashboardPojo.data;
	}

	/**
	 * Parses the response twice: first it is bound whole to UserSettings, then it is walked with
	 * org.json through data.mileageConfigs to build the vehicle list, which replaces vList on the
	 * bound settings.
	 */
	@Override
	public UserSettings getCurrentSettings() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_GET_CURRENT_SETTINGS);
		doGet(restClient);
		ArrayList<Vehicle> vList = new ArrayList<Vehicle>();
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory.createJsonParser(restClient.getResponse());
		UserSettings userSettings = mapper.readValue(parser, UserSettings.class);
		JSONObject jobject = new JSONObject(restClient.getResponse());
		String result = jobject.get("data").toString();
		jobject = new JSONObject(result);
		// getString throws JSONException when mileageConfigs is absent, so settings without it
		// fail as a whole instead of returning an empty vehicle list.
		result = jobject.getString("mileageConfigs");
		jobject = new JSONObject(result);
		Iterator<String> key = jobject.keys();
		// mileageConfigs holds two levels. The outer keys are dropped, and the inner keys are
		// vehicle names, so vehicles from every outer group end up in one flat list.
		while(key.hasNext()){
			String temp = jobject.getString(key.next());
			JSONObject newjobject = new JSONObject(temp);
			Iterator<String> vkey = newjobject.keys();
			while(vkey.hasNext()){
				String name = vkey.next();
				mapper = new ObjectMapper();
				factory = new JsonFactory();
				parser = factory.createJsonParser(newjobject.getString(name));
				Vehicle v = mapper.readValue(parser, Vehicle.class);
				// The vehicle's name comes from its key, not from the bound JSON.
				v.setName(name);
				Date validFrom = ZDateUtil.stringToDate(v.getValidFrom(), "yyyy-MM-dd");
				Date validTo = ZDateUtil.stringToDate(v.getValidTo(), "yyyy-MM-dd");
				// Millisecond bounds are set only when both dates parse as yyyy-MM-dd. If either
				// fails, both stay at their defaults and the vehicle is still added.
				if(validFrom!=null && validTo!=null) {
					v.setValidFromMilli(validFrom.getTime());
					v.setValidToMilli(validTo.getTime());
				}
				vList.add(v);
			}
		}
		userSettings.getData().setvList(vList);
		return userSettings;
	}

	/**
	 * isupdate picks the update or create expense endpoint, then the pairs are posted and the raw
	 * body is returned.
	 */
	@Override
	public String createExpense(List<NameValuePair> keyValList, boolean isupdate)
			throws ZHttpException, ParseException, JSONException,  JsonParseException, IOException{
		ZRestClient restClient;
		if(isupdate) {
			restClient = getRestClient(ZApiUrl.REST_EXPENSE_UPDATE);
		}else {
			restClient = getRestClient(ZApiUrl.REST_EXPENSE_CREATE);
		}
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response

		doPost(restClient);
        // Return the result
        return restClient.getResponse();
	}

	/**
	 * The path travels as the filePath parameter and is sent through doPostMultipart instead of
	 * doPost. The raw body is returned.
	 */
	@Override
	public String UploadFile(String filePath) throws ZHttpException,
			ParseException, JSONException, JsonParseException, IOException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_EXPENSE_UPLOAD_FILE);
        // Add parameters from the form
		restClient.addParam("filePath",filePath);

        // Do HTTP post request and get response
		doPostMultipart(restClient);
        // Return the result
        return restClient.getResponse();
	}
	/**
	 * The whole body is bound to ExpensePOJO.
	 */
	@Override
	public ExpensePOJO getExpenseList() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_EXPENSE_GET_LIST);
        // Do HTTP get request and get response
        doGet(restClient);

		final ExpensePOJO result;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		result = mapper.readValue(parser,
				ExpensePOJO.class);


        // Return the result
        return result;
	}
	/**
	 * isupdate picks the update or create mileage endpoint; the rest matches createExpense.
	 */
	@Override
	public String createMileage(List<NameValuePair> keyValList, boolean isupdate)
			throws ZHttpException, ParseException, JSONException,  JsonParseException, IOException{
		ZRestClient restClient;
		if(isupdate) {
			 restClient = getRestClient(ZApiUrl.REST_MILEAGE_UPDATE);
		}else {
			restClient = getRestClient(ZApiUrl.REST_MILEAGE_CREATE);
		}
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post request and get response
        doPost(restClient);
        // Return the result
        return restClient.getResponse();
	}
	/**
	 * The mileage id is appended to the delete path and sent as a GET; the raw body is returned.
	 */
	@Override
	public String deleteMileage(String id) throws ZHttpException,
			ParseException, JSONException, JsonParseException, IOException {
		String url = ZApiUrl.REST_MILEAGE_DELETE+id;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}
	@Override
	public ArrayList<RActivity> getActivityList(int count) throws ZHttpException, ParseException, JSONException,
	JsonParseException, IOException,ClassCastException {
		// The count of entries is appended to the path as given.
		ZRestClient restClient = getRestClient(ZApiUrl.REST_GET_RECENT_ACTIVTY+count);
		doGet(restClient);
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory.createJsonParser(restClient.getResponse());
		RActivityPojo rp = mapper.readValue(parser, RActivityPojo.class);
		// The bound data is cast to ArrayList. A different list type would raise
		// ClassCastException, which the signature declares.
		return (ArrayList<RActivity>) rp.data;
	}

	/**
	 * The whole body is bound to MileagePOJO.
	 */
	@Override
	public MileagePOJO getMileageList() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.REST_MILEAGE_GET_LIST);
        // Do HTTP get request and get response
        doGet(restClient);
        ObjectMapper mapper = new ObjectMapper();
		JsonFactory factory = new JsonFactory();
		JsonParser parser = factory
				.createJsonParser(restClient.getResponse());
		final MileagePOJO result = mapper.readValue(parser,
				MileagePOJO.class);
		return result;
	}

	/**
	 * Replays a stored request against the url exactly as the caller gives it, rather than a
	 * ZApiUrl constant. Parameters are added whichever method is used, and ispost alone decides
	 * between POST and GET.
	 */
	@Override
	public String syncOfflineRequest(List<NameValuePair> keyValList,boolean ispost,String url)
			throws ZHttpException, ParseException, JSONException, JsonParseException, IOException {

        // Create the ZRestClient of service
        ZRestClient restClient = getRestClient(url);
        // Add parameters from the form
        for (NameValuePair np : keyValList) {
			restClient.addParam(np.getName(),np.getValue());

		}
        // Do HTTP post or get request and get response

        if(ispost) {
        	doPost(restClient);
        }
        else {
        	doGet(restClient);
        }
        // Return the result

        return restClient.getResponse();
	}

	/**
	 * Returns the default-values response as raw text for the caller to parse.
	 */
	@Override
	public String getSettings() throws ZHttpException, ParseException,
			JSONException, JsonParseException, IOException,ClassCastException {


		ZRestClient restClient = getRestClient(ZApiUrl.SETTINGS_GET_DEFAULTVALUES);

        // Do HTTP get request and get response
        doGet(restClient);
        return restClient.getResponse();

	}

	/**
	 * The language suffix is read from the static ZSettingsActivity.nowlang at call time, so it
	 * follows whatever value that field holds at that moment. A null value is appended as the text
	 * "null" by string concatenation.
	 */
	@Override
	public String getMileageSettings() throws ZHttpException, ParseException, JSONException, JsonParseException, IOException,ClassCastException {
		ZRestClient restClient = getRestClient(ZApiUrl.SETTINGS_GET_MILEAGEDEFAULTVALUES + ZSettingsActivity.nowlang);
        Log.i("result","TESTTTTTT" + ZApiUrl.SETTINGS_GET_MILEAGEDEFAULTVALUES + ZSettingsActivity.nowlang);
        doGet(restClient);
        return restClient.getResponse();
	}

	/**
	 * The language code is appended to the path and sent as a GET; the raw body is returned.
	 */
	@Override
	public String setLanguage(String lang) throws ZHttpException, ParseException, JSONException, JsonParseException, IOException {
		String url = ZApiUrl.REST_SET_LANGUAGE+lang;
		ZRestClient restClient = getRestClient(url);
		doGet(restClient);
		return restClient.getResponse();
	}
}
