/*
 * Drives the expense list and expense form end to end through the helpers of ScreenTestBase. It
 * checks both what the screens show and what reached the backend, read back through STAND_IN.items
 * under the account's email. Each test starts signed up on the dashboard. Expenses are either
 * seeded through the app's service, as if made on another device, or typed into the form, and the
 * list is then opened from the dashboard tile. Amounts in rows and totals are compared as exact
 * strings, which pins down the VAT arithmetic and the date formats of the current settings.
 */
package com.norrivex.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.fasterxml.jackson.databind.JsonNode;
import com.norrivex.android.camera.CropImage;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.views.ZChooseCustomerActivity;
import com.norrivex.android.views.ZChooseProjectActivity;
import com.norrivex.android.views.ZExpenseActivity;
import com.norrivex.android.views.ZExpenseListActivity;
import com.norrivex.android.vo.Accounts;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.FinancialYears;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.UserManagedFieldsConfig;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpensesTest extends ScreenTestBase {

	/**
	 * Both are read once when the class loads. TODAY is the ISO form yyyy-MM-dd, which seed joins
	 * with a midnight time and dayOf turns into the list's date text.
	 */
	private static final int YEAR = LocalDate.now().getYear();
	private static final String TODAY = LocalDate.now().toString();

	private String email;

	/**
	 * Runs before every test, so each one starts on the dashboard with a new account. The email is
	 * the key under which STAND_IN.items returns what the app sent.
	 */
	@Before
	public void signUpToDashboard() {
		email = signUp();
	}

	@Test
	public void listShowsTheYearOfTodayThenAllExpensesThenAnotherYearWithTotals() throws Exception {
		// Two expenses today and one a year back. Today's year totals 124.00 + 10.00 = 134.00
		// gross and 24.00 + 1.94 = 25.94 VAT; showing all expenses adds the 50.00 for 184.00.
		seed(TODAY, "124.00", "24.00", "Shop");
		seed(TODAY, "10.00", "1.94", "Kiosk");
		seed((YEAR - 1) + "-06-10", "50.00", "0.00", "Hotel");
		ZExpenseListActivity list = openList();
		IcsSpinner years = (IcsSpinner) list.findViewById(R.id.sp_actionbar);

		// With the stored date settings the range prints day and month without leading zeros,
		// while the next test shows the padded pattern.
		assertEquals("1.1." + YEAR + " - 31.12." + YEAR, years.getSelectedItem().toString());
		assertEquals(List.of("Shop " + dayOf(TODAY) + " 124.00 € VAT 24.00 €", "Kiosk " + dayOf(TODAY) + " 10.00 € VAT 1.94 €"),
				rows(list));
		assertEquals(" 134.00 €", text(list, R.id.tv_totalUnit));
		assertEquals(": 25.94 €", text(list, R.id.tv_totalPrice));

		// Spinner index 0 is the all-expenses entry and index 1 the previous year.
		select(list, 0);
		assertEquals(string(list, R.string.allexpenses), years.getSelectedItem().toString());
		assertEquals(3, rows(list).size());
		assertEquals(" 184.00 €", text(list, R.id.tv_totalUnit));

		select(list, 1);
		assertEquals(List.of("Hotel " + dayOf((YEAR - 1) + "-06-10") + " 50.00 € VAT 0.00 €"), rows(list));
		assertEquals(": 0.00 €", text(list, R.id.tv_totalPrice));
	}

	@Test
	public void listShowsTheYearsInTheDefaultPatternWithoutDateSettings() throws Exception {
		seed(TODAY, "124.00", "24.00", "Shop");
		// Removing every SettingsDefault row before the list opens makes the year range fall back
		// to the zero-padded day and month.
		ZDatabaseManager.getInstance().wipeTableData(SettingsDefault.class);
		ZExpenseListActivity list = openList();
		assertEquals("01.01." + YEAR + " - 31.12." + YEAR,
				((IcsSpinner) list.findViewById(R.id.sp_actionbar)).getSelectedItem().toString());
		assertEquals(1, rows(list).size());
	}

	@Test
	public void tappedRowOpensItsExpenseWhenAnotherHasNoId() throws Exception {
		seed(TODAY, "124.00", "24.00", "Shop");
		ZExpenseListActivity list = openList();
		// An expense without an id, added only to the phone's database after the list is open.
		// Reselecting index 0 reloads the rows, and tapping row 0 must still open the seeded Shop
		// expense.
		ExpensePOJO.Expenses noId = new ExpensePOJO.Expenses();
		noId.setTime(System.currentTimeMillis());
		ZDatabaseManager.getInstance().addExpenses(noId);
		select(list, 0);
		ZExpenseActivity expense = openRow(list, R.id.lvTimesheet, 0);
		assertEquals("Shop", text(expense, R.id.etSeller));
	}

	@Test
	public void searchFiltersTheRowsAndClearingShowsThemAgain() throws Exception {
		seed(TODAY, "124.00", "24.00", "Shop");
		seed(TODAY, "10.00", "1.94", "Kiosk");
		ZExpenseListActivity list = openList();

		// On the list, im_r1 opens the search field. settle lets the filtering that typing starts
		// finish before rows are counted, and the match ignores case, since kio finds Kiosk.
		click(list, R.id.im_r1);
		type(list, R.id.et_search, "kio");
		settle();
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("Kiosk"));
		click(list, R.id.clear_search_image);
		assertEquals(2, rows(list).size());
	}

	@Test
	public void pullToRefreshFetchesExpensesAddedElsewhere() throws Exception {
		ZExpenseListActivity list = openList();
		// The list opens empty; the seeded expense exists only at the backend until the pull
		// gesture makes the list fetch again.
		assertEquals(0, rows(list).size());
		seed(TODAY, "30.00", "5.81", "Taxi");

		pull(list.findViewById(R.id.lvTimesheet));
		assertEquals(List.of("Taxi " + dayOf(TODAY) + " 30.00 € VAT 5.81 €"), rows(list));
	}

	@Test
	public void newExpenseIsSavedWithComputedVatAndListed() {
		ZExpenseListActivity list = openList();
		ZExpenseActivity expense = newExpense(list);
		// A new form starts at the default rate of 24 %.
		assertEquals("24 %", text(expense, R.id.etTax));
		fill(expense, "124", "Office supplies", "Paper Oy", "Printer paper");
		click(expense, R.id.ll_date);
		// setDate answers the picker that ll_date opens. The form shows the date unpadded, day
		// then month then year.
		setDate(LocalDate.of(YEAR, 1, 2));
		assertEquals("2.1." + YEAR, text(expense, R.id.etDate));
		click(expense, R.id.llBankAcc);
		pick("Cash");
		// Saving finishes the form. The sent values follow the 24 % rate: 124 × 0.24 / 1.24 =
		// 24.00 VAT and 124 − 24 = 100.00 net. The price is kept as typed and the date is sent as
		// midnight of the picked day.
		click(expense, R.id.im_r1);

		assertTrue(expense.isFinishing());
		JsonNode saved = STAND_IN.items(email, "expense").get(0);
		assertEquals("124", saved.get("price").asText());
		assertEquals("24.00", saved.get("vat").asText());
		assertEquals("100.00", saved.get("amount").asText());
		assertEquals("0.24", saved.get("vatPct").asText());
		assertEquals("Printer paper", saved.get("description").asText());
		assertEquals(YEAR + "-01-02 00:00:00", saved.get("date").asText());
		assertEquals(accountId("Office supplies"), saved.get("targetAccount").get("id").asText());
		assertEquals(accountId("Cash"), saved.get("sourceAccount").get("id").asText());
		assertEquals(false, saved.get("billCustomer").asBoolean());
		// back returns to the list, which then shows the saved expense in the same row format as
		// the seeded ones.
		back(list);
		assertEquals(List.of("Paper Oy " + dayOf(YEAR + "-01-02") + " 124.00 € VAT 24.00 €"), rows(list));
	}

	@Test
	public void expenseBilledToACustomerAndProjectCarriesTheInvoicePrice() throws Exception {
		// The customer and an active project are made at the backend. The sync copies them into
		// the phone's data so the choosers can list them, and settle waits for that work.
		String customer = idOf(service().createCustomer(params("customerType", "c", "companyName", "Acme Ltd")));
		service().createProject(params("customer.id", customer, "description", "Office move", "status", "ACTIVE"));
		dashboard.doDataSync(); // what Sync in the settings does
		settle();
		ZExpenseListActivity list = openList();
		ZExpenseActivity expense = newExpense(list);
		fill(expense, "62", "Travel expenses", "Rail Co", "Tickets");

		// Ticking cbinvoice turns billing on, and the customer field then starts the customer
		// chooser for a result. Picking a customer moves on to the project chooser, and result
		// hands the chooser's answer back to the form.
		click(expense, R.id.cbinvoice);
		click(expense, R.id.etCustomer);
		IntentForResult chooseCustomer = shadowOf(expense).getNextStartedActivityForResult();
		ZChooseCustomerActivity customers = open(chooseCustomer.intent);
		clickText(customers, "Acme Ltd");
		ZChooseProjectActivity projects = next(customers);
		clickText(projects, "Office move");
		result(expense, customers);
		assertEquals("Acme Ltd", text(expense, R.id.etCustomer));
		assertEquals("Office move", text(expense, R.id.tv_Project));
		// The invoice price starts at the net of the paid amount: 62 at 24 % gives 62 / 1.24 =
		// 50.00. The typed 55.00 replaces it.
		assertEquals("50.00", text(expense, R.id.etInvoicePrice));
		type(expense, R.id.etInvoicePrice, "55.00");
		click(expense, R.id.im_r1);

		JsonNode saved = STAND_IN.items(email, "expense").get(0);
		assertEquals(true, saved.get("billCustomer").asBoolean());
		assertEquals("Acme Ltd", saved.get("customer").get("companyName").asText());
		assertEquals("Office move", saved.get("project").get("description").asText());
		assertEquals("55.00", saved.get("invoicingPrice").asText());
		assertTrue(expense.isFinishing());
		// opened again, it keeps its own invoice price
		back(list);
		assertEquals("55.00", text(openRow(list, R.id.lvTimesheet, 0), R.id.etInvoicePrice));
	}

	@Test
	public void vatAndNetFollowThePaidAmountAndTheChosenRate() {
		ZExpenseActivity expense = newExpense(openList());
		// A comma decimal is accepted. VAT is taken out of the gross: 124 × 0.24 / 1.24 = 24.00,
		// leaving 100.00 net in etInvoicePrice.
		type(expense, R.id.etPaidAmount, "124,00");
		assertEquals("24.00", text(expense, R.id.etPaidVat));
		assertEquals("100.00", text(expense, R.id.etInvoicePrice));

		// At 14 %, 124 × 0.14 / 1.14 = 15.228, which rounds to 15.23, and 124 − 15.23 = 108.77.
		// Retyping 57 gives 57 × 0.14 / 1.14 = 7.00.
		click(expense, R.id.ll_Tax);
		pick("14 %");
		assertEquals("14 %", text(expense, R.id.etTax));
		assertEquals("15.23", text(expense, R.id.etPaidVat));
		assertEquals("108.77", text(expense, R.id.etInvoicePrice));
		type(expense, R.id.etPaidAmount, "57");
		assertEquals("7.00", text(expense, R.id.etPaidVat));

		click(expense, R.id.ll_Tax);
		// At 0 % the whole paid amount is net.
		pick("0 %");
		assertEquals("0.00", text(expense, R.id.etPaidVat));
		assertEquals("57.00", text(expense, R.id.etInvoicePrice));
	}

	@Test
	public void defaultVatMissingFromTheRatesFallsBackToTheLowestRate() {
		// Limits the configured VAT rates to 14 % and 24 % and sets a default rate that is not
		// among them. Each table is wiped before its changed row is stored again, so one row of
		// each remains.
		ZDatabaseManager db = ZDatabaseManager.getInstance();
		Configuration config = db.getConfiguration();
		config.setUserManagedFields(new UserManagedFieldsConfig());
		config.getUserManagedFields().setVat("VAT_14=0.14, VAT_24=0.24");
		db.wipeTableData(Configuration.class);
		db.setConfiguration(config);
		SettingsDefault settings = db.getAllDefaultSettings().get(0);
		settings.setDefaultVat("0.255");
		db.wipeTableData(SettingsDefault.class);
		db.addSettngs(settings);

		// The form falls back to the lowest listed rate, 14 %, and 114 × 0.14 / 1.14 = 14.00.
		ZExpenseActivity expense = newExpense(openList());
		assertEquals("14 %", text(expense, R.id.etTax));
		type(expense, R.id.etPaidAmount, "114");
		assertEquals("14.00", text(expense, R.id.etPaidVat));
	}

	@Test
	public void emptyVatMissingAccountAndDateOutsideTheFinancialYearsAreRefused() {
		// Three refusals in turn. An empty rate marks etTax with an error. A missing account makes
		// saving open the account list dialog instead. A date five years back raises the
		// financial-year alert both when it is picked and when saving, so nothing is sent and the
		// form stays open.
		ZExpenseActivity expense = newExpense(openList());
		type(expense, R.id.etPaidAmount, "20");
		type(expense, R.id.etTax, "");
		click(expense, R.id.im_r1);
		assertNotNull(((EditText) expense.findViewById(R.id.etTax)).getError());

		type(expense, R.id.etTax, "24 %");
		click(expense, R.id.im_r1);
		assertEquals(string(expense, R.string.account_categories), dialogTitle());
		pick("Meals");

		click(expense, R.id.ll_date);
		setDate(LocalDate.of(YEAR - 5, 3, 1));
		assertEquals(string(expense, R.string.alert_finacial_year_error), alertMessage());
		click(expense, R.id.im_r1);
		assertEquals(string(expense, R.string.alert_finacial_year_error), alertMessage());
		assertEquals(0, STAND_IN.items(email, "expense").size());
		assertFalse(expense.isFinishing());
	}

	@Test
	public void dateInAStoredYearIsTakenWhenTodayLiesInNone() {
		// Keeps only the financial years that do not start in the current year, so today lies in
		// none of them. A date at the end of the previous year is still accepted and shown, which
		// relies on a stored year covering it.
		ZDatabaseManager db = ZDatabaseManager.getInstance();
		List<FinancialYears> years = db.getFinancialYears();
		db.wipeTableData(FinancialYears.class);
		for (FinancialYears year : years)
			if (!year.getStart().startsWith(YEAR + "-"))
				db.addFinancialYears(year);
		ZExpenseActivity expense = newExpense(openList());
		click(expense, R.id.ll_date);
		setDate(LocalDate.of(YEAR - 1, 12, 30));
		assertEquals("30.12." + (YEAR - 1), text(expense, R.id.etDate));
	}

	@Test
	public void receiptFromTheCameraIsCroppedUploadedAndAttached() throws Exception {
		// Kept as a controller so that screen.get() returns the live instance after each result,
		// not the one created first.
		ActivityController<ZExpenseActivity> screen = controller(newExpense(openList()));
		fill(screen.get(), "50", "Meals", "Cafe", "Lunch");
		click(screen.get(), R.id.ll_reciept);
		// Registered before the camera option is picked, so media store calls made for the
		// captured file reach the provider defined below.
		standInMediaStore();
		pick(string(screen.get(), R.string.from_camera));
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a 300 × 600 image to the path the form handed the camera, then delivers RESULT_OK
		// as the camera would. settle lets the crop flow that follows start.
		writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 600);
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		settle();

		assertReceiptCroppedUploadedAndAttached(screen);
	}

	@Test
	public void receiptFromTheGalleryIsScaledCroppedUploadedAndAttached() throws Exception {
		ActivityController<ZExpenseActivity> screen = controller(newExpense(openList()));
		fill(screen.get(), "50", "Meals", "Cafe", "Lunch");
		// A 1500 × 2000 picture, larger than the camera one, so the gallery path must scale it
		// down.
		receiptFromGallery(screen, 1500, 2000);
		assertReceiptCroppedUploadedAndAttached(screen);
	}

	@Test
	public void galleryPictureWithoutAFileOpensNoCropping() {
		ZExpenseActivity expense = newExpense(openList());
		// The receipt path field offers the same choice of source as ll_reciept.
		click(expense, R.id.tvReceiptPath);
		pick(string(expense, R.string.from_gallery));
		Intent gallery = shadowOf(expense).getNextStartedActivityForResult().intent;
		// a picture the gallery holds online only, whose file path it doesn't give
		Uri picture = Uri.parse("content://com.example.photos/picture/7");
		// A cursor whose DATA column holds null, registered for that Uri, so the form finds no
		// file path for the picture.
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		noPath.setResults(new Object[][] { { null } });
		shadowOf(expense.getContentResolver()).setCursor(picture, noPath);
		shadowOf(expense).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		settle();
		// Drains every activity the form started for a result and records its class name; the crop
		// screen must not be among them.
		List<String> opened = new ArrayList<String>();
		for (IntentForResult next; (next = shadowOf(expense).getNextStartedActivityForResult()) != null;)
			opened.add(next.intent.getComponent().getClassName());
		assertFalse(opened.contains(CropImage.class.getName()));
	}

	@Test
	public void editedExpenseIsSavedUnderItsId() throws Exception {
		seed(TODAY, "124.00", "24.00", "Shop");
		ZExpenseListActivity list = openList();
		// Tapping the seeded row opens the form in edit mode, filled from the stored expense.
		ZExpenseActivity expense = openRow(list, R.id.lvTimesheet, 0);
		assertEquals(string(expense, R.string.editexpense), text(expense, R.id.tv_actionbar_title));
		assertEquals("124.00", text(expense, R.id.etPaidAmount));
		assertEquals("Shop", text(expense, R.id.etSeller));
		assertEquals("Office supplies", text(expense, R.id.tvAccountType));
		type(expense, R.id.etSeller, "Shop Two");
		type(expense, R.id.etPaidAmount, "62");
		// 62 at 24 % gives 62 × 0.24 / 1.24 = 12.00 VAT. The backend still holds one expense, so
		// the save updated the seeded one instead of adding another.
		click(expense, R.id.im_r1);

		assertTrue(expense.isFinishing());
		JsonNode saved = STAND_IN.items(email, "expense").get(0);
		assertEquals("Shop Two", saved.get("vendor").asText());
		assertEquals("12.00", saved.get("vat").asText());
		assertEquals(1, STAND_IN.items(email, "expense").size());
		back(list);
		assertEquals(List.of("Shop Two " + dayOf(TODAY) + " 62.00 € VAT 12.00 €"), rows(list));
	}

	@Test
	public void expenseIsDeletedOnlyAfterConfirming() throws Exception {
		seed(TODAY, "124.00", "24.00", "Shop");
		ZExpenseListActivity list = openList();
		ZExpenseActivity expense = openRow(list, R.id.lvTimesheet, 0);
		// On an open expense, im_r2 asks before deleting. Cancelling keeps the expense at the
		// backend; confirming removes it and closes the form.
		click(expense, R.id.im_r2);
		assertEquals(string(expense, R.string.alert_expense_delete), alertMessage());
		dialogButton(string(expense, R.string.cancel));
		assertEquals(1, STAND_IN.items(email, "expense").size());

		click(expense, R.id.im_r2);
		dialogButton(string(expense, R.string.delete));
		assertEquals(0, STAND_IN.items(email, "expense").size());
		assertTrue(expense.isFinishing());
		back(list);
		assertEquals(0, rows(list).size());
	}

	@Test
	public void dashboardCountsTheExpensesOfTheMonth() {
		// An expense saved today counts toward the dashboard tile's total once back on the
		// dashboard.
		ZExpenseActivity expense = newExpense(openList());
		fill(expense, "80", "Meals", "Cafe", "Team lunch");
		click(expense, R.id.im_r1);
		back(dashboard);
		assertEquals("80.00 €", text(dashboard, R.id.tv_dash_expenses));
	}

	/** The expense screen recreates itself on each result of the receipt's screens. */
	private void assertReceiptCroppedUploadedAndAttached(ActivityController<ZExpenseActivity> screen) throws Exception {
		// cropReceipt completes the crop flow and returns the image file. The form then shows that
		// file's name and keeps the amount typed before the receipt was picked.
		File image = cropReceipt(screen);
		ZExpenseActivity expense = screen.get();
		assertEquals(image.getName(), text(expense, R.id.tvReceiptPath));
		assertEquals("50", text(expense, R.id.etPaidAmount));

		click(expense, R.id.im_r1);
		// Saving uploads the image as a file item whose bytes match the file, and the expense
		// refers to it by that file item's id and the image's name.
		JsonNode file = STAND_IN.items(email, "file").get(0);
		assertArrayEquals(Files.readAllBytes(image.toPath()), file.get("data").binaryValue());
		JsonNode saved = STAND_IN.items(email, "expense").get(0);
		assertEquals(file.get("id").asText(), saved.get("attachment").get("id").asText());
		assertEquals(image.getName(), saved.get("attachment").get("name").asText());
		assertTrue(expense.isFinishing());
	}

	/** An expense made elsewhere, stored at the stand-in through the app's own service. */
	private void seed(String date, String price, String vat, String vendor) throws Exception {
		// Net is gross minus VAT, formatted with Locale.ROOT so the separator is always a dot:
		// 124.00 and 24.00 give 100.00. Every seeded expense uses rate 0.24, Office supplies as
		// target and Bank account as source, whatever its amounts.
		String net = String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(price) - Double.parseDouble(vat));
		service().createExpense(params("date", date + " 00:00:00", "price", price, "vat", vat,
				"amount", net, "vatPct", "0.24", "vendor", vendor, "description", "", "vatDeductable", "true",
				"billCustomer", "false", "targetAccount.id", accountId("Office supplies"), "sourceAccount.id",
				accountId("Bank account")), false);
	}

	/** The id of the account of that name in the configuration the app loaded. */
	private static String accountId(String name) {
		// Searches the expense-type accounts, then the bank-type ones, by translated name, and the
		// first match wins. An unknown name fails the test with that name as the message.
		ZDatabaseManager db = ZDatabaseManager.getInstance();
		List<Accounts> accounts = new ArrayList<Accounts>(db.getAccountsListForExpensetype());
		accounts.addAll(db.getAccountsBanktype());
		for (Accounts a : accounts)
			if (a.getTranslation().equals(name))
				return a.getId();
		throw new AssertionError(name);
	}

	private static String dayOf(String isoDate) {
		// Two-digit day, month abbreviation of the default locale and four-digit year, joined by
		// dashes as in the rows. java.sql.Date.valueOf reads the ISO date as local midnight, the
		// same zone the formatter uses, so the day does not shift.
		return new java.text.SimpleDateFormat("dd-MMM-yyyy").format(java.sql.Date.valueOf(isoDate));
	}

	private ZExpenseListActivity openList() {
		// The dashboard tile starts the list screen, and next returns the activity it started.
		click(dashboard, R.id.ll_dash_expenses);
		return next(dashboard);
	}

	private ZExpenseActivity newExpense(ZExpenseListActivity list) {
		// On the list, im_r2 adds an expense, while im_r1 opens search.
		click(list, R.id.im_r2);
		return next(list);
	}

	/** Each row as "vendor date gross VAT". */
	private static List<String> rows(ZExpenseListActivity list) {
		// In each row tv_totalprice holds the gross and tv_totalunit the VAT. The list totals are
		// the other way round: tv_totalUnit shows the gross and tv_totalPrice the VAT.
		return rows(list(list, R.id.lvTimesheet), R.id.tv_title, R.id.tv_date, R.id.tv_totalprice, R.id.tv_totalunit);
	}

	private static void fill(ZExpenseActivity expense, String paid, String account, String vendor, String description) {
		// Types the paid amount and picks the account by its text in the dialog that ll_account
		// opens, then types vendor and description. Date and rate stay at their defaults.
		type(expense, R.id.etPaidAmount, paid);
		click(expense, R.id.ll_account);
		pick(account);
		type(expense, R.id.etSeller, vendor);
		type(expense, R.id.etDesc, description);
	}

	private static String dialogTitle() {
		// Title of the most recent dialog, read from its custom title view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_title)).getText().toString();
	}

	/**
	 * The device's media store, which turns the camera's file:// output into a content Uri for an
	 * app of target SDK 22; here it hands the file Uri back.
	 */
	private static void standInMediaStore() {
		// call returns the path argument wrapped as a file Uri under EXTRA_STREAM; the other
		// operations return null or zero.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// attachInfo binds the provider to the application and the media authority before
		// ShadowContentResolver routes that authority's calls to it.
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}
}
