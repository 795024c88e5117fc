/*
 * Holds a project, both as Jackson's parse target and as an ORMLite row, with two values that are
 * not columns: the customer as a raw JSON tree and the project's tasks. Only the customer's id
 * survives in a column, as customerId. A project loaded from the database therefore has neither
 * customer nor tasks, and the customer is also dropped by Java serialization.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * POJO class of a project, parsed from JSON and stored with ORMLite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Local row key that ORMLite assigns on insert; the server's key is id.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int pid;
	/**
	 * Server key as text; pid, not id, is the table's key.
	 */
	@DatabaseField
	private String id;
	/**
	 * Id of the project's customer. The server sends it inside customer; the app copies it here.
	 */
	@DatabaseField
	private String customerId;
	@DatabaseField
	private String description;
	/**
	 * PLANNED, ACTIVE or COMPLETED.
	 */
	@DatabaseField
	private String status;
	/**
	 * "true" or "false" as text.
	 */
	@DatabaseField
	private String allowProducts;
	/**
	 * Not a column, and not kept when the project is serialized. Held as a JSON tree, so
	 * toString() gives JSON text that org.json can parse.
	 */
	@JsonProperty
	private transient JsonNode customer;
	/**
	 * Not a column: the tasks are stored in their own table. Null after a database load.
	 */
	private List<Task> tasks;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * There is no setter, so Jackson fills status and allowProducts directly; a missing key leaves
	 * null rather than one of the listed values.
	 */
	public String getStatus() {
		return status;
	}

	public String getAllowProducts() {
		return allowProducts;
	}

	/**
	 * Null after a database load and after Java deserialization, because the field is transient
	 * and has no column.
	 */
	public JsonNode getCustomer() {
		return customer;
	}

	/**
	 * Null after a database load; the tasks must then be read from the Task table by projectID.
	 */
	public List<Task> getTasks() {
		return tasks;
	}

}
