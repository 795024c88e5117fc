/*
 * Parses the customer list response into Customer objects plus its status text.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Response wrapper of the customer list: the customers are under data as an array and the
 * status is in ok as text. Extra top-level keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerPOJO {

	private List<Customer> data;
	/**
	 * Public, so Jackson sets it directly and callers read it without a getter.
	 */
	public String ok;

	/**
	 * An ArrayList when parsed, as the callers' casts expect.
	 */
	public List<Customer> getData() {
		return data;
	}

}
