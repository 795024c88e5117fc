/*
 * Creates or updates an event on the server, or queues the request when there is no network, then
 * stores the returned event locally. The reply's data object is mapped to an Event. Values from
 * its nested customer, project, task and product are then copied into flat fields on the event.
 * The item date is turned into milliseconds and display strings for day, month, year and week.
 * Each group runs in its own try block, so a missing nested object or an unparsable date leaves
 * only that group unset. After the dialog is dismissed, the result goes to an event activity.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.Response;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ZCreateEventTask extends
AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private ZCustomProgressDailogue pd;
	private Context ctx;
	private List<NameValuePair> params;
	private boolean update = false;
	private ZDatabaseManager dm;

	public ZCreateEventTask(Context context, List<NameValuePair> params,
			boolean update) {
		zService = ZServiceFactory.getZTService(context);
		ctx = context;
		this.params = params;
		this.update = update;
		pd = new ZCustomProgressDailogue(ctx);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		// Cancelability is set here rather than in the constructor, just before the dialog is
		// first shown.
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... params) {
		try {
			// Offline: queue the request for later upload
			if (!NorrivexUtil.checkNetworkStatus(ctx)) {
				OfflineAPI oAPI = new OfflineAPI();
				oAPI.setUrl(ZApiUrl.REST_EVENT_CREATE);
				oAPI.setMethodPost(true);
				// Each name/value pair is stored as its own row keyed by this queued request's id.
				long id = dm.addOfflineAPI(oAPI);
				for (NameValuePair nv : this.params) {
					OfflineAPIParams oParams = new OfflineAPIParams();
					oParams.setApiID(id);
					oParams.setKey(nv.getName());
					oParams.setValue(nv.getValue());
					dm.addOfflineAPIParams(oParams);
				}
				// API_RESULT_OFFLINE tells the caller the request was queued rather than sent.
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error(
						"No network"));
			}
			// The online path always calls createEvent; the update flag only decides below whether
			// the local row is inserted or overwritten.
			String result = zService.createEvent(this.params);
			JSONObject jobject = new JSONObject(result);
			String data = jobject.get("data").toString();
			ObjectMapper objectMapper = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createJsonParser(data);
			Event event = objectMapper.readValue(jp, Event.class);
			// If any call here throws, for example on a missing customer, the customer fields
			// after it stay unset and the exception is only logged; the event is still stored.
			try {

				event.setCustomerID(event.getCustomer().getId());
				event.setCustomerType(event.getCustomer()
						.getCustomerType());
				event.setCustomerCompanyName(event.getCustomer()
						.getCompanyName());
				event.setCustomerDisplayName(event.getCustomer()
						.getDisplayName());
				event.setCustomerLastName(event.getCustomer()
						.getLastName());
				event.setCustomerFirstName(event.getCustomer()
						.getFirstName());
				event.setCustomerLocations(event.getCustomer()
						.getLocation());
				event.setCustomerName(event.getCustomer()
						.getName());
			} catch (Exception e) {
				ZLog.e("Exception", e.toString());
			}
			// The project, task and product groups follow the same pattern, but they swallow
			// errors without logging.
			try {
				event.setProjectID(event.getProject().getId());
				event.setProjectDesc(event.getProject()
						.getDescription());
			} catch (Exception e1) {
			}
			try {
				event.setTaskID(event.getProjectTask().getId());
				event.setTaskVAT(event.getProjectTask().getVatPct());
				event.setTaskUnit(event.getProjectTask()
						.getUnit());
				event.setTaskUnitPrice(event.getProjectTask()
						.getUnitPrice());
				event.setTaskDesc(event.getProjectTask()
						.getDescription());
				// The billable boolean is stored as the text true or false by appending an empty
				// string.
				event.setTaskBillable(event.getProjectTask()
						.isBillable() + "");
			} catch (Exception e) {
			}
			try {
				event.setProductID(event.getProduct().getId());
				event.setProductVAT(event.getProduct().getVatPct());
				event.setProductTotal(event.getProduct()
						.getTotal());
				event.setProductUnit(event.getProduct()
						.getUnit());
				event.setProductPrice(event.getProduct()
						.getPrice());
				event.setProductName(event.getProduct()
						.getName());
				event.setProductdefField(event.getProduct()
						.getDefField());
				event.setProductDesc(event.getProduct()
						.getDescription());
			} catch (Exception e) {
			}
			try {
				// The item date must match yyyy-MM-dd HH:mm:ss. It is parsed once for the
				// milliseconds and the calendar, and the display forms are each reformatted from
				// the original string.
				String stDate = event.getItemDate();
				Date d = ZDateUtil.stringToDate(stDate,
						"yyyy-MM-dd HH:mm:ss");
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				long milli = d.getTime();
				event.setDateMilli(milli);
				event.setFormattedDate(ZDateUtil
						.changeDateFormat(stDate,
								"yyyy-MM-dd HH:mm:ss",
								"dd-MMM-yyyy"));
				event.setDateMonth(ZDateUtil.changeDateFormat(stDate,
						"yyyy-MM-dd HH:mm:ss",
						"MMM-yyyy"));
				event.setDateYear(ZDateUtil.changeDateFormat(stDate,
						"yyyy-MM-dd HH:mm:ss",
						"yyyy"));
				// The week label is the calendar week number, then " - ", then the MMM-yyyy text,
				// for example 14 followed by " - " and the month and year; the week number follows
				// the default Calendar's locale rules.
				event.setDateWeek(calendar.get(Calendar.WEEK_OF_YEAR)
						+ " - "
						+ ZDateUtil.changeDateFormat(stDate,
								"yyyy-MM-dd HH:mm:ss",
								"MMM-yyyy"));
			} catch (Exception e2) {

			}
			if (!update) {
				dm.addEvent(event);
			} else {
				// On update, the local row with the same server id supplies its evid so
				// updateEvent overwrites it; an empty lookup throws and yields the error response.
				Event ev = dm.getEvents("id", event.getId()).get(0);
				event.setEvid(ev.getEvid());
				dm.updateEvent(event);
			}

			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_OK);
			// On success the result is the raw server reply string.
			response.setResult(result);
			return response;
		} catch (Exception e) {
			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			response.setResult(e.toString());
			e.printStackTrace();
			return response;
		}

	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (pd != null) {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
		// Only an event activity receives the response.
		if (ctx instanceof ZEventActivity) {
			((ZEventActivity) ctx).createEventResponse(result);
		}

	}

}
