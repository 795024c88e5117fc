/*
 * Parses the dashboard response into its data object and status text, both read as public fields.
 */
package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Response wrapper: the dashboard statistics are under data and the status is in ok as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardPOJO {
	public Dashboard data;
	public String ok;
}
