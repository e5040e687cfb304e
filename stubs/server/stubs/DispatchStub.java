// Test stand-in for the dispatch server, which cannot be had (see shared/PROTOCOL.md). This class plays
// its network side: HTTPS on 127.0.0.1:443 for api.dispatch.example (the app's JSON protocol, Basic auth)
// and routing.dispatch.example (OSRM-style routes, see Route), the files it hands out (app update APK,
// driver photo), and the ZeroMQ publisher (see Zmq). The state and the admin entry are in Dispatch.
// Start it with DispatchStub.start() from the Maven basedir (it reads stubs/server.p12, stubs/drivers.json).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class DispatchStub extends Dispatch {
    /** Where to listen: the Maven property stub.address, passed to the tests as -Dstub.address (default 127.0.0.1). */
    public static final String HOST = System.getProperty("stub.address", "127.0.0.1");
    public static final int HTTPS_PORT = 443;
    /** The app's R.string.zmq_neworder_listener_port. */
    public static final int ZMQ_PORT = 5556;
    static final String DIR = System.getProperty("stub.dir", "stubs"), KEEPER = "DispatchStub-keeper";
    static final Pattern ORDER_PATH = Pattern.compile("/order/(\\d+)/(statusv2|update|status)/?");
    /** A 1x1 grey PNG served as the drivers' photo. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCB3R2L3gAAAABJRU5ErkJggg==");

    private static DispatchStub instance;
    private HttpsServer https;
    private ExecutorService pool;
    private Zmq zmq;
    private Thread keeper;

    private DispatchStub() {
        super(Path.of(DIR, "drivers.json"));
        files.put("photo.png", PHOTO);
    }

    /**
     * Starts the stand-in once (HTTPS + ZeroMQ) and returns it; later calls return the same instance. Robolectric may load
     * this class in more than one sandbox class loader: an instance started by another loader is stopped first (through
     * its keeper thread), so the ports are always held by the newest one.
     */
    public static DispatchStub start() {
        synchronized (DispatchStub.class) {
            if (instance != null) return instance;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!KEEPER.equals(t.getName())) continue;
                t.interrupt();
                try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            DispatchStub s = new DispatchStub();
            try { s.open(); } catch (Exception e) { s.stop(); throw new IllegalStateException("DispatchStub failed to start", e); }
            return instance = s;
        }
    }

    private void open() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Path.of(DIR, "server.p12").toFile())) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "DispatchStub-http"); t.setDaemon(true); return t; });
        https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        // The server's dispatcher thread inherits daemon-ness from the thread that starts it: keep it from holding the JVM.
        Thread starter = new Thread(https::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        try { zmq = new Zmq(HOST, ZMQ_PORT); } catch (Exception e) { System.err.println("DispatchStub: no ZeroMQ publisher: " + e); }
        keeper = new Thread(() -> {
            try { new CountDownLatch(1).await(); } catch (InterruptedException e) { stop(); }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
    }

    /** Stops HTTPS and ZeroMQ; a later start() begins afresh with new state. */
    public void stop() {
        synchronized (DispatchStub.class) {
            if (https != null) https.stop(0);
            if (pool != null) pool.shutdownNow();
            if (zmq != null) zmq.close();
            if (keeper != null && keeper != Thread.currentThread()) keeper.interrupt();
            https = null; pool = null; zmq = null; keeper = null;
            if (instance == this) instance = null;
        }
    }

    @Override protected void publish(Driver d, JSONObject payload) {
        Zmq z = zmq;
        if (z != null && d != null && "2".equals(d.notificationMethod)) z.publish("" + d.userId, payload);
    }

    // ---- HTTP layer ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (path.startsWith("/route/")) {
                out = Route.answer(path, ex.getRequestURI().getRawQuery());
                if (!"Ok".equals(((JSONObject) out).optString("code"))) code = 400;
            } else if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (this) { f = files.get(path.substring(7)); }
                if (f != null) { send(ex, 200, f, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive"); return; }
                code = 404;
                out = o("Error", "no file " + path);
            } else {
                Object body = text.startsWith("[") ? new JSONArray(text) : text.isEmpty() ? null : new JSONObject(text);
                JSONObject b = body instanceof JSONObject j ? j : new JSONObject();
                String[] cred = credentials(ex.getRequestHeaders().getFirst("Authorization"));
                Driver d = cred == null ? null : authenticate(cred[0], cred[3]);
                // At login the car number typed in must be the driver's (the vehicle id is still empty then).
                if (d != null && "UserLogin".equals(b.optString("MessageId")) && !d.carNumber.equalsIgnoreCase(cred[2].trim())) d = null;
                if (body instanceof JSONArray a) {
                    for (int i = 0; i < a.length(); i++) record(path, method, d, a.optJSONObject(i).optString("MessageId"), a.opt(i));
                } else record(path, method, d, b.optString("MessageId", null), body);
                // 403, not 401: the JDK's HttpURLConnection (Robolectric's) answers a 401 to a fixed-length POST with
                // HttpRetryException and no error stream, where Android's hands the body over as the app expects.
                if (d == null) { code = 403; out = o("Error", "Unauthorized"); }
                else {
                    out = serve(d, method, path, body, b, ex);
                    if (out == null) { code = 404; out = o("Error", "Not found: " + method + " " + path + " " + b.optString("MessageId")); }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = o("Error", String.valueOf(e));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (ae != null && ae.contains("gzip")) {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(bytes); }
            bytes = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, code, bytes, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** "Basic base64(username@vehicleId@carNumber:password)" (android Base64.DEFAULT ends it with a newline) to {u, v, c, p}. */
    static String[] credentials(String header) {
        if (header == null || !header.trim().startsWith("Basic ")) return null;
        String s = new String(Base64.getMimeDecoder().decode(header.trim().substring(6).trim()), StandardCharsets.UTF_8);
        int colon = s.indexOf(':');
        if (colon < 0) return null;
        String[] id = s.substring(0, colon).split("@", -1);
        return new String[]{id[0], id.length > 1 ? id[1] : "", id.length > 2 ? id[2] : "", s.substring(colon + 1)};
    }

    /** Routes an authenticated request; null means 404. */
    private Object serve(Driver d, String method, String path, Object body, JSONObject b, HttpExchange ex) throws Exception {
        boolean get = method.equals("GET");
        String mid = b.optString("MessageId");
        Matcher m = ORDER_PATH.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(1));
            return switch (m.group(2)) {
                case "statusv2" -> orderStep(d, id, b, false);
                case "update" -> orderStep(d, id, b, true);
                default -> remoteSync(d, id, b);
            };
        }
        switch (path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path) {
            case "/user/status":
                return switch (mid) {
                    case "UserLogin" -> login(d);
                    case "UserLogout" -> logout(d);
                    case "UserOnlineStatusV2" -> onlineStatus(d, b);
                    case "ErrorReport" -> errorReport(d, b);
                    default -> null;
                };
            case "/sync": {
                JSONArray in = body instanceof JSONArray a ? a : new JSONArray().put(b), out = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject q = in.optJSONObject(i), r = syncItem(d, q);
                    if (q.has("_X_Rq_Id")) put(r, "_X_Rq_Id", q.opt("_X_Rq_Id"));
                    out.put(r);
                }
                return out;
            }
            case "/user/updateLocation": return updateLocation(d, b);
            case "/plot": return get ? o("items", plot(d)) : null;
            case "/order": return get ? ordersOf(d) : null;
            case "/message": return newMessage(d, b);
            case "/message/status": return messageStatus(d, b);
            case "/message/syncv2": return messageSync(d, b);
            case "/videochat": return videochat(d, b);
            case "/region/overview": {
                // Long poll: X-Versioning-My-Versions "driver_session=a;region_vehicles=b"; answers when the data differ from b.
                String mine = ex.getRequestHeaders().getFirst("X-Versioning-My-Versions");
                Matcher v = Pattern.compile("region_vehicles=(\\d+)").matcher(mine == null ? "" : mine);
                JSONObject data = regionsOverview(v.find() ? Long.parseLong(v.group(1)) : -1, 10000);
                long ver = version(data);
                ex.getResponseHeaders().set("X-Versioning-Dataset-Versions", "driver_session=" + ver + ";region_vehicles=" + ver);
                return data;
            }
            default: return null;
        }
    }

    private JSONObject syncItem(Driver d, JSONObject q) {
        String mid = q.optString("MessageId");
        return switch (mid) {
            case "UpdateLocation" -> updateLocation(d, q);
            case "RegionsOverview" -> o("MessageId", mid, "Data", regionsData());
            case "Plot" -> o("MessageId", mid, "items", plot(d));
            case "UpdateDirection" -> updateDirection(d, q);
            default -> o("MessageId", mid, "TxStatus", 1, "Error", "unknown request");
        };
    }

    /** Runs the stand-in until killed: java -cp ... stubs.DispatchStub (from the Maven basedir). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("DispatchStub listening on https://" + HOST + ":" + HTTPS_PORT + ", ZeroMQ tcp://" + HOST + ":" + ZMQ_PORT);
        new CountDownLatch(1).await();
    }
}
