/*
 * Stand-in for the app's servers: the REST server (RestClient.SERVER), the measuring server
 * (DeepFXClient.DFX_SERVER_URL, WebSocket) and Branch's link service (Branch.setAPIUrl, HTTPS).
 * A plain stand-in on 127.0.0.1 that keeps its state in memory for the run; the contract is
 * ../shared/docs/SERVERS.md. The licence endpoint always refuses: device tokens, organisations,
 * studies and links exist only when a test's own call adds them.
 */
package stubs;

import ai.dordevik.dfx.Internal;
import ai.dordevik.dfx.Measurements;
import ai.dordevik.dfx.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ListValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Imitates Branch's link service on loopback, along with the app's REST and measuring servers. All
 * state is held in memory for one run. Unlike Branch's service, the Branch part here answers over
 * a certificate made for this run and reads no branch key.
 */
public class StubServers {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int MULTIPLIER = 1000;

    private static class User {
        final String id = hex(12);
        String email, phone, password, gender = "", dob = "", code;
        boolean verified;
        final List<String[]> profiles = new ArrayList<>(); // {ID, Name}
    }

    private static class Measurement {
        final String id = hex(16);
        final String owner; // user id, null when measured with a device token
        final long created;
        final TreeMap<Long, Float> green = new TreeMap<>(); // frame timestamp (ns) -> mean green
        final Set<WebSocket> subscribers = ConcurrentHashMap.newKeySet();
        String pushReceipt = "0000000900";
        double[] result; // {heart rate in beats per second, SNR, MSI}

        Measurement(String owner, long created) {
            this.owner = owner;
            this.created = created;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> userTokens = new HashMap<>();
    private final Set<String> deviceTokens = new HashSet<>();
    private final Map<String, String> studies = new HashMap<>();
    private final Map<String, JsonObject> meta = new HashMap<>();
    private final Map<String, Map<String, String>> links = new HashMap<>();
    private final List<String> resetRequests = new ArrayList<>();
    private final Map<String, Measurement> measurements = new ConcurrentHashMap<>();
    private String organization;

    private HttpServer rest;
    private HttpsServer branch;
    private Socket socket;
    private SSLContext tls;

    public static StubServers start() throws Exception {
        StubServers s = new StubServers();
        InetSocketAddress loopback = new InetSocketAddress("127.0.0.1", 0);
        s.rest = HttpServer.create(loopback, 0);
        s.rest.createContext("/", s::restExchange);
        s.rest.setExecutor(Executors.newCachedThreadPool(StubServers::daemon));
        s.rest.start();
        s.tls = selfSigned();
        s.branch = HttpsServer.create(loopback, 0);
        s.branch.setHttpsConfigurator(new HttpsConfigurator(s.tls));
        s.branch.createContext("/", s::branchExchange);
        s.branch.setExecutor(Executors.newCachedThreadPool(StubServers::daemon));
        s.branch.start();
        s.socket = s.new Socket(loopback);
        s.socket.setDaemon(true);
        s.socket.setReuseAddr(true);
        s.socket.start();
        if (!s.socket.started.await(10, TimeUnit.SECONDS) || s.socket.failure != null) {
            s.stop();
            throw new IOException("measuring server did not start", s.socket.failure);
        }
        return s;
    }

    public void stop() throws InterruptedException {
        rest.stop(0);
        if (branch != null) branch.stop(0);
        if (socket != null) socket.stop(1000);
    }

    /** Base of RestClient.SERVER, e.g. "http://127.0.0.1:40123" (no trailing slash). */
    public String restUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort();
    }

    /** DeepFXClient.DFX_SERVER_URL, e.g. "ws://127.0.0.1:40124". */
    public String wsUrl() {
        return "ws://127.0.0.1:" + socket.getPort();
    }

    /** For Branch.setAPIUrl and Branch.setCDNBaseUrl: "https://127.0.0.1:PORT/" (trailing slash). */
    public String branchUrl() {
        return "https://127.0.0.1:" + branch.getAddress().getPort() + "/";
    }

