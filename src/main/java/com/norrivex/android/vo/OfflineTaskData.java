/*
 * Stores one project task created or edited offline as an ORMLite row, with every value set
 * through the setters. The fields mirror those of Task, but the key is the server id rather than a
 * generated number, so saving the same task twice leaves a single row. The project is linked only
 * by projectID.
 */
package com.norrivex.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A task of a project saved while offline, kept so the project and task screens show it until
 * the next sync.
 */
@DatabaseTable
public class OfflineTaskData {

	/**
	 * Server id of the task and the row's key, so an update replaces the row with this id. Null
	 * for a task not yet on the server.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String description;

	/**
	 * Server id of the task's project.
	 */
	@DatabaseField
	private String projectID;

	@DatabaseField
	private String unit;

	/**
	 * Money and percent values are kept as text, as in Task, so any calculation first parses them.
	 */
	@DatabaseField
	private String unitPrice;

	@DatabaseField
	private String vatPct;

	/**
	 * False until setBillable(true) is called.
	 */
	@DatabaseField
	private boolean billable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getVatPct() {
		return vatPct;
	}

	public void setVatPct(String vatPct) {
		this.vatPct = vatPct;
	}

	public boolean isBillable() {
		return billable;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

}
