/*
 * Lets the user create a new product or edit a stored one (name, description, unit, VAT rate and a
 * price/total pair) and submits it through ZCreateProductTask. onCreate picks the mode from the
 * intent extras, builds the views in initLayout, and then loads the VAT and unit choices in
 * getUserdata. getUserdata starts ZConfigTask when the configuration is missing; once the lists
 * are filled, it runs initLayout again. The price basis in priceType decides which amount field is
 * typed and which is derived from it, using the VAT fraction held in vat. The text watchers, the
 * basis picker and the VAT picker all apply that derivation, and in edit mode setProduct fills the
 * form at the end of each initLayout pass.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZConfigTask;
import com.norrivex.android.asynctask.ZCreateProductTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.ResponseData;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form state shared by the pickers, the watchers and createProducts: vat, unit and priceType are
 * read when the request is built, so they must stay in step with what the fields show.
 */
public class ZProductActivity extends ZTBaseActivity implements View.OnClickListener {

	private Context context;
	private Bundle extras;
	private ListView lv;
	/**
	 * True when the activity was started with any extras; productid then names the product to load
	 * and to save over.
	 */
	private boolean edit = false;
	private ZDatabaseManager dm;
	/**
	 * Product loaded by setProduct in edit mode; createProducts compares the typed name against
	 * its name, so it must be loaded before a save in edit mode.
	 */
	Product p;
	/**
	 * Display strings such as "25.5 %", sorted from lowest to highest rate; filled by getUserdata
	 * and offered by showVAT.
	 */
	private ArrayList<String> vatList = new ArrayList<String>();
	/**
	 * Fixed two-decimal format for amounts, e.g. 12.4 becomes "12.40", with the decimal separator
	 * of the default locale.
	 */
	private DecimalFormat df;
	/**
	 * Default-pattern format for VAT percentages, which drops trailing zeros, e.g. 25.50 is shown
	 * as "25.5".
	 */
	private DecimalFormat dfVAT;
	private SettingsDefault st;
	/**
	 * Unit choices taken from the value part of the configured unit entries, in configuration
	 * order.
	 */
	private ArrayList<String> unitList = new ArrayList<String>();
	private EditText etvat;
	/**
	 * vat holds the VAT as a fraction string such as "0.24", never as a percent, because the
	 * amount formulas multiply or divide by it directly; priceType holds one entry of
	 * priceBasedon.
	 */
	private String productid = null, vat = null, unit = null, priceType = null;
	/**
	 * Index 0 is the basis where the net price is typed and the total derived; any other entry
	 * means the total is typed. setProduct uses index 1, so the array needs at least two entries.
	 */
	public List<String> priceBasedon;
	public String priceBase;
	/**
	 * Kept in fields so each watcher can detach the other while writing its derived value, and so
	 * a later initLayout pass can remove them.
	 */
	private TextWatcher priceWatcher, totalWatcher;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createproduct);
		this.context = this;
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		priceBasedon = Arrays.asList(getResources()
				.getStringArray(R.array.price_basedon));

		// The mere presence of extras selects edit mode; the id itself is read from the
		// "productid" extra.
		extras = getIntent().getExtras();
		Intent intentIncoming = getIntent();

		if (extras != null) {
			productid = intentIncoming.getStringExtra("productid");
			this.edit = true;
			initBackNav(getResources().getString(R.string.app_edit_product_title));
		} else {
			ZDatabaseManager.init(context);
			ZDatabaseManager dm = ZDatabaseManager.getInstance();
			st = dm.getAllDefaultSettings().get(0);
			initBackNav(getResources().getString(R.string.addproduct));
		}

		// Both formats are created before initLayout and getUserdata, which format with them.
		df = new DecimalFormat("0.00");
		dfVAT = new DecimalFormat();

		// On this first pass the VAT and unit lists are still empty; getUserdata fills them and
		// then calls initLayout again.
		initLayout();
		getUserdata();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView tvPriceType = (TextView) findViewById(R.id.tv_price_type);
		TextView tvPriceBasedOn = (TextView) findViewById(R.id.tvPriceBasedOn);
		EditText tvUnit = (EditText) findViewById(R.id.tvUnit);
		EditText etvat = (EditText) findViewById(R.id.tv_Vat);
		EditText etpirce = (EditText) findViewById(R.id.etPrice);
		EditText etTotalPrice = (EditText) findViewById(R.id.etTotalPrice);
		EditText text = (EditText) findViewById(R.id.etName);
		switch (v.getId()) {

		// The tick icon in the action bar submits the form.
		case R.id.im_r1:
			createProducts();
			break;
		case R.id.tvUnit:
			showUnit(tvUnit);
			break;
		case R.id.ll_unit:
			showUnit(tvUnit);
			break;
		case R.id.ll_price_based:
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
					this, 1,
					R.style.Theme_CustomProgress);
			customAlertDialog.setTitle(getString(R.string.pricebasedon));
			customAlertDialog.setTitleColor(getResources().getColor(
					R.color.customer_dialog_title));
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.GONE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setLeftButtonVisibility(View.GONE);
			customAlertDialog.setTitleDividerColor(getResources().getColor(
					R.color.customer_dialog_title_sep));
		
			lv = new ListView(this);
			lv.setCacheColorHint(Color.TRANSPARENT);
			ZListViewAdapter adapter = new ZListViewAdapter(context,priceBasedon,ZTypeface.robotoRegular(context));
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// priceType is set before any field is rewritten, so the watcher fired by the
					// setText below already sees the new basis and does not write back into the
					// field it derives from.
					priceType = priceBasedon.get(pos);
					tvPriceType.setText(priceBasedon.get(0));
					tvPriceBasedOn.setText(priceType);
					if (priceType.equalsIgnoreCase(priceBasedon.get(0)
							.toString())) {
						// Switching to the net-price basis gives total = price + vat × price, e.g.
						// price 10.00 with vat 0.24 gives 12.40.
						if (vat != null && priceType != null) {
							double temp = NorrivexUtil
									.getDouble(formatDecimalString(etpirce.getText().toString()), 2);

							temp = temp
									+ (Double.parseDouble(vat) * temp);
							etTotalPrice.setEnabled(true);
							etTotalPrice
									.setText(df.format(temp) + "");
						}
						// After the recompute, the total is locked so that only the net price can
						// be typed.
						etTotalPrice.setFocusable(false);
						etTotalPrice.setFocusableInTouchMode(false);
						etTotalPrice.setEnabled(false);
						etpirce.setFocusable(true);
						etpirce.setFocusableInTouchMode(true);
						etpirce.setEnabled(true);
					} else {
						
						// Switching to the total basis gives price = total / (1 + vat), e.g. 12.40
						// with vat 0.24 gives 10.00.
						if (vat != null && priceType != null) {
							 double temp = NorrivexUtil.getDouble(
									formatDecimalString(etTotalPrice.getText().toString()), 2);
							temp = temp / (1 + Double.parseDouble(vat));
							etpirce.setEnabled(true);
							etpirce.setText(df.format(temp) + "");
						}
						etTotalPrice.setEnabled(true);
						etTotalPrice.setFocusable(true);
						etTotalPrice.setFocusableInTouchMode(true);
						etpirce.setFocusable(false);
						etpirce.setFocusableInTouchMode(false);
						etpirce.setEnabled(false);
					}
					customAlertDialog.dismiss();
				}
			});
			customAlertDialog.addViewToContainer(lv,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			customAlertDialog.show();
			break;
		case R.id.ll_Price_type:
			etpirce.requestFocus();
			imm.showSoftInput(etpirce, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.ll_Vat:
			showVAT(etvat);
			break;
		case R.id.tv_Vat:
			showVAT(etvat);
			break;
		// The keyboard is raised only when the total is the typed field; initLayout has already
		// set priceType, so it is not null here.
		case R.id.ll_totalprice:
			etTotalPrice.requestFocus();
			if (!priceType.equalsIgnoreCase(priceBasedon.get(0)
					.toString())) {
				imm.showSoftInput(etTotalPrice, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds fonts, listeners and watchers and resets the basis to the first entry. It can run more
	 * than once (from onCreate and from getUserdata), so watchers are removed before being added
	 * again.
	 */
	public void initLayout() {
		ImageView imTick = (ImageView) findViewById(R.id.im_r1);
		TextView tvPriceType = (TextView) findViewById(R.id.tv_price_type);
		TextView tvPriceBasedOn = (TextView) findViewById(R.id.tvPriceBasedOn);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		TextView textView02 = (TextView) findViewById(R.id.TextView02);
		TextView textView01 = (TextView) findViewById(R.id.TextView01);
		TextView textView03 = (TextView) findViewById(R.id.TextView03);
		TextView tv_currency = (TextView) findViewById(R.id.tv_currency);
		TextView tv_currency2 = (TextView) findViewById(R.id.tv_currency2);

		EditText tvUnit = (EditText) findViewById(R.id.tvUnit);
		etvat = (EditText) findViewById(R.id.tv_Vat);

		EditText etname = (EditText) findViewById(R.id.etName);
		EditText etDes = (EditText) findViewById(R.id.etDiscription);
		EditText etpirce = (EditText) findViewById(R.id.etPrice);
		final EditText etTotalPrice = (EditText) findViewById(R.id.etTotalPrice);

		String currency = NorrivexUtil.getCurrencyCode(this.context);
		// On the first pass this list is empty, so unit stays null until getUserdata has parsed
		// the units and called this method again.
		if (unitList != null && !unitList.isEmpty()) {
			tvUnit.setText(unitList.get(0));
			unit = unitList.get(0);
		}

		etpirce.setHint("0,00");
		etTotalPrice.setHint("0,00");
		tv_currency.setText(currency);
		tv_currency2.setText(currency);

		Typeface robotoRegular = ZTypeface.robotoRegular(context);
		Typeface robotoLight = ZTypeface.robotoLight(context);
		tvPriceType.setTypeface(robotoRegular);
		tvPriceBasedOn.setTypeface(robotoLight);
		tvUnit.setTypeface(robotoLight);
		etvat.setTypeface(robotoLight);
		etpirce.setTypeface(robotoLight);
		etTotalPrice.setTypeface(robotoLight);
		tv_currency.setTypeface(robotoLight);
		tv_currency2.setTypeface(robotoLight);

		etname.setTypeface(robotoRegular);
		etDes.setTypeface(robotoRegular);
		textView1.setTypeface(robotoRegular);
		textView02.setTypeface(robotoRegular);
		textView01.setTypeface(robotoRegular);
		textView03.setTypeface(robotoRegular);
		
		etTotalPrice.setEnabled(true);

		LinearLayout llUnit = (LinearLayout) findViewById(R.id.ll_unit);
		LinearLayout llPriceBased = (LinearLayout) findViewById(R.id.ll_price_based);
		LinearLayout llVat = (LinearLayout) findViewById(R.id.ll_Vat);
		LinearLayout llPriceType = (LinearLayout) findViewById(R.id.ll_Price_type);
		LinearLayout llTotalPrice = (LinearLayout) findViewById(R.id.ll_totalprice);

		// Every pass starts on the net-price basis; in edit mode setProduct runs last and
		// overrides it with the stored basis.
		priceType = priceBasedon.get(0);
		tvPriceType.setText(priceBasedon.get(0));
		tvPriceBasedOn.setText(priceType);
		if (priceType.equalsIgnoreCase(priceBasedon.get(0).toString())) {
			etTotalPrice.setEnabled(false);
			etpirce.setEnabled(true);
		} else {
			etname.requestFocus();
			etname.setFocusable(true);
			etname.setFocusableInTouchMode(true);
			etTotalPrice.setEnabled(true);
			etpirce.setEnabled(false);
		}

		// The default settings are read again only on passes after getUserdata has filled the VAT
		// list.
		if(vatList!=null && !vatList.isEmpty())
		{
			ZDatabaseManager.init(context);
			ZDatabaseManager dm = ZDatabaseManager.getInstance();
			st = dm.getAllDefaultSettings().get(0);
		}

		imTick.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tick_icon));
		imTick.setVisibility(View.VISIBLE);
		imTick.setOnClickListener(this);
		llUnit.setOnClickListener(this);
		tvUnit.setOnClickListener(this);
		llPriceBased.setOnClickListener(this);
		llVat.setOnClickListener(this);
		etvat.setOnClickListener(this);
		llPriceType.setOnClickListener(this);
		llTotalPrice.setOnClickListener(this);
		
		// The watchers of an earlier pass are dropped, so each field keeps one.
		etpirce.removeTextChangedListener(priceWatcher);
		etTotalPrice.removeTextChangedListener(totalWatcher);
		// A price edit rewrites the total only in net-price mode and once a VAT rate is known;
		// totalWatcher is detached around that setText so the derived total does not
		// back-calculate the price.
		etpirce.addTextChangedListener(priceWatcher = new TextWatcher() {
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
				if (vat != null && priceType != null) {
					if (priceType.equalsIgnoreCase(priceBasedon.get(0).toString())) {
						double temp = NorrivexUtil.getDouble(formatDecimalString(etpirce
								.getText().toString()), 2);
						temp = temp + (Double.parseDouble(vat) * temp);
						etTotalPrice.setEnabled(true);
						etTotalPrice.removeTextChangedListener(totalWatcher);
						etTotalPrice.setText(df.format(temp) + "");
						etTotalPrice.addTextChangedListener(totalWatcher);
					}
					// Focus returns to the price field after each edit, even when the total is not
					// recomputed.
					etpirce.requestFocus();
				}
			}
		});

		// This is the mirror of priceWatcher: in total mode the price is derived as total / (1 +
		// vat), and priceWatcher is detached while it is written.
		etTotalPrice.addTextChangedListener(totalWatcher = new TextWatcher() {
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
				if (vat != null && priceType != null) {
					if (!priceType.equalsIgnoreCase(priceBasedon.get(0)
							.toString())) {
						double temp = NorrivexUtil.getDouble(
								formatDecimalString(etTotalPrice.getText().toString()), 2);
						temp = temp / (1 + Double.parseDouble(vat));
						etpirce.setEnabled(true);
						etpirce.removeTextChangedListener(priceWatcher);
						etpirce.setText(df.format(temp) + "");
						etpirce.addTextChangedListener(priceWatcher);
					}
					etTotalPrice.requestFocus();
				}
			}
		});

		// Done on the keyboard or the Enter key hides the keyboard and consumes the action; other
		// actions go to the default handling.
		etpirce.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etpirce.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyBoard(etpirce);
					handled = true;
				}
				return handled;
			}
		});
		
		// setProduct runs after the watchers are attached, so the amounts it writes pass through
		// them.
		if (this.edit == true) {
			this.setProduct();
		}
	}
	
	/**
	 * Hides the keyboard using the field's window token, and only while the input method is
	 * accepting text.
	 */
	private void hideSoftKeyBoard(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(
			    INPUT_METHOD_SERVICE);
			if (imm.isAcceptingText()) { 
			    imm.hideSoftInputFromWindow(
			    		et.getApplicationWindowToken(),
			        0
			    );
			} 
	}

	// getting configuration data from database
	public void getUserdata() {
		ZDatabaseManager.init(context);
		// Keeps the manager in the dm field, which createProducts later uses for the name check.
		dm = ZDatabaseManager.getInstance();
		Configuration config = dm.getConfiguration();
		// getAllDefaultSettings must return at least one row; only the first is used.
		st = dm.getAllDefaultSettings().get(0);

		// Without a configuration, or without a VAT field in it, ZConfigTask is started;
		// saveConfig reruns this method.
		if (config == null) {
			ZConfigTask ct = new ZConfigTask(context);
			ct.execute(new String());
		} else {
			if (config != null && config.getUserManagedFields() != null
					&& config.getUserManagedFields().getVat() != null) {
				String vats = config.getUserManagedFields().getVat().toString();
				String units = config.getUserManagedFields().getUnit();
				Log.e("configurationLists", vats);
				ArrayList<Double> vatValues = new ArrayList<Double>();
				// The VAT text is a comma-separated list of key=value entries whose values are
				// fractions; each value is scaled to percent, e.g. "x=0.255" becomes 25.5. An
				// entry with no '=' makes split("=")[1] throw.
				String[] vatEntries = vats.split(",");
				for (int i = 0; i < vatEntries.length; i++) {
					String vatValue = vatEntries[i].split("=")[1];
					double dVat = Double.parseDouble(vatValue);
					vatValues.add(dVat*100);	
				}
				// Sorting ascending means the picker lists rates from lowest to highest.
				Collections.sort(vatValues);
				for(Double vatValue : vatValues){
					// Each percent is rounded to two decimals by df, any comma is swapped for a
					// dot so parseDouble accepts it, and the result is shown with dfVAT: 25.5
					// becomes "25.50", then "25.5 %".
					String vat = df.format(vatValue);
					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
					vatList.add(dfVAT.format(Double.parseDouble(vat)) + " %");
				}
				// the default VAT from the settings is preselected when it is
				// one of the configured values
				ArrayList<String> vatvaluelist = new ArrayList<String>();
				// The suffix is stripped and the separator normalised so the entries can be
				// compared as plain numbers.
				for (int i = 0; i < vatList.size(); i++) {
					String vatvalueshow = vatList.get(i).replace(" %", "")
							.replace(",", ".");
					vatvaluelist.add(vatvalueshow);
				}

				// Both sides are compared as dfVAT text of the percent with a decimal point, e.g.
				// "25.5", so the default must be stored as a fraction.
				if (vatvaluelist.contains(dfVAT.format(Double.parseDouble(st
						.getDefaultVat()) * 100).replace(",", "."))) {

					etvat.setText(dfVAT.format(Double.parseDouble(st
							.getDefaultVat()) * 100) + " %");
					// The stored default is already a fraction, so it becomes vat directly after
					// any suffix and comma are stripped.
					vat = st.getDefaultVat();
					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
				} else {
					etvat.setText(dfVAT.format(Double.parseDouble(vatvaluelist
							.get(0))) + " %");
					// Falls back to the lowest configured rate, kept as a fraction like the others.
					vat = vatList.get(0);
					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
					vat = (Double.parseDouble(vat) / 100) + "";
				}
				// getting units into arraylist
				String[] unitEntries = units.split(",");
				for (int i = 0; i < unitEntries.length; i++) {
					String unitValue = unitEntries[i].split("=")[1];
					unitList.add(unitValue);
				}
				// initLayout runs again now that the lists are filled, so the first unit is
				// preselected and, in edit mode, the product is reloaded into the form.
				initLayout();
				// Logging the first entries requires both lists to be non-empty.
				ZLog.v(vatList.get(0), unitList.get(0));

			} else {
				ZConfigTask ct = new ZConfigTask(context);
				ct.execute(new String());
			}
		}

	}

	/**
	 * Validates the form and sends it through ZCreateProductTask, both as name/value parameters
	 * and as a Product object.
	 */
	private void createProducts() {
		EditText etname = (EditText) findViewById(R.id.etName);
		EditText etDes = (EditText) findViewById(R.id.etDiscription);
		EditText etpirce = (EditText) findViewById(R.id.etPrice);
		EditText etTotalPrice = (EditText) findViewById(R.id.etTotalPrice);
		EditText tvUnit = (EditText) findViewById(R.id.tvUnit);
		EditText etvat = (EditText) findViewById(R.id.tv_Vat);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (!ZValidation.checkEmpty(etname)) {
			// A taken name always blocks a new product. When editing, it blocks only if the typed
			// name differs (ignoring case) from the loaded product's name, so saving under the
			// unchanged name is allowed.
			if (dm.productExist(etname.getText().toString())) {
				if (edit == false) {
					Toast.makeText(this.context, "Product already exists",
							Toast.LENGTH_SHORT).show();
					ZValidation.setError(etname);
					return;
				} else if (!p.getName().equalsIgnoreCase(
						etname.getText().toString())) {
					Toast.makeText(this.context, "Product already exists",
							Toast.LENGTH_SHORT).show();
					ZValidation.setError(etname);
					return;
				}
			}
			// Any empty price, VAT, total or unit field stops the save.
			if (ZValidation.checkEmpty(etpirce)
					|| ZValidation.checkEmpty(etpirce)
					|| ZValidation.checkEmpty(etvat)
					|| ZValidation.checkEmpty(etTotalPrice)
					|| ZValidation.checkEmpty(tvUnit)) {
				return;
			}

			Product product = new Product();
			// Only in edit mode is the id sent and set on the product.
			if (edit == true) {
				params.add(new BasicNameValuePair("id", productid));
				product.setId(productid);
			}
			params.add(new BasicNameValuePair("name", etname.getText()
					.toString()));
			product.setName(etname.getText().toString());

			params.add(new BasicNameValuePair("description", etDes.getText()
					.toString()));
			product.setDescription(etDes.getText().toString());

			// unit and vat come from the fields set by the pickers, not from the text of their
			// views; vat is sent as the fraction string.
			params.add(new BasicNameValuePair("unit", unit));
			product.setUnit(unit);
			// defField records which amount was typed: "price" for the first basis, "total"
			// otherwise. setProduct reads it back the same way.
			if (priceType.equalsIgnoreCase(priceBasedon.get(0).toString())) {
				params.add(new BasicNameValuePair("defField", "price"));
				product.setDefField("price");
			} else {
				params.add(new BasicNameValuePair("defField", "total"));
				product.setDefField("total");
			}

			// The parameters carry the amount text after formatDecimalString, while the Product
			// keeps the raw field text.
			params.add(new BasicNameValuePair("price", formatDecimalString(etpirce
					.getText().toString())));
			product.setPrice(etpirce.getText().toString());

			params.add(new BasicNameValuePair("vatPct", vat));
			product.setVatPct(vat);

			params.add(new BasicNameValuePair("total", formatDecimalString(etTotalPrice
					.getText().toString())));
			product.setTotal(etTotalPrice.getText().toString());
			ZCreateProductTask cp = new ZCreateProductTask(this.context, params,
					edit, product);
			cp.execute(new String());
		}
	}

	/**
	 * Loads the product with id productid (the query must return at least one row) and fills the
	 * form, choosing the editable amount field from its defField.
	 */
	private void setProduct() {
		EditText etname = (EditText) findViewById(R.id.etName);
		EditText etDes = (EditText) findViewById(R.id.etDiscription);
		final EditText etpirce = (EditText) findViewById(R.id.etPrice);
		final EditText etTotalPrice = (EditText) findViewById(R.id.etTotalPrice);
		EditText etvat = (EditText) findViewById(R.id.tv_Vat);
		EditText tvUnit = (EditText) findViewById(R.id.tvUnit);
		TextView tvPriceType = (TextView) findViewById(R.id.tv_price_type);
		TextView tvPriceBasedOn = (TextView) findViewById(R.id.tvPriceBasedOn);

		// getting Products
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();
		p = dm.getProducts("id", productid).get(0);

		unit = p.getUnit();
		// vat is taken as stored, a fraction string, and shown below as a percent, e.g. "0.24"
		// shows "24 %".
		vat = p.getVatPct();
		String type = p.getDefField();

		tvPriceType.setText(priceBasedon.get(0));
		// Only "price" (in any case) selects the first basis; null or any other value selects the
		// second, total-based entry.
		if (type != null && type.equalsIgnoreCase("price")) {
			// The focus request is posted so it runs after the current message has been handled.
			etname.post(new Runnable() {
				@Override
				public void run() {
					etname.requestFocus();
				}
			});
			etpirce.setEnabled(true);
			etpirce.setFocusable(true);
			etpirce.setFocusableInTouchMode(true);
			etTotalPrice.setFocusable(false);
			etTotalPrice.setFocusableInTouchMode(false);
			etTotalPrice.setEnabled(false);
			priceType = priceBasedon.get(0);
		} else {
			etname.post(new Runnable() {
				@Override
				public void run() {
					etname.requestFocus();
				}
			});
			etpirce.setEnabled(false);
			etpirce.setFocusable(false);
			etpirce.setFocusableInTouchMode(false);
			etTotalPrice.setFocusable(true);
			etTotalPrice.setFocusableInTouchMode(true);
			etTotalPrice.setEnabled(true);
			priceType = priceBasedon.get(1);
		}
		tvPriceBasedOn.setText(priceType);

		String name = p.getName();
		etname.setText(name);
		etname.setFocusable(true);
		etname.setFocusableInTouchMode(true);
		etname.setEnabled(true);

		if (etname.isFocusable() && etname.isFocusableInTouchMode()) {
			etname.requestFocus();
		}	
		if(name!=null){
			int size = name.length();
			// The cursor is placed after the last character of the loaded name.
			etname.setSelection(size);
		}

		etDes.setText(p.getDescription());
		// Price is written before total. In net-price mode the price watcher recomputes the total,
		// and the stored total then overwrites it; in total mode the total watcher recomputes the
		// price from the stored total.
		etpirce.setText(p.getPrice());
		tvUnit.setText(unit);
		etvat.setText(dfVAT.format(Double.parseDouble(vat) * 100) + " %");
		etTotalPrice.setText(p.getTotal());
	}

	/**
	 * On a successful response whose text contains "true" (in any case), it marks the task
	 * products as updated and closes the screen. Any other successful response is parsed for a
	 * message to show in an error dialog.
	 */
	public void postResponse(Response<String> result) {
		if (result.isSuccess()) {
			String res = result.getResult().toLowerCase(Locale.US);
			if (res.contains("true")) {
				// mark the task products as updated and close this screen
				ZChooseTaskProductActivity.isTaskProductUpdated = true;
				this.finish();
			} else {
				ResponseData jsonResponse = NorrivexUtil.getResponseData(result.getResult());
				showAlert("Error", jsonResponse.getMessage(), getResources()
						.getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1,
						View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			}
		} else {
			// if error occurs
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				this.showSyncAlert();
			} else {
				showAlert("Error", result.getThrowable().toString(), getResources()
						.getString(R.string.close_small),
						1, getResources().getColor(
								R.color.dialog_holo_blue),
						1,
						View.VISIBLE, View.VISIBLE, View.VISIBLE,
						View.GONE);
			}
		}
	}

	// show unit alert
	public void showUnit(final EditText tvUnit) {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				R.style.Theme_CustomProgress);
		customAlertDialog.setTitle(getString(R.string.unit));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(
				R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);
		lv = new ListView(this);
		lv.setCacheColorHint(Color.TRANSPARENT);
		ZListViewAdapter adapter = new ZListViewAdapter(context,unitList,ZTypeface.robotoRegular(context));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				unit = unitList.get(pos);
				tvUnit.setText(unitList.get(pos));
				customAlertDialog.dismiss();
			}
		});
		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}

	// show vat alert
	public void showVAT(final EditText etvat) {
		final EditText etpirce = (EditText) findViewById(R.id.etPrice);
		final EditText etTotalPrice = (EditText) findViewById(R.id.etTotalPrice);
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				R.style.Theme_CustomProgress);
		customAlertDialog.setTitle(getString(R.string.vat));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.customer_dialog_title));
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.GONE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setTitleDividerColor(getResources().getColor(
				R.color.customer_dialog_title_sep));
		customAlertDialog.setLeftButtonVisibility(View.GONE);

		lv = new ListView(this);
		lv.setCacheColorHint(Color.TRANSPARENT);
		ZListViewAdapter adapter = new ZListViewAdapter(context,vatList,ZTypeface.robotoRegular(context));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				vat = vatList.get(pos);
				vat = vat.replace(" %", "");
				vat = vat.replace(",", ".");
				vat = (Double.parseDouble(vat)/100)+"";
				etvat.setText(dfVAT.format(Double.parseDouble(vat) * 100) + " %");

				// vat has just been assigned here, so only priceType decides. Each watcher
				// recomputes only in its own basis, so writing the derived field does not loop
				// back.
				if (vat != null && priceType != null) {
					if (priceType.equalsIgnoreCase(priceBasedon.get(0).toString())) {
						double temp = NorrivexUtil.getDouble(formatDecimalString(etpirce.getText()
								.toString()), 2);
						// With price 10.00 and vat 0.255 the total becomes 10.00 + 2.55 = 12.55.
						temp = temp + (Double.parseDouble(vat) * temp);
						etTotalPrice.setText(df.format(temp) + "");
						etTotalPrice.setEnabled(false);
						etpirce.setEnabled(true);
					} else {
						double temp = NorrivexUtil.getDouble(formatDecimalString(etTotalPrice
								.getText().toString()), 2);
						// With total 12.55 and vat 0.255 the price becomes 12.55 / 1.255 = 10.00.
						temp = temp / (1 + Double.parseDouble(vat));
						etpirce.setText(df.format(temp) + "");
						etTotalPrice.setEnabled(true);
						etpirce.setEnabled(false);
					}
				} else {
					etTotalPrice.setEnabled(false);
					etpirce.setEnabled(true);
				}
				customAlertDialog.dismiss();
			}
		});
		customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customAlertDialog.show();
	}

	// reload the configuration data once it has been fetched
	public void saveConfig(Response<Configuration> result) {
		// Reruns getUserdata to rebuild the VAT and unit lists from the stored configuration and
		// to run initLayout again.
		this.getUserdata();

	}

	/**
	 * Tells the user the data was saved offline. OK closes both the dialog and the activity, and
	 * the dialog is shown only while the activity is not finishing.
	 */
	public void showSyncAlert() {
		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this,
				1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(
				R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(
				R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(R.string.alert_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customAlertDialog.dismiss();
						ZProductActivity.this.finish();
					}
				});
		if (!this.isFinishing()) {
			customAlertDialog.show();
		}
	}

}
