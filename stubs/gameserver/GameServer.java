// Stand-in for the game server: a small JDK HttpServer that lets the app's code run against
// localhost; answers computed from each request; no real game. State lives in memory only.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plain HTTP stand-in for the game's server. */
public class GameServer implements HttpHandler {
	public static final int DEFAULT_PORT = 18080;

	/** One in-memory user. */
	record User(String appUserId, String password, String autoLoginHash, String memberId) {
	}

	private static final Pattern STATUS = Pattern.compile("\"settlement_status\"\\s*:\\s*\"?(-?\\d+)");
	private static final Pattern SID = Pattern.compile("(?:^|;)\\s*sid=([^;]*)");
	private static final Pattern CHARGE_ID = Pattern.compile("\"u_charge_info_id\"\\s*:\\s*\"([^\"]*)\"");

	private final int port;
	private final int minVersion;
	private final String site;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger userCount = new AtomicInteger();
	private final Map<String, User> usersById = new ConcurrentHashMap<>();
	private final Map<String, User> usersByMember = new ConcurrentHashMap<>();
	private final Map<String, User> sessions = new ConcurrentHashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	/** Creates a server for the given port and minimum app version code. */
	public GameServer(int port, int minVersion) {
		this.port = port;
		this.minVersion = minVersion;
		this.site = "http://localhost:" + port + "/site";
	}

