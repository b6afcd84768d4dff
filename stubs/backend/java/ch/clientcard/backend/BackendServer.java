/*
 * Stand-in for the Client Card backend (the loyalty server behind Constants.BASE_URL), which is
 * not available here. It serves the app's JSON API under /api/v1/, the images under /images/ and
 * placeholder web pages under /pages/ on 127.0.0.1, over plain JSON files in a working data
 * directory that it also writes its changes to.
 */
package ch.clientcard.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The backend as the app speaks to it: every API call is a POST with a JSON body and gets an HTTP
 * 200 reply {"status", "message", ...}, where status 200 means success. The data files are read
 * again on every call, so a test may edit them while the server runs.
 */
public class BackendServer {

    /** The committed data and images, relative to the project directory. */
    private static final Path STUBS = Paths.get("stubs", "backend");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final String INVALID_TOKEN = "Your session has expired, please log in again";
    private static final String PASSWORDS_DIFFER = "The passwords do not match";
    private static final String EMAIL_TAKEN = "This email is already registered";

    private final Path mDir;
    private final HttpServer mServer;

    private BackendServer(Path dataDir, int port) throws IOException {
        mDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/v1/", this::api);
        mServer.createContext("/images/", this::image);
        mServer.createContext("/pages/", this::page);
        mServer.start();
    }

    /**
     * Starts the server on a free port of 127.0.0.1 over the data in dataDir, which it changes.
     */
    public static BackendServer start(Path dataDir) throws IOException {
        return new BackendServer(dataDir, 0);
    }

    /**
     * "http://127.0.0.1:PORT/", the value to use in place of the app's base URL.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Replaces target with a copy of the committed data files, with the images in target/images.
     */
    public static Path freshData(Path target) throws IOException {
        if (Files.exists(target)) {
            try (Stream<Path> files = Files.walk(target)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        Files.createDirectories(target.resolve("images"));
        copyAll(STUBS.resolve("data"), target);
        copyAll(STUBS.resolve("images"), target.resolve("images"));
        return target;
    }

    private static void copyAll(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.list(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(p.getFileName()));
            }
        }
    }

