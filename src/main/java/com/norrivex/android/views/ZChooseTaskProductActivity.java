/*
 * Shows a tabbed chooser that lists a project's tasks and, when the project allows products, its
 * products, loaded from the local ZDatabaseManager store into two adapters that take turns on one
 * pull-to-refresh list view. onCreate reads the launch extras and posts initalDataDisplay to the
 * main thread; that method decides showProducts and calls init, which builds fresh adapters, wires
 * the two tab listeners and picks the empty-list message. Pull-to-refresh and the sync button go
 * through refreshList, which starts ZGetProjectsTask; the public response methods close the
 * refresh indicator and rebuild the lists through initalDataDisplay, and projectDailogResponse may
 * first start ZGetProductsTask. The delete response methods remove the entry at the adapter's
 * selected position. The fields selectedOption and selProductTab carry the active tab across these
 * calls and onResume, since init always starts on the task tab.
 */
package com.norrivex.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.adapter.ZProductViewListAdapter;
import com.norrivex.android.adapter.ZTasksViewListAdapter;
import com.norrivex.android.asynctask.ZGetProductsTask;
import com.norrivex.android.asynctask.ZGetProjectsTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.ProductPOJO;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * <code> ZChooseTaskProductActivity</code>: This class is responsible for
 *       displaying a list of tasks and products. The display of products will
 *       be done only if the project allows products.
 * 
 */
public class ZChooseTaskProductActivity extends ZTBaseActivity implements OnClickListener {

	/**
	 * The activity itself, set in onCreate and used for adapters, resources, dialogs and starting
	 * tasks and activities.
	 */
	private Context context;
	private ListView listView;
	private ZDatabaseManager dm;
	/**
	 * Tasks of the current project; replaced by an empty list whenever the database returns null
	 * or nothing, so init can call isEmpty on it.
	 */
	private ArrayList<Task> taskList;
	/**
	 * Created up front so it is non-null even when products are never loaded; each reload
	 * null-checks it again after querying the database.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();
	private ZTasksViewListAdapter tAdapter;
	private ZProductViewListAdapter pAdapter;
	/**
	 * Tab labels, looked up by the ids tv_customer and tv_private.
	 */
	TextView tvTask, tvProduct;
	/**
	 * Either "task" or "product"; the add button in onClick compares it ignoring case to choose
	 * ZTaskActivity or ZProductActivity.
	 */
	private String selectedOption;
	private TextView titleOnBar;
	private Project selectedProject;
	/**
	 * Row positions passed in the intent (default 0) and applied to the adapters after each
	 * initial load.
	 */
	int tSelected;
	int pSelected;
	/**
	 * Starts from the intent extra and is then recomputed in initalDataDisplay; it becomes true
	 * when the allow-products text contains "true" in any case, so "TRUE" gives true and "false"
	 * gives false.
	 */
	private boolean showProducts;
	/**
	 * Overwritten in onCreate by the "Project" extra; when that is null, the screen works from
	 * selectedProject instead.
	 */
	private String pid = "";
	/**
	 * When it equals "projectactivity", initalDataDisplay never hands products to init, so the tab
	 * bar is hidden and only tasks appear.
	 */
	private String from;
	private String allowedproduct = "";
	/**
	 * Remembers that the product tab was active, so onResume and initalDataDisplay can switch back
	 * to it after init resets to the task tab.
	 */
	private boolean selProductTab = false;
	/**
	 * Static flag; when set and the network is up, onResume reloads both lists from the database
	 * and clears it.
	 */
	public static boolean isTaskProductUpdated = false;

