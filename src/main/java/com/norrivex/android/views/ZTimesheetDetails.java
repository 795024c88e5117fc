/*
 * Lists the timesheet events that belong to one grouping (a product, customer, project, week,
 * month, year or day) and shows their totals in a header. onCreate reads the grouping from the
 * launching intent into key and id. initLayout queries the events, keeps those matching type and
 * turns each one into a String[] row for ZTimesheetDetailListAdapter. setHeader then totals the
 * same filtered eList and fills the title bar. onResume reruns initLayout, so the list and header
 * are rebuilt on every return to the screen. Back navigation reopens ZTimesheetActivity with the
 * same type and filter.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.android.adapter.ZTimesheetDetailListAdapter;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZDateUtil;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZTimesheetDetails extends ZTBaseActivity {

	/**
	 * Name of the grouping extra that was found. It is passed as the query column and also chooses
	 * the row label and row layout.
	 */
	private String key;
	/**
	 * Value of that extra, queried together with key.
	 */
	private String id;
	/**
	 * Events left after the type filter. initLayout sets it and setHeader reads it, so setHeader
	 * must run after initLayout.
	 */
	private ArrayList<Event> eList;
	/**
	 * "timesheet" keeps hour-based events, "others" keeps the rest, and null keeps all of them. It
	 * also chooses the header layout.
	 */
	private String type;
	private String title;
	/**
	 * Not used for filtering here. It is copied into every row and handed back to
	 * ZTimesheetActivity on back.
	 */
	private String filtertype;
	/**
	 * Two-decimal format created in initLayout and reused by setHeader.
	 */
	DecimalFormat df;
	SettingsDefault st;
	/**
	 * Date pattern from the first settings row. The stored value is preferred, and getDefaultDate
	 * is used when it is empty.
	 */
	String defaultdate;
	
	private ZDatabaseManager dm;
	/**
	 * Static reference to the most recently created screen. onDestroy clears it only while it
	 * still points to that screen.
	 */
	public static ZTimesheetDetails instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.timesheetdetail);
		
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		
		instance=this;
	    context = this;
	    // init must run before getInstance returns a usable manager.
	    ZDatabaseManager.init(context);
	    dm = ZDatabaseManager.getInstance();
	    Bundle extras = getIntent().getExtras();
	    Intent intentIncoming = getIntent();
		// With no extras at all, key, id, type and title stay unset.
		if(extras!=null){
			type = intentIncoming.getStringExtra("type");
			filtertype = intentIncoming.getStringExtra("filter");
			
			// The extras are checked in a fixed order, and a later match overwrites both key/id
			// and the back-nav title. For example, ProductID together with itemDate gives key
			// "itemDate".
			String value = intentIncoming.getStringExtra("ProductID");
			if(value!=null){
				key = "productID";
				id = value;
				initBackNav(getResources().getString(R.string.productdetail));
			}
			
			value = intentIncoming.getStringExtra("CustomerID");
			if(value!=null){
				key = "customerID";
				id = value;
				initBackNav(getResources().getString(R.string.customerdetail));
			}
			
			value = intentIncoming.getStringExtra("ProjectID");
			if(value!=null){
				key = "projectID";
				id = value;
				initBackNav(getResources().getString(R.string.projectdetail));
			}
			
			value = intentIncoming.getStringExtra("dateWeek");
			if(value!=null){
				key = "dateWeek";
				id = value;
				initBackNav(getResources().getString(R.string.weekdetail));
			}
			
			value = intentIncoming.getStringExtra("dateMonth");
			if(value!=null){
				key = "dateMonth";
				id = value;
				initBackNav(getResources().getString(R.string.monthdetail));
			}
			
			value = intentIncoming.getStringExtra("dateYear");
			if(value!=null){
				key = "dateYear";
				id = value;
				initBackNav(getResources().getString(R.string.yeardetail));
			}
			
			value = intentIncoming.getStringExtra("itemDate");
			if(value!=null){
				key = "itemDate";
				id = value;
				initBackNav(getResources().getString(R.string.dailydetail));
			}
			
			// The title is shown in the header and also used as a row label in some groupings.
			title = intentIncoming.getStringExtra("title");
			ZLog.e("id=value;",id+"**"+key);
		}
		
		
		// onResume calls initLayout again, so on first start the list is built twice.
		initLayout();
	}
	
	public void initLayout(){
		String date = null;
        df = new DecimalFormat("0.00");
        
        RelativeLayout titleLayer = (RelativeLayout) findViewById(R.id.titlelayer);
        TextView tv_date = (TextView) titleLayer.findViewById(R.id.tv_date);
	    TextView tv_title = (TextView) titleLayer.findViewById(R.id.tv_title);
		TextView tv_totalunit = (TextView) titleLayer.findViewById(R.id.tv_totalunit);
		TextView tv_totalprice = (TextView) titleLayer.findViewById(R.id.tv_totalprice);
		TextView tv_count = (TextView) titleLayer.findViewById(R.id.tv_count);
		ListView lv = (ListView) findViewById(R.id.lv_timesheetdetails);
		ImageView im = (ImageView) titleLayer.findViewById(R.id.imageView1);
		im.setVisibility(View.INVISIBLE);
		titleLayer.setBackgroundColor(getResources().getColor(R.color.timesheetDetailtitlecontent));
		
		ZDatabaseManager.init(context);
	    ZDatabaseManager dm = ZDatabaseManager.getInstance();
	    
	    // Always takes the first settings row.
	    st =  dm.getAllDefaultSettings().get(0);
		defaultdate = st.getDefaultDateValue();
		if(TextUtils.isEmpty(defaultdate))
		{
			defaultdate = st.getDefaultDate();	
		}
	    
		Typeface robotoMedium = ZTypeface.robotoMedium(context);
		Typeface robotoLight = ZTypeface.robotoLight(context);
	    tv_totalprice.setTypeface(robotoLight);
	    tv_date.setTypeface(robotoLight);
	    tv_totalunit.setTypeface(robotoMedium);
	    tv_title.setTypeface(robotoMedium);
	    tv_count.setTypeface(robotoMedium);
	    
	    // The query result is replaced by the filtered copy further down.
	    eList = (ArrayList<Event>) dm.getEventsForTimesheetDetail(key,id);
	    ArrayList<String[]> adapterData = new ArrayList<>();
	    ArrayList<Event> eListtemp = new ArrayList<>();
	    boolean isUnitH;
		// Keep hour-based events for "timesheet", the rest for "others", all when no type is given
		for (Event ev : eList){
            // An event counts as hour-based if any of its three unit fields equals "h", ignoring
            // case. For example, unit null with task unit "H" counts as hours.
            if((ev.getUnit()!=null && ev.getUnit().equalsIgnoreCase("h")) || (ev.getTaskUnit()!=null && ev.getTaskUnit().equalsIgnoreCase("h")) || (ev.getProductUnit()!=null && ev.getProductUnit().equalsIgnoreCase("h"))){
            	isUnitH = true;
            }else{
            	isUnitH = false;
            }
            if(type == null){
				eListtemp.add(ev);            	
            }else{
	            if(type.equalsIgnoreCase("timesheet") && isUnitH){
	            	eListtemp.add(ev);
	            }else if(type.equalsIgnoreCase("others") && !isUnitH){
	            	eListtemp.add(ev);
	            }
            }
		}
		eList = eListtemp;
		String item=""; double total=0; double itemTotalQTY=0; double itemTotalPrice=0;
		String unit = null, totalUnit, totalPrice, showDate;
		String pvsDate = null;
		for (Event ev : eList){
			long milli = ev.getDateMilli();
			Date d = new Date(milli);
			date = ZDateUtil.dateToString(d, defaultdate);

            // Reset for each event. The product unit takes priority over the task unit.
            unit = null;
            if(ev.getProductUnit()!=null){
            	unit = ev.getProductUnit();	
            }else if(ev.getTaskUnit()!=null){
            	unit = ev.getTaskUnit();
            }
            
			// Picks the row label. Product grouping uses the title. Customer grouping tries the
			// task description, then the product name, then the title. Project grouping tries the
			// task and then the product. Date groupings use the customer: the company name for
			// type "c", otherwise first plus last name, and the title when the type is null.
			if(key.equalsIgnoreCase("productID")){
				item = title;
			}else if (key.equalsIgnoreCase("CustomerID")) {
				if(ev.getTaskID()!=null){
					item = ev.getTaskDesc();
				}else if(ev.getProductID()!=null){
					item = ev.getProductName();
				}else{
					item = title;
				}
			}else if(key.equalsIgnoreCase("ProjectID")){
				if(ev.getTaskID()!=null){
					item = ev.getTaskDesc();
				}else if(ev.getProductID()!=null){
					item = ev.getProductName();
				}
			}else{
				if(ev.getCustomerType()==null){
					item = title;
				}else if(ev.getCustomerType().equalsIgnoreCase("c"))
				{
					item = ev.getCustomerCompanyName();
				}
				else
				{
					item = ev.getCustomerFirstName()+" "+ev.getCustomerLastName();
				}
			}
			
			// The event's own unit wins over the product or task unit. For example, qty "1.5" with
			// unit "h" shows "1.50 h".
			totalUnit = df.format(Double.parseDouble(ev.getQty()));
            if(ev.getUnit()!=null){
            	totalUnit+=" "+ev.getUnit();
            	if(ev.getUnit().equalsIgnoreCase("h")){
					itemTotalQTY+=Double.parseDouble(ev.getQty());
            	}
			}else{
				if(unit!=null){
	            	totalUnit+=" "+unit;
        		}else{
        			itemTotalQTY+=Double.parseDouble(ev.getQty());
        		}
			}
            
			// Price priority is task unit price, then product price, then the event price,
			// otherwise 0. For example, qty "2" with task price "15" gives a total of 30.00.
			double price;
    		if (ev.getTaskUnitPrice()!= null) {
    			price = Double.parseDouble(ev.getTaskUnitPrice());
    		}
    		else if (ev.getProductPrice()!= null) {
    			price = Double.parseDouble(ev.getProductPrice());
    		}
    		else if (ev.getPrice()!= null) {
				price = Double.parseDouble(ev.getPrice());
    		}
    		else {
    			price = 0;
    		}
    		
			try {
				total = Double.parseDouble(ev.getQty())*price;
				itemTotalPrice+=total;
			} catch (NumberFormatException e) {} catch (NullPointerException e){}
				
			totalPrice = df.format(total);
			// "1" marks the first entry of a new date, "0" a further entry of the same date
            if(pvsDate==null){
				pvsDate = date;
				showDate = "1";
			}else{
				if(pvsDate.equalsIgnoreCase(date)){
					showDate = "0";
				}else{
					showDate = "1";
					pvsDate = date;
				}
			}
            
			// Every row holds ten strings: showDate, label, description, project description,
			// product name or task description, unit text, price text, date, event id and
			// filtertype. The product name is used when the event has a productID. Project,
			// customer and product groupings put the customer company name in the label slot; the
			// other groupings use item.
			if(key.equalsIgnoreCase("ProjectID")){
				if(ev.getProductID()!=null)
				{
				adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getProductName(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
				else
				{
					adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getTaskDesc(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
			}else if(key.equalsIgnoreCase("CustomerID")){
				if(ev.getProductID()!=null)
				{
				adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getProductName(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
				else
				{
					adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getTaskDesc(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
			}else if (key.equalsIgnoreCase("ProductID")){
				if(ev.getProductID()!=null)
				{
				adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getProductName(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
				else
				{
					adapterData.add(new String[] {showDate,ev.getCustomerCompanyName(),ev.getDescription(),ev.getProjectDesc(),ev.getTaskDesc(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
			}else{
				if(ev.getProductID()!=null)
				{
				adapterData.add(new String[] {showDate,item,ev.getDescription(),ev.getProjectDesc(),ev.getProductName(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
				else
				{
					adapterData.add(new String[] {showDate,item,ev.getDescription(),ev.getProjectDesc(),ev.getTaskDesc(),totalUnit,totalPrice,date,ev.getId(),filtertype});
				}
			}
		}
        ZTimesheetDetailListAdapter listAdapter = new ZTimesheetDetailListAdapter(adapterData,this);
		lv.setAdapter(listAdapter);
		
		// The click listener does nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
			}
		});
		tv_title.setText(title);
		// Relies on eList and df set just above.
		setHeader();
	}
	
	/**
	 * Recomputes the settings date pattern, then totals hours, price and count over eList. It also
	 * builds the date or range text, or closes the screen when nothing is left.
	 */
	public void setHeader(){
		String date;
		ZDatabaseManager.init(context);
	    dm = ZDatabaseManager.getInstance();
		st =  dm.getAllDefaultSettings().get(0);
		defaultdate = st.getDefaultDateValue();
		if(TextUtils.isEmpty(defaultdate))
		{
			defaultdate = st.getDefaultDate();	
		}
        RelativeLayout titleLayer = (RelativeLayout) findViewById(R.id.titlelayer);
        TextView tv_date = (TextView) titleLayer.findViewById(R.id.tv_date);
		TextView tv_totalunit = (TextView) titleLayer.findViewById(R.id.tv_totalunit);
		TextView tv_totalprice = (TextView) titleLayer.findViewById(R.id.tv_totalprice);
		TextView tv_count = (TextView) titleLayer.findViewById(R.id.tv_count);
		date="";
		
		long firstDateMilli;
		long lastDateMilli;
		double totalHours=0;
		double totalPrice=0;
		double price = 0;
		int ct=0;
		// lastDateMilli is set from the first element, and firstDateMilli ends up as the time of
		// the last element visited.
		if(eList!=null && !eList.isEmpty()){
			lastDateMilli = eList.get(0).getDateMilli();
			firstDateMilli = lastDateMilli;
			for (Event ev : eList){
				// This is the same hour test as in initLayout. Only hour-based quantities count
				// toward hours, while price sums over all events.
				if((ev.getUnit()!=null && ev.getUnit().equalsIgnoreCase("h")) || (ev.getTaskUnit()!=null && ev.getTaskUnit().equalsIgnoreCase("h")) || (ev.getProductUnit()!=null && ev.getProductUnit().equalsIgnoreCase("h"))){
					totalHours+=Double.parseDouble(ev.getQty());
				}
				
				price = 0;
	    		if (ev.getTaskUnitPrice()!= null) {
	    			price = Double.parseDouble(ev.getTaskUnitPrice());
	    		}
	    		else if (ev.getProductPrice()!= null) {
	    			price = Double.parseDouble(ev.getProductPrice());
	    		}
	    		else if (ev.getPrice()!= null) {
					price = Double.parseDouble(ev.getPrice());
	    		}
	       		
				// For example, qty "3" with only an event price of "10" adds 30.
				totalPrice+=Double.parseDouble(ev.getQty())*price;
				
				firstDateMilli = ev.getDateMilli();
				ct++;
			}
			// When the two times are equal, tv_date shows the weekday name from the "EEEE" pattern
			// in the default locale.
			if(firstDateMilli==lastDateMilli){
				Date firstDate = new Date(firstDateMilli);
				date = ZDateUtil.dateToString(firstDate, defaultdate);
				SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
				String text = formatter.format(firstDate);
				tv_date.setText(text);
			}else{
				Date firstDate = new Date(firstDateMilli);
				Date lastDate = new Date(lastDateMilli);
				// Events on the same calendar day at different times still show a single date.
				// Every other case shows "first - last".
				if(firstDate.getYear()==lastDate.getYear()){
					if(firstDate.getDate()==lastDate.getDate() && firstDate.getMonth()==lastDate.getMonth())
					{
						date = ZDateUtil.dateToString(firstDate, defaultdate);
					}else{
						date = ZDateUtil.dateToString(firstDate, defaultdate);
						date = date+" - "+ZDateUtil.dateToString(lastDate, defaultdate);
					}
				}else{
					date = ZDateUtil.dateToString(firstDate, defaultdate);
					date = date+" - "+ZDateUtil.dateToString(lastDate, defaultdate);
				}
			}
		}
		
		Typeface robotoLight = ZTypeface.robotoLight(context);
		Typeface robotoMedium = ZTypeface.robotoMedium(context);
		// For the day grouping tv_date is not overwritten, so it keeps the weekday text set above.
		if(key.equalsIgnoreCase("itemDate")){
		}else{
			tv_date.setText(date);
		}

		// Project grouping replaces the date with the first event's customer: the company name for
		// type "c", otherwise first plus last name.
		if(key.equalsIgnoreCase("ProjectID") && !eList.isEmpty()){
			Event e = eList.get(0);
			if(e.getCustomerType()==null)
			{
				tv_date.setText(date);
			}
			else if(e.getCustomerType().equalsIgnoreCase("c"))
			{
				tv_date.setText(e.getCustomerCompanyName());
			}
			else
			{
				tv_date.setText(e.getCustomerFirstName()+" "+e.getCustomerLastName());
			}
		}
		
		// Hours are shown when type is null or "timesheet". For "others" the hours are hidden and
		// the price gets the medium typeface at a larger size.
		if(type == null){
			tv_totalunit.setVisibility(View.VISIBLE);
			tv_totalunit.setText(df.format(totalHours)+" h");
			tv_totalprice.setTypeface(robotoLight);
			tv_totalprice.setTextSize(12);
		}else{
			if(type.equalsIgnoreCase("timesheet")){
				tv_totalunit.setVisibility(View.VISIBLE);
				tv_totalunit.setText(df.format(totalHours)+" h");
				tv_totalprice.setTypeface(robotoLight);
				tv_totalprice.setTextSize(12);
			}else{
				tv_totalunit.setVisibility(View.GONE);
				tv_totalprice.setTypeface(robotoMedium);
				tv_totalprice.setTextSize(15);
			}
		}
		// totalPrice is concatenated into a String before the price formatting is applied.
		tv_totalprice.setText(NorrivexUtil.getPriceFormat(totalPrice+"")+" "+NorrivexUtil.getCurrencyCode(context));
		tv_count.setText(ct+"");
		// When no events remain, for example after returning with every event removed, the screen
		// closes.
		if(ct==0) finish();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume makes changes made on other screens appear here.
		initLayout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Comparing with this keeps a newer screen's reference from being cleared.
		if (instance == this) instance = null;
	}
	
	@Override
	public void onBackPressed() {
		// Finishes whichever detail screen the static reference points to, which may be this one.
		if (instance !=null) {
			try {
				instance.finish();
			} catch (Exception e) {}
		}
		
		// Reopens the timesheet list with the same type and filter, then closes the earlier list
		// screen held in its static instance and this one.
		Intent in = new Intent(this, ZTimesheetActivity.class);
		in.putExtra("type", type);		
		in.putExtra("filter", filtertype);
		startActivity(in);
		if (ZTimesheetActivity.instance !=null) {
			try {
				ZTimesheetActivity.instance.finish();
			} catch (Exception e) {}
		}
		finish();
	}
}
