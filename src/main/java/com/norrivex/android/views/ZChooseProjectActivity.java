/*
 * Shows a chooser screen with two tabs: the projects for the customer passed in the intent and the
 * products. Each tab has its own adapter on one pull-to-refresh list. Data is read from
 * ZDatabaseManager when a sync-status row exists for "Project" or "Product"; otherwise
 * ZGetProjectsTask or ZGetProductsTask is started. Those tasks report back through the public
 * response methods, which refresh the list or show an error dialog. The selectedOption,
 * selProductTab and static flags record which tab is active, so that onResume, refresh and the add
 * button act on the right list.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZProductViewListAdapter;
import com.norrivex.android.adapter.ZProjectViewListAdapter;
import com.norrivex.android.asynctask.ZGetProductsTask;
import com.norrivex.android.asynctask.ZGetProjectsTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Selection results such as customerSelected, projectSelected and trackOnlyToCustomer are not
 * declared here, so they are inherited from ZTBaseActivity. They are written here for whichever
 * screen reads them after finish().
 */
public class ZChooseProjectActivity extends ZTBaseActivity implements View.OnClickListener {

	private TextView titleOnBar;
	private ZProjectViewListAdapter projectAdapter;
	private View headerView;
	private Customer selectedCustomer;
	private ArrayList<Project> projectList;
	private Context context;
	/**
	 * Row index from the "selectedProject" extra, reapplied to the project adapter after every
	 * reload.
	 */
	private int selected;
	int pSelected;
	private ZProductViewListAdapter productAdapter;
	private String allowedproduct = "";
	TextView track, tvProject, tvProduct;
	PullToRefreshListView pullToRefreshList;
	/**
	 * Either "project" or "product"; onClick and refreshList compare it without regard to case to
	 * choose which list to act on.
	 */
	private String selectedOption;
	private ListView listView;
	private ZDatabaseManager dm;
	SyncStatus projectDataStatus;
	/**
	 * Static, so a value set here survives this instance. onResume reloads the projects once when
	 * it is true and the network check passes, then clears it.
	 */
	public static boolean isProjectUpdated = false;
	private String from;

	private ArrayList<Product> productList = new ArrayList<Product>();
	private boolean selProductTab = false;

