// Test stand-in for the dispatch server, which cannot be had (see shared/PROTOCOL.md). This class plays
// the dispatch centre itself: drivers from stubs/drivers.json, their sessions, orders and the queue
// (plot), the message log, regions and settings, all kept in memory and answered from what was sent.
// The dispatcher's part is the public admin methods; DispatchStub adds HTTPS, ZeroMQ and routing.
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Dispatch {
    /** Order status changes a driver may make (Order.java: 2 waiting in the queue, 11 sent, 12 received, 3 going, 4 at address, 5 in taxi). */
    static final Map<Integer, Set<Integer>> STEPS = Map.of(
            2, Set.of(3), 11, Set.of(12, 3, 9, 10), 12, Set.of(3, 9, 10),
            3, Set.of(4, 9, 15), 4, Set.of(5, 7, 15), 5, Set.of(6));
    static final Set<Integer> ACCEPTED = Set.of(3, 4, 5), FINAL = Set.of(6, 7, 8, 9, 10, 14, 15);
    static final String FILES_URL = "https://api.dispatch.example/files/";

    static class Driver {
        String username, password, carNumber, callsign, name, photoUrl, direction, notificationMethod = "1";
        long userId, vehicleId;
        boolean userStopped, vehicleStopped, vehicleInUse;
        JSONObject settings;
        int flag, appVersionCode = -1;
        Double lat, lon;
        Session session;
    }

    static class Session { long id, version = 1, orderId; int loginStatus = 1, inOrder; }

    static class Order {
        long id, version = 1, driver, vehicle, minutes;
        int status;
        boolean voucher, queue;
        String from, to, phone = "", addedOn = now(), receipt;
        double fromLat, fromLon, toLat, toLon, price, distance;

        JSONObject model() {
            return o("MessageId", "Order", "Id", id, "Version", version, "Status", status, "Driver", driver, "Vehicle", vehicle,
                    "MinutesArrive", minutes, "FromLat", "" + fromLat, "FromLon", "" + fromLon, "ToLat", "" + toLat, "ToLon", "" + toLon,
                    "FromAddress", from, "ToAddress", to, "PhoneNumber", phone, "Price", price, "Distance", distance,
                    "HasVoucher", voucher ? 1 : 0, "ClientCapabilities", 0, "AddedOn", addedOn);
        }
    }

    static class Message { long id, addedBy, to, orderId; int status; String text, sentOn, readOn; JSONObject extra; }

    /** One operation of the message log (1 insert, 2 update, 3 delete); ops written together share a version. */
    record Op(long version, Message m, int operation, JSONObject val) {}

    record Region(long id, String name, int type, double minLat, double minLon, double maxLat, double maxLon) {}

    protected final List<Driver> drivers = new ArrayList<>();
    protected final List<Region> regions = new ArrayList<>();
    protected final Map<Long, Order> orders = new LinkedHashMap<>();
    protected final List<Message> messages = new ArrayList<>();
    protected final List<Op> log = new ArrayList<>();
    protected final List<JSONObject> requests = new ArrayList<>(), errorReports = new ArrayList<>(), videochats = new ArrayList<>();
    protected final Map<String, byte[]> files = new HashMap<>();
    protected final long dispatcherId;
    protected final String dispatcherName, appTitle;
    private long nextOrder = 1001, nextSession = 1, nextMessage = 1, nextAddress = 1, logVersion;
    private int queueLimit = 1, updateVersion;

    protected Dispatch(Path dataFile) {
        JSONObject f;
        try { f = new JSONObject(Files.readString(dataFile)); } catch (Exception e) { throw new IllegalStateException("cannot read " + dataFile, e); }
        appTitle = f.optString("appTitle");
        dispatcherId = f.optJSONObject("dispatcher").optLong("userId");
        dispatcherName = f.optJSONObject("dispatcher").optString("name");
        JSONArray ds = f.optJSONArray("drivers"), rs = f.optJSONArray("regions");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject j = ds.optJSONObject(i);
            Driver d = new Driver();
            d.username = j.optString("username"); d.password = j.optString("password"); d.carNumber = j.optString("carNumber");
            d.vehicleId = j.optLong("vehicleId"); d.userId = j.optLong("userId"); d.callsign = j.optString("callsign");
            d.name = j.optString("name"); d.photoUrl = j.optString("photoUrl");
            d.userStopped = "1".equals(j.optString("UserStopped")); d.vehicleStopped = "1".equals(j.optString("VehicleStopped"));
            d.vehicleInUse = "1".equals(j.optString("VehicleInUse"));
            d.settings = parse(f.optJSONObject("settings").toString());
            drivers.add(d);
        }
        for (int i = 0; i < rs.length(); i++) {
            JSONObject r = rs.optJSONObject(i);
            JSONArray b = r.optJSONArray("box");
            regions.add(new Region(r.optLong("id"), r.optString("name"), r.optInt("type"), b.optDouble(0), b.optDouble(1), b.optDouble(2), b.optDouble(3)));
        }
    }

    // ---- small JSON helpers (Android's org.json throws checked exceptions) ----
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }
    static JSONObject put(JSONObject j, String k, Object v) {
        try { return j.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }
    static JSONArray arr(Object... vs) { JSONArray a = new JSONArray(); for (Object v : vs) a.put(v); return a; }
    static JSONObject parse(String s) { try { return new JSONObject(s); } catch (JSONException e) { throw new IllegalArgumentException(e); } }
    static double num(JSONObject j, String k, double def) { double v = j.optDouble(k, def); return Double.isNaN(v) ? def : v; }
    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
    static String clean(String s) { return s == null ? "" : s.replaceAll("[,;|:]", " "); }

    /** Hook: DispatchStub publishes over ZeroMQ to drivers whose NotificationMethod is "2". */
    protected void publish(Driver d, JSONObject payload) {}

    /** Called after every change: keeps each open session's InOrder/OrderId in step with the orders, wakes long polls. */
    protected void changed() {
        for (Driver d : drivers) {
            Session s = d.session;
            if (s == null) continue;
            Order cur = null;
            // OrderId names the order offered (11, 12) or accepted; InOrder only an accepted one.
            for (Order o : orders.values()) if (o.driver == d.userId && (ACCEPTED.contains(o.status) || o.status == 11 || o.status == 12)) cur = o;
            int inOrder = cur == null || !ACCEPTED.contains(cur.status) ? 0 : 1;
            long orderId = cur == null ? 0 : cur.id;
            if (s.inOrder != inOrder || s.orderId != orderId) { s.inOrder = inOrder; s.orderId = orderId; s.version++; }
        }
        notifyAll();
    }

    synchronized Driver driver(String username) {
        for (Driver d : drivers) if (d.username.equals(username)) return d;
        throw new IllegalArgumentException("no driver " + username);
    }
    Driver byUserId(long id) { for (Driver d : drivers) if (d.userId == id) return d; return null; }
    synchronized Driver authenticate(String username, String password) {
        for (Driver d : drivers) if (d.username.equals(username) && d.password.equals(password)) return d;
        return null;
    }

    synchronized void record(String path, String method, Driver d, String messageId, Object body) {
        requests.add(o("path", path, "method", method, "user", d == null ? null : d.username, "MessageId", messageId, "body", body));
    }

    JSONObject sessionModel(Driver d) {
        Session s = d.session;
        return o("MessageId", "DriverSession", "Id", s.id, "Version", s.version, "LoginStatus", s.loginStatus,
                "InOrder", s.inOrder, "OrderId", s.orderId, "User", d.userId, "Vehicle", d.vehicleId);
    }

    /** Adds the models to a reply: the DriverSession (if open) and orders, each under its own key ("Order", "Order_<id>"). */
    JSONObject withModels(JSONObject r, Driver d, Collection<Order> os) {
        if (d != null && d.session != null) put(r, "DriverSession", sessionModel(d));
        if (os != null) for (Order o : os) put(r, r.has("Order") ? "Order_" + o.id : "Order", o.model());
        return r;
    }
    JSONObject rejected(String messageId, Driver d, int txStatus, Order o) {
        return withModels(o("MessageId", messageId, "SyncRequired", "1", "TxStatus", txStatus), d, o == null ? null : List.of(o));
    }
    List<Order> active(Driver d) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders.values()) if (o.driver == d.userId && !FINAL.contains(o.status)) r.add(o);
        return r;
    }
    void setLocation(Driver d, JSONObject b) {
        double lat = num(b, "Latitude", Double.NaN), lon = num(b, "Longitude", Double.NaN);
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) { d.lat = lat; d.lon = lon; }
    }

    // ---- /user/status ----
    synchronized JSONObject login(Driver d) {
        boolean inUse = d.vehicleInUse;
        for (Driver e : drivers) inUse |= e != d && e.session != null && e.vehicleId == d.vehicleId;
        JSONObject r = o("MessageId", "UserLogin", "UserStopped", d.userStopped ? "1" : "0",
                "VehicleStopped", d.vehicleStopped ? "1" : "0", "VehicleInUse", inUse ? "1" : "0");
        if (d.userStopped || d.vehicleStopped || inUse) return r;
        if (d.session == null) { d.session = new Session(); d.session.id = nextSession++; }
        changed();
        put(r, "PhotoUrl", d.photoUrl); put(r, "Name", d.name); put(r, "AppTitle", appTitle); put(r, "Id", "" + d.userId);
        put(r, "VehicleId", "" + d.vehicleId); put(r, "NotificationMethod", d.notificationMethod);
        return withModels(r, d, active(d));
    }

    synchronized JSONObject logout(Driver d) {
        d.session = null;
        changed();
        return o("MessageId", "UserLogout", "TxStatus", 0);
    }

    /** Free (1) / busy (2) / out of service (4): checked against the open session's Id and Version; refused while in an order. */
    synchronized JSONObject onlineStatus(Driver d, JSONObject b) {
        String mid = "UserOnlineStatusV2";
        setLocation(d, b);
        JSONObject ds = b.optJSONObject("DriverSession");
        Session s = d.session;
        if (s == null) return rejected(mid, d, 1, null);
        if (ds == null || ds.optLong("Id") != s.id || ds.optLong("Version", -1) != s.version) return rejected(mid, d, 1, null);
        if (s.inOrder == 1) return rejected(mid, d, 3, null);
        int ls = ds.optInt("LoginStatus");
        if (ls != 1 && ls != 2 && ls != 4) return rejected(mid, d, 2, null);
        if (ls != s.loginStatus) { s.loginStatus = ls; s.version++; }
        changed();
        return withModels(o("MessageId", mid, "TxStatus", 0), d, null);
    }

    synchronized JSONObject errorReport(Driver d, JSONObject b) {
        errorReports.add(o("user", d.username, "report", b));
        return o("MessageId", "ErrorReport", "TxStatus", 0);
    }

    // ---- /sync/ items and /user/updateLocation ----
    synchronized JSONObject updateLocation(Driver d, JSONObject b) {
        setLocation(d, b);
        d.appVersionCode = b.optInt("AppVersionCode", -1);
        JSONObject r = o("MessageId", "UpdateLocation", "Flag", d.flag, "NotificationMethod", d.notificationMethod,
                "Settings", parse(d.settings.toString()));
        if (updateVersion > 0 && d.appVersionCode < updateVersion) {
            put(r, "UpdateRequired", "1"); put(r, "AppUpdateUrl", FILES_URL + "taximan.apk");
            put(r, "AppUpdateVersionCode", "" + updateVersion);
        }
        if ("vehicle_location".equals(b.optString("DataSync"))) {
            List<String> vs = new ArrayList<>();
            for (Driver e : drivers) if (e.session != null && e.lat != null)
                vs.add(e.vehicleId + "," + clean(e.carNumber) + "," + e.lat + "," + e.lon + "," + e.session.loginStatus + "," + e.session.inOrder);
            if (!vs.isEmpty()) put(r, "DataSync", "vehicle_location:" + String.join(";", vs));
        }
        if (d.session == null) return r;               // no DriverSession model: the app signs out
        Set<Order> os = new LinkedHashSet<>(active(d));
        for (String id : b.optString("RequestedOrderIds").split(",")) {
            Order o = id.trim().matches("\\d+") ? orders.get(Long.parseLong(id.trim())) : null;
            if (o != null) os.add(o);
        }
        return withModels(r, d, os);
    }

    synchronized JSONObject updateDirection(Driver d, JSONObject b) {
        String rid = b.optString("RegionId");
        boolean known = false;
        for (Region r : regions) known |= ("" + r.id).equals(rid);
        if (known) { d.direction = rid; changed(); }
        return o("MessageId", "UpdateDirection", "RegionId", rid, "TxStatus", known ? 0 : 1);
    }

    /** Plot items: free queue orders, and the driver's own taken ones (is_mine "1") until they end. */
    synchronized JSONArray plot(Driver d) {
        JSONArray items = new JSONArray();
        for (Order o : orders.values()) {
            boolean mine = o.driver == d.userId && !FINAL.contains(o.status);
            if (!o.queue || !(o.status == 2 || mine)) continue;
            items.put(o("id", o.id, "status", o.status, "d_name", regionName(o.fromLat, o.fromLon), "is_mine", mine ? "1" : "0",
                    "added_on", o.addedOn,
                    "startAddress", o("latitude", "" + o.fromLat, "longitude", "" + o.fromLon, "id", o.id * 10 + 1, "text", o.from),
                    "endAddress", o("latitude", "" + o.toLat, "longitude", "" + o.toLon, "id", o.id * 10 + 2, "text", o.to)));
        }
        return items;
    }

    String regionName(double lat, double lon) {
        for (Region r : regions) if (r.type() == 1 && inBox(r, lat, lon)) return r.name();
        return "-";
    }
    static boolean inBox(Region r, double lat, double lon) {
        return lat >= r.minLat() && lat <= r.maxLat() && lon >= r.minLon() && lon <= r.maxLon();
    }

    /**
     * The regions overview ("Data"): data[] {id, name, type, num_vehicles, vehicles} and stats {total, byStatus{type{status: n}}}.
     * Type 1 regions hold the vehicles whose last location lies in their box, type 2 the vehicles that chose them as
     * direction. A vehicle item is "vehicleId,carNumber,callsign,name,loginStatus,inOrder,0,carNumber,vehicleId": the 9
     * fields that RegionsOverviewActivity (status at 4, in order at 5) and MessagesFragment (name at 2) both read.
     */
    synchronized JSONObject regionsData() {
        JSONArray data = new JSONArray();
        Map<String, Map<String, Integer>> byStatus = new TreeMap<>();
        int total = 0;
        for (Driver d : drivers) if (d.session != null) total++;
        for (Region r : regions) {
            List<String> vs = new ArrayList<>();
            for (Driver d : drivers) {
                if (d.session == null) continue;
                boolean in = r.type() == 2 ? ("" + r.id()).equals(d.direction) : d.lat != null && inBox(r, d.lat, d.lon);
                if (!in) continue;
                vs.add(d.vehicleId + "," + clean(d.carNumber) + "," + clean(d.callsign) + "," + clean(d.name) + ","
                        + d.session.loginStatus + "," + d.session.inOrder + ",0," + clean(d.carNumber) + "," + d.vehicleId);
                byStatus.computeIfAbsent("" + r.type(), k -> new TreeMap<>()).merge("" + d.session.loginStatus, 1, Integer::sum);
            }
            data.put(o("id", "" + r.id(), "name", r.name(), "type", "" + r.type(), "num_vehicles", "" + vs.size(),
                    "vehicles", String.join(";", vs)));
        }
        JSONObject bs = new JSONObject();
        byStatus.forEach((type, m) -> { JSONObject j = new JSONObject(); m.forEach((k, v) -> put(j, k, "" + v)); put(bs, type, j); });
        return o("data", data, "stats", o("total", "" + total, "byStatus", bs));
    }

    /** GET /region/overview long poll: answers at once when the data differ from the caller's version, else waits up to waitMillis. */
    synchronized JSONObject regionsOverview(long knownVersion, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        JSONObject data = regionsData();
        while (version(data) == knownVersion && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            data = regionsData();
        }
        return data;
    }
    static long version(JSONObject data) { return data.toString().hashCode() & 0x7fffffffL; }

    // ---- orders ----
    /**
     * POST /order/<id>/statusv2 (priceOnly=false) and /order/<id>/update (priceOnly=true). The Order in the body must carry
     * the current Version (a free queue order may come without one); a status change must be one of STEPS. Accepted steps
     * raise the Version and answer TxStatus 0 with the models; anything else answers SyncRequired with the current models
     * (TxStatus 1 stale/unknown, 2 step not allowed, 101 queue order taken by another driver, 102 driver's queue full).
     */
    synchronized JSONObject orderStep(Driver d, long id, JSONObject b, boolean priceOnly) {
        String mid = b.optString("MessageId", "ConfirmOrderV2");
        JSONObject req = b.optJSONObject("Order");
        setLocation(d, b);
        Order o = orders.get(id);
        if (o == null) return rejected(mid, d, 1, null);
        boolean free = o.queue && o.status == 2;
        if (!free && o.driver != d.userId) return o.queue ? rejected(mid, d, 101, null) : rejected(mid, d, 1, o);
        long version = req == null ? -1 : req.optLong("Version", -1);
        if (req == null || (version != o.version && !(free && version == -1))) return rejected(mid, d, 1, o);
        if (b.has("ReceiptImage")) o.receipt = b.optString("ReceiptImage");
        if (priceOnly) {
            o.price = num(req, "Price", o.price);
            o.version++;
        } else if ("OrderExtended".equals(mid)) {
            o.price = num(req, "Price", o.price);
            o.distance = num(req, "Distance", o.distance);
            o.version++;
        } else {
            int to = req.optInt("Status", o.status);
            if (to != o.status) {
                if (!STEPS.getOrDefault(o.status, Set.of()).contains(to)) return rejected(mid, d, 2, o);
                if (free) {
                    int taken = 0;
                    for (Order a : active(d)) if (ACCEPTED.contains(a.status)) taken++;
                    if (taken >= queueLimit) return rejected(mid, d, 102, null);
                    o.driver = d.userId;
                    o.vehicle = d.vehicleId;
                }
                o.status = to;
                if (to == 3) o.minutes = (long) num(req, "MinutesArrive", o.minutes);
                if (to == 6) { o.price = num(req, "Price", o.price); o.distance = num(req, "Distance", o.distance); }
                o.version++;
            }
        }
        changed();
        return withModels(o("MessageId", mid, "TxStatus", 0), d, List.of(o));
    }

    /** POST /order/<id>/status (ZMQ mode): RemoteSync {Id} / OutOfSync {OrderId}: answers the order's models. */
    synchronized JSONObject remoteSync(Driver d, long id, JSONObject b) {
        setLocation(d, b);
        Order o = orders.get(id);
        String mid = b.optString("MessageId", "RemoteSync");
        return o == null ? o("MessageId", mid, "TxStatus", 1) : withModels(o("MessageId", mid, "TxStatus", 0), d, List.of(o));
    }

    /** GET /order: every order the driver has had, as models in "Orders". */
    synchronized JSONObject ordersOf(Driver d) {
        JSONArray a = new JSONArray();
        for (Order o : orders.values()) if (o.driver == d.userId) a.put(o.model());
        return o("Orders", a);
    }

    // ---- messages ----
    boolean visible(Message m, Driver d) { return m.addedBy == d.userId || m.to == d.userId || m.to == 0; }

    void logInsert(Message m) {
        JSONObject val = o("added_by", "" + m.addedBy, "text", m.text, "sent_on", m.sentOn, "status", "" + m.status);
        if (m.orderId > 0) put(val, "order_id", "" + m.orderId);
        messages.add(m);
        log.add(new Op(++logVersion, m, 1, val));
    }

    synchronized JSONObject newMessage(Driver d, JSONObject b) {
        Message m = new Message();
        m.id = nextMessage++; m.addedBy = d.userId; m.to = dispatcherId; m.orderId = b.optLong("OrderId");
        m.sentOn = b.optString("SentOn", now()); m.status = 1;
        boolean panic = b.optInt("X") == 1, media = b.has("Media");
        m.text = panic ? "ПАНИК БУТОН, Lat: " + b.opt("Lat") + ", Lng: " + b.opt("Lng") : b.optString("Text");
        m.extra = o("panic", panic, "lat", b.opt("Lat"), "lng", b.opt("Lng"), "target", b.optInt("Target", 1), "media", media);
        logInsert(m);
        changed();
        return o("MessageId", "NewMessage", "TxStatus", 0, "Id", m.id, "UUID", media ? UUID.randomUUID().toString() : null);
    }

    /** MessageRead {TargetMessageId} / MessagesRead {TargetMessageIds "1,2"}: status 3 and read_on, as one new log version. */
    synchronized JSONObject messageStatus(Driver d, JSONObject b) {
        String ids = b.has("TargetMessageIds") ? b.optString("TargetMessageIds") : b.optString("TargetMessageId");
        long v = logVersion + 1;
        for (String s : ids.split(",")) {
            for (Message m : messages) {
                if (s.isBlank() || m.id != Long.parseLong(s.trim()) || !visible(m, d) || m.status == 3) continue;
                m.status = 3; m.readOn = now();
                log.add(new Op(v, m, 2, o("status", "3", "read_on", m.readOn)));
                logVersion = v;
            }
        }
        changed();
        return o("MessageId", b.optString("MessageId"), "TxStatus", 0);
    }

    /** POST /message/syncv2 {MyVersion}: the log entries after MyVersion that the driver may see, LastVersion and Users. */
    synchronized JSONObject messageSync(Driver d, JSONObject b) {
        long my = b.optLong("MyVersion");
        Map<Long, JSONArray> entries = new LinkedHashMap<>();
        for (Op op : log) {
            if (op.version() <= my || !visible(op.m(), d)) continue;
            entries.computeIfAbsent(op.version(), k -> new JSONArray())
                    .put(o("Inf", o("operation", op.operation(), "message_id", "" + op.m().id), "Val", op.val()));
        }
        JSONArray es = new JSONArray();
        entries.forEach((v, ops) -> es.put(o("Version", v, "Operations", ops)));
        JSONObject users = o("" + dispatcherId, o("name", dispatcherName));
        for (Driver e : drivers) put(users, "" + e.userId, o("name", e.name));
        return o("MessageId", "MessageSync", "Log", o("Message", o("Entries", es, "LastVersion", logVersion)), "Users", users);
    }

    synchronized JSONObject videochat(Driver d, JSONObject b) {
        videochats.add(o("user", d.username, "Participants", b.optString("Participants"), "at", now()));
        return o("MessageId", "InitiateVideochat", "TxStatus", 0);
    }

    // ---- admin entry: the dispatcher's part ----
    Order newOrder(String from, double lat, double lon, String to, double lat2, double lon2) {
        Order o = new Order();
        o.id = nextOrder++; o.from = from; o.fromLat = lat; o.fromLon = lon; o.to = to; o.toLat = lat2; o.toLon = lon2;
        orders.put(o.id, o);
        return o;
    }
    JSONObject newOrderEvent(Order o) {
        return o("MessageId", "NewOrder", "orderId", "" + o.id, "userId", "" + o.driver, "fromAddress", o.from, "toAddress", o.to,
                "fromLatLon", arr(o.fromLat, o.fromLon), "toLatLon", arr(o.toLat, o.toLon));
    }
    Order order0(long id) {
        Order o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        return o;
    }

    /** Creates an order for the driver with status 11 (sent to car); it goes out in his next sync reply. */
    public synchronized long dispatchOrder(String username, String fromAddress, double fromLat, double fromLon, String toAddress,
                                           double toLat, double toLon, String phone, boolean hasVoucher) {
        Driver d = driver(username);
        Order o = newOrder(fromAddress, fromLat, fromLon, toAddress, toLat, toLon);
        o.status = 11; o.driver = d.userId; o.vehicle = d.vehicleId; o.phone = phone == null ? "" : phone; o.voucher = hasVoucher;
        changed();
        publish(d, newOrderEvent(o));
        return o.id;
    }

    /** The client cancelled: status 7. */
    public synchronized void cancelOrder(long id) {
        Order o = order0(id);
        o.status = 7; o.version++;
        changed();
        publish(byUserId(o.driver), o("MessageId", "CancelOrder", "orderId", "" + id));
    }

    /** The dispatcher finished the order: status 6. */
    public synchronized void finishOrder(long id) {
        Order o = order0(id);
        o.status = 6; o.version++;
        changed();
    }

    /** The order is given to another driver: it is his with status 11; the first driver learns it from the order model. */
    public synchronized void handOn(long id, String otherUsername) {
        Order o = order0(id);
        Driver old = byUserId(o.driver), n = driver(otherUsername);
        o.driver = n.userId; o.vehicle = n.vehicleId; o.status = 11; o.minutes = 0; o.version++;
        changed();
        publish(old, o("MessageId", "CancelOrder", "orderId", "" + id));
        publish(n, newOrderEvent(o));
    }

    /** A free order in the queue (plot), status 2, no driver. */
    public synchronized long addQueueOrder(String from, double lat, double lon, String to, double lat2, double lon2) {
        Order o = newOrder(from, lat, lon, to, lat2, lon2);
        o.status = 2; o.queue = true;
        changed();
        return o.id;
    }

    /** Another driver takes a queue order first (a later take by anyone else gets 101). */
    public synchronized void takeQueueOrder(long id, String otherUsername) {
        Order o = order0(id);
        Driver n = driver(otherUsername);
        o.driver = n.userId; o.vehicle = n.vehicleId; o.status = 3; o.minutes = 5; o.version++;
        changed();
    }

    /** How many accepted orders (status 3/4/5) a driver may hold before taking from the queue answers 102 (default 1). */
    public synchronized void setQueueLimit(int limit) { queueLimit = limit; }

    /** A dispatcher's message to one driver, or to all when username is null. */
    public synchronized long addDispatcherMessage(String username, String text) {
        Driver d = username == null ? null : driver(username);
        Message m = new Message();
        m.id = nextMessage++; m.addedBy = dispatcherId; m.to = d == null ? 0 : d.userId; m.text = text; m.sentOn = now(); m.status = 0;
        logInsert(m);
        changed();
        for (Driver e : drivers) if (visible(m, e)) publish(e, o("MessageId", "MessageSync"));
        return m.id;
    }

    /** The dispatcher edits a message's text, or deletes the message when text is null: an update or a delete in the log. */
    public synchronized void changeMessage(long id, String text) {
        Message m = messages.stream().filter(x -> x.id == id).findFirst().orElseThrow();
        if (text == null) messages.remove(m); else m.text = text;
        log.add(new Op(++logVersion, m, text == null ? 3 : 2, text == null ? null : o("text", text)));
        changed();
        for (Driver e : drivers) if (visible(m, e)) publish(e, o("MessageId", "MessageSync"));
    }

    /** From now on UpdateLocation replies to an app older than versionCode carry UpdateRequired with the APK's URL. */
    public synchronized void requireUpdate(int versionCode, byte[] apk) {
        updateVersion = versionCode;
        files.put("taximan.apk", apk);
    }

    /** "1" FCM (default), "2" ZeroMQ publish/subscribe, "3" ZeroMQ req/router (the app has none). */
    public synchronized void setNotificationMethod(String username, String m) { driver(username).notificationMethod = m; }

    /** A key of the Settings object sent with UpdateLocation replies (username null: every driver). */
    public synchronized void setSetting(String username, String key, Object value) {
        for (Driver d : drivers) if (username == null || d.username.equals(username)) put(d.settings, key, value);
    }

    /** The Flag of UpdateLocation replies (0 = location fine; n > 0 = a warning of n stars). */
    public synchronized void setFlag(String username, int flag) { driver(username).flag = flag; }

    /** Closes the driver's session: his next sync reply has no DriverSession, and the app signs out. */
    public synchronized void closeSession(String username) { driver(username).session = null; changed(); }

    // ---- read-outs for tests ----
    /** Every request received: {path, method, user, MessageId, body}; a /sync/ array gives one entry per element. */
    public synchronized List<JSONObject> requests() { return new ArrayList<>(requests); }

    /** The Order model as the app gets it, plus Queue and ReceiptImage (when one was sent). */
    public synchronized JSONObject order(long id) {
        Order o = orders.get(id);
        return o == null ? null : put(put(o.model(), "Queue", o.queue), "ReceiptImage", o.receipt);
    }

    /** The open DriverSession model plus Latitude, Longitude and Direction; null when the driver has no session. */
    public synchronized JSONObject session(String username) {
        Driver d = driver(username);
        if (d.session == null) return null;
        JSONObject j = sessionModel(d);
        return put(put(put(j, "Latitude", d.lat), "Longitude", d.lon), "Direction", d.direction);
    }

    /** All messages: {id, added_by, to, text, sent_on, status, read_on, order_id, panic, lat, lng, target, media}. */
    public synchronized List<JSONObject> messages() {
        List<JSONObject> r = new ArrayList<>();
        for (Message m : messages) {
            JSONObject j = o("id", m.id, "added_by", m.addedBy, "to", m.to, "text", m.text, "sent_on", m.sentOn,
                    "status", m.status, "read_on", m.readOn, "order_id", m.orderId);
            if (m.extra != null) for (Iterator<String> k = m.extra.keys(); k.hasNext(); ) { String n = k.next(); put(j, n, m.extra.opt(n)); }
            r.add(j);
        }
        return r;
    }

    public synchronized List<JSONObject> errorReports() { return new ArrayList<>(errorReports); }

    public synchronized List<JSONObject> videochatRequests() { return new ArrayList<>(videochats); }

    /** The RegionId the driver last chose with UpdateDirection, or null. */
    public synchronized String lastDirection(String username) { return driver(username).direction; }
}
