package com.norrivex.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.db.ZDataDBHelper;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZProjectActivity;
import com.norrivex.android.views.ZTaskActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projects with their tasks, and products, reached from the timer's customer and project pickers.
 */
public class ProjectsTest extends ScreenTestBase {

	private String email, customerId;
	/**
	 * Filled only by openProjects; a test that uses them must open its screens through it.
	 */
	private Activity timer, customers;

	@Before
	public void signUpWithACustomer() throws Exception {
		email = signUp();
		customerId = idOf(service().createCustomer(params("companyName", "Acme Builders", "customerType", "c")));
	}

	@Test
	public void projectsOfTheChosenCustomerAreListedRefreshedAndChosenWithTasksAndProducts() throws Exception {
		// A project of a different customer, which the list must never show.
		String other = idOf(service().createCustomer(params("companyName", "Other Oy", "customerType", "c")));
		service().createProject(params("customer.id", other, "description", "Elsewhere", "status", "ACTIVE",
				"allowProducts", "false", "tasks[0].description", "Work"));
		Activity projects = openProjects();
		assertFalse(shows(projects, "Elsewhere"));

		// The Barn project and the Nails product are stored after the list has loaded, so they
		// only appear once the list is pulled to refresh.
		seedBarn();
		service().createProduct(params("name", "Nails", "unit", "pcs", "defField", "price", "price", "1", "vatPct", "0.24",
				"total", "1.24"), false);
		pull(projects.findViewById(R.id.listview2));
		assertTrue(shows(projects, "Barn"));
		assertFalse(shows(projects, "Elsewhere"));
		clickText(projects, "Barn");
		Activity tasks = next(projects);
		assertTrue(shows(tasks, "Roof"));
		// Switches the task list to the products of a project that allows them; choosing Nails
		// finishes the picker.
		click(tasks, R.id.ll_product);
		clickText(tasks, "Nails");
		assertTrue(tasks.isFinishing());

		// The customer screen's result carries the customer, project and product chosen back to
		// the timer.
		result(timer, customers);
		assertEquals("Acme Builders", text(timer, R.id.etCompany));
		assertEquals("Barn", text(timer, R.id.etProject));
		assertEquals("Nails", text(timer, R.id.etTask));
	}

