/*
 * Holds a task of a project, both as Jackson's parse target and as an ORMLite row linked to its
 * project by projectID. tid is the generated table key and id is the server's, so nothing stops
 * two rows from sharing an id. The class is Serializable, so every field is kept through Java
 * serialization.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class of a project task, parsed from JSON and stored with ORMLite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Task implements Serializable {

	/**
	 * Changing this value makes tasks serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key, needed to delete a single task; the server's key is id.
	 */
	@DatabaseField(generatedId = true)
	private int tid;
	@DatabaseField
	private String id;
	/**
	 * Server id of the task's project. The server does not send it; the app sets it.
	 */
	@DatabaseField
	private String projectID;
	@DatabaseField
	private String description;
	@DatabaseField
	private String unit;
	/**
	 * unitPrice stays text like vatPct, so any arithmetic on them first parses the text.
	 */
	@DatabaseField
	private String unitPrice;
	/**
	 * A fraction as text, such as "0.24".
	 */
	@DatabaseField
	private String vatPct;
	/**
	 * A missing JSON key leaves billable false.
	 */
	@DatabaseField
	private boolean billable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectID() {
		return projectID;
	}

	/**
	 * On a freshly parsed task projectID is null until this is called.
	 */
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