    /** Trusts this run's self-signed certificate, e.g. for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory branchSslSocketFactory() {
        return tls.getSocketFactory();
    }

    // ---------------------------------------------------------------- calls for tests and the start

    public synchronized void addDeviceToken(String token) {
        deviceTokens.add(token);
    }

    /** The organisation every valid token belongs to (GET /organizations); none until set. */
    public synchronized void setOrganization(String name) {
        organization = name;
    }

    public synchronized void addStudy(String id, String name) {
        studies.put(id, name);
    }

    /** A verified account, as if signed up earlier; returns its user id. */
    public synchronized String addUser(String email, String phone, String password) {
        User u = newUser(email, phone, password);
        u.verified = true;
        return u.id;
    }

    /** The code the SMS service last sent to this user, or null. */
    public synchronized String verificationCode(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.code;
    }

    /** E-mail addresses and phone numbers a password reset was sent to, oldest first. */
    public synchronized List<String> resetRequests() {
        return new ArrayList<>(resetRequests);
    }

    /** Stores a finished measurement for a user (heart rate in bpm); returns its id. */
    public String storeMeasurement(String userId, Date created, double heartRate, double snr, double stress) {
        Measurement m = new Measurement(userId, created.getTime());
        m.result = new double[] {heartRate / 60, snr, stress};
        measurements.put(m.id, m);
        return m.id;
    }

    /**
     * A Branch link carrying these params (e.g. "!mode", "!licenseKey", "!studyID", "!loginType").
     * Returns its URL; an app opened with it as intent data sends its link_click_id to Branch.
     */
    public synchronized String createLink(Map<String, String> params) {
        String id = hex(8);
        links.put(id, new HashMap<>(params));
        return branchUrl() + "l/" + id + "?link_click_id=" + id;
    }

    // ---------------------------------------------------------------- REST

    private void restExchange(HttpExchange ex) throws IOException {
        try {
            int[] status = {200};
            JsonElement out;
            synchronized (this) {
                out = rest(ex.getRequestMethod(), ex.getRequestURI().getPath(), bearer(ex), read(ex), status);
            }
            reply(ex, out == null ? status[0] : 200, out);
        } catch (RuntimeException e) {
            reply(ex, 400, null);
        }
    }

