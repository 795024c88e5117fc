/*
 * Jackson reads only the id key of the user object and drops every other key.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user returned by login and register; only the id is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBean {

	private String id;

	public String getId() {
		return id;
	}

}
