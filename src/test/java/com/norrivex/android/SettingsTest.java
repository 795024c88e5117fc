package com.norrivex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.android.views.ZWebView;
import com.norrivex.zervanttracker.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings reached from the dashboard's drawer, the running-timer icon, and the recent-activity
 * list behind the dashboard's "see all".
 */
public class SettingsTest extends ScreenTestBase {

	private String email;
	private ActivityController<ZDashboardActivity> home;
	private ZDashboardActivity dashboard;

	@Before
	public void signUpWithACustomer() throws Exception {
		email = signUp();
		onServerCustomer("Acme Ab");
	}

	/** The language picked last stays in a static for the process; later tests start without one. */
	@After
	public void forgetThePickedLanguage() {
		ZSettingsActivity.nowlang = null;
	}

	/** Opens the dashboard as sign-up does, which loads the account. */
	private void openDashboard() {
		home = Robolectric.buildActivity(ZDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class).putExtra("from", "Signup"))
				.setup();
		dashboard = home.get();
		settle();
	}

	@Test
	public void settingsShowTheAccountsNameEmailAndTheAppVersion() {
		openDashboard();
		Activity settings = drawer(dashboard, 6);
		assertEquals("Acme Oy", text(settings, R.id.user_name));
		assertEquals(email, text(settings, R.id.user_id));
		assertEquals("Version 1.0(1)", text(settings, R.id.about_txt_line2));
	}

	@Test
	public void choosingALanguageStoresItAndRestartsTheAppInIt() {
		openDashboard();
		Activity settings = drawer(dashboard, 6);
		click(settings, R.id.ll_language);
		pick("Suomi");
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(ZLandingPageActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		Activity landing = Robolectric.buildActivity(ZLandingPageActivity.class, restart).setup().get();
		settle();
		// the restarted dashboard takes the language from the account's configuration on the server
		Activity restarted = next(landing);
		assertEquals("Kirjattu aika", text(restarted, R.id.tv_trackedtime_title));
		assertEquals("Kojelauta", text(restarted, R.id.tv_actionbar_title));
	}

	@Test
	public void theChosenRoundingIntervalIsWhatTheEventScreenRoundsTheTimerTo() throws Exception {
		openDashboard();
		Activity settings = drawer(dashboard, 6);
		click(settings, R.id.ll_timer_values);
		pick("30 minutes");
		((ZSettingsActivity) settings).saveSettingsHandler(null);
		assertEquals("30 minutes", text(settings, R.id.timer_values));

		Activity timer = startTimer(settings);
		ShadowLooper.idleMainLooper(37, TimeUnit.MINUTES);
		click(timer, R.id.btStartTimer);
		click(timer, R.id.btSave);
		assertEquals("1.00", text(next(timer), R.id.etqty));
	}

	@Test
	public void supportOpensAMailToTheSupportAddressAndTheAboutLinkTheWebView() {
		openDashboard();
		ZSettingsActivity settings = (ZSettingsActivity) drawer(dashboard, 6);
		settings.feedbackClickHandler(null);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@helpdesk.example", mail.getData().toString().replace("%40", "@"));
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(settings, R.id.about_txt_line4);
		Activity web = next(settings);
		assertTrue(web instanceof ZWebView);
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.web_frame)).getChildAt(0);
		assertEquals("http://www.norrivex.example", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void theRunningTimerIconOnTheDashboardAndOnSettingsOpensTheTimer() throws Exception {
		openDashboard();
		assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.imageView3).getVisibility());
		startTimer(dashboard);
		home.pause().resume();
		settle();

		for (Activity screen : new Activity[] { dashboard, drawer(dashboard, 6) }) {
			assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView3).getVisibility());
			click(screen, R.id.imageView3);
			assertEquals(ZTimerViewActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void recentActivityListsEverythingNewestFirstAndLoadsMore() throws Exception {
		for (int i = 2; i <= 35; i++)
			onServerCustomer("Customer " + i);
		openDashboard();
		click(dashboard, R.id.tv_recent_seemore);
		Activity recent = next(dashboard);
		ListView list = (ListView) recent.findViewById(R.id.lv_recentlist);
		assertEquals(30 + 1, list.getCount());
		assertEquals("Customer Customer 35 created", row(list, 0));
		assertEquals("Customer Customer 6 created", row(list, 29));
		View more = list.getAdapter().getView(30, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		settle();
		assertEquals(35 + 1, list.getCount());
		assertEquals("Customer Acme Ab created", row(list, 34));
		assertEquals(View.GONE, list.getAdapter().getView(35, null, list).getVisibility());
	}

	/** Opens the timer from the drawer, chooses the customer Acme Ab and starts timing. */
	private static Activity startTimer(Activity from) {
		Activity timer = drawer(from, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		clickText(customers, "Acme Ab");
		shadowOf(timer).receiveResult(customers.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		click(timer, R.id.btStartTimer);
		return timer;
	}

	private static String row(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_recent_title)).getText()
				.toString();
	}

	private static void onServerCustomer(String name) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customerType", "c"));
		params.add(new BasicNameValuePair("companyName", name));
		ZServiceFactory.getZTService(RuntimeEnvironment.getApplication()).createCustomer(params);
	}

	private static Activity drawer(Activity from, int row) {
		((ListView) from.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		settle();
		return next(from);
	}

	/** Opens the screen the given one started last. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			settle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks the entry of the list dialog shown last. */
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
}