	/** Binds to the loopback address and starts serving. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", this);
		server.start();
	}

	/** Stops serving. */
	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** Runs the server: args[0] port, args[1] minimum version code. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		int min = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		new GameServer(port, min).start();
		System.out.println("game server on http://localhost:" + port);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path);
			} else if ("POST".equals(ex.getRequestMethod())) {
				post(ex, path, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else {
				send(ex, 404, "text/plain", "");
			}
		} finally {
			ex.close();
		}
	}

	/** Answers GET: the redirect helper and install links, else a tiny page echoing path and query. */
	private void get(HttpExchange ex, String path) throws IOException {
		if (path.equals("/app/redirect")) {
			String url = form(ex.getRequestURI().getRawQuery()).get("url");
			if (url == null || url.isEmpty()) {
				send(ex, 400, "text/plain", "");
				return;
			}
			redirect(ex, url);
			return;
		}
		if (path.startsWith("/app/install/")) {
			// An app link's install URL: on to the store page of the package.
			redirect(ex, "market://details?id=" + path.substring("/app/install/".length()));
			return;
		}
		String q = ex.getRequestURI().getRawQuery();
		String shown = ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q);
		send(ex, 200, "text/html; charset=UTF-8", "<html><body>" + escape(shown) + "</body></html>");
	}

	/** Answers POST endpoints. */
	private void post(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		User current = sessions.get(cookieSid(ex));
		switch (path) {
			case "/api/session":
				api(ex, 200, usersById.containsKey(f.getOrDefault("app_user_id", ""))
						? json("status", "0", "start_url", site + "/top") : json("status", "1"));
				break;
			case "/api/update":
				// Rule: dialog_type 1 (update only) when version_code < minVersion - 1, else 3 (update or later);
				// an absent or non-numeric version_code counts as 0.
				int code = parseInt(f.get("version_code"), 0);
				api(ex, 200, json("status", "0", "min_version", String.valueOf(minVersion),
						"dialog_type", code < minVersion - 1 ? "1" : "3"));
				break;
			case "/api/startup":
				startup(ex, f);
				break;
			case "/app/api/login":
				login(ex, f);
				break;
			case "/app/api/status":
				api(ex, 200, json("status", "0", "member_status", current != null ? "1" : "0"));
				break;
			case "/app/api/sync":
				api(ex, 200, json("status", "0", "update_button", current != null ? "1" : "0"));
				break;
			case "/app/api/register":
				String id = f.getOrDefault("registration_id", "");
				api(ex, 200, id.isEmpty() ? json("status", "1") : json("status", "0", "code", sha256(id).substring(0, 16)));
				break;
			case "/app/charge/callback":
				charge(ex, f.get("send_data"));
				break;
			default:
				send(ex, 404, "text/plain", "");
		}
	}

	/** Mode 0 (member) and 1 (data transfer) create a user; mode 2 (guest) does not. */
	private void startup(HttpExchange ex, Map<String, String> f) throws IOException {
		String mode = f.getOrDefault("mode", "");
		if (mode.equals("2")) {
			api(ex, 200, json("status", "0", "start_url", site + "/top"));
			return;
		}
		if (!mode.equals("0") && !mode.equals("1")) {
			api(ex, 400, json("status", "1"));
			return;
		}
		int n = userCount.incrementAndGet();
		User u = new User("u" + n, hex(16), hex(16), "m" + n);
		usersById.put(u.appUserId(), u);
		usersByMember.put(u.memberId(), u);
		String body = json("status", "0", "start_url", site + (mode.equals("0") ? "/top" : "/transfer"),
				"app_user_id", u.appUserId(), "password", u.password(),
				"auto_login_hash", u.autoLoginHash(), "member_id", u.memberId());
		String accd = f.get("accd");
		if (accd != null) {
			body = body.substring(0, body.length() - 1) + ",\"accd\":\"" + accd + "\"}";
		}
		api(ex, 200, body);
	}

	/** Logs in by id + password or member id + auto-login hash; sets a sid cookie on success. */
	private void login(HttpExchange ex, Map<String, String> f) throws IOException {
		User u = usersById.get(f.getOrDefault("app_user_id", ""));
		boolean ok = u != null && u.password().equals(f.get("password"));
		if (!ok) {
			u = usersByMember.get(f.getOrDefault("member_id", ""));
			ok = u != null && u.autoLoginHash().equals(f.get("auto_login_hash"));
		}
		if (!ok) {
			api(ex, 200, json("status", "1"));
			return;
		}
		String sid = hex(16);
		sessions.put(sid, u);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		api(ex, 200, json("status", "0"));
	}

	/** Decodes send_data ('_' back to '+') and redirects to the app's charge-complete URL. */
	private void charge(HttpExchange ex, String sendData) throws IOException {
		String text = null;
		try {
			text = new String(Base64.getDecoder().decode(sendData.replace('_', '+')), StandardCharsets.UTF_8);
		} catch (RuntimeException e) { // missing or not Base64
		}
		Matcher id = text == null ? null : CHARGE_ID.matcher(text);
		if (id == null || !id.find()) {
			send(ex, 400, "text/plain", "");
			return;
		}
		Matcher m = STATUS.matcher(text);
		int status = m.find() ? parseInt(m.group(1), -1) : -1;
		String result = status == 0 ? "1" : status == 1 ? "2" : "3";
		redirect(ex, "http://gssp2/coinChargeCompNotify?result=" + result + "&call_back="
				+ URLEncoder.encode(site + "/shop", StandardCharsets.UTF_8));
	}

	/** The sid value from the Cookie header, or "" when absent. */
	private static String cookieSid(HttpExchange ex) {
		Matcher m = SID.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		return m.find() ? m.group(1) : "";
	}

	/** Parses an x-www-form-urlencoded string. */
	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Builds a flat JSON-like object from key/value pairs. */
	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
		}
		return sb.append('}').toString();
	}

	/** Parses an int, or returns the fallback. */
	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Random lowercase hex of the given byte count. */
	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	/** Lowercase hex SHA-256 of a UTF-8 string. */
	private static String sha256(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Minimal HTML escaping. */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Sends an api answer as text/plain. */
	private static void api(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "text/plain; charset=UTF-8", body);
	}

	/** Sends a 302 to the location. */
	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().add("Location", location);
		send(ex, 302, "text/plain", "");
	}

	/** Sends a response with the body (empty body: no content). */
	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
