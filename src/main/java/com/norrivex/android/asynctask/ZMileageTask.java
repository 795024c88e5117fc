/*
 * Fetches the mileage settings and, for each name given to the constructor, stores the value found
 * under "travel.mileage.<name>" as a MileageSettingsPojo row numbered by its position in the list.
 * All fetching and storing happen in doInBackground behind a progress dialog. onPostExecute only
 * dismisses the dialog, and on success the returned response is null.
 */
package com.norrivex.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.vo.MileageSettingsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.Vehicle;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZMileageTask extends AsyncTask<String, Void, Response<MileageSettingsPojo>> {
	private ZService zService;
	private Context ctx;
	private boolean show=true;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;
	private ArrayList<Vehicle> vList;
	private ArrayList<String> names;
	String mileage1;
	MileageSettingsPojo settings;

	public ZMileageTask(Context context, ArrayList<String> names) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
		this.names = names;
		// One MileageSettingsPojo instance is created here; the loop refills its fields and passes
		// that same object to addMileageSettings for each name.
		settings = new MileageSettingsPojo();
	}

	@Override
	protected void onPreExecute() {
		if(show)
			pd.show();
	};

	@Override
	protected Response<MileageSettingsPojo> doInBackground(String... params) {


		// Only the catch block assigns a response, so a successful run returns null.
		Response<MileageSettingsPojo> response = null;
		try {
			String result = zService.getMileageSettings();
			JSONObject rootObject=new JSONObject(result);
			String data = rootObject.get("data").toString();
			// Every requested key is read before the stored rows are wiped, so a failed request or
			// a missing key throws and keeps them.
			JSONObject mileages = new JSONObject(data);
			for (String name : names)
				mileages.get("travel.mileage." + name);
			dm.wipeTableData(MileageSettingsPojo.class);
			// Row i gets mid i, the value, and the name; names ["car","bike"] give rows (0, value
			// of travel.mileage.car, "car") and (1, value of travel.mileage.bike, "bike"). An
			// empty names list still wipes the table, which is then left empty.
			for(int i=0;i<names.size();i++){
				JSONObject dataObject=new JSONObject(data);
				mileage1 = dataObject.get("travel.mileage."+names.get(i)).toString();
				
				settings.setMid(i);
				settings.setDefaultMileage1(mileage1);
				settings.setDefaultMileage2(names.get(i));
				dm.addMileageSettings(settings);
			}
		} catch (Exception e) {
			response = new Response<MileageSettingsPojo>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}

		return response;
	};

	@Override
	protected void onPostExecute(Response<MileageSettingsPojo> result) {

		// Any exception from dismiss is ignored, so the callback finishes even if the dialog's
		// window has gone.
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
	};
	@Override
	protected void onCancelled() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		}
		super.onCancelled();
	}
}
