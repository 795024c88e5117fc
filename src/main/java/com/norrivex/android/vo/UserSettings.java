/*
 * Parses the current company reply. Jackson fills Data with the currency and, through setName,
 * copies the company name into the static nam. The vehicle list is attached afterwards with
 * setvList.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of the current company: its currency, and its vehicles, which the service reads from
 * mileageConfigs by hand. Extra keys are dropped when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettings {

	/**
	 * Name of the company last parsed, shown as the user's name in Settings.
	 */
	public static String nam;

	private Data data;

	public Data getData() {
		return data;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {

		private Currency currency;
		/**
		 * Filled by the service, not by JSON parsing.
		 */
		@JsonIgnore
		private ArrayList<Vehicle> vList;

		public Currency getCurrency() {
			return currency;
		}

		public ArrayList<Vehicle> getvList() {
			return vList;
		}

		public void setvList(ArrayList<Vehicle> vList) {
			this.vList = vList;
		}

		/**
		 * Only copies the company name to nam.
		 */
		public void setName(String name) {
			// nam is static, so all instances share it, and a reply without a name key leaves the
			// previous value in place.
			nam = name;
		}

	}

}
