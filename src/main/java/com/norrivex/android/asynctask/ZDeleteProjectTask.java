/*
 * Deletes a project by id in the background while a non-cancelable progress dialog is shown, and
 * reports back to the project chooser together with the list position it came from. With no
 * network, the delete URL built from the id is queued as a non-POST offline request and an offline
 * response is returned. With a network, the server delete is called and its reply becomes the
 * result; no local database row is removed here. Failures become an error response with the
 * exception text as the result.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.Response;

public class ZDeleteProjectTask extends AsyncTask<String,Void,Response<String>>
{
	private ZService zService;
	private Context ctx;
	private ZCustomProgressDailogue pd;
	private String id;
	/**
	 * List position handed back unchanged in the callback so the caller can update that row; the
	 * constructor always overwrites the default of 0.
	 */
	private int pos=0;
	private ZDatabaseManager dm;
	
	public ZDeleteProjectTask(Context ctx, String id,int pos)
	{
		zService=ZServiceFactory.getZTService(ctx);
		this.ctx=ctx;
		this.id=id;
		this.pos=pos;
		pd=new ZCustomProgressDailogue(this.ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute()
	{
		pd.show();
	}
	
	@Override
	protected Response<String> doInBackground(String... params)
	{
		Response<String> response;
		try
		{
			if (!NorrivexUtil.checkNetworkStatus(ctx)) {
				OfflineAPI oAPI = new OfflineAPI();
				oAPI.setUrl(ZApiUrl.REST_PROJECT_DELETE + id);
				oAPI.setMethodPost(false);
				dm.addOfflineAPI(oAPI);
				return new Response<String>(ZApiUrl.API_RESULT_OFFLINE,
						new Error("No network"));
			}
			// Only the server is asked to delete; the database manager is used solely for the
			// offline queue above.
			String result=zService.deleteProject(id);
			response=new Response<String>(ZApiUrl.API_RESULT_OK);
			response.setResult(result);
		}
		catch(Exception e)
		{
			response=new Response<String>(ZApiUrl.API_RESULT_ERROR,e);
			response.setResult(e.toString());
			e.printStackTrace();
		}
		return response;		
	}
	
	@Override
	protected void onPostExecute(Response<String> result)
	{
		if(null!=pd && pd.isShowing())
		{
			try
			{
				pd.dismiss();
			}
			catch(Exception E)
			{
			}
		}
		// The callback receives the response, the id and the stored position; contexts other than
		// ZChooseProjectActivity get no callback.
		if(ctx instanceof ZChooseProjectActivity)
		{
			((ZChooseProjectActivity) ctx).postProjectDeleteResponse(result,id,pos);
		}
	}

}
