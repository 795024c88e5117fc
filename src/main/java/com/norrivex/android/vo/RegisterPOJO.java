/*
 * Response wrapper pairing a Register payload in data with the raw ok string.
 */
package com.norrivex.android.vo;

public class RegisterPOJO {
	public Register data;
	public String ok;
}
