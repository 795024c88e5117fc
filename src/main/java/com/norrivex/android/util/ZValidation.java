/*
 * Checks EditText input for forms. Each failing check sets an error on the field and moves the
 * focus to it, so the last failing field checked ends up focused.
 */
package com.norrivex.android.util;

import android.widget.EditText;

import com.norrivex.zervanttracker.R;

/**
 * Form checks. A field that fails is marked with an error message and takes the focus.
 */
public class ZValidation {

	/**
	 * True when the trimmed text is empty; the field is then marked.
	 */
	public static boolean checkEmpty(EditText et) {
		if (et.getText().toString().trim().length() > 0)
			return false;
		mark(et, "Required");
		return true;
	}

	/**
	 * Marks the field as invalid.
	 */
	public static void setError(EditText et) {
		mark(et, "Invalid");
	}

	/**
	 * True when the field holds a valid email address, or is empty and not required. An invalid
	 * or missing required address marks the field.
	 */
	public static boolean isEmailAddress(EditText et, boolean required) {
		String email = et.getText().toString().trim();
		if (email.length() == 0) {
			// A missing required address is marked Required by checkEmpty, not as an incorrect
			// email.
			if (required)
				checkEmpty(et);
			return !required;
		}
		if (NorrivexUtil.emailValidation(email))
			return true;
		mark(et, et.getContext().getString(R.string.alert_email_incorrect));
		return false;
	}

	private static void mark(EditText et, CharSequence message) {
		et.setError(message);
		et.requestFocus();
	}
}
