/*
 * Keeps one financial year, with its id and its start and finish text, as an ORMLite row filled by
 * Jackson.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A financial year of the configuration, parsed from JSON and stored with ORMLite. Rows are only
 * added and cleared, never updated, so there is no id column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class FinancialYears implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class has no id = true field, so ORMLite cannot update or delete a single row by key,
	 * only query or clear by column.
	 */
	@DatabaseField
	private String id;
	/**
	 * First and last day as "yyyy-MM-dd HH:mm:ss"; some readers parse only the date part.
	 */
	@DatabaseField
	private String start;
	@DatabaseField
	private String finish;

	public String getId() {
		return id;
	}

	public String getStart() {
		return start;
	}

	public String getFinish() {
		return finish;
	}

}
