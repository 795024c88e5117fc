package com.norrivex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.camera.CropImage;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.zervanttracker.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
		List<NameValuePair> acme = new ArrayList<NameValuePair>();
		acme.add(new BasicNameValuePair("customerType", "c"));
		acme.add(new BasicNameValuePair("companyName", "Acme Ab"));
		ZServiceFactory.getZTService(RuntimeEnvironment.getApplication()).createCustomer(acme);
		Activity dashboard = Robolectric.buildActivity(ZDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class).putExtra("from", "Signup"))
				.setup().get();
		settle();
		Activity timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		online(false);

		rowClick(customers, "Acme Ab", R.id.im_delete);
		assertEquals(string(customers, R.string.alert_offline_delete), alertMessage());
		ShadowDialog.getLatestDialog().dismiss();
		rowClick(customers, "Acme Ab", R.id.im_edit);
		Activity form = next(customers);
		type(form, R.id.etCname, "Acme Group");
		saveOffline(form);
		click(customers, R.id.im_r2);
		form = next(customers);
		type(form, R.id.etCname, "Beta Oy");
		saveOffline(form);

		clickText(customers, "Acme Ab");
		ActivityController<? extends Activity> chooser = controller(customers);
		Activity projects = chooser.get();
		click(projects, R.id.im_r1);
		Activity project = next(projects);
		type(project, R.id.etProjectName, "Site work");
		click(project, R.id.btAddTask);
		Activity task = next(project);
		type(task, R.id.etTitle, "Digging");
		type(task, R.id.etUnitprice, "40");
		click(task, R.id.im_r1);
		shadowOf(project).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
		saveOffline(project);
		click(projects, R.id.ll_product);
		click(projects, R.id.im_r1);
		Activity product = next(projects);
		type(product, R.id.etName, "Gravel");
		type(product, R.id.etPrice, "10");
		saveOffline(product);
		chooser.pause().resume();

		shadowOf(timer).receiveResult(customers.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		click(timer, R.id.btStartTimer);
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		click(timer, R.id.btStartTimer);
		click(timer, R.id.btSave);
		Activity event = next(timer);
		type(event, R.id.tvprice, "50");
		type(event, R.id.etDesc, "Digging work");
		saveOffline(event);

		Activity expenses = drawer(dashboard, 4);
		click(expenses, R.id.im_r2);
		ActivityController<ZExpenseActivity> expense = Robolectric.buildActivity(ZExpenseActivity.class,
				shadowOf(expenses).getNextStartedActivity()).setup();
		settle();
		type(expense.get(), R.id.etPaidAmount, "50");
		click(expense.get(), R.id.ll_account);
		pick("Meals");
		type(expense.get(), R.id.etSeller, "Cafe");
		File receipt = attachReceipt(expense);
		saveOffline(expense.get());

		Activity trips = drawer(dashboard, 5);
		click(trips, R.id.im_r2);
		Activity trip = next(trips);
		type(trip, R.id.etRoute, "Home-Site");
		type(trip, R.id.etDistance, "42");
		saveOffline(trip);

		ListView menu = (ListView) dashboard.findViewById(R.id.left_drawer);
		assertEquals("7", ((TextView) menu.getAdapter().getView(6, null, menu).findViewById(R.id.tv_offlineCount)).getText());
		Activity settings = drawer(dashboard, 6);
		assertEquals("7 changes are waiting to be synced. Tap here to sync.", text(settings, R.id.offline_txt));
		click(settings, R.id.offline_txt_layout);
		assertEquals(string(settings, R.string.alert_sync_data), alertMessage());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(1, STAND_IN.items(email, "log").size());

		online(true);
		click(settings, R.id.im_r1);
		List<String> log = new ArrayList<String>();
		STAND_IN.items(email, "log").forEach(entry -> log.add(entry.path("translation").asText()));
		assertEquals(List.of("Customer Acme Ab created", "Customer Acme Group updated", "Customer Beta Oy created",
				"Project Site work created", "Product Gravel created", "Item Digging work created", "Expense Cafe created",
				"Mileage Home-Site created"), log);
		JsonNode file = STAND_IN.items(email, "file").get(0);
		JsonNode sent = STAND_IN.items(email, "expense").get(0);
		assertEquals(file.path("id").asText(), sent.path("attachment").path("id").asText());
		assertTrue(file.path("id").asLong() < sent.path("id").asLong());
		assertArrayEquals(Files.readAllBytes(receipt.toPath()), file.path("data").binaryValue());

		ZDatabaseManager db = ZDatabaseManager.getInstance();
		assertTrue(db.getOfflineAPI().isEmpty());
		assertEquals(View.GONE, settings.findViewById(R.id.offline_txt_layout).getVisibility());
		assertEquals("Acme Group", db.getAllcustomerLists().get(0).getCompanyName());
		assertEquals(List.of(2, 1, 1, 1, 1, 1), List.of(db.getAllcustomerLists().size(), db.getAllProjectLists().size(),
				db.getProductLists().size(), db.getAllEvents().size(), db.getExpenses().size(), db.getMileages().size()));
	}

	/** Taps the form's tick and closes the "saved offline" alert, which closes the form. */
	private static void saveOffline(Activity form) {
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_data_saved_offline), alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
		assertTrue(form.isFinishing());
	}

	/** Picks an image from the gallery and crops it as the receipt; returns the cropped file. */
	private static File attachReceipt(ActivityController<ZExpenseActivity> expense) throws Exception {
		click(expense.get(), R.id.tvReceiptPath);
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
				string(expense.get(), R.string.from_gallery), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		settle();
		Intent gallery = shadowOf(expense.get()).getNextStartedActivityForResult().intent;
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(expense.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
		Intent crop = shadowOf(expense.get()).getNextStartedActivityForResult().intent;
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		settle();
		click(cropper, R.id.crop_save);
		shadowOf(expense.get()).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		settle();
		return new File(shadowOf(cropper).getResultIntent().getStringExtra("imagePath"));
	}

	private static void online(boolean up) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static Activity drawer(Activity from, int row) {
		((ListView) from.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		settle();
		return next(from);
	}

	/** Opens the screen the given one started last. */
	private static Activity next(Activity from) {
		return controller(from).get();
	}

	private static ActivityController<? extends Activity> controller(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			settle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the menu of the list row that shows the text and taps one of its buttons. */
	private static void rowClick(Activity screen, String text, int button) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (row.findViewById(R.id.im_menu) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.im_menu).performClick();
		row.findViewById(button).performClick();
		settle();
	}

	/** Taps the row of the dialog on top that shows the text. */
	private static void pick(String text) {
		ArrayList<View> found = new ArrayList<View>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		settle();
	}
}