    private JsonElement rest(String method, String path, String token, String body, int[] status) {
        JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String[] p = path.split("/");
        String first = p.length > 1 ? p[1] : "", second = p.length > 2 ? p[2] : null;
        String third = p.length > 3 ? p[3] : null;
        User user = token == null ? null : userTokens.get(token);
        boolean device = token != null && deviceTokens.contains(token);
        status[0] = 404;
        if (first.equals("organizations") && "licenses".equals(second) && method.equals("POST")) {
            status[0] = 403; // no licence is granted here
            return null;
        }
        if (first.equals("organizations") && second == null && method.equals("GET")) {
            if (!device && user == null) status[0] = 403;
            return organization == null || status[0] == 403 ? null : name(organization);
        }
        if (first.equals("studies") && second != null && third == null && method.equals("GET")) {
            if (!device && user == null) status[0] = 403;
            return !studies.containsKey(second) || status[0] == 403 ? null : name(studies.get(second));
        }
        if (first.equals("users") && "auth".equals(second) && method.equals("POST")) {
            // Sign-up on a first install logs in with no Authorization at all (SERVERS.md §3).
            if (token != null && !device) {
                status[0] = 403;
                return null;
            }
            User u = find(str(in, "Email"), str(in, "PhoneNumber"));
            if (u == null) return null;
            if (!u.password.equals(str(in, "Password"))) {
                status[0] = 401;
                return null;
            }
            String t = hex(32);
            userTokens.put(t, u);
            JsonObject o = new JsonObject();
            o.addProperty("Token", t);
            return o;
        }
        if (first.equals("users") && "sendreset".equals(second) && "mobile".equals(third) && method.equals("PATCH")) {
            String email = str(in, "Email"), phone = str(in, "PhoneNumber");
            status[0] = !device ? 403 : email.isEmpty() && phone.isEmpty() ? 400 : 404;
            if (!device || find(email, phone) == null) return null;
            resetRequests.add(email.isEmpty() ? phone : email);
            return new JsonObject();
        }
        if (first.equals("users") && second == null && method.equals("POST")) {
            String email = str(in, "Email"), phone = str(in, "PhoneNumber"), pw = str(in, "Password");
            status[0] = !device ? 403 : (email.isEmpty() && phone.isEmpty()) || pw.isEmpty() ? 400 : 409;
            if (status[0] != 409 || find(email, phone) != null) return null;
            User u = newUser(email, phone, pw);
            u.gender = str(in, "Gender");
            u.dob = str(in, "DateOfBirth");
            u.code = code();
            JsonObject o = new JsonObject();
            o.addProperty("ID", u.id);
            return o;
        }
        // Everything below works on the logged-in user only.
        if (user == null) {
            status[0] = 403;
            return null;
        }
        if (first.equals("users") && "verify".equals(second) && third == null && method.equals("POST")) {
            status[0] = 400;
            if (!user.id.equals(str(in, "ID")) || user.code == null || !user.code.equals(str(in, "VerificationCode"))) {
                return null;
            }
            user.verified = true;
            user.code = null;
            JsonObject o = new JsonObject();
            o.addProperty("Success", true);
            return o;
        }
        if (first.equals("users") && "verificationcode".equals(second) && third != null && method.equals("GET")) {
            if (!user.id.equals(third)) return null;
            user.code = code();
            return new JsonObject();
        }
        if (first.equals("users") && "profiles".equals(second) && third == null) {
            if (method.equals("POST")) {
                status[0] = 400;
                if (str(in, "Name").isEmpty()) return null;
                String[] profile = {hex(12), str(in, "Name")};
                user.profiles.add(profile);
                return profile(profile);
            }
            if (method.equals("GET")) {
                JsonArray a = new JsonArray();
                for (String[] profile : user.profiles) a.add(profile(profile));
                return a;
            }
        }
        if (first.equals("users") && second == null && (method.equals("GET") || method.equals("PATCH"))) {
            if (in.has("Gender")) user.gender = str(in, "Gender");
            if (!str(in, "DateOfBirth").isEmpty()) user.dob = str(in, "DateOfBirth");
            JsonObject o = new JsonObject();
            o.addProperty("ID", user.id);
            o.addProperty("Email", user.email.isEmpty() ? null : user.email);
            o.addProperty("PhoneNumber", user.phone);
            o.addProperty("Gender", user.gender);
            o.addProperty("DateOfBirth", user.dob.isEmpty() ? null : user.dob);
            o.addProperty("IsVerified", user.verified);
            return o;
        }
        if (first.equals("meta") && second != null && third == null) {
            String key = user.id + "/" + second;
            JsonObject stored = meta.containsKey(key) ? meta.get(key) : new JsonObject();
            if (method.equals("PATCH")) {
                for (Map.Entry<String, JsonElement> e : in.entrySet()) stored.add(e.getKey(), e.getValue());
                meta.put(key, stored);
            }
            if (method.equals("GET") || method.equals("PATCH")) return stored.deepCopy();
        }
        status[0] = 404;
        return null;
    }

