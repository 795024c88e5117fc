/*
 * Keeps the signed-in user's email and languages as a single ORMLite row, parsed by Jackson from
 * the user object.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user of the configuration, stored with ORMLite and linked from
 * Configuration.user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class UserInfo {

	/**
	 * Local row key. It must be generated, because Configuration creates the user row on save.
	 * The server's id is not kept.
	 */
	@DatabaseField(generatedId = true)
	private int uid;
	/**
	 * email and language have no setters, so Jackson fills them directly; a missing key leaves
	 * null.
	 */
	@DatabaseField
	private String email;
	/**
	 * Language code, such as "fi".
	 */
	@DatabaseField
	private String language;
	@DatabaseField
	private String backuplanguage;

	public String getEmail() {
		return email;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * backuplanguage has no getter and is written only through this setter or a matching JSON key.
	 */
	public void setBackuplanguage(String backuplanguage) {
		this.backuplanguage = backuplanguage;
	}

}
