/*
 * Holds one event both as parsed from the server and as a row of the local table. After parsing, a
 * caller copies the nested customer, project, task and product into the flat columns through the
 * setters and fills the date columns from itemDate. This must happen before saving, because the
 * nested objects are never stored. Rows read back from the database carry only the flat columns.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO class of a tracked time or product event. The server nests the customer, project, task
 * and product; their values are copied into the flat columns below, which the timesheet
 * queries group, search and sort on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Event {

	/**
	 * Local row key that ORMLite assigns on insert; the server's key is id.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int evid;
	/**
	 * The server id as text. The column has no unique constraint.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String description;
	/**
	 * The unit of the event itself, separate from the task and product units copied further down.
	 */
	@DatabaseField
	private String unit;
	/**
	 * Quantity and prices are text and are parsed as numbers by the timesheet.
	 */
	@DatabaseField
	private String qty;
	@DatabaseField
	private String price;
	/**
	 * Date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	@DatabaseField
	private String itemDate;
	/**
	 * This field and the next four are derived from itemDate by the app; the server does not
	 * send them. Neither does it send the flat customer, project, task and product fields.
	 */
	@DatabaseField
	private long dateMilli;
	@DatabaseField
	private String formattedDate;
	@DatabaseField
	private String dateMonth;
	@DatabaseField
	private String dateYear;
	@DatabaseField
	private String dateWeek;
	/**
	 * The customer fields from here down are copies of the nested Customer, written only through
	 * the setters below.
	 */
	@DatabaseField
	private String customerID;
	@DatabaseField
	private String customerType;
	@DatabaseField
	private String customerCompanyName;
	@DatabaseField
	private String customerDisplayName;
	@DatabaseField
	private String customerFirstName;
	@DatabaseField
	private String customerLastName;
	@DatabaseField
	private String customerLocations;
	@DatabaseField
	private String customerName;
	/**
	 * The project and task copies follow the same rule as the customer ones.
	 */
	@DatabaseField
	private String projectID;
	@DatabaseField
	private String projectDesc;
	@DatabaseField
	private String taskID;
	@DatabaseField
	private String taskVAT;
	@DatabaseField
	private String taskUnit;
	@DatabaseField
	private String taskUnitPrice;
	@DatabaseField
	private String taskDesc;
	/**
	 * "true" or "false" as text.
	 */
	@DatabaseField
	private String taskBillable;
	/**
	 * Product copies. productTotal and the other product prices are text, like qty and price.
	 */
	@DatabaseField
	private String productID;
	@DatabaseField
	private String productVAT;
	@DatabaseField
	private String productTotal;
	@DatabaseField
	private String productUnit;
	@DatabaseField
	private String productPrice;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String productdefField;
	@DatabaseField
	private String productDesc;
	/**
	 * The nested objects are not columns: they exist only after JSON parsing and are null when
	 * read from the database.
	 */
	private Customer customer;
	/**
	 * Filled by Jackson through the field, since there is no setter. ORMLite skips it because it
	 * has no DatabaseField annotation.
	 */
	private Project project;
	/**
	 * Jackson maps the JSON key projectTask to this field, following the getter name
	 * getProjectTask.
	 */
	private Task projectTask;
	private Product product;

	public int getEvid() {
		return evid;
	}

	/**
	 * A non-zero evid ties the object to that local row, so ORMLite update and delete calls act on
	 * it.
	 */
	public void setEvid(int evid) {
		this.evid = evid;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public String getQty() {
		return qty;
	}

	public String getPrice() {
		return price;
	}

	public String getItemDate() {
		return itemDate;
	}

	/**
	 * Stays 0 until setDateMilli is called, since the field is a primitive long and the server
	 * never sends it.
	 */
	public long getDateMilli() {
		return dateMilli;
	}

	public void setDateMilli(long dateMilli) {
		this.dateMilli = dateMilli;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}

	public String getDateMonth() {
		return dateMonth;
	}

	public void setDateMonth(String dateMonth) {
		this.dateMonth = dateMonth;
	}

	public String getDateYear() {
		return dateYear;
	}

	public void setDateYear(String dateYear) {
		this.dateYear = dateYear;
	}

	public String getDateWeek() {
		return dateWeek;
	}

	public void setDateWeek(String dateWeek) {
		this.dateWeek = dateWeek;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getCustomerCompanyName() {
		return customerCompanyName;
	}

	public void setCustomerCompanyName(String customerCompanyName) {
		this.customerCompanyName = customerCompanyName;
	}

	public void setCustomerDisplayName(String customerDisplayName) {
		this.customerDisplayName = customerDisplayName;
	}

	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	public void setCustomerLocations(String customerLocations) {
		this.customerLocations = customerLocations;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectDesc() {
		return projectDesc;
	}

	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getTaskVAT() {
		return taskVAT;
	}

	public void setTaskVAT(String taskVAT) {
		this.taskVAT = taskVAT;
	}

	public String getTaskUnit() {
		return taskUnit;
	}

	public void setTaskUnit(String taskUnit) {
		this.taskUnit = taskUnit;
	}

	public String getTaskUnitPrice() {
		return taskUnitPrice;
	}

	public void setTaskUnitPrice(String taskUnitPrice) {
		this.taskUnitPrice = taskUnitPrice;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	/**
	 * Returns text. Boolean.parseBoolean on it gives false for null or for any text other than
	 * true, ignoring case.
	 */
	public String getTaskBillable() {
		return taskBillable;
	}

	public void setTaskBillable(String taskBillable) {
		this.taskBillable = taskBillable;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductVAT(String productVAT) {
		this.productVAT = productVAT;
	}

	public void setProductTotal(String productTotal) {
		this.productTotal = productTotal;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductdefField(String productdefField) {
		this.productdefField = productdefField;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/**
	 * Null on events loaded from the table, so read it only on freshly parsed events, before their
	 * values are copied.
	 */
	public Customer getCustomer() {
		return customer;
	}

	public Project getProject() {
		return project;
	}

	public Task getProjectTask() {
		return projectTask;
	}

	public Product getProduct() {
		return product;
	}

}
