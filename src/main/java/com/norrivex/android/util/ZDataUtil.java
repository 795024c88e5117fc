package com.norrivex.android.util;

import java.math.BigDecimal;

public class ZDataUtil {

	private static final int DECIMAL_PRECISION_LIMIT = 3;

	/**
	 * Returns pixels for a dp value, rounding to nearest: 35 at scale 1.5 gives
	 * 53.
	 */
	public static int convertDpToPx(int dp, float scale) {
		return (int) (dp * scale + 0.5f);
	}


	public static String hashFilename(String documentUri, String filename) {
		return String.valueOf(documentUri.hashCode()) + filename;
	}

	/**
	 * Truncates the value to at most two decimal places, returning the
	 * original value if it cannot be parsed back.
	 */
	public static double getTruncatedDecimal(double number) {
		double result = number;
		try {
			// Written without an exponent, so 1.23E7 is cut as 12300000, not as 1.23.
			String arg = BigDecimal.valueOf(number).toPlainString();
			int firstIndex = arg.indexOf(".");
			// A limit of 3 keeps the dot plus two digits, so "3.14159" becomes "3.14". Negative
			// values truncate toward zero.
			if (arg.contains(".") && (arg.length() > (firstIndex + DECIMAL_PRECISION_LIMIT))) {
				arg = arg.substring(0, firstIndex + DECIMAL_PRECISION_LIMIT);
			}
			result = Double.valueOf(arg);
		} catch (Exception e) {
			// keep the original value
		}
		return result;
	}
}
