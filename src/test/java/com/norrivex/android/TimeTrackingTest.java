/*
 * Exercises the timer, manual events and the timesheet end to end through the screens. run
 * advances the main looper's clock, so the timer ticks without real waiting. Helpers chain
 * screens: choose builds any missing customer, project, task and product through the chooser
 * forms. addEvent and timeAndSave save an event and return the timesheet shown next, and rows,
 * list and wheel read back what the screens display. Saved data is checked through STAND_IN.items
 * for the email the @Before stores, and the timesheet's grouping is chosen with select by index.
 */
package com.norrivex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZTimesheetDetails;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer, events and the timesheet, driven through the app's screens against the stand-in.
 */
public class TimeTrackingTest extends ScreenTestBase {

	/**
	 * The account's email, the key under which STAND_IN.items looks up what was saved.
	 */
	private String email;

	@Before
	public void signUpFirst() {
		email = signUp();
	}

	@Test
	public void timerTimesATaskWithPauseAndSavesItToTheTimesheet() {
		Activity timer = drawer(dashboard, 1);
		// Clicking btStartTimer with nothing chosen opens the customer chooser, which choose then
		// fills.
		choose(timer, R.id.btStartTimer, "Globex", "Site", null);
		assertEquals("Globex Site Work", text(timer, R.id.etCompany) + " " + text(timer, R.id.etProject) + " "
				+ text(timer, R.id.etTask));

		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofMinutes(10));
		// The wheel's arc follows the seconds at 6 degrees each, a full circle on a whole minute:
		// 10:00 gives 360, and later 20 seconds give 120.
		assertEquals("00:10:00 360", wheel(timer));
		timer.findViewById(R.id.btStartTimer).performClick();
		// These 5 minutes pass while paused and are not counted: 10:00 plus 57:20 gives 01:07:20.
		run(Duration.ofMinutes(5));
		timer.findViewById(R.id.btResume).performClick();
		run(Duration.ofSeconds(57 * 60 + 20));
		assertEquals("01:07:20 120", wheel(timer));
		timer.findViewById(R.id.btStartTimer).performClick();
		click(timer, R.id.btSave);

		Activity event = next(timer);
		// 01:07:20 is rounded up to the next quarter hour, 75 minutes, so the event holds 1.25 h
		// at the task's price of 40.
		assertEquals("1.25 h 40", text(event, R.id.etqty) + " " + text(event, R.id.tvUnitholder) + " "
				+ text(event, R.id.tvprice));
		click(event, R.id.im_r1);
		Activity sheet = next(event);
		assertEquals("timesheet", sheet.getIntent().getStringExtra("type"));
		select(sheet, 0);
		// 1.25 h times 40 gives the 50.00 € row.
		assertEquals(List.of("1 Site Globex 1.25 h 50.00 €"), rows(sheet));
		assertEquals("1.25", STAND_IN.items(email, "event").get(0).path("qty").asText());

