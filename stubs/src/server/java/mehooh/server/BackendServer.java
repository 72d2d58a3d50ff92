// Stand-in for the app's backend: the signed .cs API, the remote switch, the version check and OSS storage, state in memory.
package mehooh.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final String SECRET = "YOUR_APP_SECRET", AES_KEY = "mehoohAesKey2026";
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final HttpServer http;
    final String base;
    final JsonObject db;
    final Map<String, JsonObject> products = new HashMap<>();
    final Map<String, Boolean> switches = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();
    int seq = 50000;
    static BackendServer current;
    JsonObject version;

    /** Starts on the given port (0 = a free one) and returns the port; data from /server-seed.json and /products.json on the class path. */
    public static int start(int port) throws IOException {
        current = new BackendServer(port);
        return current.port();
    }

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = JsonParser.parseString(read("/server-seed.json").replace("{base}", base)).getAsJsonObject();
        // The seeded accounts signed up earlier: the backend registered each with the IM service, nick and image as its profile.
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            com.tencent.imsdk.TIMManager.getInstance().register(s(u, "timIdentifier"), s(u, "nick"), s(u, "avatar"));
        }
        String p = read("/products.json");
        if (p != null) for (JsonElement e : JsonParser.parseString(p).getAsJsonArray()) products.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); }
    /** Sets the remote switch of the last started server (on by default; off makes the app quit). */
    public static void setSwitch(String name, boolean on) {
        synchronized (current) { current.switches.put(name, on); }
    }

    /** Makes the version check offer this version (compel: the update can't be put off); null: no update. */
    public static void setVersion(String v, boolean compel) {
        synchronized (current) { current.version = v == null ? null : current.obj("version", v, "url", current.base + "/mehooh-" + v + ".apk", "remark", "", "compel", compel); }
    }

    /** The last code mailed to account for the given use (2 = password reset), as the person reads it in the mail. */
    public static String mailedCode(String account, int type) {
        synchronized (current) { return current.codes.get(account + "/" + type); }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("mehooh server at http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/app/", "/");
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.equals("/mobile-admin-manager/switch")) {
            send(ex, 200, "text/plain", (switches.getOrDefault(form(ex.getRequestURI().getRawQuery()).get("name"), true) ? "yes" : "no").getBytes(UTF_8));
        } else if (path.endsWith(".cs")) {
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            f.putAll(form(new String(in, UTF_8)));
            JsonElement out;
            try { out = api(path.replaceFirst("^(/rest)?/", ""), f); } catch (RuntimeException e) { out = fail("bad request: " + e); }
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(UTF_8));
        } else if (ex.getRequestMethod().equals("PUT")) {
            files.put(path, in);
            files.put(path.replaceFirst("^/[^/]+", ""), in);
            ex.getResponseHeaders().set("ETag", '"' + md5(in).toUpperCase() + '"');
            ex.getResponseHeaders().set("x-oss-request-id", "local" + (++seq));
            send(ex, 200, null, new byte[0]);
        } else {
            byte[] b = files.containsKey(path) ? files.get(path) : path.startsWith("/seed/") && path.endsWith(".png") ? picture(path) : null;
            send(ex, b == null ? 404 : 200, URLConnection.guessContentTypeFromName(path), b == null ? new byte[0] : b);
        }
    }

    JsonElement api(String key, Map<String, String> f) {
        if (key.equals("version/checkVersion.cs")) return ok("latest", version != null ? version : obj("version", f.getOrDefault("v", ""), "url", "", "remark", "", "compel", false));
        String sign = md5((SECRET + "timestamp" + f.get("timestamp") + "plat" + f.get("plat") + "v" + f.get("v") + "data" + f.get("data") + SECRET).getBytes(UTF_8));
        if (!sign.equals(f.get("sign"))) return fail("sign error");
        JsonObject d = JsonParser.parseString(f.get("data")).getAsJsonObject(), u;
        switch (key) {
            case "user/login.cs":
                u = find("users", "email", s(d, "account"));
                return u != null && s(u, "password").equals(aes(s(d, "passwd"))) ? ok("login successful", full(u)) : fail("wrong account or password");
            case "user/getUserinfo.cs":
                u = user(s(d, "id"));
                return u == null ? fail("no such user") : ok("success", full(u));
            case "user/updateUserinfo.cs":
                if ((u = user(s(d, "id"))) == null) return fail("no such user");
                for (String k : List.of("nick", "signature", "city", "avatar", "birthday", "country", "height", "language"))
                    if (d.has(k)) u.addProperty(k, k.equals("birthday") ? birthday(s(d, k)) : k.equals("avatar") ? local(s(d, k)) : s(d, k));
                return ok("modified successfully", null);
            case "user/updatePass.cs":
                if ((u = user(s(d, "id"))) == null || !s(u, "password").equals(s(d, "pass"))) return fail("the old password is wrong");
                u.addProperty("password", s(d, "newpass"));
                return ok("password changed", null);
            case "user/getCode.cs": {
                if (n(d, "type", 0) == 2 && find("users", "email", s(d, "account")) == null) return fail("account not registered");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(s(d, "account") + "/" + n(d, "type", 0), code);
                System.out.println("mehooh server: code " + code + " for " + s(d, "account"));
                return ok("code sent", new JsonPrimitive(code));
            }
            case "user/forgetPwd.cs": {
                String pass = aes(s(d, "passwd"));
                u = find("users", "email", s(d, "account"));
                if (u == null || pass == null || !s(d, "code").equals(codes.remove(s(d, "account") + "/2"))) return fail("wrong account or code");
                u.addProperty("password", pass);
                return ok("password reset", null);
            }
            case "user/addFeedback.cs":
                t("feedback").add(obj("userid", s(d, "id"), "content", s(d, "content"), "time", now()));
                return ok("thanks for your feedback", null);
            case "user/getUserSpace.cs":
                return card(user(s(d, "id")), s(d, "visuserid"));
            case "user/getUserByTim.cs":
                return card(user(s(d, "timId")), s(d, "visuserid"));
            case "user/getVisitorlist.cs":
                return page(d, q("visits").filter(v -> s(v, "touserid").equals(s(d, "userid")))
                        .sorted(Comparator.comparing(v -> -lng(s(v, "time")))).map(v -> pub(user(s(v, "userid")))));
            case "user/search.cs":
                return page(d, q("users").filter(x -> !s(x, "timIdentifier").equals(s(d, "timId"))
                        && s(x, "nick").toLowerCase().contains(s(d, "nick").toLowerCase())).map(this::pub));
            case "user/getUserGiftlist.cs":
                return page(d, rev("gifts").filter(g -> s(g, "userid").equals(s(d, "userid")) && s(g, "type").equals(s(d, "type"))).map(this::owned));
            case "favorite/getRandList.cs": {
                List<JsonObject> l = q("users").filter(x -> s(x, "sex").equals("1") != s(d, "sex").equals("1")).collect(Collectors.toList());
                Collections.shuffle(l, random);
                JsonArray a = new JsonArray();
                l.stream().limit(n(d, "limit", 10)).map(this::pub).forEach(a::add);
                return ok("success", a);
            }
            case "favorite/add.cs":
                if (user(s(d, "userid")) == null || user(s(d, "favoriteid")) == null) return fail("no such user");
                if (!liked(s(d, "userid"), s(d, "favoriteid"))) t("likes").add(obj("userid", s(d, "userid"), "favoriteid", s(d, "favoriteid"), "time", now()));
                return ok("success", null);
            case "favorite/getlist.cs":
                return page(d, rev("likes").filter(l -> s(l, "userid").equals(s(d, "userid"))).map(l -> pub(user(s(l, "favoriteid")))));
            case "favorite/getFavoriteList.cs":
                return page(d, rev("likes").filter(l -> s(l, "favoriteid").equals(s(d, "userid"))).map(l -> pub(user(s(l, "userid")))));
            case "favorite/getMutualFavoriteList.cs":
                return page(d, rev("likes").filter(l -> s(l, "userid").equals(s(d, "userid")) && liked(s(l, "favoriteid"), s(d, "userid")))
                        .map(l -> pub(user(s(l, "favoriteid")))));
            case "video/getlist.cs":
                return page(d, rev("videos").filter(v -> (s(d, "userid").isEmpty() || s(v, "userid").equals(s(d, "userid")))
                        && s(v, "title").toLowerCase().contains(s(d, "title").toLowerCase())
                        && (!d.has("sex") || s(user(s(v, "userid")), "sex").equals("1") != s(d, "sex").equals("1"))).map(this::author));
            case "video/pubVideo.cs":
                if (user(s(d, "userid")) == null) return fail("no such user");
                t("videos").add(obj("id", String.format("v%06d", ++seq), "userid", s(d, "userid"), "title", s(d, "title"),
                        "videocover", local(s(d, "videocover")), "videourl", local(s(d, "videourl")), "status", "1", "time", now()));
                return ok("published successfully", null);
            case "video/delVideo.cs":
                return remove("videos", s(d, "id")) ? ok("deleted successfully", null) : fail("no such video");
            case "album/getlist.cs":
                return page(d, q("albums").filter(a -> s(a, "userid").equals(s(d, "userid"))).map(a -> album(a, null)));
            case "album/getListByUserId.cs":
                return page(d, q("albums").filter(a -> s(a, "userid").equals(s(d, "toUserid"))).map(a -> album(a, s(d, "userid"))));
            case "album/add.cs": {
                if (user(s(d, "userid")) == null) return fail("no such user");
                JsonObject a = obj("id", String.valueOf(++seq), "userid", s(d, "userid"), "name", s(d, "name"),
                        "isPublic", s(d, "isPublic").equals("2") ? "2" : "1", "cover", local(s(d, "cover")));
                t("albums").add(a);
                return ok("created successfully", album(a, null));
            }
            case "album/getPhotolist.cs":
                return page(d, rev("photos").filter(p -> s(p, "albumid").equals(s(d, "albumid"))));
            case "album/addphoto.cs": {
                JsonObject a = find("albums", "id", s(d, "albumid"));
                if (a == null) return fail("no such album");
                JsonObject p = obj("id", String.valueOf(++seq), "albumid", s(a, "id"), "userid", s(a, "userid"), "photourl", local(s(d, "photourl")));
                t("photos").add(p);
                return ok("upload successful", p);
            }
            case "album/delPhoto.cs":
                return remove("photos", s(d, "id")) ? ok("deleted successfully", null) : fail("no such photo");
            case "album/judgePhoto.cs": {
                JsonObject a = find("albums", "id", s(d, "goodsId"));
                return a != null && open(a, s(d, "userid")) ? ok("purchased", null) : fail("not purchased");
            }
            case "album/getAlibumGold.cs":
                return ok("success", db.get("albumPrice"));
            case "order/purchaseAlbum.cs": {
                JsonObject a = find("albums", "id", s(d, "alibumId"));
                if (a == null || (u = user(s(d, "userId"))) == null) return fail("no such album or user");
                if (open(a, s(u, "id"))) return ok("purchased", null);
                int price = db.get("albumPrice").getAsInt(), amount = n(u, "amount", 0);
                if (amount < price) return fail("insufficient gold");
                u.addProperty("amount", String.valueOf(amount - price));
                t("purchases").add(obj("userid", s(u, "id"), "albumid", s(a, "id"), "time", now()));
                return ok("purchase successful", null);
            }
            case "goods/getlist.cs":
                return page(d, q("goods").filter(g -> s(g, "type").equals(s(d, "type"))));
            case "goods/bugGoods.cs":
                return buy(d);
            case "trends/add.cs":
                if (user(s(d, "userid")) == null) return fail("no such user");
                t("trends").add(obj("id", String.valueOf(++seq), "userid", s(d, "userid"), "content", s(d, "content"), "imgs", local(s(d, "imgs")), "time", now()));
                return ok("published successfully", null);
            case "trends/getlist.cs":
                return page(d, rev("trends").filter(x -> s(d, "userid").isEmpty() || s(x, "userid").equals(s(d, "userid"))).map(this::author));
            case "aliyun/getToken.cs":
                // The credentials are fixed strings, not ones issued by Alibaba Cloud STS, which
                // gives each a limited life; they work only because the PUT handler never checks
                // them.
                return obj("StatusCode", 200, "AccessKeyId", "STS.local", "AccessKeySecret", "local-secret", "SecurityToken", "local-token",
                        "Expiration", "2030-01-01T00:00:00Z", "accessKeyId", "STS.local", "accessKeySecret", "local-secret",
                        "securityToken", "local-token", "expiration", "2030-01-01T00:00:00Z");
            case "order/add.cs": {
                JsonObject p = products.get(s(d, "code"));
                if (user(s(d, "userid")) == null || p == null || !s(d, "code").startsWith(s(d, "type"))) return fail("invalid order");
                JsonObject o = obj("orderno", "MH" + now() + (++seq), "userid", s(d, "userid"), "code", s(d, "code"), "type", s(d, "type"),
                        "count", Math.max(1, n(d, "count", 1)), "timids", s(d, "timids"), "status", 0, "quantity", n(p, "quantity", 0));
                t("orders").add(o);
                return ok("order created", obj("orderno", s(o, "orderno")));
            }
            case "order/updateOrder.cs":
                return pay(d);
            default:
                return fail("unknown api " + key);
        }
    }

    JsonElement card(JsonObject u, String viewer) {
        if (u == null) return fail("no such user");
        String id = s(u, "id");
        if (!viewer.equals(id) && user(viewer) != null) {
            Optional<JsonObject> v = q("visits").filter(x -> s(x, "userid").equals(viewer) && s(x, "touserid").equals(id)).findFirst();
            if (v.isPresent()) v.get().addProperty("time", now());
            else t("visits").add(obj("userid", viewer, "touserid", id, "time", now()));
        }
        JsonArray trends = new JsonArray();
        rev("trends").filter(x -> s(x, "userid").equals(id)).forEach(trends::add);
        return ok("success", obj("user", pub(u), "trendsList", trends, "total", trends.size()));
    }

    JsonElement buy(JsonObject d) {
        JsonObject u = user(s(d, "timId")), to = user(s(d, "giveuserid")), g = find("goods", "id", s(d, "id"));
        if (u == null || to == null || g == null) return fail("no such user or goods");
        int num = Math.max(1, n(d, "num", 1)), cost = n(g, "price", 0) * num, amount = n(u, "amount", 0);
        boolean emoji = s(g, "type").equals("1");
        Optional<JsonObject> row = q("gifts").filter(x -> s(x, "userid").equals(s(to, "id")) && s(x, "goodsid").equals(s(g, "id")) && s(x, "type").equals(s(g, "type"))).findFirst();
        if (emoji && row.isPresent()) return fail("already owned");
        if (amount < cost) return fail("insufficient gold");
        u.addProperty("amount", String.valueOf(amount - cost));
        JsonObject r = row.orElseGet(() -> { JsonObject x = obj("userid", s(to, "id"), "goodsid", s(g, "id"), "type", s(g, "type"), "giftnum", 0); t("gifts").add(x); return x; });
        r.addProperty("giftnum", n(r, "giftnum", 0) + num);
        if (emoji) g.addProperty("num", n(g, "num", 0) + 1);
        return ok(emoji ? "purchase successful" : "gift sent successfully", null);
    }

    JsonElement pay(JsonObject d) {
        JsonObject o = find("orders", "orderno", s(d, "orderNo"));
        if (o == null) return fail("no such order");
        String token = s(d, "token"), payNo = s(d, "payNo");
        boolean seen = q("orders").anyMatch(x -> n(x, "status", 0) == 1 && (!token.isEmpty() && s(x, "token").equals(token) || !payNo.isEmpty() && s(x, "payNo").equals(payNo)));
        if (n(o, "status", 0) != 1 && !seen) {
            o.addProperty("status", 1);
            o.addProperty("token", token);
            o.addProperty("payNo", payNo);
            int quantity = n(o, "quantity", 0) * n(o, "count", 1);
            (s(o, "timids").isEmpty() ? Stream.of(user(s(o, "userid"))) : Arrays.stream(s(o, "timids").split(",")).map(x -> user(x.trim())))
                    .filter(Objects::nonNull).forEach(u -> credit(u, s(o, "type"), s(o, "code"), quantity));
        }
        return ok("payment successful", full(user(s(o, "userid"))));
    }

    void credit(JsonObject u, String type, String code, int quantity) {
        if (type.equals("1")) {
            String k = code.startsWith("102") ? "vipenddate" : "enddate";
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(System.currentTimeMillis(), lng(s(u, k))));
            c.add(Calendar.MONTH, quantity);
            u.addProperty(k, String.valueOf(c.getTimeInMillis()));
        } else {
            String k = type.equals("2") ? "amount" : "characters";
            u.addProperty(k, String.valueOf(n(u, k, 0) + quantity));
        }
    }

    JsonObject full(JsonObject u) {
        String id = s(u, "id");
        JsonObject o = u.deepCopy();
        o.remove("password");
        long now = System.currentTimeMillis();
        o.addProperty("grade", lng(s(u, "vipenddate")) > now ? "2" : lng(s(u, "enddate")) > now ? "1" : "0");
        o.addProperty("userid", id);
        o.addProperty("tim_identifier", s(u, "timIdentifier"));
        o.addProperty("timSignature", s(u, "timSigature"));
        o.addProperty("visitornum", q("visits").filter(v -> s(v, "touserid").equals(id)).count());
        o.addProperty("albumnum", q("albums").filter(a -> s(a, "userid").equals(id)).count());
        o.addProperty("giftnum", q("gifts").filter(g -> s(g, "userid").equals(id) && s(g, "type").equals("2")).mapToInt(g -> n(g, "giftnum", 0)).sum());
        return o;
    }

    JsonObject pub(JsonObject u) {
        JsonObject o = full(u);
        for (String k : List.of("email", "amount", "characters", "enddate", "vipenddate", "timSigature", "timSignature")) o.remove(k);
        return o;
    }

    JsonObject author(JsonObject v) {
        JsonObject o = v.deepCopy(), u = pub(user(s(v, "userid")));
        for (String k : List.of("nick", "idcode", "avatar", "grade", "sex")) o.add(k, u.get(k));
        return o;
    }

    JsonObject owned(JsonObject g) {
        JsonObject o = find("goods", "id", s(g, "goodsid")).deepCopy();
        o.addProperty("goodsid", s(g, "goodsid"));
        o.addProperty("giftname", s(o, o.has("title") ? "title" : "name"));
        o.addProperty("gifturl", s(o, "cover"));
        o.addProperty("giftnum", n(g, "giftnum", 1));
        return o;
    }

    JsonObject album(JsonObject a, String viewer) {
        JsonObject o = a.deepCopy();
        List<JsonObject> photos = q("photos").filter(p -> s(p, "albumid").equals(s(a, "id"))).collect(Collectors.toList());
        o.addProperty("num", photos.size());
        if (s(a, "cover").isEmpty()) o.addProperty("cover", photos.isEmpty() ? "" : s(photos.get(0), "photourl"));
        if (viewer != null) o.addProperty("isPurchase", q("purchases").anyMatch(p -> s(p, "userid").equals(viewer) && s(p, "albumid").equals(s(a, "id"))) ? 1 : 0);
        return o;
    }

    boolean open(JsonObject a, String viewer) {
        return s(a, "isPublic").equals("1") || s(a, "userid").equals(viewer)
                || q("purchases").anyMatch(p -> s(p, "userid").equals(viewer) && s(p, "albumid").equals(s(a, "id")));
    }

    boolean liked(String from, String to) {
        return q("likes").anyMatch(l -> s(l, "userid").equals(from) && s(l, "favoriteid").equals(to));
    }

    JsonObject page(JsonObject d, Stream<JsonObject> items) {
        List<JsonObject> all = items.collect(Collectors.toList());
        int page = Math.max(1, n(d, "page", 1)), size = Math.max(1, n(d, "pageSize", 10));
        JsonArray list = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
        return ok("success", obj("page", page, "totalPage", (all.size() + size - 1) / size, "pageSize", size, "total", all.size(), "list", list));
    }

    JsonArray t(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    Stream<JsonObject> q(String table) { return new ArrayList<>(t(table).asList()).stream().map(JsonElement::getAsJsonObject); }

    Stream<JsonObject> rev(String table) {
        List<JsonElement> l = new ArrayList<>(t(table).asList());
        Collections.reverse(l);
        return l.stream().map(JsonElement::getAsJsonObject);
    }

    JsonObject find(String table, String key, String value) {
        return q(table).filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
    }

    JsonObject user(String idOrTim) {
        return q("users").filter(u -> s(u, "id").equals(idOrTim) || s(u, "timIdentifier").equals(idOrTim)).findFirst().orElse(null);
    }

    boolean remove(String table, String id) { return t(table).asList().removeIf(e -> s(e.getAsJsonObject(), "id").equals(id)); }

    /** Uploaded URLs name the cloud's hosts; they are kept pointing at this server, where the PUT stored the bytes. */
    String local(String urls) { return urls.replaceAll("(^|,)https?://[^/,]+/+", "$1" + base + "/"); }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    JsonObject ok(String msg, JsonElement data) {
        JsonObject o = obj("ret", 1, "msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    JsonObject fail(String msg) { return obj("ret", 0, "msg", msg); }

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static int n(JsonObject o, String k, int def) {
        try { return Integer.parseInt(s(o, k).trim()); } catch (NumberFormatException e) { return def; }
    }

    static long lng(String v) {
        try { return Long.parseLong(v); } catch (NumberFormatException e) { return 0; }
    }

    static String now() { return String.valueOf(System.currentTimeMillis()); }

    static String birthday(String b) {
        try { return b.matches("\\d+") ? b : String.valueOf(new SimpleDateFormat("yyyy-M-d").parse(b).getTime()); } catch (Exception e) { return b; }
    }

    static String aes(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(s)), UTF_8);
        } catch (Exception e) { return null; }
    }

    static String md5(byte[] b) {
        try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static String read(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) { return in == null ? null : new String(in.readAllBytes(), UTF_8); }
    }

    static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() | 0x404040));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.WHITE);
        g.fillOval(30, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
