package com.norrivex.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.zervanttracker.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer jobs, reached as a user does: after signing up, the dashboard's drawer opens the
 * timer, whose customer row opens the chooser.
 */
public class CustomersTest extends ScreenTestBase {

	private String email;
	private ZTimerViewActivity timer;
	private Intent chooserIntent;
	private ActivityController<ZChooseCustomerActivity> chooser;

	@Test
	public void chooserListsTheAccountsCustomersCompaniesFirstAndPullRefreshes() throws Exception {
		email = signUp();
		onServer("customerType", "p", "firstName", "Aino", "lastName", "Aalto");
		onServer("customerType", "c", "companyName", "beta Oy");
		onServer("customerType", "c", "companyName", "Acme Ab");
		ZChooseCustomerActivity ch = openChooser();
		assertEquals(Arrays.asList("Acme Ab", "beta Oy", "Aino Aalto"), titles(ch));

		onServer("customerType", "c", "companyName", "Cargo Oy");
		pull(ch.findViewById(R.id.listview2));
		assertEquals(Arrays.asList("Acme Ab", "beta Oy", "Cargo Oy", "Aino Aalto"), titles(ch));
	}

	@Test
	public void searchFiltersTheListAndSaysWhenNothingMatches() throws Exception {
		email = signUp();
		onServer("customerType", "p", "firstName", "Aino", "lastName", "Aalto");
		onServer("customerType", "c", "companyName", "Beta Oy");
		ZChooseCustomerActivity ch = openChooser();
		click(ch, R.id.im_r1);
		type(ch, R.id.et_search, "aal");
		assertEquals(Arrays.asList("Aino Aalto"), titles(ch));
		type(ch, R.id.et_search, "zzz");
		assertEquals(Arrays.asList(), titles(ch));
		assertEquals("Customer not found.", text(ch, R.id.tv_message));
		assertEquals(View.VISIBLE, ch.findViewById(R.id.tv_message).getVisibility());
		click(ch, R.id.clear_search_image);
		assertEquals(Arrays.asList("Beta Oy", "Aino Aalto"), titles(ch));
	}

	@Test
	public void createsACompanyWithAddressAndCountryAndAPerson() {
		email = signUp();
		ZChooseCustomerActivity ch = openChooser();
		assertEquals(string(ch, R.string.pleaseaddcustomer), text(ch, R.id.tv_message));

		ZCustomerActivity form = openForm(ch);
		type(form, R.id.etCname, "Beta Oy");
		type(form, R.id.etEmail, "info@beta.example");
		type(form, R.id.etPhone, "0101");
		type(form, R.id.etMobile, "0202");
		((CheckBox) form.findViewById(R.id.cbInvoiceAddress)).setChecked(true);
		type(form, R.id.etAddress1, "Street 1");
		type(form, R.id.etPostcode, "02100");
		type(form, R.id.etCity, "Espoo");
		click(form, R.id.etCountry);
		pickCountry(form, "Finland");
		assertEquals("Finland", text(form, R.id.etCountry));
		save(form);
		assertEquals(Arrays.asList("Beta Oy"), titles(ch));
		JsonNode company = STAND_IN.items(email, "customer").get(0);
		assertEquals("c", company.path("customerType").asText());
		assertEquals("info@beta.example", company.path("email").asText());
		assertEquals("02100", company.path("address").path("pobox").asText());
		assertEquals("FI", company.path("address").path("country").asText());

		form = openForm(ch);
		click(form, R.id.ll_private);
		type(form, R.id.etFname, "Anna");
		type(form, R.id.etLname, "Virtanen");
		save(form);
		assertEquals(Arrays.asList("Beta Oy", "Anna Virtanen"), titles(ch));
		assertEquals("p", STAND_IN.items(email, "customer").get(1).path("customerType").asText());
	}

	@Test
	public void formRefusesEmptyNamesAndABadEmailAndAsksBeforeRepeatingAPersonsName() throws Exception {
		email = signUp();
		onServer("customerType", "p", "firstName", "Anna", "lastName", "Virtanen");
		ZChooseCustomerActivity ch = openChooser();
		ZCustomerActivity form = openForm(ch);
		click(form, R.id.im_r1);
		assertEquals("Required", error(form, R.id.etCname));

		click(form, R.id.ll_private);
		type(form, R.id.etFname, "ANNA");
		click(form, R.id.im_r1);
		assertEquals("Required", error(form, R.id.etLname));

		type(form, R.id.etLname, "virtanen");
		type(form, R.id.etEmail, "anna@");
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_customer_validation_error), alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
		assertNull(alertMessage());
		assertEquals(string(form, R.string.alert_email_incorrect), error(form, R.id.etEmail));
		assertFalse(form.isFinishing());
		assertEquals(1, STAND_IN.items(email, "customer").size());

