// Stand-in for the app's web service, for tests and local runs: checkPlay.asp (is there a newer
// version?), syncParcial.asp (table rows changed since the last sync) and the question images under
// /imatges/. Any path prefix before those names is accepted. Data in stubs/server/data:
// webservice.properties (data version, secret, update dialog texts), taules.tsv (idObject -> table),
// canvis.tsv (dated row changes) and imatges/.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

public class WebServiceStub {

	static final Path DADES = Paths.get("stubs/server/data");

	// null: la versió de webservice.properties
	private static volatile String versio = null;

	// Només per a proves: la versió de dades del servidor (null torna a la del fitxer)
	public static void setVersio(String v){
		versio = v;
	}

	public static HttpServer start(int port) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(DADES.resolve("webservice.properties"))) {
			p.load(r);
		}
		Map<String, String[]> taules = new HashMap<String, String[]>();
		for (String[] t : llegeix("taules.tsv"))
			taules.put(t[0], t);
		List<String[]> canvis = llegeix("canvis.tsv");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				respon(ex, p, taules, canvis);
			} catch (RuntimeException e) {
				envia(ex, 400, "{\"error\":\"peticio incorrecta\"}");
			}
		});
		server.start();
		return server;
	}

	private static void respon(HttpExchange ex, Properties p, Map<String, String[]> taules, List<String[]> canvis) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex);
		if (path.endsWith("/checkPlay.asp")) {
			String v = versio != null ? versio : p.getProperty("versio");
			boolean nova = Float.parseFloat(v) > Float.parseFloat(q.get("dbVersion"));
			envia(ex, 200, "{\"confirm\":" + str(nova ? p.getProperty("confirm") : "")
					+ ",\"alertCancel\":" + str(nova ? p.getProperty("alertCancel") : "") + "}");
		} else if (path.endsWith("/syncParcial.asp")) {
			String lastSync = q.get("lastSync");
			if (!lastSync.matches("\\d{14}") || !sha1(p.getProperty("secret") + lastSync).equals(q.get("token"))) {
				envia(ex, 403, "{\"error\":\"token incorrecte\"}");
				return;
			}
			String[] t = taules.get(q.get("idObject"));
			StringJoiner files = new StringJoiner(",", "[", "]");
			for (String[] c : canvis)
				if (c[1].equals(t[1]) && c[0].compareTo(lastSync) > 0)
					files.add(c[2]);
			String alertMsg = files.length() > 2 ? t[4] : "";
			envia(ex, 200, "{\"table\":{\"name\":" + str(t[1]) + ",\"alertMsg\":" + str(alertMsg)
					+ ",\"primaryKey\":" + llista(t[2]) + ",\"fields\":" + llista(t[3]) + ",\"rows\":" + files + "}}");
		} else if (path.contains("/imatges/")) {
			String nom = path.substring(path.lastIndexOf('/') + 1);
			Path f = DADES.resolve("imatges").resolve(nom);
			if (nom.matches("[\\w-]+\\.jpg") && Files.isRegularFile(f)) {
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				envia(ex, 200, Files.readAllBytes(f));
			} else {
				envia(ex, 404, "{\"error\":\"no existeix\"}");
			}
		} else {
			envia(ex, 404, "{\"error\":\"no existeix\"}");
		}
	}

	// Files d'un fitxer TSV de dades, sense les línies de comentari
	static List<String[]> llegeix(String fitxer) throws IOException {
		List<String[]> files = new ArrayList<String[]>();
		for (String l : Files.readAllLines(DADES.resolve(fitxer)))
			if (!l.isEmpty() && !l.startsWith("#"))
				files.add(l.split("\t", -1));
		return files;
	}

	static Map<String, String> query(HttpExchange ex){
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String parell : raw.split("&")) {
				int i = parell.indexOf('=');
				if (i > 0)
					q.put(parell.substring(0, i), URLDecoder.decode(parell.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static String str(String s){
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String llista(String comes){
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (String s : comes.split(","))
			j.add(str(s));
		return j.toString();
	}

	private static String sha1(String s){
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// JSON en ASCII (la resta com a \\uXXXX), perquè el client el llegeix amb el joc de caràcters per defecte
	static void envia(HttpExchange ex, int codi, String json) throws IOException {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		envia(ex, codi, b.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static void envia(HttpExchange ex, int codi, byte[] cos) throws IOException {
		ex.sendResponseHeaders(codi, cos.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cos);
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("WebServiceStub: http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
	}
}