	/**
	 * Builds the tab bar and action bar, reads the launch extras and defers the first data load to
	 * the main thread. onResume runs right after onCreate and also calls initalDataDisplay, so the
	 * lists are built there and built again when the delayed post runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_task_product);
		context = this;
		tvTask = (TextView) findViewById(R.id.tv_customer);
		tvProduct = (TextView) findViewById(R.id.tv_private);
		tvTask.setText(R.string.choose_task);
		tvProduct.setText(R.string.product_header);
		tvTask.setSelected(true);
		selectedOption = "task";
		ZChooseProjectActivity.pageflag = false;
		// init is called before getInstance so the shared manager is set up with this context.
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);

		// With ZProjectActivity.task_view set, the custom action bar is wired by hand, and the
		// logo, back arrow and second image each lead to onBackPressed; otherwise initBackNav sets
		// the bar up with the task title.
		if (ZProjectActivity.task_view) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LinearLayout homeIcon = (LinearLayout) findViewById(R.id.ll_logo);
			ImageView im_bck = (ImageView) findViewById(R.id.im_bck);
			ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
			tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
			tvTitle.setText(getResources().getString(R.string.task_title));
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTypeface(ZTypeface.robotoBold(context));
			homeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			im_bck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else {
			initBackNav(getResources().getString(R.string.task_title));
		}
		// Looked up after either branch so the tab listeners and showProduct can swap the title
		// between task and product text.
		titleOnBar = (TextView) findViewById(R.id.tv_actionbar_title);
		Intent intent = getIntent();
		// Missing int and boolean extras fall back to 0 and false; missing string extras come back
		// null, which initalDataDisplay treats as "use the other source".
		tSelected = intent.getIntExtra("tSelected", 0);
		pSelected = intent.getIntExtra("pSelected", 0);
		showProducts = intent.getBooleanExtra("showProducts", false);
		selectedProject = (Project) intent.getSerializableExtra("selectedProject");
		pid = intent.getStringExtra("Project");
		from = intent.getStringExtra("from");
		allowedproduct = intent.getStringExtra("allowedproduct");

		// Initialize close button
		ImageView closeBTN = (ImageView) findViewById(R.id.im_r1);
		closeBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_icon));
		closeBTN.setVisibility(View.VISIBLE);
		closeBTN.setOnClickListener(this);

		// Initialize add button
		ImageView addCustomerBTN = (ImageView) findViewById(R.id.im_r2);
		addCustomerBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_product));
		addCustomerBTN.setVisibility(View.VISIBLE);
		addCustomerBTN.setOnClickListener(this);

		// Initialize synchronize button
		ImageView syncBTN = (ImageView) findViewById(R.id.im_r3);
		syncBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.syncronize_ico));
		// Hidden, but it still gets the listener; a click on it would reach refreshList through
		// onClick.
		syncBTN.setVisibility(View.GONE);
		syncBTN.setOnClickListener(this);
		// The Handler is created here on the main thread, so the runnable posted from the worker
		// thread runs on the UI thread about 10 ms later, where initalDataDisplay may touch views.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						initalDataDisplay();
					}
				}, 10);
			}
		});
		t.start();
	}

	/**
	 * Loads tasks and decides showProducts, then rebuilds the view through init. With pid set, the
	 * allowedproduct extra wins and the stored project is consulted only when that extra is null;
	 * with pid null, selectedProject's own allow-products value wins and the database copy is read
	 * only when it is null.
	 */
	private void initalDataDisplay() {
		if (pid != null) {
			taskList = (ArrayList<Task>) dm.getAllTasks("projectID", pid);
			if (allowedproduct != null)
				showProducts = allowedproduct.toLowerCase(Locale.US).contains("true");
			else {
				ArrayList<Project> projectList = (ArrayList<Project>) dm.getProjects("id", pid);
				if (projectList != null && !projectList.isEmpty()) {
					// Takes the first project whose id matches and keeps it as selectedProject for
					// later use by onClick and onResume.
					selectedProject = dm.getProjects("id", pid).get(0);
					if (selectedProject.getAllowProducts() != null)
						showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
				}
			}

			if (taskList == null || taskList.isEmpty()) {
				taskList = new ArrayList<Task>();
			}
			// Products are read from the database only when allowed; otherwise productList keeps
			// whatever it held before.
			if (showProducts) {
				Log.d("Projectlist", "showProducts status is :" + showProducts);
				productList = (ArrayList<Product>) dm.getProductLists();
			}
			if (productList == null)
				productList = new ArrayList<Product>();
			// Three outcomes: products allowed and not opened from the project screen gives both
			// tabs, with the product tab restored if selProductTab is set; every other case passes
			// a null product list, which hides the tab bar.
			if (showProducts) {
				if (!from.equals("projectactivity")) {
					init(taskList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, selProductTab, true);
				} else
					init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			} else
				init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			// init replaces the adapters, so the selection from the intent is applied again after
			// each rebuild.
			tAdapter.setSelected(tSelected);
			// Same condition under which init received a product list, so pAdapter was just
			// rebuilt in this case.
			if (showProducts && !from.equals("projectactivity")) {
				pAdapter.setSelected(pSelected);
			}
		} else {
			if (selectedProject != null) {
				taskList = (ArrayList<Task>) dm.getAllTasks("projectID", selectedProject.getId());
				if (selectedProject.getAllowProducts() != null)
					showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
				else {
					ArrayList<Project> projectList = (ArrayList<Project>) dm.getProjects("id", selectedProject.getId());
					if (projectList != null && !projectList.isEmpty()) {
						selectedProject = dm.getProjects("id", selectedProject.getId()).get(0);
						if (selectedProject.getAllowProducts() != null)
							showProducts = selectedProject.getAllowProducts().toLowerCase(Locale.US).contains("true");
					}
				}

			}
			if (taskList == null || taskList.isEmpty()) {
				taskList = new ArrayList<Task>();
			}
			if (showProducts) {
				productList = (ArrayList<Product>) dm.getProductLists();
			}
			if (productList == null)
				productList = new ArrayList<Product>();
			if (showProducts) {
				if (!from.equals("projectactivity")) {
					init(taskList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, selProductTab, true);
				} else
					init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			} else
				init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			tAdapter.setSelected(tSelected);
			if (showProducts && !from.equals("projectactivity")) {
				pAdapter.setSelected(pSelected);
			}
		}
	}

