// Stands in for the wallet's HTTP/JSON backend, which is not available here, so that the
// Robolectric tests and the launcher can run against a small in-memory server instead.
package com.soltara.wallet.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    public static class Settings {
        public double startingBalance = 0, rate = 85, perceFee = 0.01, fixedFee = 1, minAmount = 10, maxAmount = 10000;
        public int latestVersionCode = 1;
        public String latestVersionName = "1.0", latestDescription = "", downloadUrl = "";
        public boolean forceUpdate = false;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final String CARDS = "/auth/bank-cards/";

    private final Settings settings;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, Map<String, Object>> cards = new LinkedHashMap<>();
    private long nextUserId = 1, nextCardId = 1, nextOrderId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private static class User {
        long id;
        String email, passwordHash, payPin, totpSecret;
        double balance;
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    /** A failed call: the HTTP status and the JSON "code". */
    private static class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public StubServer() {
        this(new Settings());
    }

    public StubServer(Settings settings) {
        this.settings = settings;
    }

    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized String lastCode(String email, String codeType) {
        return codes.get(codeKey(email, codeType));
    }

    public static String totp(String base32Secret, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32Decode(base32Secret), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(Math.floorDiv(timeMillis, 30_000L)).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? auth.substring(7).trim() : null;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            Map<String, Object> answer;
            try {
                Object data = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), text, token);
                answer = map("code", 0, "message", "ok", "data", data);
            } catch (ApiError e) {
                status = e.status;
                answer = map("code", e.code, "message", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer = map("code", 500, "message", "Internal error: " + e);
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private synchronized Object route(String method, String path, String query, String text, String token) {
        User user = null;
        if (path.startsWith("/auth/")) {
            user = token == null ? null : tokens.get(token);
            if (user == null) throw new ApiError(401, 401, "Unauthorized");
        }
        JsonObject body = method.equals("GET") ? new JsonObject() : parseBody(text);
        switch (method + " " + path) {
            case "POST /public/verification-code/send": return sendCode(body);
            case "POST /public/verification-code/verify":
                if (!codeMatches(str(body, "email"), str(body, "code_type"), str(body, "code"))) {
                    throw bad("Invalid verification code");
                }
                return null;
            case "POST /public/register-with-verification": return register(body);
            case "POST /public/login": return login(body);
            case "POST /public/exchange-rate":
                return map("from_currency", str(body, "from_currency"), "to_currency", str(body, "to_currency"),
                        "rate", settings.rate, "provider_code", str(body, "provider_code"),
                        "valid_until", iso(Instant.now().plus(15, ChronoUnit.MINUTES)),
                        "min_amount", settings.minAmount, "max_amount", settings.maxAmount,
                        "perce_fee", settings.perceFee, "fixed_fee", settings.fixedFee);
            case "GET /auth/user/balance": return map("balance", user.balance);
            case "POST /auth/user/change-password": return changePassword(user, body);
            case "POST /auth/user/payment-password": return setPayPin(user, body);
            case "GET /auth/bank-cards": return listCards(user);
            case "POST /auth/bank-cards": return saveCard(user, body, null);
            case "POST /auth/otc/exchange-order": return createOrder(user, body);
            case "GET /auth/otc/exchange-order": return listOrders(user, query);
            case "POST /auth/user/google-auth/secret":
                byte[] key = new byte[20];
                random.nextBytes(key);
                user.totpSecret = base32Encode(key);
                return map("secret", user.totpSecret);
            case "POST /auth/user/google-auth/bind": return bind(user, body);
            default: break;
        }
        if (method.equals("GET") && path.matches("/public/check/v\\d{1,9}")) {
            return checkVersion(Integer.parseInt(path.substring("/public/check/v".length())));
        }
        if (path.startsWith(CARDS) && method.equals("PUT")) {
            return saveCard(user, body, ownCard(user, path.substring(CARDS.length())));
        }
        if (path.startsWith(CARDS) && method.equals("DELETE")) {
            cards.remove((Long) ownCard(user, path.substring(CARDS.length())).get("id"));
            return null;
        }
        throw new ApiError(404, 404, "Not found");
    }

    private Object sendCode(JsonObject body) {
        String email = required(body, "email", "Email");
        String type = required(body, "code_type", "Code type");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(codeKey(email, type), code);
        System.out.println("[stub] code for " + email + " (" + type + "): " + code);
        return null;
    }

    private Object register(JsonObject body) {
        String email = normalize(required(body, "email", "Email"));
        if (!codeMatches(email, "register", str(body, "verification_code"))) throw bad("Invalid verification code");
        if (users.containsKey(email)) throw bad("This email is already registered");
        String password = str(body, "password");
        if (password == null || password.isEmpty()) throw bad("Password is required");
        codes.remove(codeKey(email, "register"));
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.passwordHash = sha256(password);
        user.balance = settings.startingBalance;
        users.put(email, user);
        return map("token", newToken(user));
    }

    private Object login(JsonObject body) {
        User user = users.get(normalize(str(body, "email")));
        String password = str(body, "password");
        if (user == null || password == null || !user.passwordHash.equals(sha256(password))) {
            throw bad("Incorrect email or password");
        }
        return map("token", newToken(user));
    }

    private Object checkVersion(int code) {
        if (settings.latestVersionCode <= code) return null;
        return map("id", settings.latestVersionCode, "version", settings.latestVersionName,
                "build_time", iso(Instant.now()), "description", settings.latestDescription,
                "is_force_update", settings.forceUpdate, "download_url", settings.downloadUrl);
    }

    private Object changePassword(User user, JsonObject body) {
        String old = str(body, "old_password");
        if (old == null || !user.passwordHash.equals(sha256(old))) {
            throw new ApiError(200, 403, "Incorrect current password");
        }
        String fresh = str(body, "new_password");
        if (fresh == null || fresh.isEmpty()) throw bad("New password is required");
        user.passwordHash = sha256(fresh);
        return map("message", "Password changed");
    }

    private Object setPayPin(User user, JsonObject body) {
        String pin = str(body, "pay_password");
        if (pin == null || !pin.matches("\\d{6}")) throw bad("Pay PIN must be 6 digits");
        String old = str(body, "old_password");
        if (!isEmpty(old) && !old.equals(user.payPin)) throw new ApiError(200, 403, "Incorrect current pay PIN");
        String email = str(body, "email");
        if (!isEmpty(email) || !isEmpty(str(body, "code"))) {
            if (!normalize(email).equals(user.email)
                    || !codeMatches(email, "forgotpaymentpassword", str(body, "code"))) {
                throw bad("Invalid verification code");
            }
            codes.remove(codeKey(email, "forgotpaymentpassword"));
        }
        user.payPin = pin;
        return map("message", "Pay PIN set");
    }

    private Object listCards(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> card : cards.values()) {
            if (owns(user, card)) list.add(card);
        }
        return map("total", list.size(), "bank_cards", list);
    }

    private Map<String, Object> ownCard(User user, String id) {
        Map<String, Object> card = cards.get(parseId(id));
        if (!owns(user, card)) throw new ApiError(404, 404, "Card not found");
        return card;
    }

    private Object saveCard(User user, JsonObject body, Map<String, Object> card) {
        String name = required(body, "card_name", "Card name");
        String number = required(body, "card_number", "Card number");
        String ifsc = required(body, "ifsc_code", "IFSC code");
        boolean first = true;
        for (Map<String, Object> c : cards.values()) {
            if (!owns(user, c)) continue;
            first = false;
            if (c != card && number.equals(c.get("card_number"))) throw bad("This card has already been added");
        }
        String now = iso(Instant.now());
        boolean isDefault = flag(body, "is_default") || (card == null && first);
        if (card == null) {
            long id = nextCardId++;
            card = map("id", id, "user_id", user.id);
            cards.put(id, card);
        }
        card.putAll(map("card_type", orEmpty(str(body, "card_type")), "card_name", name, "card_number", number,
                "bank_name", orEmpty(str(body, "bank_name")), "ifsc_code", ifsc,
                "currency", orEmpty(str(body, "currency")), "is_default", isDefault, "is_verified", false,
                "status", "active"));
        card.putIfAbsent("created_at", now);
        card.put("updated_at", now);
        if (isDefault) {
            for (Map<String, Object> c : cards.values()) {
                if (c != card && owns(user, c)) c.put("is_default", false);
            }
        }
        return card;
    }

    private Object createOrder(User user, JsonObject body) {
        if (user.payPin == null) throw new ApiError(200, 403, "Pay PIN is not set");
        if (!user.payPin.equals(str(body, "pay_password"))) throw new ApiError(200, 403, "Incorrect pay PIN");
        Map<String, Object> card = cards.get(parseId(str(body, "bank_card_id")));
        if (!owns(user, card)) throw bad("Card not found");
        double amount;
        try {
            amount = Double.parseDouble(str(body, "crypto_amount").trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw bad("Invalid amount");
        }
        if (!(amount >= settings.minAmount && amount <= settings.maxAmount)) {
            throw bad("Amount must be between " + plain(settings.minAmount) + " and " + plain(settings.maxAmount));
        }
        if (amount > user.balance) throw bad("Insufficient balance");
        user.balance -= amount;
        Map<String, Object> order = map("order_id", String.format("ORD%08d", nextOrderId++),
                "provider", str(body, "provider_code"), "crypto_amount", amount,
                "crypto_currency", str(body, "crypto_currency"),
                "fiat_amount", (amount * (1 - settings.perceFee) - settings.fixedFee) * settings.rate,
                "fiat_currency", str(body, "fiat_currency"), "exchange_type", str(body, "exchange_type"),
                "status", "pending", "exchange_rate", settings.rate,
                "platform_fee", amount * settings.perceFee + settings.fixedFee,
                "reference_no", String.format("%012d", random.nextLong(1_000_000_000_000L)),
                "expires_at", iso(Instant.now().plus(15, ChronoUnit.MINUTES)),
                "card_name", card.get("card_name"), "card_number", card.get("card_number"),
                "card_type", card.get("card_type"), "bank_name", card.get("bank_name"),
                "card_holder", card.get("card_name"), "ifsc_code", card.get("ifsc_code"));
        user.orders.add(order);
        return order;
    }

    private Object listOrders(User user, String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int total = user.orders.size();
        Long offset = isEmpty(query.get("offset")) ? Long.valueOf(0) : parseId(query.get("offset"));
        Long limit = isEmpty(query.get("limit")) ? Long.valueOf(total) : parseId(query.get("limit"));
        if (offset == null || limit == null) throw bad("Invalid limit or offset");
        List<Map<String, Object>> page = new ArrayList<>();
        for (long i = total - 1 - Math.max(0, offset); i >= 0 && page.size() < limit; i--) {
            page.add(user.orders.get((int) i));
        }
        return map("total", total, "orders", page);
    }

    private Object bind(User user, JsonObject body) {
        if (user.totpSecret == null) throw bad("Request a secret first");
        String code = orEmpty(str(body, "code")).trim();
        long now = System.currentTimeMillis();
        for (int step = -1; step <= 1; step++) {
            if (totp(user.totpSecret, now + step * 30_000L).equals(code)) return null;
        }
        throw bad("Invalid authenticator code");
    }

    private String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, user);
        return token;
    }

    private boolean codeMatches(String email, String type, String code) {
        return email != null && type != null && code != null && code.trim().equals(codes.get(codeKey(email, type)));
    }

    private static String codeKey(String email, String type) {
        return normalize(email) + "|" + type;
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean owns(User user, Map<String, Object> card) {
        return card != null && card.get("user_id").equals(user.id);
    }

    private static ApiError bad(String message) {
        return new ApiError(200, 400, message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static JsonObject parseBody(String text) {
        if (text.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw bad("Request body must be a JSON object");
        }
    }

    /** A field as text, whether it came as a JSON string, number or boolean; null when absent. */
    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String required(JsonObject body, String name, String label) {
        String value = str(body, name);
        if (isEmpty(value)) throw bad(label + " is required");
        return value.trim();
    }

    private static boolean flag(JsonObject body, String name) {
        String value = orEmpty(str(body, name)).trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** A whole number written as "5", "5.0" or 5; null when it is not one. */
    private static Long parseId(String text) {
        try {
            return new BigDecimal(text.trim()).longValueExact();
        } catch (NullPointerException | ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String plain(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String iso(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base32Encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            for (bits += 8; bits >= 5; bits -= 5) sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
        }
        if (bits > 0) sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        return sb.toString();
    }

    private static byte[] base32Decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : text.toUpperCase(Locale.ROOT).replaceAll("[=\\s-]", "").toCharArray()) {
            int v = BASE32.indexOf(c);
            if (v < 0) throw new IllegalArgumentException("Not a base32 character: " + c);
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
