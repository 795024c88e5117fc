/*
 * Response wrapper holding a list of RActivity entries in data with the ok string.
 */
package com.norrivex.android.vo;

import java.util.List;

public class RActivityPojo {
	public List<RActivity> data;
	public String ok;
}
