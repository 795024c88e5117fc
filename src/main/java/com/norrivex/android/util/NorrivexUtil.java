package com.norrivex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.vo.ResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h2>NorrivexUtil</h2>
 * <P>
 * NorrivexUtil is used to frame global functions uses in a projects.
 * </p>
 *
 */
@SuppressLint("SimpleDateFormat")
public class NorrivexUtil {

	public static final int ID_DIALOG_LOADING = 1;

	public static final String PREFS_NAME = "com.norrivex.android";

	/**
	* <h2>setFont<h2>
	* <p>
	* set global project font to whole project.
	* 
	* @param c
	*            activity context
	* 
	* @param path
	*            stored path of required font typefile
	* 
	*/

	public static final Typeface setFont(Context c,String path){
		return Typeface.createFromAsset(c.getAssets(), path);
	}


	/**
	* <h2>hashString<h2>
	* <p>
	* change String value to special format. like salted etc.
	* 
	* @param password
	*            password string
	* 
	* @param salt
	*            salted string
	* 
	*/


	public final static String hashString(String password, String salt){
		// Returns Base64 of SHA-512 over the decoded salt bytes followed by the password bytes in
		// the platform default charset. Any exception, such as an undecodable salt or a null
		// password, leaves the result null.
		String hash = null;
		
		try{
			MessageDigest md = MessageDigest.getInstance( "SHA-512" );
			byte[] bSalt = Base64.decode( salt, Base64.DEFAULT );
			md.update( bSalt );

			// The 64-byte digest encodes to 88 Base64 characters. Base64.DEFAULT adds a trailing
			// newline, and stored hashes compared against this value must match it.
			hash = Base64.encodeToString( md.digest( password.getBytes() ), Base64.DEFAULT );
		}
		catch( Exception e ){
		}

		return hash;
	}


	/**
	* <h2>checkNetworkStatus</h2>
	* <p>
	* 
	* checkNetworkStatus will check the main requirements to access this project. *
	* 
	* @param context
	*            activity context
	* 
	* 
	* @return True - if network access enable </br>
	*         False - if network access disable
	*/


