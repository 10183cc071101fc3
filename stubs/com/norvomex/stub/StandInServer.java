// Stand-in for every server the SDK calls, for tests and the example run on this machine:
//  - the SDK's API server (api.example, api-debug.example): the API list, WeChat login, Alipay and
//    WeChat Pay orders, order queries, and the ID-card save;
//  - the ID-check server (auth.idcheck.example);
//  - the holiday calendar (api.haoshenqi.top);
//  - WeChat's OAuth refresh endpoint (api.weixin.qq.com);
//  - the remote config grid (/api/data, answered with stubs/grid.json).
// One router serves HTTPS on 443 and HTTP on 80 and 8080, all on 127.0.0.1. It routes by path
// only; method and Host are ignored. stubs/hosts maps the host names to 127.0.0.1 (pass it as
// -Djdk.net.hosts.file) and stubs/keystore.p12 holds the certificate (see make-keystore.sh).
// Files are read relative to the working directory, which must be the project root.
// No order is ever paid by the server itself: a test pays open orders with payOpenOrders().
package com.norvomex.stub;

import com.norvomex.checkid.CheckIdCardUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String HOST = "127.0.0.1";
    private static final String KEY_STORE = "stubs/keystore.p12";
    private static final String KEY_STORE_PASSWORD = "changeit";
    private static final String GRID = "stubs/grid.json";
    private static final String API_LIST = "src/main/assets/apilist.json";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String ALI_APP_ID = "2021000000000000";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final Pattern MONTH = Pattern.compile("(\\d{4})-(\\d{1,2})");

    private static StandInServer running;

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();          // uuid -> user
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // token -> uuid
    private final Map<String, String> cards = new ConcurrentHashMap<>();         // userId -> cardno
    private final Map<String, Order> orders = new LinkedHashMap<>();             // guarded by itself

    private static final class User {
        final String unionid;
        volatile String loginCode;

        User(String unionid) {
            this.unionid = unionid;
        }
    }

    private static final class Order {
        final String outTradeNo;
        final String payId;
        final String uuid;
        boolean paid;

        Order(String outTradeNo, String payId, String uuid) {
            this.outTradeNo = outTradeNo;
            this.payId = payId;
            this.uuid = uuid;
        }
    }

    private record Reply(int status, String type, String body) {
    }

    private StandInServer() {
    }

    /**
     * Starts the server once per class loader and returns it; later calls return the running one.
     * Throws IllegalStateException when a port cannot be bound or the key store cannot be read.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer server = new StandInServer();
            try {
                server.bind();
            } catch (Exception e) {
                server.stop();
                throw new IllegalStateException("stand-in server could not start: " + e, e);
            }
            running = server;
        }
        return running;
    }

    /** Stops this server; the next start() starts a fresh one with no users or orders. */
    public void stop() {
        synchronized (StandInServer.class) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers.clear();
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /** Marks every kept unpaid order paid and returns how many it marked. */
    public int payOpenOrders() {
        int count = 0;
        synchronized (orders) {
            for (Order order : orders.values()) {
                if (!order.paid) {
                    order.paid = true;
                    count++;
                }
            }
        }
        return count;
    }

    /** The card number last saved for userId through save_card, or null. */
    public String savedCard(String userId) {
        return userId == null ? null : cards.get(userId);
    }

    private void bind() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress(HOST, 80), 0));
        servers.add(HttpServer.create(new InetSocketAddress(HOST, 8080), 0));
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
        }
        // The dispatcher threads inherit the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "stand-in-starter");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(KEY_STORE))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            reply = route(exchange.getRequestURI().getPath(), params);
        } catch (Exception e) {
            reply = new Reply(500, TEXT, "stand-in server error: " + e);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply route(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/api/data")) {
            return new Reply(200, JSON, read(GRID));
        }
        return switch (path) {
            case "/api/list" -> ok(new JSONObject(read(API_LIST)));
            case "/user/login" -> login(p.get("code"));
            case "/pay/payAliOrderLocal" -> aliOrder(p);
            case "/pay/payWxOrderLocal" -> wxOrder(p);
            case "/pay/queryOrderLocal" -> queryOrder(p);
            case "/pay/unConfirmOrder" -> unconfirmedOrders(p);
            case "/reg/index/save_card" -> saveCard(p);
            case "/auth/idCardCheck" -> new Reply(200, TEXT, idCardCheck(p.get("idCard"), p.get("name")) ? "1" : "0");
            case "/holiday" -> holiday(p.get("date"));
            case "/sns/oauth2/refresh_token" -> refreshToken(p.get("refresh_token"));
            default -> new Reply(404, TEXT, "not found: " + path);
        };
    }

    private Reply login(String code) throws Exception {
        if (blank(code)) {
            return fail("code is required");
        }
        String uuid = "u" + md5("uuid:" + code).substring(0, 24);
        User user = new User("union" + md5("unionid:" + code).substring(0, 24));
        User known = users.putIfAbsent(uuid, user);
        boolean isNewUser = known == null;
        if (known != null) {
            user = known;
        }
        user.loginCode = token();
        String refreshToken = token();
        refreshTokens.put(refreshToken, uuid);
        return ok(new JSONObject()
                .put("uuid", uuid)
                .put("refresh_token", refreshToken)
                .put("access_token", token())
                .put("login_code", user.loginCode)
                .put("unionid", user.unionid)
                .put("isNewUser", isNewUser));
    }

    /** The user named by the uuid field when login_code is that user's current one, else null. */
    private User user(Map<String, String> p) {
        String uuid = p.get("uuid");
        User user = uuid == null ? null : users.get(uuid);
        return user != null && user.loginCode.equals(p.get("login_code")) ? user : null;
    }

    /** Keeps the order named in p as unpaid; returns why it was refused, or null. */
    private String keepOrder(Map<String, String> p) {
        if (user(p) == null) {
            return "unknown user or login_code";
        }
        String outTradeNo = p.get("outTradeNo");
        String payId = p.get("payId");
        if (blank(outTradeNo) || blank(payId)) {
            return "outTradeNo and payId are required";
        }
        synchronized (orders) {
            Order old = orders.get(outTradeNo);
            if (old != null && (old.paid || !old.uuid.equals(p.get("uuid")))) {
                return "order " + outTradeNo + " already exists";
            }
            orders.put(outTradeNo, new Order(outTradeNo, payId, p.get("uuid")));
        }
        return null;
    }

    private Reply aliOrder(Map<String, String> p) throws Exception {
        String refused = keepOrder(p);
        if (refused != null) {
            return fail(refused);
        }
        String order = "app_id=" + ALI_APP_ID
                + "&out_trade_no=" + encode(p.get("outTradeNo"))
                + "&total_amount=" + encode(p.getOrDefault("price", ""))
                + "&subject=" + encode(p.getOrDefault("product", ""));
        // Real Alipay app-payment order strings carry the order in a biz_content field and are
        // signed with the merchant's RSA key (sign_type RSA2). This stub sends the bare fields,
        // and its sign is only the MD5 hex of the unsigned string.
        return ok(order + "&sign=" + md5(order));
    }

    private Reply wxOrder(Map<String, String> p) throws Exception {
        String refused = keepOrder(p);
        if (refused != null) {
            return fail(refused);
        }
        String appId = new JSONObject(read(GRID)).getJSONObject("data").getJSONObject("wx").getString("appId");
        // WeChat issues a real prepayid from a unified order; here it is "wx" followed by random
        // hex digits.
        String prepayId = "wx" + token().substring(0, 28);
        String nonce = token();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay's MD5 signature appends "&key=" and the merchant API key to these fields
        // before hashing. This stub hashes the fields alone.
        String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
        JSONObject prepay = new JSONObject()
                .put("appid", appId)
                .put("partnerid", WX_PARTNER_ID)
                .put("prepayid", prepayId)
                .put("noncestr", nonce)
                .put("timestamp", timestamp)
                .put("sign", md5(signed).toUpperCase());
        return ok(new JSONObject().put("data", prepay));
    }

    private Reply queryOrder(Map<String, String> p) throws Exception {
        String outTradeNo = p.get("outTradeNo");
        boolean paid = false;
        if (user(p) != null && outTradeNo != null) {
            synchronized (orders) {
                Order order = orders.get(outTradeNo);
                paid = order != null && order.paid && order.uuid.equals(p.get("uuid"));
            }
        }
        return new Reply(200, JSON, paid ? "{\"code\":1}" : "{\"code\":0}");
    }

    private Reply unconfirmedOrders(Map<String, String> p) throws Exception {
        if (user(p) == null) {
            return fail("unknown user or login_code");
        }
        JSONArray list = new JSONArray();
        synchronized (orders) {
            for (Order order : orders.values()) {
                if (order.paid && order.uuid.equals(p.get("uuid"))) {
                    list.put(new JSONObject().put("orderId", order.outTradeNo).put("payId", order.payId));
                }
            }
        }
        return ok(list);
    }

    private Reply saveCard(Map<String, String> p) throws Exception {
        String userId = p.get("userId");
        if (blank(userId)) {
            return fail("userId is required");
        }
        cards.put(userId, p.getOrDefault("cardno", ""));
        return new Reply(200, JSON, "{\"code\":1}");
    }

    private static boolean idCardCheck(String idCard, String name) {
        try {
            return idCard != null && !blank(name) && CheckIdCardUtils.isValidatedAllIdcard(idCard);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Every day of the month Y-M; Saturdays and Sundays have status 1, other days 0. */
    private static Reply holiday(String date) throws Exception {
        Matcher m = MONTH.matcher(date == null ? "" : date);
        int month = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        if (month < 1 || month > 12) {
            return new Reply(400, TEXT, "bad date: " + date);
        }
        YearMonth ym = YearMonth.of(Integer.parseInt(m.group(1)), month);
        JSONArray days = new JSONArray();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            days.put(new JSONObject().put("date", day.toString()).put("status", weekend ? 1 : 0));
        }
        return new Reply(200, JSON, days.toString());
    }

    /** WeChat's refresh: each refresh token works once and is replaced by a new one. */
    private Reply refreshToken(String refreshToken) throws Exception {
        String uuid = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (uuid == null) {
            return new Reply(200, JSON, "{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
        }
        String next = token();
        refreshTokens.put(next, uuid);
        return new Reply(200, JSON, new JSONObject()
                .put("access_token", token())
                .put("expires_in", 7200)
                .put("refresh_token", next)
                .put("openid", uuid)
                .put("scope", "snsapi_userinfo")
                .toString());
    }

    private static Reply ok(Object data) throws Exception {
        return new Reply(200, JSON, new JSONObject().put("code", 1).put("data", data).toString());
    }

    private static Reply fail(String msg) throws Exception {
        return new Reply(200, JSON, new JSONObject().put("code", 0).put("msg", msg).toString());
    }

    /** Adds the pairs of a urlencoded string; a name seen before keeps its first value. */
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                into.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(String file) throws Exception {
        return Files.readString(Path.of(file), StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** 32 random hex digits. */
    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
