package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO class of Dashboard in response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Dashboard {

	/**
	 * Totals are kept as parsed text, and JSON numbers are coerced to strings; parse them before
	 * summing or comparing. With no id column, ORMLite can insert and query these rows but cannot
	 * update or delete them by id.
	 */
	@DatabaseField
	private String sumTotal;

	@DatabaseField
	private String hoursTotal;

	@DatabaseField
	private String mileageTotal;

	@DatabaseField
	private String expenseTotal;

	/**
	 * @return the sumTotal
	 */
	public String getSumTotal() {
		return sumTotal;
	}

	/**
	 * @param sumTotal
	 *            the sumTotal to set
	 */
	public void setSumTotal(String sumTotal) {
		this.sumTotal = sumTotal;
	}

	/**
	 * @return the hoursTotal
	 */
	public String getHoursTotal() {
		return hoursTotal;
	}

	/**
	 * @param hoursTotal
	 *            the hoursTotal to set
	 */
	public void setHoursTotal(String hoursTotal) {
		this.hoursTotal = hoursTotal;
	}

	/**
	 * @return the mileageTotal
	 */
	public String getMileageTotal() {
		return mileageTotal;
	}

	/**
	 * @param mileageTotal
	 *            the mileageTotal to set
	 */
	public void setMileageTotal(String mileageTotal) {
		this.mileageTotal = mileageTotal;
	}

	/**
	 * @return the expenseTotal
	 */
	public String getExpenseTotal() {
		return expenseTotal;
	}

	/**
	 * @param expenseTotal
	 *            the expenseTotal to set
	 */
	public void setExpenseTotal(String expenseTotal) {
		this.expenseTotal = expenseTotal;
	}

}
