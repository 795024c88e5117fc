/*
 * Holds a currency symbol read from JSON and kept in a table of its own.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Currency of the company, parsed from JSON and stored with ORMLite. Rows are only added and
 * cleared, so there is no id column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Currency {

	/**
	 * Filled through the field by Jackson and ORMLite; there is no setter.
	 */
	@DatabaseField
	private String symbol;

	public String getSymbol() {
		return symbol;
	}

}
