package com.norrivex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projects with their tasks, and products, reached from the timer's customer and project pickers.
 */
public class ProjectsTest extends ScreenTestBase {

	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
	private HttpClient otherDevice;
	private String email, customerId;
	private Activity timer, customers;

	@Before
	public void signUpWithACustomer() throws Exception {
		email = signUp();
		customerId = remote("customer/create", "companyName", "Acme Builders", "customerType", "c").path("id").asText();
	}

	@Test
	public void projectsOfTheChosenCustomerAreListedRefreshedAndChosenWithTasksAndProducts() throws Exception {
		String other = remote("customer/create", "companyName", "Other Oy", "customerType", "c").path("id").asText();
		remote("project/save", "customer.id", other, "description", "Elsewhere", "status", "ACTIVE",
				"allowProducts", "false", "tasks[0].description", "Work");
		Activity projects = openProjects();
		assertFalse(shows(projects, "Elsewhere"));

		seedBarn();
		remote("product/add", "name", "Nails", "unit", "pcs", "defField", "price", "price", "1", "vatPct", "0.24",
				"total", "1.24");
		pull(projects);
		assertTrue(shows(projects, "Barn"));
		assertFalse(shows(projects, "Elsewhere"));
		clickText(projects, "Barn");
		Activity tasks = next(projects);
		assertTrue(shows(tasks, "Roof"));
		click(tasks, R.id.ll_product);
		clickText(tasks, "Nails");
		assertTrue(tasks.isFinishing());

		shadowOf(timer).receiveResult(customers.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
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
		click(project, R.id.cbAllowTrack);
		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etTitle, "Digging");
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.etUnit);
		pick("pcs");
		click(task, R.id.etVat);
		pick("10 %");
		click(task, R.id.im_r1);
		shadowOf(project).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
		click(project, R.id.im_r1);
		assertTrue(project.isFinishing());

		back(projects);
		assertTrue(shows(projects, "Site work"));
		JsonNode saved = STAND_IN.items(email, "project").get(0);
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
		type(project, R.id.etStatus, "");
		click(project, R.id.im_r1);
		assertNotNull(((EditText) project.findViewById(R.id.etStatus)).getError());

