package com.norrivex.android.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds one DefaultHttpClient for the whole app, so its cookies and connections carry over between
 * requests.
 */
public class ZHttpClient{
	static DefaultHttpClient instanceCE;
	
	/**
	 * Replaces the shared client, which drops its cookies.
	 */
	public static void createInstance(){
		instanceCE = new DefaultHttpClient();
	}

	public static DefaultHttpClient getInstance() {
		if( null == instanceCE){
			createInstance();
		}
		return instanceCE;
	}

}