	@Test
	public void projectIsCreatedWithItsTasks() {
		Activity projects = openProjects();
		click(projects, R.id.im_r1);
		Activity project = next(projects);
		type(project, R.id.etProjectName, "Site work");
		click(project, R.id.etStatus);
		pick("Planned");
		// Ticking this box is what makes the project be stored with allowProducts "true", as
		// asserted below.
		click(project, R.id.cbAllowTrack);
		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etTitle, "Digging");
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.etUnit);
		pick("pcs");
		click(task, R.id.etVat);
		// A pick of "10 %" is stored as a VAT rate of 0.1, as the task's check below shows.
		pick("10 %");
		click(task, R.id.im_r1);
		// The task is kept by the project form until the project itself is saved.
		result(project, task);
		click(project, R.id.im_r1);
		assertTrue(project.isFinishing());

		back(projects);
		assertTrue(shows(projects, "Site work"));
		JsonNode saved = STAND_IN.items(email, "project").get(0);
		// The status picked as "Planned" is sent as PLANNED.
		assertEquals("PLANNED", saved.path("status").asText());
		assertEquals("true", saved.path("allowProducts").asText());
		assertEquals(customerId, saved.path("customer").path("id").asText());
		JsonNode digging = saved.path("tasks").get(0);
		assertEquals("Digging pcs 40 0.1", digging.path("description").asText() + " " + digging.path("unit").asText()
				+ " " + digging.path("unitPrice").asText() + " " + digging.path("vatPct").asText());
	}

	@Test
	public void projectWithoutNameStatusOrTaskAndTaskWithoutTitleAreRefused() {
		Activity projects = openProjects();
		click(projects, R.id.im_r1);
		Activity project = next(projects);
		click(project, R.id.im_r1);
		assertNotNull(((EditText) project.findViewById(R.id.etProjectName)).getError());

		type(project, R.id.etProjectName, "Site work");
		// Clearing the status field brings the status check forward, so it runs only once the name
		// is set.
		type(project, R.id.etStatus, "");
		click(project, R.id.im_r1);
		assertNotNull(((EditText) project.findViewById(R.id.etStatus)).getError());

		click(project, R.id.etStatus);
		pick("Active");
		click(project, R.id.im_r1);
		// Name and status are filled in, but without a task the project is refused with an alert
		// rather than a field error.
		assertEquals(project.getString(R.string.addtask), alertMessage());

		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.im_r1);
		// A task without a title keeps its form open, and nothing at all has been stored.
		assertFalse(task.isFinishing());
		assertNotNull(((EditText) task.findViewById(R.id.etTitle)).getError());
		assertTrue(STAND_IN.items(email, "project").isEmpty());
	}

	@Test
	public void tasksAreAddedEditedAndDeletedFromTheProjectEditorWhichKeepsThem() throws Exception {
		seedBarn();
		Activity projects = openProjects();
		rowButton(projects, "Barn", R.id.im_edit);
		Activity project = next(projects);
		click(project, R.id.btViewTask);
		Activity tasks = next(project);
		// The editor's task list shows the two tasks seedBarn stored.
		assertTrue(shows(tasks, "Roof") && shows(tasks, "Walls"));

		click(tasks, R.id.im_r2);
		Activity added = next(tasks);
		type(added, R.id.etTitle, "Doors");
		type(added, R.id.etUnitprice, "30");
		click(added, R.id.im_r1);
		back(tasks);
		rowButton(tasks, "Roof", R.id.im_edit);
		Activity edited = next(tasks);
		// The edit form opens with the stored unit price of 55.
		assertEquals("55", text(edited, R.id.etUnitprice));
		type(edited, R.id.etTitle, "Roof tiles");
		click(edited, R.id.im_r1);
		back(tasks);
		rowButton(tasks, "Walls", R.id.im_delete);
		assertEquals(tasks.getString(R.string.alert_delete_task_confirm), alertMessage());
		confirm();
		assertEquals("Doors, Roof tiles", serverTasks());
		assertTrue(shows(tasks, "Roof tiles") && shows(tasks, "Doors"));
		assertFalse(shows(tasks, "Walls"));

		// Finishing the task list brings the project editor back, which is then saved under a new
		// name.
		tasks.finish();
		back(project);
		type(project, R.id.etProjectName, "Big barn");
		click(project, R.id.im_r1);
		back(projects);
		assertTrue(shows(projects, "Big barn"));
		assertEquals("Big barn", STAND_IN.items(email, "project").get(0).path("description").asText());
		// Saving the renamed project leaves the task changes made from the editor as they were.
		assertEquals("Doors, Roof tiles", serverTasks());
	}

	@Test
	public void projectIsDeletedAfterConfirming() throws Exception {
		seedBarn();
		Activity projects = openProjects();
		rowButton(projects, "Barn", R.id.im_delete);
		assertEquals(projects.getString(R.string.alert_delete_project_confirm), alertMessage());
		// Nothing is deleted while the confirmation alert shows.
		assertEquals(1, STAND_IN.items(email, "project").size());
		confirm();
		assertFalse(shows(projects, "Barn"));
		assertTrue(STAND_IN.items(email, "project").isEmpty());
	}

	@Test
	public void productIsCreatedEditedAndDeletedAndANameInUseIsRefused() {
		Activity products = openProducts();
		click(products, R.id.im_r1);
		Activity product = next(products);
		type(product, R.id.etName, "Gravel");
		click(product, R.id.tvUnit);
		pick("pcs");
		type(product, R.id.etPrice, "10");
		click(product, R.id.im_r1);
		assertTrue(product.isFinishing());
		back(products);
		assertTrue(shows(products, "Gravel"));
		JsonNode gravel = STAND_IN.items(email, "product").get(0);
		// With the default rate of 0.24 a price of 10 gives a total of 12.40, and the price is the
		// field the total is worked from.
		assertEquals("pcs 10 0.24 12.40 price", gravel.path("unit").asText() + " " + gravel.path("price").asText() + " "
				+ gravel.path("vatPct").asText() + " " + gravel.path("total").asText() + " " + gravel.path("defField").asText());

		click(products, R.id.im_r1);
		Activity same = next(products);
		type(same, R.id.etName, "Gravel");
		type(same, R.id.etPrice, "5");
		click(same, R.id.im_r1);
		// A second product with the same name is refused with a toast, and its form stays open.
		assertEquals("Product already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(same.isFinishing());

		rowButton(products, "Gravel", R.id.im_edit);
		Activity edit = next(products);
		type(edit, R.id.etName, "Fine gravel");
		click(edit, R.id.im_r1);
		back(products);
		assertTrue(shows(products, "Fine gravel"));
		assertEquals("Fine gravel", STAND_IN.items(email, "product").get(0).path("name").asText());

		rowButton(products, "Fine gravel", R.id.im_delete);
		assertEquals(products.getString(R.string.alert_delete_product_confirm), alertMessage());
		confirm();
		assertFalse(shows(products, "Fine gravel"));
		assertTrue(STAND_IN.items(email, "product").isEmpty());
	}

	@Test
	public void netAndTotalPricesFollowTheVatRateAndAnEditNeedsAPrice() throws Exception {
		service().createProduct(params("name", "Nails", "unit", "pcs", "defField", "price", "price", "1.00", "vatPct",
				"0.24", "total", "1.24"), false);
		Activity products = openProducts();
		click(products, R.id.im_r1);
		Activity product = next(products);
		type(product, R.id.etPrice, "10");
		// 10 at the default rate of 0.24 is 10 × 1.24 = 12.40.
		assertEquals("12.40", text(product, R.id.etTotalPrice));
		click(product, R.id.tv_Vat);
		pick("10 %");
		// With a rate of 10 % the same price gives 10 × 1.10 = 11.00.
		assertEquals("11.00", text(product, R.id.etTotalPrice));
		click(product, R.id.ll_price_based);
		pick("Total price");
		type(product, R.id.etTotalPrice, "22");
		// Once the total is the field the other is worked from, a total of 22 at 10 % gives a
		// price of 22 / 1.10 = 20.00.
		assertEquals("20.00", text(product, R.id.etPrice));
		product.finish();

		Locale locale = Locale.getDefault();
		// Under a Finnish locale prices are typed and shown with a decimal comma; the default
		// locale is restored in finally.
		Locale.setDefault(new Locale("fi"));
		try {
			click(products, R.id.im_r1);
			Activity finnish = next(products);
			type(finnish, R.id.etPrice, "12,50");
			// A new form starts at the default rate again, so 12.50 × 1.24 = 15.50 is shown as
			// "15,50".
			assertEquals("15,50", text(finnish, R.id.etTotalPrice));
			finnish.finish();
		} finally {
			Locale.setDefault(locale);
		}

		rowButton(products, "Nails", R.id.im_edit);
		Activity edit = next(products);
		// An edit with an empty price is refused; the stored price stays "1.00".
		type(edit, R.id.etPrice, "");
		click(edit, R.id.im_r1);
		assertFalse(edit.isFinishing());
		assertEquals("1.00", STAND_IN.items(email, "product").get(0).path("price").asText());
	}

	@Test
	public void projectChooserWithoutACustomerOpensTheNewProjectForm() {
		// The chooser is opened with no customer, only the marker that the timer opened it.
		Activity projects = open(new Intent(RuntimeEnvironment.getApplication(), ZChooseProjectActivity.class)
				.putExtra("from", "timeractivity"));
		click(projects, R.id.im_r1);
		assertEquals(ZProjectActivity.class.getName(),
				shadowOf(projects).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taskAddedToAStoredProjectIsSentWithTheUnitShown() throws Exception {
		seedBarn();
		// The customer's projects are listed in the app first; the task screen is then opened
		// straight from an intent holding the stored project's id.
		openProjects();
		Activity task = open(new Intent(RuntimeEnvironment.getApplication(), ZTaskActivity.class).putExtra("projectid",
				STAND_IN.items(email, "project").get(0).path("id").asText()));
		// The new task's unit is the one the project's tasks use.
		assertEquals("h", text(task, R.id.etUnit));
		type(task, R.id.etTitle, "Doors");
		type(task, R.id.etUnitprice, "30");
		click(task, R.id.im_r1);
		assertTrue(task.isFinishing());
		assertEquals("Doors, Roof, Walls", serverTasks());
		STAND_IN.items(email, "project").get(0).path("tasks").forEach(t -> assertEquals("h", t.path("unit").asText()));
	}

	@Test
	public void taskAndProductFormsPreselectAFractionalDefaultVatUnderADecimalComma() {
		Activity products = openProducts();
		// The configuration is written once the screens are open, after the dashboard's first load
		// has fetched it; only forms opened later read it.
		local("usermanagedfieldsconfig", "vat", "VAT_10=0.1, VAT_25_5=0.255");
		local("settingsdefault", "defaultVatValue", "0.255");
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("fi"));
		try {
			click(products, R.id.im_r1);
			Activity product = next(products);
			// The default rate of 0.255 is shown as "25,5 %" under the decimal comma.
			assertEquals("25,5 %", text(product, R.id.tv_Vat));
			type(product, R.id.etPrice, "10");
			// 10 × 1.255 = 12.55, shown as "12,55".
			assertEquals("12,55", text(product, R.id.etTotalPrice));
			product.finish();

			// Switches the list to tasks so that its add button opens the new project form, whose
			// task form must preselect the same rate.
			click(products, R.id.ll_task);
			click(products, R.id.im_r1);
			Activity project = next(products);
			click(project, R.id.btAddTask);
			Activity task = next(project);
			assertEquals("25,5 %", text(task, R.id.etVat));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void productFormOpensWithASingleConfiguredUnit() {
		Activity products = openProducts();
		// With only one unit configured, the form opens with that unit already chosen.
		local("usermanagedfieldsconfig", "unit", "h=h");
		click(products, R.id.im_r1);
		Activity product = next(products);
		assertEquals("h", text(product, R.id.tvUnit));
	}

	/** Sets a column of the app's stored configuration or settings, as the server's would set it. */
	private static void local(String table, String column, String value) {
		// The update has no where clause, so it sets the column in every row of the table; the
		// value is bound as a parameter.
		ZDataDBHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update " + table + " set " + column + " = ?", new Object[] { value });
	}

	/** A project of the customer allowing products, with the tasks Roof and Walls. */
	private void seedBarn() throws Exception {
		// Tasks are given as indexed params, with Roof at 55 and Walls at 45, both in the unit h
		// at a rate of 0.24.
		service().createProject(params("customer.id", customerId, "description", "Barn", "status", "ACTIVE",
				"allowProducts", "true", "tasks[0].description", "Roof", "tasks[0].unit", "h", "tasks[0].unitPrice",
				"55", "tasks[0].vatPct", "0.24", "tasks[1].description", "Walls", "tasks[1].unit", "h",
				"tasks[1].unitPrice", "45", "tasks[1].vatPct", "0.24"));
	}

	/** Opens the timer from the dashboard's drawer, the customer picker and then the customer's projects. */
	private Activity openProjects() {
		// The timer and customer screens are kept in fields because a test may later hand the
		// customer screen's result back to the timer.
		timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		customers = next(timer);
		clickText(customers, "Acme Builders");
		return next(customers);
	}

	private Activity openProducts() {
		Activity products = openProjects();
		// The products tab of the same list; its add button opens the product form.
		click(products, R.id.ll_product);
		return products;
	}

	private String serverTasks() {
		List<String> names = new ArrayList<>();
		STAND_IN.items(email, "project").get(0).path("tasks").forEach(t -> names.add(t.path("description").asText()));
		return names.stream().sorted().collect(Collectors.joining(", "));
	}
}
