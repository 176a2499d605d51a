// Stand-in for the app's backend: the paths BookService calls (described in SERVER.md), answered from
// an in-memory state that each start loads afresh from seed.json. SMS codes are printed to stdout;
// the collars' data, battery, position and SIM number come from the seed.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE = 10;
    // hospital keys that stay on the server
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList(
            "cityname", "areaid", "menus", "slots", "banner", "pics", "doctors", "comments"));
    private static final String[] SERVICES = {"treat", "vaccine", "bath"};
    private static final String[] TYPENAMES = {"看病问诊", "驱虫疫苗", "美容洗澡"};
    private static final String[] STATENAMES = {"", "预约成功", "待评价", "已完成", "已取消"};

    private final HttpServer server;
    private final File dir;
    private final JsonObject db;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, LinkedList<String>> visits = new HashMap<>();
    private final Random random = new Random();

    private StubServer(int port) throws IOException {
        dir = new File(System.getProperty("server.dir", "stubs/server"));
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), "UTF-8")) {
            db = new JsonParser().parse(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger("server.port", 8080));
        System.out.println("http://localhost:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/upload/")) {
                String rel = path.substring(7);
                out = uploads.get(rel);
                File f = new File(dir, "upload" + rel);
                if (out == null && f.isFile()) out = Files.readAllBytes(f.toPath());
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
                type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            } else {
                Map<String, String> p = new HashMap<String, String>() {
                    @Override
                    public String get(Object key) {
                        String v = super.get(key);
                        return v == null || v.equals("null") ? "" : v;
                    }
                };
                params(ex.getRequestURI().getRawQuery(), p);
                if ("POST".equals(ex.getRequestMethod())) params(new String(read(ex.getRequestBody()), "UTF-8"), p);
                Object r = answer(path, p);
                out = r == null ? new byte[0] : (r instanceof String ? (String) r : GSON.toJson((JsonElement) r)).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void params(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private Object answer(String path, Map<String, String> p) {
        JsonObject u = find("users", "userid", p.get("userid"));
        JsonObject h = find("hospitals", "hpid", p.get("hpid"));
        JsonObject c = find("collars", "clid", p.get("collarsid"));
        JsonObject rs = find("reservations", "rsid", p.get("rsid"));
        String phone = p.get("phone");
        switch (path) {
            // accounts
            case "/pet/user/getCode.app": {
                if ("1".equals(p.get("type")) && find("users", "phone", phone) != null) return msg(false, "phone has been registered!");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return msg(true, "send success");
            }
            case "/pet/user/register.app":
                if (phone.isEmpty() || p.get("password").isEmpty()) return msg(false, "validatefailure");
                if (find("users", "phone", phone) != null) return msg(false, "phone has been registered");
                if (!code(phone, p.get("code"))) return msg(false, null);
                return msg(true, newUser(phone, p.get("password")));
            case "/pet/user/login.app":
                u = find("users", "phone", phone);
                if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(p.get("password")))
                    return msg(false, "loing faliure！");
                return login(u);
            case "/pet/user/messageregister.app":
                if (phone.isEmpty() || !code(phone, p.get("code"))) return msg(false, "loing faliure！");
                u = find("users", "phone", phone);
                return u != null ? login(u) : msg(true, newUser(phone, ""));
            case "/pet/user/updatePasswd.app":
                u = find("users", "phone", phone);
                if (u == null || p.get("password").isEmpty() || !code(phone, p.get("code"))) return msg(false, null);
                u.addProperty("password", p.get("password"));
                return msg(true, "updateSuccess");
            case "/pet/user/setPasswd.app":
                u = find("users", "phone", phone);
                if (u == null || p.get("password").isEmpty()) return msg(false, null);
                u.addProperty("password", p.get("password"));
                return msg(true, "updateSuccess");
            case "/pet/user/logout.app":
                return u != null ? msg(true, "logout success!") : msg(false, "logout failure!");
            case "/pet/user/getPet.app":
                return u == null ? null : pick(u, "username", "mainpic", "species", "breed", "sex", "birthday");
            case "/pet/user/update.app": {
                if (u == null) return msg(false, null);
                String pic = p.get("mainpic");
                boolean stored = uploads.containsKey(pic) || new File(dir, "upload" + pic).isFile();
                if (!pic.isEmpty()) u.addProperty("mainpic", stored ? pic : store(pic, "user"));
                u.addProperty("username", p.get("username"));
                u.addProperty("species", (int) num(p.get("species")));
                u.addProperty("breed", p.get("breed"));
                u.addProperty("sex", (int) num(p.get("sex")));
                u.addProperty("birthday", p.get("birthday"));
                return msg(true, "updateSuccess");
            }
            case "/pet/software/getSw.app":
                return db.get("software");
            case "/pet/software/fbSw.app": {
                JsonObject f = new JsonObject();
                f.addProperty("userid", p.get("userid"));
                f.addProperty("content", p.get("content"));
                f.addProperty("time", System.currentTimeMillis());
                list("feedback").add(f);
                return msg(true, "fbSuccess");
            }

            // hospitals
            case "/pet/advertisement/adList.app":
                return empty(list("ads"));
            case "/pet/advertisement/adListNew.app": {
                JsonArray a = new JsonArray();
                for (JsonElement e : list("ads")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "1");
                    copy(e.getAsJsonObject(), o, "adid", "adname", "mainpic");
                    a.add(o);
                }
                for (JsonElement e : list("hospitals")) {
                    if (!e.getAsJsonObject().get("banner").getAsBoolean()) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "2");
                    copy(e.getAsJsonObject(), o, "hpid", "hpname", "mainpic");
                    a.add(o);
                }
                return a;
            }
            case "/pet/advertisement/adView.app":
                return find("ads", "adid", p.get("adid"));
            case "/pet/buttonapp/buttonList.app":
                return data(list("icons"));
            case "/pet/search/getBfHpList.app":
                return empty(hospitals(p, p.get("city"), "", "", "distance", null));
            case "/pet/search/searchHpList.app": { // a page with no hospitals answers {}
                JsonArray a = page(hospitals(p, p.get("city"), p.get("areaid"), p.get("menuid"), p.get("sort"), null), p.get("start"));
                return a.size() == 0 ? new JsonObject() : data(a);
            }
            case "/pet/hospital/hpList.app":
                return empty(page(hospitals(p, "", "", "", p.get("sort"), new String[]{p.get("type"), p.get("area")}), p.get("start")));
            case "/pet/hospital/hpArea.app": {
                JsonObject o = new JsonObject();
                for (JsonElement e : list("hospitals")) {
                    String a = area(e.getAsJsonObject()).get("areaname").getAsString();
                    o.addProperty(a, o.has(a) ? o.get(a).getAsInt() + 1 : 1);
                }
                return o;
            }
            case "/pet/hospital/searchHp.app": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : hospitals(p, "", "", "", "distance", null))
                    if (str(x, "hpname").contains(p.get("keyword")) || str(x, "address").contains(p.get("keyword"))) l.add(x);
                return empty(l);
            }
            case "/pet/hospital/getHp.app":
                if (h == null) return null;
                if (u != null) {
                    LinkedList<String> v = visits.computeIfAbsent(str(u, "userid"), k -> new LinkedList<>());
                    v.remove(str(h, "hpid"));
                    v.addFirst(str(h, "hpid"));
                }
                return hospital(h, p);
            case "/pet/hospital/getReVisit.app": {
                List<JsonObject> l = new ArrayList<>();
                if (u != null && visits.containsKey(str(u, "userid")))
                    for (String id : visits.get(str(u, "userid"))) l.add(hospital(find("hospitals", "hpid", id), p));
                return empty(l);
            }
            case "/pet/hospital/getHpPic.app": {
                if (h == null) return null;
                JsonArray a = new JsonArray();
                for (JsonElement e : h.getAsJsonArray("pics")) {
                    JsonObject o = new JsonObject();
                    o.add("filepath", e);
                    a.add(o);
                }
                return empty(a);
            }
            case "/pet/hospital/getDoc.app": {
                if (h == null) return null;
                JsonObject o = hospital(h, p), docs = db.getAsJsonObject("docs");
                o.addProperty("bath_doc", h.get("bath").getAsInt() == 1 ? str(docs, "bath_doc") : "");
                o.addProperty("vaccine_doc", h.get("vaccine").getAsInt() == 1 ? str(docs, "vaccine_doc") : "");
                o.addProperty("deworm_doc", h.get("vaccine").getAsInt() == 1 ? str(docs, "deworm_doc") : "");
                return o;
            }
            case "/pet/hospital/getTime.app":
                return h == null ? null : bookTime(h);
            case "/pet/doctor/dtlist.app":
                return h == null ? null : empty(page(h.getAsJsonArray("doctors"), p.get("start")));
            case "/pet/comment/cmlist.app": {
                if (h == null) return null;
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : h.getAsJsonArray("comments"))
                    l.add(pick(e.getAsJsonObject(), "username", "time", "score", "content", "picList"));
                l.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
                return empty(page(l, p.get("start")));
            }
            case "/pet/item/getItems.app":
            case "/pet/item/getItemNames.app": {
                int t = (int) num(p.get("type"));
                if (h == null || h.get(t == 4 ? "bath" : "vaccine").getAsInt() != 1) return null;
                JsonArray a = new JsonArray();
                List<String> names = new ArrayList<>();
                for (JsonElement e : list("items")) {
                    JsonArray it = e.getAsJsonArray();
                    if (it.get(0).getAsInt() != t || !it.get(1).getAsString().equals(p.get("species"))) continue;
                    String name = it.get(2).getAsString();
                    if (!names.contains(name)) names.add(name);
                    if (t == 4 && !name.equals(p.get("itname"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("itname", name);
                    o.add("price", it.get(4));
                    o.add("oldprice", it.get(5));
                    if (!it.get(3).getAsString().isEmpty()) o.add("weight", it.get(3));
                    a.add(o);
                }
                if (path.contains("Names")) return empty(GSON.toJsonTree(names.subList(0, Math.min(6, names.size()))).getAsJsonArray());
                return empty(a);
            }
            case "/pet/animal/amlist.app": {
                JsonArray a = new JsonArray();
                for (JsonElement e : list("animals"))
                    if (e.getAsJsonObject().get("species").getAsString().equals(p.get("species")))
                        a.add(pick(e.getAsJsonObject(), "name", "mainpic"));
                return empty(a);
            }
            case "/pet/area/getAreaByCity.app": {
                JsonArray a = new JsonArray();
                for (JsonElement e : list("cities"))
                    if (sameCity(str(e.getAsJsonObject(), "cityname"), p.get("cityname")))
                        for (JsonElement x : e.getAsJsonObject().getAsJsonArray("areas")) a.add(area(x, e));
                return data(a);
            }
            case "/pet/area/getAllCities.app": {
                JsonArray a = new JsonArray();
                for (JsonElement e : list("cities")) a.add(pick(e.getAsJsonObject(), "cityname", "provincename"));
                return data(a);
            }
            case "/pet/menu/getL1MenuNumList.app": {
                List<JsonObject> hs = hospitals(p, p.get("cityname"), "", "", "", null);
                JsonArray a = new JsonArray();
                for (JsonElement e : list("menus")) {
                    JsonObject m = e.getAsJsonObject(), o = pick(m, "menuid", "menuname");
                    o.addProperty("sum", menuSum(hs, str(m, "menuid")));
                    JsonArray subs = new JsonArray();
                    for (JsonElement s : m.getAsJsonArray("menuList")) {
                        JsonObject so = pick(s.getAsJsonObject(), "menuid", "menuname");
                        so.addProperty("parentmenuid", str(m, "menuid"));
                        so.addProperty("sum", menuSum(hs, str(so, "menuid")));
                        subs.add(so);
                    }
                    o.add("menuList", subs);
                    a.add(o);
                }
                return data(a);
            }

            // bookings, comments, wallet
            case "/pet/reservation/saveAli3.app": {
                if (u == null || h == null) return msg(false, null);
                JsonObject r = new JsonObject();
                r.addProperty("rsid", uuid());
                for (String k : new String[]{"hpid", "userid", "username", "time", "species", "breed", "pet_sex", "birthday", "type",
                        "illness_desc", "remark", "vaccine_rs", "deworm_rs", "bath_rs", "name", "phone", "sex", "price"}) {
                    if (k.matches("species|pet_sex|type|sex")) r.addProperty(k, (int) num(p.get(k)));
                    else if (k.equals("price")) r.addProperty(k, num(p.get(k)));
                    else r.addProperty(k, p.get(k));
                }
                // nothing to pay: booked (1); an Alipay booking waits for Alipay's server, which can't be had: 待支付 (7)
                r.addProperty("state", p.get("alipayid").isEmpty() ? 1 : 7);
                r.addProperty("cancle", "");
                r.addProperty("isread", 0);
                r.addProperty("crtime", System.currentTimeMillis());
                r.add("picList", pics(p, "rs"));
                r.addProperty("weight", p.get("weight"));
                list("reservations").add(r);
                double cb = num(p.get("cbprice"));
                if (cb > 0) {
                    JsonObject e = new JsonObject();
                    e.addProperty("hpname", str(h, "hpname"));
                    e.addProperty("type", r.get("type").getAsInt());
                    e.addProperty("time", System.currentTimeMillis());
                    e.addProperty("price", -cb);
                    u.getAsJsonArray("cbList").add(e);
                }
                for (JsonElement e : u.getAsJsonArray("coupons"))
                    if (str(e.getAsJsonObject(), "vcid").equals(p.get("vcid"))) e.getAsJsonObject().addProperty("used", true);
                return msg(true, str(r, "rsid"));
            }
            case "/pet/reservation/getRs.app":
                return rs == null ? null : reservation(rs);
            case "/pet/reservation/rsList.app": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : list("reservations")) {
                    JsonObject r = e.getAsJsonObject();
                    if (str(r, "userid").equals(p.get("userid")) && (!p.get("state").equals("2") || state(r) == 2)) l.add(0, reservation(r));
                }
                l.sort(Comparator.comparingLong((JsonObject o) -> o.get("crtime").getAsLong()).reversed());
                return empty(page(l, p.get("start")));
            }
            case "/pet/reservation/cancleRs.app":
                if (rs == null) return msg(false, null);
                rs.addProperty("state", 4);
                rs.addProperty("cancle", p.get("cancel"));
                return msg(true, "updateSuccess");
            case "/pet/reservation/delRs.app":
                if (rs == null) return msg(false, null);
                list("reservations").remove(rs);
                return msg(true, "deleteSuccess");
            case "/pet/comment/save.app": {
                if (rs != null) h = find("hospitals", "hpid", str(rs, "hpid"));
                if (h == null) return msg(false, null);
                JsonObject o = new JsonObject();
                o.addProperty("username", u == null ? "" : !str(u, "username").isEmpty() ? str(u, "username")
                        : str(u, "phone").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2"));
                o.addProperty("time", System.currentTimeMillis());
                o.addProperty("score", num(p.get("score")));
                o.addProperty("content", p.get("content"));
                o.add("picList", pics(p, "comment"));
                for (String k : new String[]{"rsid", "userid", "time_score", "skill_score", "service_score"}) o.addProperty(k, p.get(k));
                h.getAsJsonArray("comments").add(o);
                if (rs != null) rs.addProperty("state", 3);
                return msg(true, "saveSuccess");
            }
            case "/pet/user/getCbSum.app": {
                double sum = 0;
                if (u != null) for (JsonElement e : u.getAsJsonArray("cbList")) sum += e.getAsJsonObject().get("price").getAsDouble();
                JsonObject o = new JsonObject();
                o.addProperty("sum", Math.round(sum * 100) / 100.0);
                return o;
            }
            case "/pet/user/cbList.app": {
                List<JsonObject> l = new ArrayList<>();
                if (u != null) for (JsonElement e : u.getAsJsonArray("cbList")) l.add(0, e.getAsJsonObject());
                return empty(l);
            }
            case "/pet/user/boundVoucher.app": {
                JsonObject v = find("coupons", "vcid", p.get("vcid"));
                if (u == null) return msg(false, "用户不存在");
                if (v == null) return msg(false, "券码不存在");
                if (LocalDate.parse(str(v, "date_end")).isBefore(LocalDate.now())) return msg(false, "代金券已过期");
                for (JsonElement e : u.getAsJsonArray("coupons"))
                    if (str(e.getAsJsonObject(), "vcid").equals(str(v, "vcid"))) return msg(false, "代金券已领取");
                JsonObject o = new JsonObject();
                o.addProperty("vcid", str(v, "vcid"));
                o.addProperty("used", false);
                u.getAsJsonArray("coupons").add(o);
                return msg(true, "boundSuccess");
            }
            case "/pet/user/voucherSplitList.app":
            case "/pet/user/vouUseSplitList.app": {
                boolean use = path.contains("Use");
                int t = (int) num(p.get("type"));
                List<JsonObject> l = new ArrayList<>();
                if (u != null) for (JsonElement e : u.getAsJsonArray("coupons")) {
                    JsonObject o = coupon(e.getAsJsonObject());
                    int ct = o.get("type").getAsInt();
                    if (!use || o.get("state").getAsInt() == 0 && (ct == t || ct == t + 5 || ct == 5 || ct == 10)
                            && (ct > 5 || num(p.get("price")) >= o.get("use_price").getAsDouble())) l.add(o);
                }
                return page(l, p.get("start"));
            }

            // collars
            case "/pet/collars/checkClid.app":
                return u != null && u.get("clid").isJsonPrimitive() ? msg(true, str(u, "clid")) : msg(false, "clid not exist");
            case "/pet/user/boundCl.app":
                if (c == null) return msg(false, "clid not exist");
                if (u == null) return msg(false, "user not exist");
                for (JsonElement e : list("users"))
                    if (str(e.getAsJsonObject(), "clid").equals(str(c, "clid"))) e.getAsJsonObject().add("clid", JsonNull.INSTANCE);
                u.addProperty("clid", str(c, "clid"));
                return msg(true, "updateSuccess");
            case "/pet/user/unboundCl.app":
                if (c == null) return msg(false, "clid not exist");
                if (u == null || !str(u, "clid").equals(str(c, "clid"))) return msg(false, "clid not bounded");
                u.add("clid", JsonNull.INSTANCE);
                return msg(true, "updateSuccess");
            case "/pet/collars/getInfo.app":
                return c == null ? null : collarData(c, LocalDate.parse(p.get("date")));
            case "/pet/collars/getPower.app":
                return c == null ? msg(false, "clid not exist") : pick(c, "power");
            case "/pet/collars/getLocation.app":
                return c == null ? msg(false, "clid not exist") : pick(c, "latitude", "longitude");
            case "/pet/collars/getClPhone.app":
                return c == null ? msg(false, "clid not exist") : pick(c, "phone");
            case "/pet/collars/stopSearch.app":
                return c == null ? msg(false, "clid not exist") : msg(true, "stopSuccess");
            default:
                return null;
        }
    }

    // state helpers

    private JsonArray list(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    private JsonObject find(String list, String key, String value) {
        if (value.isEmpty()) return null;
        for (JsonElement e : list(list))
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.add(k, from.get(k));
        return to;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        return copy(from, new JsonObject(), keys);
    }

    private static JsonObject msg(boolean result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o;
    }

    // an empty list answers an empty body
    private static JsonElement empty(Iterable<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a.size() == 0 ? null : a;
    }

    private static JsonArray page(Iterable<? extends JsonElement> list, String start) {
        int s = Math.max(1, (int) num(start)), i = 0;
        JsonArray a = new JsonArray();
        for (JsonElement e : list) if (i++ / PAGE == s - 1) a.add(e);
        return a;
    }

    private boolean code(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private String newUser(String phone, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("userid", uuid());
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("username", "");
        u.addProperty("mainpic", "");
        u.addProperty("species", 0);
        u.addProperty("breed", "");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.add("clid", JsonNull.INSTANCE);
        u.add("cbList", new JsonArray());
        u.add("coupons", new JsonArray());
        list("users").add(u);
        return str(u, "userid");
    }

    private static JsonObject login(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("data", u.get("clid"));
        o.addProperty("userid", str(u, "userid"));
        return o;
    }

    // stores Base64 pictures under /<folder>/, gives the three stored paths ("" when none)
    private JsonArray pics(Map<String, String> p, String folder) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= 3; i++) a.add(store(p.get("pic" + i), folder));
        return a;
    }

    private String store(String base64, String folder) {
        if (base64.isEmpty()) return "";
        byte[] b = Base64.getMimeDecoder().decode(base64);
        String path = "/" + folder + "/" + uuid() + (b.length > 0 && (b[0] & 0xff) == 0xff ? ".jpg" : ".png");
        uploads.put(path, b);
        return path;
    }

    // hospitals

    private JsonObject area(JsonObject h) {
        for (JsonElement c : list("cities"))
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("areas"))
                if (str(a.getAsJsonObject(), "areaid").equals(str(h, "areaid"))) return area(a, c);
        return null;
    }

    private static JsonObject area(JsonElement area, JsonElement city) {
        JsonObject o = pick(area.getAsJsonObject(), "areaid", "areaname");
        return copy(city.getAsJsonObject(), o, "cityname", "provincename");
    }

    private static boolean sameCity(String a, String b) {
        return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    private static float score(JsonObject h) {
        JsonArray cs = h.getAsJsonArray("comments");
        double sum = 0;
        for (JsonElement e : cs) sum += e.getAsJsonObject().get("score").getAsDouble();
        return cs.size() == 0 ? 0 : Math.round(sum / cs.size() * 10) / 10f;
    }

    private static JsonObject hospital(JsonObject h, Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : h.entrySet())
            if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        o.addProperty("score", score(h));
        if (!p.get("latitude").isEmpty() && !p.get("longitude").isEmpty()) {
            double la1 = Math.toRadians(num(p.get("latitude"))), la2 = Math.toRadians(h.get("latitude").getAsDouble());
            double dla = la2 - la1, dlo = Math.toRadians(h.get("longitude").getAsDouble() - num(p.get("longitude")));
            double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            o.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
        }
        return o;
    }

    // city/area/menu filters ("" = any), service {type, area name} filter, then sorted
    private List<JsonObject> hospitals(Map<String, String> p, String city, String areaid, String menuid, String sort, String[] service) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            if (!city.isEmpty() && !sameCity(str(h, "cityname"), city)) continue;
            if (!areaid.isEmpty() && !str(h, "areaid").equals(areaid)) continue;
            if (!menuid.isEmpty() && !menuid.equals("0") && menuSum(Collections.singletonList(h), menuid) == 0) continue;
            if (service != null && (h.has(service[0]) && h.get(service[0]).getAsInt() != 1
                    || !service[1].isEmpty() && !str(area(h), "areaname").equals(service[1]))) continue;
            l.add(hospital(h, p));
        }
        if (sort.equals("distance") && !p.get("latitude").isEmpty())
            l.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
        if (sort.equals("score")) l.sort(Comparator.comparingDouble((JsonObject o) -> o.get("score").getAsDouble()).reversed());
        return l;
    }

    private int menuSum(List<JsonObject> hs, String menuid) {
        int n = 0;
        for (JsonObject h : hs) {
            JsonObject seed = find("hospitals", "hpid", str(h, "hpid"));
            for (JsonElement m : seed.getAsJsonArray("menus"))
                if (m.getAsString().startsWith(menuid)) {
                    n++;
                    break;
                }
        }
        return n;
    }

    // bookings

    // date and time of a booking's "MM月dd日 <weekday> H:mm", in the year it was made (or the next)
    private static LocalDateTime when(JsonObject r) {
        Matcher m = Pattern.compile("(\\d{1,2})月(\\d{1,2})日.*?(\\d{1,2}):(\\d{2})").matcher(str(r, "time"));
        if (!m.find()) return null;
        LocalDate made = Instant.ofEpochMilli(r.get("crtime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
        try {
            LocalDate d = LocalDate.of(made.getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            // the year that puts the day nearest to when the booking was made
            if (d.isBefore(made.minusMonths(6))) d = d.plusYears(1);
            else if (d.isAfter(made.plusMonths(6))) d = d.minusYears(1);
            return d.atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // a booked service whose time has passed waits for its comment
    private static int state(JsonObject r) {
        int s = r.get("state").getAsInt();
        LocalDateTime w = when(r);
        return s == 1 && w != null && w.isBefore(LocalDateTime.now()) ? 2 : s;
    }

    private JsonObject reservation(JsonObject r) {
        JsonObject o = new JsonObject(), h = find("hospitals", "hpid", str(r, "hpid"));
        for (Map.Entry<String, JsonElement> e : r.entrySet()) o.add(e.getKey(), e.getValue());
        int type = r.get("type").getAsInt(), state = state(r);
        o.addProperty("state", state);
        o.addProperty("typename", type >= 1 && type <= 3 ? TYPENAMES[type - 1] : "");
        o.addProperty("hpname", h == null ? "" : str(h, "hpname"));
        o.addProperty("statename", state < STATENAMES.length ? STATENAMES[state] : "");
        o.addProperty("isreadname", r.get("isread").getAsInt() == 1 ? "已读" : "未读");
        o.addProperty("pet_sex_name", r.get("pet_sex").getAsInt() == 1 ? "公" : r.get("pet_sex").getAsInt() == 2 ? "母" : "");
        o.addProperty("species_name", r.get("species").getAsInt() == 1 ? "汪星人" : r.get("species").getAsInt() == 2 ? "喵星人" : "");
        o.addProperty("hppic", h == null ? "" : str(h, "mainpic"));
        return o;
    }

    // free slots of each offered service; busy slots from the bookings of the coming seven days, by weekday
    private JsonObject bookTime(JsonObject h) {
        JsonObject o = new JsonObject();
        String[] prefix = {"", "vc", "bath"};
        LocalDate today = LocalDate.now();
        for (int k = 0; k < 3; k++) {
            if (h.get(SERVICES[k]).getAsInt() != 1) continue;
            o.addProperty(prefix[k] + "freetime", str(h, "slots"));
            List<List<String>> busy = new ArrayList<>();
            for (int d = 0; d < 7; d++) busy.add(new ArrayList<String>());
            for (JsonElement e : list("reservations")) {
                JsonObject r = e.getAsJsonObject();
                LocalDateTime w = when(r);
                if (w == null || !str(r, "hpid").equals(str(h, "hpid")) || r.get("type").getAsInt() != k + 1 || r.get("state").getAsInt() == 4)
                    continue;
                long days = ChronoUnit.DAYS.between(today, w.toLocalDate());
                if (days >= 0 && days < 7)
                    busy.get(w.getDayOfWeek().getValue() - 1).add(w.getHour() + ":" + String.format("%02d", w.getMinute()));
            }
            for (int d = 0; d < 7; d++) o.addProperty(prefix[k] + "busytime" + (d + 1), String.join(",", busy.get(d)));
        }
        return o;
    }

    // a coupon of the user: 0 usable, 1 used, 2 expired
    private JsonObject coupon(JsonObject owned) {
        JsonObject v = find("coupons", "vcid", str(owned, "vcid")), o = pick(v, "vcid", "type", "price");
        o.addProperty("state", owned.get("used").getAsBoolean() ? 1 : LocalDate.parse(str(v, "date_end")).isBefore(LocalDate.now()) ? 2 : 0);
        return copy(v, o, "date_end", "use_price");
    }

    // collars: the seed's days repeat over the calendar; days after today have no data yet
    private static JsonObject collarData(JsonObject c, LocalDate date) {
        JsonArray days = c.getAsJsonArray("days");
        LocalDate today = LocalDate.now();
        JsonObject day = date.isAfter(today) ? null : days.get((int) Math.floorMod(date.toEpochDay(), (long) days.size())).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.add("sleep", day == null ? new JsonArray() : day.get("sleep"));
        JsonArray health = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            LocalDate d = date.minusDays(i);
            if (!d.isAfter(today)) health.add(days.get((int) Math.floorMod(d.toEpochDay(), (long) days.size())).getAsJsonObject().get("health"));
        }
        o.add("healthList", health);
        o.add("activity", day == null ? new JsonArray() : day.get("activity"));
        for (String k : new String[]{"normalActivityTime", "severeActivityTime", "lowSleepTime", "deepSleepTime", "health"})
            o.addProperty(k, day == null ? 0 : day.get(k).getAsInt());
        return o;
    }
}
