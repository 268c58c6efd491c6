// Stub API server: a small stand-in for the app's servers, which can't be had here. It answers the
// app's requests as they are sent (host names resolve to 127.0.0.1 through the JVM's hosts file,
// see build/prepare.sh) on 127.0.0.1:443 (TLS) and 127.0.0.1:80, and does the work on its own data,
// loaded from stubs/data/world.json and kept in memory. Charging and payments are plain
// stand-ins: sessions only keep their states, and payments answer unpaid unless a test sets
// authorisePayments.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** Only tests set this: then card and bank payments are authorised instead of refused. */
	public static volatile boolean authorisePayments = false;
	/** How long a session charges before it ends by itself. */
	public static volatile long sessionMillis = 10 * 60 * 1000;

	private static StubServer instance;

	private final JSONObject world;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, String> photos = new HashMap<String, String>();
	private final Map<String, byte[]> photoData = new HashMap<String, byte[]>();
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	private final PrivateKey paymentKey;
	private int nextId = 1;

	private StubServer() throws Exception {
		world = new JSONObject(read("stubs/data/world.json"));
		JSONArray list = world.getJSONArray("users");
		for (int i = 0; i < list.length(); i++)
			users.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
		// The stub holds the private key that matches the app's card encryption, which a real
		// payment service keeps to itself; this is what lets addCreditCard read the card in plain
		// text.
		paymentKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(read("stubs/data/payment-key.txt"))));
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StubServer start() throws Exception {
		if (instance != null)
			return instance;
		StubServer server = new StubServer();
		char[] password = "stubpass".toCharArray();
		// The JDK's own providers: under Robolectric others may stand first.
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		try (FileInputStream in = new FileInputStream("target/stub/stub.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer s : new HttpServer[] { https, http }) {
			s.createContext("/", server::handle);
			s.start();
		}
		instance = server;
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stub API server on 127.0.0.1:443 and :80");
	}

	/** The requests received at one endpoint, newest last, for the tests to look at. */
	public synchronized List<JSONObject> received(String endpoint) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject r : received)
			if (r.getString("endpoint").equals(endpoint))
				result.add(r);
		return result;
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (exchange.getRequestURI().getRawQuery() != null)
				form.putAll(form(exchange.getRequestURI().getRawQuery()));
			Object answer;
			synchronized (this) {
				String json = form.containsKey("json") && !form.get("json").isEmpty() ? form.get("json") : null;
				JSONObject request = json != null ? new JSONObject(json) : new JSONObject(form);
				received.add(new JSONObject().put("endpoint", endpoint).put("request", request)
						.put("secure", exchange instanceof HttpsExchange));
				String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
				if (path.startsWith("/photos/")) {
					type = "image/png";
					answer = photoData.get(endpoint);
				} else if (path.startsWith("/gateway")) {
					type = "text/html; charset=utf-8";
					answer = gateway(request, path);
				} else {
					answer = answer(endpoint, request, base);
				}
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"errorCode\":\"9\",\"response\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static String hash(String username, String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static String now(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errorCode", "0");
	}

	private static JSONObject error(String code, String text) throws JSONException {
		return new JSONObject().put("errorCode", code).put("response", text).put("message", text).put("sessionId", "");
	}

	/** The user whose name and hashed password the json request carries, or null. */
	private JSONObject user(JSONObject request) throws Exception {
		JSONObject user = users.get(request.optString("username"));
		if (user != null && hash(user.getString("username"), user.getString("password"))
				.equals(request.optString("hashedPassword")))
			return user;
		return null;
	}

	private Object answer(String endpoint, JSONObject request, String base) throws Exception {
		switch (endpoint) {
		case "verify":
		case "register":
		case "reset":
		case "change":
			return account(endpoint, request);
		case "plugs":
			return ok().put("plugTypes", world.getJSONArray("plugTypes")).put("speeds", world.getJSONArray("speeds"));
		case "filterResults":
			return ok().put("nrOfResults", String.valueOf(matching(request.optJSONObject("filters")).size()));
		case "stations":
			return stations(request);
		case "stationDetail":
			JSONObject station = station(request.getString("stationId"));
			return station == null ? error("1", "Unknown station") : ok().put("chargingStation", detail(station));
		case "search":
			for (JSONObject place : list(world.getJSONArray("places")))
				if (place.getString("name").equalsIgnoreCase(request.optString("q").trim()))
					return new JSONArray().put(place);
			return new JSONArray();
		case "stationImage":
			String photo = photos.get(request.getString("stationId"));
			return ok().put("url", photo == null ? "" : base + "/photos/" + photo);
		case "submitAppFeedback":
			return request.optString("feedbackText").isEmpty() ? error("1", "No text") : ok();
		}
		JSONObject user = user(request);
		if (user == null)
			return error("1", "Invalid user name or password");
		switch (endpoint) {
		case "userDetails":
			return ok().put("user", new JSONObject().put("mayCharge", user.getBoolean("mayCharge"))
					.put("email", user.getString("email")).put("points", user.getString("points"))
					.put("paymentMethods", user.getJSONArray("paymentMethods")));
		case "providers":
			JSONObject providers = new JSONObject();
			for (JSONObject p : list(world.getJSONArray("providers")))
				providers.put(p.getString("name"), new JSONArray().put(String.valueOf(p.getInt("id"))));
			return ok().put("serviceProviders", providers);
		case "sessions":
			return ok().put("sessions", user.getJSONArray("sessions"));
		case "getFeedback":
			JSONObject asked = station(request.getString("stationId"));
			return asked == null ? ok() : ok().put("feedback", asked.getJSONObject("feedback"));
		case "submitFeedback":
		case "registerAndroidDevice":
			return ok();
		case "submitComment":
			return request.optString("commentText").isEmpty() ? error("1", "No text") : ok();
		case "uploadPhoto":
			byte[] image = Base64.getMimeDecoder().decode(request.getString("imageData"));
			String name = request.getString("chargingStationId") + "-" + (nextId++) + ".png";
			photoData.put(name, image);
			photos.put(request.getString("chargingStationId"), name);
			return ok();
		case "startCharging":
			return startCharging(user, request);
		case "statusCharging":
		case "stopCharging":
			return session(endpoint, user, request);
		case "addCreditCard":
			return addCreditCard(user, request);
		case "directEBanking":
			return ok().put("url", base + "/gateway?username=" + user.getString("username"));
		}
		return null;
	}

	/** verify, register, reset and change: "code" 0 is success, 2 and 3 the faults the forms know. */
	private JSONObject account(String endpoint, JSONObject request) throws Exception {
		String username = request.optString("username");
		JSONObject user = users.get(username);
		int code = 0;
		switch (endpoint) {
		case "verify":
			if (user == null || !user.getString("password").equals(request.optString("password")))
				return new JSONObject().put("code", 2);
			return new JSONObject().put("code", 0).put("hashedPassword", hash(username, user.getString("password")));
		case "register":
			for (JSONObject other : users.values())
				if (other.getString("email").equalsIgnoreCase(request.optString("email")))
					code = 3;
			if (user != null)
				code = 2;
			if (code == 0)
				users.put(username, new JSONObject().put("username", username).put("email", request.optString("email"))
						.put("password", request.optString("password")).put("points", "0").put("mayCharge", true)
						.put("paymentMethods", new JSONArray()).put("sessions", new JSONArray()));
			break;
		case "reset":
			if (user == null)
				code = 2;
			else if (user.optBoolean("reset"))
				code = 3;
			else
				user.put("reset", true);
			break;
		case "change":
			if (user == null || !user.getString("password").equals(request.optString("oldPassword")))
				code = 2;
			else
				user.put("password", request.optString("newPassword")).remove("reset");
			break;
		}
		return new JSONObject().put("code", code);
	}

	private JSONObject station(String id) throws JSONException {
		for (JSONObject s : list(world.getJSONArray("stations")))
			if (((JSONObject) s).getString("id").equals(id))
				return s;
		return null;
	}

	/** The station's availability follows its connectors. */
	private static String availability(JSONObject station) throws JSONException {
		boolean occupied = false;
		for (JSONObject c : list(station.getJSONArray("connectorData"))) {
			String a = c.getString("availability");
			if (a.equals("AVAILABLE"))
				return "AVAILABLE";
			occupied |= a.equals("OCCUPIED");
		}
		return occupied ? "OCCUPIED" : "UNKNOWN";
	}

	/**
	 * The stations that pass the filters: "plugs" (connector names), "speeds" (1-based ids of the
	 * speed classes), "providers" (provider ids), "plugSurfingPayableApp" and
	 * "plugSurfingPayableRfid" (payment types APP and RFID).
	 */
	private List<JSONObject> matching(JSONObject filters) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (filters == null)
			filters = new JSONObject();
		JSONArray speeds = world.getJSONArray("speeds");
		for (JSONObject s : list(world.getJSONArray("stations"))) {
			JSONObject station = s;
			String payment = station.getJSONArray("paymentTypes").toString();
			if (filters.has("plugSurfingPayableApp") && !payment.contains("\"APP\""))
				continue;
			if (filters.has("plugSurfingPayableRfid") && !payment.contains("\"RFID\""))
				continue;
			if (filters.has("providers") && !contains(filters.getJSONArray("providers"),
					String.valueOf(station.getJSONObject("provider").getInt("id"))))
				continue;
			boolean plugMatch = !filters.has("plugs") && !filters.has("speeds");
			for (JSONObject c : list(station.getJSONArray("connectorData"))) {
				JSONObject connector = c;
				int speedId = 1;
				for (int i = 0; i < speeds.length(); i++)
					if (connector.getDouble("chargingSpeed") >= speeds.getDouble(i))
						speedId = i + 1;
				plugMatch |= (!filters.has("plugs") || contains(filters.getJSONArray("plugs"), connector.getString("name")))
						&& (!filters.has("speeds") || contains(filters.getJSONArray("speeds"), String.valueOf(speedId)));
			}
			if (plugMatch)
				result.add(station);
		}
		return result;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			result.add(array.getJSONObject(i));
		return result;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++)
			if (array.optString(i).equals(value))
				return true;
		return false;
	}

	/** The matching stations within the radius (km) of the centre, less the excluded ids. */
	private JSONObject stations(JSONObject request) throws JSONException {
		JSONObject geo = request.getJSONObject("geoData");
		JSONArray exclude = request.optJSONArray("exclude");
		JSONArray result = new JSONArray();
		for (JSONObject station : matching(request.optJSONObject("filters"))) {
			JSONObject at = station.getJSONObject("geoData");
			double km = distance(geo.getDouble("latitude"), geo.getDouble("longitude"), at.getDouble("latitude"),
					at.getDouble("longitude"));
			if (km > geo.getDouble("radius") || (exclude != null && contains(exclude, station.getString("id"))))
				continue;
			JSONObject base = new JSONObject();
			for (String key : new String[] { "id", "name", "nameSite", "street", "postcode", "city", "country",
					"geoData", "paymentTypes", "accessTypes", "provider" })
				base.put(key, station.get(key));
			JSONArray connectors = new JSONArray();
			for (JSONObject c : list(station.getJSONArray("connectorData"))) {
				JSONObject connector = c;
				connectors.put(new JSONObject().put("id", connector.getInt("id")).put("name", connector.getString("name"))
						.put("voltage", connector.getString("voltage")).put("ampere", connector.getString("ampere"))
						.put("availability", connector.getString("availability"))
						.put("chargingSpeed", String.valueOf(connector.get("chargingSpeed"))));
			}
			result.put(base.put("connectorData", connectors).put("stationAvailability", availability(station)));
		}
		return ok().put("chargingStations", result);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JSONObject detail(JSONObject station) throws JSONException {
		JSONObject detail = new JSONObject(station.toString());
		detail.remove("feedback");
		int total = 0;
		String last = "null";
		for (JSONObject session : sessions.values())
			if (session.getString("stationId").equals(station.getString("id"))) {
				total++;
				last = session.getString("start");
			}
		for (JSONObject c : list(detail.getJSONArray("connectorData")))
			c.put("id", String.valueOf(c.getInt("id"))).put("lastChange", now(System.currentTimeMillis()));
		return detail.put("totalChargingSessions", String.valueOf(total)).put("lastChargingSession", last)
				.put("lastDynamicChange", now(System.currentTimeMillis())).put("stationAvailability", availability(station));
	}

	/** Opens a session on a free, app-startable plug, found by its evseId or its connector id. */
	private JSONObject startCharging(JSONObject user, JSONObject request) throws Exception {
		String plug = request.getString("plugId");
		for (JSONObject s : list(world.getJSONArray("stations"))) {
			JSONObject station = s;
			for (JSONObject c : list(station.getJSONArray("connectorData"))) {
				JSONObject connector = c;
				if (!plug.equals(connector.getString("evseId")) && !plug.equals(String.valueOf(connector.getInt("id"))))
					continue;
				if (!connector.getString("availability").equals("AVAILABLE") || !connector.getBoolean("isAppStartable"))
					return error("2", "This plug is not free to start from the app");
				if (!user.getBoolean("mayCharge"))
					return error("3", "This account may not charge");
				connector.put("availability", "OCCUPIED");
				String id = "s-" + (nextId++);
				long start = System.currentTimeMillis();
				sessions.put(id, new JSONObject().put("id", id).put("username", user.getString("username"))
						.put("stationId", station.getString("id")).put("connector", connector).put("startMillis", start)
						.put("start", now(start)));
				return ok().put("sessionId", id).put("connectorId", String.valueOf(connector.getInt("id")))
						.put("message", "Charging started at " + station.getString("name"))
						.put("chargingStation", detail(station));
			}
		}
		return error("1", "Unknown plug " + plug);
	}

	/** statusCharging reports the session; stopCharging ends it. A session ends by itself in time. */
	private JSONObject session(String endpoint, JSONObject user, JSONObject request) throws Exception {
		JSONObject session = sessions.get(request.getString("sessionId"));
		if (session == null || !session.getString("username").equals(user.getString("username")))
			return new JSONObject().put("errorCode", "1").put("response", "Unknown session").put("session", "Unknown session");
		long start = session.getLong("startMillis");
		// Unlike a real charge point, nothing here ends a session but a stop call or the clock,
		// and the clock is checked only when a status or stop request arrives. The end is then
		// backdated to start plus sessionMillis and the connector freed, so until such a request
		// the stations answer still shows the connector OCCUPIED.
		if (!session.has("endMillis") && System.currentTimeMillis() - start >= sessionMillis)
			end(session, start + sessionMillis);
		if (endpoint.equals("stopCharging")) {
			if (session.has("endMillis"))
				return error("2", "The session has already ended");
			end(session, System.currentTimeMillis());
			return ok();
		}
		long stop = session.optLong("endMillis", System.currentTimeMillis());
		String end = session.has("endMillis") ? now(stop) : "null";
		// Energy is not metered as at a real charge point but computed from elapsed time and the
		// connector's rated chargingSpeed, rounded to 0.01, and the cost is a flat 0.39 per unit.
		// For example, 30 minutes at 22 gives 0.5 × 22 = 11.0 kWh and a cost of "4.29".
		double kwh = Math.round((stop - start) / 3600000.0 * session.getJSONObject("connector").getDouble("chargingSpeed") * 100) / 100.0;
		JSONObject station = station(session.getString("stationId"));
		JSONObject connector = session.getJSONObject("connector");
		return ok().put("session", new JSONObject()
				.put("charging", new JSONObject().put("start", session.getString("start")).put("end", end))
				.put("session", new JSONObject().put("start", session.getString("start")).put("end", end))
				.put("connector", new JSONObject().put("id", String.valueOf(connector.getInt("id")))
						.put("name", connector.getString("name")).put("externalId", connector.getString("evseId")))
				.put("chargingStation", new JSONObject().put("id", station.getString("id")).put("name", station.getString("name")))
				.put("cost", String.format(Locale.US, "%.2f", kwh * 0.39)).put("consumedEnergy", String.valueOf(kwh))
				.put("requestSent", now(System.currentTimeMillis())));
	}

	private void end(JSONObject session, long millis) throws JSONException {
		session.put("endMillis", millis);
		session.getJSONObject("connector").put("availability", "AVAILABLE");
	}

	/** Reads the card that the app encrypted with the stub's public key; unpaid unless authorised. */
	private JSONObject addCreditCard(JSONObject user, JSONObject request) throws Exception {
		String[] parts = request.getString("encryptedData").split("\\$");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, paymentKey);
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(parts[1]));
		byte[] ivAndText = Base64.getDecoder().decode(parts[2]);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(ivAndText, 0, 16));
		JSONObject card = new JSONObject(new String(aes.doFinal(ivAndText, 16, ivAndText.length - 16), StandardCharsets.UTF_8));
		if (!authorisePayments)
			return ok().put("response", new JSONObject().put("resultCode", "Refused").put("refusalReason", "Not authorised: the payment service is a stand-in"));
		// Once payments are authorised, any card that decrypts is accepted, with none of the
		// checks of number, expiry or holder that a real card service makes. Only the last four
		// digits and the expiry are kept.
		String number = card.getString("number").replace(" ", "");
		user.getJSONArray("paymentMethods").put(new JSONObject().put("method", "card")
				.put("number", "**** " + number.substring(number.length() - 4)).put("reference", "ref-" + (nextId++))
				.put("valid", card.getString("expiryMonth") + "/" + card.getString("expiryYear"))
				.put("name", card.getString("holderName")));
		return ok().put("response", new JSONObject().put("resultCode", "Authorised"));
	}

	/** The bank gateway's page: it redirects back with the outcome; unpaid unless authorised. */
	private String gateway(JSONObject request, String path) throws Exception {
		String result = authorisePayments ? "AUTHORISED" : "REFUSED";
		JSONObject user = users.get(request.optString("username"));
		if (!path.equals("/gateway"))
			return "<html><body>" + request.optString("authResult") + "</body></html>";
		// A real bank gateway has the user sign in at the bank, but this page asks nothing. When
		// payments are authorised, it at once stores a fixed direct e-banking method for the user
		// named in the query, then redirects to /gateway/done, which only echoes authResult.
		if (authorisePayments && user != null)
			user.getJSONArray("paymentMethods").put(new JSONObject().put("method", "directEBanking")
					.put("account", "DE00 1234 5678 0000 0000 00").put("reference", "ref-" + (nextId++)).put("bank", "STUBDEFF"));
		return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/gateway/done?authResult=" + result
				+ "\"></head><body>Direct e-banking</body></html>";
	}
}
