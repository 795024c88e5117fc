/*
 * Gives Jackson one target for any reply whose data differs by call, and leaves the caller to read
 * data as a JSON tree.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Generic reply of the backend: ok and message as text, and data as sent. Extra keys are
 * dropped when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData {

	/**
	 * JSON true and "true" both arrive as the text "true".
	 */
	private String ok;

	/**
	 * Null when the reply has no message key.
	 */
	private String message;

	/**
	 * Kept as a JSON tree, so toString() gives JSON text that org.json can parse again.
	 */
	private JsonNode data;

	public String getOk() {
		return ok;
	}

	public String getMessage() {
		return message;
	}

	public JsonNode getData() {
		return data;
	}

}