	/**
	 * Routes the action bar buttons: im_r3 refreshes, im_r1 closes the screen, and im_r2 adds a
	 * task or a product depending on the active tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_r3:
			refreshList();
			break;
		case R.id.im_r1:
			finish();
			break;
		case R.id.im_r2:
			if (selectedOption.equalsIgnoreCase("task")) {
				Intent intent = new Intent(context, ZTaskActivity.class);
				// The new task is tied to pid when present, else to selectedProject's id;
				// "chooser" tells ZTaskActivity where it was opened from.
				if (pid != null) {
					intent.putExtra("projectid", pid);
					intent.putExtra("from", "chooser");
					startActivity(intent);
				} else {
					intent.putExtra("projectid",
							selectedProject.getId());
					intent.putExtra("from", "chooser");
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(context, ZProductActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Builds a new task adapter on each call and a product adapter only when pList is non-null;
	 * taskCode and productCode go to the adapters and edit only to the product adapter. The tab
	 * state is reset to tasks first, and showProduct is applied at the end when requested.
	 */
	public void init(ArrayList<Task> tList, ArrayList<Product> pList, int taskCode, int productCode, boolean showProduct, boolean edit) {
		final LinearLayout ll_product = (LinearLayout) findViewById(R.id.ll_product);
		final LinearLayout ll_task = (LinearLayout) findViewById(R.id.ll_task);
		LinearLayout tabContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		final TextView tv = (TextView) findViewById(R.id.tv_message);
		Typeface robotoRegular = ZTypeface.robotoRegular(context);
		tvTask.setTypeface(robotoRegular);
		tvProduct.setTypeface(robotoRegular);
		tabContainer.setVisibility(View.VISIBLE);
		// Because the task tab is marked selected here, the task-empty check below can pass and
		// the product-empty check cannot; the product empty message is left to showProduct and the
		// tab listener.
		ll_task.setSelected(true);
		tvTask.setSelected(true);
		ll_product.setSelected(false);
		tvProduct.setSelected(false);
		tAdapter = new ZTasksViewListAdapter(context, tList, null, taskCode);
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
		listView = pullToRefreshList.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setAdapter(tAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A pull gesture goes through the same refreshList path as the sync button.
		pullToRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});
		listView.setAdapter(tAdapter);
		// With no tasks, the "please add task" message replaces the list; for example an empty
		// project shows only the message.
		if (tList.isEmpty() && ll_task.isSelected()) {
			tv.setText(context.getResources().getString(R.string.pleaseaddtask));
			tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		if (pList != null) {
			pAdapter = new ZProductViewListAdapter(context, pList, null, productCode, edit);

			if (pList.isEmpty() && ll_product.isSelected()) {
				tv.setText(context.getResources().getString(R.string.pleaseaddproduct));
				tv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			// A null product list means products are not offered, so the whole tab container is
			// removed and only tasks remain.
			tabContainer.setVisibility(View.GONE);
		}

		// Reads the tAdapter field at click time, so after a later init rebuild it shows the
		// newest task adapter.
		ll_task.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_task.setSelected(true);
				ll_product.setSelected(false);
				tvTask.setSelected(true);
				tvProduct.setSelected(false);
				selectedOption = "task";
				selProductTab = false;
				titleOnBar.setText(getResources().getString(R.string.task_title));
				if (tAdapter.getAll().isEmpty()) {
					tv.setText(context.getResources().getString(R.string.pleaseaddtask));
					tv.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(tAdapter);
				}

			}
		});
		// When the tab container is GONE (pList null) this tab cannot be tapped. With a stored
		// "Product" sync status, the current pAdapter is shown; without one, ZGetProductsTask is
		// started and the list stays hidden until getProductResponse rebuilds the screen.
		ll_product.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SyncStatus productDataStatus = dm.getSyncStatusByName("Product");
				ll_task.setSelected(false);
				ll_product.setSelected(true);
				tvTask.setSelected(false);
				tvProduct.setSelected(true);
				selectedOption = "product";
				titleOnBar.setText(getResources().getString(R.string.product_title));
				selProductTab = true;
				listView.setVisibility(View.GONE);
				if (productDataStatus != null) {
					listView.setAdapter(pAdapter);
					if (pAdapter.getStingArray().isEmpty()) {
						TextView tv = (TextView) findViewById(R.id.tv_message);
						tv.setText(context.getResources().getString(R.string.pleaseaddproduct));
						tv.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						Log.d("Projectlist", ">>>>>>>" + String.valueOf(pAdapter.getStingArray().get(0)));
						tv.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					ZGetProductsTask gp = new ZGetProductsTask(ZChooseTaskProductActivity.this);
					gp.execute(new String());
				}
			}
		});
		// Switches to the product tab only after both listeners are set, so later taps work on
		// either tab.
		if (showProduct) {
			showProduct();
		}
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Shows the product adapter without a tap and sets the title and tab state to products. It
	 * needs init to have built pAdapter and listView first. It does not set selProductTab; callers
	 * keep that flag.
	 */
	public void showProduct() {
		LinearLayout ll_product = (LinearLayout) findViewById(R.id.ll_product);
		LinearLayout ll_task = (LinearLayout) findViewById(R.id.ll_task);
		TextView tvTask = (TextView) findViewById(R.id.tv_customer);
		TextView tvProduct = (TextView) findViewById(R.id.tv_private);
		TextView tv = (TextView) findViewById(R.id.tv_message);

		ll_task.setSelected(false);
		ll_product.setSelected(true);
		tvTask.setSelected(false);
		tvProduct.setSelected(true);
		selectedOption = "product";
		titleOnBar.setText(getResources().getString(R.string.product_title));
		listView.setAdapter(pAdapter);
		if (pAdapter.getStingArray().isEmpty()) {
			tv.setText(context.getResources().getString(R.string.pleaseaddproduct));
			tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used by the delete response methods to reach the adapter currently on screen.
	 */
	public ZTasksViewListAdapter getTaskAdapter() {
		return tAdapter;
	}

	public ZProductViewListAdapter getProductAdapter() {
		return pAdapter;
	}

	/**
	 * removes task that has been deleted from the view
	 * 
	 * @param result
	 *            - <code>Response</code> with results of deleted task.
	 */
	public void taskDeleteResponse(Response<String> result) {
		// A result is treated as a success when its text contains "true" in any case. The selected
		// position is read before the selection is cleared to -1, and that entry is then removed.
		// For example, with three tasks and position 2 selected, two remain and init rebuilds with
		// them. Only the adapter and taskList change here; init also returns the view to the task
		// tab.
		if ((result.getResult() != null) && (result.getResult().toLowerCase(Locale.US).contains("true"))) {

			ZTasksViewListAdapter adapter = getTaskAdapter();
			int selectedPos = adapter.getSelectedPos();
			adapter.setSelected(-1);
			adapter.remEntry(selectedPos);
			// When the last task is gone, a fresh empty list makes init show the "please add task"
			// message.
			if (adapter.getCount() < 1) {
				taskList = new ArrayList<Task>();
				if (showProducts)
					init(taskList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
				else
					init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			} else {
				taskList = (ArrayList<Task>) adapter.getAll();
				if (showProducts)
					init(taskList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
				else
					init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
			}

		} else if (result.getThrowable() != null) {
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showAlert(
						"Error",
						"Please Sync Data Later",
						getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				tAdapter.notifyDataSetChanged();
			} else {
				showAlert(
						"Error",
						result.getThrowable().toString(),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}

	/**
	 * Refreshes product list
	 * 
	 * @param result
	 *            - ProductPOJO obj contains list of products
	 */
	public void getProductResponse(Response<ProductPOJO> result) {
		// The refresh indicator is stopped before the result is checked, so it ends on failure as
		// well.
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
		pullToRefreshList.onRefreshComplete();
		// On success the fetched list replaces productList, and initalDataDisplay rebuilds both
		// tabs.
		if (result.isSuccess()) {
			productList = (ArrayList<Product>) result.getResult().data;
			initalDataDisplay();
		} else {
			String message;
			// An exception whose text is exactly the ZHttpException name followed by ": " (no
			// message) is shown as the no-network alert; every other failure shows its own text.
			if (result.getThrowable().toString().equals("com.norrivex.android.exception.ZHttpException: "))
				message = getResources().getString(R.string.alert_no_network);
			else
				message = result.getThrowable().toString();
			showAlert("Error", message, getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * Remove the deleted product.
	 * 
	 * @param result
	 *            - <code>Response<String> result of the deletion </code>
	 * 
	 * @param id
	 *            - <code> String Product Id </code>
	 * */
	public void postProductDeleteResponse(Response<String> result, String id) {
		// Success needs both a successful response and result text containing "true". The selected
		// product is looked up by id and removed from the database first, then from the adapter at
		// the saved position. The id parameter is not read; the adapter's selection decides what
		// is removed.
		if (result.isSuccess()) {
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				ZProductViewListAdapter adapter = getProductAdapter();
				int selectedPos = adapter.getSelectedPos();
				Product p = adapter.getSelected();
				// Takes the first stored product with the selected product's id, so that product
				// must still be in the database.
				Product prod = dm.getProducts("id", p.getId()).get(0);
				dm.rmvProduct(prod);
				adapter.setSelected(-1);
				adapter.remEntry(selectedPos);
				// Keeps the product tab marked active so the next onResume switches back to it.
				selProductTab = true;
			}
		} else {
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showAlert(
						"Error",
						"Please Sync Data Later",
						getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				pAdapter.notifyDataSetChanged();
			} else {
				showAlert(
						"Error",
						result.getThrowable().toString(),
						getResources().getString(R.string.close_small),
						1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

			}

		}
	}

	/**
	 * Clears the base class's ProductAdded flag and rebuilds from the database through
	 * initalDataDisplay. It then calls init again, always starting on the task tab, and finally
	 * switches to products when selProductTab is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ZTBaseActivity.ProductAdded = false;
		initalDataDisplay();
		// Reloading needs both the update flag and a network connection; with pid null the task
		// query uses selectedProject's id.
		if (isTaskProductUpdated && NorrivexUtil.checkNetworkStatus(this)) {
			if (pid != null) {
				taskList = (ArrayList<Task>) dm.getAllTasks("projectID", pid);
			} else {
				taskList = (ArrayList<Task>) dm.getAllTasks("projectID", selectedProject.getId());
			}
			if (taskList == null || taskList.isEmpty()) {
				taskList = new ArrayList<Task>();
			}
			if (showProducts) {

				productList = (ArrayList<Product>) dm.getProductLists();

			}
			if (productList == null) {
				productList = new ArrayList<Product>();
			}
			// Cleared here, so a later resume reloads only if the flag is set again.
			isTaskProductUpdated = false;
		}
		if (showProducts)
			init(taskList, productList, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);
		else
			init(taskList, null, ZConstants.NORRIVEX_TIMER_VIEW_FOR_TASKS, ZConstants.NORRIVEX_TIMER_VIEW_FOR_PRODUCTS, false, true);

		if (selProductTab) {
			showProduct();
		}

	}

	/**
	 * Refreshes task list when response received and also refershes product list
	 * if products are shown.
	 * 
	 * @param result
	 *            - <code>ProjectsPojo</code> obj contains list of projects.
	 */
	public void projectDailogResponse(Response<ProjectsPojo> result) {
		// Handles the project fetch started by refreshList. On success with products shown, it
		// fetches products from the server when online, or reads them from the database when
		// offline, before rebuilding; without products it rebuilds right away.
		PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
		pullToRefreshList.onRefreshComplete();
		if (result.isSuccess()) {
			if (showProducts) {
				if (NorrivexUtil.checkNetworkStatus(this)) {
					ZGetProductsTask gp = new ZGetProductsTask(this);
					gp.execute(new String());
				} else {
					productList = (ArrayList<Product>) dm.getProductLists();
					initalDataDisplay();
				}
			} else {
				initalDataDisplay();
			}
		} else if (result.getThrowable() != null) {
			showAlert(
					"Error",
					result.getThrowable().toString(),
					getResources().getString(R.string.close_small),
					1, getResources().getColor(R.color.dialog_holo_blue), 1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * 
	 * Fetches the projects from the server, or shows a no-network alert when offline.
	 */
	private void refreshList() {
		// Online, ZGetProjectsTask starts the refresh. Offline, a one-button dialog is shown; its
		// close button also ends the pull-to-refresh animation, since no response method will run
		// to do so.
		if (NorrivexUtil.checkNetworkStatus(getApplicationContext())) {
			ZGetProjectsTask ct = new ZGetProjectsTask(context);
			ct.execute(new String());

		} else {
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(this, 1, android.R.style.Theme_Translucent_NoTitleBar);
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

				@Override
				public void onClick(View v) {
					customAlertDialog.dismiss();
					PullToRefreshListView pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview2);
					pullToRefreshList.onRefreshComplete();
				}
			});
			customAlertDialog.show();
		}
	}
}
