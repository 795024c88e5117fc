/*
 * Hands out four shared system sans-serif faces. Each is created on its first request and kept in
 * a static field for the life of the process.
 */
package com.norrivex.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text faces. They are the system's sans-serif faces, made once and then shared.
 */
public class ZTypeface {

	/**
	 * Each is null until its matching method is first called.
	 */
	private static Typeface regular, light, medium, bold;

	public static Typeface robotoRegular(Context context) {
		if (regular == null)
			regular = Typeface.create("sans-serif", Typeface.NORMAL);
		return regular;
	}

	public static Typeface robotoLight(Context context) {
		if (light == null)
			light = Typeface.create("sans-serif-light", Typeface.NORMAL);
		return light;
	}

	public static Typeface robotoMedium(Context context) {
		if (medium == null)
			medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		return medium;
	}

	public static Typeface robotoBold(Context context) {
		if (bold == null)
			bold = Typeface.create("sans-serif", Typeface.BOLD);
		return bold;
	}
}
