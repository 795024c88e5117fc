package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for mileage settings
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class MileageSettingsPojo implements Serializable {
	/**
	 * Checked only against this class's own serialized form; sharing the value with
	 * SettingsDefault has no effect.
	 */
	private static final long serialVersionUID = 4842049682950417952L;

	/**
	 * Local row key only; it is never read from or written to JSON.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int mid;
	/** Default Mileage 1 **/
	@DatabaseField
	private String mileage1;

	/** Default Mileage 2 **/
	@DatabaseField
	private String mileage2;

	/**
	 * @return the mid
	 */
	public int getMid() {
		return mid;
	}

	/**
	 * @param mid
	 *            the mid to set
	 */
	public void setMid(int mid) {
		this.mid = mid;
	}

	/**
	 * Default Mileage 1 setters
	 */
	public void setDefaultMileage1(String value) {
		// Jackson names this property defaultMileage1 after the accessors, while the column stays
		// mileage1. The same holds for mileage2.
		mileage1 = value;
	}

	/**
	 * Default Mileage 2 setters
	 */
	public void setDefaultMileage2(String value) {
		mileage2 = value;
	}

	/**
	 * Default Mileage 1 getters
	 */
	public String getDefaultMileage1() {
		return mileage1;
	}

	/**
	 * Default Mileage 2 getters
	 */
	public String getDefaultMileage2() {
		return mileage2;
	}
}
