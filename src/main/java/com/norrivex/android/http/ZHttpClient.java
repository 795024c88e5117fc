/*
 * Lazily creates one DefaultHttpClient, held in a static field, and returns it from getInstance;
 * createInstance replaces it.
 */
package com.norrivex.android.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class ZHttpClient{
	static DefaultHttpClient instance;
	
	public static void createInstance(){
		instance = new DefaultHttpClient();
	}

	public static DefaultHttpClient getInstance() {
		if( null == instance){
			createInstance();
		}
		return instance;
	}

}
