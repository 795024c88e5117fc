/*
 * Drives the settings screen and the recent-activity list through the app's activities under
 * Robolectric, after a @Before that signs up and creates one customer on the service. Each test
 * reaches settings as drawer item 6 of the dashboard and acts by clicks. It then checks either the
 * intent the shadow activity recorded as started or the views of the next screen. The chosen
 * language lives in a static field of ZSettingsActivity, which is why the @After clears it.
 */
package com.norrivex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.views.ZWebView;
import com.norrivex.zervanttracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings reached from the dashboard's drawer, the running-timer icon, and the recent-activity
 * list behind the dashboard's "see all".
 */
public class SettingsTest extends ScreenTestBase {

	/**
	 * The address signUp returned, compared with the one settings shows.
	 */
	private String email;

	@Before
	public void signUpWithACustomer() throws Exception {
		email = signUp();
		// The one customer every test starts with; in the recent-activity test it is the oldest
		// entry, so it sorts last.
		service().createCustomer(params("customerType", "c", "companyName", "Acme Ab"));
	}

	/** The language picked last stays in a static for the process; later tests start without one. */
	@After
	public void forgetThePickedLanguage() {
		ZSettingsActivity.nowlang = null;
	}

	@Test
	public void settingsShowTheAccountsNameEmailAndTheAppVersion() {
		Activity settings = drawer(dashboard, 6);
		assertEquals("Acme Oy", text(settings, R.id.user_name));
		assertEquals(email, text(settings, R.id.user_id));
		assertEquals("Version 1.0(1)", text(settings, R.id.about_txt_line2));
	}

	@Test
	public void choosingALanguageStoresItAndRestartsTheAppInIt() {
		Activity settings = drawer(dashboard, 6);
		click(settings, R.id.ll_language);
		pick("Suomi");
		// Picking a language must start the landing screen with the task cleared, checked as a
		// nonzero AND of the flags with FLAG_ACTIVITY_CLEAR_TASK.
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(ZLandingPageActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		Activity landing = open(restart);
		// the restarted dashboard takes the language from the account's configuration on the server
		Activity restarted = next(landing);
		assertEquals("Kirjattu aika", text(restarted, R.id.tv_trackedtime_title));
		assertEquals("Kojelauta", text(restarted, R.id.tv_actionbar_title));
	}

	@Test
	public void settingsOpenedAnewInTheDeviceLanguageKeepTheLanguageStored() {
		// The stored preference says Finnish while the default locale is English; opening settings
		// must switch the process default to "fi", so a Finnish string is read back.
		NorrivexUtil.setSharedPreference(dashboard, "appLanguage", "Suomi");
		// as when the system starts the app again on the settings screen, in the device's language
		Locale.setDefault(Locale.ENGLISH);
		Activity settings = open(new Intent(dashboard, ZSettingsActivity.class));
		assertEquals("fi", Locale.getDefault().getLanguage());
		assertEquals("Kojelauta", string(settings, R.string.app_dashboard_title));
	}

	@Test
	public void supportOpensAMailToTheSupportAddressAndTheAboutLinkTheWebView() {
		ZSettingsActivity settings = (ZSettingsActivity) drawer(dashboard, 6);
		settings.feedbackClickHandler(null);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mailto URI may carry the @ percent-encoded as %40, so it is decoded before
		// comparing.
		assertEquals("mailto:support@helpdesk.example", mail.getData().toString().replace("%40", "@"));
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(settings, R.id.about_txt_line4);
		Activity web = next(settings);
		assertTrue(web instanceof ZWebView);
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.web_frame)).getChildAt(0);
		assertEquals("https://www.norrivex.example", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void theRunningTimerIconOnTheDashboardAndOnSettingsOpensTheTimer() throws Exception {
		// Hidden while no timer runs; it shows only after startTimer.
		assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.imageView3).getVisibility());
		startTimer();
		// Returns to the dashboard so that it is resumed and shows the running timer's icon.
		back(dashboard);

		// The same icon is checked on the dashboard and on the settings screen, each time by the
		// activity its click starts.
		for (Activity screen : new Activity[] { dashboard, drawer(dashboard, 6) }) {
			assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView3).getVisibility());
			click(screen, R.id.imageView3);
			assertEquals(ZTimerViewActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void recentActivityListsEverythingNewestFirstAndLoadsMore() throws Exception {
		// With Acme Ab from the @Before this makes 35 customers, each logged as a creation.
		for (int i = 2; i <= 35; i++)
			service().createCustomer(params("customerType", "c", "companyName", "Customer " + i));
		// a first load again, now that the server holds the customers
		openDashboard();
		click(dashboard, R.id.tv_recent_seemore);
		Activity recent = next(dashboard);
		ListView list = (ListView) recent.findViewById(R.id.lv_recentlist);
		// One page of 30 entries plus a load-more row: rows 0 to 29 run from Customer 35 down to
		// Customer 6.
		assertEquals(30 + 1, list.getCount());
		assertEquals("Customer Customer 35 created", row(list, 0));
		assertEquals("Customer Customer 6 created", row(list, 29));
		View more = list.getAdapter().getView(30, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		settle();
		// The second load adds the 5 remaining entries, Customer 5 down to Acme Ab at row 34, and
		// the load-more row at 35 is then hidden.
		assertEquals(35 + 1, list.getCount());
		assertEquals("Customer Acme Ab created", row(list, 34));
		assertEquals(View.GONE, list.getAdapter().getView(35, null, list).getVisibility());
	}

	/** Opens the timer from the drawer, chooses the customer Acme Ab and starts timing. */
	private void startTimer() {
		Activity timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		clickText(customers, "Acme Ab");
		// Hands the chooser's result back to the timer so it shows the chosen customer before the
		// start button is clicked.
		result(timer, customers);
		click(timer, R.id.btStartTimer);
	}

	/**
	 * Builds the row's view from the adapter, so rows outside the visible part of the list can be
	 * read too.
	 */
	private static String row(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_recent_title)).getText()
				.toString();
	}
}
