/*
 * Static factory that hands out a new ZServiceImpl, typed as ZService, on every call.
 */
package com.norrivex.android.service;

import android.content.Context;

public final class ZServiceFactory {

	private ZServiceFactory() {
		
	}
	
	public static ZService getZTService(Context context) {
		return  new ZServiceImpl(context);
	}
}
