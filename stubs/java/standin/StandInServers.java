package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the servers the app talks to, which cannot be reached here: the API server
 * (POST v2/device/, GET v2/server/, POST vip/v1/purchase/) on two loopback hosts sharing one
 * device store, ip-api.com's JSON lookup (GET /json on the same hosts), and the VPN servers of
 * /stubs/servers.json, each on its own 127.0.0.x address: /hello.txt on port 81 and an echo of
 * datagrams carrying the server's key on its section's UDP port (the engine's ping and session).
 */
public final class StandInServers {
    /** The app signature the API knows; HttpUtils.buildSignString signs with it. */
    static final String APP_SIGNATURE = "YOUR_APP_SIGNATURE";

    /** "METHOD /path status" of each API request and "GET ip:81/hello.txt status" of each probe, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final JsonObject data;
    final List<HttpServer> apiHosts = new ArrayList<>();
    final Map<String, VpnServer> vpnServers = new LinkedHashMap<>();
    final Map<Long, Long> devices = new ConcurrentHashMap<>();
    final AtomicLong lastId = new AtomicLong(1000);
    final SecureRandom random = new SecureRandom();

    StandInServers() {
        data = JsonParser.parseReader(new InputStreamReader(
                StandInServers.class.getResourceAsStream("/stubs/servers.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the API on two loopback hosts and every listed VPN server; see hosts() and ispUrl(). */
    public static StandInServers start() throws IOException {
        StandInServers s = new StandInServers();
        try {
            for (int i = 0; i < 2; i++) {
                HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                api.createContext("/", s::api);
                api.start();
                s.apiHosts.add(api);
            }
            // another run on this machine may hold the addresses for a while: wait for it
            for (long giveUp = System.currentTimeMillis() + 180000; !s.addVpnServers(); Thread.sleep(1000)) {
                if (System.currentTimeMillis() > giveUp) {
                    throw new IOException("127.0.0.x port 81 or the UDP port stays in use by another process");
                }
            }
        } catch (IOException | InterruptedException e) {
            s.stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return s;
    }

    /** Base URLs of the API hosts, the form APIUtils.hosts holds ("http://127.0.0.1:port/"). */
    public List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        for (HttpServer api : apiHosts) {
            hosts.add("http://127.0.0.1:" + api.getAddress().getPort() + "/");
        }
        return hosts;
    }

    /** The ISP lookup, in place of http://ip-api.com/json. */
    public String ispUrl() {
        return hosts().get(0) + "json";
    }

    /** Takes a VPN server's address off the air (both ports closed) or back on. */
    public void setAnswering(String ip, boolean answering) throws IOException {
        VpnServer server = vpnServers.get(ip);
        if (answering) {
            server.open();
        } else {
            server.close();
        }
    }

    public void stop() {
        for (HttpServer api : apiHosts) {
            api.stop(0);
        }
        for (VpnServer server : vpnServers.values()) {
            server.close();
        }
    }

    /** Opens every listed VPN server; false, with none left open, when an address is in use. */
    boolean addVpnServers() throws IOException {
        JsonObject list = data.getAsJsonObject("list");
        try {
            addVpnServers(list.getAsJsonArray("server"), list.getAsJsonObject("config"));
            JsonObject vip = list.getAsJsonObject("vip");
            addVpnServers(vip.getAsJsonArray("server"), vip.getAsJsonObject("config"));
            return true;
        } catch (BindException e) {
            for (VpnServer server : vpnServers.values()) {
                server.close();
            }
            vpnServers.clear();
            return false;
        }
    }

    void addVpnServers(JsonArray servers, JsonObject config) throws IOException {
        int udpPort = config.getAsJsonArray("udp").get(0).getAsInt();
        for (JsonElement e : servers) {
            JsonObject server = e.getAsJsonObject();
            VpnServer vpn = new VpnServer(server.get("ip").getAsString(), udpPort, server.get("obs_key").getAsString());
            vpnServers.put(vpn.ip, vpn);
            vpn.open();
        }
    }

    void api(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 404;
        String body = "";
        try {
            if (method.equals("GET") && path.equals("/json")) {
                status = 200;
                body = isp(ex.getRemoteAddress().getAddress().getHostAddress()).toString();
            } else if (method.equals("POST") && path.equals("/v2/device/")) {
                status = 401;
                if (signed(ex)) {
                    JsonObject device = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    status = 400;
                    if (device.has("dev_id") && device.has("app_package")
                            && device.get("app_package").getAsString().equals(ex.getRequestHeaders().getFirst("s-app-package"))) {
                        long id = lastId.incrementAndGet();
                        long token = random.nextLong() & Long.MAX_VALUE;
                        devices.put(id, token);
                        JsonObject answer = new JsonObject();
                        answer.addProperty("auth_id", id);
                        answer.addProperty("auth_token", token);
                        status = 200;
                        body = answer.toString();
                    }
                }
            } else if (method.equals("GET") && path.equals("/v2/server/")) {
                status = 401;
                if (signed(ex) && registered(ex)) {
                    status = 200;
                    body = data.getAsJsonObject("list").toString();
                }
            } else if (method.equals("POST") && path.equals("/vip/v1/purchase/")) {
                status = 401;
                if (signed(ex) && registered(ex)) {
                    JsonObject upload = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    status = 400;
                    if (upload.has("payment_info") && upload.get("payment_info").isJsonObject()
                            && upload.has("history_payments") && upload.get("history_payments").isJsonArray()) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("history_payments", upload.getAsJsonArray("history_payments").size());
                        status = 200;
                        body = answer.toString();
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "";
        }
        requests.add(method + " " + path + " " + status);
        send(ex, status, body);
    }

    /** ip-api's answer for an address: the first "isp" entry whose prefix it starts with. */
    JsonObject isp(String address) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("isp")) {
            JsonObject entry = e.getAsJsonObject();
            if (address.startsWith(entry.get("prefix").getAsString())) {
                answer.addProperty("status", "success");
                for (String key : new String[]{"org", "countryCode", "regionName", "city"}) {
                    answer.add(key, entry.get(key));
                }
                answer.addProperty("query", address);
                return answer;
            }
        }
        answer.addProperty("status", "fail");
        answer.addProperty("message", "no data");
        answer.addProperty("query", address);
        return answer;
    }

    /** s-req-token is the MD5 (32 hex digits) of the sign string of the other s-* headers. */
    static boolean signed(HttpExchange ex) {
        Map<String, List<String>> h = ex.getRequestHeaders();
        String sign = "auth_id=" + first(h, "s-auth-id") + "&auth_token=" + first(h, "s-auth-token")
                + "&app_package=" + first(h, "s-app-package") + "&app_ver_code=" + first(h, "s-app-ver-code")
                + "&app_signature=" + APP_SIGNATURE;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(first(h, "s-req-token"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean registered(HttpExchange ex) {
        try {
            Long token = devices.get(Long.parseLong(ex.getRequestHeaders().getFirst("s-auth-id")));
            return token != null && token == Long.parseLong(ex.getRequestHeaders().getFirst("s-auth-token"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One VPN server address: port 81 over TCP and the echo on the UDP port. */
    final class VpnServer {
        final String ip;
        final int udpPort;
        final byte[] key;
        HttpServer web;
        DatagramSocket udp;

        VpnServer(String ip, int udpPort, String key) {
            this.ip = ip;
            this.udpPort = udpPort;
            this.key = key.getBytes(StandardCharsets.UTF_8);
        }

        synchronized void open() throws IOException {
            if (web != null) {
                return;
            }
            InetAddress address = InetAddress.getByName(ip);
            try {
                web = HttpServer.create(new InetSocketAddress(address, 81), 0);
                udp = new DatagramSocket(new InetSocketAddress(address, udpPort));
            } catch (IOException e) {
                close();
                if (e instanceof BindException && String.valueOf(e.getMessage()).contains("in use")) {
                    throw e;
                }
                throw new IOException("cannot bind " + ip + " port 81 or " + udpPort
                        + " (port 81 needs root or CAP_NET_BIND_SERVICE): " + e.getMessage(), e);
            }
            web.createContext("/", ex -> {
                boolean hello = ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/hello.txt");
                byte[] body = hello ? "signal!\n".getBytes(StandardCharsets.US_ASCII) : new byte[0];
                requests.add(ex.getRequestMethod() + " " + ip + ":81" + ex.getRequestURI().getPath() + " " + (hello ? 200 : 404));
                ex.sendResponseHeaders(hello ? 200 : 404, hello ? body.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            web.start();
            final DatagramSocket socket = udp;
            Thread echo = new Thread(() -> echo(socket), "standin-udp-" + ip);
            echo.setDaemon(true);
            echo.start();
        }

        void echo(DatagramSocket socket) {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    byte[] got = Arrays.copyOfRange(buf, 0, packet.getLength());
                    if (Arrays.equals(got, key)) {
                        socket.send(new DatagramPacket(got, got.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed, or a send to a client that is gone
                }
            }
        }

        synchronized void close() {
            if (web != null) {
                web.stop(0);
                web = null;
            }
            if (udp != null) {
                udp.close();
                udp = null;
            }
        }
    }
}