		click(project, R.id.etStatus);
		pick("Active");
		click(project, R.id.im_r1);
		assertEquals(project.getString(R.string.addtask), alertMessage());

		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.im_r1);
		assertFalse(task.isFinishing());
		assertNotNull(((EditText) task.findViewById(R.id.etTitle)).getError());
		assertTrue(STAND_IN.items(email, "project").isEmpty());
	}

	@Test
	public void tasksAreAddedEditedAndDeletedFromTheProjectEditorWhichKeepsThem() throws Exception {
		seedBarn();
		Activity projects = openProjects();
		rowClick(projects, "Barn", R.id.im_menu, R.id.im_edit);
		Activity project = next(projects);
		click(project, R.id.btViewTask);
		Activity tasks = next(project);
		assertTrue(shows(tasks, "Roof") && shows(tasks, "Walls"));

		click(tasks, R.id.im_r2);
		Activity added = next(tasks);
		type(added, R.id.etTitle, "Doors");
		type(added, R.id.etUnitprice, "30");
		click(added, R.id.im_r1);
		back(tasks);
		rowClick(tasks, "Roof", R.id.im_menu, R.id.im_edit);
		Activity edited = next(tasks);
		assertEquals("55", text(edited, R.id.etUnitprice));
		type(edited, R.id.etTitle, "Roof tiles");
		click(edited, R.id.im_r1);
		back(tasks);
		rowClick(tasks, "Walls", R.id.im_menu, R.id.im_delete);
		assertEquals(tasks.getString(R.string.alert_delete_task_confirm), alertMessage());
		confirm();
		assertEquals("Doors, Roof tiles", serverTasks());
		assertTrue(shows(tasks, "Roof tiles") && shows(tasks, "Doors"));
		assertFalse(shows(tasks, "Walls"));

		tasks.finish();
		back(project);
		type(project, R.id.etProjectName, "Big barn");
		click(project, R.id.im_r1);
		back(projects);
		assertTrue(shows(projects, "Big barn"));
		assertEquals("Big barn", STAND_IN.items(email, "project").get(0).path("description").asText());
		assertEquals("Doors, Roof tiles", serverTasks());
	}

	@Test
	public void projectIsDeletedAfterConfirming() throws Exception {
		seedBarn();
		Activity projects = openProjects();
		rowClick(projects, "Barn", R.id.im_menu, R.id.im_delete);
		assertEquals(projects.getString(R.string.alert_delete_project_confirm), alertMessage());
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
		assertEquals("pcs 10 0.24 12.40 price", gravel.path("unit").asText() + " " + gravel.path("price").asText() + " "
				+ gravel.path("vatPct").asText() + " " + gravel.path("total").asText() + " " + gravel.path("defField").asText());

		click(products, R.id.im_r1);
		Activity same = next(products);
		type(same, R.id.etName, "Gravel");
		type(same, R.id.etPrice, "5");
		click(same, R.id.im_r1);
		assertEquals("Product already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(same.isFinishing());

		rowClick(products, "Gravel", R.id.im_menu, R.id.im_edit);
		Activity edit = next(products);
		type(edit, R.id.etName, "Fine gravel");
		click(edit, R.id.im_r1);
		back(products);
		assertTrue(shows(products, "Fine gravel"));
		assertEquals("Fine gravel", STAND_IN.items(email, "product").get(0).path("name").asText());

		rowClick(products, "Fine gravel", R.id.im_menu, R.id.im_delete);
		assertEquals(products.getString(R.string.alert_delete_product_confirm), alertMessage());
		confirm();
		assertFalse(shows(products, "Fine gravel"));
		assertTrue(STAND_IN.items(email, "product").isEmpty());
	}

	@Test
	public void netAndTotalPricesFollowTheVatRateAndAnEditNeedsAPrice() throws Exception {
		remote("product/add", "name", "Nails", "unit", "pcs", "defField", "price", "price", "1.00", "vatPct", "0.24",
				"total", "1.24");
		Activity products = openProducts();
		click(products, R.id.im_r1);
		Activity product = next(products);
		type(product, R.id.etPrice, "10");
		assertEquals("12.40", text(product, R.id.etTotalPrice));
		click(product, R.id.tv_Vat);
		pick("10 %");
		assertEquals("11.00", text(product, R.id.etTotalPrice));
		click(product, R.id.ll_price_based);
		pick("Total price");
		type(product, R.id.etTotalPrice, "22");
		assertEquals("20.00", text(product, R.id.etPrice));
		product.finish();

		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("fi"));
		try {
			click(products, R.id.im_r1);
			Activity finnish = next(products);
			type(finnish, R.id.etPrice, "12,50");
			assertEquals("15,50", text(finnish, R.id.etTotalPrice));
			finnish.finish();
		} finally {
			Locale.setDefault(locale);
		}

		rowClick(products, "Nails", R.id.im_menu, R.id.im_edit);
		Activity edit = next(products);
		type(edit, R.id.etPrice, "");
		click(edit, R.id.im_r1);
		assertFalse(edit.isFinishing());
		assertEquals("1.00", STAND_IN.items(email, "product").get(0).path("price").asText());
	}

	/** A project of the customer allowing products, with the tasks Roof and Walls. */
	private void seedBarn() throws Exception {
		remote("project/save", "customer.id", customerId, "description", "Barn", "status", "ACTIVE",
				"allowProducts", "true", "tasks[0].description", "Roof", "tasks[0].unit", "h", "tasks[0].unitPrice",
				"55", "tasks[0].vatPct", "0.24", "tasks[1].description", "Walls", "tasks[1].unit", "h",
				"tasks[1].unitPrice", "45", "tasks[1].vatPct", "0.24");
	}

	/**
	 * Opens the dashboard as sign-up does, the timer from the drawer, the customer picker and then
	 * the projects of the customer.
	 */
	private Activity openProjects() {
		Activity dashboard = Robolectric.buildActivity(ZDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class).putExtra("from", "Signup"))
				.setup().get();
		settle();
		ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 1, 1);
		settle();
		timer = next(dashboard);
		click(timer, R.id.etCompany);
		customers = next(timer);
		clickText(customers, "Acme Builders");
		return next(customers);
	}

	private Activity openProducts() {
		Activity products = openProjects();
		click(products, R.id.ll_product);
		return products;
	}

	/** Sends a call as another device of the same account would; returns the reply's data. */
	private JsonNode remote(String path, String... params) throws Exception {
		if (otherDevice == null) {
			otherDevice = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
			remote("login/login", "email", email, "password", "secret1");
		}
		List<String> form = new ArrayList<>();
		for (int i = 0; i < params.length; i += 2)
			form.add(URLEncoder.encode(params[i], UTF_8) + "=" + URLEncoder.encode(params[i + 1], UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(STAND_IN.getBaseUrl() + "/rest/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(String.join("&", form))).build();
		return new ObjectMapper().readTree(otherDevice.send(request, HttpResponse.BodyHandlers.ofString()).body())
				.path("data");
	}

	private String serverTasks() {
		List<String> names = new ArrayList<>();
		STAND_IN.items(email, "project").get(0).path("tasks").forEach(t -> names.add(t.path("description").asText()));
		return names.stream().sorted().collect(Collectors.joining(", "));
	}

	/** Opens the screen the given one started last. */
	private Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> screen;
		try {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
		screens.put(screen.get(), screen);
		return screen.get();
	}

	/** Brings a screen back to the front, as when the one above it closes. */
	private void back(Activity screen) {
		screens.get(screen).pause().stop().restart().start().resume();
		settle();
	}

	private static boolean shows(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.stream().anyMatch(View::isShown);
	}

	/** Clicks views of the list row that shows the text, one after another. */
	private static void rowClick(Activity screen, String text, int... ids) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (row.findViewById(R.id.im_menu) == null)
			row = (View) row.getParent();
		for (int id : ids)
			click(row, id);
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		settle();
	}

	/** Picks the entry of the picker dialog shown last. */
	private static void pick(String entry) {
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(entry)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		throw new AssertionError(entry + " is not offered");
	}

	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	/** Taps the left (confirming) button of the alert shown last. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
	}

	/** Pulls the list down far enough to refresh it. */
	private static void pull(Activity screen) {
		View list = screen.findViewById(R.id.listview2);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 1500; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 1500, 0));
		settle();
	}
}
