package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Same fields as Accounts, kept in a separate table. Unlike Accounts it is not Serializable, so it
 * cannot be passed as a Serializable extra. Unknown JSON fields are dropped when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class ExpenseAccounts {

	/**
	 * Local key that ORMLite assigns on insert; zero marks an unsaved row. The server's key is id.
	 */
	@DatabaseField(generatedId = true)
	private int aid;
	/**
	 * No unique constraint: saving the same server account again adds a new row instead of
	 * replacing the old one.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String type;
	/**
	 * A value missing from the JSON leaves this boolean, and inverse, false.
	 */
	@DatabaseField
	private boolean hidden;
	@DatabaseField
	private String translation;
	@DatabaseField
	private String translationKey;
	@DatabaseField
	private String financialYearId;
	@DatabaseField
	private String technicalName;
	@DatabaseField
	private String accountNumber;
	@DatabaseField
	private String systemAccount;
	@DatabaseField
	private String uiname;
	/**
	 * Not a column: it is filled by JSON parsing but is null once loaded from the database.
	 */
	private Object subaccounts;
	/**
	 * Stored as parsed text; convert it before any arithmetic.
	 */
	@DatabaseField
	private String balance;
	@DatabaseField
	private boolean inverse;

	/**
	 * @return the aid
	 */
	public int getAid() {
		return aid;
	}

	/**
	 * @param aid
	 *            the aid to set
	 */
	public void setAid(int aid) {
		this.aid = aid;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param hidden
	 *            the hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return the translation
	 */
	public String getTranslation() {
		return translation;
	}

	/**
	 * @param translation
	 *            the translation to set
	 */
	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * @return the translationKey
	 */
	public String getTranslationKey() {
		return translationKey;
	}

	/**
	 * @param translationKey
	 *            the translationKey to set
	 */
	public void setTranslationKey(String translationKey) {
		this.translationKey = translationKey;
	}

	/**
	 * @return the financialYearId
	 */
	public String getFinancialYearId() {
		return financialYearId;
	}

	/**
	 * @param financialYearId
	 *            the financialYearId to set
	 */
	public void setFinancialYearId(String financialYearId) {
		this.financialYearId = financialYearId;
	}

	/**
	 * @return the technicalName
	 */
	public String getTechnicalName() {
		return technicalName;
	}

	/**
	 * @param technicalName
	 *            the technicalName to set
	 */
	public void setTechnicalName(String technicalName) {
		this.technicalName = technicalName;
	}

	/**
	 * @return the accountNumber
	 */
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * @param accountNumber
	 *            the accountNumber to set
	 */
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * @return the systemAccount
	 */
	public String getSystemAccount() {
		return systemAccount;
	}

	/**
	 * @param systemAccount
	 *            the systemAccount to set
	 */
	public void setSystemAccount(String systemAccount) {
		this.systemAccount = systemAccount;
	}

	/**
	 * @return the uiname
	 */
	public String getUiname() {
		return uiname;
	}

	/**
	 * @param uiname
	 *            the uiname to set
	 */
	public void setUiname(String uiname) {
		this.uiname = uiname;
	}

	/**
	 * @return the subaccounts
	 */
	public Object getSubaccounts() {
		return subaccounts;
	}

	/**
	 * @param subaccounts
	 *            the subaccounts to set
	 */
	public void setSubaccounts(Object subaccounts) {
		this.subaccounts = subaccounts;
	}

	/**
	 * @return the balance
	 */
	public String getBalance() {
		return balance;
	}

	/**
	 * @param balance
	 *            the balance to set
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * @return the inverse
	 */
	public boolean isInverse() {
		return inverse;
	}

	/**
	 * @param inverse
	 *            the inverse to set
	 */
	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
}
