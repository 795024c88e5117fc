/*
 * Parses the mileage list reply with Jackson and keeps each entry as an ORMLite row, in the same
 * shape as the expense list. MileagePOJO wraps the list. Each Mileage holds the trip values as
 * text, plus flat customer and project columns that are filled through the setters, because the
 * nested Customer and Project have no columns. A parsed entry therefore has the nested objects but
 * empty flat columns until they are copied, and an entry loaded from the database has the reverse.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Response wrapper of the mileage list: the entries are under data as an array and the status
 * is in ok as text. Extra top-level keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MileagePOJO {

	/**
	 * Null when data is absent; each element becomes one Mileage whose mid is still 0.
	 */
	public List<Mileage> data;
	public String ok;

	/**
	 * POJO class of a mileage entry, parsed from JSON and stored with ORMLite in the table
	 * mileage. The nested customer and project are copied into flat columns by the app.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@DatabaseTable
	public static class Mileage {

		/**
		 * Local row key that ORMLite assigns on insert; the server's key is id.
		 */
		@JsonIgnore
		@DatabaseField(generatedId = true)
		private int mid;
		/**
		 * Server key as text; only mid is the table key, so two rows may carry the same id.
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
		 * Stays 0 until setTime runs, and formattedDate likewise stays null until setFormattedDate
		 * runs.
		 */
		@DatabaseField
		private long time;
		@DatabaseField
		private String formattedDate;
		@DatabaseField
		private String description;
		@DatabaseField
		private String route;
		/**
		 * Numbers are kept as text; the odometer readings are parsed as integers.
		 */
		@DatabaseField
		private String distance;
		@DatabaseField
		private String total;
		@DatabaseField
		private String unitPrice;
		/**
		 * Name of the vehicle type, as in Vehicle.name.
		 */
		@DatabaseField
		private String vehicle;
		@DatabaseField
		private String passengers;
		@DatabaseField
		private String startMlg;
		@DatabaseField
		private String endMlg;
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

		/**
		 * 0 until ORMLite inserts the row; setting it to an existing key makes an update or delete
		 * act on that row.
		 */
		public int getMid() {
			return mid;
		}

		public void setMid(int mid) {
			this.mid = mid;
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

		public String getRoute() {
			return route;
		}

		public String getDistance() {
			return distance;
		}

		public String getTotal() {
			return total;
		}

		public String getUnitPrice() {
			return unitPrice;
		}

		public String getVehicle() {
			return vehicle;
		}

		public String getPassengers() {
			return passengers;
		}

		public String getStartMlg() {
			return startMlg;
		}

		public String getEndMlg() {
			return endMlg;
		}

		public String getCustomerID() {
			return customerID;
		}

		public void setCustomerID(String customerID) {
			this.customerID = customerID;
		}

		/**
		 * Unlike Expenses, Mileage exposes getters for the flat customer columns, which are the
		 * only customer data left after a database load.
		 */
		public String getCustomerType() {
			return customerType;
		}

		public void setCustomerType(String customerType) {
			this.customerType = customerType;
		}

		public String getCustomerCName() {
			return customerCName;
		}

		public void setCustomerCName(String customerCName) {
			this.customerCName = customerCName;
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
		 * Null after a database load, because the field has no column; the flat customer columns
		 * hold its copied values then.
		 */
		public Customer getCustomer() {
			return customer;
		}

		/**
		 * Also null after a database load; projectID and projectDescription take its place.
		 */
		public Project getProject() {
			return project;
		}

	}

}
