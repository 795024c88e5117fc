/*
 * Holds one account record that Jackson fills from JSON and ORMLite stores as a table row. Each
 * stored field has a plain getter and setter, and Serializable lets a whole instance be passed
 * wherever Java serialization is used.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Properties in incoming JSON with no matching field are skipped rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Accounts implements Serializable {
    /**
     * Kept fixed so a serialized Accounts still reads back after compatible class changes;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -7178097491003194713L;
    /**
     * Local row key that ORMLite assigns on insert, separate from the string id; it holds 0 until
     * the row is created.
     */
    @DatabaseField(generatedId = true)
    private int aid;
    /**
     * Plain column with no unique constraint, so storing the same account twice gives two rows
     * that differ only in aid.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String type;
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
    private Object subaccounts;
    /**
     * Stored as text rather than a number, so callers must parse it before any arithmetic.
     */
    @DatabaseField
    private String balance;
    @DatabaseField
    private boolean inverse;

    public int getAid() {
        return aid;
    }

    /**
     * ORMLite updates and deletes by this key, so setting it by hand changes which row those calls
     * touch.
     */
    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public void setTranslationKey(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getFinancialYearId() {
        return financialYearId;
    }

    public void setFinancialYearId(String financialYearId) {
        this.financialYearId = financialYearId;
    }

    public String getTechnicalName() {
        return technicalName;
    }

    public void setTechnicalName(String technicalName) {
        this.technicalName = technicalName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSystemAccount() {
        return systemAccount;
    }

    public void setSystemAccount(String systemAccount) {
        this.systemAccount = systemAccount;
    }

    public String getUiname() {
        return uiname;
    }

    public void setUiname(String uiname) {
        this.uiname = uiname;
    }

    public Object getSubaccounts() {
        return subaccounts;
    }

    public void setSubaccounts(Object subaccounts) {
        this.subaccounts = subaccounts;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
