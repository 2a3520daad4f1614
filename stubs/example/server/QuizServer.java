/*
 * Stand-in for the app's servers (the quizapp.example API and the picture hosts media.example,
 * pictures.example and www.learning-portal.example), which can't be had here. It listens on
 * loopback; useAsProxy() points the JVM's http.proxyHost/http.proxyPort at it, so the URLs in
 * the app stay as written and arrive here, served by host and path. https URLs come through
 * https.proxyHost/https.proxyPort, a CONNECT tunnel to a TLS listener whose certificate for
 * quizapp.example (the data's "keystore", by default quizapp.p12 beside it, password "quizapp")
 * the JVM is made to trust; login and registration are answered only over TLS.
 *
 * Its content (tables with versions, news, questions, proverbs, share texts, users, pictures)
 * comes from a JSON data file; what the app sends (users, results, feedback, password resets,
 * push tokens) is kept and answered from, e.g. rankings are summed from the results received.
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class QuizServer {

    private static final String API_HOST = "quizapp.example";

    private final JSONObject data;
    private final File pictures;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final SSLContext tls;

    /** What the app sent, one map of form fields per request, in arrival order. */
    public final List<Map<String, String>> users = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> passwordResets = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> tokens = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public QuizServer(File dataFile) throws IOException, JSONException {
        // The data file is read once, here; later edits to it are not seen until a new server is
        // made.
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        File folder = new File(data.optString("pictures", "pics"));
        pictures = folder.isAbsolute() ? folder : new File(dataFile.getAbsoluteFile().getParentFile(), folder.getPath());
        JSONArray knownUsers = data.optJSONArray("users");
        for (int i = 0; knownUsers != null && i < knownUsers.length(); i++) {
            users.add(toMap(knownUsers.getJSONObject(i)));
        }
        // Port 0 lets the system pick a free port, which getPort reads back; every listener binds
        // loopback only.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        File keyStore = new File(data.optString("keystore", "quizapp.p12"));
        tls = tlsContext(keyStore.isAbsolute() ? keyStore : new File(dataFile.getAbsoluteFile().getParentFile(), keyStore.getPath()));
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(this::acceptTunnels, "quiz-server-tunnel");
        accepter.setDaemon(true);
        accepter.start();
    }

    /** Serves with the stand-in's key and trusts its certificate, through the JDK's own provider. */
    private static SSLContext tlsContext(File keyStoreFile) throws IOException {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            char[] password = "quizapp".toCharArray();
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT and then relays its bytes both ways to the TLS listener. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                new Thread(() -> openTunnel(client), "quiz-server-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int last = 0;
            // The last four bytes read are kept packed in one int, so the loop ends at the CR LF
            // CR LF that closes the CONNECT headers; the requested host is ignored, and every
            // tunnel leads to the TLS listener.
            while (last != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> relay(target, c));
            back.start();
            relay(c, target);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the app closed its connection
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Routes the JVM's http and https traffic through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            // The port is stripped, so "quizapp.example:443" still matches API_HOST.
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (!host.equals(API_HOST) || path.startsWith("/pics/")) {
                servePicture(exchange, path);
                return;
            }
            if ((path.equals("/api/login_new.php") || path.equals("/api/register.php")) && !(exchange instanceof HttpsExchange)) {
                send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            // Body fields go in after query fields, so a field sent both ways takes the body's
            // value.
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject answer = answer(path, params);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/login_new.php":
                return login(p.get("uname"), p.get("pass"));
            case "/api/register.php":
                return register(p);
            case "/api/shifreni_unutmusham.php":
                passwordResets.add(p);
                return ok();
            case "/api/update.php":
                return updateTable();
            case "/api/updater.php":
                return tableRows(p.get("table_name"), p.get("last_number"));
            case "/yenilikler/yenilikler.php":
                return new JSONObject().put("yenilikler", data.optJSONArray("news") != null ? data.getJSONArray("news") : new JSONArray());
            case "/yenilikler/yenilikler_number.php":
                return newsCount(toLong(p.get("last_update_viewed_time")));
            case "/api/sinagin_neticesi.php":
                results.add(p);
                return ok();
            case "/api/umumi_reyting.php":
                return new JSONObject().put("umumi_reyting", ranking(null));
            case "/api/sinagin_reytingi.php":
                return new JSONObject().put("sinaqin_reytingi", ranking(p.get("sinag_id")));
            case "/api/testler_server.php":
                return new JSONObject().put("testler_server", listIn("server_tests", p.get("sinag_id")));
            case "/oyunlar/atalar_sozunu_tap_server_send_testler.php":
                return new JSONObject().put("testler_server", listIn("proverb_tests", p.get("fenn_qisa")));
            case "/oyunlar/atalar_sozunu_tap_server_send_atalar_sozu.php":
                return proverbAt((int) toLong(p.get("played_number")));
            case "/share/share_wp.php":
                return shareText(p.get("bolme"));
            case "/api/elage_bolmesi.php":
                feedback.add(p);
                return ok();
            case "/nt/token_adder.php":
                tokens.add(p);
                return ok();
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private JSONObject login(String nik, String password) throws JSONException {
        synchronized (users) {
            for (Map<String, String> user : users) {
                if (user.get("nikname") != null && user.get("nikname").equals(nik)
                        && user.get("pasw") != null && user.get("pasw").equals(password)) {
                    // The id is the user's position in the list plus one: the data file's users
                    // come first, so a user registered after two known ones gets 3.
                    return new JSONObject().put("login", "true")
                            .put("id", users.indexOf(user) + 1)
                            .put("nikname", user.get("nikname"))
                            .put("name", user.get("name"))
                            .put("surname", user.get("surname"))
                            .put("mail", user.get("email"))
                            .put("city", user.get("city"))
                            .put("gender", user.get("gender"))
                            .put("status", user.get("status"))
                            .put("dostluq_kodu", toLong(user.get("dostluq_kodu")))
                            .put("year_of_birth", String.valueOf(user.get("year_of_birthday")))
                            .put("phone_number", String.valueOf(user.get("telephon_number")))
                            .put("phone_model", String.valueOf(user.get("phone_model")))
                            .put("date", String.valueOf(user.get("date")))
                            .put("time", String.valueOf(user.get("time")))
                            .put("unix_time", String.valueOf(user.get("unix_time")));
                }
            }
        }
        return new JSONObject().put("login", "false");
    }

    /** A nick or email already registered is refused. */
    private JSONObject register(Map<String, String> p) throws JSONException {
        synchronized (users) {
            for (Map<String, String> user : users) {
                if (String.valueOf(user.get("nikname")).equalsIgnoreCase(p.get("nikname"))
                        || String.valueOf(user.get("email")).equalsIgnoreCase(p.get("email"))) {
                    return new JSONObject().put("register", false);
                }
            }
            Date now = new Date();
            p.put("date", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(now));
            p.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
            p.put("unix_time", String.valueOf(now.getTime() / 1000));
            users.add(p);
        }
        return new JSONObject().put("register", true);
    }

    private JSONObject updateTable() throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject tables = data.getJSONObject("tables");
        for (java.util.Iterator<String> names = tables.keys(); names.hasNext(); ) {
            String name = names.next();
            // Versions come from the data file, and the update method is always "replace".
            rows.put(updateRow(rows.length() + 1, name, "table", tables.getJSONObject(name).getInt("version")));
        }
        rows.put(updateRow(rows.length() + 1, "update_images", "images", data.optInt("update_images", 1)));
        return new JSONObject().put("update_table", rows);
    }

    private static JSONObject updateRow(int id, String name, String target, int version) throws JSONException {
        return new JSONObject().put("id", id).put("adi", name).put("update_olunmali_obyekt", target)
                .put("versiya", version).put("yenileme_usulu", "replace");
    }

    /** The rows of a table; pictures only from last_number on. */
    private JSONObject tableRows(String name, String lastNumber) throws JSONException {
        JSONObject table = data.getJSONObject("tables").optJSONObject(String.valueOf(name));
        JSONArray rows = table == null ? new JSONArray() : table.getJSONArray("rows");
        if ("nedir_kimdir_haradir_shekiller".equals(name)) {
            JSONArray newer = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                // With last_number 5, rows with id 5 and up are sent; a missing or unparsable
                // last_number counts as 0, so all rows are sent.
                if (rows.getJSONObject(i).getLong("id") >= toLong(lastNumber)) {
                    newer.put(rows.getJSONObject(i));
                }
            }
            rows = newer;
        }
        return new JSONObject().put(String.valueOf(name), rows);
    }

    private JSONObject newsCount(long since) throws JSONException {
        JSONArray news = data.optJSONArray("news");
        int count = 0;
        for (int i = 0; news != null && i < news.length(); i++) {
            if (toLong(news.getJSONObject(i).optString("daxil_edilme_unix")) > since) {
                count++;
            }
        }
        return new JSONObject().put("yenilikler_number", count);
    }

    /** Scores summed per nick (over one test, or all), highest first; guests are left out. */
    private JSONArray ranking(String testId) throws JSONException {
        final Map<String, Long> sums = new LinkedHashMap<>();
        synchronized (results) {
            for (Map<String, String> result : results) {
                String nik = result.get("nikname");
                // A missing or empty nick, or the text "null", marks a guest result.
                if (nik == null || nik.isEmpty() || nik.equals("null")
                        || (testId != null && !testId.equals(result.get("sinag_id")))) {
                    continue;
                }
                Long sum = sums.get(nik);
                sums.put(nik, (sum == null ? 0 : sum) + toLong(result.get("yigdigi_bal")));
            }
        }
        List<String> nicks = new ArrayList<>(sums.keySet());
        // List.sort is stable, so nicks with equal sums keep the order of their first result.
        nicks.sort((a, b) -> Long.compare(sums.get(b), sums.get(a)));
        JSONArray rows = new JSONArray();
        for (String nik : nicks) {
            rows.put(new JSONObject().put("nikname", nik).put("sum1", sums.get(nik)));
        }
        return rows;
    }

    private JSONArray listIn(String section, String key) throws JSONException {
        JSONObject lists = data.optJSONObject(section);
        JSONArray list = lists == null ? null : lists.optJSONArray(String.valueOf(key));
        return list == null ? new JSONArray() : list;
    }

    /** The proverb at the played number, counting from 1. */
    private JSONObject proverbAt(int playedNumber) throws JSONException {
        JSONArray proverbs = data.optJSONArray("proverbs");
        JSONArray answer = new JSONArray();
        if (proverbs != null && playedNumber >= 1 && playedNumber <= proverbs.length()) {
            answer.put(proverbs.getJSONObject(playedNumber - 1));
        }
        return new JSONObject().put("atalar_sozu", answer);
    }

    private JSONObject shareText(String section) throws JSONException {
        JSONObject texts = data.optJSONObject("share");
        JSONArray answer = new JSONArray();
        if (texts != null && texts.has(String.valueOf(section))) {
            answer.put(new JSONObject().put("parametr_text", texts.getString(section)));
        }
        return new JSONObject().put("share", answer);
    }

    private void servePicture(HttpExchange exchange, String path) throws IOException {
        File file = new File(pictures, path.replaceFirst("^/pics/", ""));
        // On any host but the API, "/pics/a.jpg" maps to a.jpg in the pictures folder; each file
        // is sent as image/jpeg, whatever it holds.
        if (!path.startsWith("/pics/") || path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields as the app sends them: not always encoded, so a bad escape is kept as it is. */
    static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty name is dropped, and a repeated name keeps its last
            // value.
            if (eq > 0) {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    private static long toLong(String text) {
        try {
            // Null, blank or non-numeric text gives 0, since NullPointerException and
            // NumberFormatException are both RuntimeExceptions.
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
