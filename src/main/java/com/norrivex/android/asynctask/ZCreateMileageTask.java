/*
 * Creates or updates a mileage record, as the update flag chooses, while a non-cancelable progress
 * dialog is shown. Without a network, the request is queued in the local database as one offline
 * API row plus one parameter row per name/value pair, and an offline result is returned. Online,
 * the service's JSON reply is parsed into a mileage object. That object is filled with customer,
 * project and date fields from the local database, then inserted or updated locally. The outcome
 * reaches the caller only when the context is a ZMileageActivity.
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
import com.norrivex.android.views.ZMileageActivity;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Response;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCreateMileageTask extends
		AsyncTask<String, Void, Response<String>> {
	private Context ctx;
	private List<NameValuePair> params;
	private ZCustomProgressDailogue pd;
	private ZService zService;
	private ZDatabaseManager dm;
	/**
	 * Selects the update endpoint and the local update path instead of the create ones, both
	 * offline and online.
	 */
	private boolean update = false;


	public ZCreateMileageTask(Context ctx, List<NameValuePair> params,
			boolean update) {
		this.zService = ZServiceFactory.getZTService(ctx);
		this.ctx = ctx;
		this.params = params;
		this.update = update;

		pd = new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		// The database manager is initialised with this context before the shared instance is
		// fetched.
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		pd.show();
	}

	@Override
	protected Response<String> doInBackground(String... args) {
		Response<String> response = null;
		
		try {

			if(!NorrivexUtil.checkNetworkStatus(ctx))
			{
				OfflineAPI oAPI=new OfflineAPI();

				if(!update)
				{
					oAPI.setUrl(ZApiUrl.REST_MILEAGE_CREATE);
				}
				else
				{
					oAPI.setUrl(ZApiUrl.REST_MILEAGE_UPDATE);
				}
				
				oAPI.setMethodPost(true);
				// The returned row id links each queued parameter row below to this request.
				long id=dm.addOfflineAPI(oAPI);
				
				for (NameValuePair nv : params )
				{
					OfflineAPIParams oParams=new OfflineAPIParams();
					oParams.setApiID(id);
					oParams.setKey(nv.getName());
					oParams.setValue(nv.getValue());

					dm.addOfflineAPIParams(oParams);
				}

				// Returned straight from the try block, so no local mileage row is written while
				// offline.
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));

			}

			String result = zService.createMileage(params,update);

			JSONObject jobject = new JSONObject(result);
			// The mileage fields sit under the reply's data key; a reply without that key throws
			// and ends as an error response.
			String data = jobject.get("data").toString();
			
			JSONObject jobject2 = new JSONObject(data);	    	  
			// Customer and project are optional in the reply: a missing key leaves the variable
			// null, so no id is read and no local lookup happens for it.
			String customer=null;
			try { customer = jobject2.get("customer").toString();}
			catch (JSONException e) {}
			String project=null;
			try { project = jobject2.get("project").toString();}
			catch (JSONException e) {}
			
			ObjectMapper objectMapper = new ObjectMapper();
			JsonParser jp = new JsonFactory().createJsonParser(data);
			// Jackson maps the whole data object, while the nested customer and project ids were
			// read separately above.
			MileagePOJO.Mileage newMileage = objectMapper.readValue(jp, MileagePOJO.Mileage.class);
			
            String customerId = null, projectId = null;
	        if(customer != null){
	        	JSONObject customerOBJ = new JSONObject(customer);
	        	customerId = customerOBJ.get("id").toString();
			}
	        if(project != null){
	        	JSONObject projectOBJ = new JSONObject(project);
	        	projectId = projectOBJ.get("id").toString();
			}
	        
	    	if(customerId!= null)
	    	{
	    		 // Copies the customer's type and names from the local table; if no local customer
	    		 // has that id, get(0) throws and the task returns an error response.
	    		 Customer cust = dm.getcustomer("id",customerId).get(0);
	    		 newMileage.setCustomerID(cust.getId());
	    		 newMileage.setCustomerType(cust.getCustomerType());
	    		 newMileage.setCustomerCName(cust.getCompanyName());
	    		 newMileage.setCustomerFirstName(cust.getFirstName());
	    		 newMileage.setCustomerLastName(cust.getLastName());
	    	}else
	    		newMileage.setCustomerID(customerId);
	    	
	        if(projectId != null){
	        	Project prj = dm.getProjects("id",projectId).get(0);
	        	newMileage.setProjectID(prj.getId());
	        	newMileage.setProjectDescription(prj.getDescription());
			}else
				newMileage.setProjectID(projectId);
	        
            // The server date is read as yyyy-MM-dd, stored as epoch milliseconds and reformatted
            // as dd-MMM-yyyy; if parsing fails, both fields stay unset and the save still goes
            // ahead.
            try{
        		String stDate=newMileage.getDate();
        		long milli = ZDateUtil.stringToDate(stDate,"yyyy-MM-dd").getTime();
        		newMileage.setTime(milli);
        		newMileage.setFormattedDate(ZDateUtil.changeDateFormat(stDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
                
                }catch (Exception e) {}
            
			if(!update)
			{
				dm.addMileage(newMileage);
			}
			else
        	{
        		// Reuses the local key mid of the row with the same server id so updateMileage
        		// targets that row; if no such row exists, get(0) throws and an error response is
        		// returned.
        		newMileage.setMid(dm.getMileageforID(newMileage.getId()).get(0).getMid());
				dm.updateMileage(newMileage);
        	}

			// The raw server reply, not the parsed object, becomes the result.
			response = new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);

		} catch (Exception e) {
			// Any failure, whether JSON, mapping or database, becomes an error response that
			// carries the exception.
			response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		// Exceptions from dismiss are swallowed so the activity callback below still runs.
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}

		if (ctx instanceof ZMileageActivity) {
            ((ZMileageActivity) ctx).postResponse(result);
		}
	}
	
	

}
