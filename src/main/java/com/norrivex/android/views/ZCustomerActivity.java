/*
 * Creates a new customer or edits a stored one on a two-tab form, where the company tab ("c") and
 * the private tab ("p") decide the customer type. onCreate reads an optional "customerid" extra
 * and, if one is found, loads that record from ZDatabaseManager and fills the fields through
 * initCustomer. setFieldDataToValidate snapshots the field text into tempCustomer, and
 * isDataFieldsChanged compares against that snapshot before a tab switch or back press, showing a
 * confirmation dialog when something differs. The tick icon runs validateCustomer, which checks
 * the local Customer table for duplicate private names, then createCustomer builds request params
 * plus a Customer and runs ZCreateCustomerTask; postResponse acts on a Response<String>. The
 * methods share state through the fields edit, id, customer, countryCode, first and tempCustomer.
 */
package com.norrivex.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrivex.android.asynctask.ZCreateCustomerTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.interfaces.ZCountryPickerListener;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Address;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Response;
import com.norrivex.android.widget.ZCountryPicker;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is Norrivex custom tab layout activity implementations and custom input field data validation procedures
 */
public class ZCustomerActivity extends ZTBaseActivity implements View.OnClickListener{
	
	/**
	 * Code reported by the country picker, set from the stored address in edit mode and reset to
	 * null whenever the address block is hidden; createCustomer sends it only while the invoice
	 * address box is ticked.
	 */
	private String countryCode = null;
	/**
	 * Becomes true only when the launching intent carries a non-null "customerid"; it selects the
	 * title, enables reloading the stored record, relaxes the duplicate check and adds the id
	 * param.
	 */
	private boolean edit = false;
	/**
	 * Stays true until the first checkbox change event, so together with edit it suppresses focus
	 * and keyboard for the programmatic tick made by initCustomer.
	 */
	private boolean first = true;
	private String id = null;
	private ZDatabaseManager dm;
	private Context context;
	/**
	 * Record being edited, only assigned in edit mode; every reader in this class checks edit
	 * before using it.
	 */
	private Customer customer;
	/**
	 * Snapshot of the field texts; it must exist before any tab click or back press, which holds
	 * because both onCreate branches end in setFieldDataToValidate.
	 */
	private Customer tempCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcutomer);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		Bundle b = this.getIntent().getExtras(); // Bundle for "Edit existing customer" case
		context = this;
		
		Intent intentIncoming = getIntent();
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		
		if(b != null){  //get customerid to be Edited
			id = intentIncoming.getStringExtra("customerid");
			if(id != null){
				edit = true;
				// Takes the first row of the lookup by "id", so the code relies on that lookup
				// returning at least one customer.
				customer = dm.getcustomer("id", id).get(0);
			}
		}
		
		if(!edit) initBackNav(getResources().getString(R.string.app_new_customer_title));
		else initBackNav(getResources().getString(R.string.app_edit_customer_title));
		
		LinearLayout llCustomer = (LinearLayout) findViewById(R.id.ll_customer);
		LinearLayout llPrivate = (LinearLayout) findViewById(R.id.ll_private);
		TextView tvCustomer = (TextView) findViewById(R.id.tv_customer);
		TextView tvPrivate = (TextView) findViewById(R.id.tv_private);
		
		final CheckBox cb = (CheckBox) findViewById(R.id.cbInvoiceAddress);
		RelativeLayout rlCusContainer = (RelativeLayout) findViewById(R.id.rl_copmany);
		// The view returned by the base class helper gets this activity as its click listener
		// below, so its clicks arrive in onClick.
		ImageView tick = (ImageView) initIMR1(R.drawable.tick_icon);
		
		final EditText etCname  = (EditText) findViewById(R.id.etCname);
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		// Only the name, street and city fields get sentence capitalisation; email, phone and
		// postcode keep the input types set elsewhere.
		etCname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etFname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etLname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etAddress1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etAddress2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		
		// The company block starts visible because the company tab is selected by default just
		// below.
		rlCusContainer.setVisibility(View.VISIBLE);
		
		Typeface robotoRegular = ZTypeface.robotoRegular(context);
		tvCustomer.setTypeface(robotoRegular);
		tvPrivate.setTypeface(robotoRegular);

		// Tab selection is the only source of the customer type: createCustomer and
		// validateCustomer read llCustomer.isSelected() to choose "c" or "p".
		llCustomer.setSelected(true);
		tvCustomer.setSelected(true);
		
		llCustomer.setOnClickListener(this);
		llPrivate.setOnClickListener(this);
		
		tick.setOnClickListener(this);
		
		/*CONTROLLING INVOICE ADDRESS LAYER*/
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Ticking shows the address block and clears nothing; unticking goes to
				// initInvoiceAddresslayer(false), which wipes the address fields and countryCode.
				if(cb.isChecked()){
					initInvoiceAddresslayer(true);
					EditText etAddress1 = (EditText) findViewById(R.id.etAddress1);
					// In edit mode the first event comes from initCustomer's setChecked(true)
					// while first is still true, so focus and keyboard are skipped; for a new
					// customer, or any later tick, etAddress1 takes focus and the keyboard opens.
					if(!first || !edit) //Avoids issue with OnCheckedChangeListener event firing if under EDIT mode
					{
						etAddress1.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								   Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etAddress1, InputMethodManager.SHOW_IMPLICIT);
					}
				}else{
					initInvoiceAddresslayer(false);
				}
				// Cleared after every event, so only the very first change is ever treated as
				// programmatic.
				first =false;
			}
		});
		// Both branches end with a snapshot, so the form as first shown counts as unchanged.
		if(edit) initCustomer(id);
		else setFieldDataToValidate(); /*Currently using comparison of these data to make sure data isn't lost by user interaction at the time of data entry*/
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_r1:
			validateCustomer();
			break;
		case R.id.ll_customer: /*Switching between tabs*/
			// Clicking the tab that is already selected also goes through here, so an unchanged
			// form is reset at once and a changed one prompts first.
			if(!isDataFieldsChanged()) setFieldsOnTabChange("c");
			else showTabChangeAlert("c", false);
			break;
			
		case R.id.ll_private: /*Switching between tabs*/
			if(!isDataFieldsChanged()) setFieldsOnTabChange("p");
			else showTabChangeAlert("p", false);
			break;
		default :
			break;
		}
	}
	
	/**
	 * Use to change the fields values when switching between tabs
	 * @param selectedTab : current selected tab
	 */
	private void setFieldsOnTabChange(String selectedTab)
	{
		LinearLayout llCustomer = (LinearLayout) findViewById(R.id.ll_customer);
		LinearLayout llPrivate= (LinearLayout) findViewById(R.id.ll_private);
		TextView tvCustomer = (TextView) findViewById(R.id.tv_customer);
		TextView tvPrivate = (TextView) findViewById(R.id.tv_private);
		EditText etCname  = (EditText) findViewById(R.id.etCname);
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etEmail  = (EditText) findViewById(R.id.etEmail);
		EditText etPhone  = (EditText) findViewById(R.id.etPhone);
		EditText etMobile  = (EditText) findViewById(R.id.etMobile);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		EditText etCountry  = (EditText) findViewById(R.id.etCountry);
		final CheckBox cb = (CheckBox) findViewById(R.id.cbInvoiceAddress);
		RelativeLayout rlCusContainer = (RelativeLayout) findViewById(R.id.rl_copmany);
		
		// Switching to the company tab clears every field including the company name and unticks
		// the box, which through its listener also hides the address block and resets countryCode.
		if(selectedTab.equalsIgnoreCase("c"))
		{
			etCname.requestFocus();
			llCustomer.setSelected(true);
			llPrivate.setSelected(false);
			tvCustomer.setSelected(true);
			tvPrivate.setSelected(false);
			rlCusContainer.setVisibility(View.VISIBLE);
			etFname.setText("");
			etEmail.setText("");
			etLname.setText("");
			etPhone.setText("");
			etMobile.setText("");
			etCname.setText("");
			etAddress1.setText("");
			etAddress2.setText("");
			etPostcode.setText("");
			etCity.setText("");
			etCountry.setText("");
			cb.setChecked(false);
			// In edit mode the record's own tab is reloaded from the stored customer; initCustomer
			// disables the other tab, so edit-mode clicks land on the record's type.
			if(edit && customer.getCustomerType().contains("c")) //if swithing tabs context has to be changed to default
				initCustomer(id);
		}
		else if(selectedTab.equalsIgnoreCase("p"))
		{
			llCustomer.setSelected(false);
			llPrivate.setSelected(true);
			tvCustomer.setSelected(false);
			tvPrivate.setSelected(true);
			etFname.setText(null);
			etFname.requestFocus();
			etEmail.setText("");
			etLname.setText(null);
			etPhone.setText("");
			etMobile.setText("");
			etAddress1.setText("");
			etAddress2.setText("");
			etPostcode.setText("");
			etCity.setText("");
			etCountry.setText("");
			cb.setChecked(false);
			if(edit && !customer.getCustomerType().contains("c")) //if swithing tabs context has to be changed to default
				initCustomer(id);
			// The company name field is hidden but not cleared on the private tab; createCustomer
			// only reads it when the company tab is selected.
			rlCusContainer.setVisibility(View.GONE);
		}
		
		// Re-snapshot after the reset so the fresh form compares as unchanged.
		setFieldDataToValidate();
	}
	
	/**
	 * This function is used to validate fields data prior sending for webservice
	 */
	public void createCustomer() {
		// Local object that shadows the customer field; the field keeps the stored record for
		// later comparisons.
		Customer customer = new Customer();
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etEmail  = (EditText) findViewById(R.id.etEmail);
		EditText etPhone  = (EditText) findViewById(R.id.etPhone);
		EditText etMobile  = (EditText) findViewById(R.id.etMobile);
		LinearLayout llCustomer = (LinearLayout)  findViewById(R.id.ll_customer);
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		String type;
		if(llCustomer.isSelected()) type = "c";
		else type = "p";

		if(type.equalsIgnoreCase("c")){
			EditText etCname  = (EditText) findViewById(R.id.etCname);
			// When checkEmpty reports the company name empty the method returns and nothing is
			// sent.
			if(ZValidation.checkEmpty(etCname)){
				return;
			}
			else {
				params.add(new BasicNameValuePair ("companyName",etCname.getText().toString()));
				customer.setCompanyName(etCname.getText().toString());
			}
		}
		else{
			// A private customer needs both names; either one empty ends the method before any
			// request.
			if((ZValidation.checkEmpty(etFname)) || (ZValidation.checkEmpty(etLname))){
				return;
			}	
		}
		Address address = new Address();
		CheckBox cb = (CheckBox) findViewById(R.id.cbInvoiceAddress);
		
		// Street, postcode and city are sent only with the box ticked; with it unticked the params
		// hold no address lines at all.
		if(cb.isChecked()){
			EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
			EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
			EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
			EditText etCity  = (EditText) findViewById(R.id.etCity);
			
			params.add(new BasicNameValuePair ("address.streetAddress1",etAddress1.getText().toString()));
			address.setStreetAddress1(etAddress1.getText().toString());
			params.add(new BasicNameValuePair ("address.streetAddress2",etAddress2.getText().toString()));
			address.setStreetAddress2(etAddress2.getText().toString());
			params.add(new BasicNameValuePair ("address.pobox",etPostcode.getText().toString()));
			address.setPobox(etPostcode.getText().toString());
			params.add(new BasicNameValuePair ("address.city",etCity.getText().toString()));
			address.setCity(etCity.getText().toString());
			
		}
		// The picked code is used only when the address block is shown and a country was chosen.
		// Otherwise the device default from NorrivexUtil is sent, so address.country is always
		// present.
		if(countryCode != null && cb.isChecked()){
			params.add(new BasicNameValuePair ("address.country",countryCode));
			address.setCountry(countryCode);
		}
		else{
			params.add(new BasicNameValuePair ("address.country",NorrivexUtil.getCountryCode(getApplicationContext())));
			address.setCountry(NorrivexUtil.getCountryCode(getApplicationContext()));
		}
		customer.setAddress(address);
		// Names, email, phones, type and language are added only when isEmailAddress accepts
		// etEmail; otherwise the method returns without starting the task, and the address params
		// built above are dropped.
		if(ZValidation.isEmailAddress(etEmail, false)){
			// First and last name are sent for both types, so a company customer may carry empty
			// name strings.
			params.add(new BasicNameValuePair ("firstName",etFname.getText().toString()));
			customer.setFirstName(etFname.getText().toString());
			params.add(new BasicNameValuePair ("lastName",etLname.getText().toString()));
			customer.setLastName(etLname.getText().toString());
			params.add(new BasicNameValuePair ("email",etEmail.getText().toString()));
			customer.setEmail(etEmail.getText().toString());
			params.add(new BasicNameValuePair ("phoneNumberHome",etPhone.getText().toString()));
			customer.setPhoneNumberHome(etPhone.getText().toString());
			params.add(new BasicNameValuePair ("phoneNumberWork",etMobile.getText().toString()));
			customer.setPhoneNumberWork(etMobile.getText().toString());
			params.add(new BasicNameValuePair ("customerType",type));
			customer.setCustomerType(type);
			// Language always comes from NorrivexUtil, never from a form field.
			params.add(new BasicNameValuePair ("language",NorrivexUtil.getDefaultLaguage()));
			customer.setLanguage(NorrivexUtil.getDefaultLaguage());
			// The id param is only added when editing; the same edit flag is passed to the task so
			// it can tell an update from a create.
			if(edit) {
				params.add(new BasicNameValuePair ("id",id));
				customer.setId(id);
			}
			// The params list carries the request data; the empty string passed to execute is only
			// the task's argument.
			ZCreateCustomerTask ct = new ZCreateCustomerTask(this,params, edit, customer);
	 		ct.execute("");
		}
	}
	
	/**
	 * Used to initialize invoice address layer
	 * @param visible : to update invoice address layer visibility
	 */
	public void initInvoiceAddresslayer(boolean visible){
		RelativeLayout rlAddress  = (RelativeLayout) findViewById(R.id.rl_Address);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		final EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		final EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		final EditText etCountry  = (EditText) findViewById(R.id.etCountry);
		// Each call with true attaches a new picker listener, which replaces the previous one on
		// etCountry.
		if(visible){
			rlAddress.setVisibility(View.VISIBLE);
			/*Bringing up country picker dialog on Country field click*/
			etCountry.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					final ZCountryPicker picker =  
							ZCountryPicker.newInstance("Select Country",getApplicationContext()); 

					picker.setListener(new ZCountryPickerListener() {
						@Override
						public void onSelectCountry(String name, String code) {
							// The field shows the country name while countryCode keeps the code,
							// which is the value createCustomer sends.
							etCountry.setText(name);
							picker.dismiss();
							countryCode = code;
							// Closes the keyboard that the country field click may have opened.
							hideSoftKeyBoard();
						}
					});
					picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
				} 
			});
		}
		else{
			// Hiding wipes all address text and the picked code, so a later re-tick starts empty
			// and createCustomer falls back to the default country.
			etAddress1.setText(null);
			etAddress2.setText(null);
			etPostcode.setText(null);
			etCity.setText(null);
			etCountry.setText(null);
			countryCode = null;
			rlAddress.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Used to initialize the input fields by customerid to be edited
	 * @param id : id of the customer to be edited
	 */
	@SuppressLint("NewApi")
	public void initCustomer(String id){
		/* INITIALIZING NODES */
		String type =  customer.getCustomerType();
		LinearLayout ll_customer   = (LinearLayout) findViewById(R.id.ll_customer);
		RelativeLayout rl_cusContainer  = (RelativeLayout) findViewById(R.id.rl_copmany);
		LinearLayout ll_private   = (LinearLayout) findViewById(R.id.ll_private);
		TextView tvCustomer   = (TextView) findViewById(R.id.tv_customer);
		TextView tvPrivate   = (TextView) findViewById(R.id.tv_private);
		ScrollView scroll  = (ScrollView) findViewById(R.id.scrollview);
		
		CheckBox cb = (CheckBox) findViewById(R.id.cbInvoiceAddress);
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etEmail  = (EditText) findViewById(R.id.etEmail);
		EditText etPhone  = (EditText) findViewById(R.id.etPhone);
		EditText etMobile  = (EditText) findViewById(R.id.etMobile);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		EditText etCountry  = (EditText) findViewById(R.id.etCountry);
		
		/* SELECTING APPROPRIATE CUSTOMER TYPE AND SETTING VALUES TO CORRESPONDING NODES */
		if(type.equalsIgnoreCase("c"))
		{
			EditText etCname  = (EditText) findViewById(R.id.etCname);
			ll_customer.setSelected(true);
			ll_private.setSelected(false);
			// Disabling the opposite tab keeps an edited customer's type fixed.
			ll_private.setEnabled(false);
			tvCustomer.setSelected(true);
			tvPrivate.setSelected(false);
			rl_cusContainer.setVisibility(View.VISIBLE);
			String name = customer.getCompanyName();
			etCname.setText(name);
			etCname.requestFocus();
			// Places the cursor after the loaded name; a null name is skipped because it has no
			// length.
			if(name != null){
				int size = name.length();
				etCname.setSelection(size);
			}
			// Company customers also get their first name restored; the last name and other shared
			// fields are filled after the branch.
			etFname.setText(customer.getFirstName());
		}
		else{
			ll_customer.setSelected(false);
			ll_private.setSelected(true);
			tvCustomer.setSelected(false);
			tvPrivate.setSelected(true);
			ll_customer.setEnabled(false);
			rl_cusContainer.setVisibility(View.GONE);
			// The hidden company block would leave the view scrolled, so the private tab jumps
			// back to the top.
			scroll.smoothScrollTo(0, 0);
			String name = customer.getFirstName();
			etFname.setText(name);
			if(name != null){
				int size = name.length();
				etFname.requestFocus();
				etFname.setSelection(size);
			}
		}
		
		etLname.setText(customer.getLastName());
		etEmail.setText(customer.getEmail());
		etPhone.setText(customer.getPhoneNumberHome());
		etMobile.setText(customer.getPhoneNumberWork());
		etAddress1.setText(customer.getAddress().getStreetAddress1());
		etAddress2.setText(customer.getAddress().getStreetAddress2());
		etPostcode.setText(customer.getAddress().getPobox());
		etCity.setText(customer.getAddress().getCity());
		// The field shows the display country while countryCode takes the stored code, keeping the
		// two apart just as the picker does.
		etCountry.setText(customer.getAddress().getDisplayCountry());
		countryCode  = customer.getAddress().getCountry();
		
		// Ticking triggers the listener only on a real change; the explicit call below also shows
		// the block when the box was already ticked.
		cb.setChecked(true);
		initInvoiceAddresslayer(true);
		
		// The snapshot is taken after loading, so values read from the record do not count as user
		// changes.
		setFieldDataToValidate();
	}
	
	
	/**
	 * Use to hold input data prior to processing a/n internal operation i.e tab change
	 */
	private void setFieldDataToValidate()
	{
		EditText etCname  = (EditText) findViewById(R.id.etCname);
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etEmail  = (EditText) findViewById(R.id.etEmail);
		EditText etPhone  = (EditText) findViewById(R.id.etPhone);
		EditText etMobile  = (EditText) findViewById(R.id.etMobile);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		EditText etCountry  = (EditText) findViewById(R.id.etCountry);
		// A new object on every call, holding only strings from getText().toString(), so the
		// getters used in isDataFieldsChanged return non-null text.
		tempCustomer = new Customer();
		tempCustomer.setCompanyName(etCname.getText().toString());
		tempCustomer.setFirstName(etFname.getText().toString());
		tempCustomer.setLastName(etLname.getText().toString());
		tempCustomer.setEmail(etEmail.getText().toString());
		tempCustomer.setPhoneNumberHome(etPhone.getText().toString());
		tempCustomer.setPhoneNumberWork(etMobile.getText().toString());
		
		Address tempAddress = new Address();
		tempAddress.setStreetAddress1(etAddress1.getText().toString());
		tempAddress.setStreetAddress2(etAddress2.getText().toString());
		tempAddress.setPobox(etPostcode.getText().toString());
		tempAddress.setCity(etCity.getText().toString());
		// The country kept here is the visible text, not countryCode, matching what
		// isDataFieldsChanged compares against.
		tempAddress.setCountry(etCountry.getText().toString());
		tempCustomer.setAddress(tempAddress);
	}
	
	
	/**
	 * Use to check before performing a/n internal operation i.e tab change, whether data has changed already prior to customer creation/updation
	 * @return true if changed data false otherwise
	 */
	private boolean isDataFieldsChanged()
	{
		EditText etCname  = (EditText) findViewById(R.id.etCname);
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		EditText etEmail  = (EditText) findViewById(R.id.etEmail);
		EditText etPhone  = (EditText) findViewById(R.id.etPhone);
		EditText etMobile  = (EditText) findViewById(R.id.etMobile);
		EditText etAddress1  = (EditText) findViewById(R.id.etAddress1);
		EditText etAddress2  = (EditText) findViewById(R.id.etAddress2);
		EditText etPostcode  = (EditText) findViewById(R.id.etPostcode);
		EditText etCity  = (EditText) findViewById(R.id.etCity);
		EditText etCountry  = (EditText) findViewById(R.id.etCountry);
		
		// Returns at the first differing field, and every comparison ignores case: changing "anna"
		// to "Anna" counts as unchanged. The checkbox state and countryCode are not compared, only
		// field text.
		if(!tempCustomer.getCompanyName().equalsIgnoreCase(etCname.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getFirstName().equalsIgnoreCase(etFname.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getLastName().equalsIgnoreCase(etLname.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getEmail().equalsIgnoreCase(etEmail.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getPhoneNumberHome().equalsIgnoreCase(etPhone.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getPhoneNumberWork().equalsIgnoreCase(etMobile.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getAddress().getStreetAddress1().equalsIgnoreCase(etAddress1.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getAddress().getStreetAddress2().equalsIgnoreCase(etAddress2.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getAddress().getPobox().equalsIgnoreCase(etPostcode.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getAddress().getCity().equalsIgnoreCase(etCity.getText().toString()))
		{
			return true;
		}
		else if(!tempCustomer.getAddress().getCountry().equalsIgnoreCase(etCountry.getText().toString()))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	  * Used to decide the next action after the customer request completes
	  * @param result : server response
	  */
	public void postResponse(Response<String> result) {
		if(result.isSuccess())
		{
			// Any success body that contains the substring "true" counts as saved; the list
			// screen's static flag is set and this screen closes.
			if(result.getResult().contains("true")){			 
				ZChooseCustomerActivity.isUpdated = true;
				finish();
			}
			else
			{
				// Other success bodies are parsed by NorrivexUtil and their message is shown in an
				// error dialog.
				showAlert("Error", NorrivexUtil.getResponseData(result.getResult()).getMessage(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
		else
		{
			// The offline status means the data was stored locally; the sync alert closes this
			// screen once it is confirmed.
			if(result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) /*Data saved offline*/
			{
				showSyncAlert();
			}
			else
			{
				// Other failures show the text of the throwable carried by the response.
				showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}
	
	/**
	 * This function is used for hiding softkeyboard
	 */
	private void hideSoftKeyBoard(){
		/*HIDE SOFT KEYBOARD IF ANY OTHER EVENT FIRES*/
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports it is accepting text, using the
		// focused view's window token.
		if (imm.isAcceptingText()) { 
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} 
	}
	
	/**
	 * This function is used for validating application specific conditional validation 
	 * and apply tab related data validation to determine whether to create customer or not 
	 */
	public void validateCustomer()
	{
		
		EditText etFname  = (EditText) findViewById(R.id.etFname);
		EditText etLname  = (EditText) findViewById(R.id.etLname);
		String fName = etFname.getText().toString();
		String lName = etLname.getText().toString();
		
		LinearLayout llCustomer = (LinearLayout)  findViewById(R.id.ll_customer);
		String type;
		if(llCustomer.isSelected()) type = "c";
		else type = "p";
		// The duplicate name check only runs on the private tab; company customers go straight to
		// createCustomer.
		if(type.equalsIgnoreCase("p"))
		{			
			// When editing with both names unchanged (ignoring case), the check is skipped,
			// because the stored row would match itself.
			if( edit /*Perform operation under EDIT mode*/
					&& (fName != null && lName != null) /*Not null*/ 
					&& (fName.equalsIgnoreCase(customer.getFirstName()) /*Check if first name is same or not*/
					&& lName.equalsIgnoreCase(customer.getLastName()))) /*Check if last name is same or not*/
			{
				createCustomer();
			}
			else if(fName != null /*Not null*/ 
					&& lName != null /*Not null*/
					&& fName.length() > 0 /*Not empty*/
					&& lName.length() > 0) /*Not empty*/
			{
				// Scans every row of the local Customer table for a matching first and last name.
				Cursor c = dm.queryDB("select * from Customer"); /*Query customer table*/
				if(c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					boolean valid = true;
					// The loop keeps running after a match; valid only records whether any row
					// matched. Example: typed "anna"/"berg" against a stored "Anna"/"Berg" sets
					// valid to false.
					while (!c.isAfterLast()) {  /*Looping until table is traveresed completely*/
						String fname = c.getString(c.getColumnIndex("firstName")); /*get first name*/
						String lname = c.getString(c.getColumnIndex("lastName")); /*get last name*/
						if(fName.equalsIgnoreCase(fname) && lName.equalsIgnoreCase(lname)) /*check for name if matches*/
						{
							valid = false;
						}
						c.moveToNext();
					}
					// A duplicate does not block saving outright; the dialog lets the user go on
					// anyway.
					if(!valid) /*showing alert to user if fname and lname matches*/
					{
						showValidationAlert(); 
					}
					else  /*creating customer if fname and lname is unique*/
					{
						createCustomer();
					}
					ZLog.e("customer ", "Customer exists");
				}
				else
					createCustomer();
				// The cursor is closed on both the duplicate and the unique path.
				if(c != null)
					c.close();
			}
			else{
				// Empty names still go to createCustomer, whose checkEmpty calls stop the request.
				createCustomer();
			}
		}
		else
		{
			createCustomer();
		}
	}

	/**
	 * This function is used for showing customer update validation alert
	 */
	public void showValidationAlert(){
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this , 1 ,android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.confirmation));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_customer_validation_error));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();

		// The button set as negative carries the yes label and calls createCustomer directly, so
		// the duplicate check is not repeated.
		customAlertDialog.setNegativeButton(getResources().getString(R.string.yes_alert), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
				createCustomer();
			}
		});
		customAlertDialog.setPositiveButton(getResources().getString(R.string.no_alert), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
			}
		});
		// Skips showing the dialog once the activity is finishing.
		if(!isFinishing())
			customAlertDialog.show();
	}
	
	/**
	 * Use to show data saved in offline mode in database
	 */
	public void showSyncAlert() {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this ,1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		// Only one button is shown; confirming it also closes the screen because the data is
		// already stored offline.
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();

		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.alert_ok), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
				finish();
			}
		});
		if(!isFinishing())
			customAlertDialog.show();
	}
	
	/**
	 * Use to show tab change alert
	 * @param selectedTab : tab to switch to
	 * @param onExit : true if called on leaving the screen
	 */
	public void showTabChangeAlert(final String selectedTab, final boolean onExit){
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this , 1 ,android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.confirmation));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_customer_tab_change_confirm));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();

		customAlertDialog.setNegativeButton(getResources().getString(R.string.no_alert), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
			}
		});
		// The button set as positive carries the yes label and discards the edits, either by
		// leaving or by switching tabs.
		customAlertDialog.setPositiveButton(getResources().getString(R.string.yes_alert), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customAlertDialog.dismiss();
				// Calls the base class's onBackPressed directly, skipping this class's override,
				// which would compare the fields again and prompt a second time.
				if(onExit) ZCustomerActivity.super.onBackPressed(); //Called as onExit
				else setFieldsOnTabChange(selectedTab); //Called as tab change event
			}
		});
		
		if(!isFinishing())
			customAlertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		/*Using backpress to check for data change prior to exit*/
		 if(!isDataFieldsChanged())
		 {
			 super.onBackPressed();
		 }
		 else{
			 // The tab argument is ignored here because onExit is true, so confirming leaves the
			 // screen instead of switching tabs.
			 showTabChangeAlert("c", true);
		 }
	}
}
