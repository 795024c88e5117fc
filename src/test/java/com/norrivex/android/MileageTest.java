package com.norrivex.android;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZGPSService;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZMileageActivity;
import com.norrivex.android.views.ZMileageListActivity;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MileageTest extends ScreenTestBase {

	private static final LocalDate TODAY = LocalDate.now();

	private String email;
	private ActivityController<ZDashboardActivity> dash;
	private ActivityController<ZMileageListActivity> list;

	/** Signs up, then opens the mileage list from the dashboard tile. */
	private void openList() {
		email = signUp();
		Application app = RuntimeEnvironment.getApplication();
		dash = Robolectric.buildActivity(ZDashboardActivity.class,
				new Intent(app, ZDashboardActivity.class).putExtra("from", "Signup")).setup();
		settle();
		click(dash.get(), R.id.ll_dash_mileage);
		dash.pause();
		list = Robolectric.buildActivity(ZMileageListActivity.class, shadowOf(dash.get()).getNextStartedActivity()).setup();
		settle();
	}

	private ZMileageActivity form(Intent intent) {
		list.pause();
		ZMileageActivity form = Robolectric.buildActivity(ZMileageActivity.class, intent).setup().get();
		settle();
		return form;
	}

	private ZMileageActivity newTrip() {
		click(list.get(), R.id.im_r2);
		return form(shadowOf(list.get()).getNextStartedActivity());
	}

	private ZMileageActivity openRow(int row) {
		listView().performItemClick(null, row + listView().getHeaderViewsCount(), 0);
		return form(shadowOf(list.get()).getNextStartedActivity());
	}

	/** Ticks the form and is back on the list. */
	private void save(ZMileageActivity form) {
		click(form, R.id.im_r1);
		assertTrue(form.isFinishing());
		list.resume();
		settle();
	}

	private void trip(LocalDate date, String route, String km) {
		ZMileageActivity form = newTrip();
		pickDate(form, date);
		type(form, R.id.etRoute, route);
		type(form, R.id.etDistance, km);
		save(form);
	}

	private static void pickDate(ZMileageActivity form, LocalDate date) {
		click(form, R.id.ll_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps a field that offers a list dialog and the item at the given place. */
	private static void choose(ZMileageActivity form, int field, int item) {
		click(form, field);
		FrameLayout box = (FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_container);
		((ListView) box.getChildAt(0)).performItemClick(null, item, 0);
		settle();
	}

	private ListView listView() {
		return ((PullToRefreshListView) list.get().findViewById(R.id.lvTimesheet)).getRefreshableView();
	}

	/** The rows shown, as "route date km total". */
	private List<String> rows() {
		ListView lv = listView();
		List<String> rows = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String text = "";
			for (int id : new int[] { R.id.tv_title, R.id.tv_date, R.id.tv_totalunit, R.id.tv_totalprice })
				text += " " + ((TextView) row.findViewById(id)).getText();
			rows.add(text.trim());
		}
		return rows;
	}

	private static String row(String route, LocalDate date, String km, String total) {
		return route + " " + date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())) + " " + km
				+ " km " + total + " €";
	}

	private JsonNode sent() {
		List<JsonNode> items = STAND_IN.items(email, "mileage");
		assertEquals(1, items.size());
		return items.get(0);
	}

	@Test
	public void listFiltersTripsWithTotalsSearchesAndRefreshes() {
		openList();
		LocalDate weekStart = TODAY.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1);
		LocalDate[] dates = { TODAY, weekStart, TODAY.withDayOfYear(1), TODAY.minusYears(1) };
		for (int i = 0; i < dates.length; i++)
			trip(dates[i], "Trip " + i, "1" + i);
		IcsSpinner filter = (IcsSpinner) list.get().findViewById(R.id.sp_actionbar);
		for (int f = 0; f < 5; f++) {
			filter.setSelection(f);
			settle();
			List<String> expected = new ArrayList<String>();
			int km = 0;
			for (int i = 0; i < dates.length; i++) {
				LocalDate d = dates[i];
				if (f == 0 || f == 1 && d.equals(TODAY) || f == 2 && !d.isBefore(weekStart)
						|| f == 3 && YearMonth.from(d).equals(YearMonth.from(TODAY)) || f == 4 && d.getYear() == TODAY.getYear()) {
					expected.add(row("Trip " + i, d, "1" + i + ".00", String.format(Locale.US, "%.2f", (10 + i) * 0.43)));
					km += 10 + i;
				}
			}
			List<String> shown = rows();
			Collections.sort(shown);
			assertEquals("filter " + f, expected, shown);
			assertEquals(": " + km + ".00", text(list.get(), R.id.tv_totalKms));
		}
		filter.setSelection(0);
		settle();
		assertEquals(":  19.78 €", text(list.get(), R.id.tv_totalRate));

		click(list.get(), R.id.im_r1);
		type(list.get(), R.id.et_search, "Trip 2");
		assertEquals(List.of(row("Trip 2", dates[2], "12.00", "5.16")), rows());
		click(list.get(), R.id.clear_search_image);

		// the trips are gone from the phone; pulling the list down fetches them again
		ZDatabaseManager.getInstance().wipeTableData(MileagePOJO.Mileage.class);
		filter.setSelection(1);
		settle();
		filter.setSelection(0);
		settle();
		assertEquals(0, rows().size());
		View pull = list.get().findViewById(R.id.lvTimesheet);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] ys = { 10, 40, 50, 900, 900 };
		for (int i = 0; i < actions.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		settle();
		assertEquals(4, rows().size());
	}

	@Test
	public void createsTripWithVehiclePassengersOdometerAndCountsItOnDashboard() {
		openList();
		ZMileageActivity form = newTrip();
		assertEquals("Own car", text(form, R.id.tvVehicleType));
		assertEquals("0.43", text(form, R.id.etPrice));
		choose(form, R.id.ll_vehicle, 1);
		assertEquals("Motorcycle", text(form, R.id.tvVehicleType));
		assertEquals("0.30", text(form, R.id.etPrice));
		choose(form, R.id.ll_vehicle, 0);
		choose(form, R.id.ll_passengers, 2);
		assertEquals("0.49", text(form, R.id.etPrice));
		click(form, R.id.cbOdometer);
		// the odometer leaves the GPS service alone
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		type(form, R.id.etStart, "1200");
		type(form, R.id.etEnd, "1245");
		assertEquals("45.00", text(form, R.id.etDistance));
		assertEquals("22.05", text(form, R.id.etTotal));
		type(form, R.id.etRoute, "Home - Client");
		type(form, R.id.etDesc, "Site visit");
		save(form);

		JsonNode trip = sent();
		assertEquals("CAR 2 1200 1245 Site visit false", trip.get("vehicle").asText() + " " + trip.get("passengers").asText()
				+ " " + trip.get("startMlg").asText() + " " + trip.get("endMlg").asText() + " "
				+ trip.get("description").asText() + " " + trip.get("billCustomer").asText());
		assertEquals(List.of(row("Home - Client", TODAY, "45.00", "22.05")), rows());
		list.pause();
		dash.resume();
		settle();
		assertEquals("45.0 km", text(dash.get(), R.id.tv_dash_mileage));
	}

	@Test
	public void createsTripBilledToCustomer() {
		openList();
		ZMileageActivity form = newTrip();
		click(form, R.id.cbinvoice);
		click(form, R.id.etCustomer);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		ActivityController<ZChooseCustomerActivity> chooser = Robolectric.buildActivity(ZChooseCustomerActivity.class, pick).setup();
		settle();
		click(chooser.get(), R.id.im_r2);
		ZCustomerActivity customer = start(ZCustomerActivity.class);
		type(customer, R.id.etCname, "Globex");
		click(customer, R.id.im_r1);
		chooser.pause().resume();
		settle();
		clickText(chooser.get(), "Globex");
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, null);
		settle();
		assertEquals("Globex", text(form, R.id.etCustomer));
		type(form, R.id.etRoute, "To Globex");
		type(form, R.id.etDistance, "20");
		save(form);

		JsonNode trip = sent();
		assertTrue(trip.get("billCustomer").asBoolean());
		assertEquals("Globex 8.60", trip.path("customer").path("companyName").asText() + " " + trip.get("invoicingTotal").asText());
		assertEquals(List.of(row("To Globex", TODAY, "20.00", "8.60")), rows());
	}

	@Test
	public void refusesZeroDistanceEmptyRouteAndDateWithoutVehicle() {
		openList();
		ZMileageActivity form = newTrip();
		type(form, R.id.etRoute, "Somewhere");
		type(form, R.id.etDistance, "0.00");
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_distance), alertMessage());

		type(form, R.id.etDistance, "5");
		type(form, R.id.etRoute, " ");
		click(form, R.id.im_r1);
		assertNotNull(((TextView) form.findViewById(R.id.etRoute)).getError());

		type(form, R.id.etRoute, "Somewhere");
		pickDate(form, TODAY.minusYears(3));
		assertEquals("No Vehicle Available", text(form, R.id.tvVehicleType));
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_vehicle_year_error), alertMessage());
		assertFalse(form.isFinishing());
		assertTrue(STAND_IN.items(email, "mileage").isEmpty());
	}

	@Test
	public void changingTheDateKeepsTheVehicleRate() {
		openList();
		ZMileageActivity form = newTrip();
		choose(form, R.id.ll_passengers, 2);
		pickDate(form, TODAY.minusMonths(2));
		assertEquals("Own car", text(form, R.id.tvVehicleType));
		assertEquals("0.49", text(form, R.id.etPrice));
	}

	@Test
	public void computesRateFromPassengersAndTotalWithOneKilometreMinimum() {
		openList();
		ZMileageActivity form = newTrip();
		choose(form, R.id.ll_passengers, 5);
		assertEquals("0.58", text(form, R.id.etPrice));
		type(form, R.id.etDistance, "12,5");
		assertEquals("7.25", text(form, R.id.etTotal));
		// no extra per passenger for this vehicle
		choose(form, R.id.ll_vehicle, 1);
		assertEquals("0.30", text(form, R.id.etPrice));
		assertEquals("3.75", text(form, R.id.etTotal));
		type(form, R.id.etDistance, "0.4");
		assertEquals("0.30", text(form, R.id.etTotal));
		type(form, R.id.etRoute, "Short hop");
		save(form);
		assertEquals("1 0.30 MOTORCYCLE", sent().get("distance").asText() + " " + sent().get("total").asText() + " "
				+ sent().get("vehicle").asText());
	}

	@Test
	public void measuresTripWithGps() {
		openList();
		ZMileageActivity form = newTrip();
		Application app = RuntimeEnvironment.getApplication();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ZGPSService service = Robolectric.buildService(ZGPSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZGPSService.class), service.onBind(null));
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(form, R.id.imLocation);
		assertEquals(string(form, R.string.alert_gps_enable), alertMessage());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(form, R.id.imLocation);
		for (int i = 0; i < 20 && !ZGPSService.isMeasuring; i++)
			settle();
		assertTrue(form.findViewById(R.id.imLocation).isSelected());
		String[] shown = { "0", "1.11", "2.23" };
		for (int i = 0; i < shown.length; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(60.17 + i * 0.01);
			fix.setLongitude(24.94);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(gps).simulateLocation(fix);
			settle();
			assertEquals(shown[i], text(form, R.id.etDistance));
		}
		click(form, R.id.imLocation);
		assertFalse(ZGPSService.isMeasuring);
		assertFalse(form.findViewById(R.id.imLocation).isSelected());
		assertEquals("0.96", text(form, R.id.etTotal));
		type(form, R.id.etRoute, "Measured");
		save(form);
		assertEquals("2.23", sent().get("distance").asText());
	}

	@Test
	public void editsTripAndDeletesItAfterConfirming() {
		openList();
		trip(TODAY, "Old route", "10");
		ZMileageActivity form = openRow(0);
		assertEquals("Old route", text(form, R.id.etRoute));
		type(form, R.id.etRoute, "New route");
		save(form);
		assertEquals("New route", sent().get("route").asText());
		assertEquals(List.of(row("New route", TODAY, "10.00", "4.30")), rows());

		form = openRow(0);
		click(form, R.id.im_r2);
		assertEquals(string(form, R.string.alert_mileage_delete), alertMessage());
		clickDialogButton(R.id.custom_alert_right_button);
		assertFalse(form.isFinishing());
		click(form, R.id.im_r2);
		clickDialogButton(R.id.custom_alert_left_button);
		assertTrue(form.isFinishing());
		assertTrue(STAND_IN.items(email, "mileage").isEmpty());
		list.resume();
		settle();
		assertEquals(0, rows().size());
	}

	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}
}
