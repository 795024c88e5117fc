/*
 * Holds one catalogue product, both as Jackson's target for the product list and as an ORMLite
 * row. Jackson fills the server fields and ORMLite adds pid on insert. Because the class is
 * Serializable, an instance keeps every field through Java serialization.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class of a product, parsed from JSON and stored with ORMLite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Product implements Serializable {

	/**
	 * Changing this value makes products serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key that ORMLite assigns on insert; the server's key is id.
	 */
	@JsonIgnore
	@DatabaseField(generatedId = true)
	private int pid;
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String unit;
	/**
	 * "price" or "total": which of the two the user entered.
	 */
	@DatabaseField
	private String defField;
	/**
	 * Money values stay text, so any arithmetic on price or total must first parse them.
	 */
	@DatabaseField
	private String price;
	/**
	 * A fraction as text, such as "0.24".
	 */
	@DatabaseField
	private String vatPct;
	@DatabaseField
	private String total;
	/**
	 * Inactive products are not stored when the list is fetched.
	 */
	@DatabaseField
	private boolean inactive;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDefField() {
		return defField;
	}

	public void setDefField(String defField) {
		this.defField = defField;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVatPct() {
		return vatPct;
	}

	public void setVatPct(String vatPct) {
		this.vatPct = vatPct;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	/**
	 * There is no setter, so Jackson fills this from the JSON key; a missing key gives false, and
	 * the product then counts as active.
	 */
	public boolean isInactive() {
		return inactive;
	}

}