		type(form, R.id.etEmail, "anna@example.com");
		click(form, R.id.im_r1);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
		assertTrue(form.isFinishing());
		assertEquals(2, STAND_IN.items(email, "customer").size());
	}

	@Test
	public void editedFieldsShowInTheListAndOnReopening() throws Exception {
		email = signUp();
		onServer("customerType", "c", "companyName", "Beta Oy", "address.city", "Espoo", "address.country", "FI");
		ZChooseCustomerActivity ch = openChooser();
		ZCustomerActivity form = openEdit(ch, 0);
		assertEquals("Beta Oy", text(form, R.id.etCname));
		assertEquals("Espoo", text(form, R.id.etCity));
		assertEquals("Finland", text(form, R.id.etCountry));
		type(form, R.id.etCname, "Beta Group");
		type(form, R.id.etCity, "Turku");
		save(form);
		assertEquals(Arrays.asList("Beta Group"), titles(ch));
		assertEquals("Turku", STAND_IN.items(email, "customer").get(0).path("address").path("city").asText());

		form = openEdit(ch, 0);
		assertEquals("Beta Group", text(form, R.id.etCname));
		assertEquals("Turku", text(form, R.id.etCity));
	}

	@Test
	public void deletingAfterConfirmingRemovesTheCustomerFromListAndServer() throws Exception {
		email = signUp();
		onServer("customerType", "c", "companyName", "Acme Ab");
		onServer("customerType", "c", "companyName", "Beta Oy");
		ZChooseCustomerActivity ch = openChooser();
		rowButton(ch, 0, R.id.im_delete);
		assertEquals(string(ch, R.string.alert_delete_customer_confirm), alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
		assertEquals(Arrays.asList("Beta Oy"), titles(ch));
		assertEquals(1, STAND_IN.items(email, "customer").size());
		assertEquals("Beta Oy", STAND_IN.items(email, "customer").get(0).path("companyName").asText());
	}

	@Test
	public void choosingACustomerShowsItOnTheTimer() throws Exception {
		email = signUp();
		onServer("customerType", "p", "firstName", "Aino", "lastName", "Aalto");
		ZChooseCustomerActivity ch = openChooser();
		row(ch, 0).performClick();
		settle();
		assertTrue(ch.isFinishing());
		Intent next = shadowOf(ch).getNextStartedActivity();
		assertEquals(ZChooseProjectActivity.class.getName(), next.getComponent().getClassName());
		shadowOf(timer).receiveResult(chooserIntent, 0, null);
		settle();
		assertEquals("Aino Aalto", text(timer, R.id.etCompany));
	}

	@Test
	public void offlineDeleteIsRefusedAndANewCustomerIsQueued() throws Exception {
		email = signUp();
		onServer("customerType", "c", "companyName", "Acme Ab");
		ZChooseCustomerActivity ch = openChooser();
		shadowOf((ConnectivityManager) ch.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rowButton(ch, 0, R.id.im_delete);
		assertEquals(string(ch, R.string.alert_offline_delete), alertMessage());

		ZCustomerActivity form = openForm(ch);
		type(form, R.id.etCname, "Beta Oy");
		click(form, R.id.im_r1);
		assertEquals(string(form, R.string.alert_data_saved_offline), alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, ZDatabaseManager.getInstance().getOfflineAPI().size());
		assertEquals(1, STAND_IN.items(email, "customer").size());
	}

	/** Stores a customer on the server only, as made elsewhere, through the app's signed-in service. */
	private static void onServer(String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		ZServiceFactory.getZTService(RuntimeEnvironment.getApplication()).createCustomer(params);
	}

	private ZChooseCustomerActivity openChooser() {
		Intent fromSignUp = new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class);
		ZDashboardActivity dashboard = Robolectric.buildActivity(ZDashboardActivity.class,
				fromSignUp.putExtra("from", "Signup")).setup().get();
		settle();
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		timer = Robolectric.buildActivity(ZTimerViewActivity.class, shadowOf(dashboard).getNextStartedActivity())
				.setup().get();
		settle();
		click(timer, R.id.ll_Company);
		chooserIntent = shadowOf(timer).getNextStartedActivity();
		chooser = Robolectric.buildActivity(ZChooseCustomerActivity.class, chooserIntent).setup();
		settle();
		return chooser.get();
	}

	private static ZCustomerActivity openForm(ZChooseCustomerActivity ch) {
		click(ch, R.id.im_r2);
		return form(ch);
	}

	private static ZCustomerActivity openEdit(ZChooseCustomerActivity ch, int pos) {
		rowButton(ch, pos, R.id.im_edit);
		return form(ch);
	}

	private static ZCustomerActivity form(ZChooseCustomerActivity ch) {
		ZCustomerActivity form = Robolectric.buildActivity(ZCustomerActivity.class,
				shadowOf(ch).getNextStartedActivity()).setup().get();
		settle();
		return form;
	}

	/** Saves the form and comes back to the chooser. */
	private void save(ZCustomerActivity form) {
		click(form, R.id.im_r1);
		assertTrue(form.isFinishing());
		chooser.pause().resume();
		settle();
	}

	private static void pickCountry(ZCustomerActivity form, String name) {
		Fragment picker = form.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
		ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		settle();
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } };
		for (int[] move : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 10, move[1], 0));
		}
		settle();
	}

	private static View row(ZChooseCustomerActivity ch, int pos) {
		ListView list = ((PullToRefreshListView) ch.findViewById(R.id.listview2)).getRefreshableView();
		return list.getChildAt(list.getHeaderViewsCount() + pos);
	}

	/** Opens the row's menu and taps one of its buttons. */
	private static void rowButton(ZChooseCustomerActivity ch, int pos, int button) {
		row(ch, pos).findViewById(R.id.im_menu).performClick();
		row(ch, pos).findViewById(button).performClick();
		settle();
	}

	private static List<String> titles(ZChooseCustomerActivity ch) {
		settle();
		List<String> titles = new ArrayList<String>();
		ListView list = ((PullToRefreshListView) ch.findViewById(R.id.listview2)).getRefreshableView();
		for (int i = 0; i < ch.getAdapter().getCount(); i++) {
			titles.add(((TextView) ch.getAdapter().getView(i, null, list).findViewById(R.id.tv_Cname)).getText()
					.toString());
		}
		return titles;
	}

	private static String error(ZCustomerActivity form, int id) {
		CharSequence error = ((EditText) form.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}
}
