package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class UserManagedFieldsConfig {

	/**
	 * Generated key; Configuration stores this value as its link to the row.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@JsonIgnore
	@DatabaseField
	private String unit;
	@JsonIgnore
	@DatabaseField
	private String vat;
	@JsonIgnore
	@DatabaseField
	private String paymentInterest;
	@JsonIgnore
	@DatabaseField
	private String paymentTerms;

	/**
	 * Jackson fills these from the upper-case keys, which are separate from the ignored lower-case
	 * ones. They are not columns, so they are null after a database load.
	 */
	public Object UNITS;
	public Object PAYMENT_TERMS;
	public Object VAT;
	public Object PAYMENT_INTEREST;

	/**
	 * @return the vat
	 */
	public String getVat() {
		return vat;
	}

	/**
	 * @param vat
	 *            the vat to set
	 */
	public void setVat(String vat) {
		this.vat = vat;
	}

	/**
	 * @return the paymentInterest
	 */
	public String getPaymentInterest() {
		return paymentInterest;
	}

	/**
	 * @param paymentInterest
	 *            the paymentInterest to set
	 */
	public void setPaymentInterest(String paymentInterest) {
		this.paymentInterest = paymentInterest;
	}

	/**
	 * @return the paymentTerms
	 */
	public String getPaymentTerms() {
		return paymentTerms;
	}

	/**
	 * @param paymentTerms
	 *            the paymentTerms to set
	 */
	public void setPaymentTerms(String paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

}
