package backend;

import static backend.Store.bool;
import static backend.Store.map;
import static backend.Store.num;
import static backend.Store.str;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import ucs.lm.data.Parser;
import ucs.security.Role;

/**
 * Stand-in for the license manager's HTTP back end, which is not part of this repository. It
 * answers every call of the client (see shared PROTOCOL.md) from the in-memory tables of a Store,
 * authenticates through JAAS with the project's own ucs.security.Login module, and does the real
 * work on its data: searching, storing edits, deleting, numbering new codes. It is a license
 * server's stand-in: it issues and decodes no license code and refuses such calls with a message.
 */
public class BackEnd extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static final String REFUSAL = "This back-end stand-in issues and decodes no license codes";

	private final Store store;
	private final String userDatabase;

	public BackEnd(Store store, String userDatabase) {
		this.store = store;
		this.userDatabase = userDatabase;
	}

	/**
	 * Arguments: the data file and the users file (defaults in stubs/backend). It listens at the
	 * serverURL of config.properties.
	 */
	public static void main(String[] args) throws Exception {
		String data = args.length > 0 ? args[0] : "stubs/backend/data.txt";
		String users = args.length > 1 ? args[1] : "stubs/backend/users.xml";
		start(data, users).join();
	}

	public static Server start(String dataFile, String usersFile) throws Exception {
		URL url = new URL(ucs.lm.form.common.Configuration.instance().serverURL());
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(url.getHost());
		connector.setPort(url.getPort());
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath(url.getPath().replaceAll("/$", ""));
		context.addServlet(new ServletHolder(new BackEnd(new Store(dataFile), usersFile)), "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = new HashMap<String, String>();
		if (request.getQueryString() != null) {
			for (String pair : request.getQueryString().split("&")) {
				int eq = pair.indexOf('=');
				query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		String endpoint = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String reply;
		synchronized (store) {
			if (endpoint.equals("Login")) {
				reply = login(request, response, body);
			} else {
				HttpSession session = request.getSession(false);
				Session user = session == null ? null : (Session) session.getAttribute("user");
				reply = user == null ? "Not logged in" : dispatch(endpoint, query, body, user);
			}
		}
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(reply);
	}

	/** The logged-in employee and whether a manager. */
	private static class Session {
		Map<String, Object> employ;
		boolean manager;
	}

	private String login(HttpServletRequest request, HttpServletResponse response, String body) {
		final Map<String, Object> params = Parser.parse("{" + body + "}");
		Configuration config = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				Map<String, String> options = new HashMap<String, String>();
				options.put("userDatabase", userDatabase);
				return new AppConfigurationEntry[] { new AppConfigurationEntry(ucs.security.Login.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		Subject subject = new Subject();
		try {
			LoginContext context = new LoginContext("lm", subject, callbacks -> {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(str(params, "name"));
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(str(params, "pass").toCharArray());
					}
				}
			}, config);
			context.login();
		} catch (LoginException e) {
			return "Invalid user name or password";
		}
		Session user = new Session();
		for (Principal p : subject.getPrincipals(Role.class)) {
			user.manager |= p.getName().equals("manager");
		}
		user.employ = store.find("users", "name", str(params, "name"));
		request.getSession(true).setAttribute("user", user);
		if (user.manager) {
			response.addHeader("Set-Cookie", "access=manager");
		}
		if (user.employ != null) {
			response.addHeader("Set-Cookie", "dealer=" + num(user.employ, "dealer"));
			response.addHeader("Set-Cookie", "notifyMail=\"" + str(user.employ, "email") + "\"");
		}
		return "ok";
	}

	private String dispatch(String endpoint, Map<String, String> query, String body, Session user) {
		if (endpoint.equals("Dictionary")) {
			return Store.write(dictionary(query.get("id")));
		}
		if (endpoint.equals("Search")) {
			return Store.write(search(query, body));
		}
		if (endpoint.equals("Activate")) {
			return activate(query.get("activation"), Parser.parse("{" + body + "}"), user);
		}
		if (endpoint.equals("Permissions")) {
			return permissions(Parser.parse("{" + body + "}"));
		}
		if (!endpoint.equals("Edit")) {
			return "Unknown call " + endpoint;
		}
		String mode = query.get("mode");
		if (query.containsKey("delete")) {
			return delete(mode, query.get("delete"));
		}
		if ("parse".equals(mode)) {
			return REFUSAL + "~(" + (query.containsKey("activationCode") ? "activation" : "request") + " code not read)";
		}
		if ("dealerHome".equals(mode)) {
			return Store.write(home(user.employ));
		}
		if ("expiredLicense".equals(mode)) {
			return Store.write(map("expiredLicenses", expiredLicenses()));
		}
		if (mode != null) {
			Map<String, Object> record = record(mode, query.get("id"));
			return record == null ? "No " + mode + " " + query.get("id") : Store.write(record);
		}
		return apply(Parser.parse("{" + body + "}"), user);
	}

	/* Dictionaries */

	private Map<String, Object> dictionary(String id) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if ("dealer".equals(id)) {
			for (Map<String, Object> d : store.table("dealers")) {
				items.add(map("id", "d" + str(d, "id"), "name", str(d, "name"), "type", "d", "country",
						str(d, "country"), "city", str(d, "city")));
			}
		} else {
			items = store.table("reason".equals(id) ? "reasons" : "country".equals(id) ? "locations" : id);
		}
		return map("identifier", "id", "label", "name", "items", items);
	}

	private String name(String table, Object id) {
		return str(store.find(table, id), "name");
	}

	/* Searches */

	private Map<String, Object> search(Map<String, String> query, String body) {
		String what = query.get("search");
		String mode = query.get("mode");
		String pattern = body.trim().toLowerCase();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if ("restaurant".equals(what) || "corporation".equals(what)) {
			boolean isRestaurant = "restaurant".equals(what);
			for (Map<String, Object> row : store.table(isRestaurant ? "restaurants" : "corporations")) {
				if ("code".equals(mode) ? str(row, "code").equals(pattern)
						: str(row, "name").toLowerCase().contains(pattern)) {
					items.add(isRestaurant ? restaurantRow(row) : corporationRow(row));
				}
			}
		} else if ("licenseRequest".equals(what)) {
			for (Map<String, Object> row : store.table("requests")) {
				if (requestMatches(row, query, pattern)) {
					items.add(requestRow(row));
				}
			}
		} else if ("SOSList".equals(what)) {
			for (Map<String, Object> license : sosLicenses(null)) {
				items.add(sosRow(license));
			}
		} else if ("keyCode".equals(what)) {
			return map("keys", keys(body));
		}
		return map("items", items);
	}

	private boolean requestMatches(Map<String, Object> row, Map<String, String> query, String pattern) {
		String filter = query.get("filter");
		boolean generated = hasLicense(row);
		if ("onlyNew".equals(filter) && (bool(row, "approved") || bool(row, "refused") || generated)
				|| "onlyApproved".equals(filter) && !(bool(row, "approved") && !generated)
				|| "onlyGenerated".equals(filter) && !generated
				|| "onlyRefused".equals(filter) && !bool(row, "refused")) {
			return false;
		}
		String mode = query.get("mode");
		Map<String, Object> restaurant = store.find("restaurants", row.get("restaurant"));
		if ("requestId".equals(mode)) {
			return str(row, "id").equals(pattern);
		}
		if ("objectName".equals(mode)) {
			return str(restaurant, "name").toLowerCase().contains(pattern);
		}
		if ("objectCode".equals(mode)) {
			return str(restaurant, "code").equals(pattern);
		}
		Calendar date = Store.calendar(str(row, "date"));
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		if ("specify".equals(mode)) {
			from = Store.calendar(query.get("from"));
			to = Store.calendar(query.get("to"));
		} else {
			from.add(Calendar.DAY_OF_MONTH, "month".equals(mode) ? -31 : -7);
		}
		return date != null && from != null && to != null && !date.before(trim(from)) && !date.after(to);
	}

	private static Calendar trim(Calendar cal) {
		return Store.calendar(Store.date(cal));
	}

	private boolean hasLicense(Map<String, Object> request) {
		return store.find("licenses", "request", request.get("id")) != null;
	}

	private Map<String, Object> restaurantRow(Map<String, Object> r) {
		Map<String, Object> c = store.find("corporations", r.get("corporation"));
		Map<String, Object> row = map("id", r.get("id"), "code", r.get("code"), "name", r.get("name"), "fullName",
				r.get("fullName"), "corporationCode", num(c, "code"), "corporationName", str(c, "name"),
				"dealerName", name("dealers", r.get("dealer")), "street", r.get("street"));
		row.put("country", name("locations", r.get("country")));
		row.put("city", name("locations", r.get("city")));
		row.put("countryName", row.get("country"));
		row.put("cityName", row.get("city"));
		return withCorporation(c, row);
	}

	private Map<String, Object> corporationRow(Map<String, Object> c) {
		return map("id", c.get("id"), "code", c.get("code"), "name", c.get("name"), "dealerName",
				name("dealers", c.get("dealer")), "country", name("locations", c.get("country")), "city",
				name("locations", c.get("city")), "street", c.get("street"));
	}

	private Map<String, Object> requestRow(Map<String, Object> q) {
		Map<String, Object> r = store.find("restaurants", q.get("restaurant"));
		Map<String, Object> c = store.find("corporations", str(r, "corporation"));
		Map<String, Object> employ = store.find("users", q.get("employ"));
		return withCorporation(c, map("id", q.get("id"), "date", Store.display(str(q, "date")), "comboCode",
				str(c, "code") + "-" + str(r, "code"), "restaurantName", str(r, "name"), "softwareName",
				name("software", q.get("software")), "stationCount", q.get("stationCount"), "dealer",
				name("dealers", str(r, "dealer")), "employ", str(employ, "name"), "country",
				name("locations", str(r, "country")), "city", name("locations", str(r, "city")), "street",
				str(r, "street"), "reason", q.get("reason"), "approved", str(q, "approved"), "refused",
				str(q, "refused"), "hasLicense", hasLicense(q), "corporationName", str(c, "name"), "ccode",
				num(c, "code"), "restaurant", num(r, "id"), "restaurantFullName", str(r, "fullName"), "code",
				num(r, "code")));
	}

	/** Adds the corporation id that a row or record of an object in a corporation carries. */
	private static Map<String, Object> withCorporation(Map<String, Object> c, Map<String, Object> map) {
		if (c != null) {
			map.put("corporation", c.get("id"));
		}
		return map;
	}

	/* Licenses */

	private List<Map<String, Object>> sosLicenses(Object dealer) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.table("licenses")) {
			Map<String, Object> r = store.find("restaurants", l.get("restaurant"));
			if (bool(l, "sos") && (dealer == null || str(r, "dealer").equals(dealer.toString()))) {
				list.add(l);
			}
		}
		return list;
	}

	private Map<String, Object> sosRow(Map<String, Object> l) {
		Map<String, Object> r = store.find("restaurants", l.get("restaurant"));
		return map("id", l.get("id"), "request", str(l, "request"), "dealer", name("dealers", str(r, "dealer")),
				"name", str(r, "name"), "software", name("software", l.get("software")), "expired",
				expired(l), "keyCode", str(l, "keyCode"), "oldKeyCode", str(l, "oldKeyCode"),
				"stationCount", str(l, "stationCount"), "generated", Store.display(str(l, "generated")),
				"reason", name("reasons", l.get("reason")), "owner", str(l, "owner"), "creator",
				str(l, "creator"), "description", str(l, "description"), "beginning",
				Store.display(str(l, "beginning")));
	}

	private static String expired(Map<String, Object> l) {
		return bool(l, "unlimitedPeriod") ? "" : Store.display(str(l, "expired"));
	}

	private Map<String, Object> master(Map<String, Object> l) {
		return l.containsKey("parent") ? store.find("licenses", l.get("parent")) : l;
	}

	private List<Map<String, Object>> keys(String body) {
		List<Map<String, Object>> keys = new ArrayList<Map<String, Object>>();
		for (String key : body.split(";")) {
			if (key.trim().isEmpty()) {
				continue;
			}
			List<Map<String, Object>> licenses = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : store.select("licenses", "keyCode", key.trim())) {
				Map<String, Object> r = store.find("restaurants", l.get("restaurant"));
				if (!bool(l, "isAnulated")) {
					licenses.add(map("id", l.get("id"), "code", str(r, "code"), "name", str(r, "name"),
							"software", name("software", l.get("software")), "expired", expired(l),
							"stationCount", str(l, "stationCount"), "isCorporate", "false",
							"licenseObject", str(r, "id")));
				}
			}
			if (!licenses.isEmpty()) {
				keys.add(map("keyCode", key.trim(), "licenses", licenses));
			}
		}
		return keys;
	}

	private List<Map<String, Object>> expiredLicenses() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.table("licenses")) {
			Calendar expired = Store.calendar(str(l, "expired"));
			if (!bool(l, "unlimitedPeriod") && !bool(l, "isAnulated") && expired != null
					&& expired.before(trim(Calendar.getInstance()))) {
				Map<String, Object> r = store.find("restaurants", l.get("restaurant"));
				list.add(map("code", str(r, "code"), "name", str(r, "name"), "fullName", str(r, "fullName"),
						"software", name("software", l.get("software")), "stationCount",
						str(l, "stationCount"), "expired", expired(l), "keyCode", str(l, "keyCode"), "owner",
						str(l, "owner"), "licenseObject", str(r, "id"), "isCorporate", "false"));
			}
		}
		return list;
	}

	/** The current-licenses grid: one entry per master license of the restaurants. */
	private List<Map<String, Object>> statistic(List<Map<String, Object>> restaurants) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : restaurants) {
			for (Map<String, Object> m : store.select("licenses", "restaurant", r.get("id"))) {
				if (m.containsKey("parent") || bool(m, "isAnulated")) {
					continue;
				}
				Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<String, List<Map<String, Object>>>();
				for (Map<String, Object> k : store.select("licenses", "parent", m.get("id"))) {
					if (!bool(k, "isAnulated")) {
						entries.computeIfAbsent(expired(k), e -> new ArrayList<Map<String, Object>>())
								.add(map("stations", k.get("stationCount"), "keyCode", str(k, "keyCode"),
										"oldKeyCode", str(k, "oldKeyCode"), "activationCode",
										str(k, "activationCode"), "generated", Store.display(str(k, "generated")),
										"requestCode", str(k, "requestCode"), "id", k.get("id"), "request",
										str(k, "request")));
					}
				}
				List<Map<String, Object>> entryList = new ArrayList<Map<String, Object>>();
				for (Map.Entry<String, List<Map<String, Object>>> e : entries.entrySet()) {
					entryList.add(map("expired", e.getKey(), "keys", e.getValue()));
				}
				list.add(map("software", name("software", m.get("software")), "expired", expired(m),
						"limitStationCount", m.get("stationCount"), "softwareId", m.get("software"), "id",
						m.get("id"), "isUnlimitedPeriod", str(m, "unlimitedPeriod"), "expiredValue",
						str(m, "expired"), "entries", entryList));
			}
		}
		return list;
	}

	/* Records */

	private Map<String, Object> record(String mode, String id) {
		if (mode.equals("restaurant")) {
			return restaurant(store.find("restaurants", id));
		}
		if (mode.equals("corporation")) {
			return corporation(store.find("corporations", id));
		}
		if (mode.equals("licenseRequest")) {
			return request(store.find("requests", id));
		}
		if (mode.equals("dealer")) {
			return dealer(store.find("dealers", id), true);
		}
		if (mode.equals("permissions")) {
			Map<String, Object> employ = store.find("users", id);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : store.select("permissions", "owner", id)) {
				list.add(map("dealer", p.get("dealer"), "access", p.get("access")));
			}
			return employ == null ? null : map("id", employ.get("id"), "name", employ.get("name"), "permissions", list);
		}
		if (mode.equals("masterLicense")) {
			return license(store.find("licenses", id));
		}
		return null;
	}

	private Map<String, Object> restaurant(Map<String, Object> r) {
		if (r == null) {
			return null;
		}
		Map<String, Object> c = store.find("corporations", r.get("corporation"));
		List<Map<String, Object>> licenses = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.select("licenses", "restaurant", r.get("id"))) {
			Map<String, Object> row = map("id", l.get("id"), "name", name("software", l.get("software")), "expired",
					expired(l), "stations", l.get("stationCount"), "key", str(l, "keyCode").isEmpty() ? "0"
							: str(l, "keyCode"), "reason", name("reasons", l.get("reason")), "generated",
					Store.display(str(l, "generated")), "dealer", name("dealers", r.get("dealer")), "owner",
					str(l, "owner"), "creator", str(l, "creator"), "isMaster", !l.containsKey("parent"),
					"isAnulated", str(l, "isAnulated"));
			if (l.containsKey("request")) {
				row.put("request", l.get("request"));
			}
			licenses.add(row);
		}
		Map<String, Object> record = map("id", r.get("id"), "code", r.get("code"), "name", r.get("name"), "fullName",
				r.get("fullName"), "phone", str(r, "phone"), "street", str(r, "street"), "email", str(r, "email"),
				"corporationName", str(c, "name"), "ccode", num(c, "code"), "isShowroom", str(r, "isShowroom"),
				"isChangeDealer", str(r, "isChangeDealer"), "country", str(r, "country"), "city",
				str(r, "city"), "hasCorporation", c != null, "licenses", licenses, "topRequests",
				topRequests(List.of(r)), "statistic", statistic(List.of(r)));
		return withCorporation(c, record);
	}

	private List<Map<String, Object>> topRequests(List<Map<String, Object>> restaurants) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : restaurants) {
			for (Map<String, Object> q : store.select("requests", "restaurant", r.get("id"))) {
				list.add(requestRow(q));
			}
		}
		list.sort((a, b) -> num(b, "id") - num(a, "id"));
		return list.subList(0, Math.min(10, list.size()));
	}

	private Map<String, Object> corporation(Map<String, Object> c) {
		if (c == null) {
			return null;
		}
		List<Map<String, Object>> restaurants = store.select("restaurants", "corporation", c.get("id"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : restaurants) {
			rows.add(restaurantRow(r));
		}
		return map("id", c.get("id"), "name", str(c, "name"), "street", str(c, "street"), "code", c.get("code"),
				"isShared", str(c, "isShared"), "country", str(c, "country"), "city", str(c, "city"),
				"restaurants", rows, "topRequests", topRequests(restaurants), "statistic", statistic(restaurants));
	}

	private Map<String, Object> request(Map<String, Object> q) {
		if (q == null) {
			return null;
		}
		Map<String, Object> r = store.find("restaurants", q.get("restaurant"));
		Map<String, Object> c = store.find("corporations", str(r, "corporation"));
		List<Map<String, Object>> relations = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.select("licenses", "restaurant", str(r, "id"))) {
			relations.add(map("software", name("software", l.get("software")), "keyCode", str(l, "keyCode"),
					"expired", expired(l), "stationCount", str(l, "stationCount"), "reason",
					name("reasons", l.get("reason")), "generated", Store.display(str(l, "generated")), "dealer",
					name("dealers", str(r, "dealer")), "owner", str(l, "owner"), "code", str(r, "code"), "name",
					str(r, "name"), "creator", str(l, "creator")));
		}
		Map<String, Object> record = map("id", q.get("id"), "relations", relations, "readOnly",
				bool(q, "approved") || bool(q, "refused") || hasLicense(q), "activationCode", "", "restaurantCode",
				num(r, "code"), "corporationCode", num(c, "code"), "restaurantName", str(r, "name"),
				"restaurantFullName", str(r, "fullName"), "corporationName", str(c, "name"), "isShowroom",
				str(r, "isShowroom"), "software", q.get("software"), "reason", q.get("reason"), "stationCount",
				q.get("stationCount"), "requestCode", str(q, "requestCode"), "keyCode", str(q, "keyCode"),
				"notifyMail", str(q, "notifyMail"), "description", str(q, "description"), "isNotify",
				str(q, "isNotify"), "unlimitedPeriod", str(q, "unlimitedPeriod"), "approved",
				str(q, "approved"), "refused", str(q, "refused"), "statistic", statistic(List.of(r)));
		if (!bool(q, "unlimitedPeriod")) {
			record.put("beginning", str(q, "beginning"));
			record.put("expired", str(q, "expired"));
		}
		return record;
	}

	private Map<String, Object> dealer(Map<String, Object> d, boolean withEmploys) {
		if (d == null) {
			return null;
		}
		Map<String, Object> record = map("id", d.get("id"), "name", str(d, "name"), "street", str(d, "street"),
				"phone", str(d, "phone"), "email", str(d, "email"), "country", str(d, "country"), "city",
				str(d, "city"), "generatedSOS", num(d, "generatedSOS"), "limitSOS", num(d, "limitSOS"),
				"SOSCodePeriod", num(d, "SOSCodePeriod"));
		List<Map<String, Object>> sos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : sosLicenses(d.get("id"))) {
			sos.add(sosRow(l));
		}
		record.put("sosLicense", sos);
		if (withEmploys) {
			List<Map<String, Object>> employs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : store.select("users", "dealer", d.get("id"))) {
				employs.add(map("id", e.get("id"), "name", e.get("name"), "fullName", e.get("fullName"), "phone",
						str(e, "phone"), "mail", str(e, "email")));
			}
			record.put("employs", employs);
		}
		return record;
	}

	private Map<String, Object> home(Map<String, Object> e) {
		return map("id", e.get("id"), "name", str(e, "name"), "fullName", str(e, "fullName"), "phone",
				str(e, "phone"), "email", str(e, "email"), "dealer",
				dealer(store.find("dealers", e.get("dealer")), false));
	}

	private Map<String, Object> license(Map<String, Object> l) {
		if (l == null) {
			return null;
		}
		Map<String, Object> m = master(l);
		Map<String, Object> r = store.find("restaurants", l.get("restaurant"));
		Map<String, Object> c = store.find("corporations", str(r, "corporation"));
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		int used = 0;
		for (Map<String, Object> k : store.select("licenses", "parent", m.get("id"))) {
			if (!bool(k, "isAnulated")) {
				used += num(k, "stationCount");
			}
			details.add(map("id", k.get("id"), "expiredFmt", expired(k), "stationCount", str(k, "stationCount"),
					"keyCode", str(k, "keyCode"), "reasonName", name("reasons", k.get("reason")), "generated",
					Store.display(str(k, "generated")), "creator", str(k, "creator"), "isAnulated",
					str(k, "isAnulated")));
		}
		boolean child = l != m;
		Map<String, Object> record = map("id", l.get("id"), "restaurantName", str(r, "name"), "restaurantFullName",
				str(r, "fullName"), "restaurantCode", num(r, "code"), "isShowroom", str(r, "isShowroom"),
				"corporationCode", num(c, "code"), "corporationName", str(c, "name"), "stationCount",
				child ? num(l, "stationCount") : num(m, "stationCount"), "totalStationCount",
				child ? Math.max(1, num(m, "stationCount")) : used, "software", l.get("software"),
				"unlimitedPeriod", String.valueOf(bool(l, "unlimitedPeriod")), "reason", str(l, "reason"),
				"requestCode", str(l, "requestCode"), "keyCode", str(l, "keyCode"), "activationCode",
				str(l, "activationCode"), "details", child ? new ArrayList<Map<String, Object>>() : details);
		if (child) {
			record.put("parent", m.get("id"));
		}
		if (!bool(l, "unlimitedPeriod")) {
			record.put("beginning", str(l, "beginning"));
			record.put("expired", str(l, "expired"));
		}
		return record;
	}

	/* Changes */

	private String delete(String mode, String id) {
		String table = "restaurant".equals(mode) ? "restaurants" : "corporation".equals(mode) ? "corporations"
				: "licenseRequest".equals(mode) ? "requests" : null;
		Map<String, Object> row = table == null ? null : store.find(table, id);
		if (row == null) {
			return "No " + mode + " " + id;
		}
		store.table(table).remove(row);
		if (table.equals("corporations")) {
			for (Map<String, Object> r : store.select("restaurants", "corporation", id)) {
				r.remove("corporation");
			}
		} else if (table.equals("restaurants")) {
			store.table("requests").removeAll(store.select("requests", "restaurant", id));
			store.table("licenses").removeAll(store.select("licenses", "restaurant", id));
		}
		return "ok";
	}

	@SuppressWarnings("unchecked")
	private String apply(Map<String, Object> body, Session user) {
		if (body == null || body.isEmpty()) {
			return "Nothing to apply";
		}
		String kind = body.keySet().iterator().next();
		Map<String, Object> values = (Map<String, Object>) body.get(kind);
		if (kind.equals("restaurant")) {
			Map<String, Object> r = store.find("restaurants", values.get("id"));
			if (r == null) {
				return "No restaurant " + values.get("id");
			}
			if (values.get("corporation") instanceof Map) {
				r.put("corporation", corporation((Map<String, Object>) values.get("corporation"), null).get("id"));
				return "ok";
			}
			return restaurant(values, r) == null ? "No country" : "ok";
		}
		if (kind.equals("corporation")) {
			Map<String, Object> c = store.find("corporations", values.get("id"));
			return c == null ? "No corporation " + values.get("id") : corporation(values, c) == null ? "No country" : "ok";
		}
		if (kind.equals("licenseRequest")) {
			return request(values, user);
		}
		if (kind.equals("dealer")) {
			return dealer(values) ? "ok" : "No dealer " + values.get("id");
		}
		if (kind.equals("employ")) {
			Map<String, Object> e = store.find("users", values.get("id"));
			if (e == null) {
				return "No employee " + values.get("id");
			}
			copy(values, e, "name", "fullName", "phone", "email");
			return !(values.get("dealer") instanceof Map) || dealer((Map<String, Object>) values.get("dealer")) ? "ok"
					: "No dealer";
		}
		if (kind.equals("license")) {
			Map<String, Object> l = store.find("licenses", values.get("id"));
			if (l == null) {
				return "No license " + values.get("id");
			}
			if (bool(values, "cancelSOSCode")) {
				l.put("sos", "false");
				Map<String, Object> d = store.find("dealers", str(store.find("restaurants", l.get("restaurant")), "dealer"));
				if (d != null) {
					d.put("generatedSOS", Math.max(0, num(d, "generatedSOS") - 1));
				}
			} else if (bool(values, "anulateLicense")) {
				if (!user.manager) {
					return "Only a manager may annul a license";
				}
				l.put("isAnulated", "true");
				for (Map<String, Object> k : store.select("licenses", "parent", l.get("id"))) {
					k.put("isAnulated", "true");
				}
			}
			return "ok";
		}
		return "Unknown record " + kind;
	}

	private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
		for (String key : keys) {
			if (from.containsKey(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	/**
	 * Stores the address of an edit: a country is needed; a typed city name that is not in the
	 * dictionary becomes a new city of that country.
	 */
	private boolean address(Map<String, Object> values, Map<String, Object> row) {
		if (store.find("locations", values.get("country")) == null) {
			return false;
		}
		row.put("country", values.get("country"));
		String cityName = str(values, "cityName").trim();
		if (!cityName.isEmpty()) {
			Map<String, Object> city = null;
			for (Map<String, Object> l : store.select("locations", "country", values.get("country"))) {
				city = str(l, "name").equalsIgnoreCase(cityName) ? l : city;
			}
			if (city == null) {
				city = store.insert("locations", map("name", cityName, "type", 1, "country", values.get("country")));
			}
			row.put("city", city.get("id"));
		} else {
			row.put("city", values.containsKey("city") ? values.get("city") : "");
		}
		copy(values, row, "street");
		return true;
	}

	/** Updates the restaurant, or creates it when row is null; null when the address lacks a country. */
	private Map<String, Object> restaurant(Map<String, Object> values, Map<String, Object> row) {
		Map<String, Object> r = row == null ? map() : row;
		if (!address(values, r)) {
			return null;
		}
		copy(values, r, "name", "fullName", "isShowroom", "phone", "email");
		if (values.containsKey("changeDealer")) {
			r.put("isChangeDealer", values.get("changeDealer"));
		}
		if (row == null) {
			store.insert("restaurants", r);
		}
		return r;
	}

	private Map<String, Object> corporation(Map<String, Object> values, Map<String, Object> row) {
		Map<String, Object> c = row == null ? map() : row;
		if (row == null && values.containsKey("id")) {
			return store.find("corporations", values.get("id"));
		}
		if (!address(values, c)) {
			return null;
		}
		copy(values, c, "name", "isShared");
		if (row == null) {
			c.put("code", store.next("corporations", "code"));
			store.insert("corporations", c);
		}
		return c;
	}

	private boolean dealer(Map<String, Object> values) {
		Map<String, Object> d = store.find("dealers", values.get("id"));
		if (d == null || !address(values, d)) {
			return false;
		}
		copy(values, d, "name", "phone", "email", "limitSOS", "SOSCodePeriod");
		return true;
	}

	private static final String[] REQUEST_KEYS = { "software", "stationCount", "reason", "description",
			"unlimitedPeriod", "beginning", "expired", "requestCode", "isNotify", "notifyMail" };

	/**
	 * Updates a request (with an id), or files a new one from the wizard with its corporation and
	 * restaurant, numbering new codes when 'generate' is asked for.
	 */
	@SuppressWarnings("unchecked")
	private String request(Map<String, Object> values, Session user) {
		if (values.containsKey("id")) {
			Map<String, Object> q = store.find("requests", values.get("id"));
			if (q == null) {
				return "No request " + values.get("id");
			}
			copy(values, q, REQUEST_KEYS);
			return "ok";
		}
		Map<String, Object> cv = (Map<String, Object>) values.get("corporation");
		// A block with neither id nor name stands for no corporation: none is created.
		Map<String, Object> c = !cv.containsKey("id") && str(cv, "name").isEmpty() ? map() : corporation(cv, null);
		if (c == null) {
			return "The corporation has no country";
		}
		Map<String, Object> rv = (Map<String, Object>) values.get("restaurant");
		Map<String, Object> r = rv.containsKey("id") ? store.find("restaurants", rv.get("id")) : restaurant(rv, null);
		if (r == null) {
			return "The object has no country";
		}
		if (!rv.containsKey("id")) {
			r.put("corporation", c.get("id"));
			r.put("dealer", str(user.employ, "dealer"));
			r.put("code", "generate".equals(str(values, "Code")) || num(values, "Code") == 0
					? store.next("restaurants", "code") : num(values, "Code"));
		}
		Map<String, Object> q = map("date", Store.today(), "restaurant", r.get("id"), "employ",
				str(user.employ, "id"), "approved", "false", "refused", "false");
		copy(values, q, REQUEST_KEYS);
		store.insert("requests", q);
		return "ok";
	}

	private String activate(String activation, Map<String, Object> body, Session user) {
		if ("approve".equals(activation) || "refuse".equals(activation)) {
			if (!user.manager) {
				return Store.write(map("message", "Only a manager may approve or refuse a request"));
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> values = (Map<String, Object>) body.get("licenseRequest");
			Map<String, Object> q = store.find("requests", values == null ? null : values.get("id"));
			if (q == null) {
				return Store.write(map("message", "No such request"));
			}
			q.put("approved", String.valueOf("approve".equals(activation)));
			q.put("refused", String.valueOf("refuse".equals(activation)));
			return Store.write(request(q));
		}
		return Store.write(map("message", REFUSAL));
	}

	private String permissions(Map<String, Object> body) {
		String owner = str(body, "owner");
		if (store.find("users", owner) == null) {
			return "No employee " + owner;
		}
		String[] dealers = str(body, "dealers").split(";");
		String[] access = str(body, "access").split(";");
		for (int i = 0; i < dealers.length && i < access.length; i++) {
			if (dealers[i].isEmpty()) {
				continue;
			}
			Map<String, Object> p = null;
			for (Map<String, Object> row : store.select("permissions", "owner", owner)) {
				p = str(row, "dealer").equals(dealers[i]) ? row : p;
			}
			if (p == null) {
				p = store.insert("permissions", map("owner", owner, "dealer", dealers[i]));
			}
			p.put("access", access[i]);
		}
		return "ok";
	}
}
