// Stand-in for the app's own server (not served): the 18 endpoints ApiRequests calls (+ app/config),
// answered from the plain data files in data/ beside this file and from the request, as
// {"code":0,"msg":"ok","data":...} (BaseResponse). Check codes are printed as an SMS gateway would;
// users, tokens, collects and VIP orders live in memory. Nobody is ever made VIP.
package com.ut.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    /** Code of an answer whose request needs a signed-in user. */
    public static final int CODE_NOT_LOGGED_IN = 401;
    /** Code of an answer to a request with missing or wrong fields. */
    public static final int CODE_BAD_REQUEST = 1;

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final File dataDir;
    private final JsonArray templets;
    private final JsonArray authors;
    private final JsonObject categories;
    private final JsonArray music;
    private final JsonArray vipPrices;
    private final JsonObject app;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByKey = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    /** When each number's code was sent; a code is kept for CHECK_CODE_MILLIS. */
    private final Map<String, Long> checkCodeSentAt = new ConcurrentHashMap<>();
    private static final long CHECK_CODE_MILLIS = 5 * 60 * 1000;
    private final List<JsonObject> orders = new ArrayList<>();
    private long nextUserId = 1000;
    private long nextOrderId = 1;

    private static class User {
        long id;
        String token;
        String nickname;
        String portrait;
        String gender;
        String accountType;
        String account;
        final List<String> collects = new ArrayList<>();
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject templetData = readJson("templets.json").getAsJsonObject();
        templets = templetData.getAsJsonArray("templets");
        authors = templetData.getAsJsonArray("authors");
        categories = readJson("categories.json").getAsJsonObject();
        music = readJson("music.json").getAsJsonArray();
        vipPrices = readJson("vip.json").getAsJsonArray();
        app = readJson("app.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the loopback interface; port 0 takes a free port. Data come from dataDir(). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, dataDir());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Changes the version app/version answers (isIgnore 0: a forced update). */
    public synchronized void setAppVersion(String version, String description, int isIgnore) {
        JsonObject v = app.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("description", description);
        v.addProperty("isIgnore", isIgnore);
    }

    /** Changes a templet's version, as a new upload of it would. */
    public synchronized void setTempletVersion(long id, int version) {
        findTemplet(id).addProperty("version", version);
    }

    /** The last check code sent to this mobile number, or null. */
    public String lastCheckCode(String mobile) {
        return checkCodes.get(mobile);
    }

    /**
     * The data folder: system property ut.server.data, else data/ beside this class when it is
     * loaded from a folder holding it, else stubs/com/ut/server/data under the working directory.
     */
    static File dataDir() {
        String prop = System.getProperty("ut.server.data");
        if (prop != null) {
            return new File(prop);
        }
        URL url = BackendServer.class.getResource("data/templets.json");
        if (url != null && "file".equals(url.getProtocol())) {
            return new File(decode(url.getPath())).getParentFile();
        }
        return new File("stubs/com/ut/server/data");
    }

    private JsonElement readJson(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("files/")) {
                sendFile(ex, new File(dataDir, path));
                return;
            }
            Matcher m;
            if ((m = match("templets/(\\w+)\\.zip", path)) != null) {
                sendTempletZip(ex, m.group(1), base);
                return;
            }
            if (path.equals("app/update.apk")) {
                sendUpdatePackage(ex);
                return;
            }
            JsonObject answer = route(path, params, ex.getRequestHeaders().getFirst("UT-Token"));
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(answer, base)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String path, Map<String, String> p, String token) {
        Matcher m;
        switch (path) {
            case "category/recommend":
                return ok(recommendCategories());
            case "category/list":
                return ok(categories.getAsJsonArray("groups"));
            case "templet/new":
                return ok(page(newest(templets), p));
            case "templet/recommend":
                return ok(page(filter(t -> t.get("recommend").getAsBoolean()), p));
            case "templet/all":
                return ok(page(templets, p));
            case "user/collects":
                return withUser(token, u -> ok(page(collected(u), p)));
            case "music/list":
                return ok(music);
            case "login/checkcode":
                return sendCheckCode(p.get("mobile"));
            case "login/mobile":
                return loginMobile(p.get("mobile"), p.get("checkcode"));
            case "login/platform":
                return loginPlatform(p);
            case "vip/prices":
                return ok(vipPrices);
            case "vip/orders":
                return withUser(token, u -> createOrder(u, p));
            case "app/version":
                synchronized (this) {
                    return ok(app.getAsJsonObject("version").deepCopy());
                }
            case "app/config":
                return ok(app.getAsJsonObject("config"));
        }
        if ((m = match("category/(-?\\d+)/templets", path)) != null) {
            long id = Long.parseLong(m.group(1));
            return ok(page(filter(t -> contains(t.getAsJsonArray("categoryIds"), id)), p));
        }
        if ((m = match("author/(-?\\d+)/templets", path)) != null) {
            long id = Long.parseLong(m.group(1));
            return ok(page(filter(t -> t.get("authorId").getAsLong() == id), p));
        }
        if ((m = match("music/list/([^/]*)", path)) != null) {
            return ok(music);
        }
        if ((m = match("templet/(\\d+)", path)) != null) {
            return templetDetail(Long.parseLong(m.group(1)));
        }
        if ((m = match("user/collects/(\\d+)/(add|delete)", path)) != null) {
            String id = m.group(1);
            boolean add = m.group(2).equals("add");
            return withUser(token, u -> collect(u, id, add));
        }
        return null;
    }

    // ---- templets and categories ----

    private interface Test {
        boolean test(JsonObject t);
    }

    private JsonArray filter(Test test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : templets) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray newest(JsonArray list) {
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("createTime").getAsLong(), a.getAsJsonObject().get("createTime").getAsLong()));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** Page `page` (from 1) of `size` items; without size the whole list. */
    private static JsonArray page(JsonArray list, Map<String, String> p) {
        if (p.get("size") == null) {
            return list;
        }
        int size = Math.max(1, Integer.parseInt(p.get("size")));
        int page = p.get("page") == null ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findTemplet(long id) {
        for (JsonElement e : templets) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray recommendCategories() {
        JsonArray out = new JsonArray();
        for (JsonElement id : categories.getAsJsonArray("recommend")) {
            if (id.isJsonObject()) {
                // A category of the recommend list alone (-1001: the recommended templets), in no group.
                out.add(id);
                continue;
            }
            for (JsonElement group : categories.getAsJsonArray("groups")) {
                for (JsonElement sub : group.getAsJsonObject().getAsJsonArray("sub")) {
                    if (sub.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                        out.add(sub);
                    }
                }
            }
        }
        return out;
    }

    private JsonObject templetDetail(long id) {
        JsonObject t = findTemplet(id);
        if (t == null) {
            return error(CODE_BAD_REQUEST, "模板不存在");
        }
        JsonObject d = t.deepCopy();
        d.addProperty("downloadUrl", "templets/" + id + ".zip");
        d.addProperty("demoUrl", "files/demo.mp4");
        long authorId = t.get("authorId").getAsLong();
        for (JsonElement a : authors) {
            if (a.getAsJsonObject().get("id").getAsLong() == authorId) {
                JsonObject author = a.getAsJsonObject().deepCopy();
                author.addProperty("subjectCount", filter(x -> x.get("authorId").getAsLong() == authorId).size());
                d.add("author", author);
            }
        }
        return ok(d);
    }

    /** templates/<id>/ when it exists, else the folder the templet's "zip" names. */
    private void sendTempletZip(HttpExchange ex, String id, String base) throws IOException {
        File folder = new File(dataDir, "templates/" + id);
        JsonObject t = id.matches("\\d+") ? findTemplet(Long.parseLong(id)) : null;
        if (!folder.isDirectory() && t != null && t.has("zip")) {
            folder = new File(dataDir, "templates/" + t.get("zip").getAsString());
        }
        if (!folder.isDirectory()) {
            send(ex, 404, "text/plain; charset=utf-8", "no such templet".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "", base);
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** custom.json's own paths (a font zip under files/) become URLs of this server. */
    private static void addToZip(ZipOutputStream zip, File dir, String prefix, String base) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/", base);
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (f.getName().equals("custom.json")) {
                    bytes = GSON.toJson(absolute(new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)), base)).getBytes(StandardCharsets.UTF_8);
                }
                zip.write(bytes);
                zip.closeEntry();
            }
        }
    }

    /** The update package of the current version: a zip holding the version name. */
    private void sendUpdatePackage(HttpExchange ex) throws IOException {
        String version;
        synchronized (this) {
            version = app.getAsJsonObject("version").get("version").getAsString();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ---- users ----

    private interface UserAction {
        JsonObject run(User u);
    }

    private JsonObject withUser(String token, UserAction action) {
        User u = token == null ? null : usersByToken.get(token);
        if (u == null) {
            return error(CODE_NOT_LOGGED_IN, "请先登录");
        }
        synchronized (u) {
            return action.run(u);
        }
    }

    private JsonObject sendCheckCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return error(CODE_BAD_REQUEST, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        checkCodes.put(mobile, code);
        checkCodeSentAt.put(mobile, System.currentTimeMillis());
        System.out.println("[SMS] to " + mobile + ": 您的验证码是 " + code);
        return ok(null);
    }

    private JsonObject loginMobile(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(checkCodes.get(mobile))) {
            return error(CODE_BAD_REQUEST, "验证码错误");
        }
        if (System.currentTimeMillis() - checkCodeSentAt.get(mobile) > CHECK_CODE_MILLIS) {
            checkCodes.remove(mobile);
            return error(CODE_BAD_REQUEST, "验证码已过期，请重新获取");
        }
        checkCodes.remove(mobile);
        User u = signIn("1:" + mobile, "1", mobile);
        if (u.nickname == null) {
            u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        }
        return ok(loginData(u));
    }

    private JsonObject loginPlatform(Map<String, String> p) {
        String oid = p.get("oid");
        String type = p.get("type");
        if (oid == null || oid.isEmpty() || type == null) {
            return error(CODE_BAD_REQUEST, "登录信息不完整");
        }
        User u = signIn(type + ":" + oid, type, oid);
        u.nickname = p.get("nickname");
        u.portrait = p.get("portrait");
        u.gender = p.get("gender");
        return ok(loginData(u));
    }

    /** The user of this account (made on first sign-in) with a new token. */
    private synchronized User signIn(String key, String accountType, String account) {
        User u = usersByKey.get(key);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.accountType = accountType;
            u.account = account;
            usersByKey.put(key, u);
        }
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
        return u;
    }

    private JsonObject loginData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("token", u.token);
        d.addProperty("nickname", u.nickname);
        d.addProperty("portrait", u.portrait);
        d.addProperty("gender", u.gender);
        JsonArray ids = new JsonArray();
        synchronized (u) {
            u.collects.forEach(ids::add);
        }
        d.add("templetId", ids);
        d.addProperty("isVip", 0);
        d.addProperty("vipExpire", "");
        JsonObject acc = new JsonObject();
        acc.addProperty("type", u.accountType);
        acc.addProperty("account", u.account);
        JsonArray accounts = new JsonArray();
        accounts.add(acc);
        d.add("account", accounts);
        return d;
    }

    private JsonArray collected(User u) {
        JsonArray out = new JsonArray();
        for (int i = u.collects.size() - 1; i >= 0; i--) {
            JsonObject t = findTemplet(Long.parseLong(u.collects.get(i)));
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    private JsonObject collect(User u, String id, boolean add) {
        if (findTemplet(Long.parseLong(id)) == null) {
            return error(CODE_BAD_REQUEST, "模板不存在");
        }
        if (add && !u.collects.contains(id)) {
            u.collects.add(id);
        } else if (!add) {
            u.collects.remove(id);
        }
        return ok(null);
    }

    /** Creates an unpaid order; payment would happen in the WeChat app, so nobody becomes VIP. */
    private JsonObject createOrder(User u, Map<String, String> p) {
        JsonObject price = null;
        for (JsonElement e : vipPrices) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("priceId"))) {
                price = e.getAsJsonObject();
            }
        }
        if (price == null) {
            return error(CODE_BAD_REQUEST, "价格不存在");
        }
        JsonObject order = new JsonObject();
        synchronized (this) {
            order.addProperty("orderId", String.valueOf(nextOrderId++));
        }
        order.addProperty("userId", u.id);
        order.addProperty("priceId", price.get("id").getAsLong());
        order.addProperty("amount", price.get("amount").getAsString());
        order.addProperty("channel", p.get("channel"));
        order.addProperty("status", "NOTPAY");
        order.addProperty("partnerid", "1900000109");
        order.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("noncestr", Long.toHexString(random.nextLong()));
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        synchronized (this) {
            orders.add(order);
        }
        System.out.println("[order] " + order);
        return ok(order);
    }

    // ---- answers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** A copy where the data's own paths (files/..., templets/..., app/...) become URLs of this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x, base)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("(files|templets|app)/.+\\.\\w+")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The VIP orders made so far, oldest first (copies). */
    public synchronized List<JsonObject> vipOrders() {
        List<JsonObject> out = new ArrayList<>();
        orders.forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    /** Replaces the price list vip/prices answers (a JSON array as in data/vip.json); returns the one before. */
    public synchronized String setVipPrices(String json) {
        String before = GSON.toJson(vipPrices);
        JsonArray prices = new JsonParser().parse(json).getAsJsonArray();
        while (vipPrices.size() > 0) {
            vipPrices.remove(0);
        }
        vipPrices.addAll(prices);
        return before;
    }

    /** Starts on the port given (or a free one) and prints it. */
    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer port " + s.port() + " data " + s.dataDir.getAbsolutePath());
    }
}