	/**
	 * Static and set only to true in this class, whenever the product tab is selected or shown.
	 */
	public static boolean pageflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_task_product);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header row acts as a "track without project/product" entry. Tapping it clears the
		// project, task and product selection, sets trackOnlyToCustomer and closes the screen.
		headerView = inflater.inflate(R.layout.project_list_header, null, false);
		track = (TextView) headerView.findViewById(R.id.track_to_customer);
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				projectSelected = null;
				taskSelected = null;
				productSelected = null;
				trackOnlyToCustomer = true;
				finish();
			}
		});

		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.listview2);
		
		listView = pullToRefreshList.getRefreshableView();
        listView.setDividerHeight(0);
        // The header is added before init() sets an adapter, so it stays at the top of both the
        // project list and the product list.
        listView.addHeaderView(headerView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
		context = this;

		tvProject = (TextView) findViewById(R.id.tv_customer);
		tvProduct = (TextView) findViewById(R.id.tv_private);

		tvProject.setText(R.string.project_header);
		tvProduct.setText(R.string.product_header);

		tvProject.setSelected(true);
		selectedOption = "project";

		// The manager is set up before the delayed load below calls dm, which keeps dm non-null
		// there.
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		// GET REFERENCE TO ACTIONBAR
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		initBackNav(getResources().getString(R.string.project_title));
		titleOnBar = (TextView) findViewById(R.id.tv_actionbar_title);

		/* GET INPUT PARAMETERS */
		Intent intent = getIntent();
		selected = intent.getIntExtra("selectedProject", 0);
		selectedCustomer = (Customer) intent.getSerializableExtra("selectedCustomer");
		from = intent.getStringExtra("from");

		// The customer is copied into the inherited field, and trackOnlyToCustomer is reset so an
		// earlier choice does not carry over.
		customerSelected = selectedCustomer;
		trackOnlyToCustomer = false;

		findViewById(R.id.im_r1).setOnClickListener(this);
		findViewById(R.id.im_r2).setOnClickListener(this);
		findViewById(R.id.im_r3).setOnClickListener(this);

		projectViewIntialize();
		
		// The Handler is created on the UI thread, so the posted Runnable runs on the main looper.
		// The worker thread only schedules it, which means the database read and init() run on the
		// UI thread about 10 ms after onCreate returns.
		final Handler handler = new Handler();
		
		// load the initial data on the main thread shortly after creation
		final Thread t = new Thread(
		new Runnable(){

		@Override
		public void run() {
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					projectDataStatus = dm.getSyncStatusByName("Project");
					initalDataDisplay();
				}
				
			}, 10);
		}
		
		});
		
		t.start();

	}

	/**
	 * Sets the action bar buttons for the project tab: im_r1 becomes "add project" and the sync
	 * button im_r2 is hidden. The product tab listener in init() applies the same setup with the
	 * product icon.
	 */
	private void projectViewIntialize() {
		ImageView addProjectBTN = (ImageView) findViewById(R.id.im_r1);
		addProjectBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_project_icon));
		addProjectBTN.setVisibility(View.VISIBLE);
		ImageView syncBTN = (ImageView) findViewById(R.id.im_r2);
		syncBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.syncronize_ico));
		syncBTN.setVisibility(View.GONE);
	}

	/**
	 * With a "Project" sync-status row, the projects are loaded from the database, filtered to the
	 * customer's id when one is set. All products are loaded too, and both lists are passed to
	 * init(). Without that row, ZGetProjectsTask is started and nothing is drawn yet.
	 */
	private void initalDataDisplay() {

		if (projectDataStatus != null) {
			projectList = (ArrayList<Project>) dm.getAllProjectLists();
			// GET ALL PRODUCT DATA
			productList = (ArrayList<Product>) dm.getProductLists();
			/* GET PROJECT DATA WITH SELECTED CUSTOMER */
			if (selectedCustomer != null) {
				// This replaces the full list just read, so with a customer only that customer's
				// projects are shown.
				projectList = (ArrayList<Project>) dm.getProjects("customerId", (selectedCustomer.getId()));
			}
			// INITIALIZE PROJECTLIST INCASE OF NULL
			if (projectList == null) {
				projectList = new ArrayList<Project>();
			}

			// INITIALIZE PRODUCTLIST INCASE OF NULL
			if (productList == null) {
				productList = new ArrayList<Product>();
			}

			// selProductTab decides which adapter init() shows first, so a reload keeps the user
			// on the product tab if it was active.
			init(projectList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PROJECTS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, selProductTab, true);
			// The row index from the "selectedProject" extra is restored, defaulting to 0.
			projectAdapter.setSelected(selected);

		} else {
			ZGetProjectsTask pjt = new ZGetProjectsTask(this);
			pjt.execute(new String[] { new String() });
		}

	}

	@Override
	public void onClick(View v) {
		// im_r1 opens the add screen for the active tab, im_r2 refreshes that tab's list and im_r3
		// closes the screen.
		switch (v.getId()) {
			case R.id.im_r3:
				finish();
				break;

			case R.id.im_r1:
				if (selectedOption.equalsIgnoreCase("project")) {
					Intent newintent = new Intent(context, ZProjectActivity.class);
					// The new project is created for the current customer's id, when there is one.
					if (selectedCustomer != null)
						newintent.putExtra("customerid", selectedCustomer.getId());
					startActivity(newintent);
	 
				} else {
					Intent intent = new Intent(context, ZProductActivity.class);
					startActivity(intent);
				}

				break;
			
			case R.id.im_r2:
				
				refreshList();
				
				break; 
		  
			default:
				break;
		}

	}

	/**
	 * Rebuilds both adapters from the given lists, points the list at the project adapter, and
	 * then switches to the product adapter when showProduct is true. The tab click listeners are
	 * attached again on each call. The two codes and edit are passed through to the adapters
	 * unchanged.
	 */
	public void init(ArrayList<Project> prjList, ArrayList<Product> prodList, final int code, final int productCode, final boolean showProduct, final boolean edit) {
		LinearLayout ll_product = (LinearLayout) findViewById(R.id.ll_product);
		final LinearLayout ll_Project = (LinearLayout) findViewById(R.id.ll_task);
		final LinearLayout tabContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		// When ZExpenseActivity.invoiceflag is set, the product tab is hidden and only projects
		// can be chosen.
		if (ZExpenseActivity.invoiceflag) {
			ll_product.setVisibility(View.GONE);
		}

		Typeface robotoRegular = ZTypeface.robotoRegular(context);

		tvProject.setTypeface(robotoRegular);
		tvProduct.setTypeface(robotoRegular);

		tabContainer.setVisibility(View.VISIBLE);

		ll_Project.setSelected(true);
		ll_product.setSelected(false);
		tvProject.setSelected(true);
		tvProduct.setSelected(false);

		// The adapter is a new object on each call, so getAdapter() returns whichever one the
		// latest init() built.
		projectAdapter = new ZProjectViewListAdapter(context, prjList, null, code, edit, from);
		
		listView.setAdapter(projectAdapter);
		track.setText(R.string.track_without_project);
		// Pull-to-refresh goes through refreshList(), which uses selectedOption to pick which list
		// is fetched again.
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});
		productAdapter = new ZProductViewListAdapter(context, prodList, null, productCode, edit);

		if (showProduct) {
			pageflag = true;
			selectedOption = "product";
			selProductTab = true;
			tvProject.setSelected(false);
			tvProduct.setSelected(true);
			ll_Project.setSelected(false);
			ll_product.setSelected(true);
			listView.setAdapter(productAdapter);
			track.setText(R.string.track_without_product);
		}
		ll_Project.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 ll_Project.setSelected(true);
				 ll_product.setSelected(false);
				 tvProject.setSelected(true);
				tvProduct.setSelected(false);
				track.setText(R.string.track_without_project);
				selectedOption = "project";
				titleOnBar.setText(getResources().getString(R.string.project_title));
				selProductTab = false;
				projectViewIntialize();
				// Hides im_r3 when the user returns to the project tab.
				ImageView syncbtn = (ImageView) findViewById(R.id.im_r3);
				syncbtn.setVisibility(View.GONE);
				
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(projectAdapter);

			}
		});

		ll_product.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                      
				// A null Product sync status means products are fetched instead of showing the
				// cached adapter.
				SyncStatus productDataStatus = dm.getSyncStatusByName("Product");
				ll_Project.setSelected(false);
				ll_product.setSelected(true);
				tvProject.setSelected(false);
				tvProduct.setSelected(true);
				
				pageflag = true;
				
				selectedOption = "product";
				titleOnBar.setText(getResources().getString(R.string.product_title));
				selProductTab = true;
				 ImageView addProductBTN = (ImageView)findViewById(R.id.im_r1);
				 addProductBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_product));
				 addProductBTN.setVisibility(View.VISIBLE);
				 ImageView syncBTN = (ImageView)findViewById(R.id.im_r2);
				 syncBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.syncronize_ico));
				 syncBTN.setVisibility(View.GONE);
				 
				// With the sync-status row present, the cached productAdapter from the last init()
				// is shown. Otherwise a fetch is started, and getProductResponse later rebuilds
				// the screen.
				if (productDataStatus != null) {
					track.setText(R.string.track_without_product);
					listView.setAdapter(productAdapter);
				} else {
					ZGetProductsTask gp = new ZGetProductsTask(ZChooseProjectActivity.this);
					gp.execute(new String[] { new String() });
				}

			}
		});

	}

	public ZProjectViewListAdapter getAdapter() {
		return projectAdapter;
	}

	public ZProductViewListAdapter getProductAdapter() {
		return productAdapter;
	}

	/**
	 * @param result
	 * @param pos
	 */
	public void postProjectDeleteResponse(Response<String> result, String id, int pos) {
		if (result.getResult() != null && result.getResult().toString().toLowerCase(Locale.US).contains("true")) {
			ZProjectViewListAdapter adapter = getAdapter();
			Project proj = dm.getProjects("id", id).get(0);
			dm.rmvProject(proj);
			adapter.setSelected(-1);
			adapter.remEntry(pos);
			// If the last row was deleted, isProjectUpdated is also set, so onResume reloads once
			// the network is available. Both branches reload through initalDataDisplay().
			if (adapter.getCount() < 1) {
				projectList = new ArrayList<Project>();
				projectDataStatus = dm.getSyncStatusByName("Project");
				initalDataDisplay();
				projectAdapter.setSelected(selected);
				isProjectUpdated = true;
			} else {
				/* GET PROJECT DATA WITH SELECTED CUSTOMER */
				if (selectedCustomer != null) {
					projectList = (ArrayList<Project>) dm.getProjects("customerId", (selectedCustomer.getId()));
				}
				// INITIALIZE PROJECTLIST INCASE OF NULL
				if (projectList == null) {
					projectList = new ArrayList<Project>();
				}
				// The list is reset to empty before initalDataDisplay() refills it from the
				// database.
				projectList = new ArrayList<Project>();
				projectDataStatus = dm.getSyncStatusByName("Project");
				initalDataDisplay();
				projectAdapter.setSelected(selected);
			}
		} else if (result.getThrowable() != null) {

			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				
				showAlert("Error", "Please Sync Data Later", getResources().getString(R.string.close_small), 1,
						getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				projectAdapter.notifyDataSetChanged();
				
			} else {
				
				showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				
			}

		}

	}

	public void getProductResponse(Response<ProductPOJO> result) {
		
		// The refresh indicator is stopped first, so it ends whether the fetch succeeded or
		// failed.
		pullToRefreshList.onRefreshComplete();
		
		if (result.isSuccess()) {
			
			// initalDataDisplay() then rebuilds both adapters. When the "Project" sync-status row
			// is present, it loads productList again from the database.
			productList = (ArrayList<Product>) result.getResult().data;
			initalDataDisplay();

		} else {
			
			String message = "";

			// When the throwable's text is exactly the ZHttpException class name followed by ": ",
			// the message is empty, so the localized no-network text is shown in its place.
			if (result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")) {
				message = getResources().getString(R.string.alert_no_network);
			} else {
				message = result.getThrowable().toString();
			}
			showAlert("Error", message + "", getResources().getString(R.string.close_small), 1, getResources()
					.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

		}
		
	}

	public void postProductDeleteResponse(Response<String> result, String id) {

		// The row to remove is taken from the product adapter's current selection, so that
		// selection must still point at the deleted product when this response arrives.
		if (result.isSuccess()) {
			if (result.getResult().toString().toLowerCase(Locale.US).contains("true")) {

				ZProductViewListAdapter adapter = getProductAdapter();
				int selectedPos = adapter.getSelectedPos();
				Product p = adapter.getSelected();
				Product prod = dm.getProducts("id", p.getId()).get(0);

				dm.rmvProduct(prod);
				adapter.setSelected(-1);
				adapter.remEntry(selectedPos);

				// Keeps the product tab as the active one for later calls to init() in
				// initalDataDisplay() and onResume.
				selProductTab = true;
			}

		} else if (!result.isSuccess()) {
					
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showAlert("Error", "Please Sync Data Later", getResources().getString(R.string.close_small), 1,
						getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				productAdapter.notifyDataSetChanged();
			} else {
				showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload after a project change needs both the static flag and a network connection. If
		// there is none, the flag stays set and the check runs again on the next resume.
		if (isProjectUpdated && NorrivexUtil.checkNetworkStatus(this)) {

			/* GET PROJECT DATA WITH SELECTED CUSTOMER */
			if (selectedCustomer != null) {
				projectList = (ArrayList<Project>) dm.getProjects("customerId", (selectedCustomer.getId()));
			}
			// INITIALIZE PROJECTLIST INCASE OF NULL
			if (projectList == null) {
				projectList = new ArrayList<Project>();
			}
			productList = (ArrayList<Product>) dm.getProductLists();
			// INITIALIZE PRODUCTLIST INCASE OF NULL
			if (productList == null) {
				productList = new ArrayList<Product>();
			}
			// With showProduct false, this reload always returns the user to the project tab.
			init(projectList, productList, 103, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);

			isProjectUpdated = false;

		} else if (ProductAdded) {

			pageflag = true;
			selectedOption = "product";
			selProductTab = true;
			productList = (ArrayList<Product>) dm.getProductLists();
			init(projectList, productList, 103, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, selProductTab, true);
			ProductAdded = false;
		}
	}

	/**
	 * Receives the project fetch result. On success, the fetched data is used only when no
	 * customer is set; otherwise the database rows for that customer are used. Both paths then
	 * read the sync status again and rebuild through initalDataDisplay().
	 */
	public void projectDailogResponse(Response<ProjectsPojo> result)
	{
		
		pullToRefreshList.onRefreshComplete();
	
		if (result.isSuccess()){
			projectList = (ArrayList<Project>) result.getResult().getData();
			
			if (selectedCustomer != null) {
				projectList = (ArrayList<Project>) dm.getProjects("customerId", (selectedCustomer.getId()));
			}

			if (projectList == null) {
				projectList = new ArrayList<Project>();
			}
			projectDataStatus = dm.getSyncStatusByName("Project");
			initalDataDisplay();
			projectAdapter.setSelected(selected);
		}
		else {
			String message = "";
		 
			// Failures without a throwable are silent: the refresh indicator stops, but no alert
			// is shown.
			if (result.getThrowable() != null) {
				if (result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: ")) {
					message = getResources().getString(R.string.alert_no_network);
				} else {
					message = result.getThrowable().toString();
				}
				showAlert("Error", message, getResources().getString(R.string.close_small), 1, getResources()
						.getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}

		}
		
	}
	
	/**
	 * Fetches the list of the active tab again when the network check passes. Otherwise it shows a
	 * no-network dialog whose Close button also stops the pull-to-refresh indicator, which would
	 * keep spinning if nothing ended it.
	 */
	private void refreshList() {

			if (selectedOption.equalsIgnoreCase("project")) {
				if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
					ZGetProjectsTask ct = new ZGetProjectsTask(context);
					ct.execute(new String[] { new String() });
					
				} else {

					 ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
					customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
					customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));
					customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
					customAlertDialog.setTitlePaddingTop(1);
					customAlertDialog.setTitleVisibility(View.VISIBLE);
					customAlertDialog.setMessageVisibility(View.VISIBLE);
					customAlertDialog.setRightButtonVisibility(View.GONE);
					customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
					customAlertDialog.setMessageWidth();
					customAlertDialog.setNegativeButton(context.getResources().getString(R.string.close_small), new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog is closed and the indicator stopped together, because
							// nothing else ends the refresh when there is no network.
							customAlertDialog.dismiss();
							pullToRefreshList.onRefreshComplete();
						}
					});

					customAlertDialog.show();

				}
				

			} else {

				// Product branch: same network check and dialog as the project branch, but
				// ZGetProductsTask is started, whose result comes back through getProductResponse.
				if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
					ZGetProductsTask ct = new ZGetProductsTask(context);
					ct.execute(new String[] { new String() });
					
				} else {

					 ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
					customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
					customAlertDialog.setMessage(getResources().getString(R.string.alert_no_network));
					customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
					customAlertDialog.setTitlePaddingTop(1);
					customAlertDialog.setTitleVisibility(View.VISIBLE);
					customAlertDialog.setMessageVisibility(View.VISIBLE);
					customAlertDialog.setRightButtonVisibility(View.GONE);
					customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
					customAlertDialog.setMessageWidth();
					customAlertDialog.setNegativeButton(context.getResources().getString(R.string.close_small), new View.OnClickListener() {
						public void onClick(View v) {
							customAlertDialog.dismiss();
							pullToRefreshList.onRefreshComplete();
						}
					});

					customAlertDialog.show();

				}
				
			}
		
		}
	
}
