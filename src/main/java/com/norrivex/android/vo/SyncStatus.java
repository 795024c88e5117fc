/*
 * Records when one list was last fetched, as an ORMLite row filled through the two setters before
 * saving.
 */
package com.norrivex.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a list was last fetched from the server, one row per list name.
 */
@DatabaseTable
public class SyncStatus {

	/**
	 * Generated on insert, and used only by ORMLite because it has no getter. apiName is not
	 * unique, so saving a new object for a name already present adds a second row.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Name of the list, such as "Project" or "Events".
	 */
	@DatabaseField
	private String apiName;

	/**
	 * Epoch milliseconds as text.
	 */
	@DatabaseField
	private String updatedTime;

	/**
	 * @param apiName
	 *            the apiName to set
	 */
	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	/**
	 * @param updatedTime
	 *            the updatedTime to set
	 */
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

}
