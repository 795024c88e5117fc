/*
 * Stores one key and value of a queued request as an ORMLite row, so a request with several
 * parameters has several rows that share one apiID.
 */
package com.norrivex.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One form parameter of a request queued while offline, linked to its OfflineAPI row by apiID.
 */
@DatabaseTable
public class OfflineAPIParams {

	/**
	 * Generated on insert, and 0 before that; apiID stays 0 until setApiID is called.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Id of the OfflineAPI row the parameter belongs to.
	 */
	@DatabaseField
	private long apiID;

	/**
	 * Nothing stops two rows of the same request from having the same key, so both are kept.
	 */
	@DatabaseField
	private String key;

	@DatabaseField
	private String value;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param apiID
	 *            the apiID to set
	 */
	public void setApiID(long apiID) {
		this.apiID = apiID;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
