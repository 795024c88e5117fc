/*
 * Drives one form for entering a new expense or editing a stored one: amount, VAT rate and amount,
 * expense account, paying account, date, vendor, description, receipt image and optional billing
 * of a customer and project. onCreate reads the default settings, initLayout wires the views and
 * fills today's defaults, getUserdata builds the VAT choices and, in edit mode, setExpense loads
 * the stored expense, and restorePreviousInstance then reapplies saved state. Saving goes from the
 * tick icon to uploadFile when a new receipt image exists, then through uploadFileResponse to
 * createExpense. Otherwise the tick goes straight to createExpense, which starts
 * ZCreateExpenseTask, and postResponse finishes the screen on success. The fields vat,
 * selAccounts, paidFrom, fYear and selectedDate carry the choices between these steps. The static
 * customerSelected and projectSelected carry customer and project choices across activity results
 * and re-creation.
 */
package com.norrivex.android.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.adapter.ZAccountTypeListAdapter;
import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCreateExpenseTask;
import com.norrivex.android.asynctask.ZDeleteExpenseTask;
import com.norrivex.android.asynctask.ZUploadFileTask;
import com.norrivex.android.camera.CustomIntentChooserDialog;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAccountDialog;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Accounts;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.FinancialYears;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.UserInfo;
import com.norrivex.android.vo.UserManagedFieldsConfig;
import com.norrivex.zervanttracker.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles every tap on the form itself through onClick. postResponse, uploadFileResponse and
 * deleteResponse each take a Response and either finish the screen, start the next step or show an
 * alert.
 */
public class ZExpenseActivity extends ZTBaseActivity implements View.OnClickListener {
	/**
	 * True only when the activity was started with extras. It switches the title, shows the delete
	 * icon, loads the stored expense and makes createExpense send the expense id.
	 */
	private boolean edit = false;
	private Typeface robotoRegular;
	private Typeface robotoLight;
	private Typeface robotoBold;
	private CustomIntentChooserDialog dialog;
	File newFile;
	String newpath;
	private ArrayList<Customer> cList;
	EditText etCustomer;
	private Customer selectedCustomer;
	private ArrayList<Project> projectList;
	private Project selectedProject;
	private Context context;
	private ArrayList<String> vatList = new ArrayList<String>();
	private ArrayList<Accounts> accList = new ArrayList<Accounts>();
	private ArrayList<Accounts> bankList = new ArrayList<Accounts>();
	private ArrayList<String[]> accAdapterList = new ArrayList<String[]>();
	private ListView lv;
	private FinancialYears fYear;
	/**
	 * Values as last loaded or filled in automatically; isDataFieldsChanged compares the current
	 * view texts against several of them to decide whether leaving needs a confirmation.
	 */
	private String priceText,recieptText,Paymenttype,acnttype,paidVat,description,sellerpast,dateText;
	private Date selectedDate;
	private ExpensePOJO.Expenses myExpense;
	private ZDatabaseManager dm;
	/**
	 * vat holds the chosen rate as a fraction in decimal text, for example "0.24" for a rate shown
	 * as 24 %. It feeds the price watcher and showVAT and is sent as vatPct.
	 */
	private String expID = null, vat = null;
	private Accounts selAccounts = null,paidFrom = null;
	private DatePickerDialog datePicker;
	/**
	 * Row index of the chosen expense account in accList, or -1 when none was picked from the
	 * dialog.
	 */
	private int mSelected = -1;
	private ZCustomAccountDialog customAccountDialog;
	private ZAccountTypeListAdapter accAdapter = null;
	/**
	 * receipt is non-null only when a new image was attached in this session, and then saving
	 * uploads it first. receiptID is the attachment id of an uploaded image or of the stored
	 * expense.
	 */
	private File receipt = null;
	private String receiptID = null,vatvalue,vatvalueshow;
	ArrayList<String> vatvaluelist;
	String imagePath;
	private SettingsDefault st;
	String defaultdate;
	private String applanguage;
    /**
     * Set when the invoicing checkbox is ticked and cleared again when a save succeeds; it is
     * public and static, so it is visible outside this instance.
     */
    public static boolean invoiceflag = false;

