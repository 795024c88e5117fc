/*
 * Builds the REST endpoint addresses by appending fixed paths to one base URL, and defines three
 * result codes. The base URL is read from a system property once, when the class is initialized,
 * and every endpoint string is built from it at that moment.
 */
package com.norrivex.android.constants;

public final class ZApiUrl {

	/*
	 * Put your app domain name here. The system property norrivex.baseUrl, when set, points it
	 * at another server, such as the stand-in the tests and the start command run.
	 */
	public static final String BASE_URL = System.getProperty("norrivex.baseUrl",
			"https://api.billing.example");
	/**
	 * BASE_URL is not a compile-time constant, so these strings are not inlined into other
	 * classes. They take the property's value from the first use of this class, and setting the
	 * property afterwards changes none of them.
	 */
	public static final String LOGIN_API = BASE_URL + "/rest/login/login";
	public static final String SIGNUP_API = BASE_URL + "/rest/user/register";
	public static final String SEARCH_EMAIL_API = BASE_URL
			+ "/rest/user/searchemail";

	public static final String REST_PROJECT_GET_LIST = BASE_URL
			+ "/rest/project/all";

	public static final String REST_PROJECT_SAVE = BASE_URL
			+ "/rest/project/save";

	/**
	 * Endpoints ending in a slash, such as this one, are meant to have one more path segment
	 * concatenated straight onto them. The others are complete as written.
	 */
	public static final String REST_PROJECT_DELETE = BASE_URL
			+ "/rest/project/remove/";

	public static final String REST_GET_CURRENT_SETTINGS = BASE_URL
			+ "/rest/company/getcurrent";

	/**
	 * The two trailing numbers are fixed parts of the path. A caller using this constant cannot
	 * vary them.
	 */
	public static final String REST_GET_EVENT = BASE_URL + "/rest/tracker"
			+ "/uninvoiced/all/0/1000000";
	
	public static final String REST_GET_CONFIG = BASE_URL
			+ "/rest/configuration/get";

	public static final String REST_EVENT_CREATE = BASE_URL + "/rest/tracker"
			+ "/save";

	public static final String REST_EVENT_DELETE = BASE_URL + "/rest/tracker"
			+ "/delete/";

	public static final String REST_PRODUCT_GET_LIST = BASE_URL
			+ "/rest/product/all";

	public static final String REST_CUS_GET_LIST = BASE_URL
			+ "/rest/customer/list";

	public static final String REST_PRODUCT_CREATE = BASE_URL
			+ "/rest/product/add";

	public static final String REST_PRODUCT_DELETE = BASE_URL
			+ "/rest/product/delete/";

	public static final String REST_PRODUCT_UPDATE = BASE_URL
			+ "/rest/product/update";

	public static final String REST_CUS_CREATE = BASE_URL
			+ "/rest/customer/create";

	public static final String REST_CUS_UPDATE = BASE_URL
			+ "/rest/customer/update";

	public static final String REST_CUS_DELETE = BASE_URL
			+ "/rest/customer/remove/";

	public static final String REST_GET_DASHBOARD = BASE_URL
			+ "/rest/mobile/dashboard/statistics/";

	public static final String REST_GET_RECENT_ACTIVTY = BASE_URL
			+ "/rest/mobile/dashboard/latest/";

	public static final String LOGOUT_API = BASE_URL + "/rest/login/logout";

	public static final String REST_MILEAGE_GET_LIST = BASE_URL
			+ "/rest/mileage/all";
	public static final String REST_MILEAGE_DELETE = BASE_URL
			+ "/rest/mileage/delete/";
	public static final String REST_MILEAGE_CREATE = BASE_URL
			+ "/rest/mileage/add";
	public static final String REST_MILEAGE_UPDATE = BASE_URL
			+ "/rest/mileage/update";

	public static final String REST_EXPENSE_GET_LIST = BASE_URL
			+ "/rest/expense/get/";
	public static final String REST_EXPENSE_DELETE = BASE_URL
			+ "/rest/expense/delete/";
	public static final String REST_EXPENSE_CREATE = BASE_URL
			+ "/rest/expense/add";
	public static final String REST_EXPENSE_UPDATE = BASE_URL
			+ "/rest/expense/save";
	public static final String REST_EXPENSE_UPLOAD_FILE = BASE_URL
			+ "/rest/file/upload";

	public static final String SETTINGS_GET_DEFAULTVALUES = BASE_URL
			+ "/rest/settings/get";

	public static final String SETTINGS_GET_MILEAGEDEFAULTVALUES = BASE_URL
			+ "/rest/mobile/translation/";
	
	public static final String REST_SET_LANGUAGE = BASE_URL + "/rest/user/lang/change/";

	/**
	 * These three codes are distinct, with 0 meaning success. A caller comparing a result must use
	 * these constants, since no other value is defined here.
	 */
	public static final int API_RESULT_OK = 0;
	public static final int API_RESULT_ERROR = 1;
	public static final int API_RESULT_OFFLINE = 2;

}
