/*
 * Works the mileage list and trip form as a user would, then checks the rows, totals, dashboard
 * tile and the one trip the backend received. There is no per-test setup: each test must call
 * openList first. That call signs up and stores the email and list screen that newTrip, save, rows
 * and sent rely on. Trips come either from the form through trip or from the backend, fetched by
 * pulling the list. The expected prices fit 0.43 per km for the own car, 0.30 for a motorcycle,
 * and 0.03 more per car passenger.
 */
package com.norrivex.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZGPSService;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.views.ZMileageActivity;
import com.norrivex.android.views.ZMileageListActivity;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/**
	 * Read once at class load; every date in the tests is an offset from it.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private String email;
	private ZMileageListActivity list;

	/** Signs up, then opens the mileage list from the dashboard tile. */
	private void openList() {
		email = signUp();
		click(dashboard, R.id.ll_dash_mileage);
		list = next(dashboard);
	}

	private ZMileageActivity newTrip() {
		click(list, R.id.im_r2);
		return next(list);
	}

	/** Ticks the form and is back on the list. */
	private void save(ZMileageActivity form) {
		// The form must finish on save. back then returns to the list, so the next step reads
		// fresh rows.
		click(form, R.id.im_r1);
		assertTrue(form.isFinishing());
		back(list);
	}

	private void trip(LocalDate date, String route, String km) {
		// Vehicle and passengers stay at their defaults, so the trip is costed at 0.43 per km.
		ZMileageActivity form = newTrip();
		click(form, R.id.ll_date);
		setDate(date);
		type(form, R.id.etRoute, route);
		type(form, R.id.etDistance, km);
		save(form);
	}

	/** Taps a field that offers a list dialog and the item at the given place. */
	private static void choose(ZMileageActivity form, int field, int item) {
		click(form, field);
		// pick(int) chooses by position in the dialog's list. For passengers the position equals
		// the count, so position 2 is sent as 2.
		pick(item);
	}

	/** The rows shown, as "route date km total". */
	private List<String> rows() {
		return rows(list(list, R.id.lvTimesheet), R.id.tv_title, R.id.tv_date, R.id.tv_totalunit, R.id.tv_totalprice);
	}

	private static String row(String route, LocalDate date, String km, String total) {
		// Uses the default locale for the month abbreviation, as the list does. Distance is
		// followed by " km" and the total by " €".
		return route + " " + date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())) + " " + km
				+ " km " + total + " €";
	}

	private JsonNode sent() {
		// Fails unless exactly one mileage item was sent for this account, so an edit that adds a
		// second trip is caught.
		List<JsonNode> items = STAND_IN.items(email, "mileage");
		assertEquals(1, items.size());
		return items.get(0);
	}

	@Test
	public void listFiltersTripsWithTotalsSearchesAndRefreshes() {
		openList();
		// Day 1 of the default locale's week, which is Sunday or Monday depending on the locale.
		LocalDate weekStart = TODAY.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1);
		// Today, the start of this week, the first day of this year and a year back. Trip i gets
		// 10 + i km, so 10 to 13.
		LocalDate[] dates = { TODAY, weekStart, TODAY.withDayOfYear(1), TODAY.minusYears(1) };
		for (int i = 0; i < dates.length; i++)
			trip(dates[i], "Trip " + i, "1" + i);
		// Filter positions 0 to 4 are all, today, this week, this month and this year. The same
		// rules build the expected rows, and each trip that passes costs (10 + i) × 0.43.
		for (int f = 0; f < 5; f++) {
			select(list, f);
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
			// Sorted because the expected list is built in trip order and Trip 0 to Trip 3 sort
			// the same way; the screen's own order is not checked.
			Collections.sort(shown);
			assertEquals("filter " + f, expected, shown);
			assertEquals(": " + km + ".00", text(list, R.id.tv_totalKms));
		}
		select(list, 0);
		// All four trips: 46 km × 0.43 = 19.78.
		assertEquals(":  19.78 €", text(list, R.id.tv_totalRate));

		click(list, R.id.im_r1);
		type(list, R.id.et_search, "Trip 2");
		// Trip 2 is dated the first day of the year: 12 km × 0.43 = 5.16.
		assertEquals(List.of(row("Trip 2", dates[2], "12.00", "5.16")), rows());
		click(list, R.id.clear_search_image);

		// the trips are gone from the phone; pulling the list down fetches them again
		ZDatabaseManager.getInstance().wipeTableData(MileagePOJO.Mileage.class);
		// Switching to another filter and back makes the list reread the now empty phone data.
		select(list, 1);
		select(list, 0);
		assertEquals(0, rows().size());
		pull(list.findViewById(R.id.lvTimesheet));
		assertEquals(4, rows().size());
	}

	@Test
	public void createsTripWithVehiclePassengersOdometerAndCountsItOnDashboard() {
		openList();
		ZMileageActivity form = newTrip();
		// A new form starts with the own car at 0.43. Position 1 switches to motorcycle at 0.30,
		// and back on the car, 2 passengers raise the rate to 0.49.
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
		// The readings give 1245 − 1200 = 45 km, and 45 × 0.49 = 22.05.
		assertEquals("45.00", text(form, R.id.etDistance));
		assertEquals("22.05", text(form, R.id.etTotal));
		type(form, R.id.etRoute, "Home - Client");
		type(form, R.id.etDesc, "Site visit");
		save(form);

		JsonNode trip = sent();
		// Vehicle CAR, 2 passengers, both readings, the description and billing off, joined into
		// one line so they are compared at once.
		assertEquals("CAR 2 1200 1245 Site visit false", trip.get("vehicle").asText() + " " + trip.get("passengers").asText()
				+ " " + trip.get("startMlg").asText() + " " + trip.get("endMlg").asText() + " "
				+ trip.get("description").asText() + " " + trip.get("billCustomer").asText());
		assertEquals(List.of(row("Home - Client", TODAY, "45.00", "22.05")), rows());
		back(dashboard);
		// The dashboard shows the kilometres with one decimal.
		assertEquals("45.0 km", text(dashboard, R.id.tv_dash_mileage));
	}

	@Test
	public void createsTripBilledToCustomer() {
		openList();
		ZMileageActivity form = newTrip();
		click(form, R.id.cbinvoice);
		click(form, R.id.etCustomer);
		ZChooseCustomerActivity chooser = open(shadowOf(form).getNextStartedActivityForResult().intent);
		// On the chooser, im_r2 adds a customer; start picks up the ZCustomerActivity it opened.
		// After saving, the chooser lists the new name.
		click(chooser, R.id.im_r2);
		ZCustomerActivity customer = start(ZCustomerActivity.class);
		type(customer, R.id.etCname, "Globex");
		click(customer, R.id.im_r1);
		back(chooser);
		clickText(chooser, "Globex");
		result(form, chooser);
		assertEquals("Globex", text(form, R.id.etCustomer));
		type(form, R.id.etRoute, "To Globex");
		type(form, R.id.etDistance, "20");
		// the customer is invoiced at a price of its own
		assertEquals("0.43", text(form, R.id.etInvoicePrice));
		// Typed with a comma and sent as 0.50. The invoicing total is 20 × 0.50 = 10.00, while the
		// own total stays 20 × 0.43 = 8.60, which is also what the row shows.
		type(form, R.id.etInvoicePrice, "0,50");
		save(form);

		JsonNode trip = sent();
		assertTrue(trip.get("billCustomer").asBoolean());
		assertEquals("Globex 0.50 10.00 0.43 8.60", trip.path("customer").path("companyName").asText() + " "
				+ trip.get("invoicingUnitPrice").asText() + " " + trip.get("invoicingTotal").asText() + " "
				+ trip.get("unitPrice").asText() + " " + trip.get("total").asText());
		assertEquals(List.of(row("To Globex", TODAY, "20.00", "8.60")), rows());
	}

	@Test
	public void refusesZeroDistanceEmptyRouteAndDateWithoutVehicle() {
		openList();
		ZMileageActivity form = newTrip();
		type(form, R.id.etRoute, "Somewhere");
		// A distance of 0.00 gives an alert, and a route of one space marks the field with an
		// error. A date three years back finds no vehicle, so saving gives the vehicle-year alert;
		// nothing is sent and the form stays open.
		type(form, R.id.etDistance, "0.00");
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_distance), alertMessage());

		type(form, R.id.etDistance, "5");
		type(form, R.id.etRoute, " ");
		click(form, R.id.im_r1);
		assertNotNull(((TextView) form.findViewById(R.id.etRoute)).getError());

		type(form, R.id.etRoute, "Somewhere");
		click(form, R.id.ll_date);
		setDate(TODAY.minusYears(3));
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
		click(form, R.id.ll_date);
		// Two months back still finds the own car, and the 2-passenger rate of 0.49 survives the
		// date change.
		setDate(TODAY.minusMonths(2));
		assertEquals("Own car", text(form, R.id.tvVehicleType));
		assertEquals("0.49", text(form, R.id.etPrice));
	}

	@Test
	public void computesRateFromPassengersAndTotalWithOneKilometreMinimum() {
		openList();
		ZMileageActivity form = newTrip();
		// Position 5 means 5 passengers: 0.43 + 5 × 0.03 = 0.58, so 12.5 km costs 7.25.
		choose(form, R.id.ll_passengers, 5);
		assertEquals("0.58", text(form, R.id.etPrice));
		type(form, R.id.etDistance, "12,5");
		assertEquals("7.25", text(form, R.id.etTotal));
		// no extra per passenger for this vehicle
		choose(form, R.id.ll_vehicle, 1);
		// For the motorcycle, 12.5 × 0.30 = 3.75. At 0.4 km the total is still 0.30 and the sent
		// distance is 1, so a trip below one kilometre is charged and sent as one.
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
		// A real ZGPSService built by Robolectric is returned for the app's bindService calls, so
		// the form talks to its binder.
		ZGPSService service = Robolectric.buildService(ZGPSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZGPSService.class), service.onBind(null));
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(form, R.id.imLocation);
		assertEquals(string(form, R.string.alert_gps_enable), alertMessage());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(form, R.id.imLocation);
		// isMeasuring is a static flag of the service; settling up to 20 times gives measuring
		// time to start.
		for (int i = 0; i < 20 && !ZGPSService.isMeasuring; i++)
			settle();
		assertTrue(form.findViewById(R.id.imLocation).isSelected());
		// Each fix moves 0.01° north, about 1.11 km. The first fix only sets the start, so the
		// distance reads 0, then 1.11, then 2.23.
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
		// Stopping leaves 2.23 km: 2.23 × 0.43 = 0.9589, shown as 0.96.
		assertEquals("0.96", text(form, R.id.etTotal));
		type(form, R.id.etRoute, "Measured");
		save(form);
		assertEquals("2.23", sent().get("distance").asText());
	}

	@Test
	public void editingTripMadeElsewhereKeepsItsDayAndDecimalOdometerReadings() throws Exception {
		openList();
		LocalDate day = TODAY.minusDays(40);
		// Made at the backend with decimal odometer readings and a day 40 days back.
		service().createMileage(params("date", day + " 00:00:00", "route", "Depot - Site", "description", "",
				"distance", "50.25", "total", "21.61", "unitPrice", "0.43", "vehicle", "CAR", "passengers", "0",
				"startMlg", "1200.5", "endMlg", "1250.75", "billCustomer", "false"), false);
		pull(list.findViewById(R.id.lvTimesheet));
		// Position 0 shows every trip, whatever its date.
		select(list, 0);
		ZMileageActivity form = openRow(list, R.id.lvTimesheet, 0);
		// A trip with readings opens with the odometer box ticked and the decimal end reading kept
		// as sent.
		assertTrue(((CheckBox) form.findViewById(R.id.cbOdometer)).isChecked());
		assertEquals("1250.75", text(form, R.id.etEnd));
		type(form, R.id.etDesc, "Tools");
		save(form);
		// The date sent back is the original day at midnight, not the day of the edit.
		assertEquals(day + " 00:00:00 Tools", sent().get("date").asText() + " " + sent().get("description").asText());
	}

	@Test
	public void editsTripAndDeletesItAfterConfirming() {
		openList();
		trip(TODAY, "Old route", "10");
		// Tapping the row opens the stored trip for editing; sent then checks there is still
		// exactly one trip.
		ZMileageActivity form = openRow(list, R.id.lvTimesheet, 0);
		assertEquals("Old route", text(form, R.id.etRoute));
		type(form, R.id.etRoute, "New route");
		save(form);
		assertEquals("New route", sent().get("route").asText());
		// 10 km × 0.43 = 4.30.
		assertEquals(List.of(row("New route", TODAY, "10.00", "4.30")), rows());

		form = openRow(list, R.id.lvTimesheet, 0);
		// Deleting asks first. Cancel keeps the form open; confirming closes it and removes the
		// trip both at the backend and from the list.
		click(form, R.id.im_r2);
		assertEquals(string(form, R.string.alert_mileage_delete), alertMessage());
		dialogButton(string(form, R.string.cancel));
		assertFalse(form.isFinishing());
		click(form, R.id.im_r2);
		dialogButton(string(form, R.string.delete));
		assertTrue(form.isFinishing());
		assertTrue(STAND_IN.items(email, "mileage").isEmpty());
		back(list);
		assertEquals(0, rows().size());
	}
}
