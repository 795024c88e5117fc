/*
 * Every test signs up in @Before, seeds customers through service() and then reads and changes
 * them through the timer's customer chooser and the customer form. Each test checks the rows the
 * chooser lists and the records that STAND_IN.items(email, "customer") reads back. openChooser
 * keeps the timer and chooser it opens in fields, so save() can return to the chooser and a test
 * can later read the timer. For that reason openChooser must run before openForm, save or result.
 */
package com.norrivex.android;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZCustomerActivity;
import com.norrivex.android.views.ZTimerViewActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer jobs, reached as a user does: after signing up, the dashboard's drawer opens the
 * timer, whose customer row opens the chooser. Changes made offline are in OfflineSyncTest.
 */
public class CustomersTest extends ScreenTestBase {

	/**
	 * The signed-up address selects whose records STAND_IN.items returns.
	 */
	private String email;
	private ZTimerViewActivity timer;
	private ZChooseCustomerActivity chooser;

	@Before
	public void signUpFirst() {
		email = signUp();
	}

	@Test
	public void chooserListsTheAccountsCustomersCompaniesFirstAndPullRefreshes() throws Exception {
		service().createCustomer(params("customerType", "p", "firstName", "Aino", "lastName", "Aalto"));
		service().createCustomer(params("customerType", "c", "companyName", "beta Oy"));
		service().createCustomer(params("customerType", "c", "companyName", "Acme Ab"));
		ZChooseCustomerActivity ch = openChooser();
		// Companies are listed before the person even though the person was created first.
		assertEquals(Arrays.asList("Acme Ab", "beta Oy", "Aino Aalto"), titles(ch));

		service().createCustomer(params("customerType", "c", "companyName", "Cargo Oy"));
		// Pulling the list fetches it again, so a customer created after the chooser opened
		// appears without reopening it.
		pull(ch.findViewById(R.id.listview2));
		// A plain String order would put the new capital-C name before the lower-case b name, so
		// the companies are sorted ignoring case.
		assertEquals(Arrays.asList("Acme Ab", "beta Oy", "Cargo Oy", "Aino Aalto"), titles(ch));
	}

	@Test
	public void searchFiltersTheListAndSaysWhenNothingMatches() throws Exception {
		service().createCustomer(params("customerType", "p", "firstName", "Aino", "lastName", "Aalto"));
		service().createCustomer(params("customerType", "c", "companyName", "Beta Oy"));
		ZChooseCustomerActivity ch = openChooser();
		// im_r1 opens the search field here, while on the form the same id saves.
		click(ch, R.id.im_r1);
		// The search ignores case, so the lower-case "aal" matches a last name that starts with a
		// capital letter.
		type(ch, R.id.et_search, "aal");
		assertEquals(Arrays.asList("Aino Aalto"), titles(ch));
		type(ch, R.id.et_search, "zzz");
		// When no row matches, the list is emptied and the message view is made visible to explain
		// why.
		assertEquals(Arrays.asList(), titles(ch));
		assertEquals("Customer not found.", text(ch, R.id.tv_message));
		assertEquals(View.VISIBLE, ch.findViewById(R.id.tv_message).getVisibility());
		click(ch, R.id.clear_search_image);
		// Clearing the search restores every row in the chooser's usual order, with the company
		// first.
		assertEquals(Arrays.asList("Beta Oy", "Aino Aalto"), titles(ch));
	}

	@Test
	public void createsACompanyWithAddressAndCountryAndAPerson() {
		ZChooseCustomerActivity ch = openChooser();
		// With no customers yet, the message view asks the user to add one.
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
		// The postcode is stored under address.pobox, and its leading zero survives because it is
		// kept as text.
		assertEquals("02100", company.path("address").path("pobox").asText());
		// The picker shows names, but the record keeps the two-letter ISO code of the picked row.
		assertEquals("FI", company.path("address").path("country").asText());

		form = openForm(ch);
		// ll_private switches the form to a person, whose first and last names replace the company
		// name.
		click(form, R.id.ll_private);
		type(form, R.id.etFname, "Anna");
		type(form, R.id.etLname, "Virtanen");
		save(form);
		assertEquals(Arrays.asList("Beta Oy", "Anna Virtanen"), titles(ch));
		// Person records get customerType "p" and companies get "c".
		assertEquals("p", STAND_IN.items(email, "customer").get(1).path("customerType").asText());
	}

