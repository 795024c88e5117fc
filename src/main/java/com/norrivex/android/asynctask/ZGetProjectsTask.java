/*
 * Downloads the project list together with each project's nested tasks, replaces the stored
 * Project and Task tables, records the sync time under "Project", and passes the response to the
 * calling screen. The progress dialog is created and shown in onPreExecute and dismissed in
 * onPostExecute on the UI thread. The network call and all database writes happen in
 * doInBackground, where any exception becomes an error response. The constructor's context must be
 * one of the activity types checked in onPostExecute for the result to reach a screen.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZChooseTaskProductActivity;
import com.norrivex.android.views.ZEventActivity;
import com.norrivex.android.views.ZProjectActivity;
import com.norrivex.android.views.ZTBaseActivity;
import com.norrivex.android.views.ZTaskActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.android.vo.Task;

import java.util.ArrayList;
import java.util.Date;

public class ZGetProjectsTask extends AsyncTask<String, Void, Response<ProjectsPojo>> {
	private ZService zService;
	private Context ctx;
	/**
	 * Each task has its own dialog; constructing the task clears it.
	 */
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;

	public ZGetProjectsTask(Context context) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = null;
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		pd = new ZCustomProgressDailogue(ctx);

		pd.setCancelable(false);
		pd.show();
	};

	@Override
	protected Response<ProjectsPojo> doInBackground(String... params) {

		Response<ProjectsPojo> response;
		try {
			ProjectsPojo projectsPojo = zService.getProjectList();
			response = new Response<ProjectsPojo>(ZApiUrl.API_RESULT_OK);
			response.setResult(projectsPojo);
			// The cast expects getData to return an ArrayList; any other list type throws, and the
			// failure is returned as an error response.
			ArrayList<Project> projectList = (ArrayList<Project>) projectsPojo.getData();
			// Both tables are cleared together because tasks are only stored from the projects
			// they are nested in, so no task outlives its project's refresh.
			dm.wipeTableData(Project.class);
			dm.wipeTableData(Task.class);
			for (Project project : projectList) {
				dm.addProject(project);
				// Each task is stamped with its parent project's id before it is inserted, so
				// project 12 with three tasks writes three Task rows linked to 12. A null task
				// list throws here and turns the whole run into an error.
				for (Task t : project.getTasks()) {
					t.setProjectID(project.getId());
					dm.addTasks(t);
				}

			}
			// The sync time is stored as epoch milliseconds in string form, and the single
			// "Project" row is updated if it exists and created if it does not.
			Date d=new Date();
			SyncStatus ss=dm.getSyncStatusByName("Project");
			if(ss!=null)
			{
				ss.setUpdatedTime(d.getTime()+"");
				dm.updateSyncStatus(ss);
			}else{
				ss=new SyncStatus();
				ss.setApiName("Project");
				ss.setUpdatedTime(d.getTime()+"");
				dm.addSyncStatus(ss);
			}
			

		} catch (Exception e) {
			response = new Response<ProjectsPojo>(ZApiUrl.API_RESULT_ERROR, e);
			ZLog.e("GetProjects", e.toString());

		}

		return response;
	};


	@Override
	protected void onPostExecute(Response<ProjectsPojo> result) {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}

		// Each screen type has its own receiving method, the first match wins, and ZTBaseActivity,
		// checked last, is only told that the list arrived.
		if (ctx instanceof ZTimerViewActivity) {
			((ZTimerViewActivity) ctx).projectDailogResponse(result);
		} else if (ctx instanceof ZTaskActivity) {
			((ZTaskActivity) ctx).updatedProjectsList(result);
		} else if (ctx instanceof ZProjectActivity) {
			((ZProjectActivity) ctx).getProjectListResponse(result);
		} else if (ctx instanceof ZEventActivity) {
			((ZEventActivity) ctx).projectDailogResponse(result);
		} else if (ctx instanceof ZChooseProjectActivity) {
			((ZChooseProjectActivity) ctx).projectDailogResponse(result);
		} else if (ctx instanceof ZChooseTaskProductActivity) {
			((ZChooseTaskProductActivity) ctx).projectDailogResponse(result);
		}else if(ctx instanceof ZTBaseActivity){
			((ZTBaseActivity) ctx).onProjectsListRecieved();
		}

		// The reference is dropped once the task finishes, so a finished task no longer holds the
		// dialog.
		pd = null;
	};
}
