/*
 * Response wrapper holding a list of Product in data with the raw ok string.
 */
package com.norrivex.android.vo;

import java.util.List;

public class ProductPOJO {

	public List<Product> data;
	public String ok;
}
