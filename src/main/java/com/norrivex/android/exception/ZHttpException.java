/*
 * Checked exception that pairs an HTTP status code with a message, removing this class's
 * qualified-name prefix from that message.
 */
package com.norrivex.android.exception;

public class ZHttpException extends Exception {
	private static final long serialVersionUID = 1L;
	protected int httpStatusCode;

	public ZHttpException(int statusCode, String message) {
		super(message.replace("com.norrivex.android.exception.ZHttpException:", ""));
		this.httpStatusCode = statusCode;
	}
	public int getHttpStatusCode() {
		return this.httpStatusCode;
	}
	
}
