/*
 * Shows a form for one task (name, unit, unit price, VAT) and either hands the new task back to
 * the calling activity or sends the whole project with all its tasks to the server. onCreate reads
 * the projectid, taskid and from extras and loads an existing task through setTask. initLayout
 * then wires the fields, and getUserdata fills the VAT and unit pick lists and sets the field dm
 * that the two update methods read. The field vat holds the VAT as a fraction string while
 * etVatPct shows it as a percentage, and the VAT dialog in onClick keeps the two in step.
 * projectUpdateResponse and updatedProjectsList take server results, closing the screen on success
 * or showing an alert.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCreateProjectTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZTaskActivity extends ZTBaseActivity implements View.OnClickListener {

	/**
	 * Assigned only in getUserdata; updateProject and updateProjectWithNewTask read this field, so
	 * they depend on getUserdata having run in onCreate. Other methods take their own local
	 * reference from ZDatabaseManager.getInstance().
	 */
	private ZDatabaseManager dm;

	/**
	 * First row of the default settings; its default VAT is a fraction string that getUserdata
	 * scales by 100 to compare with the list.
	 */
	private SettingsDefault st;
	/**
	 * Display strings for the VAT dialog, sorted ascending and ending in " %", such as "24 %";
	 * filled by getUserdata.
	 */
	private ArrayList<String> vatList = new ArrayList<String>();
	/**
	 * Unit names for the unit dialog, each taken from the text after "=" in a configured entry.
	 */
	private ArrayList<String> unitList = new ArrayList<String>();
	/**
	 * Fixed two-decimal pattern, used only as a step while building vatList; its decimal separator
	 * follows the default locale, hence the comma replacements after it.
	 */
	private DecimalFormat dFormat;
	/**
	 * Default-locale pattern with no fixed decimals, so 24.0 prints as "24" and 12.5 as "12.5" or
	 * "12,5" depending on locale.
	 */
	private DecimalFormat dFormatVAT;

	private ZCustomAlertDialog customAlertDialog;
	/**
	 * True when a projectid extra was given; it picks updateProject over saveTask and is passed on
	 * to ZCreateProjectTask.
	 */
	private boolean edit = false;

	/**
	 * VAT as a fraction string, for example "0.24" for 24 %; this, not the field text, is what the
	 * Task and the form pairs receive.
	 */
	private String vat = null;
	private String unit = null;
	/**
	 * Id of the task being edited; when non-null it sets taskedit and makes updateProject leave
	 * out the stored copy with this id.
	 */
	private String taskId = null;
	private String projectId = null;
	/**
	 * When this equals "chooser" in any case, saving goes to updateProjectWithNewTask whatever
	 * edit is.
	 */
	private String from = null;
	private boolean taskedit = false;
	Bundle extras;
	/**
	 * Assigned only in setTask and saveTask; getUserdata uses it only on the taskedit path, where
	 * setTask has already run.
	 */
	EditText etvat;
	private EditText etVatPct;
	private EditText etUnit;
	/**
	 * The order matters: setTask or the default-settings lookup must set vat before getUserdata
	 * reads it on the edit path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createtask);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		context = this;
		dFormat = new DecimalFormat("0.00");
		dFormatVAT = new DecimalFormat();

		extras = getIntent().getExtras();
		Intent intentIncoming = getIntent();

		if (extras != null) {
			projectId = intentIncoming.getStringExtra("projectid");
			taskId = intentIncoming.getStringExtra("taskid");
			from = intentIncoming.getStringExtra("from");
		}

		// edit and taskedit are set independently. A new task added to an existing project has
		// edit true and taskedit false, and editing an existing task needs both extras.
		if (projectId != null) {
			edit = true;

		}

		if (taskId != null) {
			taskedit = true;

			initBackNav(getResources().getString(R.string.app_edit_task_title));
			setTask();

		} else {
			// init runs before every getInstance call in this class.
			ZDatabaseManager.init(context);
			ZDatabaseManager dm = ZDatabaseManager.getInstance();
			// get(0) expects at least one default-settings row; an empty list throws
			// IndexOutOfBoundsException.
			st = dm.getAllDefaultSettings().get(0);
			// A new task starts from the stored default fraction; getUserdata may replace it with
			// the lowest listed rate when the default is not in the list.
			vat = st.getDefaultVat();
			initBackNav(getResources().getString(R.string.app_new_task_title));
		}
		initLayout();
		getUserdata();
	}

	/**
	 * Registers this activity as the click listener for the tick icon and for the VAT and unit
	 * fields, whose clicks open the pick dialogs in onClick.
	 */
	public void initLayout() {
		EditText etpirce = (EditText) findViewById(R.id.etUnitprice);
		final View btUnitprice = findViewById(R.id.btUnitprice);
		TextView tvcurrency = (TextView) findViewById(R.id.tvcurrency);
		etVatPct = (EditText) findViewById(R.id.etVat);
		etUnit = (EditText) findViewById(R.id.etUnit);
		ImageView tick = (ImageView) initIMR1(R.drawable.tick_icon);
		etVatPct.setOnClickListener(this);
		etUnit.setOnClickListener(this);

		tick.setOnClickListener(this);

		// A new task gets "h" as its unit, and an edited task gets its stored unit; getUserdata
		// later sets the same text again when a VAT configuration exists.
		if (taskedit == false) {
			etUnit.setText("h");
		} else {
			ZDatabaseManager.init(context);
			ZDatabaseManager dm = ZDatabaseManager.getInstance();
			Task t = dm.getAllTasks("id", taskId).get(0);
			unit = t.getUnit();
			etUnit.setText(unit);

		}
		// Keeps btUnitprice's selected state equal to whether the price field has focus.
		etpirce.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (etpirce.hasFocus()) {
					btUnitprice.setSelected(true);
				} else {
					btUnitprice.setSelected(false);
				}

			}
		});
		tvcurrency.setText(NorrivexUtil.getCurrencyCode(context));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.im_r1:

			// save : create/update project

			if (from != null && from.equalsIgnoreCase("chooser")) {
				// The chooser check comes first, so from="chooser" wins even when edit is true.
				// Otherwise a missing projectid returns the task to the caller through saveTask,
				// and a present one rewrites the project through updateProject.
				updateProjectWithNewTask();

			} else if (!edit) {
				saveTask();
			} else {
				updateProject();
			}

			break;

		case R.id.etUnit:

			// open custom dialog

			customAlertDialog = new ZCustomAlertDialog(this, 1,
			R.style.Theme_CustomProgress);
			// A fresh dialog is built on each click and shows only a title and the list, with no
			// message and no buttons.
			customAlertDialog.setTitle(getString(R.string.unit));
			customAlertDialog.setTitleColor(getResources().getColor(
					R.color.customer_dialog_title));
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.GONE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setTitleDividerColor(getResources().getColor(
					R.color.customer_dialog_title_sep));
			customAlertDialog.setLeftButtonVisibility(View.GONE);

			// The list is rebuilt from unitList each time, so it reflects whatever getUserdata has
			// added so far.
			ListView lv = new ListView(this);
			lv.setCacheColorHint(Color.TRANSPARENT);
			ZListViewAdapter adapter = new ZListViewAdapter(context, unitList,
					ZTypeface.robotoRegular(context));
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking sets both the field and unit; the save methods read the field, not
					// unit.
					unit = unitList.get(position);
					etUnit.setText(unitList.get(position));
					customAlertDialog.dismiss();
				}

			});

			customAlertDialog.addViewToContainer(lv,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			customAlertDialog.show();

			break;
		case R.id.etVat:

			// open custom dialog

			customAlertDialog = new ZCustomAlertDialog(this, 1,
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

			ListView vatListView = new ListView(this);
			vatListView.setCacheColorHint(Color.TRANSPARENT);

			ZListViewAdapter vatAdapter = new ZListViewAdapter(context, vatList,
					ZTypeface.robotoRegular(context));

			vatListView.setAdapter(vatAdapter);

			vatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the list shows percentages, the stored VAT is a fraction
					vat = vatList.get(position);
					// Example: "12,5 %" becomes "12,5", then "12.5", which parseDouble accepts,
					// then "0.125". The field then shows 0.125 × 100 through dFormatVAT, so "12.5
					// %" or "12,5 %" by locale.
					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
					vat = String.valueOf(Double.parseDouble(vat) / 100);
					etVatPct.setText(dFormatVAT.format(Double.parseDouble(vat)*100.0) + " %");

					customAlertDialog.dismiss();
				}

			});

			customAlertDialog.addViewToContainer(vatListView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			customAlertDialog.show();
			break;

		}

	}

	/**
	 * Loads the task by taskId and fills the form; get(0) throws when no row matches. It also
	 * assigns etvat and sets vat to the stored fraction, which getUserdata reuses on the edit
	 * path.
	 */
	private void setTask() {
		EditText etname = (EditText) findViewById(R.id.etTitle);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		EditText etpirce = (EditText) findViewById(R.id.etUnitprice);
		etvat = (EditText) findViewById(R.id.etVat);

		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();
		Task t = dm.getAllTasks("id", taskId).get(0);
		// The stored VAT must be a number string, because parseDouble below throws on null or
		// non-numeric text.
		vat = t.getVatPct();
		unit = t.getUnit();
		String name = t.getDescription();
		etname.setText(name);
		// Focus goes to the name with the cursor placed after its last character, so typing
		// appends.
		etname.requestFocus();
		if (name != null) {
			int size = name.length();
			etname.setSelection(size);
		}
		
		etUnit.setText(t.getUnit());
		etpirce.setText(t.getUnitPrice());
		etvat.setText(dFormatVAT.format(Double.parseDouble(vat)*100.0) + " %");

	}

	/**
	 * Returns the form to the caller as a new billable Task in the "task" extra with RESULT_OK,
	 * then closes. Nothing is written to the database or the server here.
	 */
	public void saveTask() {
		EditText etname = (EditText) findViewById(R.id.etTitle);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		EditText etpirce = (EditText) findViewById(R.id.etUnitprice);
		etvat = (EditText) findViewById(R.id.etVat);

		boolean isTaskNameEmpty = ZValidation.checkEmpty(etname);
		boolean isTaskUnitEmpty = ZValidation.checkEmpty(etUnit);
		boolean isTaskPriceEmpty = ZValidation.checkEmpty(etpirce);
		boolean isTaskVatEmpty = ZValidation.checkEmpty(etvat);

		// Any empty field aborts the save, and the activity stays open.
		if (isTaskNameEmpty || isTaskUnitEmpty || isTaskPriceEmpty || isTaskVatEmpty)

			return;

		Task t = new Task();
		t.setBillable(true);
		t.setDescription(etname.getText().toString());
		t.setUnitPrice(etpirce.getText().toString());
		// The fraction in vat is stored, not the percentage text shown in etvat.
		t.setVatPct(vat);
		t.setUnit(etUnit.getText().toString());

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// putSerializable requires Task to be Serializable, so the caller gets a deserialized copy
		// of this object.
		extras.putSerializable("task", t);
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * Fills the VAT and unit pick lists from the stored configuration and sets the starting VAT.
	 * It writes to etVatPct and etUnit, so it must run after initLayout.
	 */
	public void getUserdata() {
		ZDatabaseManager.init(context);
		dm = ZDatabaseManager.getInstance();
		// get(0) again expects a default-settings row.
		st = dm.getAllDefaultSettings().get(0);
		Configuration config = dm.getConfiguration();
		// Without a VAT setting the method returns before touching either list, so both dialogs
		// open empty and the unit list stays empty even if units are configured.
		if (config == null || config.getUserManagedFields() == null
				|| config.getUserManagedFields().getVat() == null) {
			return;
		}

		// Both strings are read as comma-separated entries whose value follows "="; an entry
		// without "=" throws ArrayIndexOutOfBoundsException.
		String vats = config.getUserManagedFields().getVat().toString();
		String units = config.getUserManagedFields().getUnit();
		ArrayList<Double> vatValues = new ArrayList<Double>();
		double dVat;
		if (vats != null) {
			String[] vatEntries = vats.split(",");

			for (String vat : vatEntries) {
				vat = vat.split("=")[1];
				dVat = Double.parseDouble(vat);
				// Stored values are fractions; multiplying by 100 and sorting puts the lowest rate
				// first, which is the fallback picked below.
				vatValues.add(100 * dVat);
			}
			Collections.sort(vatValues);
			for (double vatValue : vatValues) {
				// Example: 0.24 gives 24.0, dFormat gives "24.00" (or "24,00"), the comma becomes
				// a dot, and dFormatVAT yields "24", stored as "24 %".
				String vat = dFormat.format(vatValue);
				vat = vat.replace(" %", "");
				vat = vat.replace(",", ".");
				vatList.add(dFormatVAT.format(Double.parseDouble(vat)) + " %");

			}

			// Builds dot-decimal numbers without the suffix, the form in which the default VAT is
			// compared.
			ArrayList<String> vatvaluelist = new ArrayList<String>();
			for (int i = 0; i < vatList.size(); i++) {

				String vatvalueshow = vatList.get(i).replace(" %", "");
				vatvalueshow = vatvalueshow.replace(",", ".");
				vatvaluelist.add(vatvalueshow);

			}

			if (taskedit == false) {
				// The default fraction is scaled and formatted the same way, so a default of
				// "0.24" matches the entry "24".
				if (vatvaluelist.contains(dFormatVAT.format(Double.parseDouble(st.getDefaultVat())*100.0).replace(",", "."))) {
					etVatPct.setText(dFormatVAT.format(Double.parseDouble(st.getDefaultVat())*100.0) + " %");

					vat = st.getDefaultVat();

					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
					

					Log.i("VAT11", vat);
				} else {

					// Otherwise the first entry, which is the lowest rate, is used: "24 %" becomes
					// "24" and then "0.24", keeping vat in fraction form.
					etVatPct.setText(dFormatVAT.format(Double.parseDouble(vatvaluelist.get(0))) + " %");
					vat = vatList.get(0);
					vat = vat.replace(" %", "");
					vat = vat.replace(",", ".");
					vat = String.valueOf(Double.parseDouble(vat) / 100);
				
					Log.i("VAT22", vat);
				}
			} else {

				// On the edit path, vat still holds the task's stored fraction from setTask, so
				// the field shows that task's rate even if it is not in the list.
				etvat.setText(dFormatVAT.format(Double.parseDouble(vat) * 100) + " %");

			}

			if (taskedit == false) {
				etUnit.setText("h");
			} else {
				ZDatabaseManager.init(context);
				ZDatabaseManager dm = ZDatabaseManager.getInstance();
				Task t = dm.getAllTasks("id", taskId).get(0);
				unit = t.getUnit();
				etUnit.setText(unit);
			}
			// Units are added only when a VAT configuration exists, because of the early return
			// above.
			if (units != null) {
				String[] unitEntries = units.split(",");
				for (String unit : unitEntries) {
					unitList.add(unit.split("=")[1]);
				}
			}

		}
	}

	/**
	 * Sends the project with all its tasks, the edited one carrying the form's values. It is
	 * reached only from onClick when edit is true and from is not "chooser", and it reads the dm
	 * field that getUserdata sets.
	 */
	private void updateProject() {

		EditText etname = (EditText) findViewById(R.id.etTitle);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		EditText etpirce = (EditText) findViewById(R.id.etUnitprice);
		EditText etvat = (EditText) findViewById(R.id.etVat);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<OfflineTaskData> offlineTaskData = new ArrayList<OfflineTaskData>();

		boolean isTaskNameEmpty = ZValidation.checkEmpty(etname);
		boolean isTaskUnitEmpty = ZValidation.checkEmpty(etUnit);
		boolean isTaskPriceEmpty = ZValidation.checkEmpty(etpirce);
		boolean isTaskVatEmpty = ZValidation.checkEmpty(etvat);

		if (isTaskNameEmpty || isTaskUnitEmpty || isTaskPriceEmpty || isTaskVatEmpty)

			return;

		Task t1 = new Task();

		t1.setBillable(true);
		t1.setDescription(etname.getText().toString());
		t1.setUnitPrice(etpirce.getText().toString());
		t1.setVatPct(vat);
		// Uses the unit shown in etUnit: the default, the loaded task's or the picked one.
		t1.setUnit(etUnit.getText().toString());
		t1.setProjectID(projectId);

		// get(0) throws when no project with projectId is stored.
		Project p = dm.getProjects("id", projectId).get(0);
		nameValuePairs.add(new BasicNameValuePair("customer.id", p
				.getCustomerId()));
		nameValuePairs.add(new BasicNameValuePair("description", p
				.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("status", p.getStatus()));
		nameValuePairs.add(new BasicNameValuePair("allowProducts", p
				.getAllowProducts()));
		// Every request from this screen sends UNIT pricing with a project price of "0".
		nameValuePairs.add(new BasicNameValuePair("pricing", "UNIT"));
		nameValuePairs.add(new BasicNameValuePair("price", "0"));

		ArrayList<Task> taskList;

		offlineTaskData = (ArrayList<OfflineTaskData>) dm
				.getAllOfflineTaskDataByProject(projectId);

		// Offline rows for the project take precedence over the task table, and each one is copied
		// into a Task with the same fields.
		if (offlineTaskData != null && !offlineTaskData.isEmpty()) {
			taskList = new ArrayList<Task>();
			for (OfflineTaskData t : offlineTaskData) {
				Task task = new Task();
				task.setBillable(t.isBillable());
				task.setDescription(t.getDescription());
				task.setId(t.getId());
				task.setProjectID(t.getProjectID());
				task.setUnit(t.getUnit());
				task.setUnitPrice(t.getUnitPrice());
				task.setVatPct(t.getVatPct());
				taskList.add(task);

			}
		} else {
			taskList = (ArrayList<Task>) dm.getAllTasks("projectID", projectId);

		}
		// i counts only the tasks actually written, so the indices stay contiguous. Example: with
		// ids "1", "2" and one task without an id, editing "2" puts "1" at tasks[0], the task
		// without an id at tasks[1], and the edited task at tasks[2].
		int i = 0;
		for (Task t : taskList) {
			if (t.getId() != null) {
				// equalsIgnoreCase returns false for a null taskId, so nothing is skipped when no
				// task is being edited.
				if (t.getId().equalsIgnoreCase(taskId)) {
					continue;
				}
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].description", t.getDescription()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unit", t.getUnit()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unitPrice", t.getUnitPrice()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].vatPct", t.getVatPct()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].billable", t.isBillable() + ""));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].id",
						t.getId() + ""));
				ZLog.v("Tasks", t.getId());
				i++;
			} else {
				// Tasks without an id get every field except ".id".
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].description", t.getDescription()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unit", t.getUnit()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unitPrice", t.getUnitPrice()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].vatPct", t.getVatPct()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].billable", t.isBillable() + ""));
				i++;
			}
		}

		// The edited task takes index i, after all the others, and keeps taskId as its id when it
		// has one.
		nameValuePairs
				.add(new BasicNameValuePair("tasks[" + i + "].description", t1
						.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].unit", t1
				.getUnit()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].unitPrice",
				t1.getUnitPrice()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].vatPct", t1
				.getVatPct()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].billable",
				t1.isBillable() + ""));
		// t1 itself has no id set; the id is added only in the form pairs, and only when a task is
		// being edited.
		if (taskId != null)
			nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].id", taskId
					+ ""));

		// edit is always true on this path, so the project id is always sent.
		if (edit) {

			nameValuePairs
					.add(new BasicNameValuePair("id", projectId));

		}
		// taskList, with t1 appended, still contains the stored task that was skipped above, and
		// it goes to ZCreateProjectTask together with the pairs.
		taskList.add(t1);

		ZCreateProjectTask ct = new ZCreateProjectTask(this, nameValuePairs,
				edit, taskList);
		ct.execute("");

	}

	/**
	 * Works like updateProject, but for a screen opened from the chooser. The form task is
	 * appended without an ".id" pair, the project id is sent whatever edit is, and the dm field
	 * from getUserdata is still required.
	 */
	private void updateProjectWithNewTask() {

		EditText etname = (EditText) findViewById(R.id.etTitle);
		EditText etUnit = (EditText) findViewById(R.id.etUnit);
		EditText etpirce = (EditText) findViewById(R.id.etUnitprice);
		EditText etvat = (EditText) findViewById(R.id.etVat);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<OfflineTaskData> offlineTaskData = new ArrayList<OfflineTaskData>();

		boolean isTaskNameEmpty = ZValidation.checkEmpty(etname);
		boolean isTaskUnitEmpty = ZValidation.checkEmpty(etUnit);
		boolean isTaskPriceEmpty = ZValidation.checkEmpty(etpirce);
		boolean isTaskVatEmpty = ZValidation.checkEmpty(etvat);

		if (isTaskNameEmpty || isTaskUnitEmpty || isTaskPriceEmpty || isTaskVatEmpty)

			return;

		Task t1 = new Task();

		t1.setBillable(true);
		t1.setDescription(etname.getText().toString());
		t1.setUnitPrice(etpirce.getText().toString());
		t1.setVatPct(vat);
		t1.setUnit(etUnit.getText().toString());
		t1.setProjectID(projectId);

		// projectId must match a stored project, or get(0) throws.
		Project p = dm.getProjects("id", projectId).get(0);
		nameValuePairs.add(new BasicNameValuePair("customer.id", p
				.getCustomerId()));
		nameValuePairs.add(new BasicNameValuePair("description", p
				.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("status", p.getStatus()));
		nameValuePairs.add(new BasicNameValuePair("allowProducts", p
				.getAllowProducts()));
		nameValuePairs.add(new BasicNameValuePair("pricing", "UNIT"));
		nameValuePairs.add(new BasicNameValuePair("price", "0"));

		ArrayList<Task> taskList;
		// use the tasks stored offline for this project if there are any,
		// otherwise the tasks from the task table
		offlineTaskData = (ArrayList<OfflineTaskData>) dm
				.getAllOfflineTaskDataByProject(projectId);

		if (offlineTaskData != null && !offlineTaskData.isEmpty()) {
			taskList = new ArrayList<Task>();
			for (OfflineTaskData t : offlineTaskData) {
				Task task = new Task();
				task.setBillable(t.isBillable());
				task.setDescription(t.getDescription());
				task.setId(t.getId());
				task.setProjectID(t.getProjectID());
				task.setUnit(t.getUnit());
				task.setUnitPrice(t.getUnitPrice());
				task.setVatPct(t.getVatPct());
				taskList.add(task);

			}
		} else {
			taskList = (ArrayList<Task>) dm.getAllTasks("projectID", projectId);

		}
		// Same indexing as in updateProject: skipped tasks do not advance i, and the form task
		// takes the final index.
		int i = 0;
		for (Task t : taskList) {
			if (t.getId() != null) {
				if (t.getId().equalsIgnoreCase(taskId)) {
					continue;
				}
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].description", t.getDescription()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unit", t.getUnit()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unitPrice", t.getUnitPrice()));

				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].vatPct", t.getVatPct()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].billable", t.isBillable() + ""));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].id",
						t.getId() + ""));
				ZLog.v("Tasks", t.getId());
				i++;
			} else {
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].description", t.getDescription()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unit", t.getUnit()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].unitPrice", t.getUnitPrice()));

				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].vatPct", t.getVatPct()));
				nameValuePairs.add(new BasicNameValuePair("tasks[" + i
						+ "].billable", t.isBillable() + ""));
				i++;
			}
		}

		nameValuePairs
				.add(new BasicNameValuePair("tasks[" + i + "].description", t1
						.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].unit", t1
				.getUnit()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].unitPrice",
				t1.getUnitPrice()));

		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].vatPct", t1
				.getVatPct()));
		nameValuePairs.add(new BasicNameValuePair("tasks[" + i + "].billable",
				t1.isBillable() + ""));

		// Added unconditionally here, unlike updateProject, which checks edit first.
		nameValuePairs.add(new BasicNameValuePair("id", projectId));

		taskList.add(t1);

		ZCreateProjectTask ct = new ZCreateProjectTask(this, nameValuePairs,
				edit, taskList);
		ct.execute("");

	}

	/**
	 * Success needs both a successful Response and a body that contains "true" in any case;
	 * lowercasing with Locale.US keeps the check the same whatever the device locale.
	 */
	public void projectUpdateResponse(Response<String> result) {
		if (result.isSuccess()) {
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				ZChooseTaskProductActivity.isTaskProductUpdated = true;
				finish();
			} else {
				// A successful call whose body lacks "true" is treated as a rejection, and the
				// shown text is the message parsed from that body.
				showAlert("Error", NorrivexUtil.getResponseData(result.getResult()).getMessage(),
						getResources().getString(R.string.close_small), 1, getResources().getColor(R.color.dialog_holo_blue),
                        1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}

		} else if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
			// The offline result ends the screen through the sync alert's button instead of here.
			showSyncAlert();
		} else {
			// Any other failure shows the throwable's text, so getThrowable must be non-null here;
			// the activity stays open.
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1,
					getResources().getColor(R.color.dialog_holo_blue),
                    1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * On success, sets the same isTaskProductUpdated flag and closes. Offline results show the
	 * sync alert, and other failures show the throwable's text and keep the activity open.
	 */
	public void updatedProjectsList(Response<ProjectsPojo> result) {

		if (!result.isSuccess()) {

			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showSyncAlert();
				return;
			}
			showAlert("Error", result.getThrowable().toString(), getResources().getString(R.string.close_small), 1,
					getResources().getColor(R.color.dialog_holo_blue),
                    1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			return;
		}

		ZChooseTaskProductActivity.isTaskProductUpdated = true;
		finish();

	}

	/**
	 * Ignores result and reruns getUserdata, which reads the configuration again, appends to
	 * vatList and unitList without clearing them, and resets the VAT and unit fields.
	 */
	public void saveConfig(Response<Configuration> result) {
		getUserdata();
	}

	/**
	 * Tells the user the data was kept offline. Its only button dismisses the dialog and closes
	 * the activity, so an offline save ends the screen without setting isTaskProductUpdated.
	 */
	public void showSyncAlert() {

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1, android.R.style.Theme_Translucent_NoTitleBar);

		customAlertDialog.setTitle(getResources().getString(
				R.string.alert_text));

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

		customAlertDialog.setNegativeButton(context.getResources().getString(
				R.string.alert_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customAlertDialog.dismiss();
				finish();
			}
		});
		// The dialog is skipped when the activity is already finishing.
		if (!isFinishing())
			customAlertDialog.show();
	}

}
