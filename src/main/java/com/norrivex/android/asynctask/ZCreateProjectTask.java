/*
 * Saves a project and its task list through the service's project call, which uses one endpoint
 * for both create and update. Offline, the request parameters are queued as offline API rows, and
 * each task is copied into a separate offline task table before an offline result is returned.
 * Online, the reply's project is parsed and tagged with its customer id. Its local tasks are
 * replaced by the tasks in the reply, and the project row is inserted or updated. The result goes
 * to whichever of three activities the context is, and only ZProjectActivity also receives the
 * parsed project.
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
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.views.ZProjectActivity;
import com.norrivex.android.views.ZTaskActivity;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ZCreateProjectTask extends
AsyncTask<String, Void, Response<String>> {
private Context ctx;
private List<NameValuePair> params;
private ZCustomProgressDailogue pd;
private ZService zService;
private ZDatabaseManager dm;
private boolean update = false;
/**
 * Used only for offline queueing; online, the stored tasks come from the server reply instead.
 */
private List<Task> taskList;

private Project newProject;
public ZCreateProjectTask(Context ctx, List<NameValuePair> params,
		boolean update, List<Task> taskList) {
	this.zService = ZServiceFactory.getZTService(ctx);
	this.ctx = ctx;
	this.params = params;
	this.update = update;

	pd = new ZCustomProgressDailogue(this.ctx);
	pd.setCancelable(false);
	ZDatabaseManager.init(ctx);
	dm = ZDatabaseManager.getInstance();
	
	this.taskList = taskList;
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
			// The same save endpoint is queued for create and update; the update flag only affects
			// the online local write.
			oAPI.setUrl(ZApiUrl.REST_PROJECT_SAVE);
			oAPI.setMethodPost(true);
			long id=dm.addOfflineAPI(oAPI);
			
			for (NameValuePair nv : params )
			{
				OfflineAPIParams oParams=new OfflineAPIParams();
				oParams.setApiID(id);
				oParams.setKey(nv.getName());
				oParams.setValue(nv.getValue());

				dm.addOfflineAPIParams(oParams);
			}

			// Offline task rows get no link to the queued request id, only each task's own project
			// id.
			for (Task t : taskList )
			{
				OfflineTaskData oTaskData=new OfflineTaskData();
				oTaskData.setBillable(t.isBillable());
				oTaskData.setDescription(t.getDescription());
				oTaskData.setId(t.getId());
				oTaskData.setProjectID(t.getProjectID());
				oTaskData.setUnit(t.getUnit());
				oTaskData.setUnitPrice(t.getUnitPrice());
				oTaskData.setVatPct(t.getVatPct());

				dm.addOfflineTaskData(oTaskData);
			}

			return new Response<String>(ZApiUrl.API_RESULT_OFFLINE, new Error("No network"));
		}

		String result = zService.createProject(params);

		  JSONObject jobject = new JSONObject(result);
		String data = jobject.get("data").toString();
		
	    JSONObject jobject2 = new JSONObject(data);	    	  
	    // The customer key and its id are required here: a reply without them throws and yields an
	    // error response.
	    String customer = jobject2.get("customer").toString();
	    
	    JSONObject customerOBJ = new JSONObject(customer);	    
	    String customerId = customerOBJ.get("id").toString();
	    
		ObjectMapper objectMapper = new ObjectMapper();
		JsonParser jp = new JsonFactory().createJsonParser(data);
		newProject= objectMapper.readValue(jp, Project.class);
		newProject.setCustomerId(customerId);
		
		// Every existing local task of this project is removed first, so the stored tasks end up
		// matching the reply rather than adding to it.
		ArrayList<Task> currenttaskList = (ArrayList<Task>) dm.getAllTasks("projectID", newProject.getId());
		if(currenttaskList!=null && !currenttaskList.isEmpty()) {
			for(Task task:currenttaskList){
				dm.rmvTask(task);
			}
		}

		ArrayList<Task> newTaskList = (ArrayList<Task>) newProject.getTasks();
		if(newTaskList!=null && !newTaskList.isEmpty()) {
			for (Task task :newTaskList){
				// Each task is stamped with the project id so that the projectID lookup above
				// finds it on the next save.
				task.setProjectID(newProject.getId());
                dm.addTasks(task);
            }
		}

		if(!update)
		{
			dm.addProject(newProject);
		}else
		{
			// Reuses the local key pid of the row with this server id; if none exists, get(0)
			// throws and an error response is returned after the tasks were already rewritten.
			Project proj=dm.getProjects("id",newProject.getId()).get(0);
			newProject.setPid(proj.getPid());
			dm.updateProject(newProject);
		}
				
		response = new Response<String>(ZApiUrl.API_RESULT_OK);
		response.setResult(result);
		
	} catch (Exception e) {
		response = new Response<String>(ZApiUrl.API_RESULT_ERROR, e);
        // On failure, the result text is the exception's string form rather than a server reply.
        response.setResult(e.toString());
		e.printStackTrace();
	}
	return response;
}

@Override
protected void onPostExecute(Response<String> result) {
	if (pd != null && pd.isShowing()) {
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
	}
		// newProject is still null when the task was queued offline or failed before parsing.
		if (ctx instanceof ZProjectActivity) {
			((ZProjectActivity) ctx).postResponse(result,newProject);
		} else if (ctx instanceof ZTaskActivity) {
			((ZTaskActivity) ctx).projectUpdateResponse(result);
		} else if (ctx instanceof ZChooseTaskProductActivity) {
			((ZChooseTaskProductActivity) ctx).taskDeleteResponse(result);
		}
	}
}
