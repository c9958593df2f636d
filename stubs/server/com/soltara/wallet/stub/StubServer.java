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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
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
    private long nextUserId = 1, nextCardId = 1, nextOrderId = 1;
    private HttpServer server;

    private static class User {
        long id;
        String email, password, payPin, totpSecret;
        double balance;
        final Map<Long, Map<String, Object>> cards = new LinkedHashMap<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    /** A failed call; codes 400 and 403 are sent with HTTP 200, others as the HTTP status. */
    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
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
        server.setExecutor(Executors.newCachedThreadPool());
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
        ((ExecutorService) server.getExecutor()).shutdownNow();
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
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            Map<String, Object> answer;
            try {
                answer = map("code", 0, "message", "ok", "data", route(ex, text));
            } catch (RuntimeException e) {
                ApiError err = e instanceof ApiError a ? a : new ApiError(500, "Internal error: " + e);
                status = err.code == 400 || err.code == 403 ? 200 : err.code;
                answer = map("code", err.code, "message", err.getMessage());
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private synchronized Object route(HttpExchange ex, String text) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null && path.startsWith("/auth/")) throw new ApiError(401, "Unauthorized");
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        switch (method + " " + path) {
            case "POST /public/verification-code/send":
                String email = required(body, "email", "Email");
                String type = required(body, "code_type", "Code type");
                if (type.equals("register") == users.containsKey(normalize(email))) {
                    throw bad(type.equals("register") ? "This email is already registered" : "No account uses this email");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(codeKey(email, type), code);
                System.out.println("[stub] code for " + email + " (" + type + "): " + code);
                return null;
            case "POST /public/verification-code/verify":
                checkCode(str(body, "email"), str(body, "code_type"), str(body, "code"));
                return null;
            case "POST /public/register-with-verification": return register(body);
            case "POST /public/login":
                User found = users.get(normalize(str(body, "email")));
                if (found == null || !found.password.equals(str(body, "password"))) {
                    throw bad("Incorrect email or password");
                }
                return map("token", newToken(found));
            case "POST /public/exchange-rate":
                return map("from_currency", str(body, "from_currency"), "to_currency", str(body, "to_currency"),
                        "rate", settings.rate, "provider_code", str(body, "provider_code"),
                        "valid_until", iso(Instant.now().plus(15, ChronoUnit.MINUTES)),
                        "min_amount", settings.minAmount, "max_amount", settings.maxAmount,
                        "perce_fee", settings.perceFee, "fixed_fee", settings.fixedFee);
            case "GET /auth/user/balance": return map("balance", user.balance);
            case "POST /auth/user/change-password":
                if (!user.password.equals(str(body, "old_password"))) {
                    throw new ApiError(403, "Incorrect current password");
                }
                String fresh = str(body, "new_password");
                if (fresh == null || fresh.isEmpty()) throw bad("New password is required");
                user.password = fresh;
                return map("message", "Password changed");
            case "POST /auth/user/payment-password": return setPayPin(user, body);
            case "GET /auth/bank-cards":
                return map("total", user.cards.size(), "bank_cards", new ArrayList<>(user.cards.values()));
            case "POST /auth/bank-cards": return saveCard(user, body, null);
            case "POST /auth/otc/exchange-order": return createOrder(user, body);
            case "GET /auth/otc/exchange-order": return listOrders(user, ex.getRequestURI().getQuery());
            case "POST /auth/user/google-auth/secret":
                StringBuilder secret = new StringBuilder();
                for (int i = 0; i < 32; i++) {
                    secret.append(BASE32.charAt(random.nextInt(32)));
                }
                user.totpSecret = secret.toString();
                return map("secret", user.totpSecret);
            case "POST /auth/user/google-auth/bind":
                if (user.totpSecret == null) throw bad("Request a secret first");
                String given = orEmpty(str(body, "code")).trim();
                long now = System.currentTimeMillis();
                for (int step = -1; step <= 1; step++) {
                    if (totp(user.totpSecret, now + step * 30_000L).equals(given)) return null;
                }
                throw bad("Invalid authenticator code");
            default: break;
        }
        if (method.equals("GET") && path.matches("/public/check/v\\d{1,9}")) {
            if (settings.latestVersionCode <= Integer.parseInt(path.substring("/public/check/v".length()))) return null;
            return map("id", settings.latestVersionCode, "version", settings.latestVersionName,
                    "build_time", iso(Instant.now()), "description", settings.latestDescription,
                    "is_force_update", settings.forceUpdate, "download_url", settings.downloadUrl);
        }
        if (path.startsWith(CARDS) && (method.equals("PUT") || method.equals("DELETE"))) {
            Map<String, Object> card = user.cards.get(parseId(path.substring(CARDS.length())));
            if (card == null) throw new ApiError(404, "Card not found");
            if (method.equals("PUT")) return saveCard(user, body, card);
            user.cards.remove((Long) card.get("id"));
            return null;
        }
        throw new ApiError(404, "Not found");
    }

    private Object register(JsonObject body) {
        String email = normalize(required(body, "email", "Email"));
        checkCode(email, "register", str(body, "verification_code"));
        if (users.containsKey(email)) throw bad("This email is already registered");
        String password = str(body, "password");
        if (password == null || password.isEmpty()) throw bad("Password is required");
        codes.remove(codeKey(email, "register"));
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.password = password;
        user.balance = settings.startingBalance;
        users.put(email, user);
        return map("token", newToken(user));
    }

    private Object setPayPin(User user, JsonObject body) {
        String pin = str(body, "pay_password");
        if (pin == null || !pin.matches("\\d{6}")) throw bad("Pay PIN must be 6 digits");
        String old = str(body, "old_password");
        if (!isEmpty(old) && !old.equals(user.payPin)) throw new ApiError(403, "Incorrect current pay PIN");
        String email = str(body, "email");
        if (!isEmpty(email) || !isEmpty(str(body, "code"))) {
            if (!normalize(email).equals(user.email)) throw bad("Invalid verification code");
            checkCode(email, "forgotpaymentpassword", str(body, "code"));
            codes.remove(codeKey(email, "forgotpaymentpassword"));
        }
        user.payPin = pin;
        return map("message", "Pay PIN set");
    }

    /** Adds a card (card == null) or updates one; POST and PUT take the same fields. */
    private Object saveCard(User user, JsonObject body, Map<String, Object> card) {
        String name = required(body, "card_name", "Card name");
        String number = required(body, "card_number", "Card number");
        String ifsc = required(body, "ifsc_code", "IFSC code");
        for (Map<String, Object> c : user.cards.values()) {
            if (c != card && number.equals(c.get("card_number"))) throw bad("This card has already been added");
        }
        String now = iso(Instant.now());
        boolean isDefault = Boolean.parseBoolean(str(body, "is_default")) || (card == null && user.cards.isEmpty());
        if (card == null) {
            long id = nextCardId++;
            card = map("id", id, "user_id", user.id);
            user.cards.put(id, card);
        }
        card.putAll(map("card_type", orEmpty(str(body, "card_type")), "card_name", name, "card_number", number,
                "bank_name", orEmpty(str(body, "bank_name")), "ifsc_code", ifsc,
                "currency", orEmpty(str(body, "currency")), "is_default", isDefault, "is_verified", false,
                "status", "active"));
        card.putIfAbsent("created_at", now);
        card.put("updated_at", now);
        if (isDefault) {
            for (Map<String, Object> c : user.cards.values()) {
                if (c != card) c.put("is_default", false);
            }
        }
        return card;
    }

    private Object createOrder(User user, JsonObject body) {
        if (user.payPin == null) throw new ApiError(403, "Pay PIN is not set");
        if (!user.payPin.equals(str(body, "pay_password"))) throw new ApiError(403, "Incorrect pay PIN");
        Map<String, Object> card = user.cards.get(parseId(str(body, "bank_card_id")));
        if (card == null) throw bad("Card not found");
        // A buy names the INR it pays; its amount is that in USDT at the rate, and it leaves the
        // balance as it is.
        boolean buy = "buy".equals(str(body, "exchange_type"));
        double amount;
        try {
            amount = Double.parseDouble(str(body, buy ? "fiat_amount" : "crypto_amount").trim()) / (buy ? settings.rate : 1);
        } catch (NullPointerException | NumberFormatException e) {
            throw bad("Invalid amount");
        }
        if (!(amount >= settings.minAmount && amount <= settings.maxAmount)) {
            throw bad("Amount must be between " + plain(settings.minAmount) + " and " + plain(settings.maxAmount));
        }
        if (!buy && amount > user.balance) throw bad("Insufficient balance");
        user.balance -= buy ? 0 : amount;
        Map<String, Object> order = map("order_id", String.format("ORD%08d", nextOrderId++),
                "provider", str(body, "provider_code"),
                "crypto_amount", buy ? amount * (1 - settings.perceFee) - settings.fixedFee : amount,
                "crypto_currency", str(body, "crypto_currency"),
                "fiat_amount", buy ? amount * settings.rate : (amount * (1 - settings.perceFee) - settings.fixedFee) * settings.rate,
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

    /** Newest first. */
    private Object listOrders(User user, String query) {
        int total = user.orders.size();
        Long offset = param(query, "offset", 0);
        Long limit = param(query, "limit", total);
        if (offset == null || limit == null) throw bad("Invalid limit or offset");
        List<Map<String, Object>> page = new ArrayList<>();
        for (long i = total - 1 - Math.max(0, offset); i >= 0 && page.size() < limit; i--) {
            page.add(user.orders.get((int) i));
        }
        return map("total", total, "orders", page);
    }

    private static Long param(String query, String name, long fallback) {
        String value = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) value = pair.substring(name.length() + 1);
        }
        return isEmpty(value) ? Long.valueOf(fallback) : parseId(value);
    }

    private String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, user);
        return token;
    }

    private void checkCode(String email, String type, String code) {
        if (email == null || type == null || code == null || !code.trim().equals(codes.get(codeKey(email, type)))) {
            throw bad("Invalid verification code");
        }
    }

    private static String codeKey(String email, String type) {
        return normalize(email) + "|" + type;
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A field as text, whether it came as a JSON string, number or boolean; null when absent. */
    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject body, String name, String label) {
        String value = str(body, name);
        if (isEmpty(value)) throw bad(label + " is required");
        return value.trim();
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

    private static byte[] base32Decode(String text) {
        String s = text.toUpperCase(Locale.ROOT).replaceAll("[=\\s-]", "");
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (char c : s.toCharArray()) {
            int v = BASE32.indexOf(c);
            if (v < 0) throw new IllegalArgumentException("Not a base32 character: " + c);
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[n++] = (byte) (buffer >> bits);
            }
        }
        return out;
    }
}
