package com.norrivex.android;

import android.app.Activity;
import android.os.Environment;

import com.norrivex.android.db.NorrivexDatabase;
import com.norrivex.android.db.ZDataDBHelper;
import com.norrivex.android.db.ZDatabaseManager;
import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.http.ZRestClient;
import com.norrivex.android.service.ZGenericServiceImpl;
import com.norrivex.android.util.ZDataUtil;
import com.norrivex.zervanttracker.R;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The HTTP client, the service layer, the local databases and the number helpers, where no screen
 * shows what they do.
 */
public class DataLayerTest extends ScreenTestBase {

	@Test
	public void projectsAreListedWhenTheServerAlsoHoldsOneWithoutCustomer() throws Exception {
		signUp();
		// The new customer's id ties the first project to that customer, while the second project
		// has no customer.
		String acme = idOf(service().createCustomer(params("customerType", "c", "companyName", "Acme Ab")));
		service().createProject(params("customer.id", acme, "description", "Barn", "status", "ACTIVE", "allowProducts",
				"false", "tasks[0].description", "Roof"));
		service().createProject(params("description", "Internal", "status", "ACTIVE", "allowProducts", "false",
				"tasks[0].description", "Admin"));
		Activity timer = drawer(dashboard, 1);
		click(timer, R.id.etCompany);
		Activity customers = next(timer);
		clickText(customers, "Acme Ab");
		Activity projects = next(customers);

		assertTrue(shows(projects, "Barn"));
		// The list shows the customer's project, and both projects, including the one without a
		// customer, are stored locally.
		assertEquals(2, ZDatabaseManager.getInstance().getAllProjectLists().size());
	}

	@Test
	public void anUpgradeOfTheDatabaseKeepsItsTablesAndRows() {
		signUp();
		ZDataDBHelper helper = ZDataDBHelper.getHelper(RuntimeEnvironment.getApplication());
		try {
			// Running the upgrade from version 8 to version 9 on the live database must keep the
			// settings row written at sign-up.
			helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 8, 9);
		} finally {
			// close() is in finally, so the helper is released even if the upgrade throws.
			helper.close();
		}
		assertEquals(1, ZDatabaseManager.getInstance().getAllDefaultSettings().size());
	}

	@Test
	public void aSecureSessionCookieIsStoredAndReadBackSecure() throws Exception {
		NorrivexDatabase cookies = new NorrivexDatabase(RuntimeEnvironment.getApplication());
		BasicClientCookie session = new BasicClientCookie("JSESSIONID", "abc123");
		session.setDomain("127.0.0.1");
		session.setPath("/");
		session.setSecure(true);
		cookies.insertOrUpdateCookie(session);

		Cookie stored = cookies.getCookies().get(0);
		assertEquals("JSESSIONID=abc123", stored.getName() + "=" + stored.getValue());
		assertTrue(stored.isSecure());
		// The cookie was stored without an expiry, which makes it a session cookie, and it comes
		// back without one.
		assertNull(stored.getExpiryDate());
	}

	@Test
	public void requestsSendTheirParamsAsTheirMethodDoesAndTakeEverySuccessStatus() throws Exception {
		// A CopyOnWriteArrayList, because the handler adds from the server's thread while the test
		// thread reads the list afterwards.
		List<String> seen = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Each request is recorded as "method query content-type body"; a missing query or
			// header prints as null.
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean delete = ex.getRequestMethod().equals("DELETE");
			// DELETE gets a 204 with length -1, which HttpServer takes to mean no body; other
			// requests get a 200 with the two bytes of "{}".
			ex.sendResponseHeaders(delete ? 204 : 200, delete ? -1 : 2);
			if (!delete)
				ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/item";
			ZGenericServiceImpl http = new ZGenericServiceImpl(RuntimeEnvironment.getApplication());
			ZRestClient get = http.getRestClient(url);
			get.addParam("name", "Acme Ab");
			http.doGet(get);
			ZRestClient put = http.getRestClient(url);
			put.addParam("name", "Acme Ab");
			http.doPut(put);
			http.doDelete(http.getRestClient(url + "/7"));
		} finally {
			server.stop(0);
		}
		// GET sends its params in the query and PUT sends them as a form-encoded body, while
		// DELETE sends a JSON content type with an empty body. Reaching this line also shows that
		// the 204 counted as success.
		assertEquals(List.of("GET name=Acme+Ab null ", "PUT null application/x-www-form-urlencoded name=Acme+Ab",
				"DELETE null application/json "), seen);
	}

	@Test
	public void aDownloadThatCannotBeWrittenFails() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The declared length of 4 matches the four bytes written below.
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write(new byte[] { 1, 2, 3, 4 });
			ex.close();
		});
		server.start();
		// a file where the downloads folder should be, so nothing can be written into it
		File folder = new File(Environment.getExternalStorageDirectory(), "zervantdownloads");
		// createNewFile returns false if something already exists there, so the test stops at once
		// instead of running without its blocking file.
		assertTrue(folder.createNewFile());
		try {
			ZGenericServiceImpl http = new ZGenericServiceImpl(RuntimeEnvironment.getApplication());
			ZRestClient download = http.getRestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/invoice");
			download.setFile(true);
			download.setDocumentUri("/invoice");
			download.setFileName("invoice.pdf");
			http.doGet(download);
			fail("the download was reported as done");
		} catch (ZHttpException expected) {
			// reported as a failed request
		} finally {
			server.stop(0);
			// The blocking file is deleted in finally, so it does not outlive this test.
			folder.delete();
		}
	}

	@Test
	public void truncatingKeepsTheExponentOfLargeValues() {
		// Double.toString writes values of 10^7 and above in E notation, 1.23456789E7 here, and a
		// delta of 0 demands the exact value back, with the exponent kept.
		assertEquals(12345678.9, ZDataUtil.getTruncatedDecimal(12345678.9), 0);
	}
}