		back(dashboard);
		// The dashboard shows the same 1.25 h as hours and minutes, 1:15.
		assertEquals("1:15 h", text(dashboard, R.id.tv_dash_trackedtime));
	}

	@Test
	public void timerRoundsTheTimeUpToTheSettingsInterval() {
		Activity timer = drawer(dashboard, 1);
		// 67:20 rounded up with each of the first three intervals of the picker: to a quarter, a
		// half and a whole hour.
		String[] hours = { "1.25", "1.50", "2.00" };
		for (int interval = 0; interval < 3; interval++) {
			Activity settings = drawer(timer, 6);
			click(settings, R.id.timer_values);
			pick(interval);
			((ZSettingsActivity) settings).saveSettingsHandler(null);
			timer = drawer(settings, 1);
			choose(timer, R.id.etCompany, "Globex", null, null);
			timer.findViewById(R.id.btStartTimer).performClick();
			run(Duration.ofSeconds(67 * 60 + 20));
			timer.findViewById(R.id.btStartTimer).performClick();
			click(timer, R.id.btSave);
			Activity event = next(timer);
			assertEquals(hours[interval], text(event, R.id.etqty));
			// Going back from the unsaved event leads to a timer screen again, which the next
			// round uses.
			event.onBackPressed();
			timer = next(event);
		}
	}

	@Test
	public void timerLeftWhileRunningStopsTicking() {
		Activity timer = drawer(dashboard, 1);
		choose(timer, R.id.etCompany, "Globex", null, null);
		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofSeconds(5));
		timer.onBackPressed();
		assertTrue(timer.isFinishing());
		// Drives the finished timer through pause, stop and destroy; a minute more on the clock
		// must then leave the wheel at 5 seconds, 30 degrees.
		controller(timer).pause().stop().destroy();
		run(Duration.ofMinutes(1));
		assertEquals("00:00:05 30", wheel(timer));
	}

	@Test
	public void pausedTimerKeepsItsSelectionThroughTheBackgroundAResumeAndARecreation() {
		Activity timer = drawer(dashboard, 1);
		choose(timer, R.id.btStartTimer, "Globex", "Site", null);
		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofMinutes(10));
		timer.findViewById(R.id.btStartTimer).performClick();
		// The paused timer goes to the background and returns before resuming.
		back(timer);
		timer.findViewById(R.id.btResume).performClick();
		run(Duration.ofSeconds(57 * 60 + 20));
		// The activity is rebuilt while the timer runs; settle lets it reload its selection.
		timer = controller(timer).recreate().get();
		settle();
		assertEquals("Globex Site Work", text(timer, R.id.etCompany) + " " + text(timer, R.id.etProject) + " "
				+ text(timer, R.id.etTask));
		timer.findViewById(R.id.btStartTimer).performClick();
		click(timer, R.id.btSave);
		Activity event = next(timer);
		// 10:00 plus 57:20 again, so the same 1.25 h as in the first test.
		assertEquals("Globex Site Work 1.25", text(event, R.id.tvCname) + " " + text(event, R.id.tvProject) + " "
				+ text(event, R.id.tvTask) + " " + text(event, R.id.etqty));
	}

	@Test
	public void entriesOfATaskOrProductWithoutUnitAreSavedAndListed() throws Exception {
		String customer = idOf(service().createCustomer(params("companyName", "Initech", "customerType", "c")));
		// allowProducts false makes this project hold only the task.
		service().createProject(params("customer.id", customer, "description", "Site", "status", "ACTIVE",
				"allowProducts", "false", "tasks[0].description", "Work", "tasks[0].unitPrice", "40",
				"tasks[0].vatPct", "0.24"));
		service().createProduct(params("name", "Bolt", "defField", "price", "price", "5", "vatPct", "0.24", "total",
				"6.20"), false);
		Activity timer = drawer(dashboard, 1);
		Activity customers = pickCustomer(timer, "Initech");
		Activity projects = next(customers);
		clickText(projects, "Site");
		clickText(next(projects), "Work");
		result(timer, customers);
		Activity sheet = timeAndSave(timer, Duration.ofMinutes(30));
		assertEquals("timesheet", sheet.getIntent().getStringExtra("type"));

		timer = drawer(sheet, 1);
		customers = pickCustomer(timer, "Initech");
		projects = next(customers);
		// The chooser's product tab; a product's event is listed under "others" rather than the
		// timesheet.
		click(projects, R.id.ll_product);
		clickText(projects, "Bolt");
		result(timer, customers);
		sheet = timeAndSave(timer, Duration.ofMinutes(30));
		assertEquals("others", sheet.getIntent().getStringExtra("type"));
		assertEquals(2, STAND_IN.items(email, "event").size());
	}

	@Test
	public void manualEventIsListedUnderTimesheetOrOtherItemsByItsUnit() {
		Activity sheet = drawer(dashboard, 3);
		// Unit row 1 is not hours, so the event goes to "others"; 4 times 12,50, written with a
		// decimal comma, gives 50.00 €.
		sheet = addEvent(sheet, "Initech", "4", "12,50", 1, 2024, 3, 5);
		assertEquals("others", sheet.getIntent().getStringExtra("type"));
		assertEquals(List.of("1 Mar-2024 5.3.2024 50.00 €"), rows(sheet));
		// Unit row 0 is h: 1,5 times 20 gives 1.50 h and 30.00 €, listed under the timesheet.
		sheet = addEvent(sheet, "Initech", "1,5", "20", 0, 2024, 3, 6);
		assertEquals("timesheet", sheet.getIntent().getStringExtra("type"));
		assertEquals(List.of("1 Mar-2024 6.3.2024 1.50 h 30.00 €"), rows(sheet));
		assertEquals(2, STAND_IN.items(email, "event").size());
	}

	@Test
	public void eventWithoutCustomerQuantityOrPriceIsRefused() {
		Activity sheet = drawer(dashboard, 2);
		click(sheet, R.id.im_r2);
		Activity event = next(sheet);
		click(event, R.id.im_r1);
		// Saving without a customer only shows this alert.
		assertEquals(string(event, R.string.please_choose_customer), alertMessage());
		choose(event, R.id.tvCname, "Initech", null, null);
		type(event, R.id.tvprice, "20");
		// A price but no quantity yet; then a quantity with the price emptied. Neither save may
		// close the screen or reach the service.
		click(event, R.id.im_r1);
		type(event, R.id.etqty, "2");
		type(event, R.id.tvprice, "");
		click(event, R.id.im_r1);
		assertFalse(event.isFinishing());
		assertTrue(STAND_IN.items(email, "event").isEmpty());
	}

	@Test
	public void timesheetGroupsEventsWithTotalsSearchesAndOpensDetails() {
		Activity sheet = drawer(dashboard, 2);
		sheet = addEvent(sheet, "Alpha", "2", "10", 0, 2024, 3, 5);
		sheet = addEvent(sheet, "Alpha", "1.5", "20", 0, 2024, 3, 12);
		sheet = addEvent(sheet, "Beta", "3", "30", 0, 2024, 4, 2);
		// This event's unit is not hours, so it goes to "others" and is absent from every
		// timesheet grouping below; 4 times 5 gives its 20.00 €.
		Activity others = addEvent(sheet, "Beta", "4", "5", 1, 2024, 4, 2);
		select(others, 2);
		assertEquals(List.of("1 Beta 2.4.2024 20.00 €"), rows(others));
		sheet = drawer(others, 2);
		// Expected rows per grouping index: 0 and 1 list nothing for events without a project, 2
		// groups by customer, 3 by week from Sunday, 4 by month, 5 by year, 6 by day. Alpha's 2 h
		// at 10 and 1.5 h at 20 sum to 3.50 h and 50.00 €; with Beta's 90.00 € the year holds
		// 140.00 €.
		String[][] groups = { {}, {}, { "2 Alpha 5.3.2024 - 12.3.2024 3.50 h 50.00 €", "1 Beta 2.4.2024 3.00 h 90.00 €" },
				{ "1 31.3.2024 - 6.4.2024 2.4.2024 3.00 h 90.00 €", "1 10.3.2024 - 16.3.2024 12.3.2024 1.50 h 30.00 €",
						"1 3.3.2024 - 9.3.2024 5.3.2024 2.00 h 20.00 €" },
				{ "1 Apr-2024 2.4.2024 3.00 h 90.00 €", "2 Mar-2024 5.3.2024 - 12.3.2024 3.50 h 50.00 €" },
				{ "3 2024 5.3.2024 - 2.4.2024 6.50 h 140.00 €" },
				{ "1 2.4.2024 Tuesday 3.00 h 90.00 €", "1 12.3.2024 Tuesday 1.50 h 30.00 €",
						"1 5.3.2024 Tuesday 2.00 h 20.00 €" } };
		for (int by = 0; by < 7; by++) {
			select(sheet, by);
			assertEquals("by " + by, List.of(groups[by]), rows(sheet));
		}
		select(sheet, 2);
		assertEquals("6.50 h 140.00 €", text(sheet, R.id.tv_totalUnit) + " " + text(sheet, R.id.tv_totalPrice));
		// im_r1 on the timesheet opens the search field, where "Bet" narrows the rows to Beta.
		click(sheet, R.id.im_r1);
		type(sheet, R.id.et_search, "Bet");
		settle();
		assertEquals(List.of("1 Beta 2.4.2024 3.00 h 90.00 €"), rows(sheet));
		// Clearing the search reloads the list again; none of these loads may leave a cursor open.
		type(sheet, R.id.et_search, "");
		settle();
		assertEquals(0, cursorsLeftOpenByTheTimesheet());

		// Row 0 by customer is Alpha, whose details list its two events newest first with their
		// count, span and totals.
		Activity details = openRow(sheet, R.id.lvTimesheet, 0);
		assertEquals(List.of("12.3.2024 Alpha 1.50 h 30.00 €", "5.3.2024 Alpha 2.00 h 20.00 €"), rows(details));
		assertEquals("2 5.3.2024 - 12.3.2024 3.50 h 50.00 €", text(details, R.id.tv_count) + " "
				+ text(details, R.id.tv_date) + " " + text(details, R.id.tv_totalunit) + " "
				+ text(details, R.id.tv_totalprice));
	}

	@Test
	public void pullingTheTimesheetFetchesEventsSavedElsewhere() throws Exception {
		Activity sheet = addEvent(drawer(dashboard, 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		// Saved on the service directly, so the screen does not show it until a pull.
		service().createEvent(params("customer.id", STAND_IN.items(email, "customer").get(0).path("id").asText(), "qty",
				"3", "price", "10", "unit", "h", "description", "", "itemDate", "2024-03-07 00:00:00"));
		assertEquals(List.of("1 Mar-2024 5.3.2024 2.00 h 20.00 €"), rows(sheet));
		pull(sheet.findViewById(R.id.lvTimesheet));
		// After the pull the month holds both: 2 h at 10 and 3 h at 10 give 5.00 h and 50.00 €.
		assertEquals(List.of("2 Mar-2024 5.3.2024 - 7.3.2024 5.00 h 50.00 €"), rows(sheet));
	}

	@Test
	public void weekStartingOnMondayHoldsAnEventOnSunday() {
		Locale locale = Locale.getDefault();
		// The UK locale starts weeks on Monday; the previous default is put back in finally so
		// later tests keep theirs.
		Locale.setDefault(Locale.UK);
		try {
			// 10 March 2024 is a Sunday, which then ends the week of 4 to 10 March.
			Activity sheet = addEvent(drawer(dashboard, 2), "Alpha", "2", "10", 0, 2024, 3, 10);
			select(sheet, 3);
			assertEquals(List.of("4.3.2024 - 10.3.2024"), rows(list(sheet), R.id.tv_title));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void byCustomerEachRowOpensItsOwnEventsBesideACustomerWithoutType() throws Exception {
		Activity sheet = addEvent(drawer(dashboard, 2), "Beta", "3", "30", 0, 2024, 4, 2);
		// A customer created with no customerType.
		String untyped = idOf(service().createCustomer(params("companyName", "Alpha")));
		service().createEvent(params("customer.id", untyped, "qty", "2", "price", "10", "unit", "h", "description", "",
				"itemDate", "2024-03-05 00:00:00"));
		pull(sheet.findViewById(R.id.lvTimesheet));
		select(sheet, 2);
		// The untyped customer's row shows no name yet sorts first, and row 1, Beta, must open
		// only Beta's event.
		assertEquals(List.of("1 5.3.2024 2.00 h 20.00 €", "1 Beta 2.4.2024 3.00 h 90.00 €"), rows(sheet));
		Activity details = openRow(sheet, R.id.lvTimesheet, 1);
		assertEquals(List.of("2.4.2024 Beta 3.00 h 90.00 €"), rows(details));
	}

	@Test
	public void eventEditedFromItsDetailsIsSavedAndBackReturnsToTheDetails() {
		Activity sheet = addEvent(drawer(dashboard, 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		Activity details = openRow(sheet, R.id.lvTimesheet, 0);
		Activity edit = editFirst(details);
		assertEquals("Alpha 2.00 10", text(edit, R.id.tvCname) + " " + text(edit, R.id.etqty) + " "
				+ text(edit, R.id.tvprice));
		// the date can be typed, as its hint asks
		assertTrue(edit.findViewById(R.id.tvdate).onCheckIsTextEditor());
		// Back leaves the editor and keeps the details screen open beneath it.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertFalse(details.isFinishing());
		back(details);
		edit = editFirst(details);
		type(edit, R.id.etqty, "3");
		// Saving an edit closes the details screen too and shows the timesheet with 3 times 10,
		// 30.00 €.
		click(edit, R.id.im_r1);
		assertTrue(details.isFinishing());
		assertEquals(List.of("1 Mar-2024 5.3.2024 3.00 h 30.00 €"), rows(next(edit)));
		assertEquals("3", STAND_IN.items(email, "event").get(0).path("qty").asText());
	}

	@Test
	public void productPickedWhileEditingATaskEventBringsItsPrice() {
		Activity timer = drawer(dashboard, 1);
		choose(timer, R.id.etCompany, "Globex", "Site", "Bolt");
		// 3 minutes round up to 0.25 h; the project allows products because choose was given Bolt.
		Activity edit = editFirst(openRow(timeAndSave(timer, Duration.ofMinutes(3)), R.id.lvTimesheet, 0));
		click(edit, R.id.ll_Task);
		Activity chooser = next(edit);
		click(chooser, R.id.ll_product);
		clickText(chooser, "Bolt");
		result(edit, chooser);
		// Picking the product replaces the task and its price 40 with Bolt's 5, so the row shows
		// 0.25 h times 5, 1.25 €.
		assertEquals("Bolt 5", text(edit, R.id.tvTask) + " " + text(edit, R.id.tvprice));
		click(edit, R.id.im_r1);
		Activity sheet = next(edit);
		select(sheet, 0);
		assertEquals(List.of("1 Site Globex 0.25 h 1.25 €"), rows(sheet));
		assertEquals("5", STAND_IN.items(email, "event").get(0).path("price").asText());
	}

	@Test
	public void eventDeletedAfterConfirmingIsGone() {
		Activity sheet = addEvent(drawer(dashboard, 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		Activity details = openRow(sheet, R.id.lvTimesheet, 0);
		Activity edit = editFirst(details);
		click(edit, R.id.im_r2);
		// Delete asks first; the event is removed only through the dialog's delete button.
		assertEquals(string(edit, R.string.alert_delete_event_confirm), alertMessage());
		dialogButton(string(edit, R.string.delete));
		assertTrue(edit.isFinishing());
		assertTrue(STAND_IN.items(email, "event").isEmpty());
		back(details);
		assertTrue(details.isFinishing());
		back(sheet);
		assertEquals(List.of(), rows(sheet));
	}

	/**
	 * Opens the customer chooser with the given view, adds the company customer there unless it is
	 * listed, and picks it; then adds a project with an hourly task "Work" at 40 and picks the task,
	 * or with no project tracks to the customer only. A product, at 5, is added first and allowed
	 * in the project.
	 */
	private void choose(Activity caller, int view, String customer, String project, String product) {
		click(caller, view);
		Activity chooser = next(caller);
		// Adds the customer only when the chooser does not list it, so repeated calls with one
		// name reuse it.
		if (!shows(chooser, customer)) {
			click(chooser, R.id.im_r2);
			Activity form = next(chooser);
			type(form, R.id.etCname, customer);
			click(form, R.id.im_r1);
			// Back returns to the chooser, which then lists the new customer.
			back(chooser);
		}
		clickText(chooser, customer);
		Activity projects = next(chooser);
		if (product != null) {
			click(projects, R.id.ll_product);
			click(projects, R.id.im_r1);
			Activity form = next(projects);
			type(form, R.id.etName, product);
			type(form, R.id.etPrice, "5");
			click(form, R.id.im_r1);
			back(projects);
			// Back to the task tab, where the project and its task are chosen.
			click(projects, R.id.ll_task);
		}
		if (project == null) {
			// tap finds the clickable view around the text, which the text view itself may not be.
			tap(projects, string(projects, R.string.track_without_project));
		} else {
			click(projects, R.id.im_r1);
			Activity form = next(projects);
			type(form, R.id.etProjectName, project);
			((CheckBox) form.findViewById(R.id.cbAllowTrack)).setChecked(product != null);
			// cbAllowTrack, set just above, allows products in the project only when a product was
			// given.
			click(form, R.id.btAddTask);
			Activity task = next(form);
			type(task, R.id.etTitle, "Work");
			type(task, R.id.etUnitprice, "40");
			click(task, R.id.im_r1);
			// The task form's result goes back to the project form before the project is saved.
			result(form, task);
			click(form, R.id.im_r1);
			back(projects);
			clickText(projects, project);
			clickText(next(projects), "Work");
		}
		// Delivers the chooser's result, so the caller shows the selection.
		result(caller, chooser);
	}

	/**
	 * Adds an event for the customer only through the timesheet's new-event screen: the quantity,
	 * price, the unit at that row of the picker (0 is h) and the date. Returns the timesheet shown
	 * after saving.
	 */
	private Activity addEvent(Activity sheet, String customer, String qty, String price, int unit, int year,
			int month, int day) {
		click(sheet, R.id.im_r2);
		Activity event = next(sheet);
		choose(event, R.id.tvCname, customer, null, null);
		type(event, R.id.etqty, qty);
		type(event, R.id.tvprice, price);
		click(event, R.id.etUnit);
		// Any row other than 0 puts the event under "others", as the tests show with row 1.
		pick(unit);
		click(event, R.id.tvdate);
		// setDate answers the date dialog the click opened.
		setDate(LocalDate.of(year, month, day));
		click(event, R.id.im_r1);
		return next(event);
	}

	/** Opens the customer chooser from the timer and picks the customer there; returns the chooser. */
	private Activity pickCustomer(Activity timer, String customer) {
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		clickText(customers, customer);
		return customers;
	}

	/** Times the given time on the timer, saves it on the event screen and returns the timesheet shown. */
	private Activity timeAndSave(Activity timer, Duration time) {
		// The same button starts and then pauses; save is clicked only once the timer is paused.
		timer.findViewById(R.id.btStartTimer).performClick();
		run(time);
		timer.findViewById(R.id.btStartTimer).performClick();
		click(timer, R.id.btSave);
		Activity event = next(timer);
		click(event, R.id.im_r1);
		return next(event);
	}

	/** The database cursors that the timesheet opened for its list and never closed. */
	private static long cursorsLeftOpenByTheTimesheet() {
		// ShadowCloseGuard collects the errors CloseGuard reports for resources never closed;
		// distinct keeps each error once, and only those opened inside getAdapterData are counted.
		return ShadowCloseGuard.getErrors().stream().distinct().filter(e -> Arrays.stream(e.getStackTrace())
				.anyMatch(f -> f.getMethodName().equals("getAdapterData"))).count();
	}

	private Activity editFirst(Activity details) {
		ListView list = list(details);
		// The click handler sits on rl_content inside the row, so that view is clicked directly;
		// settle lets the editor start.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_content).performClick();
		settle();
		return next(details);
	}

	/** The text and progress in degrees the timer's wheel draws. */
	private static String wheel(Activity timer) {
		// A small bitmap is enough, as the shadow canvas records draw calls and the text and arc
		// are read from those records.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		timer.findViewById(R.id.timer).draw(canvas);
		// The first text drawn is the time; the second arc drawn is the progress, its sweep cut to
		// whole degrees.
		return shadowOf(canvas).getDrawnTextEvent(0).text + " " + (int) shadowOf(canvas).getDrawnArc(1).sweepAngle;
	}

	private static void run(Duration time) {
		// Runs every main-thread task due within the time and moves the clock on, so the timer
		// ticks as in that much real time.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The texts of each row of the screen's list. */
	private static List<String> rows(Activity screen) {
		return rows(list(screen));
	}

	private static ListView list(Activity screen) {
		// Details screens hold their events in a list with its own id; every other screen uses
		// lvTimesheet.
		return list(screen, screen instanceof ZTimesheetDetails ? R.id.lv_timesheetdetails : R.id.lvTimesheet);
	}

	/** Taps the view that shows the text, which the view handling the tap may hold. */
	private static void tap(Activity screen, String text) {
		View view = withText(screen.getWindow().getDecorView(), text).get(0);
		// Climbs parents until one has a click listener, as the text may sit in a child of the
		// view that takes the tap.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}
}
