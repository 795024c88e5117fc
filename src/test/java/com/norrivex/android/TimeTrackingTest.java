package com.norrivex.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZTimesheetDetails;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer, events and the timesheet, driven through the app's screens against the stand-in.
 */
public class TimeTrackingTest extends ScreenTestBase {

	private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
	private String email;

	@Test
	public void timerTimesATaskWithPauseAndSavesItToTheTimesheet() {
		Activity dashboard = dashboard();
		Activity timer = drawer(dashboard, 1);
		choose(timer, R.id.btStartTimer, "Globex", "Site", null);
		assertEquals("Globex Site Work", text(timer, R.id.etCompany) + " " + text(timer, R.id.etProject) + " "
				+ text(timer, R.id.etTask));

		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofMinutes(10));
		assertEquals("00:10:00 360", wheel(timer));
		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofMinutes(5));
		timer.findViewById(R.id.btResume).performClick();
		run(Duration.ofSeconds(57 * 60 + 20));
		assertEquals("01:07:20 120", wheel(timer));
		timer.findViewById(R.id.btStartTimer).performClick();
		click(timer, R.id.btSave);

		Activity event = next(timer);
		assertEquals("1.25 h 40", text(event, R.id.etqty) + " " + text(event, R.id.tvUnitholder) + " "
				+ text(event, R.id.tvprice));
		click(event, R.id.im_r1);
		Activity sheet = next(event);
		assertEquals("timesheet", sheet.getIntent().getStringExtra("type"));
		select(sheet, 0);
		assertEquals(List.of("1 Site Globex 1.25 h 50.00 €"), rows(sheet));
		assertEquals("1.25", STAND_IN.items(email, "event").get(0).path("qty").asText());

		resume(dashboard);
		assertEquals("1:15 h", text(dashboard, R.id.tv_dash_trackedtime));
	}

	@Test
	public void timerRoundsTheTimeUpToTheSettingsInterval() {
		Activity timer = drawer(dashboard(), 1);
		String[] hours = { "1.25", "1.50", "2.00" };
		for (int interval = 0; interval < 3; interval++) {
			Activity settings = drawer(timer, 6);
			click(settings, R.id.timer_values);
			pick(interval);
			timer = drawer(settings, 1);
			choose(timer, R.id.etCompany, "Globex", null, null);
			timer.findViewById(R.id.btStartTimer).performClick();
			run(Duration.ofSeconds(67 * 60 + 20));
			timer.findViewById(R.id.btStartTimer).performClick();
			click(timer, R.id.btSave);
			Activity event = next(timer);
			assertEquals(hours[interval], text(event, R.id.etqty));
			event.onBackPressed();
			timer = next(event);
		}
	}

	@Test
	public void manualEventIsListedUnderTimesheetOrOtherItemsByItsUnit() {
		Activity sheet = drawer(dashboard(), 3);
		sheet = addEvent(sheet, "Initech", "4", "12,50", 1, 2024, 3, 5);
		assertEquals("others", sheet.getIntent().getStringExtra("type"));
		assertEquals(List.of("1 Mar-2024 5.3.2024 50.00 €"), rows(sheet));
		sheet = addEvent(sheet, "Initech", "1,5", "20", 0, 2024, 3, 6);
		assertEquals("timesheet", sheet.getIntent().getStringExtra("type"));
		assertEquals(List.of("1 Mar-2024 6.3.2024 1.50 h 30.00 €"), rows(sheet));
		assertEquals(2, STAND_IN.items(email, "event").size());
	}

	@Test
	public void eventWithoutCustomerQuantityOrPriceIsRefused() {
		Activity sheet = drawer(dashboard(), 2);
		click(sheet, R.id.im_r2);
		Activity event = next(sheet);
		click(event, R.id.im_r1);
		assertEquals(string(event, R.string.please_choose_customer), alertMessage());
		choose(event, R.id.tvCname, "Initech", null, null);
		type(event, R.id.tvprice, "20");
		click(event, R.id.im_r1);
		type(event, R.id.etqty, "2");
		type(event, R.id.tvprice, "");
		click(event, R.id.im_r1);
		assertFalse(event.isFinishing());
		assertTrue(STAND_IN.items(email, "event").isEmpty());
	}

	@Test
	public void timesheetGroupsEventsWithTotalsSearchesAndOpensDetails() {
		Activity sheet = drawer(dashboard(), 2);
		sheet = addEvent(sheet, "Alpha", "2", "10", 0, 2024, 3, 5);
		sheet = addEvent(sheet, "Alpha", "1.5", "20", 0, 2024, 3, 12);
		sheet = addEvent(sheet, "Beta", "3", "30", 0, 2024, 4, 2);
		Activity others = addEvent(sheet, "Beta", "4", "5", 1, 2024, 4, 2);
		select(others, 2);
		assertEquals(List.of("1 Beta 2.4.2024 20.00 €"), rows(others));
		sheet = drawer(others, 2);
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
		click(sheet, R.id.im_r1);
		type(sheet, R.id.et_search, "Bet");
		settle();
		assertEquals(List.of("1 Beta 2.4.2024 3.00 h 90.00 €"), rows(sheet));
		type(sheet, R.id.et_search, "");
		settle();

		Activity details = open(sheet, 1);
		assertEquals(List.of("12.3.2024 Alpha 1.50 h 30.00 €", "5.3.2024 Alpha 2.00 h 20.00 €"), rows(details));
		assertEquals("2 5.3.2024 - 12.3.2024 3.50 h 50.00 €", text(details, R.id.tv_count) + " "
				+ text(details, R.id.tv_date) + " " + text(details, R.id.tv_totalunit) + " "
				+ text(details, R.id.tv_totalprice));
	}

	@Test
	public void pullingTheTimesheetFetchesEventsSavedElsewhere() throws IOException {
		Activity sheet = addEvent(drawer(dashboard(), 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		saveElsewhere("customer.id=" + STAND_IN.items(email, "customer").get(0).path("id").asText()
				+ "&qty=3&price=10&unit=h&description=&itemDate=2024-03-07+00:00:00");
		assertEquals(List.of("1 Mar-2024 5.3.2024 2.00 h 20.00 €"), rows(sheet));
		pull(sheet);
		assertEquals(List.of("2 Mar-2024 5.3.2024 - 7.3.2024 5.00 h 50.00 €"), rows(sheet));
	}

	@Test
	public void eventEditedFromItsDetailsIsSavedAndBackReturnsToTheDetails() {
		Activity sheet = addEvent(drawer(dashboard(), 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		Activity details = open(sheet, 1);
		Activity edit = editFirst(details);
		assertEquals("Alpha 2.00 10", text(edit, R.id.tvCname) + " " + text(edit, R.id.etqty) + " "
				+ text(edit, R.id.tvprice));
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertFalse(details.isFinishing());
		resume(details);
		edit = editFirst(details);
		type(edit, R.id.etqty, "3");
		click(edit, R.id.im_r1);
		assertTrue(details.isFinishing());
		assertEquals(List.of("1 Mar-2024 5.3.2024 3.00 h 30.00 €"), rows(next(edit)));
		assertEquals("3", STAND_IN.items(email, "event").get(0).path("qty").asText());
	}

	@Test
	public void productPickedWhileEditingATaskEventBringsItsPrice() {
		Activity timer = drawer(dashboard(), 1);
		choose(timer, R.id.etCompany, "Globex", "Site", "Bolt");
		timer.findViewById(R.id.btStartTimer).performClick();
		run(Duration.ofMinutes(3));
		timer.findViewById(R.id.btStartTimer).performClick();
		click(timer, R.id.btSave);
		Activity event = next(timer);
		click(event, R.id.im_r1);
		Activity edit = editFirst(open(next(event), 1));
		click(edit, R.id.ll_Task);
		Activity chooser = next(edit);
		click(chooser, R.id.ll_product);
		clickText(chooser, "Bolt");
		result(edit, chooser);
		assertEquals("Bolt 5", text(edit, R.id.tvTask) + " " + text(edit, R.id.tvprice));
		click(edit, R.id.im_r1);
		Activity sheet = next(edit);
		select(sheet, 0);
		assertEquals(List.of("1 Site Globex 0.25 h 1.25 €"), rows(sheet));
		assertEquals("5", STAND_IN.items(email, "event").get(0).path("price").asText());
	}

	@Test
	public void eventDeletedAfterConfirmingIsGone() {
		Activity sheet = addEvent(drawer(dashboard(), 2), "Alpha", "2", "10", 0, 2024, 3, 5);
		Activity details = open(sheet, 1);
		Activity edit = editFirst(details);
		click(edit, R.id.im_r2);
		assertEquals(string(edit, R.string.alert_delete_event_confirm), alertMessage());
		dialogButton(string(edit, R.string.delete));
		assertTrue(edit.isFinishing());
		assertTrue(STAND_IN.items(email, "event").isEmpty());
		resume(details);
		assertTrue(details.isFinishing());
		resume(sheet);
		assertEquals(List.of(), rows(sheet));
	}

	/** Signs a new account up and returns the dashboard it lands on. */
	private Activity dashboard() {
		email = signUp();
		return track(Robolectric.buildActivity(ZDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class).putExtra("from", "Signup")));
	}

	/** Picks an entry of the side menu and returns the screen it opens. */
	private Activity drawer(Activity screen, int entry) {
		ListView menu = (ListView) screen.findViewById(R.id.left_drawer);
		menu.performItemClick(null, entry, entry);
		settle();
		return next(screen);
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
		if (!shows(chooser, customer)) {
			click(chooser, R.id.im_r2);
			Activity form = next(chooser);
			type(form, R.id.etCname, customer);
			click(form, R.id.im_r1);
			resume(chooser);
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
			resume(projects);
			click(projects, R.id.ll_task);
		}
		if (project == null) {
			tap(projects, string(projects, R.string.track_without_project));
		} else {
			click(projects, R.id.im_r1);
			Activity form = next(projects);
			type(form, R.id.etProjectName, project);
			((CheckBox) form.findViewById(R.id.cbAllowTrack)).setChecked(product != null);
			click(form, R.id.btAddTask);
			Activity task = next(form);
			type(task, R.id.etTitle, "Work");
			type(task, R.id.etUnitprice, "40");
			click(task, R.id.im_r1);
			result(form, task);
			click(form, R.id.im_r1);
			resume(projects);
			clickText(projects, project);
			clickText(next(projects), "Work");
		}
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
		pick(unit);
		click(event, R.id.tvdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month - 1, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		click(event, R.id.im_r1);
		return next(event);
	}

	/** Opens the details of a timesheet row (1 is the first group). */
	private Activity open(Activity sheet, int row) {
		ListView list = list(sheet);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
		return next(sheet);
	}

	private Activity editFirst(Activity details) {
		ListView list = list(details);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_content).performClick();
		settle();
		return next(details);
	}

	private static void select(Activity sheet, int grouping) {
		((IcsSpinner) sheet.findViewById(R.id.sp_actionbar)).setSelection(grouping);
		settle();
	}

	/** Drags the timesheet list down step by step and lets go. */
	private static void pull(Activity sheet) {
		View view = sheet.findViewById(R.id.lvTimesheet);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
		for (int y = 20; y <= 1000; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 1000, 0));
		settle();
	}

	/** The text and progress in degrees the timer's wheel draws. */
	private static String wheel(Activity timer) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		timer.findViewById(R.id.timer).draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text + " " + (int) shadowOf(canvas).getDrawnArc(1).sweepAngle;
	}

	private static void run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Picks a row of the list in the dialog shown last. */
	private static void pick(int row) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	private static void dialogButton(String label) {
		List<View> found = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		found.removeIf(view -> !((TextView) view).getText().toString().equals(label));
		found.get(0).performClick();
		settle();
	}

	/** The visible texts of each row of the screen's list, space separated. */
	private static List<String> rows(Activity screen) {
		ListView list = list(screen);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) >= 0) {
				rows.add(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\s+", " ").trim());
			}
		}
		return rows;
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private static ListView list(Activity screen) {
		View list = screen.findViewById(screen instanceof ZTimesheetDetails ? R.id.lv_timesheetdetails : R.id.lvTimesheet);
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view that shows the text, which the view handling the tap may hold. */
	private static void tap(Activity screen, String text) {
		View view = withText(screen.getWindow().getDecorView(), text).get(0);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	private static boolean shows(Activity screen, String text) {
		return !withText(screen.getWindow().getDecorView(), text).isEmpty();
	}

	private static List<View> withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Builds the screen the given one started last. */
	private Activity next(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		try {
			return track(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Activity track(ActivityController<? extends Activity> controller) {
		screens.put(controller.setup().get(), controller);
		settle();
		return controller.get();
	}

	/** Brings a screen back to the front after the ones above it closed. */
	private void resume(Activity screen) {
		screens.get(screen).pause().stop().restart().start().resume();
		settle();
	}

	/** Hands a finished screen's result to the screen that started it, which then resumes. */
	private void result(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		resume(caller);
	}

	/** Saves an event through the stand-in as another device signed in to the same account would. */
	private void saveElsewhere(String form) throws IOException {
		HttpURLConnection login = post("/rest/login/login", "email=" + email + "&password=secret1", null);
		post("/rest/tracker/save", form, login.getHeaderField("Set-Cookie").split(";")[0]);
	}

	private static HttpURLConnection post(String path, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		return c;
	}
}
