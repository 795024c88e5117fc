/*
 * Checked exception that carries only a message and no other state.
 */
package com.norrivex.android.exception;

public class ZClientException extends Exception {
	private static final long serialVersionUID = 3145316004398726968L;

	public ZClientException(String s) {
		super(s);
	}
	
}