    private User newUser(String email, String phone, String password) {
        User u = new User();
        u.email = email == null ? "" : email;
        u.phone = phone == null ? "" : phone;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private User find(String email, String phone) {
        for (User u : users.values()) {
            if ((!email.isEmpty() && email.equalsIgnoreCase(u.email)) || (!phone.isEmpty() && phone.equals(u.phone))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject name(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        return o;
    }

    private static JsonObject profile(String[] profile) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", profile[0]);
        o.addProperty("Name", profile[1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : h;
    }

    private static String read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    // ---------------------------------------------------------------- Branch

    private void branchExchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body = read(ex);
        JsonObject out = new JsonObject();
        // The body's branch_key is never read, so a request with any key or none is answered.
        // Branch's service refuses a call that lacks a valid key.
        if (ex.getRequestMethod().equals("POST") && (path.equals("/v1/open") || path.equals("/v1/install"))) {
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String clickId = str(in, "link_identifier");
            Map<String, String> params;
            synchronized (this) {
                params = links.get(clickId);
            }
            JsonObject data = new JsonObject();
            data.addProperty("+clicked_branch_link", params != null);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) data.addProperty(e.getKey(), e.getValue());
                out.addProperty("link_click_id", clickId);
            }
            out.addProperty("session_id", hex(16));
            out.addProperty("identity_id", str(in, "identity_id").isEmpty() ? hex(16) : str(in, "identity_id"));
            out.addProperty("link", branchUrl() + "i/" + out.get("identity_id").getAsString());
            String device = str(in, "device_fingerprint_id");
            out.addProperty("device_fingerprint_id", device.isEmpty() ? hex(16) : device);
            out.addProperty("data", data.toString());
        }
        reply(ex, 200, out);
    }

    /**
     * Branch's service presents a certificate signed by a public authority. This one is
     * self-signed, generated afresh with keytool on each run and valid for two days. A client
     * reaches it only by trusting it, for example through branchSslSocketFactory.
     */
    private static SSLContext selfSigned() throws Exception {
        File file = File.createTempFile("stub-tls", ".p12");
        file.delete();
        char[] pw = "stubpass".toCharArray();
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                    .redirectErrorStream(true).start();
            while (p.getInputStream().read() >= 0) {
                // keytool's messages are not needed
            }
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(file)) {
                keys.load(in, pw);
            }
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("stub", keys.getCertificate("stub"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pw);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } finally {
            file.delete();
        }
    }

    // ---------------------------------------------------------------- measuring server

    private class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(handshake.getFieldValue("Authorization"));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            for (Measurement m : measurements.values()) m.subscribers.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Only binary frames are part of the protocol.
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer frame) {
            byte[] bytes = new byte[frame.remaining()];
            frame.get(bytes);
            int space = 0;
            while (space < bytes.length && bytes[space] != ' ') space++;
            if (space == 0 || space + 11 > bytes.length) {
                send(conn, "0000000000", 400, error("VALIDATION_ERROR"));
                return;
            }
            String receipt = new String(bytes, space + 1, 10, StandardCharsets.US_ASCII);
            byte[] body = Arrays.copyOfRange(bytes, space + 11, bytes.length);
            String token = conn.<String>getAttachment();
            String owner;
            synchronized (StubServers.this) {
                User u = userTokens.get(token);
                if (u == null && !deviceTokens.contains(token)) {
                    send(conn, receipt, 401, error("INVALID_TOKEN"));
                    return;
                }
                owner = u == null ? null : u.id;
            }
            try {
                handle(conn, new String(bytes, 0, space, StandardCharsets.US_ASCII), receipt, body, owner);
            } catch (InvalidProtocolBufferException | ParseException e) {
                send(conn, receipt, 400, error("VALIDATION_ERROR"));
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    private void handle(WebSocket conn, String action, String receipt, byte[] body, String owner)
            throws InvalidProtocolBufferException, ParseException {
        switch (action) {
            case "504": {
                Measurements.CreateRequest.parseFrom(body);
                Measurement m = new Measurement(owner, System.currentTimeMillis());
                measurements.put(m.id, m);
                send(conn, receipt, 200, Measurements.CreateResponse.newBuilder().setID(m.id).build().toByteArray());
                return;
            }
            case "510": {
                Measurements.SubscribeResultsRequest request = Measurements.SubscribeResultsRequest.parseFrom(body);
                Measurement m = measurements.get(request.getParams().getID());
                if (m == null) {
                    send(conn, receipt, 404, error("NOT_FOUND"));
                    return;
                }
                if (request.getRequestID().matches("\\d{10}")) m.pushReceipt = request.getRequestID();
                m.subscribers.add(conn);
                send(conn, receipt, 200, Measurements.SubscribeResultsResponse.getDefaultInstance().toByteArray());
                return;
            }
            case "506": {
                Measurements.DataRequest request = Measurements.DataRequest.parseFrom(body);
                Measurement m = measurements.get(request.getParams().getID());
                ByteString payload = request.getPayload();
                if (m == null) {
                    send(conn, receipt, 404, error("NOT_FOUND"));
                    return;
                }
                if (payload.isEmpty() || payload.size() % 20 != 0) {
                    send(conn, receipt, 400, error("BAD_PAYLOAD"));
                    return;
                }
                String dataId = hex(16);
                byte[] push;
                synchronized (m) {
                    ByteBuffer records = payload.asReadOnlyByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
                    while (records.remaining() >= 20) {
                        long time = records.getLong();
                        records.getFloat();
                        m.green.put(time, records.getFloat());
                        records.getFloat();
                    }
                    m.result = analyse(m.green);
                    Internal.Results.Builder results = Internal.Results.newBuilder()
                            .setMeasurementID(m.id).setMeasurementDataID(dataId).setMultiplier(MULTIPLIER);
                    String[] names = {"HEART_RATE", "SNR", "MENTAL_STRESS_INDEX"};
                    for (int i = 0; i < names.length; i++) {
                        results.putChannels(names[i], Internal.Results.Channel.newBuilder().setChannel(names[i])
                                .addData(scaled(m.result[i])).build());
                    }
                    push = results.build().toByteArray();
                }
                send(conn, receipt, 200, Measurements.DataResponse.newBuilder().setID(dataId).build().toByteArray());
                Set<WebSocket> targets = new HashSet<>(m.subscribers);
                targets.add(conn); // a reconnected client sends LAST::PROCESS without subscribing again
                for (WebSocket target : targets) send(target, m.pushReceipt, 200, push);
                return;
            }
            case "501": {
                Measurements.ListRequest.QueryValues query = Measurements.ListRequest.parseFrom(body).getQuery();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long from = format.parse(query.getDate()).getTime() / 1000;
                long to = format.parse(query.getEndDate()).getTime() / 1000;
                List<Measurement> found = new ArrayList<>();
                for (Measurement m : measurements.values()) {
                    long created = m.created / 1000;
                    if (owner != null && owner.equals(m.owner) && created >= from && created <= to) found.add(m);
                }
                Collections.sort(found, (a, b) -> Long.compare(a.created, b.created));
                int offset = Math.max(0, query.getOffset());
                int limit = query.getLimit() > 0 ? query.getLimit() : 50;
                Measurements.ListResponse.Builder list = Measurements.ListResponse.newBuilder();
                for (int i = offset; i < found.size() && i < offset + limit; i++) {
                    list.addValues(Measurements.ListResponse.Measurement.newBuilder()
                            .setID(found.get(i).id).setTotalCount(found.size()));
                }
                send(conn, receipt, 200, list.build().toByteArray());
                return;
            }
            case "500": {
                Measurement m = measurements.get(Measurements.RetrieveRequest.parseFrom(body).getParams().getID());
                if (m == null || owner == null || !owner.equals(m.owner)) {
                    send(conn, receipt, 404, error("NOT_FOUND"));
                    return;
                }
                Struct.Builder results = Struct.newBuilder();
                synchronized (m) {
                    String[] names = {"HEART_RATE", "SNR", "MENTAL_STRESS_INDEX"};
                    for (int i = 0; m.result != null && i < names.length; i++) {
                        Struct channel = Struct.newBuilder()
                                .putFields("Multiplier", Value.newBuilder().setNumberValue(MULTIPLIER).build())
                                .putFields("Data", Value.newBuilder().setListValue(ListValue.newBuilder()
                                        .addValues(Value.newBuilder().setNumberValue(scaled(m.result[i])))).build())
                                .build();
                        results.putFields(names[i], Value.newBuilder().setListValue(ListValue.newBuilder()
                                .addValues(Value.newBuilder().setStructValue(channel))).build());
                    }
                }
                send(conn, receipt, 200, Measurements.RetrieveResponse.newBuilder().setID(m.id)
                        .setCreated((int) (m.created / 1000)).setResults(results).build().toByteArray());
                return;
            }
            default:
                send(conn, receipt, 400, error("UNKNOWN_ACTION"));
        }
    }

    private static byte[] error(String message) {
        return Util.Error.Description.newBuilder().addMsgs(message).build().toByteArray();
    }

    private static void send(WebSocket conn, String receipt, int status, byte[] body) {
        if (!conn.isOpen()) return;
        byte[] head = (receipt + String.format(Locale.US, "%03d", status)).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer frame = ByteBuffer.allocate(head.length + body.length);
        frame.put(head).put(body).flip();
        conn.send(frame);
    }

    private static int scaled(double value) {
        return (int) Math.round(Math.max(-1e6, Math.min(1e6, value)) * MULTIPLIER);
    }

    // ---------------------------------------------------------------- analysis

    /**
     * {heart rate in beats per second, SNR, MSI} of the mean green of the face over time: the
     * dominant frequency between 40 and 180 bpm of the detrended signal, the power of that peak
     * against the rest of the band in decibels, and a stress index (1..6) from the beat-to-beat
     * intervals.
     */
    private static double[] analyse(TreeMap<Long, Float> green) {
        int n = green.size();
        double[] t = new double[n], x = new double[n];
        long t0 = n == 0 ? 0 : green.firstKey();
        int k = 0;
        for (Map.Entry<Long, Float> e : green.entrySet()) {
            t[k] = (e.getKey() - t0) / 1e9;
            x[k++] = e.getValue();
        }
        double span = n == 0 ? 0 : t[n - 1];
        if (n < 16 || span < 2) return new double[] {0, 0, 1};
        double mt = 0, mx = 0, sxy = 0, sxx = 0;
        for (int i = 0; i < n; i++) {
            mt += t[i] / n;
            mx += x[i] / n;
        }
        for (int i = 0; i < n; i++) {
            sxy += (t[i] - mt) * (x[i] - mx);
            sxx += (t[i] - mt) * (t[i] - mt);
        }
        double[] w = new double[n];
        double energy = 0;
        for (int i = 0; i < n; i++) {
            x[i] = x[i] - mx - sxy / sxx * (t[i] - mt);
            w[i] = x[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * t[i] / span)); // Hann window
            energy += x[i] * x[i];
        }
        if (energy < 1e-6 * n) return new double[] {0, 0, 1}; // flat but for rounding: no pulse
        double[] power = new double[281]; // 40..180 bpm in steps of 0.5 bpm
        int peak = 0;
        for (int j = 0; j < power.length; j++) {
            double f = (40 + 0.5 * j) / 60, re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                re += w[i] * Math.cos(2 * Math.PI * f * t[i]);
                im -= w[i] * Math.sin(2 * Math.PI * f * t[i]);
            }
            power[j] = re * re + im * im;
            if (power[j] > power[peak]) peak = j;
        }
        double halfWidth = Math.max(0.1, 2 / span) * 60 / 0.5; // main lobe of the window, in bins
        double signal = 0, noise = 0;
        for (int j = 0; j < power.length; j++) {
            if (Math.abs(j - peak) <= halfWidth) signal += power[j];
            else noise += power[j];
        }
        double rate = (40 + 0.5 * peak) / 60;
        double snr = noise > 0 ? 10 * Math.log10(signal / noise) : signal > 0 ? 30 : 0; // in dB
        return new double[] {rate, snr, stress(t, x, 1 / rate)};
    }

