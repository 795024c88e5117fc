/*
 * Holds one vehicle rate, both as Jackson's target for a mileageConfigs entry and as an ORMLite
 * row. name and the two millisecond fields are set through setters after parsing, because the JSON
 * entry itself carries neither.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A vehicle type with its mileage rate, parsed from one entry of mileageConfigs and stored with
 * ORMLite. Rows are only added and cleared, so there is no id column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Vehicle {

	/**
	 * The key of the entry in mileageConfigs, set by the app after parsing.
	 */
	@DatabaseField
	private String name;
	/**
	 * Rate per km as text.
	 */
	@DatabaseField
	private String unitPrice;
	/**
	 * Added to the rate per km for each passenger.
	 */
	@DatabaseField
	private double extraPerPassenger;
	/**
	 * Validity as "yyyy-MM-dd". The app stores both as epoch milliseconds for the date queries.
	 */
	@DatabaseField
	private String validFrom;
	@DatabaseField
	private String validTo;
	/**
	 * Both are 0 until their setters run, so a row saved before then reads as starting and ending
	 * at the epoch.
	 */
	@DatabaseField
	private long validFromMilli;
	@DatabaseField
	private long validToMilli;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	/**
	 * A missing JSON key gives 0.0, which adds nothing per passenger.
	 */
	public double getExtraPerPassenger() {
		return extraPerPassenger;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidFromMilli(long validFromMilli) {
		this.validFromMilli = validFromMilli;
	}

	public void setValidToMilli(long validToMilli) {
		this.validToMilli = validToMilli;
	}

}
