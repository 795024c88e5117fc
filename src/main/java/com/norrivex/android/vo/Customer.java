/*
 * Carries one customer between the server's JSON, the local table and Java serialization. Jackson
 * and ORMLite fill the private fields by reflection, using setters where they exist. The address
 * is kept in its own row, linked by a foreign column.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class of a customer, parsed from JSON and stored with ORMLite. Unknown JSON keys are
 * dropped, since customers also come nested in events, expenses and mileage.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Customer implements Serializable {

	/**
	 * Fixed, so serialized customers stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key that ORMLite assigns on insert; the server's key is id.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int cid;
	@DatabaseField
	private String id;
	/**
	 * "c" for a company, "p" for a person.
	 */
	@DatabaseField
	private String customerType;
	@DatabaseField
	private String companyName;
	@DatabaseField
	private String firstName;
	@DatabaseField
	private String lastName;
	/**
	 * name, displayName and location have only getters; Jackson still fills them from JSON through
	 * the field.
	 */
	@DatabaseField
	private String name;
	@DatabaseField
	private String displayName;
	@DatabaseField
	private String email;
	/**
	 * These three are only searched in the database, never read in code.
	 */
	@JsonProperty
	@DatabaseField
	private String vatPct;
	@JsonProperty
	@DatabaseField
	private String localizedAddress;
	@JsonProperty
	@DatabaseField
	private String displayPhone;
	@DatabaseField
	private String location;
	@DatabaseField
	private String phoneNumberHome;
	@DatabaseField
	private String phoneNumberWork;
	@DatabaseField
	private String language;
	/**
	 * Saving the customer first inserts the address if its id is still unset; loading the
	 * customer loads the whole address. An update does not write the address row.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Address address;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	public String getPhoneNumberHome() {
		return phoneNumberHome;
	}

	public void setPhoneNumberHome(String phoneNumberHome) {
		this.phoneNumberHome = phoneNumberHome;
	}

	public String getPhoneNumberWork() {
		return phoneNumberWork;
	}

	public void setPhoneNumberWork(String phoneNumberWork) {
		this.phoneNumberWork = phoneNumberWork;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Address getAddress() {
		// Loaded together with the customer, so it is null only when the row has no address.
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

}
