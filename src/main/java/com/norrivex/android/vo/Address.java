/*
 * Holds a customer's street, box, city and country for JSON parsing and the local database. It is
 * Serializable because Customer holds one and is itself serialized.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Address of a customer, stored in its own table and linked from Customer.address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Address implements Serializable {

	/**
	 * A fixed version number, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key. It must be generated, because Customer creates the address row on save.
	 * Never read from JSON, so an id sent by the server is dropped.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * This and the fields below are plain text columns filled by Jackson and ORMLite through the
	 * field; each is null when absent.
	 */
	@DatabaseField
	private String streetAddress1;
	@DatabaseField
	private String streetAddress2;
	@DatabaseField
	private String pobox;
	@DatabaseField
	private String city;
	/**
	 * Country code, such as "FI".
	 */
	@DatabaseField
	private String country;
	/**
	 * Country name as the server shows it; the app never sets it.
	 */
	@DatabaseField
	private String displayCountry;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}

	public String getPobox() {
		return pobox;
	}

	public void setPobox(String pobox) {
		this.pobox = pobox;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * There is no setter; the value only comes in from JSON or the database.
	 */
	public String getDisplayCountry() {
		return displayCountry;
	}

}