    /**
     * Manual run: args[0] is the port (a free one if absent); the data is a fresh copy under
     * target/backend-data.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = new BackendServer(freshData(Paths.get("target", "backend-data")), port);
        System.out.println("Client Card backend stand-in at " + server.baseUrl());
    }

    /* API */

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String endpoint = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        JsonObject reply;
        try {
            reply = call(endpoint, request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString());
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "Unknown endpoint " + endpoint);
            return;
        }
        send(exchange, 200, "application/json", GSON.toJson(reply));
    }

    /**
     * The reply of one API call, or null for an unknown endpoint.
     */
    private JsonObject call(String endpoint, JsonObject request) throws IOException {
        switch (endpoint) {
            case "All": return all(request);
            case "Login": return login(request);
            case "Register": return register(request);
            case "Forgot": return forgot(request);
            case "ChangePassword": return changePassword(request);
            case "NewsSeen": return seen(request, "newsId", "news.json", "seenNews");
            case "RewardSeen": return seen(request, "rewardId", "rewards.json", "seenRewards");
            case "Feedback": return feedback(request);
            case "logout": return logout(request);
            case "SetProfile": return setProfile(request);
            case "setFireBaseToken": return setFireBaseToken(request);
            default: return null;
        }
    }

    private JsonObject all(JsonObject request) {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byToken(accounts, str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        JsonObject settings = read("settings.json").getAsJsonObject();
        JsonObject company = read("company.json").getAsJsonObject();
        Map<Integer, String> locationNames = new HashMap<>();
        for (String key : new String[]{"logo", "image1", "image2", "image3"}) {
            company.addProperty(key, imageUrl(str(company, key)));
        }
        for (String key : new String[]{"bookingLink", "partnerUrl", "mecMobileUrl"}) {
            company.addProperty(key, link(str(company, key)));
        }
        for (JsonElement e : company.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject();
            locationNames.put(location.get("id").getAsInt(), str(location, "name"));
            for (String key : new String[]{"image1", "image2", "image3"}) {
                location.addProperty(key, imageUrl(str(location, key)));
            }
        }
        JsonArray seenNews = account.getAsJsonArray("seenNews");
        JsonArray seenRewards = account.getAsJsonArray("seenRewards");
        JsonElement last = settings.get("lastObject");
        JsonObject lastObject = new JsonObject();
        lastObject.add("id", last);

        JsonObject data = new JsonObject();
        data.add("lastAppVersion", settings.get("lastAppVersion"));
        // the welcome reward and the last pushed object are sent until the account has seen them
        if (!seenRewards.contains(settings.get("welcomeReward"))) {
            data.add("welcomeReward", settings.get("welcomeReward"));
        }
        if (!seenNews.contains(last) && !seenRewards.contains(last)) {
            data.add("lastObject", lastObject);
        }
        data.add("user", user(account));
        data.add("company", company);
        data.add("news", items("news.json", seenNews, locationNames));
        data.add("rewards", items("rewards.json", seenRewards, locationNames));
        JsonObject reply = reply(200, "OK");
        reply.add("data", data);
        return reply;
    }

    /**
     * News or rewards as the user sees them: image URL, own seen flag, locations as {id, name}.
     */
    private JsonArray items(String file, JsonArray seen, Map<Integer, String> locationNames) {
        JsonArray items = read(file).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("imageUrl", imageUrl(str(item, "imageUrl")));
            item.addProperty("isSeen", seen.contains(item.get("id")));
            JsonArray locations = new JsonArray();
            for (JsonElement id : item.getAsJsonArray("locations")) {
                JsonObject location = new JsonObject();
                location.add("id", id);
                location.addProperty("name", locationNames.get(id.getAsInt()));
                locations.add(location);
            }
            item.add("locations", locations);
        }
        return items;
    }

    private JsonObject login(JsonObject request) {
        String email = str(request, "email");
        String password = str(request, "password");
        if (email.isEmpty()) {
            return reply(400, "EMAIL_EMPTY");
        }
        if (password.isEmpty()) {
            return reply(400, "PASSWORD_EMPTY");
        }
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byEmail(accounts, email);
        if (account == null || !password.equals(str(account, "password"))) {
            return reply(401, "Wrong email or password");
        }
        return tokenReply(accounts, account);
    }

    private JsonObject register(JsonObject request) {
        String email = str(request, "email").trim();
        String password = str(request, "password");
        if (email.isEmpty()) {
            return reply(400, "EMAIL_EMPTY");
        }
        if (password.isEmpty()) {
            return reply(400, "PASSWORD_EMPTY");
        }
        if (password.length() < 5) {
            return reply(400, "PASSWORD_LENGTH_INVALID");
        }
        if (!password.equals(str(request, "confirmPassword"))) {
            return reply(400, PASSWORDS_DIFFER);
        }
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        if (byEmail(accounts, email) != null) {
            return reply(409, EMAIL_TAKEN);
        }
        int id = 0;
        for (JsonElement e : accounts) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", id + 1);
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.add("tokens", new JsonArray());
        for (String key : new String[]{"firstName", "lastName", "profileImage", "phone", "gender"}) {
            account.addProperty(key, "");
        }
        account.addProperty("points", 0);
        account.addProperty("sendPush", true);
        account.addProperty("rewardBanner", true);
        account.add("seenNews", new JsonArray());
        account.add("seenRewards", new JsonArray());
        account.add("pushTokens", new JsonArray());
        accounts.add(account);
        return tokenReply(accounts, account);
    }

    /**
     * Issues a fresh token to the account and saves the accounts.
     */
    private JsonObject tokenReply(JsonArray accounts, JsonObject account) {
        String token = UUID.randomUUID().toString();
        account.getAsJsonArray("tokens").add(token);
        write("accounts.json", accounts);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        JsonObject reply = reply(200, "OK");
        reply.add("data", data);
        return reply;
    }

    private JsonObject forgot(JsonObject request) {
        if (byEmail(read("accounts.json").getAsJsonArray(), str(request, "email")) == null) {
            return reply(404, "There is no account with this email");
        }
        return reply(200, "password_reset_sent");
    }

    private JsonObject changePassword(JsonObject request) {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byToken(accounts, str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        String password = str(request, "newPassword");
        if (!str(account, "password").equals(str(request, "currentPassword"))) {
            return reply(400, "The current password is wrong");
        }
        if (password.length() < 5) {
            return reply(400, "PASSWORD_LENGTH_INVALID");
        }
        if (!password.equals(str(request, "confirmPassword"))) {
            return reply(400, PASSWORDS_DIFFER);
        }
        account.addProperty("password", password);
        write("accounts.json", accounts);
        return reply(200, "Your password has been changed");
    }

    /**
     * NewsSeen and RewardSeen: adds the item id to the user's seen list.
     */
    private JsonObject seen(JsonObject request, String idKey, String itemsFile, String seenKey) {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byToken(accounts, str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        JsonElement id = request.get(idKey);
        boolean known = false;
        for (JsonElement e : read(itemsFile).getAsJsonArray()) {
            known |= id != null && e.getAsJsonObject().get("id").getAsInt() == id.getAsInt();
        }
        if (!known) {
            return reply(404, "Unknown " + idKey + " " + id);
        }
        JsonArray seen = account.getAsJsonArray(seenKey);
        JsonPrimitive value = new JsonPrimitive(id.getAsInt());
        if (!seen.contains(value)) {
            seen.add(value);
            write("accounts.json", accounts);
        }
        return reply(200, "OK");
    }

    private JsonObject feedback(JsonObject request) {
        JsonObject account = byToken(read("accounts.json").getAsJsonArray(), str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        if (str(request, "text").trim().isEmpty()) {
            return reply(400, "Please write your feedback first");
        }
        JsonObject entry = new JsonObject();
        entry.add("userId", account.get("id"));
        entry.add("email", account.get("email"));
        entry.addProperty("text", str(request, "text"));
        entry.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray feedback = read("feedback.json").getAsJsonArray();
        feedback.add(entry);
        write("feedback.json", feedback);
        return reply(200, "Thank you for your feedback!");
    }

    private JsonObject logout(JsonObject request) {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        String token = str(request, "token");
        JsonObject account = byToken(accounts, token);
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        account.getAsJsonArray("tokens").remove(new JsonPrimitive(token));
        write("accounts.json", accounts);
        return reply(200, "OK");
    }

    /**
     * Fields the request leaves out (null) keep their value; profileImage is a base64 PNG to
     * store, or "" or a URL to keep the current picture.
     */
    private JsonObject setProfile(JsonObject request) throws IOException {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byToken(accounts, str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        String email = str(request, "email").trim();
        if (!email.isEmpty()) {
            JsonObject other = byEmail(accounts, email);
            if (other != null && other != account) {
                return reply(409, EMAIL_TAKEN);
            }
            account.addProperty("email", email);
        }
        for (String key : new String[]{"firstName", "lastName", "phone", "gender"}) {
            if (request.has(key) && !request.get(key).isJsonNull()) {
                account.addProperty(key, str(request, key));
            }
        }
        account.addProperty("sendPush", request.has("sendPush") && request.get("sendPush").getAsBoolean());
        account.addProperty("rewardBanner", request.has("rewardBanner") && request.get("rewardBanner").getAsBoolean());
        String image = str(request, "profileImage");
        if (!image.isEmpty() && !image.startsWith("http")) {
            byte[] png;
            try {
                png = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return reply(400, "The profile picture could not be read");
            }
            String name = "avatar_" + account.get("id").getAsInt() + "_" + System.currentTimeMillis() + ".png";
            Files.write(mDir.resolve("images").resolve(name), png);
            account.addProperty("profileImage", name);
        }
        write("accounts.json", accounts);
        JsonObject reply = reply(200, "OK");
        reply.add("data", user(account));
        return reply;
    }

    private JsonObject setFireBaseToken(JsonObject request) {
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        JsonObject account = byToken(accounts, str(request, "token"));
        if (account == null) {
            return reply(401, INVALID_TOKEN);
        }
        JsonObject push = new JsonObject();
        push.addProperty("firebaseToken", str(request, "firebaseToken"));
        push.addProperty("platform", str(request, "platform"));
        JsonArray pushTokens = account.getAsJsonArray("pushTokens");
        if (!pushTokens.contains(push)) {
            pushTokens.add(push);
            write("accounts.json", accounts);
        }
        return reply(200, "OK");
    }

    /**
     * The user object of the replies: the account without password, tokens and lists.
     */
    private JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName", "profileImage", "email", "phone", "gender",
                "points", "sendPush", "rewardBanner"}) {
            user.add(key, account.get(key));
        }
        user.addProperty("profileImage", imageUrl(str(account, "profileImage")));
        return user;
    }

    /* Images and pages */

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = mDir.resolve("images").resolve(name);
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "No image " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * /pages/{about,terms,privacy,bonus}/companyId/locale, /pages/booking, /pages/partner and
     * /pages/shop, which is opened by a form POST of email, token and locale.
     */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String kind = parts.length > 2 ? parts[2] : "";
        String company = str(read("company.json").getAsJsonObject(), "name");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(company + " - " + kind)).append("</title></head><body><h1>")
                .append(escape(company)).append("</h1><h2>").append(escape(kind)).append("</h2>");
        if (kind.equals("shop")) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            html.append("<p>").append(form.containsKey("email") ? "Hello " + escape(form.get("email")) : "Please log in")
                    .append("</p>");
        }
        html.append("<p>Placeholder page ").append(escape(path)).append("</p></body></html>");
        send(exchange, 200, "text/html", html.toString());
    }

    /* Helpers */

    private JsonElement read(String file) {
        try {
            return JsonParser.parseString(Files.readString(mDir.resolve(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String file, JsonElement json) {
        try {
            Files.writeString(mDir.resolve(file), GSON.toJson(json) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject reply(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** The string value of key, or "" when it is absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject byToken(JsonArray accounts, String token) {
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().getAsJsonArray("tokens").contains(new JsonPrimitive(token))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byEmail(JsonArray accounts, String email) {
        for (JsonElement e : accounts) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A file name in the data becomes this server's image URL; "" and URLs stay as they are. */
    private String imageUrl(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : baseUrl() + "images/" + name;
    }

    /** A path in the data, such as "pages/booking", becomes a URL on this server. */
    private String link(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : baseUrl() + path;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
