/*
 * Holds shared app constants: integer codes, the session cookie name, a downloads folder name,
 * fixed label arrays, a sample recent-activity list and the names of the two database files.
 */
package com.norrivex.android.constants;

import java.util.ArrayList;

public class ZConstants {
	/**
	 * The codes from 101 to 107 are all distinct even though they are not declared in numeric
	 * order, with 105 before 104. A new code must avoid every value already used here.
	 */
	public static final int NORRIVEX_CUSTOM_CUSTOMER_DIALOG = 101;
	public static final int NORRIVEX_TIMER_VIEW_FOR_PROJECTS = 102;
	public static final int NORRIVEX_TIMER_VIEW_FOR_TASKS = 103;
	public static final int NORRIVEX_TRACKTOCUSTOMER = 105;
	public static final int NORRIVEX_TIMER_VIEW_FOR_PRODUCTS = 104;
	public static final int NORRIVEX_TIMER_VIEW_FOR_PRODUCTSALONE = 106;
	public static final int NORRIVEX_PRODUCT_DIALOG = 107;

	/**
	 * -1 lies outside the positive range of the codes above, so it cannot collide with them.
	 */
	public static final int NORRIVEX_NON_EDITABLE_CUSTOM_DIALOG = -1;
	public static final String SSODCOOKIE = "JSESSIONID";

	public static final String NORRIVEX_DOWNLOADS_DIR = "/zervantdownloads/";

	public static final String[] PROJECT_STATUS = { "Draft", "Active",
			"Completed" };

	public static final String[] PRODUCT_PRICING_TYPE = {
			"Price excluding VAT", "Price including VAT" };

	/**
	 * Double-brace initialization makes an anonymous ArrayList subclass, which is why it declares
	 * serialVersionUID. The list is static and mutable, and each entry is a two-element array
	 * holding a label and its time text.
	 */
	public static ArrayList<String[]> RECENT_LIST = new ArrayList<String[]>() {
		private static final long serialVersionUID = 1L;

		{
			add(new String[] { "Added Customer", "30 Mins ago" });
			add(new String[] { "Created Task", "1 Hour ago" });
			add(new String[] { "Created Project", "1 day ago" });
			add(new String[] { "Created Task", "2 days ago" });
			add(new String[] { "Created Project", "Oct 23, 2013" });
		}
	};

	/**
	 * The bare file names are resolved by SQLiteOpenHelper inside the app's database directory.
	 * norrivex.db and norrivex_data.sqlite are two separate database files.
	 */
	public static final String DB_PATH = "";
	public static final String DB_FILE_NAME = "norrivex.db";
	/**
	 * DB_FILE_PATH is the name NorrivexDatabaseHelper opens, and SQLITE_FILE_NAME is the one
	 * ZDataDBHelper opens.
	 */
	public static final String DB_FILE_PATH = "norrivex.db";
	public static final String SQLITE_FILE_NAME = "norrivex_data.sqlite";
	public static final String SQLITE_FILE_PATH = "norrivex_data.sqlite";

}
