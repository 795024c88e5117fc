package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.Locale;

/**
 * POJO class of the configuration data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Configuration {
	/**
	 * Only user and userManagedFields are columns. These Object fields, the locale and both lists
	 * exist only after JSON parsing and are null when read from the database.
	 */
	private Object timezone;
	/**
	 * Public and also has accessors. Jackson builds it from a locale string in the JSON.
	 */
	public Locale locale;
	private Object persistedFields;
	private Object feedbackTotal;
	private Object availableReportTypes;
	private Object userList;
	private List<FinancialYears> financialYears;
	/**
	 * Saving this row first inserts the user if its id is still unset. Reading the row loads the
	 * whole user, not only its id.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private UserInfo user;
	/**
	 * Same auto create and refresh. The stored link is the generated id of
	 * UserManagedFieldsConfig, and that class's Object fields are not restored on load.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private UserManagedFieldsConfig userManagedFields;
	/**
	 * Holds Accounts, not ExpenseAccounts. It is not a column, so it is not written with this row.
	 */
	private List<Accounts> bankAccounts;

	/**
	 * @return the timezone
	 */
	public Object getTimezone() {
		return timezone;
	}

	/**
	 * @param timezone
	 *            the timezone to set
	 */
	public void setTimezone(Object timezone) {
		this.timezone = timezone;
	}

	/**
	 * @return the persistedFields
	 */
	public Object getPersistedFields() {
		return persistedFields;
	}

	/**
	 * @param persistedFields
	 *            the persistedFields to set
	 */
	public void setPersistedFields(Object persistedFields) {
		this.persistedFields = persistedFields;
	}

	/**
	 * @return the feedbackTotal
	 */
	public Object getFeedbackTotal() {
		return feedbackTotal;
	}

	/**
	 * @param feedbackTotal
	 *            the feedbackTotal to set
	 */
	public void setFeedbackTotal(Object feedbackTotal) {
		this.feedbackTotal = feedbackTotal;
	}

	/**
	 * @return the availableReportTypes
	 */
	public Object getAvailableReportTypes() {
		return availableReportTypes;
	}

	/**
	 * @param availableReportTypes
	 *            the availableReportTypes to set
	 */
	public void setAvailableReportTypes(Object availableReportTypes) {
		this.availableReportTypes = availableReportTypes;
	}

	/**
	 * @return the userList
	 */
	public Object getUserList() {
		return userList;
	}

	/**
	 * @param userList
	 *            the userList to set
	 */
	public void setUserList(Object userList) {
		this.userList = userList;
	}

	/**
	 * @return the financialYears
	 */
	public List<FinancialYears> getFinancialYears() {
		return financialYears;
	}

	/**
	 * @param financialYears
	 *            the financialYears to set
	 */
	public void setFinancialYears(List<FinancialYears> financialYears) {
		this.financialYears = financialYears;
	}

	/**
	 * @return the userManagedFields
	 */
	public UserManagedFieldsConfig getUserManagedFields() {
		return userManagedFields;
	}

	/**
	 * @param userManagedFields
	 *            the userManagedFields to set
	 */
	public void setUserManagedFields(UserManagedFieldsConfig userManagedFields) {
		this.userManagedFields = userManagedFields;
	}

	/**
	 * @return the user
	 */
	public UserInfo getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * @return the bankAccounts
	 */
	public List<Accounts> getBankAccounts() {
		return bankAccounts;
	}

	/**
	 * @param bankAccounts
	 *            the bankAccounts to set
	 */
	public void setBankAccounts(List<Accounts> bankAccounts) {
		this.bankAccounts = bankAccounts;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale
	 *            the locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

}
