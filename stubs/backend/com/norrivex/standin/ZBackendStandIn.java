// Stand-in for the app's invoicing backend, which can't be had here: a loopback HTTP server keeping its data in memory.
package com.norrivex.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the REST calls of the app (paths under /rest/) on a free loopback port. Each account owns
 * its stores of customers, projects, products, events, expenses, mileage, files and a change log,
 * kept as the JSON objects the form params describe. Replies are {"ok","message","data"} with HTTP
 * 200; calls other than searchemail, register and login need the session cookie, else 403.
 */
public final class ZBackendStandIn implements HttpHandler {

	private static final ObjectMapper M = new ObjectMapper();
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern INDEXED = Pattern.compile("(\\w+)\\[(\\d+)\\]");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
	/** Nested objects sent as {id} and the store they are looked up in ("task" is inside projects). */
	private static final Map<String, String> REFS = Map.of("customer", "customer", "project", "project",
			"product", "product", "projectTask", "task", "attachment", "file");
	/** Form params that the app parses as booleans. */
	private static final Set<String> BOOLEANS = Set.of("billable", "billCustomer", "vatDeductable", "privateUsage");
	/** Names in the change log, by store. */
	private static final Map<String, String> LABELS = Map.of("customer", "Customer", "project", "Project",
			"product", "Product", "event", "Item", "expense", "Expense", "mileage", "Mileage");
	private static final String[] VEHICLES = { "CAR", "MOTORCYCLE" };
	/** Vehicle labels by language, in the order of VEHICLES. */
	private static final Map<String, String[]> VEHICLE_LABELS = Map.of("en", new String[] { "Own car", "Motorcycle" },
			"fi", new String[] { "Auto", "Moottoripyörä" }, "sv", new String[] { "Bil", "Motorcykel" },
			"de", new String[] { "Auto", "Motorrad" }, "fr", new String[] { "Voiture", "Moto" });

	private static ZBackendStandIn instance;

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private long lastId = 1000;

	/**
	 * A user with its company, the data seeded at creation and its stores.
	 */
	private static final class Account {
		String id, email, password, company, language, registeredLanguage, country;
		ArrayNode financialYears, bankAccounts;
		final Map<String, Map<String, ObjectNode>> stores = new HashMap<>();

		Map<String, ObjectNode> store(String kind) {
			return stores.computeIfAbsent(kind, k -> new LinkedHashMap<>());
		}
	}