    /** Baevsky's stress index of the beat intervals, mapped onto 1..6 (about 2 at rest, 5 under strain). */
    private static double stress(double[] t, double[] x, double period) {
        int n = t.length;
        double[] smooth = new double[n];
        for (int i = 0, lo = 0, hi = 0; i < n; i++) {
            while (t[i] - t[lo] > period / 8) lo++;
            hi = Math.max(hi, i);
            while (hi + 1 < n && t[hi + 1] - t[i] <= period / 8) hi++;
            for (int j = lo; j <= hi; j++) smooth[i] += x[j] / (hi - lo + 1);
        }
        List<Double> beats = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            boolean top = smooth[i] > 0;
            for (int j = i - 1; top && j >= 0 && t[i] - t[j] <= 0.3 * period; j--) top = smooth[j] < smooth[i];
            for (int j = i + 1; top && j < n && t[j] - t[i] <= 0.3 * period; j++) top = smooth[j] <= smooth[i];
            if (top) beats.add(t[i]);
        }
        if (beats.size() < 3) return 1;
        double[] rr = new double[beats.size() - 1];
        for (int i = 0; i < rr.length; i++) rr[i] = beats.get(i + 1) - beats.get(i);
        Arrays.sort(rr);
        double mode = rr[rr.length / 2], inMode = 0;
        for (double r : rr) if (Math.abs(r - mode) <= 0.025) inMode++;
        double index = 100 * inMode / rr.length / (2 * mode * Math.max(rr[rr.length - 1] - rr[0], 0.05));
        return Math.max(1, Math.min(6, 1 + 2.1 * Math.log10(index / 15)));
    }

    // ---------------------------------------------------------------- helpers

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02x", v));
        return s.toString();
    }

    private static String code() {
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }
}
