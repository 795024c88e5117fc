package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO settings default value
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class SettingsDefault implements Serializable {
    /**
     * Checked only against this class's own serialized form; matching MileageSettingsPojo's value
     * has no effect.
     */
    private static final long serialVersionUID = 4842049682950417952L;

    /**
     * Local row key, excluded from JSON.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int mid;

    /** Default Date **/
    @DatabaseField
    private String defaultDateValue;

    /** Default Language **/
    @DatabaseField
    private String defaultLanguageValue;

    /** Default VAT **/
    @DatabaseField
    private String defaultVatValue;

    /** Date **/
    @DatabaseField
    private String DateValue;

    /**
	 * @return the mid
	 */
    public int getMid() {
	return mid;
    }

    /**
	 * @param mid
	 *            the mid to set
	 */
    public void setMid(int mid) {
	this.mid = mid;
    }

    /**
     * Default Date Getter
     */
    public String getDefaultDate() {
	// Jackson exposes this field as defaultDate, taken from the accessor names.
	return defaultDateValue;
    }

    /**
     * Default Date setter
     */
    public void setDefaultDate(String value) {
	defaultDateValue = value;
    }

    /**
     * Default Language Getter
     */
    public String getDefaultLanguage() {
	return defaultLanguageValue;
    }

    /**
     * Default Vat setter
     */
    public void setDefaultVat(String value) {
	defaultVatValue = value;
    }

    /**
     * Default Vat Getter
     */
    public String getDefaultVat() {
	return defaultVatValue;
    }

    /**
     * Default Language setter
     */
    public void setDefaultLanguage(String value) {
	defaultLanguageValue = value;
    }

    /**
     * Writes DateValue, not defaultDateValue. The JSON key defaultDateValue fills DateValue, while
     * the key defaultDate fills defaultDateValue.
     */
    public void setDefaultDateValue(String DateValue) {
	this.DateValue = DateValue;
    }

    public String getDefaultDateValue() {
	return DateValue;
    }
}
