package com.norrivex.android.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data of the register reply as held by RegisterPOJO. No value of it is read, so every key is
 * dropped when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Register {
}
