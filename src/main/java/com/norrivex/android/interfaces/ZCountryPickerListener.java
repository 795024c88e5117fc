/*
 * Listener that receives the country the user picked, as a name and code pair.
 */
package com.norrivex.android.interfaces;

public interface ZCountryPickerListener {

	public void onSelectCountry(String name, String code);
}
