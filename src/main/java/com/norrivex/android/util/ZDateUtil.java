/*
 * Converts between date text and Date values, and builds short relative-time and hour:minute
 * labels. changeDateFormat chains stringToDate and dateToString, so a failed parse gives a null
 * Date and then null text.
 */
package com.norrivex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers. Every pattern is read in the default locale, so month names follow the device
 * language.
 */
public class ZDateUtil {

	/** Used when no pattern is given. */
	private static final String DEFAULT_PATTERN = "dd.MM.yyyy";

	/**
	 * Parses the start of value with the pattern; trailing text such as a time part is ignored.
	 * Returns null when value or pattern is null or the text does not parse.
	 */
	public static Date stringToDate(String value, String pattern) {
		try {
			// A new formatter is made on each call, since SimpleDateFormat keeps state while it
			// parses and formats.
			return new SimpleDateFormat(pattern).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formats the date with a Java pattern or with one of the server's date codes (d.m.Y, d/m/Y,
	 * Y-n-e, d M Y). A null date gives null; a null pattern gives dd.MM.yyyy.
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null)
			return null;
		if (pattern == null)
			pattern = DEFAULT_PATTERN;
		else if (pattern.equals("d.m.Y"))
			pattern = "d.M.y";
		else if (pattern.equals("d/m/Y"))
			pattern = "d/M/y";
		else if (pattern.equals("Y-n-e"))
			pattern = "y-MM-d";
		else if (pattern.equals("d M Y"))
			pattern = "d MMM y";
		// Any other pattern goes to SimpleDateFormat unchanged; one it cannot read throws
		// IllegalArgumentException, which is not caught here.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Reads value with the pattern from and writes it with the pattern to. Null when value does
	 * not parse.
	 */
	public static String changeDateFormat(String value, String from, String to) {
		// A null to pattern gives dd.MM.yyyy text.
		return dateToString(stringToDate(value, from), to);
	}

	/**
	 * Same as changeDateFormat; to may also be a server date code.
	 */
	public static String formatDateWithFormats(String value, String from, String to) {
		return changeDateFormat(value, from, to);
	}

	/**
	 * True when date lies between start and end, both included. False if any of them is null.
	 */
	public static boolean isInBeetweenDates(Date date, Date start, Date end) {
		if (date == null || start == null || end == null)
			return false;
		return !date.before(start) && !date.after(end);
	}

	/**
	 * Whole days from earlier to later.
	 */
	public static long daysDiffinday(Date later, Date earlier) {
		// Division truncates toward zero: 47 hours give 1, and a later date that lies before the
		// earlier one gives a negative count.
		return (later.getTime() - earlier.getTime()) / (24L * 60 * 60 * 1000);
	}

	/**
	 * The time from date to now as short text: "Just now", "5 min ago", "3 h ago", "Yesterday"
	 * or "4 days ago".
	 */
	public static String comparewithCurrentDate(Date date) {
		// A date in the future gives negative minutes and so Just now; a null date throws.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "Just now";
		if (minutes < 60)
			return minutes + " min ago";
		if (minutes < 24 * 60)
			return (minutes / 60) + " h ago";
		// Example: 2000 minutes make 1 day and give Yesterday, while 4320 minutes give 3 days ago.
		long days = minutes / (24 * 60);
		return days == 1 ? "Yesterday" : days + " days ago";
	}

	/**
	 * Decimal hours as hours and minutes: 1.5 gives "1:30".
	 */
	public static String decimalTimetoHourMinutes(double hours) {
		// Rounded to whole minutes first: 2.75 gives 165 minutes and 2:45, and 0.999 rounds to 60
		// minutes and 1:00.
		long minutes = Math.round(hours * 60);
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}
}
