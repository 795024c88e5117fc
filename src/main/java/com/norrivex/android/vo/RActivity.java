/*
 * Holds one activity entry with clazz, translation and insertTime, read from JSON and stored by
 * ORMLite.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class RActivity {
	/**
	 * No field is marked as an id, so ORMLite's id-based update and delete cannot be used on this
	 * table.
	 */
	@DatabaseField
	private String clazz;
	@DatabaseField
	private String translation;

	/**
	 * Kept as text exactly as received; nothing here parses it.
	 */
	@DatabaseField
	private String insertTime;

	public String getClazz() {
		return this.clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getTranslation() {
		return this.translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getInsertTime() {
		return this.insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

}