	ImageView imClearRecieptBTN;
	/**
	 * dFormat always gives two decimals for money, for example 100 becomes "100.00". dFormatVAT
	 * uses the default pattern, so a rate of 24.0 prints as "24".
	 */
	private DecimalFormat dFormat,dFormatVAT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.expense_layout);
		ZChooseProjectActivity.pageflag = false;
		context = this;
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		robotoRegular = ZTypeface.robotoRegular(context);
		robotoLight = ZTypeface.robotoLight(context);
		robotoBold = ZTypeface.robotoBold(context);


		// The settings row at index 0 must exist; get(0) fails on an empty table. The display date
		// pattern falls back to getDefaultDate when getDefaultDateValue is empty.
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		st = dm.getAllDefaultSettings().get(0);
		defaultdate = st.getDefaultDateValue();
		if(TextUtils.isEmpty(defaultdate)){
			defaultdate = st.getDefaultDate();
		}
		Bundle extras = getIntent().getExtras();
		Intent intentIncoming = getIntent();


		// Any extras at all put the screen in edit mode, and the expense id is taken from the
		// "expenseid" extra.
		if (extras != null) {
			expID = intentIncoming.getStringExtra("expenseid");
			edit = true;
			initBackNav(getResources().getString(R.string.editexpense));
		} else {
			// Add mode also takes the default VAT rate. A failure here is swallowed, which leaves
			// vat null, and then the price watcher computes nothing.
			try {
				st = dm.getAllDefaultSettings().get(0);
				vat = st.getDefaultVat();
				defaultdate = st.getDefaultDateValue();
				if(TextUtils.isEmpty(defaultdate)){
					defaultdate = st.getDefaultDate();
				}
				
			} catch (Exception e) {
			}
			initBackNav(getResources().getString(R.string.addexpense));
		}
		
		dFormat = new DecimalFormat("0.00");
		dFormatVAT = new DecimalFormat();

		// Order matters. initLayout creates the date picker and the defaults, getUserdata needs
		// those views to load the VAT list and the stored expense, and restore runs last so saved
		// values win.
		initLayout();
		getUserdata();
		
		if(savedInstanceState != null)
			restorePreviousInstance(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Taps on a row and on its inner field go to the same action, so the whole row acts as one
		// target.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText etvat=(EditText) findViewById(R.id.etTax);
		EditText etpirce=(EditText) findViewById(R.id.etPaidAmount);
		EditText etPaidVat=(EditText) findViewById(R.id.etPaidVat);
		EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);

		switch (v.getId()) {
		// Without a new local receipt the expense is sent at once; with one, the file is uploaded
		// first and uploadFileResponse continues the save.
		case R.id.im_r1:
			if(receipt == null)
				createExpense(null);
			else
				uploadFile();
			break;
		case R.id.im_r2:
			// Deleting needs a network connection; offline, only an alert is shown.
			if(NorrivexUtil.checkNetworkStatus(getApplicationContext()))
				showDeleteAlert();
			else
				showAlert(getResources().getString(R.string.alert_network_error),getResources().getString(R.string.alert_offline_delete), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			break;
		case R.id.ll_customer:
			populateCustomerDialog();
			break;
		case R.id.ll_date:
			datePicker.show();
			break;
		case R.id.etDate:
			datePicker.show();
			break;
		case R.id.textView10:
			showAccounts();
			break;
		case R.id.etCustomer:
			populateCustomerDialog();
			break;
		case R.id.ll_project:
			populateProjectDailog();
			break;
		case R.id.ll_Invoice:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.etInvoicePrice:
			etInvoicePrice.requestFocus();
			imm.showSoftInput(etInvoicePrice, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.tv_Vat:
			showVAT(etvat);
			break;
		case R.id.im_clearReciept:

			// The receipt button works as a toggle. With no receipt it opens the image chooser,
			// otherwise it asks to remove the current one.
			if (receipt == null && receiptID == null) {
				dialog = new CustomIntentChooserDialog(this);
				if (!isFinishing()) {
					dialog.show();
				}
			} else {
				showRemoveRecieptAlert();
			}

			break;
		case R.id.ll_reciept:
			dialog = new CustomIntentChooserDialog(this);
			if (!isFinishing()) {
				dialog.show();
			}
			break;
		case R.id.tvReceiptPath:
			dialog = new CustomIntentChooserDialog(this);
			if (!isFinishing()) {
				dialog.show();
			}
			break;
		case R.id.ll_account:
			showAccounts();
			break;
		case R.id.tvAccountType:
			showAccounts();
			break;
		case R.id.llBankAcc:
			showBanks();
			break;
		case R.id.ll_paidAmount:
			etpirce.requestFocus();
			imm.showSoftInput(etpirce, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.etPaidAmount:
			etpirce.requestFocus();
			imm.showSoftInput(etpirce, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.etPaidVat:
			etPaidVat.requestFocus();
			imm.showSoftInput(etPaidVat, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.ll_Tax:
			showVAT(etvat);
			break;
		case R.id.etTax:
			showVAT(etvat);
			break;
		case R.id.ll_paidVat:
			etPaidVat.requestFocus();
			imm.showSoftInput(etPaidVat, InputMethodManager.SHOW_IMPLICIT);
			break;
		default:
			break;
		}

	}

	/**
	 * Requires a paid amount and a VAT rate, then prompts for the expense account and then the
	 * paying account, one at a time, before uploading. Each later tap on save moves on to the next
	 * missing choice.
	 */
	private void uploadFile() {
		EditText etvat = (EditText) findViewById(R.id.etTax);
		EditText etpirce=(EditText) findViewById(R.id.etPaidAmount);
		
		
		if (!ZValidation.checkEmpty(etpirce)) {
			if (!ZValidation.checkEmpty(etpirce)) {
				if (!ZValidation.checkEmpty(etvat)) {
					if (selAccounts == null)
						showAccounts();
					else if (paidFrom == null)
						showBanks();
					else {
						// Uploads the image at newpath, which onActivityResult set after moving
						// the cropped image there.
						ZUploadFileTask zt = new ZUploadFileTask(
								ZExpenseActivity.this, newpath);
						zt.execute(new String());
					}

				}
			}
		}
	}

	public void initLayout() {
		// Clears the shared selections so that onActivityResult, which reads them, starts from no
		// customer, project, task or product.
		ZTBaseActivity.customerSelected = null;
		ZTBaseActivity.projectSelected = null;
		ZTBaseActivity.taskSelected = null;
		ZTBaseActivity.productSelected = null;
		ImageView imTick = (ImageView) findViewById(R.id.im_r1);
		ImageView imDelete = (ImageView) findViewById(R.id.im_r2);
		TextView textViewHeading = (TextView) findViewById(R.id.textView1);
		TextView textView10 = (TextView) findViewById(R.id.textView10);
		TextView textView01 = (TextView) findViewById(R.id.TextView01);
		TextView textView03 = (TextView) findViewById(R.id.TextView03);
		TextView TextView02 = (TextView) findViewById(R.id.TextView02);
		TextView TextView05 = (TextView) findViewById(R.id.TextView05);
		TextView TextView06 = (TextView) findViewById(R.id.TextView06);
		TextView tvBanktitle = (TextView) findViewById(R.id.tvBanktitle);
		TextView tvBankAcc = (TextView) findViewById(R.id.tvBankAcc);
		TextView tvReceiptPath = (TextView) findViewById(R.id.tvReceiptPath);
		TextView tv_currency = (TextView) findViewById(R.id.tv_currency1);
		TextView tv_currency2 = (TextView) findViewById(R.id.tvCurrency2);
		TextView tv_currency3 = (TextView) findViewById(R.id.tv_currency3);
		CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		CheckBox cb_vat = (CheckBox) findViewById(R.id.cbVat);
		EditText etvat = (EditText) findViewById(R.id.etTax);
		EditText etDes = (EditText) findViewById(R.id.etDesc);
		EditText etDate = (EditText) findViewById(R.id.etDate);
		EditText etSeller = (EditText) findViewById(R.id.etSeller);
		TextView tvAccountType = (TextView) findViewById(R.id.tvAccountType);
		EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		etCustomer = (EditText) findViewById(R.id.etCustomer);
		EditText etpirce = (EditText) findViewById(R.id.etPaidAmount);
		EditText etPaidVat = (EditText) findViewById(R.id.etPaidVat);
		LinearLayout llBankAcc = (LinearLayout) findViewById(R.id.llBankAcc);
		LinearLayout ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		LinearLayout llVat = (LinearLayout) findViewById(R.id.ll_Tax);
		LinearLayout ll_account = (LinearLayout) findViewById(R.id.ll_account);
		LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
		RelativeLayout ll_reciept = (RelativeLayout) findViewById(R.id.ll_reciept);
		LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);
		LinearLayout ll_date = (LinearLayout) findViewById(R.id.ll_date);
		LinearLayout ll_paidAmount = (LinearLayout) findViewById(R.id.ll_paidAmount);
		LinearLayout ll_paidVat = (LinearLayout) findViewById(R.id.ll_paidVat);
		// Early snapshots of the texts shown at start-up, taken before any defaults are filled in.
		Paymenttype=tvBankAcc.getText().toString().trim();
		vatvalue=etvat.getText().toString().trim();
		paidVat = etPaidVat.getText().toString().trim();
		imClearRecieptBTN = (ImageView) findViewById(R.id.im_clearReciept);
		imClearRecieptBTN.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.camera_icon));
		imClearRecieptBTN.setOnClickListener(this);

		// The same currency code labels all three money fields.
		String currency = NorrivexUtil.getCurrencyCode(context);

		ZLog.e("currency", currency);
		tv_currency.setText(currency);
		tv_currency2.setText(currency);
		tv_currency3.setText(currency);

		etvat.setTypeface(robotoLight);
		etpirce.setTypeface(robotoLight);
		etPaidVat.setTypeface(robotoLight);
		tv_currency.setTypeface(robotoLight);
		tv_currency2.setTypeface(robotoLight);
		etDate.setTypeface(robotoLight);
		etSeller.setTypeface(robotoRegular);
		etCustomer.setTypeface(robotoLight);
		tvAccountType.setTypeface(robotoLight);
		tvReceiptPath.setTypeface(robotoLight);
		tv_currency3.setTypeface(robotoLight);
		tvBankAcc.setTypeface(robotoLight);
		etInvoicePrice.setTypeface(robotoLight);

		tvBanktitle.setTypeface(robotoRegular);
		etDes.setTypeface(robotoRegular);
		textViewHeading.setTypeface(robotoRegular);
		textView10.setTypeface(robotoRegular);
		textView01.setTypeface(robotoRegular);
		textView03.setTypeface(robotoRegular);
		TextView02.setTypeface(robotoRegular);
		TextView05.setTypeface(robotoRegular);
		TextView06.setTypeface(robotoRegular);
		cb_invoice.setTypeface(robotoBold);
		cb_vat.setTypeface(robotoBold);
		// VAT is deductible by default; setExpense overrides this from the stored expense.
		cb_vat.setChecked(true);
		

		NorrivexUtil.etDisable(etCustomer);
			// Translates the four known settings date formats into the patterns that
			// getCurrentTimeStamp and ZDateUtil take. Any other value is used as it is.
			if(defaultdate.equals("d.m.Y")){
				defaultdate = "d.M.y";
			}
			else if(defaultdate.equals("d/m/Y")){
				defaultdate = "d/M/y";
			}
			else if(defaultdate.equals("Y-n-e")){
				defaultdate = "y-MM-d";
			}
			else if(defaultdate.equals("d M Y")){
				defaultdate = "d MMM y";
			}
			
			etDate.setText(NorrivexUtil.getCurrentTimeStamp(defaultdate));
	
			// Snapshot of today's date as displayed, so that a date left unchanged does not count
			// as an edit.
			dateText = etDate.getText().toString().trim();

		etPaidVat.setEnabled(true);
		etDate.setEnabled(true);
		// The customer row stays hidden until the invoicing checkbox is ticked.
		ll_customer.setVisibility(View.GONE);
		// At this point vatList is still empty, so this call does nothing; getUserdata calls it
		// again after filling the list.
		setVATField();
		imTick.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tick_icon));
		imTick.setVisibility(View.VISIBLE);

		if (edit) {
			imDelete.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.delete_pop));
			imDelete.setVisibility(View.VISIBLE);
			imDelete.setOnClickListener(this);
		}

		imTick.setOnClickListener(this);
		llBankAcc.setOnClickListener(this);
		textView10.setOnClickListener(this);
		ll_customer.setOnClickListener(this);
		llVat.setOnClickListener(this);
		etvat.setOnClickListener(this);
		ll_account.setOnClickListener(this);
		textView10.setOnClickListener(this);
		tvAccountType.setOnClickListener(this);
		etCustomer.setOnClickListener(this);
		ll_project.setOnClickListener(this);
		tvReceiptPath.setOnClickListener(this);
		ll_reciept.setOnClickListener(this);
		etDate.setOnClickListener(this);
		ll_date.setOnClickListener(this);
		etpirce.setOnClickListener(this);
		ll_paidAmount.setOnClickListener(this);
		ll_paidVat.setOnClickListener(this);
		etPaidVat.setOnClickListener(this);
		ll_Invoice.setOnClickListener(this);
		etInvoicePrice.setOnClickListener(this);

		// Recomputes paid VAT and the invoice price from the gross price whenever the price text
		// changes, including when setExpense sets it.
		etpirce.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				priceText = etpirce.getText().toString();
				// Accepts a comma as the decimal separator by turning it into a dot before
				// parsing.
				priceText = priceText.replace(",", ".");
				// Skips the calculation while no VAT rate is known.
				if (priceText != null && vat != null) {
					double price = NorrivexUtil.getDouble(priceText, 2);
					// Takes the VAT out of a VAT-inclusive price. With price 124 and vat "0.24":
					// 124 - 124/1.24 = 24.00 VAT, leaving an invoice price of 100.00.
					double vatAmount = price - price / (1 + Double.parseDouble(vat));
					etPaidVat.setText(dFormat.format(vatAmount));
					// Keeps the snapshot in step with the value filled in here, so an automatic
					// VAT does not count as an unsaved change.
					paidVat = etPaidVat.getText().toString().trim();

					double invoicePrice = price - vatAmount;
					try {
						etInvoicePrice.setText(dFormat.format(invoicePrice));
					} catch (Exception e) {
					}
				}
			}
		});

		cb_invoice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking drops the customer and project and hides their rows and the
						// invoice price row, so createExpense sends no billing fields.
						if (!isChecked) {
							etCustomer.setText(null);
							selectedCustomer = null;
							selectedProject = null;
							ll_customer.setVisibility(View.GONE);
							ll_project.setVisibility(View.GONE);
							ll_Invoice.setVisibility(View.GONE);
						} else {
							ll_customer.setVisibility(View.VISIBLE);
							ll_Invoice.setVisibility(View.VISIBLE);
							// Checking only reveals the customer and invoice rows; the project row
							// appears after a customer is chosen in getMessage.
							invoiceflag=true;

						}
					}
				});

		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		datePicker = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					boolean flag = false;
					int counter = 0;

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						counter = 1;
						// monthOfYear from the picker is zero-based, hence the +1. selectedDate
						// takes the new value even when the check below fails, and createExpense
						// validates it again before sending.
						selectedDate = ZDateUtil.stringToDate(dayOfMonth
								+ "-" + (monthOfYear + 1) + "-" + year,
								"dd-MM-yyyy");
						// Keeps the financial year from before this pick, which is null when
						// today lies in none. A successful validateSelectedDate replaces fYear,
						// and a change of year clears the chosen account and resets paid-from,
						// because accounts belong to a financial year.
						FinancialYears selectedfYear = fYear;
						if (validateSelectedDate(selectedDate)) {
							// On a valid pick, the account rows are rebuilt and the field shows
							// the date in the user's chosen pattern.
							setAdapterList();
							etDate.setText(ZDateUtil.dateToString(
									selectedDate, defaultdate));
								dateText = etDate.getText().toString().trim();
						} else if (!flag) {
							// The picked date lies in no known financial year, so the field keeps
							// its old text and an alert is shown.
							showAlert(
									getResources().getString(R.string.confirmation),
									getResources()
											.getString(
													R.string.alert_finacial_year_error),
									getResources().getString(
											R.string.close_small), 1,
									getResources().getColor(
											R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE,
									View.VISIBLE, View.GONE);
							if (counter == 1) {
								flag = false;
								counter = 0;
							} else
								flag = true;
						}
						if (selectedfYear != null && !selectedfYear.getId().equalsIgnoreCase(
								fYear.getId())) {
							tvAccountType.setText("");
							setPaidFromField();
							selAccounts = null;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));


		// Starts from today so that fYear and the default paying account are set before the user
		// picks anything.
		selectedDate = ZDateUtil.stringToDate(c.get(Calendar.DAY_OF_MONTH)
				+ "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.YEAR), "dd-MM-yyyy");
		// Seeds fYear with the year containing today; the result is ignored, and fYear stays null
		// when no year matches.
		validateSelectedDate(selectedDate);
		setPaidFromField();
		setAdapterList();
	}

	/**
	 * Picks the default paying account from the bank-type accounts. A null or empty list returns
	 * early and leaves paidFrom and its label as they were.
	 */
	private void setPaidFromField() {
		TextView tvBankAcc = (TextView) findViewById(R.id.tvBankAcc);
		bankList = (ArrayList<Accounts>) dm.getAccountsBanktype();
		if (bankList == null || bankList.isEmpty())
			return;

		for (Accounts bankAcc : bankList) {
			// The match on the technical name ignores case, and if several accounts match, the
			// last one in the list wins.
			if (bankAcc.getTechnicalName().equalsIgnoreCase("BANK_ACCOUNT")) {
				paidFrom = bankAcc;
				tvBankAcc.setText(paidFrom.getTranslation());
			}
		}
	}

	/**
	 * Builds one row per expense account as {type, translation, showType}. showType "1" marks the
	 * first row of a run of equal types, so the adapter can show a heading there.
	 */
	private void setAdapterList() {
		accList = (ArrayList<Accounts>) dm.getAccountsListForExpensetype();
		accAdapterList = new ArrayList<String[]>();
		String prvsType = null;
		String showType = "0";
		// Types A, A, B, A give showType 1, 0, 1, 1, because only consecutive equal types share a
		// heading. Row i matches accList entry i, which setAccountType relies on.
		for (Accounts acc : accList) {
			if (prvsType == null) {
				prvsType = acc.getType();
				showType = "1";
			} else if (prvsType.equalsIgnoreCase(acc.getType()))
				showType = "0";
			else if (!prvsType.equalsIgnoreCase(acc.getType())) {
				prvsType = acc.getType();
				showType = "1";
			}
			accAdapterList.add(new String[] { acc.getType(),
					acc.getTranslation(), showType });
		}

	}

	/**
	 * Returns whether the date lies in one of the stored financial years and, if so, stores that
	 * year in fYear. On no match, fYear keeps its previous value.
	 */
	private boolean validateSelectedDate(Date selectedDate) {
		boolean isValidDate = false;
		ArrayList<FinancialYears> fList = (ArrayList<FinancialYears>) dm
				.getFinancialYears();

		for (FinancialYears financialYear : fList) {
			Date startDate = ZDateUtil.stringToDate(
					financialYear.getStart(), "yyyy-MM-dd");
			Date endDate = ZDateUtil.stringToDate(financialYear.getFinish(),
					"yyyy-MM-dd");
			// The first matching year in list order wins; start and finish are read as yyyy-MM-dd.
			if (ZDateUtil.isInBeetweenDates(selectedDate, startDate, endDate)) {
				fYear = financialYear;
				isValidDate = true;
				break;
			}
		}

		return isValidDate;
	}

	public void getUserdata() {

		// Builds the VAT choices from the configuration and then, in edit mode, loads the stored
		// expense.
		Configuration config = dm.getConfiguration();
		EditText text=(EditText) findViewById(R.id.etTax);

		// Without a configuration or its VAT field, vatList stays empty and the default rate stays
		// in vat.
		if (config != null && config.getUserManagedFields()!=null && config.getUserManagedFields().getVat()!=null) {
			String vats = config.getUserManagedFields().getVat().toString();
			Log.e("configurationLists", vats);
			ArrayList<Double> vatPercentage=new ArrayList<Double>();

			String[] vatEntries=vats.split(",");

			// Each comma-separated entry contributes the text after its first "=", read as a
			// fraction and scaled to a percent: 0.24 becomes 24.0.
			for(String s:vatEntries){
				String vatValue=s.split("=")[1];
				Double dVat=Double.parseDouble(vatValue);
				vatPercentage.add(100*dVat);
			}
			// Sorting makes the list ascending, so vatvaluelist.get(0) in setVATField is the
			// lowest rate.
			Collections.sort(vatPercentage);

			for(double vatValue:vatPercentage){
				// The two-decimal format followed by the default format turns 24.0 into "24.00"
				// and then "24 %". The comma replacement handles locales that format with a
				// decimal comma.
				String percent=dFormat.format(vatValue).replace(" %", "").replace(",", ".");
				vatList.add(dFormatVAT.format(Double.parseDouble(percent))+" %");
			}

			// vatvaluelist mirrors vatList without " %" and with dots, for example "24", so that
			// setVATField can look up the default rate.
			vatvaluelist=new ArrayList<String>();
			for (int i = 0; i < vatList.size(); i++) {
				vatvalueshow=vatList.get(i);
				vatvalueshow=vatvalueshow.replace(" %", "");
				vatvalueshow=vatvalueshow.replace(",", ".");
				vatvaluelist.add(vatvalueshow);


			}

			// Now that the list is filled, this shows the default or the lowest rate.
			setVATField();

			

			
		}
		// The expense with expID must exist, because get(0) fails on an empty result.
		if (edit) {
			if (receipt == null) {
				newpath = null;
			}
			myExpense = dm.getExpensesforID(
					expID).get(0);
			setExpense();
		}

	}

	/**
	 * Shows the default VAT rate when it is one of the configured choices and otherwise the lowest
	 * choice; vat is set as a fraction in both cases.
	 */
	private void setVATField() {
		EditText etvat = (EditText) findViewById(R.id.etTax);
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();

		if(vatList!=null&& !vatList.isEmpty()){
			try{
				st = dm.getAllDefaultSettings().get(0);
				vat = st.getDefaultVat();
			} catch(Exception e){
				Log.i("Exception",e.toString());
			}

			vat=vat.replace(" %", "");
			vat=vat.replace(",", ".");
			// A default of "0.24" formats as "24"; if "24" is in vatvaluelist, the field shows "24
			// %" and vat becomes "0.24".
			if(vatvaluelist.contains(dFormatVAT.format(Double.parseDouble(st.getDefaultVat())*100))){
				etvat.setText(dFormatVAT.format(Double.parseDouble(st.getDefaultVat())*100) +" %");
				vat=st.getDefaultVat();
				vat=vat.replace(" %", "");
				vat=vat.replace(",", ".");
			}else{
				// Fallback to the first, and so lowest, choice: "24" is shown as "24 %" and vat
				// becomes 24/100, giving "0.24".
				etvat.setText(dFormatVAT.format(Double.parseDouble(vatvaluelist.get(0))) + " %");
				vat=vatList.get(0);
				vat=vat.replace(" %", "");
				vat=vat.replace(",", ".");	
				vat=(Double.parseDouble(vat)/100)+"";
			}

		}
	}

	/**
	 * Fills every field from myExpense and takes the snapshots that isDataFieldsChanged compares
	 * against in edit mode.
	 */
	public void setExpense() {

		CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		CheckBox cb_vat = (CheckBox) findViewById(R.id.cbVat);
		TextView tvProjects = (TextView) findViewById(R.id.tv_Project);
		TextView tvBankAcc = (TextView) findViewById(R.id.tvBankAcc);
		TextView tvReceiptPath = (TextView) findViewById(R.id.tvReceiptPath);
		EditText etvat = (EditText) findViewById(R.id.etTax);
		EditText etDate = (EditText) findViewById(R.id.etDate);
		EditText etSeller = (EditText) findViewById(R.id.etSeller);
		EditText etDesc = (EditText) findViewById(R.id.etDesc);
		EditText etCustomer = (EditText) findViewById(R.id.etCustomer);
		EditText etpirce = (EditText) findViewById(R.id.etPaidAmount);
		EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		EditText etPaidVat = (EditText) findViewById(R.id.etPaidVat);
		LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
		LinearLayout ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);

		if (myExpense != null) {
			// A billed expense shows the invoice row with its stored invoice price and, when its
			// customer is still stored, the customer name.
			if (myExpense.isBillCustomer()) {
				cb_invoice.setChecked(true);
				ll_Invoice.setVisibility(View.VISIBLE);
				etInvoicePrice.setText(myExpense.getInvoicingPrice());
				List<Customer> customers = this.dm.getcustomer(
						"id", this.myExpense.getCustomerID());
				if (customers != null && !customers.isEmpty()) {
					ll_customer.setVisibility(View.VISIBLE);
					this.selectedCustomer = this.dm
							.getcustomer("id",
									this.myExpense.getCustomerID()).get(0);
					// Customers of type "c", compared without regard to case, show their company
					// name; all others show first and last name.
					if (selectedCustomer.getCustomerType()
							.equalsIgnoreCase(
									"c")) {
						etCustomer.setText(selectedCustomer
								.getCompanyName());
					} else {
						etCustomer.setText(selectedCustomer
								.getFirstName()
								+ " "
								+ selectedCustomer.getLastName());
					}
				}

				// The project is restored only when the expense has a project id.
				if (this.myExpense.getProjectID() != null && this.dm
						.getProjects("id",
								this.myExpense.getProjectID()) != null) {
					this.selectedProject = this.dm
							.getProjects("id",
									this.myExpense.getProjectID())
							.get(0);
					tvProjects.setText(this.myExpense
							.getProjectDescription());
					ll_project.setVisibility(View.VISIBLE);
				}

			} else {
				cb_invoice.setChecked(false);
			}

			if (this.myExpense.isVatDeductable()) {
				cb_vat.setChecked(true);
			} else {
				cb_vat.setChecked(false);
			}
			ArrayList<FinancialYears> fy = null;
			// Restores the expense account and the paying account by id. Each one also looks up
			// its financial year; the paying account's year wins because it is read last.
			ArrayList<Accounts> tempAccounts = (ArrayList<Accounts>) this.dm
					.getAccountsbyID(this.myExpense.getTargetAccountID());
			if (tempAccounts != null && !tempAccounts.isEmpty()) {
				selAccounts = tempAccounts.get(0);
				setAccountType(-1);
				fy = (ArrayList<FinancialYears>) this.dm
						.getFinancialYearsforID(selAccounts
								.getFinancialYearId());
			}

			ArrayList<Accounts> tempAccounts1 = (ArrayList<Accounts>) this.dm
					.getAccountsbyID(this.myExpense.getSourceAccountID());
			if (tempAccounts1 != null && !tempAccounts1.isEmpty()) {
				paidFrom = tempAccounts1.get(0);
				tvBankAcc.setText(paidFrom.getTranslation());
				fy = (ArrayList<FinancialYears>) this.dm
						.getFinancialYearsforID(paidFrom.getFinancialYearId());
			}

			// fYear stays unchanged when neither account gives a financial year.
			if (fy != null && !fy.isEmpty())
				fYear = fy.get(0);

			// Rebuilds the account rows for the financial year just set.
			setAdapterList();

			ZDatabaseManager.init(context);
			ZDatabaseManager dm = ZDatabaseManager.getInstance();
			st = dm.getAllDefaultSettings().get(0);
			defaultdate = st.getDefaultDateValue();
			if(TextUtils.isEmpty(defaultdate)){
				defaultdate = st.getDefaultDate();
			}
			// Stored dates use yyyy-MM-dd HH:mm:ss and are shown in the user's date pattern.
			selectedDate = ZDateUtil.stringToDate(this.myExpense.getDate(),
					"yyyy-MM-dd HH:mm:ss");
			etDate.setText(ZDateUtil
					.dateToString(selectedDate, defaultdate));
			dateText = etDate.getText().toString().trim();

			// The stored rate is a fraction; 0.24 is shown as "24 %".
			vat = this.myExpense.getVatPct();
			double price=(double) 0;
			if (vat != null) {
				vat=vat.replace(" %", "");
				vat=vat.replace(",", ".");
				etvat.setText(dFormatVAT.format(Double.parseDouble(vat)*100)+ " %");
				// With an amount stored, the gross price is the VAT-less price plus VAT, for
				// example 100 + 24 = 124.00. Otherwise the invoicing price is used. Without a rate
				// the price stays 0, shown as "0.00".
				if (myExpense.getAmount() != null) {
					price = Double.parseDouble(myExpense.getVatlessPrice())
							+ Double.parseDouble(myExpense.getVat());
				} else {
					price = Double.parseDouble(myExpense
							.getInvoicingPrice());
				}
			}
			// Setting the text fires the price watcher, which recomputes paid VAT and the invoice
			// price from this price and vat.
			etpirce.setText(dFormat.format(price));
			priceText = etpirce.getText().toString().trim();
			// The stored VAT replaces the value the watcher just computed, so this must come after
			// the price is set.
			etPaidVat.setText(this.myExpense.getVat());
			paidVat = etPaidVat.getText().toString().trim();
			// The price's watcher also set the invoice price to the net; a billed expense keeps
			// its own.
			if (myExpense.isBillCustomer())
				etInvoicePrice.setText(myExpense.getInvoicingPrice());
			etSeller.setText(this.myExpense.getVendor());
			// Snapshots of vendor, description and receipt name for the change check.
			sellerpast = etSeller.getText().toString().trim();
			etDesc.setText(this.myExpense.getDescription());
			description = etDesc.getText().toString().trim();
			// An existing attachment is kept by id, and the receipt button switches to its remove
			// icon.
			if (this.myExpense.getAttachmentID() != null) {
				tvReceiptPath.setText(this.myExpense.getAttachmentName());
				recieptText = tvReceiptPath.getText().toString().trim();
				receiptID = this.myExpense.getAttachmentID();
				imClearRecieptBTN
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.cross_mark));
			}
		}
	}

	/**
	 * Sends the form as name-value pairs through ZCreateExpenseTask. filePath is non-null only on
	 * the offline path from uploadFileResponse, where it marks a file still to be uploaded.
	 */
	private void createExpense(String filePath) {

		EditText etvat=(EditText) findViewById(R.id.etTax);
		EditText etDes = (EditText) findViewById(R.id.etDesc);
		EditText etSeller = (EditText) findViewById(R.id.etSeller);
		EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		EditText etpirce=(EditText) findViewById(R.id.etPaidAmount);
		EditText etPaidVat=(EditText) findViewById(R.id.etPaidVat);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		boolean uploadPending = false;

		CheckBox cb_invoice = (CheckBox) findViewById(R.id.cbinvoice);
		CheckBox cb_vat = (CheckBox) findViewById(R.id.cbVat);



		String paidAmount = etpirce.getText().toString();
		String paidVAT = etPaidVat.getText().toString();

		// An empty price or VAT is sent as 0.00 instead of failing to parse.
		if (paidAmount == null || paidAmount.trim().length() < 1)
			paidAmount = "0.00";
		if (paidVAT == null || paidVAT.trim().length() < 1)
			paidVAT = "0.00";

				// Requires a VAT rate, then an expense account, then a paying account, then a date
				// inside a financial year. Each missing item opens its dialog or alert and stops
				// the save.
				if(!ZValidation.checkEmpty(etvat)){

					if (selAccounts == null)
						showAccounts();
					else if (paidFrom == null)
						showBanks();
					else if (!validateSelectedDate(selectedDate)) {
						showAlert(
								getResources().getString(R.string.confirmation),
								getResources()
				.getString(
						R.string.alert_finacial_year_error),
								getResources().getString(R.string.close_small),
								1, getResources().getColor(
										R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
										View.GONE);
					} else {

						if (edit) {
							params.add(new BasicNameValuePair("id", expID));
						}
						// The net amount is the gross price minus paid VAT, for example 124.00 -
						// 24.00 = 100.00, sent with two decimals.
						double amount=Double.parseDouble(formatDecimalString(paidAmount))-Double.parseDouble(formatDecimalString(paidVAT));
						params.add(new BasicNameValuePair("currency", ""));
						params.add(new BasicNameValuePair("exchangeRate", "0"));
						params.add(new BasicNameValuePair("amount",formatDecimalString(dFormat.format(amount)+"")));
						params.add(new BasicNameValuePair("targetAccount.id",selAccounts.getId()));
						params.add(new BasicNameValuePair("sourceAccount.id",paidFrom.getId()));
						params.add(new BasicNameValuePair("type", "DOMESTIC"));
						params.add(new BasicNameValuePair("date", ZDateUtil.dateToString(selectedDate, "yyyy-MM-dd HH:mm:ss")));
						params.add(new BasicNameValuePair("price", formatDecimalString(paidAmount)));
						// vatPct carries the rate as a fraction, for example "0.24".
						params.add(new BasicNameValuePair("vatPct", vat));
						params.add(new BasicNameValuePair("vat", formatDecimalString(paidVAT)));
						params.add(new BasicNameValuePair("vatDeductable",cb_vat.isChecked() + ""));
						params.add(new BasicNameValuePair("vendor", etSeller.getText().toString()));
						params.add(new BasicNameValuePair("description", etDes.getText().toString()));

						// An uploaded or existing attachment id takes precedence. With no file, an
						// empty id is sent, and with an offline file its path is sent and
						// uploadPending tells the task about it.
						if (receiptID != null)
							params.add(new BasicNameValuePair("attachment.id",receiptID));
						else if (filePath == null)
							params.add(new BasicNameValuePair("attachment.id", ""));
						else if (filePath != null) {

							params.add(new BasicNameValuePair("offlineFilePath",filePath));
							uploadPending = true;
						}
						params.add(new BasicNameValuePair("billCustomer",cb_invoice.isChecked() + ""));

						// Billing needs a customer. Without one, the chooser opens and nothing is
						// sent; the user saves again after choosing.
						if (cb_invoice.isChecked()) {
							if (selectedCustomer == null) {
								populateCustomerDialog();
								return;
							}

							params.add(new BasicNameValuePair("customer.id", selectedCustomer.getId()));
							params.add(new BasicNameValuePair("invoicingPrice",formatDecimalString(etInvoicePrice.getText().toString())));

							if (selectedProject != null)
								params.add(new BasicNameValuePair("project.id", selectedProject.getId()));
						}

						ZCreateExpenseTask cp = new ZCreateExpenseTask(
								context, params, edit, uploadPending);
						cp.execute(new String());

					}

				}

	}

	/**
	 * The create task's result is success only when the returned text contains "true" in any case.
	 * Then the expense list is flagged for refresh and the screen closes.
	 */
	public void postResponse(Response<String> result) {

		if (result.isSuccess()) {
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				isUpdated = true; 
				ZExpenseListActivity.isUpdated = true;
                invoiceflag = false;
				this.finish();
			} else {
				// On any other returned text, the server message parsed from the result is shown.
				showAlert("Error",
						NorrivexUtil.getResponseData(result.getResult()).getMessage(),
						getResources().getString(R.string.close_small), 1,
						getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);

			}

		}
		else {
			// Offline results are reported as saved offline, and that dialog closes the screen
			// when acknowledged.
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showSyncAlert();
			} else {
				showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}

	public void showUpdatedExpense() {
		this.finish();
	}

	/**
	 * Lists the configured VAT rates; choosing one updates vat and recomputes paid VAT and the
	 * invoice price from the current price.
	 */
	public void showVAT(final EditText etvat) {
		final EditText etpirce=(EditText) findViewById(R.id.etPaidAmount);
		final EditText etPaidVat=(EditText) findViewById(R.id.etPaidVat);
		final EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1 , R.style.Theme_CustomProgress);
		customAlertDialog.setTitle(getString(R.string.tax_per));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		lv = new ListView(this);
		lv.setCacheColorHint(0);
		final ZListViewAdapter adapter = new ZListViewAdapter(context,vatList, robotoRegular);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// An entry "24 %" becomes "24" and then vat "0.24"; with price 124 that gives
				// 24.00 VAT and an invoice price of 100.00.
				vat = vatList.get(pos);
				vat=vat.replace(" %", "");
				vat=vat.replace(",", ".");
				vat=(Double.parseDouble(vat)/100)+"";

				etvat.setText(dFormatVAT.format(Double.parseDouble(vat)*100) + " %");
				double price = NorrivexUtil.getDouble(etpirce.getText().toString().replace(",", "."), 2);
				double vatAmount=price-price/(1+Double.parseDouble(vat));
				etPaidVat.setText(dFormat.format(vatAmount));
				paidVat = etPaidVat.getText().toString().trim();

				double invoicePrice = price - vatAmount;

				try {

					etInvoicePrice.setText(dFormat.format(invoicePrice));
				} catch (Exception e) {
				}

				customAlertDialog.dismiss();
			}
		});

		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}

	/**
	 * Opens the account dialog only when none is open. The field is cleared on dismiss, so a
	 * repeated tap cannot stack dialogs.
	 */
	public void showAccounts() {
		if (customAccountDialog == null) {
			if (accAdapter != null) {
				// Carries the highlighted row from the previous adapter over to the new one, so
				// the dialog reopens with the last choice marked.
				mSelected = accAdapter.getSelectedPos();
				accAdapter = null;
			}
			customAccountDialog = new ZCustomAccountDialog(ZExpenseActivity.this, 1 , R.style.Theme_CustomProgress);
			customAccountDialog.setTitle(getString(R.string.account_categories));
			customAccountDialog.setTitleColor(getResources().getColor(R.color.customer_dialog_title));
			customAccountDialog.setTitleVisibility(View.VISIBLE);
			customAccountDialog.setRightButtonVisibility(View.GONE);
			customAccountDialog.setTitleDividerColor(getResources().getColor(R.color.customer_dialog_title_sep));
			customAccountDialog.setLeftButtonVisibility(View.GONE);
			accAdapter = new ZAccountTypeListAdapter(context, accAdapterList);
			accAdapter.setSelected(mSelected);
			if (!isFinishing() && !customAccountDialog.isShowing()) {
				customAccountDialog.setAdapter(accAdapter);
				customAccountDialog.show();
			}
			customAccountDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							customAccountDialog = null;
						}
					});
		}
	}

	/**
	 * On success, replaces the stored configuration, user info and user-managed field tables with
	 * the received configuration. It then rebuilds the VAT choices in either case.
	 */
	public void saveConfig(Response<Configuration> result) {
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();

		if (result.isSuccess()) {
			dm.wipeTableData(Configuration.class);
			dm.wipeTableData(UserInfo.class);
			dm.wipeTableData(UserManagedFieldsConfig.class);
			
			dm.setConfiguration(result.getResult());

		}
		getUserdata();

	}

	/**
	 * A row index picks from accList, whose order matches the dialog rows; -1 keeps the current
	 * selAccounts and only refreshes the label, as setExpense uses it.
	 */
	public void setAccountType(int selected) {
		TextView tvAccountType = (TextView) findViewById(R.id.tvAccountType);
		mSelected = selected;
		if (selected != -1) {
			this.selAccounts = accList.get(this.mSelected);
		}

		// Shows the account's translation, or its id when there is none, and snapshots the label
		// for the change check.
		if (selAccounts.getTranslation() != null) {
			tvAccountType.setText(selAccounts.getTranslation());
			acnttype=tvAccountType.getText().toString().trim();
		} else {
			tvAccountType.setText(selAccounts.getId());
			acnttype=tvAccountType.getText().toString().trim();
				}
		if (customAccountDialog != null && customAccountDialog.isShowing()) {
			customAccountDialog.dismiss();
		}
	}

	/**
	 * Lists the paying accounts loaded by setPaidFromField; list positions match bankList because
	 * the labels are built in the same order.
	 */
	public void showBanks() {
		TextView tvBankAcc = (TextView) findViewById(R.id.tvBankAcc);
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1 , R.style.Theme_CustomProgress);
		ArrayList<String> listAdapterData = new ArrayList<String>();

		for (Accounts acc : bankList) {
			listAdapterData.add(acc.getTranslation());
		}
		customAlertDialog.setTitle(getString(R.string.paidfrom));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		lv = new ListView(this);
		lv.setCacheColorHint(0);
		final ZListViewAdapter adapter = new ZListViewAdapter(context,listAdapterData, robotoRegular);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				paidFrom = bankList.get(pos);
				if (paidFrom.getTranslation() != null) {
					tvBankAcc.setText(paidFrom.getTranslation());
				} else {
					tvBankAcc.setText(paidFrom.getId());
				}
				customAlertDialog.dismiss();
			}
		});

		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();

	}


	/**
	 * Finds the position of the current customer in the full customer list by id, ignoring case,
	 * or -1. It then opens the chooser with that position, and the choice returns through
	 * onActivityResult.
	 */
	public void populateCustomerDialog() {
		cList = (ArrayList<Customer>) dm.getAllcustomerLists();
		int selected = -1, i = 0;
		if (selectedCustomer != null) {
			for (Customer c : cList) {
				if (c.getId().equalsIgnoreCase(selectedCustomer.getId()))
					selected = i;
				i++;
			}
		}

		Intent chooseCustomer = new Intent(
				ZExpenseActivity.this,
				ZChooseCustomerActivity.class);
		chooseCustomer.putExtra("from", "Expense");
		chooseCustomer.putExtra("selected", selected);
		startActivityForResult(chooseCustomer, ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);

	}

	/**
	 * Offers the projects of the chosen customer. With none loaded, an empty list is used, so the
	 * position passed to the chooser is -1.
	 */
	public void populateProjectDailog() {

		if (selectedCustomer != null) {
			projectList = (ArrayList<Project>) dm.getProjects(
					"customerId", selectedCustomer.getId());
		}

		if (projectList == null) {
			projectList = new ArrayList<Project>();

		}
		int selected = -1, i = 0;
		if (selectedProject != null) {
			for (Project c : projectList) {
				if (c.getId().equalsIgnoreCase(selectedProject.getId()))
					selected = i;
				i++;
			}
		}

		Intent chooseProject = new Intent(
				ZExpenseActivity.this,
				ZChooseProjectActivity.class);
		chooseProject.putExtra("selectedProject", selected);
		chooseProject.putExtra("from", "Expense");
		chooseProject.putExtra("selectedCustomer", selectedCustomer);
		startActivityForResult(chooseProject, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);

	}

	/**
	 * Refreshes the customer and project rows after a chooser returns, and restores the stored
	 * attachment id in edit mode.
	 */
	@Override
	public void getMessage(int resultCode) {
		super.getMessage(resultCode);
		EditText etCustomer = (EditText) findViewById(R.id.etCustomer);
		LinearLayout ll_project = (LinearLayout) findViewById(R.id.ll_project);
		LinearLayout ll_Invoice = (LinearLayout) findViewById(R.id.ll_Invoice);
		TextView tvProjects = (TextView) findViewById(R.id.tv_Project);
		EditText etpirce = (EditText) findViewById(R.id.etPaidAmount);
		EditText etPaidVat = (EditText) findViewById(R.id.etPaidVat);
		EditText etInvoicePrice = (EditText) findViewById(R.id.etInvoicePrice);
		if (resultCode == ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG) {
			if (selectedCustomer.getCustomerType().equalsIgnoreCase("c"))
				etCustomer.setText(selectedCustomer.getCompanyName());
			else
				etCustomer.setText(selectedCustomer.getFirstName() + " "
						+ selectedCustomer.getLastName());

			ll_project.setVisibility(View.VISIBLE);
			ll_Invoice.setVisibility(View.VISIBLE);
			try {
				// The invoice price becomes paid amount minus paid VAT; unparsable input is
				// ignored and leaves the old value.
				double invoicePrice = Double
						.parseDouble(formatDecimalString(etpirce.getText()
								.toString()))
						- Double.parseDouble(formatDecimalString(etPaidVat.getText()
								.toString()));
				etInvoicePrice.setText(dFormat.format(invoicePrice));
			} catch (Exception e) {
			}
			tvProjects.setText(getResources().getString(R.string.choose_project));
			// A chosen project is shown. Without one, the project row is hidden only when the
			// customer has no projects, and otherwise it shows the choose prompt.
			if (selectedProject != null) {
				tvProjects.setText(selectedProject.getDescription());
				ll_project.setVisibility(View.VISIBLE);
			} else {
				ArrayList<Project> projectList = (ArrayList<Project>) dm
						.getProjects("customerId",
								selectedCustomer.getId());
				if (projectList == null || projectList.isEmpty()) {
					tvProjects.setText(null);
					ll_project.setVisibility(View.GONE);
				}
			}
		} else if (resultCode == ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS) {
			if (selectedProject != null) {
				tvProjects.setText(selectedProject.getDescription());
				ll_project.setVisibility(View.VISIBLE);
			}
		}

		// Restores the stored attachment id unless showRemoveRecieptAlert cleared it on myExpense.
		if (myExpense != null && myExpense.getAttachmentID() != null) {
			receiptID = myExpense.getAttachmentID();

			imClearRecieptBTN.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.cross_mark));
		}

	}

	/**
	 * Handles the image chooser and the customer and project choosers. The chosen customer and
	 * project are read from the shared static fields whatever the result code.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// retreive application language locally and get language code from
			// that
			 applanguage = NorrivexUtil
					.getSharedPreference(getApplicationContext(),"appLanguage");
			getLanguageCode(applanguage);
			// The cropped image is moved from its fixed working path to the path the chooser
			// returned, and newpath remembers it for the upload.
			if (requestCode == CustomIntentChooserDialog.REQ_RETURN_CROPPED_IMAGE) {

				String recieptimagePath = data
						.getStringExtra("imagePath");
				receipt = new File("/mnt/sdcard/surbeyImg/receipt.png");
				newFile = new File(recieptimagePath);

				newpath = recieptimagePath;

				try {
					// A failed move is only logged; the label still shows the new file name.
					FileUtils.moveFile(receipt, newFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {

					TextView tvReceiptPath = (TextView) findViewById(R.id.tvReceiptPath);
					tvReceiptPath.setText(newFile.getName());

					imClearRecieptBTN
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.cross_mark));
				} catch (Exception e) {
					ZLog.e("Save File AT Expense", e.toString());
				}

			} else {
				// Other request codes from the camera or gallery go to a new chooser dialog to
				// handle.
				dialog = new CustomIntentChooserDialog(context);
				dialog.onResult(requestCode, resultCode, data);
			}

			// Re-creating the activity applies the language change. onSaveInstanceState keeps the
			// receipt path and the selections across it.
			if (Build.VERSION.SDK_INT >= 11) {
				onStop();
				recreate();
			}

		}

		if (customerSelected != null) {

			selectedCustomer = customerSelected;
			selectedProject = projectSelected;

			getMessage(ZConstants.NORRIVEX_CUSTOM_CUSTOMER_DIALOG);
		} else {
			etCustomer.setText(getResources().getString(R.string.choosecustomer));
		}

		// Writes the current selections back to the shared fields so they are there again after
		// re-creation.
		customerSelected = selectedCustomer;
		projectSelected = selectedProject;
		getMessage(ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS);

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Maps a language name to its code. Any name not listed gives an empty code, and so an empty
	 * locale.
	 */
	private void getLanguageCode(String lang) {
		String code = "";

		/*
		 * code for English is en code for Suomi is fi code for Svenska is sv
		 * code for Deutsch is de code for Français is fr
		 */

		if (lang.equals("English")) {
			code = "en";
		} else if (lang.equals("Suomi") || lang.equals("suomi")) {
			code = "fi";
		} else if (lang.equals("Svenska") || lang.equals("svenska")) {
			code = "sv";
		} else if (lang.equals("Deutsch")) {
			code = "de";
		} else if (lang.equals("Français") || lang.equals("français")) {
			code = "fr";
		}
		setLanguage(code);

	}

	/**
	 * Sets both the JVM default locale and the resources configuration of the base context, so
	 * later string lookups use the new language.
	 */
	private void setLanguage(String languageCode) {
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	/**
	 * On success the returned text becomes the attachment id and the expense is sent with it.
	 * Offline, a copy of the image path is sent for a later upload.
	 */
	public void uploadFileResponse(Response<String> result) {
		if (result.isSuccess()) {
			receiptID = result.getResult();
			createExpense(null);
		} else {
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				createExpense(NorrivexUtil.copyFile(newpath));
			} else {
				showAlert("Error", result.getThrowable().toString(), getResources()
						.getString(R.string.close_small), 1,
						getResources().getColor(
								R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}

	/**
	 * Closes the screen only when the result contains "true"; any other successful result leaves
	 * the screen as it is without a message.
	 */
	public void deleteResponse(Response<String> result,String id) {
		if (result.isSuccess()) {
			if (result.getResult().contains("true")) {
				isUpdated = true;
				ZExpenseListActivity.isUpdated = true;
				finish();
			}
		} else {
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showSyncAlert();
			} else {
				showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1 , getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}

	}

	/**
	 * The dialog's negative button carries the delete action, and its positive button cancels.
	 */
	public void showDeleteAlert() {

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_expense_delete));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZDeleteExpenseTask zt = new ZDeleteExpenseTask(context, expID);
				zt.execute(new String());

				customAlertDialog.dismiss();		
			}
		});

		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});

		if (!isFinishing()) {
			customAlertDialog.show();
		}
	}

	/**
	 * Asks before dropping the receipt; confirming clears both a new image and an existing
	 * attachment.
	 */
	public void showRemoveRecieptAlert() {

		final TextView tvReceiptPath = (TextView) findViewById(R.id.tvReceiptPath);

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_delete_receipt_confirm));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.delete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four receipt fields are cleared, so the next save sends an empty attachment
				// id and does not upload.
				receipt = null;
				newFile = null;
				receiptID = null;
				newpath = null;
				// Clearing the id on the loaded expense stops getMessage from restoring the old
				// attachment later.
				if(edit)
					myExpense.setAttachmentID(null);
				imClearRecieptBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_icon));
				tvReceiptPath.setText(null);
				recieptText = tvReceiptPath.getText().toString().trim();
				customAlertDialog.dismiss();		
			}
		});

		customAlertDialog.setPositiveButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
			}
		});

		if (!isFinishing()) {
			customAlertDialog.show();
		}
	}

	@Override
	protected void onResume() {
		supportInvalidateOptionsMenu();
		actionBar.setIcon(null);
		super.onResume();
	}

	/**
	 * Saves the selections as Serializable extras. The receipt path is kept only for a new local
	 * image, under the key "receipt".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("paidFrom", this.paidFrom);
		outState.putSerializable("selAccounts",	this.selAccounts);
		outState.putSerializable("fYear", this.fYear);
		outState.putSerializable("selectedDate", this.selectedDate);
		if(this.receipt != null)
			outState.putString("receipt", this.newpath);
		if(this.selectedCustomer != null){
			outState.putSerializable("selectedCustomer", this.selectedCustomer);
			if(this.selectedProject != null)
				outState.putSerializable("selectedProject", this.selectedProject);
		}
		// Also mirrors the customer and project into the shared static fields read by
		// onActivityResult.
		customerSelected = selectedCustomer;
		projectSelected = selectedProject;
		outState.putString("vat", this.vat);
		ZLog.v("Instance Saved", "Instance Saved");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ZLog.v("Instance Retreived", "Instance Retreived");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Runs from onCreate after the form is built, so the restored values replace the defaults and
	 * the loaded expense.
	 */
	private void restorePreviousInstance(Bundle savedInstanceState) {
		onRestoreInstanceState(savedInstanceState);
		TextView tvAccountType = (TextView) findViewById(R.id.tvAccountType);
		TextView tvBankAcc = (TextView) findViewById(R.id.tvBankAcc);
		TextView tvReceiptPath = (TextView) findViewById(R.id.tvReceiptPath);
		EditText etDate = (EditText) findViewById(R.id.etDate);
		
		String filepath = savedInstanceState.getString("receipt");
	      if(filepath != null)
	    	{
	    	  receipt = new File(filepath);
	    	  tvReceiptPath.setText(receipt.getName());
	    	  recieptText = tvReceiptPath.getText().toString().trim();
	    	  imClearRecieptBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.cross_mark));
	    	}
	      else
	    	  imClearRecieptBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_icon));
		
		this.selectedDate = (Date) savedInstanceState.getSerializable("selectedDate");
		this.selectedCustomer = (Customer) savedInstanceState.getSerializable("selectedCustomer");
		this.selectedProject = (Project) savedInstanceState.getSerializable("selectedProject");
		customerSelected = selectedCustomer;
		projectSelected = selectedProject;
		this.selAccounts = (Accounts) savedInstanceState
				.getSerializable("selAccounts");
		this.paidFrom = (Accounts) savedInstanceState
				.getSerializable("paidFrom");
		this.vat = savedInstanceState.getString("vat");
		// The same saved path restores both receipt and newpath, so a later save uploads the image
		// again.
		this.newpath = savedInstanceState.getString("receipt");
		if (this.selAccounts != null
				&& this.selAccounts.getTranslation() != null) {
			tvAccountType.setText(this.selAccounts.getTranslation());
			acnttype=tvAccountType.getText().toString().trim();
		}
		if (this.paidFrom != null && this.paidFrom.getTranslation() != null)
			tvBankAcc.setText(this.paidFrom.getTranslation());
		// The restored date is shown as day.month.year with two-digit day and month, whatever the
		// user's date pattern.
		if(this.selectedDate != null)
			etDate.setText(ZDateUtil.dateToString(selectedDate, "dd-MM-yyyy").replaceAll("-", "."));
	}
	
	/**
	 * Edit mode compares each field with the snapshot taken when loading. Add mode counts any
	 * non-empty receipt, account, price, vendor or description. Paid VAT and date are compared
	 * with their snapshots in both modes.
	 */
	private boolean isDataFieldsChanged() {
		boolean isChanged = false;
		
		
		TextView tvReceiptPath = (TextView)findViewById(R.id.tvReceiptPath);
		String rcpt = tvReceiptPath.getText().toString().trim();
		if (recieptText == null) {
			recieptText = "";
		}
		if(edit){
		if (!rcpt.equals(recieptText)) {
			isChanged = true;
		}
		}else{
			if(!rcpt.isEmpty()){
				isChanged = true;
			}
		}
		
		TextView acctype = (TextView)findViewById(R.id.tvAccountType);
		String actype = acctype.getText().toString().trim();
		if(edit){
		if (!actype.equals(acnttype)) {
			isChanged = true;
		}
		}else{
			if(!acctype.getText().toString().isEmpty()){
				isChanged = true;
			}
		}
		
		EditText etPaidVat = (EditText)findViewById(R.id.etPaidVat);
		String pd_vat = etPaidVat.getText().toString();
		
		// paidVat is refreshed whenever the VAT is filled in automatically, so only a manual edit
		// of the VAT differs here.
		if (!pd_vat.equals(paidVat)) {
			isChanged = true;
		}
		
		EditText date = (EditText)findViewById(R.id.etDate);
		String dt = date.getText().toString().trim();
		// dateText is updated on every valid date pick, so a picked date alone does not count as a
		// change.
		if (!dt.equals(dateText)) {
			isChanged = true;
		}
		
		EditText paidamnt = (EditText)findViewById(R.id.etPaidAmount);
		String paidprice = paidamnt.getText().toString().trim();
		if(edit){
		if (!paidprice.equals(priceText)) {
			isChanged = true;
		}
		}else{
			if(!paidamnt.getText().toString().isEmpty()){
				isChanged = true;
			}
		}
		
		EditText sellernow = (EditText)findViewById(R.id.etSeller);
		String sellerset = sellernow.getText().toString().trim();
		if(edit){
		if (!sellerset.equals(sellerpast)) {
			isChanged = true;
		}
		}else{
			if(!sellernow.getText().toString().isEmpty()){
				isChanged = true;
			}
		}
		
		EditText desc = (EditText)findViewById(R.id.etDesc);
		String descript = desc.getText().toString().trim();
		if(edit){
		if (!descript.equals(description)) {
			isChanged = true;
		}
		}else{
			if(!desc.getText().toString().isEmpty()){
				isChanged = true;
			}
		}


		return isChanged;
	}
	
	/**
	 * Closing this notice also closes the screen, since the data was kept for a later sync.
	 */
	public void showSyncAlert() {

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();

		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.alert_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
				finish();
			}
		});

		if (!isFinishing()) {
			customAlertDialog.show();
		}

	}
	/**
	 * With onExit, confirming leaves through the base class's back handling and skips the change
	 * check; otherwise both buttons just close the dialog.
	 */
	public void showOnBackAlert(final boolean onExit){
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.confirmation));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_customer_tab_change_confirm));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.VISIBLE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();

		customAlertDialog.setNegativeButton(getResources().getString(R.string.no_alert),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
					}
				});

		customAlertDialog.setPositiveButton(getResources().getString(R.string.yes_alert),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
						if (onExit)
							ZExpenseActivity.super.onBackPressed();
						else
							customAlertDialog.dismiss();
					}
				});
		if (!isFinishing())
			customAlertDialog.show();
	}
	/**
	 * Leaves at once when nothing changed; otherwise asks for confirmation first.
	 */
	@Override
	public void onBackPressed() {	
		if(!isDataFieldsChanged())
				super.onBackPressed();
		else
		showOnBackAlert(true);
	}
}
