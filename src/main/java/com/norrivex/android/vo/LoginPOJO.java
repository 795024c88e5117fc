/*
 * Response wrapper with a LoginBean in data and an ok string; unknown JSON properties are skipped.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginPOJO {
	public LoginBean data;
	public String ok;
}