	@Test
	public void formRefusesEmptyNamesAndABadEmailAndAsksBeforeRepeatingAPersonsName() throws Exception {
		service().createCustomer(params("customerType", "p", "firstName", "Anna", "lastName", "Virtanen"));
		ZChooseCustomerActivity ch = openChooser();
		ZCustomerActivity form = openForm(ch);
		click(form, R.id.im_r1);
		// Saving with the company name empty marks that field "Required" instead of saving.
		assertEquals("Required", error(form, R.id.etCname));

		click(form, R.id.ll_private);
		// This name differs from the existing person's name only in case; the later steps show
		// that a repeated name is asked about rather than refused.
		type(form, R.id.etFname, "ANNA");
		click(form, R.id.im_r1);
		assertEquals("Required", error(form, R.id.etLname));

		type(form, R.id.etLname, "virtanen");
		type(form, R.id.etEmail, "anna@");
		click(form, R.id.im_r1);
		// A bad email first gets an alert. Confirming it sets the error on the email field, and
		// nothing is saved: the server still holds only the seeded record.
		assertEquals(string(form, R.string.alert_customer_validation_error), alertMessage());
		confirm();
		assertNull(alertMessage());
		assertEquals(string(form, R.string.alert_email_incorrect), error(form, R.id.etEmail));
		assertFalse(form.isFinishing());
		assertEquals(1, STAND_IN.items(email, "customer").size());

		type(form, R.id.etEmail, "anna@example.com");
		click(form, R.id.im_r1);
		// With a valid email, the repeated name gets one more question, and confirming it saves a
		// second record under the same name.
		confirm();
		assertTrue(form.isFinishing());
		assertEquals(2, STAND_IN.items(email, "customer").size());
	}

	@Test
	public void editedFieldsShowInTheListAndOnReopening() throws Exception {
		// Dotted keys such as address.city set nested fields of the record, which are read back
		// below with path("address").path("city").
		service().createCustomer(params("customerType", "c", "companyName", "Beta Oy", "address.city", "Espoo",
				"address.country", "FI"));
		ZChooseCustomerActivity ch = openChooser();
		rowButton(ch, "Beta Oy", R.id.im_edit);
		ZCustomerActivity form = next(ch);
		assertEquals("Beta Oy", text(form, R.id.etCname));
		assertEquals("Espoo", text(form, R.id.etCity));
		// The stored code "FI" appears on the form as the country's name.
		assertEquals("Finland", text(form, R.id.etCountry));
		type(form, R.id.etCname, "Beta Group");
		type(form, R.id.etCity, "Turku");
		save(form);
		assertEquals(Arrays.asList("Beta Group"), titles(ch));
		// The edited city reaches the server record as well as the list row.
		assertEquals("Turku", STAND_IN.items(email, "customer").get(0).path("address").path("city").asText());

		rowButton(ch, "Beta Group", R.id.im_edit);
		form = next(ch);
		assertEquals("Beta Group", text(form, R.id.etCname));
		assertEquals("Turku", text(form, R.id.etCity));
	}

	@Test
	public void deletingAfterConfirmingRemovesTheCustomerFromListAndServer() throws Exception {
		service().createCustomer(params("customerType", "c", "companyName", "Acme Ab"));
		service().createCustomer(params("customerType", "c", "companyName", "Beta Oy"));
		ZChooseCustomerActivity ch = openChooser();
		rowButton(ch, "Acme Ab", R.id.im_delete);
		// Deleting asks first, and nothing is removed until confirm() accepts.
		assertEquals(string(ch, R.string.alert_delete_customer_confirm), alertMessage());
		confirm();
		assertEquals(Arrays.asList("Beta Oy"), titles(ch));
		assertEquals(1, STAND_IN.items(email, "customer").size());
		assertEquals("Beta Oy", STAND_IN.items(email, "customer").get(0).path("companyName").asText());
	}

	@Test
	public void choosingACustomerShowsItOnTheTimer() throws Exception {
		service().createCustomer(params("customerType", "p", "firstName", "Aino", "lastName", "Aalto"));
		ZChooseCustomerActivity ch = openChooser();
		clickText(ch, "Aino Aalto");
		// Choosing a customer finishes the chooser and starts project selection; after
		// result(timer, ch), the timer's company field shows the chosen name.
		assertTrue(ch.isFinishing());
		assertEquals(ZChooseProjectActivity.class.getName(),
				shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
		result(timer, ch);
		assertEquals("Aino Aalto", text(timer, R.id.etCompany));
	}

	private ZChooseCustomerActivity openChooser() {
		// Drawer position 1 opens the timer, and ll_Company on it opens the customer chooser.
		timer = drawer(dashboard, 1);
		click(timer, R.id.ll_Company);
		chooser = next(timer);
		return chooser;
	}

	private ZCustomerActivity openForm(ZChooseCustomerActivity ch) {
		click(ch, R.id.im_r2);
		return next(ch);
	}

	/** Saves the form and comes back to the chooser. */
	private void save(ZCustomerActivity form) {
		click(form, R.id.im_r1);
		assertTrue(form.isFinishing());
		// The chooser stored by openChooser is brought back here, so titles() reads its list after
		// the save.
		back(chooser);
	}

	private static List<String> titles(ZChooseCustomerActivity ch) {
		settle();
		return rows(list(ch, R.id.listview2), R.id.tv_Cname);
	}

	private static String error(ZCustomerActivity form, int id) {
		// getError returns null when no error is set, and otherwise the CharSequence is turned
		// into a plain String so it compares with string literals.
		CharSequence error = ((EditText) form.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}
}
