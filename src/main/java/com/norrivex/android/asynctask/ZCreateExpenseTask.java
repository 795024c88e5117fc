/*
 * Creates or updates an expense on the server, or queues it as an offline request when uploads are
 * deferred or there is no network, then stores the returned expense locally. The reply's data
 * object is mapped to an expense by Jackson. Its nested customer, project, attachment, source
 * account and target account objects are read separately with org.json to get their ids. Customer
 * and project details come from the local database rather than the reply, and the date becomes
 * milliseconds plus a display string. The dialog spans the background step, and the Response goes
 * to an expense activity.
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
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Response;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCreateExpenseTask extends AsyncTask<String, Void, Response<String>> {
	private ZService zService;
	private ZCustomProgressDailogue pd;
	private Context ctx;
	private List<NameValuePair> params;
	private boolean update=false;
	/**
	 * When true, the request is queued even if a network is present, just as when offline.
	 */
	private boolean uploadPending;
	private ZDatabaseManager dm;

	public ZCreateExpenseTask(Context context,
			List<NameValuePair> params,boolean update,boolean uploadPending) {
		zService = ZServiceFactory.getZTService(context);
		ctx = context;
		this.params = params;
		this.update=update;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		this.uploadPending=uploadPending;
		ZDatabaseManager.init(ctx);
		dm=ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {

		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... params) {
		try {
			
			// Pending upload or offline: queue the request for later upload
			if(uploadPending || !NorrivexUtil.checkNetworkStatus(ctx)){
				OfflineAPI oAPI=new OfflineAPI();
				if (!update) {
					oAPI.setUrl(ZApiUrl.REST_EXPENSE_CREATE);
				} else {
					oAPI.setUrl(ZApiUrl.REST_EXPENSE_UPDATE);
				}
				oAPI.setMethodPost(true);
			long id=dm.addOfflineAPI(oAPI);
			for(NameValuePair nv:this.params){
				OfflineAPIParams oParams=new OfflineAPIParams();
				oParams.setApiID(id);
				oParams.setKey(nv.getName());
				oParams.setValue(nv.getValue());
				dm.addOfflineAPIParams(oParams);
			}
			// The same offline response is returned whether queuing was forced or caused by the
			// lack of a network.
			return new Response<String>(ZApiUrl.API_RESULT_OFFLINE,new Error("No network"));
			}
			// Here the update flag goes to the service call; below it also decides between a local
			// insert and an overwrite.
			String result = zService.createExpense(this.params,update);
			JSONObject jobject = new JSONObject(result);
			String data=jobject.get("data").toString();
			// jobject now points at the inner data object so the nested members below are read
			// from it, while the data text is kept for Jackson.
			jobject = new JSONObject(data);
			String customer=null;
			// Each nested member is optional: a missing key makes get throw JSONException, which
			// leaves the string null so that member is skipped later.
			try {
				customer=jobject.get("customer").toString();
			} catch (JSONException e) {
			}
			String project=null;
			try {
				project=jobject.get("project").toString();
			} catch (JSONException e) {
			}
			String attachment=null;
			try {
				attachment=jobject.get("attachment").toString();
			} catch (JSONException e) {
			}
			String sourceAccount=null;
			try {
				sourceAccount=jobject.get("sourceAccount").toString();
			} catch (JSONException e) {	}
			String targetAccount=null;
			try {
				targetAccount=jobject.get("targetAccount").toString();
			} catch (JSONException e) {	}
			ObjectMapper objectMapper = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createJsonParser(data);
			ExpensePOJO.Expenses newExpenses=objectMapper.readValue(jp, ExpensePOJO.Expenses.class);
			String customerId=null;
			String projectId=null;
			String attachmentID=null;
			String attachmentName=null;
			String parentSourceAccountId=null;
			String parentTargetAccountId=null;
			// Each nested object that is present must have an id, and the attachment must also
			// have a name; otherwise get throws and the whole task returns the error response. A
			// member set to JSON null has the text null, which is not an object, so parsing it
			// also throws.
			if(customer!=null){
				JSONObject customerOBJ = new JSONObject(customer);
				customerId=customerOBJ.get("id").toString();
			}
			if(project!=null){
				JSONObject projectOBJ = new JSONObject(project);
				projectId=projectOBJ.get("id").toString();	
			}
			if(attachment!=null){
				JSONObject attachmentOBJ = new JSONObject(attachment);
				attachmentID =attachmentOBJ.get("id").toString();
				attachmentName =attachmentOBJ.get("name").toString();				
			}
			if(sourceAccount!=null){
				JSONObject parentSourceAccountOBJ = new JSONObject(sourceAccount);
				parentSourceAccountId=parentSourceAccountOBJ.get("id").toString();					
			}
			if(targetAccount!=null){
				JSONObject parentTargetAccountOBJ = new JSONObject(targetAccount);
				parentTargetAccountId=parentTargetAccountOBJ.get("id").toString();					
			}

			if(attachmentID!=null){
				newExpenses.setAttachmentID(attachmentID);
				newExpenses.setAttachmentName(attachmentName);
			}
			// Both account ids are always set, to null when the reply had no such account.
			newExpenses.setSourceAccountID(parentSourceAccountId);
			newExpenses.setTargetAccountID(parentTargetAccountId);
			// Customer details come from the stored customer with this server id; if there is no
			// local match, get(0) throws, the expense is not stored and the error response is
			// returned.
			if(customerId!=null){
				Customer cust=dm.getcustomer("id", customerId).get(0);
				newExpenses.setCustomerID(cust.getId());
				newExpenses.setCustomerType(cust.getCustomerType());
				newExpenses.setCustomerCName(cust.getCompanyName());
				newExpenses.setCustomerFirstName(cust.getFirstName());
				newExpenses.setCustomerLastName(cust.getLastName());
			}else{
				// customerId is null on this branch, so the customer id is set to null.
				newExpenses.setCustomerID(customerId);
			}
			if(projectId!=null){
				
				// The same lookup applies to the project; a project missing locally also ends in
				// the error response.
				Project prj=dm.getProjects("id", projectId).get(0);
				newExpenses.setProjectID(prj.getId());
				newExpenses.setProjectDescription(prj.getDescription());
			}else{
				newExpenses.setProjectID(projectId);
			}
			try {
				// The date must be yyyy-MM-dd; if parsing fails, the time and formatted date stay
				// unset and the expense is still stored.
				String stDate=newExpenses.getDate();
				Date d=ZDateUtil.stringToDate(stDate, "yyyy-MM-dd");
				long milli=d.getTime();
				newExpenses.setTime(milli);
				newExpenses.setFormattedDate(ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
			} catch (Exception e) {
			}
			if(!update)			
				dm.addExpenses(newExpenses);
			else{
				// On update, the local row with the same server id supplies its exid so
				// updateExpenses overwrites that row.
				ExpensePOJO.Expenses expens= dm.getExpensesforID(newExpenses.getId()).get(0);
				newExpenses.setExid(expens.getExid());
				dm.updateExpenses(newExpenses);
			}
			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
			return response;
		} catch (Exception e) {
			Response<String> response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			// The error response carries only the exception; no result text is set.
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
		// Only an expense activity receives the response.
		if(ctx instanceof ZExpenseActivity){ ((ZExpenseActivity)ctx).postResponse(result); }

	}

}
