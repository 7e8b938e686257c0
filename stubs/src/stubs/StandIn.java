// A stand-in for the app's content, XML and sign-in servers, run on this machine (JDK only).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class StandIn {
	private static final List<String> SUBJECTS = Arrays.asList("aga", "korean", "number", "english",
			"song", "tale", "think", "science", "world", "hanja", "chodung");
	private static final List<String> CATEGORIES = Arrays.asList("animal", "play", "life", "learn",
			"theme", "nature", "trad", "eq", "eng", "class", "sleep");
	private static final Pattern SONG = Pattern.compile("/ks_data/([^/]+)/song/([^/]+)\\.zip");
	private static final Pattern LYRICS = Pattern.compile("/ks_data/([^/]+)/txt/([^/]+)\\.txt");
	private static final DateTimeFormatter HTTP_DATE =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private static final Map<String, String> endDates = new ConcurrentHashMap<>(); // "id\tsubject" -> date
	private static volatile String appVersion;
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	private StandIn() {
	}

	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		SSLContext ssl = sslContext();
		ExecutorService exec = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		});
		HttpServer h = null;
		HttpsServer s = null;
		try {
			h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (Exception e) {
			if (h != null)
				h.stop(0);
			exec.shutdownNow();
			throw e;
		}
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpHandler handler = StandIn::handle;
		for (HttpServer server : new HttpServer[] { h, s }) {
			server.createContext("/", handler);
			server.setExecutor(exec);
			server.start();
		}
		http = h;
		https = s;
		pool = exec;
	}

	public static synchronized void stop() {
		if (http == null)
			return;
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
		http = null;
		https = null;
		pool = null;
	}

	/** A test's own call: the account id is paid for subject until date (yyyy-MM-dd). */
	public static void setEndDate(String id, String subject, String date) {
		if (!SUBJECTS.contains(subject))
			throw new IllegalArgumentException("unknown subject " + subject);
		LocalDate.parse(date); // yyyy-MM-dd only
		endDates.put(id + "\t" + subject, date);
	}

	public static void resetAccounts() {
		endDates.clear();
	}

	/** Overrides appInfo's version; null serves the file's own again. */
	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), data " + dataDir());
		System.out.println("  /ks_xml/app06_content.xml, /ks_xml/app06_content2.xml");
		System.out.println("  /ks_data/<gid>/song/<uid>_<cid>.zip, /ks_data/<gid>/txt/<uid>_<cid>.txt");
		System.out.println("  /ks_office/app_login.asp?login_id=..&login_pw=..  and  /");
		Thread.currentThread().join();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = System.getProperty("stubs.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/keystore.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/")) {
				send(ex, 200, "text/plain; charset=UTF-8", "stand-in\n".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ks_xml/app06_content.xml")) {
				File f = new File(dataDir(), "app06_content.xml");
				ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(f.lastModified())));
				send(ex, 200, "text/xml; charset=UTF-8", Files.readAllBytes(f.toPath()));
			} else if (path.equals("/ks_xml/app06_content2.xml")) {
				String xml = new String(Files.readAllBytes(new File(dataDir(), "app06_content2.xml").toPath()),
						StandardCharsets.UTF_8);
				String v = appVersion;
				if (v != null)
					xml = xml.replaceFirst("(<appInfo\\s+version=\")[^\"]*", "$1" + Matcher.quoteReplacement(v));
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ks_office/app_login.asp")) {
				send(ex, 200, "text/xml; charset=EUC-KR", login(query(ex.getRequestURI().getRawQuery())));
			} else {
				byte[] body = songOrLyrics(path);
				if (body == null)
					send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.endsWith(".zip") ? "application/octet-stream" : "text/plain; charset=UTF-8", body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// the answer had already begun
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The server catalog: gid and, per file name uid_cid, its row's ten attributes in order. */
	private static Map<String, String[]> catalog(String[] gid) throws Exception {
		Map<String, String[]> songs = new HashMap<>();
		SAXParserFactory.newInstance().newSAXParser().parse(new File(dataDir(), "app06_content.xml"), new DefaultHandler() {
			boolean inCategory;

			@Override
			public void startElement(String uri, String local, String name, Attributes a) {
				if (CATEGORIES.contains(name)) {
					inCategory = true;
				} else if (name.equals("serverList")) {
					inCategory = false;
					gid[0] = a.getValue(0);
				} else if (name.equals("data") && inCategory) {
					String[] row = new String[10];
					for (int i = 0; i < 10; i++)
						row[i] = a.getValue(i);
					songs.put(row[0] + "_" + row[1], row);
				}
			}
		});
		return songs;
	}

	private static byte[] songOrLyrics(String path) throws Exception {
		Matcher song = SONG.matcher(path);
		Matcher lyrics = LYRICS.matcher(path);
		Matcher m = song.matches() ? song : lyrics.matches() ? lyrics : null;
		if (m == null)
			return null;
		String[] gid = new String[1];
		String[] row = catalog(gid).get(m.group(2));
		if (row == null || !m.group(1).equals(gid[0]))
			return null;
		if (m == lyrics) {
			String t = row[2];
			return (t + "\n작사 " + row[4] + " / 작곡 " + row[5] + "\n" + t + " 노래해요\n" + "다 같이 " + t + "\n")
					.getBytes(StandardCharsets.UTF_8);
		}
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		String key = "T".equals(row[9]) ? "FREE_KEY" : "PAID_KEY";
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "DES"));
		return c.doFinal(wav(220 + Math.floorMod(row[1].hashCode(), 40) * 10));
	}

	/** About one second of an 8 kHz, 8-bit, mono PCM tone. */
	private static byte[] wav(int hz) {
		int rate = 8000;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(b, 36 + rate, 4);
		b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(b, 16, 4);
		le(b, 1, 2); // PCM
		le(b, 1, 2); // mono
		le(b, rate, 4);
		le(b, rate, 4); // bytes per second
		le(b, 1, 2); // block align
		le(b, 8, 2); // bits per sample
		b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(b, rate, 4);
		for (int i = 0; i < rate; i++)
			b.write((int) Math.round(128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
		return b.toByteArray();
	}

	private static void le(ByteArrayOutputStream b, int v, int n) {
		for (int i = 0; i < n; i++)
			b.write(v >>> (8 * i));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** The sign-in answer; accounts from accounts.txt (id, password, state, name; tab-separated). */
	private static byte[] login(Map<String, String> q) throws Exception {
		String id = q.getOrDefault("login_id", "");
		String state = "fail";
		String name = "";
		for (String line : Files.readAllLines(new File(dataDir(), "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 4 || !f[0].equals(id))
				continue;
			if (f[1].equals(q.get("login_pw"))) {
				state = f[2];
				name = f[3];
				if (state.equals("relogin") && "on".equals(q.get("reloginCall")))
					state = "suc";
			}
			break;
		}
		LocalDate today = LocalDate.now();
		String unpaid = today.minusDays(1).toString();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>");
		sb.append("<accountInfo date=\"").append(today).append("\">");
		sb.append("<login>").append(state).append("</login><user>").append(name).append("</user>");
		for (String s : SUBJECTS)
			sb.append('<').append(s).append('>').append(endDates.getOrDefault(id + "\t" + s, unpaid)).append("</").append(s).append('>');
		sb.append("</accountInfo>");
		return sb.toString().getBytes(EUC_KR);
	}
}
