/*
 * Seeds time events, expenses and mileage through service() for a signed-up account, then checks
 * the dashboard's four tiles and its two most recent activities. Further tests check how the app
 * starts again with stored credentials or with no connection, and which screen each tile and
 * drawer entry opens. TODAY dates items on the current day, so they count in the period the
 * dashboard shows first.
 */
package com.norrivex.android;

import android.content.Intent;
import android.widget.ListView;

import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.http.ZHttpClient;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZExpenseListActivity;
import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.android.views.ZMileageListActivity;
import com.norrivex.android.views.ZRecentListActivity;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.views.ZTimesheetActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends ScreenTestBase {

	/**
	 * LocalDate.toString gives yyyy-MM-dd, and a fixed time is appended to make the date-time
	 * strings that the service is given.
	 */
	private static final String TODAY = LocalDate.now() + " 10:00:00";

	@Test
	public void tilesShowThePeriodChosenAndTheTwoLatestActivities() throws Exception {
		signUp();
		LocalDate now = LocalDate.now();
		// Events priced by the hour feed the hours tile, where 2.5 is shown as "2:30 h". The pcs
		// event feeds the others tile: 3 × 10 = 30.00 €.
		service().createEvent(params("unit", "h", "qty", "2.5", "price", "50", "description", "Work", "itemDate", TODAY));
		service().createEvent(params("unit", "pcs", "qty", "3", "price", "10", "description", "Parts", "itemDate", TODAY));
		// This event is a year old, so it counts only in selections 2 and 3 below.
		service().createEvent(params("unit", "h", "qty", "1", "price", "50", "description", "Old",
				"itemDate", now.minusYears(1) + " 10:00:00"));
		// The month becomes January, or December when now is January, so this expense falls in the
		// current year but not the current month. Its 5.00 price joins only the wider totals:
		// 12.40 + 5.00 = 17.40.
		service().createExpense(params("price", "5.00", "amount", "4.03", "vat", "0.97", "vendor", "Kiosk",
				"date", now.withMonth(now.getMonthValue() == 1 ? 12 : 1) + " 10:00:00"), false);
		service().createExpense(params("price", "12.40", "amount", "10.00", "vat", "2.40", "vendor", "Shop", "date", TODAY),
				false);
		service().createMileage(params("distance", "42", "total", "18.06", "route", "Home-Office", "date", TODAY), false);
		// a first load again, now that the server holds the items
		openDashboard();

		// The expenses tile shows the price of 12.40 and not the amount of 10.00 before VAT.
		assertTiles("2:30 h", "30.00 €", "12.40 €", "42.0 km");
		// The most recent activity comes first: the mileage was created last and the expense just
		// before it.
		assertEquals("Mileage Home-Office created", text(dashboard, R.id.tv_recent_title1));
		assertEquals("Expense Shop created", text(dashboard, R.id.tv_recent_title2));
		assertTrue(text(dashboard, R.id.tv_recent_date2).length() > 0);
		// Selection 1 adds the expense from another month, selection 2 holds only the year-old
		// event, and selection 3 holds everything: 2:30 + 1:00 = 3:30.
		select(dashboard, 1);
		assertTiles("2:30 h", "30.00 €", "17.40 €", "42.0 km");
		select(dashboard, 2);
		assertTiles("1:00 h", "0.00 €", "0.00 €", "0.0 km");
		select(dashboard, 3);
		assertTiles("3:30 h", "30.00 €", "17.40 €", "42.0 km");
	}

	@Test
	public void startingAgainWithStoredCredentialsSignsInBehindTheDashboard() throws Exception {
		signUp();
		service().createExpense(params("price", "12.40", "amount", "10.00", "vat", "2.40", "vendor", "Shop", "date", TODAY),
				false);
		// A new HTTP client is created before the landing page starts, so the restart does not
		// reuse the client from the sign-up.
		ZHttpClient.createInstance();
		ZLandingPageActivity landing = start(ZLandingPageActivity.class);

		// With stored credentials, the landing page finishes at once and starts the dashboard.
		assertTrue(landing.isFinishing());
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(ZDashboardActivity.class.getName(), next.getComponent().getClassName());
		ZDashboardActivity restarted = open(next);
		assertEquals("12.40 €", text(restarted, R.id.tv_dash_expenses));
		// No alert appears, so the sign-in behind the dashboard passed without a message to the
		// user.
		assertNull(alertMessage());
	}

	@Test
	public void startingAgainWithNoConnectionOpensTheDashboardOnWhatIsStored() throws Exception {
		signUp();
		service().createExpense(params("price", "12.40", "amount", "10.00", "vat", "2.40", "vendor", "Shop", "date", TODAY),
				false);
		// One load while still online, so the expense is stored on the device before the
		// connection goes.
		openDashboard();
		online(false);
		// Both the device's network and the server are taken away, and finally restores both so
		// that later tests start online.
		serverReachable(false);
		try {
			ZDashboardActivity restarted = open(shadowOf(start(ZLandingPageActivity.class)).getNextStartedActivity());

			assertEquals("12.40 €", text(restarted, R.id.tv_dash_expenses));
			assertNull(alertMessage());
			assertEquals(1, ZDatabaseManager.getInstance().getAllDefaultSettings().size());
		} finally {
			serverReachable(true);
			online(true);
		}
	}

	@Test
	public void leavingTheDashboardLeavesNoLogoutReceiverRegistered() {
		signUp();
		// Taking the dashboard through pause, stop and destroy must leave no receiver for the
		// logout action.
		controller(dashboard).pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.norrivex.ACTION_LOGOUT")).isEmpty());
	}

	@Test
	public void tilesAndDrawerEntriesOpenTheirScreens() {
		signUp();
		int[] tiles = { R.id.ll_dash_trackedtime, R.id.ll_dash_others, R.id.ll_dash_expenses, R.id.ll_dash_mileage,
				R.id.tv_recent_seemore };
		Class<?>[] tileScreens = { ZTimesheetActivity.class, ZTimesheetActivity.class, ZExpenseListActivity.class,
				ZMileageListActivity.class, ZRecentListActivity.class };
		// Only the two timesheet tiles pass a "type" extra, and getStringExtra returns null for
		// the other tiles.
		String[] types = { "timesheet", "others", null, null, null };
		for (int i = 0; i < tiles.length; i++) {
			click(dashboard, tiles[i]);
			Intent next = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(tileScreens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}

		// Position 0 starts no screen, so the loop compares null with null for it.
		Class<?>[] drawerScreens = { null, ZTimerViewActivity.class, ZTimesheetActivity.class, ZTimesheetActivity.class,
				ZExpenseListActivity.class, ZMileageListActivity.class, ZSettingsActivity.class };
		for (int pos = 0; pos < drawerScreens.length; pos++) {
			// The drawer is opened from the logo before every item click.
			click(dashboard, R.id.ll_logo);
			((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, pos, pos);
			settle();
			Intent next = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(drawerScreens[pos] == null ? null : drawerScreens[pos].getName(),
					next == null ? null : next.getComponent().getClassName());
		}
	}

	private void assertTiles(String hours, String others, String expenses, String mileage) {
		assertEquals(hours, text(dashboard, R.id.tv_dash_trackedtime));
		assertEquals(others, text(dashboard, R.id.tv_dash_otheritems));
		assertEquals(expenses, text(dashboard, R.id.tv_dash_expenses));
		assertEquals(mileage, text(dashboard, R.id.tv_dash_mileage));
	}
}
