/*
 * Response wrapper pairing a Configuration payload in data with the raw ok string.
 */
package com.norrivex.android.vo;

public class ConfigPOJO {
    public Configuration data;
    public String ok;
}