	public static boolean checkNetworkStatus(Context context){
		boolean status = false;

		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.i("NETWORR","connectivity     " + connMgr.toString());
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())	{
			status = true;
		}
		return status;
	}

	/**
	* <h2>isAirplaneModeOn</h2>
	* <p>
	* 
	* isAirplaneModeOn will check airplane mode status of devices.
	* 
	* @param context
	*            activity context
	* 
	* 
	* @return True - if Airplane mode ON </br>
	*         False - if Airplane mode OFF
	* 
	*/


	public static boolean isAirplaneModeOn(Context context){
		// A missing setting reads as 0, so it counts as airplane mode off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	* <h2>getCountryCode</h2>
	* <p>
	* 
	*  providers a country code of current user.
	* 
	* @param context
	*            activity context
	* 
	* 
	* @return current user country Code
	* 
	*/

	public static String getCountryCode(Context context){

		String countryCode=null;
		try{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM country is read only when the device has a phone radio. On other devices,
			// and when the SIM value is null or empty (no SIM), the default locale's country is
			// used. Only a NullPointerException is caught, and it makes the result null.
			if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				countryCode = tm.getSimCountryIso();
			}
			if(countryCode == null || countryCode.isEmpty())
				countryCode =Locale.getDefault().getCountry();
		}
		catch(NullPointerException e){
			ZLog.e("getCountryCode", e.toString());
		}

		return countryCode;
	}
	
	
	public static String getCurrencyCode(Context context){
		String currencyValue=null;
		// Takes the symbol of the first stored currency. An empty table, any exception or a null
		// symbol all yield "", so this never returns null.
		ZDatabaseManager.init(context);
		ZDatabaseManager dm=ZDatabaseManager.getInstance();
		try{
			currencyValue=dm.getCurrency().get(0).getSymbol();
		}
		catch(Exception e){
			
		}
		if(currencyValue==null)
			currencyValue="";
		return currencyValue;
	}

	/**
	* <h2>getCurrencySymbol</h2>
	* <p>
	* getCurrencySymbol will provide currency value format of current user.
	* 
	* 
	* @return current user country currency symbol
	* 
	*/

	public static String getCurrencySymbol(){

		String currencySymbol=null;
		try{
			currencySymbol=java.util.Currency.getInstance(Locale.getDefault()).getSymbol();
		}
		catch(NullPointerException | IllegalArgumentException e){
			ZLog.e("getCountryCode", e.toString());
		}

		return currencySymbol;
	}

	/**
	* <h2>getDefaultLaguage</h2>
	* <p>
	* 
	* getDefaultLaguage will provide user language code(ex: en,fi).
	*  
	*  
	* @return current user country default Language
	* 
	* 
	*/

	public static String getDefaultLaguage(){

		String language;
		try {
			// Lowercased with Locale.ENGLISH so the contains checks do not depend on the default
			// locale's casing rules. Only five codes can come back, and anything unmatched or
			// failing gives "en".
			language=Locale.getDefault().getDisplayLanguage().toLowerCase(Locale.ENGLISH);
			if(language.contains("finnish"))
				language="fi";
			else if(language.contains("swedish"))
				language="sv";
			else if(language.contains("french"))
				language="fr";
			else if(language.contains("german"))
				language="de";
			else
				language="en";
		}
		catch(NullPointerException e){
			ZLog.e("getDefaultLaguage", e.toString());
			language="en";
		}
		catch(Exception e){
			ZLog.e("getDefaultLaguage", e.toString());
			language="en";
		}

		return language;
	}



	/**
	* <h2>setSharedPreference</h2>
	*
	* <p>
	* setSharedPreference will set shared preference value globally and store till it remove.
	* 
	* @param ctx
	* 				activity context
	* 
	* @param key
	* 				sharedPreference key.
	* 
	* @param value
	* 				sharedPreference value.
	* 
	*/


	public static void setSharedPreference(Context ctx, String key, String value)
	{
		// All three preference helpers share the "Norrivex" file, not PREFS_NAME. commit() writes
		// synchronously on the calling thread.
		SharedPreferences pref = ctx.getSharedPreferences("Norrivex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}


	/**
	* <h2>getSharedPreference</h2>
	*
	* <p>
	* getSharedPreference will return shared preference value of particular specified key.
	* 
	* @param ctx
	* 				activity context
	* 
	* @param key
	* 				sharedPreference key.
	* 
	* @return stored sharedPreference value;
	* 		
	*/

	public static String getSharedPreference(Context ctx, String key)
	{
		String value = null;
		SharedPreferences pref = ctx.getSharedPreferences("Norrivex", Context.MODE_PRIVATE);
		// A missing key returns null instead of a default value.
		if(pref.contains(key)){
			value = pref.getString(key, null);
		}
		return value;
	}


	/**
	* <h2>deleteSharedPreference</h2>
	*
	* <p>
	* deleteSharedPreference will remove stored particular specific key value from shared preference.
	* 
	* @param ctx
	* 				activity context
	* 
	* @param key
	* 				sharedPreference key.
	*  
	*/

	public static void deleteSharedPreference(Context ctx, String key) //delete particular preference 
	{
		SharedPreferences pref = ctx.getSharedPreferences("Norrivex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removing an absent key does nothing and writes nothing.
		if(pref.contains(key)){
			editor.remove(key);
			editor.commit();
		}

	}


	/**
	* <h2>getDouble</h2>
	*
	* <p>
	* getDouble will RoundToDecimals of value upto specified limit.
	* 
	* @param value
	* 				actual value
	* 
	* @param pos
	* 				no of decimals or placements.
	*  
	*/

	public static double getDouble(String value, int pos) {
		double returnValue = 0;
		try 
		{
			// Null or unparsable input returns 0, the same as a parsed zero.
			returnValue = roundToDecimals(Double.parseDouble(value), pos);
		} 
		catch (Exception e) 
		{
			ZLog.e("getDouble", e.toString());
			returnValue = 0;
		}
		return returnValue;
	}

	/**
	* <h2>roundToDecimals</h2>
	*
	* <p>
	* it might provide actual value upto specified decimals.
	* 
	* @param value
	* 				actual value
	* 
	* @param pos
	* 				no of decimals or placements.
	*  
	*/

	public static double roundToDecimals(double value, int pos) 
	{
		// The int cast truncates toward zero and does not round: 2.789 at 2 places gives 2.78, and
		// -2.789 gives -2.78. A scaled value past int range clamps to Integer.MAX_VALUE, so 3e7 at
		// 2 places gives 21474836.47.
		int truncated = (int) ((value * Math.pow(10, pos)));
		return (truncated / Math.pow(10, pos));
	}


	/**
	* <h2>RoundDecimal</h2>
	*
	* <p>
	* RoundDecimal will provide actual value upto specified decimalPlace.
	* 
	* @param value
	* 				actual value
	* 
	* @param decimalPlace
	* 				no of decimals or placements.
	*  
	*/

	public static String RoundDecimal(final double value,final int decimalPlace){
		String returnvalue="";
		try
		{
			// new BigDecimal(double) keeps the exact binary value, so 2.675 sits slightly below
			// and becomes 2.67. An exact tie such as 0.125 goes to the even digit, 0.12.
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_EVEN);
			double d = bd.doubleValue();
			returnvalue=String.valueOf(d);
			// String.valueOf drops trailing zeros, so 2.5 at 2 places is "2.5" and is padded here
			// to "2.50". Any exception returns "".
			int dotIndex=returnvalue.indexOf(".");
			int paddedLength=dotIndex+decimalPlace+1;
			if(paddedLength != returnvalue.length())
			{
				for(int i=returnvalue.length(); i < (dotIndex+decimalPlace+1); i++)
				{
					returnvalue += "0";
				}
			}
		}
		catch (Exception e)
		{

		}

		return returnvalue;
	}

	/**
	* <h2>haveNetworkConnection</h2>
	*
	* <p>
	* haveNetworkConnection will check for network connectivity.
	* 
	* @param context
	* 				activity context
	*  
	*/

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnected();
	}




	/**
	* <h2>getCurrentTimeStamp</h2>
	*
	* <p>
	* getCurrentTimeStamp will give current date and time.
	* 
	* @param format
	* 				date style String format.
	*  
	*/

	public static String getCurrentTimeStamp(String format) {

		if(format==null)
			format = "yyyy-MM-dd HH:mm:ss";
		// A lone 'm', as in the server's "d.m.Y", becomes month; a run such as "mm" stays
		// minutes, so the default keeps its minutes.
		format=format.replaceAll("(?<!m)m(?!m)","M");
		format=format.replace("Y","y");
		SimpleDateFormat sdfDate = new SimpleDateFormat(format);
		return sdfDate.format(new Date());
	}

	/**
	* <h2>capitalize</h2>
	*
	* <p>
	* capitalize will give capital letter to the first character of the word.
	* 
	* @param word
	* 				input word as a String.
	*  
	*/

	@SuppressLint("DefaultLocale")
	public static String capitalize(String word) {
		// An empty or null word throws. Uppercasing uses the default locale.
		return new StringBuilder(word.substring(0, 1).toUpperCase()).append(word.substring(1)).toString();
	}


	/**
	* <h2>getResponseData</h2>
	*
	* <p>
	* getResponseData will give ResponseData bean class Object based on jsonString.
	* 
	* @param jsonString
	* 				jsondata converted as a String.
	*  
	*/

	public static ResponseData getResponseData(String jsonString) {
		ResponseData bean =new ResponseData();
		try 
		{
			ObjectMapper m = new ObjectMapper();
			JsonFactory jf = new JsonFactory();
			// A parse failure returns the empty ResponseData created above, so callers never
			// receive null.
			JsonParser jp = jf.createJsonParser(jsonString);
			bean = m.readValue(jp, ResponseData.class);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return bean;
	}


	/**
	* <h2>stringToCurrencyFormat</h2>
	*
	* <p>
	* stringToCurrencyFormat will change input value to particular currency format.
	* 
	* @param s
	* 				value as a String.
	*  
	*/

	public static String stringToCurrencyFormat(String s) {
		// Replaces every dot, not just the decimal one: "1.234.5" becomes "1,234,5".
		return s.replaceAll("\\.", ",");
	}


	/**
	* <h2>stringToDecimalCurrencyFormat</h2>
	*
	* <p>
	* stringToDecimalCurrencyFormat will change input value to a decimal format.
	* 
	* @param s
	* 				value as a String.
	*  
	*/

	public static String stringToDecimalCurrencyFormat(String s) {
		return s.replaceAll(",", ".");
	}
	/**
	*
	*	<p>
	*	emailValidation confirm particular email as a valid or not.
	*
	*  @param s
	*  		actual email 
	*  
	*/

	public static boolean emailValidation(String s){

		Pattern pattern = Pattern.compile("^www\\.");
		Matcher matcher = pattern.matcher(s);
		if (matcher.find())
			return false;
		else{
			return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$").matcher(s).matches();
		}
	}


	/**
	* <h2>etDisable</h2>
	*
	* <p>
	* etDisable will make particular edittext is disable or not.
	* 
	* @param et
	* 				edittext
	*  
	*/

	public static void etDisable(EditText et){
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
		// Input type is cleared here, and etEnable restores it as plain text.
		et.setInputType(InputType.TYPE_NULL);
	}

	/**
	* 
	*	<h2>etEnable</h2>
	*	<p>
	* 	etEnable will make particular edittext is enable or not.
	* 
	*  @param et
	*  		edittext 
	*  
	*/

	public static void etEnable(EditText et){
		et.setFocusable(true);
		et.setEnabled(true);
		et.setFocusableInTouchMode(true);
		if(et.getInputType() == InputType.TYPE_NULL)
			et.setInputType(InputType.TYPE_CLASS_TEXT);
	}


	/**
	*
	* <h2>getPriceFormat</h2>
	*	<p>
	*	getPriceFormat will return price format of specific country.
	*
	*  @param s
	*  		coverted price string  with country code
	*  
	*/

	public static String getPriceFormat(String s){
		try{
			// Unparsable input is passed on unchanged. DecimalFormat uses the default locale's
			// symbols and HALF_EVEN, so "3.456" becomes "3.46".
			double d = Double.parseDouble(s);
			DecimalFormat df = new DecimalFormat("0.00");
			s = df.format(d);
		}catch(Exception e){
		}

		// Only exactly fr_FR swaps dots for commas. Other French locales keep dots.
		if(Locale.getDefault().equals(Locale.FRANCE)){
			return s.replaceAll("\\.", ",");
		}else
			return s;
	}


	/**
	*
	* <h2>calcGeoDistance</h2>
	*	<p>
	*	calcGeoDistance will return distance bwtween two points.
	*
	*  @param lat1
	*  		 latitude value of first point
	*  
	*  @param lon1
	*  		 longitude value of first point
	*  
	*  
	*  @param lat2
	*  		 latitude value of second point
	*  
	*  @param lon2
	*  		 longitude value of second point
	*  
	*  
	*/

	public static double calcGeoDistance(double lat1, double lon1, double lat2, double lon2){

		double d=0;

		try{
			float[] results = new float[3];
			Location.distanceBetween(lat1, lon1, lat2, lon2, results);
			// results[0] is the distance in metres. Any exception returns 0.
			d = results[0];
		}catch(Exception e){

		}
		return Math.abs(d);
	}


	/**
	*
	* <h2>copyFile</h2>
	*	<p>
	*	copyFile will duplicate file from one to another location.
	*
	*  @param oldPath
	*  		 old path of image location
	*  
	*/

	public static String copyFile(String oldPath) {
		String newPathString=null;
		try {
			int byteread = 0;
			String toPath =".png";
			// The destination name is the timestamp with colons removed plus ".png", so two copies
			// in the same second share a file and the later overwrites it.
			String date=NorrivexUtil.getCurrentTimeStamp(null).replaceAll(":", "");
			toPath=date+toPath;
			File sdPicDir=new File(Environment.getExternalStorageDirectory()+"/Norrivex/");
			if (!sdPicDir.exists())
				sdPicDir.mkdirs();

			File oldfile = new File(oldPath);
			File sdPicFile = new File(sdPicDir,toPath);
			if(!sdPicFile.exists())
			{
				sdPicFile.createNewFile();
			}



			if (oldfile.exists())
			{ 
				InputStream inStream = new FileInputStream(oldfile); 
				FileOutputStream fs = new FileOutputStream(sdPicFile);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) 
				{
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
			// The path is returned even when oldPath does not exist, pointing at the empty file
			// created above. Any exception returns null.
			newPathString=sdPicFile.getPath();
		}
		catch (Exception e) 
		{ 
			ZLog.e("copyFile", e.toString());

		}

		return newPathString;

	}



}
