/*
 * Fetches the settings JSON and reads four values from it: the long date format, the default
 * invoice VAT, the invoice language, and the general server language. The server language goes
 * into shared preferences and a static field, and the other values replace the single stored
 * SettingsDefault row. All parsing and storage happen in doInBackground. onPostExecute only
 * dismisses the progress dialog and notifies no screen.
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
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.UserInfo;

import org.json.JSONObject;

public class ZGetSettingTask extends AsyncTask<String, Void, Response<SettingsDefault>> {
	private ZService zService;
	private Context ctx;
	private boolean show=true;
	private ZCustomProgressDailogue pd;
	private ZDatabaseManager dm;
	/**
	 * The field is static, so every instance shares it; it holds the last server language read and
	 * is written from the background thread.
	 */
	public static String defaultServerLanguage;


	public ZGetSettingTask(Context context) {
		zService = ZServiceFactory.getZTService(context);
		this.ctx = context;
		pd = new ZCustomProgressDailogue(ctx);
		pd.setCancelable(false);
		ZDatabaseManager.init(ctx);
		dm = ZDatabaseManager.getInstance();
	}

	@Override
	protected void onPreExecute() {
		if(show)
			pd.show();
	};

	@Override
	protected Response<SettingsDefault> doInBackground(String... params) {


		// Only the catch block assigns a response, so a successful run returns null; onPostExecute
		// ignores its argument either way.
		Response<SettingsDefault> response = null;
		try {
			String result = zService.getSettings();
			JSONObject rootObject=new JSONObject(result);
			// Each nested level is turned back into a string and parsed again. JSONObject.get
			// throws for a missing key, so a missing data, regional, longDate, defaultValue,
			// invoice, VAT, language or general key stops the run before the wipe and leaves the
			// stored settings untouched.
			String data = rootObject.get("data").toString();
			JSONObject dataObject=new JSONObject(data);
			String regional = dataObject.get("regional").toString();
			JSONObject regionalObject=new JSONObject(regional);
			String longDateString = regionalObject.get("longDate").toString();
			JSONObject longDateObject=new JSONObject(longDateString);
			String defaultDatevalue = null;

			// Unlike defaultValue, which must be present, longDate's value is optional and stays
			// null when absent.
			if(longDateObject.has("value")){
				defaultDatevalue = longDateObject.get("value").toString();
			}
			String defaultDate= longDateObject.get("defaultValue").toString();
			String invoice = dataObject.get("invoice").toString();
			JSONObject invoiceObject=new JSONObject(invoice);
			String defaultVat = invoiceObject.get("VAT").toString();
			JSONObject invoiceLanguageObject=new JSONObject(invoice);
			String defaultLanguage = invoiceLanguageObject.get("language").toString();

			JSONObject vatObject=new JSONObject(defaultVat);
			String defaultVatValue = vatObject.get("defaultValue").toString();

			JSONObject languageObject=new JSONObject(defaultLanguage);
			String defaultLanguageValue = languageObject.get("defaultValue").toString();
			
			
			JSONObject dataRoot=new JSONObject(data);
			String general = dataRoot.get("general").toString();
			JSONObject generalObject=new JSONObject(general);
			String serverLanguage = generalObject.get("language").toString();
			JSONObject serverLanguageObject = new JSONObject(serverLanguage);
			String serverLanguageValue ;
			// A set value takes priority over the default: {"value":"de","defaultValue":"en"}
			// gives "de", and {"defaultValue":"en"} gives "en".
			if(serverLanguageObject.has("value")){
				serverLanguageValue = serverLanguageObject.get("value").toString();			
			}else{
				serverLanguageValue = serverLanguageObject.get("defaultValue").toString();
			}
			  defaultServerLanguage = serverLanguageValue;
			// The preference is written before the table is replaced, so a later database failure
			// still leaves the new language saved here and in the static field.
			NorrivexUtil.setSharedPreference(ctx, "defaultServerLanguage", defaultServerLanguage);

			SettingsDefault settings=new SettingsDefault();
			settings.setDefaultLanguage(defaultLanguageValue);
			settings.setDefaultDate(defaultDate);
			settings.setDefaultVat(defaultVatValue);
			settings.setDefaultDateValue(defaultDatevalue);
			UserInfo userInfo = new UserInfo();
			userInfo.setBackuplanguage(defaultServerLanguage);
			// The table is cleared and then given one new row, so at most one settings row is
			// kept.
			dm.wipeTableData(SettingsDefault.class);
			dm.addSettngs(settings);
			
		} catch (Exception e) {
			response = new Response<SettingsDefault>(ZApiUrl.API_RESULT_ERROR, e);
			e.printStackTrace();
		}

		return response;
	};

	@Override
	protected void onPostExecute(Response<SettingsDefault> result) {

		// Any exception from dismiss is ignored, so a dialog whose window has already gone does
		// not crash the callback.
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
