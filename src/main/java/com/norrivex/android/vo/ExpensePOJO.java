/*
 * Parses the expense list reply with Jackson and keeps each expense as an ORMLite row. ExpensePOJO
 * is the top-level object, and its data list holds the Expenses. Each Expenses carries the
 * server's values plus flat customer, project, attachment and account columns that are filled only
 * through the setters, because ORMLite stores only @DatabaseField fields. A freshly parsed expense
 * therefore has its nested objects but empty flat columns until they are copied, while one read
 * back from the database has the reverse. Attachment is the nested type behind the attachment key.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Response wrapper of the expense list: the expenses are under data as an array and the status
 * is in ok as text. Extra top-level keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpensePOJO {

	/**
	 * Null when the reply has no data key; an empty JSON array gives an empty list.
	 */
	public List<Expenses> data;
	/**
	 * Kept as text, so checking it is a string comparison rather than a boolean test.
	 */
	public String ok;

	/**
	 * POJO class of an expense, parsed from JSON and stored with ORMLite in the table expenses.
	 * The nested customer, project, attachment and accounts are copied into flat columns by the
	 * app.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@DatabaseTable
	public static class Expenses {

		/**
		 * Local row key that ORMLite assigns on insert; the server's key is id.
		 */
		@JsonIgnore
		@DatabaseField(generatedId = true)
		private int exid;
		/**
		 * Server key as text; only exid is the table key, so nothing in this column's declaration
		 * makes it unique.
		 */
		@DatabaseField
		private String id;
		/**
		 * Date as "yyyy-MM-dd HH:mm:ss"; some readers parse only the date part. time and
		 * formattedDate are derived from it by the app.
		 */
		@DatabaseField
		private String date;
		/**
		 * Stays 0 until setTime runs, and formattedDate stays null until setFormattedDate runs; a
		 * row saved before then keeps those defaults.
		 */
		@DatabaseField
		private long time;
		@DatabaseField
		private String formattedDate;
		@DatabaseField
		private String description;
		@DatabaseField
		private String vendor;
		/**
		 * Money and percent values are kept as text.
		 */
		@DatabaseField
		private String amount;
		/**
		 * Only searched in the database, never read in code.
		 */
		@JsonProperty
		@DatabaseField
		private String price;
		@DatabaseField
		private String vat;
		@DatabaseField
		private String vatPct;
		@DatabaseField
		private String vatlessPrice;
		@DatabaseField
		private String invoicingPrice;
		/**
		 * Both flags are false when the JSON lacks the key, and unlike the money fields they are
		 * stored as booleans.
		 */
		@DatabaseField
		private boolean billCustomer;
		@DatabaseField
		private boolean vatDeductable;
		/**
		 * Jackson does not fill these flat copies from the nested objects; only their setters or a
		 * matching top-level JSON key set them.
		 */
		@DatabaseField
		private String attachmentID;
		@DatabaseField
		private String attachmentName;
		@DatabaseField
		private String sourceAccountID;
		@DatabaseField
		private String targetAccountID;
		@DatabaseField
		private String customerID;
		@DatabaseField
		private String customerType;
		@DatabaseField
		private String customerCName;
		@DatabaseField
		private String customerFirstName;
		@DatabaseField
		private String customerLastName;
		@DatabaseField
		private String projectID;
		@DatabaseField
		private String projectDescription;
		/**
		 * The nested objects are not columns: they exist only after JSON parsing.
		 */
		private Customer customer;
		private Project project;
		private Attachment attachment;
		/**
		 * Both accounts share the type Accounts; their ids have the flat columns sourceAccountID
		 * and targetAccountID.
		 */
		private Accounts sourceAccount;
		private Accounts targetAccount;

		/**
		 * 0 on a parsed object that has not been inserted yet, because ORMLite assigns the value
		 * on insert.
		 */
		public int getExid() {
			return exid;
		}

		public void setExid(int exid) {
			this.exid = exid;
		}

		public String getId() {
			return id;
		}

		public String getDate() {
			return date;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setFormattedDate(String formattedDate) {
			this.formattedDate = formattedDate;
		}

		public String getDescription() {
			return description;
		}

		public String getVendor() {
			return vendor;
		}

		public String getAmount() {
			return amount;
		}

		public String getVat() {
			return vat;
		}

		public String getVatPct() {
			return vatPct;
		}

		public String getVatlessPrice() {
			return vatlessPrice;
		}

		public String getInvoicingPrice() {
			return invoicingPrice;
		}

		public boolean isBillCustomer() {
			return billCustomer;
		}

		public boolean isVatDeductable() {
			return vatDeductable;
		}

		public String getAttachmentID() {
			return attachmentID;
		}

		public void setAttachmentID(String attachmentID) {
			this.attachmentID = attachmentID;
		}

		public String getAttachmentName() {
			return attachmentName;
		}

		public void setAttachmentName(String attachmentName) {
			this.attachmentName = attachmentName;
		}

		public String getSourceAccountID() {
			return sourceAccountID;
		}

		public void setSourceAccountID(String sourceAccountID) {
			this.sourceAccountID = sourceAccountID;
		}

		public String getTargetAccountID() {
			return targetAccountID;
		}

		public void setTargetAccountID(String targetAccountID) {
			this.targetAccountID = targetAccountID;
		}

		public String getCustomerID() {
			return customerID;
		}

		public void setCustomerID(String customerID) {
			this.customerID = customerID;
		}

		public void setCustomerType(String customerType) {
			this.customerType = customerType;
		}

		public void setCustomerCName(String customerCName) {
			this.customerCName = customerCName;
		}

		public void setCustomerFirstName(String customerFirstName) {
			this.customerFirstName = customerFirstName;
		}

		public void setCustomerLastName(String customerLastName) {
			this.customerLastName = customerLastName;
		}

		public String getProjectID() {
			return projectID;
		}

		public void setProjectID(String projectID) {
			this.projectID = projectID;
		}

		public String getProjectDescription() {
			return projectDescription;
		}

		public void setProjectDescription(String projectDescription) {
			this.projectDescription = projectDescription;
		}

		/**
		 * Null on an object loaded from the database, because the field has no column; the flat
		 * customer columns hold the copied values then.
		 */
		public Customer getCustomer() {
			return customer;
		}

		public Project getProject() {
			return project;
		}

		/**
		 * Null when the JSON has no attachment key, and always null after a database load; use
		 * attachmentID and attachmentName there.
		 */
		public Attachment getAttachment() {
			return attachment;
		}

		public Accounts getSourceAccount() {
			return sourceAccount;
		}

		public Accounts getTargetAccount() {
			return targetAccount;
		}

	}

	/**
	 * Receipt file attached to an expense, as nested in its JSON.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Attachment {

		/**
		 * There are no setters, so Jackson fills both fields directly, and a missing key leaves
		 * null.
		 */
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

}
