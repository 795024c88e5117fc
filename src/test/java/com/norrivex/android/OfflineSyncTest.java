package com.norrivex.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changes made without a connection: each is queued with the "saved offline" alert, the drawer's
 * Settings row and the Settings banner count them, and Sync sends them once back online.
 */
public class OfflineSyncTest extends ScreenTestBase {

	@Test
	public void offlineChangesAreQueuedCountedAndSyncedInOrderWithTheReceiptFirst() throws Exception {
		String email = signUp();
		service().createCustomer(params("customerType", "c", "companyName", "Acme Ab"));
		Activity timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		// The customer list is already open, so everything from here on runs against screens
		// loaded while online.
		online(false);

		// Deleting offline only shows an alert and queues nothing: the final count of 7 leaves it
		// out, and the database still holds two customers at the end.
		rowButton(customers, "Acme Ab", R.id.im_delete);
		assertEquals(string(customers, R.string.alert_offline_delete), alertMessage());
		ShadowDialog.getLatestDialog().dismiss();
		rowButton(customers, "Acme Ab", R.id.im_edit);
		Activity form = next(customers);
		type(form, R.id.etCname, "Acme Group");
		saveOffline(form);
		click(customers, R.id.im_r2);
		form = next(customers);
		type(form, R.id.etCname, "Beta Oy");
		saveOffline(form);

		clickText(customers, "Acme Ab");
		Activity projects = next(customers);
		click(projects, R.id.im_r1);
		Activity project = next(projects);
		type(project, R.id.etProjectName, "Site work");
		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etTitle, "Digging");
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.im_r1);
		// The task form's result goes back to the project form, which has to be in front again
		// before it can be saved.
		result(project, task);
		saveOffline(project);
		click(projects, R.id.ll_product);
		click(projects, R.id.im_r1);
		Activity product = next(projects);
		type(product, R.id.etName, "Gravel");
		type(product, R.id.etPrice, "10");
		saveOffline(product);
		back(projects);

		// The customer list's result returns to the timer, so the timer has Acme Ab chosen before
		// it is started.
		result(timer, customers);
		click(timer, R.id.btStartTimer);
		// Advances the main looper by 20 minutes between starting and stopping the timer, so the
		// stopped timer has run time to save as an event.
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		click(timer, R.id.btStartTimer);
		click(timer, R.id.btSave);
		Activity event = next(timer);
		type(event, R.id.tvprice, "50");
		type(event, R.id.etDesc, "Digging work");
		saveOffline(event);

		Activity expenses = drawer(dashboard, 4);
		click(expenses, R.id.im_r2);
		// The controller is kept because the expense screen recreates itself when the gallery
		// result arrives, and expense.get() then returns the new instance.
		ActivityController<? extends Activity> expense = controller(next(expenses));
		type(expense.get(), R.id.etPaidAmount, "50");
		click(expense.get(), R.id.ll_account);
		pick("Meals");
		type(expense.get(), R.id.etSeller, "Cafe");
		receiptFromGallery(expense, 300, 400);
		File receipt = cropReceipt(expense);
		saveOffline(expense.get());

		Activity trips = drawer(dashboard, 5);
		click(trips, R.id.im_r2);
		Activity trip = next(trips);
		type(trip, R.id.etRoute, "Home-Site");
		type(trip, R.id.etDistance, "42");
		saveOffline(trip);

		ListView menu = (ListView) dashboard.findViewById(R.id.left_drawer);
		// Row 6 of the drawer is the row drawer(dashboard, 6) opens. The 7 traces as the customer
		// update, Beta Oy, the project, the product, the timer's event, the expense and the trip;
		// the offline delete adds nothing.
		assertEquals("7", ((TextView) menu.getAdapter().getView(6, null, menu).findViewById(R.id.tv_offlineCount)).getText());
		Activity settings = drawer(dashboard, 6);
		assertEquals("7 changes are waiting to be synced. Tap here to sync.", text(settings, R.id.offline_txt));
		click(settings, R.id.offline_txt_layout);
		// Tapping the banner while still offline only shows the sync alert and sends nothing,
		// which the next check confirms.
		assertEquals(string(settings, R.string.alert_sync_data), alertMessage());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(1, STAND_IN.items(email, "log").size());

		online(true);
		// The Sync button on Settings sends the queue; the log must list the changes in the order
		// they were made.
		click(settings, R.id.im_r1);
		List<String> log = new ArrayList<String>();
		STAND_IN.items(email, "log").forEach(entry -> log.add(entry.path("translation").asText()));
		assertEquals(List.of("Customer Acme Ab created", "Customer Acme Group updated", "Customer Beta Oy created",
				"Project Site work created", "Product Gravel created", "Item Digging work created", "Expense Cafe created",
				"Mileage Home-Site created"), log);
		JsonNode file = STAND_IN.items(email, "file").get(0);
		JsonNode sent = STAND_IN.items(email, "expense").get(0);
		assertEquals(file.path("id").asText(), sent.path("attachment").path("id").asText());
		// The receipt file gets the lower id, so it was stored before the expense that points to
		// it.
		assertTrue(file.path("id").asLong() < sent.path("id").asLong());
		assertArrayEquals(Files.readAllBytes(receipt.toPath()), file.path("data").binaryValue());

		ZDatabaseManager db = ZDatabaseManager.getInstance();
		// An empty queue also hides the Settings banner, as the next check shows.
		assertTrue(db.getOfflineAPI().isEmpty());
		assertEquals(View.GONE, settings.findViewById(R.id.offline_txt_layout).getVisibility());
		assertEquals("Acme Group", db.getAllcustomerLists().get(0).getCompanyName());
		// Two customers remain, Acme Ab renamed to Acme Group and Beta Oy, plus one each of
		// project, product, event, expense and mileage.
		assertEquals(List.of(2, 1, 1, 1, 1, 1), List.of(db.getAllcustomerLists().size(), db.getAllProjectLists().size(),
				db.getProductLists().size(), db.getAllEvents().size(), db.getExpenses().size(), db.getMileages().size()));
	}

	@Test
	public void aTaskNotBilledStaysSoThroughTasksAddedOffline() throws Exception {
		String email = signUp();
		String acme = idOf(service().createCustomer(params("customerType", "c", "companyName", "Acme Ab")));
		// The only task is created with billable false, which the sync must not change.
		service().createProject(params("customer.id", acme, "description", "Barn", "status", "ACTIVE", "allowProducts",
				"false", "tasks[0].description", "Travel", "tasks[0].unit", "h", "tasks[0].unitPrice", "20",
				"tasks[0].vatPct", "0.24", "tasks[0].billable", "false"));
		Activity timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		clickText(customers, "Acme Ab");
		Activity projects = next(customers);
		online(false);

		rowButton(projects, "Barn", R.id.im_edit);
		Activity project = next(projects);
		click(project, R.id.btViewTask);
		Activity tasks = next(project);
		// Two tasks are added offline from the task list of the stored project; each save goes
		// through the "saved offline" alert.
		for (String name : List.of("Doors", "Windows")) {
			click(tasks, R.id.im_r2);
			Activity task = next(tasks);
			type(task, R.id.etTitle, name);
			type(task, R.id.etUnitprice, "30");
			saveOffline(task);
			back(tasks);
		}
		// The task list is finished directly so that the project form is the screen brought back
		// to the front.
		tasks.finish();
		back(project);
		online(true);
		// Sync is tapped on the Settings screen the drawer opens, now online.
		click(drawer(dashboard, 6), R.id.im_r1);

		assertTrue(ZDatabaseManager.getInstance().getOfflineAPI().isEmpty());
		List<String> billed = new ArrayList<String>();
		STAND_IN.items(email, "project").get(0).path("tasks")
				.forEach(t -> billed.add(t.path("description").asText() + " " + t.path("billable").asText()));
		// A task added offline comes through as billable, while Travel keeps false.
		assertTrue(billed.contains("Windows true"));
		assertTrue(billed.contains("Travel false"));
	}

	@Test
	public void startingAgainWithNoConnectionKeepsTheVehiclesForATripSavedOffline() throws Exception {
		signUp();
		Activity trips = drawer(dashboard, 5);
		online(false);
		serverReachable(false);
		try {
			// The landing screen is started anew and the screen it goes on to is opened, as when
			// the app is launched again with no connection.
			open(shadowOf(start(ZLandingPageActivity.class)).getNextStartedActivity());
			click(trips, R.id.im_r2);
			Activity trip = next(trips);
			// The trip form still offers the vehicle fetched while online.
			assertEquals("Own car", text(trip, R.id.tvVehicleType));
			type(trip, R.id.etRoute, "Home-Site");
			type(trip, R.id.etDistance, "42");
			saveOffline(trip);
		} finally {
			// Restored in finally, so a failing assertion still leaves the route and the
			// connection as the other tests expect them.
			serverReachable(true);
			online(true);
		}
	}

	@Test
	public void syncTappedTwiceLeavesNoProgressDialogShowing() {
		signUp();
		Activity settings = drawer(dashboard, 6);
		// the second tap comes before the first sync's fetches are back
		settings.findViewById(R.id.im_r1).performClick();
		// Tapped again with no settle() in between, so both syncs are under way at once.
		settings.findViewById(R.id.im_r1).performClick();
		settle();

		// Every dialog shown during the test is checked, so a progress dialog left open by either
		// sync fails the test.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ZCustomProgressDailogue && dialog.isShowing());
	}

	/** Taps the form's tick and closes the "saved offline" alert, which closes the form. */
	private static void saveOffline(Activity form) {
		// The tick is the form's save button.
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_data_saved_offline), alertMessage());
		// Confirming the alert is what closes the form, so isFinishing() is only true after it.
		confirm();
		assertTrue(form.isFinishing());
	}
}
