/*
 * A screen for creating a new project, or editing a stored one when the launching intent carries a
 * "projectid" extra. In edit mode setProject fills the form from the local database and loads the
 * project's tasks, taking offline task data over stored tasks when there is any. Tasks build up in
 * taskList from the add-task screen through onActivityResult, and onResume reloads them after a
 * visit to the task list. The tick calls createProject, which turns the form and each task into
 * indexed name/value pairs and runs ZCreateProjectTask with them. postResponse handles the save
 * result: it closes the screen, or shows an error or an offline notice.
 */
package com.norrivex.android.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrivex.android.adapter.ZListViewAdapter;
import com.norrivex.android.asynctask.ZCreateProjectTask;
import com.norrivex.android.constants.ZApiUrl;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomAlertDialog;
import com.norrivex.android.util.ZTypeface;
import com.norrivex.android.util.ZValidation;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.ProjectsPojo;
import com.norrivex.android.vo.Response;
import com.norrivex.android.vo.Task;
import com.norrivex.zervanttracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZProjectActivity extends ZTBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the add-task screen; onActivityResult acts only on results that come back
	 * with this code.
	 */
	private static int requestcode = 101;
	/**
	 * Customer id, sent as "customer.id"; in edit mode setProject replaces it with the stored
	 * project's customer.
	 */
	private String cid = null;
	/**
	 * Project id from the intent. A non-null value turns on edit mode, selects the tasks to load
	 * and is sent as "id" on save.
	 */
	private String pid = null;
	/**
	 * Set to true just before the task chooser opens; onResume resets it on the way back.
	 */
	public static boolean task_view = false;
	private View save;
	private EditText etStatus;
	private boolean edit = false;
	private View addTaskButton, viewTaskButton;
	/**
	 * The order of these labels matters: indexes 0, 1 and 2 map to PLANNED, ACTIVE and COMPLETED
	 * in both directions, and index 1 is the default for a new project.
	 */
	public List<String> statusOptions;
	private String pallowedproduct = null;
	boolean flag = false;
	/**
	 * Tasks sent with the project; a task whose id is null has not yet been stored on the server.
	 */
	private ArrayList<Task> taskList = new ArrayList<Task>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createproject);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		statusOptions = Arrays.asList(getResources()
				.getStringArray(R.array.status_options));
		save = findViewById(R.id.im_r1);
		Bundle extras = getIntent().getExtras();
		Intent intentIncoming = getIntent();
		if (extras != null) {
			pid = intentIncoming.getStringExtra("projectid");
			cid = intentIncoming.getStringExtra("customerid");
		}
		// Only the project id decides edit mode; a customer id alone still opens a blank new
		// project.
		if (pid != null)
			edit = true;
		context = this;
		// Runs before setProject, so the stored status overwrites the default status that
		// initLayout sets.
		initLayout();
		if (edit) {
			initBackNav(getResources().getString(
					R.string.app_edit_project_title));
			setProject();
		} else {
			initBackNav(getResources().getString(R.string.app_new_project_title));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the task list, which saves its changes itself: the stored tasks are read again
		// so that the tick does not send the old ones back. Tasks added here and not sent stay.
		if (task_view) {
			task_view = false;
			// Example: taskList holds stored task A (id 5) and new task B (null id); after the
			// reload the list is the freshly stored tasks plus B.
			ArrayList<Task> added = new ArrayList<Task>();
			for (Task t : taskList)
				if (t.getId() == null)
					added.add(t);
			taskList = (ArrayList<Task>) ZDatabaseManager.getInstance().getAllTasks("projectID", pid);
			taskList.addAll(added);
		}
	}

	public void initLayout() {
		etStatus = (EditText) findViewById(R.id.etStatus);
		ImageView tick = (ImageView) this.initIMR1(R.drawable.tick_icon);
		this.addTaskButton = (Button) findViewById(R.id.btAddTask);
		this.viewTaskButton = findViewById(R.id.btViewTask);
		// A new project has no id to list tasks under, so the view-tasks button is hidden and
		// disabled.
		if (TextUtils.isEmpty(pid)) {
			viewTaskButton.setClickable(false);
			viewTaskButton.setVisibility(View.GONE);
		}
		etStatus.setOnClickListener(this);
		tick.setOnClickListener(this);
		addTaskButton.setOnClickListener(this);
		viewTaskButton.setOnClickListener(this);
		etStatus.setText(statusOptions.get(1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_r1:
			createProject();
			break;
		case R.id.etStatus:
			// Opens a dialog listing statusOptions; tapping a row copies that label into the field
			// and closes the dialog.
			final EditText etStatus = (EditText) findViewById(R.id.etStatus);
			final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
					this, 1,
					R.style.Theme_CustomProgress);
			customAlertDialog.setTitle(getString(R.string.choosestatus));
			customAlertDialog.setTitleColor(getResources().getColor(
					R.color.customer_dialog_title));
			customAlertDialog.setTitleVisibility(View.VISIBLE);
			customAlertDialog.setMessageVisibility(View.GONE);
			customAlertDialog.setRightButtonVisibility(View.GONE);
			customAlertDialog.setLeftButtonVisibility(View.GONE);
			customAlertDialog.setTitleDividerColor(getResources().getColor(
					R.color.customer_dialog_title_sep));
			ListView lv = new ListView(this);
			lv.setCacheColorHint(Color.TRANSPARENT);
			ZListViewAdapter adapter = new ZListViewAdapter(
					context, statusOptions,
					ZTypeface.robotoRegular(context));
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					etStatus.setText(statusOptions.get(pos));
					customAlertDialog.dismiss();
				}
			});
			customAlertDialog.addViewToContainer(lv, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			customAlertDialog.show();
			break;

		case R.id.btAddTask:
			Intent addTaskIntent = new Intent(context, ZTaskActivity.class);
			// The new task comes back through onActivityResult under requestcode.
			startActivityForResult(addTaskIntent, requestcode);
			break;
		case R.id.btViewTask:
			// Set before leaving, so onResume knows to reload the tasks stored for this project.
			task_view = true;
			Intent viewTaskIntent = new Intent(context,
					ZChooseTaskProductActivity.class);
			viewTaskIntent.putExtra("Project", pid);
			viewTaskIntent.putExtra("from", "projectactivity");
			startActivity(viewTaskIntent);
			break;
		default:
			break;
		}
	}

	public void setProject() {
		// The database manager is initialised with this context before getInstance is called.
		ZDatabaseManager.init(context);
		ZDatabaseManager dm = ZDatabaseManager.getInstance();
		Project p = dm.getProjects("id", pid).get(0);
		final EditText etname = (EditText) findViewById(R.id.etProjectName);
		EditText etStatus = (EditText) findViewById(R.id.etStatus);
		CheckBox cbTracking = (CheckBox) findViewById(R.id.cbAllowTrack);
		String name = p.getDescription();
		etname.setText(name);
		etname.requestFocus();
		// Moves the cursor to the end of the name so editing continues after the existing text.
		if (name != null) {
			int size = name.length();
			etname.setSelection(size);
		}
		// Maps the stored status to its label; a value other than the three known ones is shown as
		// it is.
		String status = p.getStatus();
		if (status.equalsIgnoreCase("PLANNED")) {
			status = statusOptions.get(0).toString();
		} else if (status.equalsIgnoreCase("ACTIVE")) {
			status = statusOptions.get(1).toString();
		} else if (status.equalsIgnoreCase("COMPLETED")) {
			status = statusOptions.get(2).toString();
		}
		etStatus.setText(status);
		// allowProducts is held as text; the box is ticked when that text contains "true".
		cbTracking.setChecked(p.getAllowProducts().contains("true"));
		ArrayList<OfflineTaskData> offlineTaskData = (ArrayList<OfflineTaskData>) dm
				.getAllOfflineTaskDataByProject(pid);

		// Offline task data takes precedence over stored tasks.
		if (offlineTaskData != null && !offlineTaskData.isEmpty()) {
			taskList = new ArrayList<Task>();
			for (OfflineTaskData t : offlineTaskData) {
				Task task = new Task();
				task.setBillable(t.isBillable());
				task.setDescription(t.getDescription());
				// The server id is kept so that createProject sends it and the save updates
				// existing tasks.
				task.setId(t.getId());
				task.setProjectID(t.getProjectID());
				task.setUnit(t.getUnit());
				task.setUnitPrice(t.getUnitPrice());
				task.setVatPct(t.getVatPct());
				taskList.add(task);
			}
		} else {
			taskList = (ArrayList<Task>) dm.getAllTasks("projectID", pid);
		}
		cid = p.getCustomerId();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestcode) {
			// Leaving the add-task screen with no data adds nothing.
			if (data == null)
				return;
			Task t = (Task) data.getSerializableExtra("task");
			// Links the task to this project; for a new project pid is null here.
			t.setProjectID(pid);
			taskList.add(t);
		}
	}

	public void createProject() {
		final EditText etname = (EditText) findViewById(R.id.etProjectName);
		EditText etStatus = (EditText) findViewById(R.id.etStatus);
		ArrayList<NameValuePair> params;
		CheckBox cbTracking = (CheckBox) findViewById(R.id.cbAllowTrack);

		params = new ArrayList<NameValuePair>();
		// Name and status must both be filled in; if either is empty, nothing further happens
		// here.
		if (!ZValidation.checkEmpty(etname) && !ZValidation.checkEmpty(etStatus)) {
			if (!taskList.isEmpty()) {
				// The label is upper-cased with the UK locale and then compared ignoring case. A
				// label that matches none of the three options is sent in upper case.
				String status = etStatus.getText().toString().toUpperCase(
						Locale.UK);
				if (status.equalsIgnoreCase(statusOptions.get(0).toString())) {
					status = "PLANNED";
				} else if (status.equalsIgnoreCase(statusOptions.get(1)
						.toString())) {
					status = "ACTIVE";
				} else if (status.equalsIgnoreCase(statusOptions.get(2)
						.toString())) {
					status = "COMPLETED";

				}
				params.add(new BasicNameValuePair("customer.id", cid));
				params.add(new BasicNameValuePair("description", etname
						.getText().toString()));
				params.add(new BasicNameValuePair("status", status));
				// Concatenation turns the checkbox state into "true" or "false".
				params.add(new BasicNameValuePair("allowProducts", ""
						+ cbTracking.isChecked()));
				params.add(new BasicNameValuePair("pricing", "UNIT"));
				params.add(new BasicNameValuePair("price", "0"));
				// The index numbers the task keys; the second task, for example, gives
				// "tasks[1].description", "tasks[1].unit" and so on.
				int i = 0;
				for (Task t : taskList) {
					params.add(new BasicNameValuePair("tasks[" + i
							+ "].description", t.getDescription()));
					params.add(new BasicNameValuePair("tasks[" + i + "].unit", t.getUnit()));
					params.add(new BasicNameValuePair("tasks[" + i
							+ "].unitPrice", t.getUnitPrice()));
					params.add(new BasicNameValuePair("tasks[" + i + "].vatPct", t.getVatPct()));
					params.add(new BasicNameValuePair("tasks[" + i + "].billable",
							"" + t.isBillable()));
					// A task id is sent only when editing and only for tasks that already have
					// one; new tasks go without an id.
					if (edit) {
						if(t.getId()!=null){
							params.add(new BasicNameValuePair("tasks[" + i+ "].id", ""+t.getId()));
						}
					}
					i++;
				}
				if (edit) {
					// Sending the project id marks the save as an update of that project.
					params.add(new BasicNameValuePair("id", pid));
				}
				ZCreateProjectTask ct = new ZCreateProjectTask(this, params,
						edit, taskList);
				ct.execute("");
			} else {
				showAlert(
						getResources().getString(R.string.error),
						getResources().getString(R.string.addtask),
						getResources().getString(R.string.close_small),
						1,
						getResources().getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}

	public void postResponse(Response<String> result, Project newProject) {
		if (result.isSuccess()) {
			// A successful call counts as saved only if the body contains "true" in any case.
			// Otherwise the error message is taken from the body through
			// NorrivexUtil.getResponseData.
			if (result.getResult().toLowerCase(Locale.US).contains("true")) {
				// Set so the project list screen can tell that a project changed.
				ZChooseProjectActivity.isProjectUpdated = true;
				ZProjectActivity.this.finish();
			} else {
				showAlert("Error", NorrivexUtil
						.getResponseData(result.getResult()).getMessage(),
						getResources().getString(R.string.close_small),
						1,
						getResources().getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		} else {
			// status 2: the data was stored offline for a later sync
			if (result.getStatus() == ZApiUrl.API_RESULT_OFFLINE) {
				showSyncAlert();
			} else {
				// Any other failure shows the throwable's text.
				showAlert("Error", result.getThrowable().toString(),
						getResources().getString(R.string.close_small),
						1,
						getResources().getColor(R.color.dialog_holo_blue),
						1, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
		}
	}

	public void getProjectListResponse(Response<ProjectsPojo> result) {
		// Ignores the result and closes the screen just as a successful save does.
		ZChooseProjectActivity.isProjectUpdated = true;
		ZProjectActivity.this.finish();
	}

	public void showSyncAlert() {

		final ZCustomAlertDialog customAlertDialog = new ZCustomAlertDialog(
				this, 1,
				android.R.style.Theme_Translucent_NoTitleBar);
		customAlertDialog.setTitle(getResources().getString(R.string.alert_text));
		customAlertDialog.setMessage(getResources().getString(R.string.alert_data_saved_offline));
		customAlertDialog.setTitleColor(getResources().getColor(R.color.dialog_holo_blue));
		customAlertDialog.setTitlePaddingTop(1);
		customAlertDialog.setTitleVisibility(View.VISIBLE);
		customAlertDialog.setMessageVisibility(View.VISIBLE);
		customAlertDialog.setRightButtonVisibility(View.GONE);
		customAlertDialog.setLeftButtonVisibility(View.VISIBLE);
		customAlertDialog.setMessageWidth();
		customAlertDialog.setNegativeButton(context.getResources().getString(
				R.string.alert_ok), new android.view.View.OnClickListener() {

			public void onClick(View v) {

				customAlertDialog.dismiss();
				// Confirming the offline notice closes both the dialog and the project screen.
				ZProjectActivity.this.finish();
			}
		});

		// The dialog is not shown if the activity is already finishing.
		if (!isFinishing())
			customAlertDialog.show();
	}
}
