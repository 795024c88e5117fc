/*
 * Reads an entity id from the launch intent and remembers which kind it is (product, customer or
 * project) as the key and id fields, with a later extra overriding an earlier one; a static field
 * holds the latest instance.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.os.Bundle;

import com.norrivex.android.util.ZLog;
import com.norrivex.zervanttracker.R;

public class ZEventDetails extends ZTBaseActivity {
	private String key, id;
	public static ZEventDetails instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timesheet);
		Bundle bundle = getIntent().getExtras();

		Intent incoming = getIntent();

		instance = ZEventDetails.this;

		// Check if contains any extras
		if (bundle != null) {

			String productID = incoming.getStringExtra("ProductID");
			if (productID != null) {
				key = "productID";
				id = productID;
			}
			String customerID = incoming.getStringExtra("CustomerID");
			if (customerID != null) {
				key = "customerID";
				id = customerID;
			}

			// Checked last, so ProjectID wins over CustomerID, which wins over ProductID.
			String projectID = incoming.getStringExtra("ProjectID");
			if (projectID != null) {
				key = "projectID";
				id = projectID;
			}
			ZLog.e("id=value;", id + "**" + key);

		}
	}
}