	private ZBackendStandIn(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts the server on the first call; later calls return the same one.
	 */
	public static synchronized ZBackendStandIn start() {
		if (instance == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				instance = new ZBackendStandIn(s);
				s.createContext("/", instance);
				s.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Copies of what an account holds of one kind: customer, project, product, event, expense,
	 * mileage, file (id, name, data bytes) or log (clazz, translation, insertTime).
	 */
	public synchronized List<JsonNode> items(String email, String kind) {
		Account a = accounts.get(email);
		return a == null ? List.of()
				: a.store(kind).values().stream().<JsonNode>map(ObjectNode::deepCopy).collect(Collectors.toList());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String[] s = ex.getRequestURI().getPath().replaceFirst("^/rest/", "").split("/");
			String route = at(s, 0) + "/" + at(s, 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			Map<String, String> p = type.startsWith("application/x-www-form-urlencoded") ? params(body) : Map.of();
			JsonNode reply = open(ex, route, s, p);
			if (reply == null) {
				String sid = sessionId(ex);
				Account a = sessions.get(sid);
				if (a == null) {
					send(ex, 403, fail("Not logged in"));
					return;
				}
				if (route.equals("login/logout")) {
					sessions.remove(sid);
					reply = ok(null);
				} else {
					reply = call(a, route, s, p, body, type);
				}
			}
			send(ex, reply == null ? 404 : 200, reply == null ? fail("No such call") : reply);
		} catch (Exception e) {
			send(ex, 500, fail(e.toString()));
		}
	}

	/**
	 * The calls that need no session; null for any other route.
	 */
	private JsonNode open(HttpExchange ex, String route, String[] s, Map<String, String> p) {
		switch (route) {
		case "user/searchemail":
			return accounts.containsKey(at(s, 2)) ? fail("Email address is already registered")
					: reply("Email address is free", null);
		case "user/register": {
			if (accounts.containsKey(p.get("email")))
				return fail("Email address is already registered");
			Account a = create(p.get("email"), p.get("password"), p.get("companies[0].name"), p.get("language"),
					p.get("countryCode"));
			return login(ex, a, "Registered");
		}
		case "login/login": {
			Account a = accounts.get(p.get("email"));
			if (a == null || !Objects.equals(a.password, p.get("password")))
				return fail("Wrong email or password");
			return login(ex, a, "Logged in");
		}
		default:
			return null;
		}
	}

	/**
	 * The calls of a signed-in user; null for an unknown route.
	 */
	private JsonNode call(Account a, String route, String[] s, Map<String, String> p, byte[] body, String type) {
		switch (route) {
		case "customer/list":
			return ok(list(a, "customer"));
		case "customer/create":
		case "customer/update":
			return save(a, "customer", p);
		case "customer/remove":
			return remove(a, "customer", at(s, 2), "true".equals(at(s, 4)));
		case "project/all":
			return ok(map(a, "project"));
		case "project/save":
			return save(a, "project", p);
		case "project/remove":
			return remove(a, "project", at(s, 2), true);
		case "product/all":
			return ok(list(a, "product"));
		case "product/add":
		case "product/update":
			return save(a, "product", p);
		case "product/delete":
			return remove(a, "product", at(s, 2), false);
		case "tracker/uninvoiced":
			return ok(M.createObjectNode().set("ITEMS", map(a, "event")));
		case "tracker/save":
			return save(a, "event", p);
		case "tracker/delete":
			return remove(a, "event", at(s, 2), false);
		case "expense/get":
			return ok(list(a, "expense"));
		case "expense/add":
		case "expense/save":
			return save(a, "expense", p);
		case "expense/delete":
			return remove(a, "expense", at(s, 2), false);
		case "mileage/all":
			return ok(list(a, "mileage"));
		case "mileage/add":
		case "mileage/update":
			return save(a, "mileage", p);
		case "mileage/delete":
			return remove(a, "mileage", at(s, 2), false);
		case "file/upload":
			return upload(a, body, type);
		case "mobile/dashboard":
			return ok(at(s, 2).equals("latest") ? latest(a, Integer.parseInt(at(s, 3))) : statistics(a, at(s, 3)));
		case "mobile/translation":
			return ok(translation(a, at(s, 2)));
		case "configuration/get":
			return ok(configuration(a));
		case "company/getcurrent":
			return ok(company(a));
		case "settings/get":
			return ok(settings(a));
		case "user/lang":
			if (!at(s, 3).isEmpty())
				a.language = at(s, 3);
			return ok(null);
		default:
			return null;
		}
	}

	/**
	 * Creates a user with its company and seeds the set-up data the app reads: the financial years
	 * of last, this and next year, and bank and expense accounts in this year.
	 */
	private Account create(String email, String password, String company, String language, String country) {
		Account a = new Account();
		a.id = next();
		a.email = email;
		a.password = password;
		a.company = company;
		a.language = a.registeredLanguage = language == null || language.isEmpty() ? "en" : language;
		a.country = country;
		a.financialYears = M.createArrayNode();
		String currentYear = null;
		for (int y = LocalDate.now().getYear() - 1; y <= LocalDate.now().getYear() + 1; y++) {
			String id = next();
			a.financialYears.addObject().put("id", id).put("start", y + "-01-01 00:00:00").put("finish",
					y + "-12-31 23:59:59");
			if (y == LocalDate.now().getYear())
				currentYear = id;
		}
		a.bankAccounts = M.createArrayNode();
		String[][] seed = { { "BANK_ACCOUNT", "BANK_ACCOUNT", "Bank account" }, { "BANK_ACCOUNT", "CASH", "Cash" },
				{ "EXPENSE", "TRAVEL", "Travel expenses" }, { "EXPENSE", "OFFICE", "Office supplies" },
				{ "EXPENSE", "MEALS", "Meals" }, { "EXPENSE", "PHONE", "Phone and internet" } };
		for (String[] acc : seed)
			a.bankAccounts.addObject().put("id", next()).put("type", acc[0]).put("technicalName", acc[1])
					.put("translation", acc[2]).put("financialYearId", currentYear);
		accounts.put(email, a);
		return a;
	}

	/**
	 * Opens a session for the account and answers with the user's id.
	 */
	private JsonNode login(HttpExchange ex, Account a, String message) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return reply(message, M.createObjectNode().put("id", a.id).put("email", a.email));
	}

	/**
	 * Stores an item built from the form params: a new one without id, else it replaces the stored
	 * one of that id. Nested {id} objects are filled from the stored objects.
	 */
	private JsonNode save(Account a, String kind, Map<String, String> p) {
		Map<String, ObjectNode> store = a.store(kind);
		String id = p.getOrDefault("id", "");
		boolean update = !id.isEmpty();
		if (update && !store.containsKey(id))
			return fail(LABELS.get(kind) + " " + id + " not found");
		ObjectNode n = form(p);
		n.put("id", update ? id : next());
		if (kind.equals("customer")) {
			ObjectNode address = n.withObjectProperty("address");
			address.put("displayCountry",
					new Locale("", address.path("country").asText()).getDisplayCountry(Locale.ENGLISH));
		} else if (kind.equals("project")) {
			// the tasks sent are the project's whole set; those not known yet get new ids
			Set<String> known = new HashSet<>();
			if (update)
				store.get(id).path("tasks").forEach(t -> known.add(t.path("id").asText()));
			for (JsonNode t : n.withArrayProperty("tasks"))
				if (!known.contains(t.path("id").asText()))
					((ObjectNode) t).put("id", next());
		} else if (kind.equals("expense") && n.has("amount")) {
			n.put("vatlessPrice", n.get("amount").asText());
		}
		resolve(a, n);
		store.put(n.get("id").asText(), n);
		log(a, kind, n, update ? "updated" : "created");
		return ok(n);
	}

	/**
	 * Removes an item; with events set, also the events that refer to it.
	 */
	private JsonNode remove(Account a, String kind, String id, boolean events) {
		ObjectNode n = a.store(kind).remove(id);
		if (n == null)
			return fail(LABELS.get(kind) + " " + id + " not found");
		if (events)
			a.store("event").values().removeIf(e -> e.path(kind).path("id").asText().equals(id));
		log(a, kind, n, "deleted");
		return ok(null);
	}

	/**
	 * Replaces each nested {id} object by the stored object of that id (a receipt by its id and
	 * name). An empty id drops the object; an unknown one is left as it is.
	 */
	private void resolve(Account a, ObjectNode n) {
		REFS.forEach((field, kind) -> {
			if (!n.has(field))
				return;
			String id = n.get(field).path("id").asText();
			JsonNode stored = kind.equals("task") ? task(a, id) : a.store(kind).get(id);
			if (id.isEmpty())
				n.remove(field);
			else if (kind.equals("file"))
				n.putObject(field).put("id", id).put("name", stored == null ? "" : stored.path("name").asText());
			else if (stored != null)
				n.set(field, stored.deepCopy());
		});
	}

	private JsonNode task(Account a, String id) {
		for (ObjectNode project : a.store("project").values())
			for (JsonNode t : project.path("tasks"))
				if (t.path("id").asText().equals(id))
					return t;
		return null;
	}

	private ArrayNode list(Account a, String kind) {
		ArrayNode list = M.createArrayNode();
		for (ObjectNode n : a.store(kind).values()) {
			resolve(a, n);
			list.add(n);
		}
		return list;
	}

	private ObjectNode map(Account a, String kind) {
		ObjectNode map = M.createObjectNode();
		for (JsonNode n : list(a, kind))
			map.set(n.get("id").asText(), n);
		return map;
	}

	/**
	 * Appends an entry such as "Customer Acme created" to the account's change log.
	 */
	private void log(Account a, String kind, ObjectNode n, String verb) {
		String title = n.path("customerType").asText().equals("p")
				? n.path("firstName").asText() + " " + n.path("lastName").asText()
				: List.of("companyName", "name", "description", "vendor", "route").stream()
						.map(f -> n.path(f).asText()).filter(t -> !t.isEmpty()).findFirst().orElse(n.get("id").asText());
		a.store("log").put(next(), M.createObjectNode().put("clazz", LABELS.get(kind))
				.put("translation", LABELS.get(kind) + " " + title + " " + verb)
				.put("insertTime", LocalDateTime.now().format(DATE_TIME)));
	}

	/**
	 * The latest log entries, newest first, at most n.
	 */
	private ArrayNode latest(Account a, int n) {
		List<ObjectNode> log = new ArrayList<>(a.store("log").values());
		Collections.reverse(log);
		return M.createArrayNode().addAll(log.subList(0, Math.min(n, log.size())));
	}

	/**
	 * Totals of a period (month, year, lastyear, else all): hours of "h" events, money of the
	 * other events (price times qty), gross expenses and kilometres.
	 */
	private ObjectNode statistics(Account a, String period) {
		LocalDate now = LocalDate.now();
		Predicate<LocalDate> in = switch (period) {
		case "month" -> d -> d.getYear() == now.getYear() && d.getMonth() == now.getMonth();
		case "year" -> d -> d.getYear() == now.getYear();
		case "lastyear" -> d -> d.getYear() == now.getYear() - 1;
		default -> d -> true;
		};
		BigDecimal hours = BigDecimal.ZERO, sum = BigDecimal.ZERO, expenses = BigDecimal.ZERO, km = BigDecimal.ZERO;
		for (ObjectNode e : a.store("event").values())
			if (within(e, "itemDate", in)) {
				if (e.path("unit").asText().equalsIgnoreCase("h"))
					hours = hours.add(number(e, "qty"));
				else
					sum = sum.add(number(e, "qty").multiply(number(e, "price")));
			}
		for (ObjectNode e : a.store("expense").values())
			if (within(e, "date", in))
				expenses = expenses.add(number(e, "price"));
		for (ObjectNode m : a.store("mileage").values())
			if (within(m, "date", in))
				km = km.add(number(m, "distance"));
		return M.createObjectNode().put("sumTotal", money(sum)).put("hoursTotal", money(hours))
				.put("mileageTotal", money(km)).put("expenseTotal", money(expenses));
	}

	private static boolean within(JsonNode n, String field, Predicate<LocalDate> in) {
		try {
			return in.test(LocalDate.parse(n.path(field).asText().substring(0, 10)));
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static BigDecimal number(JsonNode n, String field) {
		try {
			return new BigDecimal(n.path(field).asText().trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The user, VAT rates and units (objects, which the app flattens to "k=v, k=v"), financial
	 * years and accounts.
	 */
	private ObjectNode configuration(Account a) {
		ObjectNode d = M.createObjectNode();
		d.putObject("user").put("id", a.id).put("email", a.email).put("language", a.language);
		ObjectNode fields = d.putObject("userManagedFields");
		fields.putObject("VAT").put("VAT_0", 0.0).put("VAT_10", 0.10).put("VAT_14", 0.14).put("VAT_24", 0.24);
		fields.putObject("UNITS").put("h", "h").put("pcs", "pcs").put("day", "day");
		d.set("financialYears", a.financialYears);
		d.set("bankAccounts", a.bankAccounts);
		return d;
	}

	/**
	 * The company with its currency and the mileage rates of each vehicle, valid from the start of
	 * last year to the end of next year.
	 */
	private ObjectNode company(Account a) {
		ObjectNode d = M.createObjectNode().put("name", a.company).put("country", a.country);
		d.putObject("currency").put("symbol", "€");
		ObjectNode rates = d.putObject("mileageConfigs").putObject("rates");
		String[][] seed = { { "0.43", "0.03" }, { "0.30", "0" } };
		int year = LocalDate.now().getYear();
		for (int i = 0; i < VEHICLES.length; i++)
			rates.putObject(VEHICLES[i]).put("unitPrice", seed[i][0])
					.put("extraPerPassenger", Double.parseDouble(seed[i][1]))
					.put("validFrom", (year - 1) + "-01-01").put("validTo", (year + 1) + "-12-31");
		return d;
	}

	private ObjectNode settings(Account a) {
		ObjectNode d = M.createObjectNode();
		d.putObject("regional").putObject("longDate").put("defaultValue", "d.m.Y");
		ObjectNode invoice = d.putObject("invoice");
		invoice.putObject("VAT").put("defaultValue", "0.24");
		invoice.putObject("language").put("defaultValue", a.language);
		d.putObject("general").putObject("language").put("defaultValue", a.registeredLanguage).put("value",
				a.language);
		return d;
	}

	/**
	 * The vehicle labels of a language; an unknown code gets the user's language.
	 */
	private ObjectNode translation(Account a, String language) {
		String[] labels = VEHICLE_LABELS.getOrDefault(language,
				VEHICLE_LABELS.getOrDefault(a.language, VEHICLE_LABELS.get("en")));
		ObjectNode d = M.createObjectNode();
		for (int i = 0; i < VEHICLES.length; i++)
			d.put("travel.mileage." + VEHICLES[i], labels[i]);
		return d;
	}

	/**
	 * Keeps the bytes of the multipart part "datafile" and answers with their id.
	 */
	private JsonNode upload(Account a, byte[] body, String type) {
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"datafile\""))
				continue;
			Matcher name = FILE_NAME.matcher(part.substring(0, head));
			String id = next();
			a.store("file").put(id, M.createObjectNode().put("id", id).put("name", name.find() ? name.group(1) : id)
					.put("data", part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
			return ok(M.createObjectNode().put("id", id));
		}
		return fail("No datafile part");
	}

	/**
	 * Turns form params into an object: "a.b" nests, "a[i].b" makes an array of objects, and the
	 * boolean params become booleans.
	 */
	private static ObjectNode form(Map<String, String> p) {
		ObjectNode n = M.createObjectNode();
		p.forEach((key, value) -> {
			String[] path = key.split("\\.");
			ObjectNode o = n;
			for (int i = 0; i < path.length - 1; i++) {
				Matcher m = INDEXED.matcher(path[i]);
				if (m.matches()) {
					ArrayNode array = o.withArrayProperty(m.group(1));
					while (array.size() <= Integer.parseInt(m.group(2)))
						array.addObject();
					o = (ObjectNode) array.get(Integer.parseInt(m.group(2)));
				} else {
					o = o.withObjectProperty(path[i]);
				}
			}
			String field = path[path.length - 1];
			if (BOOLEANS.contains(field) && (value.equals("true") || value.equals("false")))
				o.put(field, Boolean.parseBoolean(value));
			else
				o.put(field, value);
		});
		return n;
	}

	private static Map<String, String> params(byte[] body) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";"))
				if (cookie.trim().startsWith("JSESSIONID="))
					return cookie.trim().substring("JSESSIONID=".length());
		return null;
	}

	private String next() {
		return String.valueOf(++lastId);
	}

	private static String at(String[] s, int i) {
		return i < s.length ? s[i] : "";
	}

	private static ObjectNode ok(JsonNode data) {
		ObjectNode n = M.createObjectNode().put("ok", "true");
		return data == null ? n : n.set("data", data);
	}

	private static ObjectNode reply(String message, JsonNode data) {
		ObjectNode n = M.createObjectNode().put("ok", "true").put("message", message);
		return data == null ? n : n.set("data", data);
	}

	private static ObjectNode fail(String message) {
		return M.createObjectNode().put("ok", "false").put("message", message);
	}

	private static void send(HttpExchange ex, int code, JsonNode body) throws IOException {
		byte[] bytes = M.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
