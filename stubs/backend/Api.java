// Stand-in for the app's backend server (not part of the app): every API path the app calls, answered
// in the {ret, msg, data} envelope from in-memory state seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

final class Api {

    interface H {
        JsonElement run(Q q);
    }

    /** One request: merged query/body parameters, the caller (null when logged out), an uploaded file. */
    static final class Q {
        final Map<String, String> p;
        JsonObject u;
        byte[] file;
        String fileName;
        String msg = "ok";

        Q(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        long l(String k, long def) {
            try {
                return (long) Double.parseDouble(s(k));
            } catch (RuntimeException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (RuntimeException e) {
                return Double.NaN;
            }
        }
    }

    static final class Fail extends RuntimeException {
        final int ret;
        final JsonElement data;

        Fail(int ret, String msg) {
            this(ret, msg, new JsonObject());
        }

        Fail(int ret, String msg, JsonElement data) {
            super(msg);
            this.ret = ret;
            this.data = data;
        }
    }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), YM = DateTimeFormatter.ofPattern("yyyyMM"),
            HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final String[] LINE_KEYS = {"line_type", "main_line_type", "pre_sale_flag", "pre_sale_tip", "line_type_name", "line_card",
            "labels", "company_id", "company_name", "ticket_info"};
    static final String[] COLORS = {"#3BA1F7", "#F5A623", "#7ED321", "#BD10E0", "#F8525C", "#50E3C2", "#9B9B9B"};
    private static final String[] LOGIN_PREFIXES = {"/member/", "/order/", "/refund/", "/coupon/", "/chartered/", "/chat/",
            "/compensate/", "/member_evaluate/", "/tourism_line/", "/line/get_member_", "/share/"};
    private static final List<String> LOGIN_PATHS = Arrays.asList("/line/get_pre_sale_line_info", "/line/join_cus_line",
            "/line/get_request_open_detail", "/volunteer/verify");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final String base, web;
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(), sms = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Random rnd = new Random();
    private String lastCaptcha;

    Api(JsonObject seed) {
        db = seed;
        base = s(db, "base");
        web = s(db, "web");
        routes();
        for (JsonObject u : objs(db, "users")) {
            List<JsonObject> cs = objs(u, "coupons");
            u.add("coupons", new JsonArray());
            for (JsonObject c : cs) claim(u, template(s(c, "code")));
        }
        List<JsonObject> seeded = objs(db, "orders");
        db.add("orders", new JsonArray());
        for (JsonObject so : seeded) {
            JsonObject u = userById(l(so, "user_id")), ln = line(s(so, "line_code"));
            List<LocalDate> sale = saleDays(ln), days = new ArrayList<>();
            for (JsonElement k : arr(so, "days")) if (k.getAsInt() < sale.size()) days.add(sale.get(k.getAsInt()));
            for (JsonElement k : arr(so, "days_ago")) days.add(LocalDate.now().minusDays(k.getAsInt()));
            if (days.isEmpty()) continue;
            JsonObject o = place(u, ln, days, Math.max(1, i(so, "number")), 1, null, 0, "", s(u, "mobile"), "1");
            if (i(so, "pay_type") > 0) pay(u, o, i(so, "pay_type"));
        }
    }

    // ---- envelope ----

    synchronized String call(String path, Q q) {
        int ret = 0;
        JsonElement data;
        try {
            H h = routes.get(path);
            if (h == null) throw new Fail(404, "unknown api " + path);
            q.u = userById(l(obj(db, "tokens"), q.s("ddb_token")));
            if (q.u == null && needsLogin(path)) throw new Fail(8001, "please log in first");
            sweep();
            data = h.run(q);
        } catch (Fail f) {
            ret = f.ret;
            q.msg = f.getMessage();
            data = f.data;
        } catch (RuntimeException e) {
            e.printStackTrace();
            ret = 500;
            q.msg = "server error: " + e;
            data = new JsonObject();
        }
        JsonObject env = o("ret", ret, "msg", q.msg);
        env.add("data", data == null ? new JsonObject() : data);
        return gson.toJson(env);
    }

    static boolean needsLogin(String path) {
        if (path.equals("/order/get_insurance")) return false;
        for (String p : LOGIN_PREFIXES) if (path.startsWith(p)) return true;
        return LOGIN_PATHS.contains(path);
    }

    JsonObject state() {
        return db;
    }

    synchronized String captcha(String key) {
        String c = captchas.get(key);
        return c == null ? "0000" : c;
    }

    synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    synchronized String sms(String mobile) {
        return sms.get(mobile);
    }

    synchronized String user(String mobile) {
        JsonObject u = find(arr(db, "users"), "mobile", mobile);
        return u == null ? null : u.toString();
    }

    synchronized String state(String key) {
        return gson.toJson(db.get(key));
    }

    synchronized void state(String key, String json) {
        db.add(key, JsonParser.parseString(json));
    }

    synchronized byte[] avatar(String path) {
        return avatars.get(path);
    }

    /** Socket command 000004: where the bus of a line is now. */
    synchronized String socket(String tag, String body) {
        JsonObject ln = tag.equals("000004") ? lineById(l(JsonParser.parseString(body).getAsJsonObject(), "together_line_id")) : null;
        if (ln == null) return gson.toJson(o("ret", tag.equals("000004") ? 7001 : 1, "msg", "unknown line or command", "data", new JsonArray()));
        double[] b = bus(ln, LocalDate.now());
        return gson.toJson(o("ret", 0, "msg", "ok", "data", ja(Collections.singletonList(o("together_line_id", s(ln, "tog_line_id"),
                "lat", b[0], "lng", b[1], "bearing", b[2], "speed", b[3], "update_time", System.currentTimeMillis() / 1000)))));
    }

    /** The web page webapp=evaluate: stars for the driver of a ticket's trip; sent back with a score, it stores the rating. */
    synchronized String evaluatePage(Q q) {
        JsonObject so = null;
        for (JsonObject o : objs(db, "orders")) for (JsonObject x : objs(o, "subs")) if (s(x, "sub_order_number").equals(q.s("ticket_code"))) so = x;
        if (so == null) return "<p>No such ticket.</p>";
        if (q.i("score", 0) >= 1 && q.i("score", 0) <= 5) {
            so.addProperty("score", q.i("score", 0));
            so.addProperty("comment", q.s("comment"));
        }
        if (so.has("score")) return "<p>You rated the driver " + i(so, "score") + " of 5 stars. Thank you.</p>";
        StringBuilder b = new StringBuilder("<form><input type=\"hidden\" name=\"webapp\" value=\"evaluate\"><input type=\"hidden\" name=\"ticket_code\" value=\"")
                .append(s(so, "sub_order_number")).append("\"><p>Rate the driver:</p>");
        for (int k = 1; k <= 5; k++) b.append("<label><input type=\"radio\" name=\"score\" value=\"").append(k).append("\">").append(k).append("</label> ");
        return b.append("<p><textarea name=\"comment\"></textarea></p><button>Send</button></form>").toString();
    }

    /** For tests: lays a line's timetable so that it leaves the given minutes from now, and runs it every day. */
    synchronized void departIn(String lineCode, int minutes) {
        JsonObject ln = needLine(lineCode);
        long shift = ChronoUnit.SECONDS.between(time(ln, 0), LocalTime.now().plusMinutes(minutes).withNano(0));
        for (int k = stops(ln) - 1; k >= 0; k--) stop(ln, k).set(1, new JsonPrimitive(time(ln, k).plusSeconds(shift).format(HMS)));
        ln.addProperty("days", "daily");
    }

    private void r(String path, H h) {
        routes.put(path, h);
    }

    // ---- routes ----

    private void routes() {
        // A. auth
        r("/authentication/get_code", q -> {
            String key = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE), code = String.format("%04d", rnd.nextInt(10000));
            captchas.put(key, code);
            lastCaptcha = code;
            System.out.println("[backend] image code " + key + " = " + code);
            return o("image_url", base + "/authentication/code_image?key=" + key, "key", key);
        });
        r("/authentication/send_auth_msg", q -> {
            String want = captchas.get(q.s("key"));
            if (want == null || !want.equalsIgnoreCase(q.s("code"))) throw new Fail(1001, "wrong image code");
            if (q.s("mobile").isEmpty()) throw new Fail(1002, "mobile number missing");
            String code = String.format("%06d", rnd.nextInt(1000000));
            sms.put(q.s("mobile"), code);
            System.out.println("[backend] SMS to " + q.s("mobile") + ": code " + code);
            return new JsonObject();
        });
        r("/authentication/auth_verify", q -> {
            JsonObject u = smsUser(q);
            String t = login(u);
            return o("user_id", l(u, "user_id"), "mobile", s(u, "mobile"), "token", t, "is_wx_bind", i(u, "is_wx_bind"), "show_award", 0,
                    "award_title", "", "award_msg", "", "rongcloud_param", chatToken(u), "home", orEmpty(u, "home"), "company", orEmpty(u, "company"));
        });
        r("/authentication/logout", q -> {
            obj(db, "tokens").remove(q.s("ddb_token"));
            return new JsonObject();
        });
        r("/authentication/wx_login", q -> {
            JsonObject u = q.s("code").isEmpty() ? null : find(arr(db, "users"), "wx_openid", q.s("code"));
            if (u == null) throw new Fail(1003, "this WeChat account is not bound to a mobile number", o("avatar", "", "nickname", "WeChat user"));
            return wx(u, login(u));
        });
        r("/authentication/check_wx_bind", q -> {
            JsonObject u = find(arr(db, "users"), "mobile", q.s("mobile"));
            if (u != null && !s(u, "wx_openid").isEmpty() && !s(u, "wx_openid").equals(q.s("code")))
                throw new Fail(1007, "this mobile number is bound to another WeChat account");
            return new JsonObject();
        });
        r("/authentication/wx_bind_user", q -> {
            JsonObject u = smsUser(q);
            bindWx(u, q.s("code"));
            return wx(u, login(u));
        });
        r("/authentication/bind_wx_account", q -> {
            if (q.u == null) throw new Fail(8001, "please log in first");
            JsonObject other = q.s("code").isEmpty() ? null : find(arr(db, "users"), "wx_openid", q.s("code"));
            if (other != null && other != q.u) throw new Fail(1008, "this WeChat account is bound to another mobile number");
            bindWx(q.u, q.s("code"));
            return wx(q.u, q.s("ddb_token"));
        });

        // B. member
        r("/member/get_member_info", q -> o("id", l(q.u, "user_id"), "nickname", s(q.u, "nickname"), "avatar", s(q.u, "avatar"),
                "thumb_avatar", s(q.u, "thumb_avatar"), "mobileNumber", s(q.u, "mobile"), "sex", i(q.u, "sex"), "role", i(q.u, "role"),
                "is_wx_bind", i(q.u, "is_wx_bind")));
        r("/member/set_member_info", q -> {
            if (!q.s("nickname").isEmpty()) q.u.addProperty("nickname", q.s("nickname"));
            if (!q.s("sex").isEmpty()) q.u.addProperty("sex", q.i("sex", 0));
            if (!q.s("avatar").isEmpty() && !q.s("avatar").equals(s(q.u, "avatar"))) {
                q.u.addProperty("avatar", q.s("avatar"));
                q.u.addProperty("thumb_avatar", q.s("avatar"));
            }
            return new JsonObject();
        });
        r("/member/upload_avatar", q -> {
            if (q.file == null || q.file.length == 0) throw new Fail(1, "no image received");
            String path = "/avatar/" + l(q.u, "user_id") + "_" + next("avatar")
                    + (q.fileName != null && q.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            avatars.put(path, q.file);
            q.u.addProperty("avatar", base + path);
            q.u.addProperty("thumb_avatar", base + path + "?size=thumb");
            return o("avatar", s(q.u, "avatar"), "thumb_avatar", s(q.u, "thumb_avatar"));
        });
        r("/member/get_common_address", q -> o("has_customed", i(q.u, "has_customed"), "home", q.u.get("home"), "company", q.u.get("company")));
        r("/member/set_common_address_new", q -> {
            for (String k : new String[]{"home", "company"}) {
                double lat = q.d(k + "_lat");
                if (Double.isNaN(lat) || lat == 0) continue;
                q.u.add(k, o("title", q.s(k + "_title"), "address", q.s(k + "_title"), "lat", lat, "lng", q.d(k + "_lng"),
                        "city_code", q.s(k + "_city_code"), "start_time", hms(q.s(k + "_start_time"))));
            }
            q.u.addProperty("has_customed", q.i("is_custom", 0));
            if (q.i("is_custom", 0) == 1) propose(q.u);
            return new JsonObject();
        });
        r("/app/get_commuter_time", q -> {
            JsonArray a = new JsonArray();
            for (int t = 1; t <= 2; t++) {
                JsonObject ad = q.u == null ? null : q.u.getAsJsonObject(t == 1 ? "home" : "company");
                if (ad != null && !s(ad, "start_time").isEmpty()) a.add(o("type", t, "start_time", s(ad, "start_time")));
            }
            return o("commuter_time", a);
        });
        r("/member/get_passenger_list", q -> o("total_count", arr(q.u, "passengers").size(), "passenger_list", ja(page(objs(q.u, "passengers"), q))));
        r("/member/add_passenger", q -> {
            long id = next("passenger");
            arr(q.u, "passengers").add(o("id", id, "name", q.s("name"), "card", q.s("card"), "mobile", q.s("passenger_mobile")));
            return o("id", id);
        });
        r("/member/edit_passenger", q -> {
            JsonObject p = passenger(q);
            // the app sends only the changed fields, the others empty
            for (String[] f : new String[][]{{"name", "name"}, {"card", "card"}, {"mobile", "passenger_mobile"}})
                if (!q.s(f[1]).isEmpty()) p.addProperty(f[0], q.s(f[1]));
            return new JsonObject();
        });
        r("/member/delete_passenger", q -> {
            arr(q.u, "passengers").remove(passenger(q));
            return new JsonObject();
        });
        r("/volunteer/verify", q -> o("is_volunteer", i(q.u, "is_volunteer")));

        // C. lines
        r("/line/get_real_lines", q -> lineList(q, search(q, ln -> i(ln, "pre_sale_flag") == 0 && i(ln, "main_line_type") == 1)));
        r("/line/get_pre_sale_lines", q -> lineList(q, search(q, ln -> i(ln, "pre_sale_flag") == 1)));
        r("/line/get_site_real_lines", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ln : objs(db, "lines")) {
                for (int k = 0; k < stops(ln) - 1; k++)
                    if (stopType(ln, k) == 0 && l(stopSite(ln, k), "id") == q.l("site_id", 0)) {
                        r.add(item(ln, k, stops(ln) - 1));
                        break;
                    }
            }
            return lineList(q, r);
        });
        r("/line/get_site_list", q -> {
            double lat = q.d("on_site_lat"), lng = q.d("on_site_lng");
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject st : objs(db, "sites")) {
                if (km(lat, lng, d(st, "lat"), d(st, "lng")) > 5) continue;
                int n = 0;
                for (JsonObject ln : objs(db, "lines")) for (int k = 0; k < stops(ln); k++) if (l(stopSite(ln, k), "id") == l(st, "id")) n++;
                r.add(o("site_id", l(st, "id"), "site_name", s(st, "name"), "site_lng", d(st, "lng"), "site_lat", d(st, "lat"), "count", n));
            }
            r.sort(Comparator.comparingDouble(x -> km(lat, lng, d(x, "site_lat"), d(x, "site_lng"))));
            return o("site_list", ja(r));
        });
        r("/intercity/get_real_lines", q -> {
            LocalDate date = date(q.s("start_date"));
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ln : objs(db, "lines")) {
                if (i(ln, "main_line_type") != 2) continue;
                int a = stopIn(ln, q.s("start_city_code"), q.l("start_area_id", 0), 0, 0);
                int b = a < 0 ? -1 : q.s("end_city_code").isEmpty() ? stops(ln) - 1 : stopIn(ln, q.s("end_city_code"), q.l("end_area_id", 0), a + 1, 1);
                if (b < 0 || !inWindow(time(ln, a), q.s("min_start_time"), q.s("max_start_time"))) continue;
                LocalDate dd = date != null ? date : saleDays(ln).isEmpty() ? LocalDate.now() : saleDays(ln).get(0);
                if (date != null && !onSale(ln, date)) continue;
                JsonObject j = item(ln, a, b), day = day(ln, dd, q.u);
                j.addProperty("valid_seat", s(day, "valid_seat"));
                j.addProperty("ticket_status", s(day, "ticket_status"));
                r.add(j);
            }
            r.sort(Comparator.comparing(x -> s(x, "start_time")));
            return o("total_count", r.size(), "line_list", ja(page(r, q)), "on_area_list", areas(q.s("start_city_code")),
                    "off_area_list", areas(q.s("end_city_code")), "time_range", db.get("time_range"), "line_type", o("start_show_type", 1, "end_show_type", 1));
        });
        r("/intercity/get_search_condition", q -> {
            JsonArray cl = new JsonArray();
            for (JsonObject c : objs(db, "cities")) cl.add(o("city_code", s(c, "code"), "city_name", s(c, "name"), "area_list", arr(c, "areas")));
            return o("start_condition", o("show_type", 3, "city_list", cl), "end_condition", o("show_type", 3, "city_list", cl));
        });
        r("/intercity/get_ticket_calendar", q -> {
            JsonArray a = new JsonArray();
            for (int k = 0; k < 30; k++) {
                LocalDate dd = LocalDate.now().plusDays(k);
                boolean seats = false;
                for (JsonObject ln : objs(db, "lines")) {
                    if (i(ln, "main_line_type") != 2 || (q.i("line_type", 0) != 0 && q.i("line_type", 0) != i(ln, "line_type"))) continue;
                    int st = stopIn(ln, q.s("start_city_code"), q.l("start_area_id", 0), 0, 0);
                    if (st >= 0 && (q.s("end_city_code").isEmpty() || stopIn(ln, q.s("end_city_code"), q.l("end_area_id", 0), st + 1, 1) >= 0)
                            && onSale(ln, dd) && seats(ln, dd) > 0) seats = true;
                }
                a.add(o("date", dd.toString(), "status", seats ? 2 : 1));
            }
            return o("date_list", a);
        });
        r("/line/real_line_baseinfo", q -> {
            JsonObject ln = q.p.containsKey("together_line_id") ? lineById(q.l("together_line_id", 0)) : line(q.s("line_code"));
            if (ln == null) throw new Fail(7001, "this line does not exist");
            int a = stopIdx(ln, q.l("on_site_id", 0), 0), b = stopIdx(ln, q.l("off_site_id", 0), stops(ln) - 1);
            JsonObject j = item(ln, a, b > a ? b : stops(ln) - 1);
            LocalDate dd = date(q.s("start_date"));
            if (dd == null) dd = saleDays(ln).isEmpty() ? LocalDate.now() : saleDays(ln).get(0);
            JsonObject day = day(ln, dd, q.u);
            j.addProperty("promoter_flag", 0);
            if (!j.has("ticket_info")) j.add("ticket_info", new JsonArray());
            j.add("seat_number", o("valid_seat", i(day, "valid_seat"), "ticket_status", i(day, "ticket_status")));
            return j;
        });
        // the booking form by area line (with pre_sale) lists the days from today, the ticket calendars whole months
        r("/line/real_line_schedule_list", q -> schedule(needLine(q.s("line_code")), q.u, q.p.containsKey("pre_sale") ? LocalDate.now() : LocalDate.now().withDayOfMonth(1)));
        r("/line/get_line_route", q -> {
            JsonObject ln = needLine(q.s("line_code"));
            JsonArray sites = new JsonArray(), path = new JsonArray();
            for (int k = 0; k < stops(ln); k++) {
                JsonObject st = stopSite(ln, k);
                sites.add(o("id", l(st, "id"), "name", s(st, "name"), "lat", s(st, "lat"), "lng", s(st, "lng"), "type", stopType(ln, k),
                        "start_time", ts(ln, k), "site_time", ts(ln, k).substring(0, 5), "image_list", arr(st, "images")));
                path.add(o("id", l(st, "id"), "name", s(st, "name"), "lat", d(st, "lat"), "lng", d(st, "lng"), "type", stopType(ln, k)));
            }
            return o("virtual_map", i(ln, "virtual_map"), "site_info_list", sites, "path_info_list", path);
        });
        r("/line/get_line_config", q -> o("item_list", arr(obj(db, "line_config"), q.s("item_type"))));
        r("/order/get_insurance", q -> {
            JsonObject ln = lineById(q.l("together_line_id", 0));
            return o("insurance_flag", ln != null && i(ln, "insurance") == 1 ? 1 : 2, "insurance_info", obj(db, "insurance"));
        });
        r("/line/get_request_open_detail", q -> {
            if (!member(arr(needLine(q.s("line_code")), "open_requests"), l(q.u, "user_id"))) throw new Fail(1, "no request for an extra bus yet");
            return new JsonObject();
        });
        r("/line/get_pre_sale_line_info", q -> {
            JsonObject o = myOrder(q);
            return pline(line(s(o, "line_code")), i(o, "on_idx"), i(o, "off_idx"));
        });
        r("/line/get_member_pre_sale_lines", q -> {
            Map<String, JsonObject> r = new LinkedHashMap<>();
            for (JsonObject o : myOrders(q.u)) {
                JsonObject ln = line(s(o, "line_code"));
                if (i(ln, "pre_sale_flag") == 1 && i(o, "status") == 1) r.put(s(ln, "line_code"), pline(ln, i(o, "on_idx"), i(o, "off_idx")));
            }
            return o("total_count", r.size(), "line_list", ja(page(new ArrayList<>(r.values()), q)));
        });
        r("/line/get_cus_lines", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : objs(db, "custom_lines")) {
                if (near(q.d("on_site_lat"), q.d("on_site_lng"), c, "on") && near(q.d("off_site_lat"), q.d("off_site_lng"), c, "off")
                        && inWindow(LocalTime.parse(s(c, "start_time")), q.s("min_start_time"), q.s("max_start_time")))
                    r.add(cus(c, q.u));
            }
            return o("total_count", r.size(), "line_list", ja(page(r, q)));
        });
        r("/line/join_cus_line", q -> {
            JsonObject c = find(arr(db, "custom_lines"), "line_id", q.l("line_id", 0));
            if (c == null) throw new Fail(1305, "this line does not exist");
            if (i(c, "open_status") == 1) throw new Fail(1304, "this line has already started");
            if (member(arr(c, "members"), l(q.u, "user_id"))) throw new Fail(1303, "you have already signed up for this line");
            arr(c, "members").add(l(q.u, "user_id"));
            return new JsonObject();
        });
        r("/line/get_member_cus_lines", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : objs(db, "custom_lines"))
                if (member(arr(c, "members"), l(q.u, "user_id")) && i(c, "open_status") == (q.s("line_type").equals("2") ? 1 : 0)) r.add(cus(c, q.u));
            return o("total_count", r.size(), "line_list", ja(page(r, q)));
        });
        r("/home/get_line_recommend", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ln : objs(db, "lines"))
                if (i(ln, "main_line_type") == 1 && i(ln, "pre_sale_flag") == 0 && inCity(ln, q.s("city_code"))) r.add(item(ln, 0, stops(ln) - 1));
            double lat = q.d("lat"), lng = q.d("lng");
            if (!Double.isNaN(lat) && lat != 0) r.sort(Comparator.comparingDouble(x -> km(lat, lng, d(x, "on_site_lat"), d(x, "on_site_lng"))));
            return o("rows", ja(r.subList(0, Math.min(5, r.size()))));
        });
        r("/home/get_school_recommend_line", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ln : objs(db, "lines")) if (i(ln, "school") == 1 && inCity(ln, q.s("city_code"))) r.add(item(ln, 0, stops(ln) - 1));
            return o("is_more", 0, "rows", ja(r));
        });
        r("/home/get_custom_business_list", q -> o("is_more", 0, "rows", ja(filter(objs(db, "business"),
                b -> cityOk(b, q.s("city_code")) && s(b, "line_type").equals(q.s("line_type"))))));
        r("/line/get_company_lines_info", q -> {
            long cid = q.u == null ? 0 : l(q.u, "company_id");
            JsonObject co = cid == 0 ? null : find(arr(db, "companies"), "id", cid);
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject ln : objs(db, "lines")) if (co != null && l(ln, "company_id") == cid) lines.add(item(ln, 0, stops(ln) - 1));
            return o("company_name", co == null ? "" : s(co, "name"), "is_company_employee", co == null ? 0 : 1,
                    "person_balance", co == null ? 0 : i(q.u, "company_balance"), "ticket_limit", co == null ? 0 : i(q.u, "ticket_limit"),
                    "total_status", co == null ? 0 : 1, "line_list", ja(lines), "company_list", ja(filter(objs(db, "companies"), c -> cityOk(c, q.s("city_code")))));
        });

        // D. tickets, trips, compensation
        r("/member/get_current_tickets", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject[] t : tickets(q.u)) if (!LocalDate.parse(s(t[1], "start_date")).isBefore(LocalDate.now())) a.add(ticket(t[0], t[1]));
            return o("ticket_list", a);
        });
        r("/member/get_current_valid_lines", q -> {
            Map<String, JsonObject> r = new LinkedHashMap<>();
            for (JsonObject[] t : tickets(q.u)) {
                JsonObject o = t[0], ln = line(s(o, "line_code"));
                LocalDate dd = LocalDate.parse(s(t[1], "start_date"));
                int a = i(o, "on_idx"), b = i(o, "off_idx");
                String key = s(ln, "line_code") + dd;
                if (r.containsKey(key) || LocalDateTime.now().isAfter(dd.atTime(time(ln, b)).plusHours(1))) continue;
                JsonObject j = item(ln, a, b);
                for (Object[] kv : new Object[][]{{"car_number", s(ln, "car_number")}, {"start_date", dd.toString()},
                        {"chat_open_time", dd.atTime(time(ln, a)).minusMinutes(30).format(DT)}, {"chat_close_time", dd.atTime(time(ln, b)).plusMinutes(30).format(DT)},
                        {"mileage", d(j, "distance")}, {"order_number", s(o, "order_number")}, {"line_status", "0"}, {"line_status_desc", ""},
                        {"line_status_ext", ""}, {"driver_mobile", s(ln, "driver_mobile")}, {"like_number", 0}, {"like", 0}, {"game_config", o("url", "")}})
                    put(j, (String) kv[0], kv[1]);
                if (ln.has("notice")) j.add("notice", ln.get("notice"));
                r.put(key, j);
            }
            return o("line_list", ja(r.values()));
        });
        r("/member/get_day_tickets", q -> {
            List<JsonObject> r = new ArrayList<>();
            Set<String> days = new HashSet<>();
            for (JsonObject[] t : tickets(q.u)) {
                String dd = s(t[1], "start_date");
                if (dd.compareTo(q.s("start_date")) < 0 || dd.compareTo(q.s("end_date")) > 0) continue;
                JsonObject ln = line(s(t[0], "line_code")), j = item(ln, i(t[0], "on_idx"), i(t[0], "off_idx"));
                for (Object[] kv : new Object[][]{{"car_number", s(ln, "car_number")}, {"start_date", dd}, {"Is_tip_ticket", 0},
                        {"status", i(t[1], "is_checked")}, {"order_number", s(t[0], "order_number")}, {"ticket_code", s(t[1], "sub_order_number")}})
                    put(j, (String) kv[0], kv[1]);
                r.add(j);
                days.add(dd);
            }
            return o("total_count", r.size(), "total_day", days.size(), "ticket_list", ja(page(r, q)));
        });
        r("/member/get_ticket_count", q -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (JsonObject[] t : tickets(q.u)) n.merge(s(t[1], "start_date"), 1, Integer::sum);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Integer> e : n.entrySet()) a.add(o("date", e.getKey(), "ticket_count", e.getValue()));
            return o("day_list", a);
        });
        r("/member/get_ticket", q -> {
            JsonObject[] t = myTicket(q.u, q.s("ticket_code"));
            return t == null ? new JsonObject() : o("ticket", ticket(t[0], t[1]));
        });
        r("/member/check_ticket", q -> {
            JsonObject[] t = myTicket(q.u, q.s("ticket_code"));
            if (t == null) throw new Fail(1, "ticket not found");
            t[1].addProperty("is_checked", "1");
            return new JsonObject();
        });
        r("/line/get_line_trip", q -> {
            JsonObject ln = q.l("tog_line_id", 0) != 0 ? lineById(q.l("tog_line_id", 0)) : line(q.s("line_code"));
            if (ln == null) throw new Fail(7001, "this line does not exist");
            LocalDate dd = date(q.s("start_date"));
            if (dd == null) dd = LocalDate.now();
            double[] b = bus(ln, dd);
            int board = 0;
            if (q.u != null) for (JsonObject[] t : tickets(q.u))
                if (s(t[0], "line_code").equals(s(ln, "line_code")) && s(t[1], "start_date").equals(dd.toString()) && i(t[1], "is_checked") == 1) board = 1;
            return o("trip_info", o("line_code", s(ln, "line_code"), "car_status", (int) b[4], "car_number", s(ln, "car_number"), "board_status", board,
                    "start_time", ts(ln, 0), "end_time", ts(ln, stops(ln) - 1), "lat", b[0], "lng", b[1], "bearing", b[2],
                    "driver_id", l(ln, "driver_id"), "last_time", now()));
        });
        r("/member/get_user_guide", q -> o("msg_list", new JsonArray()));
        r("/member_evaluate/evaluate_detail", q -> {
            JsonObject[] t = myTicket(q.u, q.s("ticket_code"));
            if (t == null) throw new Fail(1, "ticket not found");
            JsonObject ln = line(s(t[0], "line_code"));
            boolean done = LocalDateTime.now().isAfter(LocalDate.parse(s(t[1], "start_date")).atTime(time(ln, i(t[0], "off_idx"))));
            return o("is_open_evaluate", done ? 1 : 0, "is_evaluated", t[1].has("score") ? 2 : 1);
        });
        r("/compensate/get_compensate_desc", q -> obj(db, "compensate_desc"));
        r("/compensate/submit_compensate", q -> {
            claimable(q);
            if (compensation(q) != null) throw new Fail(1, "you have already applied for this trip");
            JsonArray opt = new JsonArray();
            opt.add(o("opt_time", System.currentTimeMillis(), "opt_detail", "Application submitted: " + dec(q.s("comments"))));
            arr(db, "compensations").add(o("order_number", q.s("order_number"), "start_date", q.s("start_date"), "status", 1,
                    "status_desc", "Submitted, under review", "real_amount", "", "reject_reason", "", "opt_info", opt));
            return new JsonObject();
        });
        r("/compensate/get_compensate", q -> {
            JsonObject c = compensation(q);
            if (c == null) throw new Fail(10010107, "no compensation application for this trip");
            return c;
        });
        r("/compensate/can_show_compensate", q -> {
            claimable(q);
            return o("status", 0, "status_desc", "", "real_amount", "", "reject_reason", "", "opt_info", new JsonArray());
        });

        // E. orders, payment, refund
        r("/order/get_unpay_orders", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : myOrders(q.u))
                if (i(o, "status") == 0 && (q.s("line_code").isEmpty() || s(o, "line_code").equals(q.s("line_code")))) a.add(o("order_number", s(o, "order_number")));
            return o("order_list", a);
        });
        r("/coupon/get_recommend_coupon", q -> {
            JsonObject ln = line(q.s("line_code"));
            double amount = ln == null ? 0 : quote(ln, q);
            JsonObject best = null;
            for (JsonObject c : objs(q.u, "coupons"))
                if (ln != null && usable(c, ln, amount) && (best == null || d(template(s(c, "code")), "price") > d(template(s(best, "code")), "price"))) best = c;
            if (best == null) return o("type", "0", "desc", "No coupon available");
            return o("type", "1", "desc", s(template(s(best, "code")), "title"), "coupon_data", coupon(best, ln, amount));
        });
        r("/order/submit_order", q -> {
            JsonObject ln = line(q.s("line_code"));
            if (ln == null) throw new Fail(1603, "this line is not on sale");
            String model = q.s("ticket_model").equals("2") ? "2" : "1";
            int n = Math.max(1, q.i("number", 1));
            List<LocalDate> days = days(ln, q.s("date_str"), model, q.u);
            if (days.isEmpty()) throw new Fail(1603, "no bookable day chosen");
            for (LocalDate dd : days) if (!onSale(ln, dd) || seats(ln, dd) < n) throw new Fail(1603, dd + " is sold out or not on sale");
            for (JsonObject o : myOrders(q.u))
                if (i(o, "status") == 0 && s(o, "line_code").equals(s(ln, "line_code"))) throw new Fail(1606, "please pay or cancel your unpaid order first");
            double f = model.equals("2") ? factor(ln) : 1, total = 0;
            for (LocalDate dd : days) total += r2(d(ln, "discount_price") * f) * n;
            JsonObject c = null;
            if (q.l("coupon_id", 0) != 0 && ((c = find(arr(q.u, "coupons"), "coupon_id", q.l("coupon_id", 0))) == null || !usable(c, ln, r2(total))))
                throw new Fail(1604, "this coupon cannot be used for this order");
            String pids = q.s("insurance_member_list");
            int ins = q.i("insurance_flag", 2) == 1 ? i(obj(db, "insurance"), "price") * (pids.isEmpty() ? n : pids.split(",").length) * days.size() : 0;
            return payData(place(q.u, ln, days, n, f, c, ins, pids, q.s("contact_mobile"), model));
        });
        r("/order/get_pay_type", q -> {
            JsonObject o = myOrder(q);
            int c = cents(d(o, "real_price"));
            List<JsonObject> a = new ArrayList<>();
            a.add(payType(7, "钱包支付", i(q.u, "balance") >= c, "余额" + yuan(i(q.u, "balance")) + "元"));
            if (l(q.u, "company_id") != 0)
                a.add(payType(5, "企业支付", i(q.u, "company_balance") >= c, "企业账户余额" + yuan(i(q.u, "company_balance")) + "元"));
            a.add(payType(1, "微信支付", true, ""));
            a.add(payType(2, "支付宝支付", true, ""));
            for (JsonObject t : a)
                if (i(t, "status") == 1) {
                    t.addProperty("recommend", 1);
                    t.addProperty("selected", 1);
                    break;
                }
            return o("pay_type_list", ja(a));
        });
        r("/order/pay_order", q -> {
            JsonObject o = myOrder(q);
            if (i(o, "status") != 0) throw new Fail(1702, "this order cannot be paid", payData(o));
            int t = q.i("pay_type", -1);
            try {
                pay(q.u, o, t);
            } catch (Fail f) {
                throw new Fail(f.ret, f.getMessage(), payData(o));
            }
            JsonObject d = payData(o);
            if (i(o, "status") == 0) d.add("pay_order_info", sdkPayInfo(s(o, "order_number")));
            return d;
        });
        r("/order/pay_confirm", q -> {
            JsonObject o = myOrder(q);
            return confirm(s(o, "order_number"), i(o, "status") == 1, i(line(s(o, "line_code")), "line_type"), successUrl(o));
        });
        r("/order/get_member_orders", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : myOrders(q.u)) if (i(line(s(o, "line_code")), "main_line_type") != 3) r.add(detail(o));
            Collections.reverse(r);
            return o("total_count", String.valueOf(r.size()), "cur_page_index", q.s("page_index"), "cur_page_size", q.s("page_size"), "order_list", ja(page(r, q)));
        });
        r("/order/order_detail", q -> o("order_info", detail(myOrder(q))));
        r("/order/cancel_order", q -> {
            JsonObject o = myOrder(q);
            if (i(o, "status") != 0) throw new Fail(1702, "only unpaid orders can be cancelled");
            close(o, 2);
            return o("order_info", detail(o));
        });
        r("/refund/get_refund_amount", q -> {
            JsonArray fail = new JsonArray();
            JsonObject o = myOrder(q);
            int amount = refundAmount(o, refundable(o, q, fail));
            q.msg = "Refund of " + yuan(amount) + " yuan";
            return o("refund_amount", amount, "fail_info_list", fail);
        });
        r("/refund/submit_refund_order", q -> {
            JsonArray fail = new JsonArray();
            JsonObject o = myOrder(q), ln = line(s(o, "line_code"));
            List<JsonObject> subs = refundable(o, q, fail);
            int amount = refundAmount(o, subs);
            JsonArray list = new JsonArray();
            for (JsonObject so : subs) {
                so.addProperty("refund_status", "1");
                sell(ln, LocalDate.parse(s(so, "start_date")), -1);
                list.add(o("start_date", s(so, "start_date"), "sub_order_number", s(so, "sub_order_number")));
            }
            o.addProperty("is_refund", "1");
            boolean all = true;
            for (JsonObject so : objs(o, "subs")) all &= s(so, "refund_status").equals("1");
            if (all) o.addProperty("status", 2);
            if (i(o, "pay_type") == 5) q.u.addProperty("company_balance", i(q.u, "company_balance") + amount);
            else if (amount > 0) credit(q.u, amount, "Refund for order " + s(o, "order_number"));
            String rn = "R" + s(o, "order_number") + "-" + next("refund"), t = now();
            arr(db, "refunds").add(o("refund_order_number", rn, "order_number", s(o, "order_number"), "create_time", t, "item_num", String.valueOf(subs.size()),
                    "price", String.valueOf(yuan(amount)), "refund_amount", String.valueOf(amount), "status", "8", "custom_approve_time", t,
                    "finance_approve_time", t, "apply_refund_time", t, "refund_result_time", t, "pay_type", s(o, "pay_type"), "refund_sub_order_list", list));
            addMsg(l(q.u, "user_id"), "Refund done", yuan(amount) + " yuan refunded for order " + s(o, "order_number"));
            q.msg = "Refund submitted";
            return o("order_number", s(o, "order_number"), "refund_number", rn, "refund_amount", String.valueOf(amount), "fail_info_list", fail);
        });
        r("/refund/get_refund_list", q -> {
            String no = s(myOrder(q), "order_number");
            return o("refund_order_list", ja(filter(objs(db, "refunds"), x -> s(x, "order_number").equals(no))));
        });
        r("/tourism_line/get_order_list", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : myOrders(q.u)) {
                JsonObject ln = line(s(o, "line_code"));
                if (i(ln, "main_line_type") != 3) continue;
                r.add(0, o("order_number", s(o, "order_number"), "status", s(o, "status"), "tog_line_id", s(ln, "tog_line_id"),
                        "tourism_name", s(ln, "line_type_name") + " " + lineName(ln), "start_date", s(objs(o, "subs").get(0), "start_date"),
                        "start_time", ts(ln, i(o, "on_idx")), "pay_end_time", s(o, "pay_end_time"), "ticket_count", String.valueOf(arr(o, "subs").size()),
                        "refund_flag", i(o, "is_refund"), "pay_amount", cents(d(o, "real_price"))));
            }
            return o("total_count", String.valueOf(r.size()), "cur_page_index", q.s("page_index"), "cur_page_size", q.s("page_size"), "order_list", ja(page(r, q)));
        });

        // F. coupons and wallet
        r("/coupon/get_member_coupons", q -> couponList(q, objs(q.u, "coupons"), c -> status(c) == 0, null, 0));
        r("/coupon/get_member_unvalid_coupons", q -> couponList(q, objs(q.u, "coupons"), c -> status(c) != 0, null, 0));
        r("/coupon/get_valid_coupons", q -> {
            JsonObject ln = needLine(q.s("line_code"));
            double amount = quote(ln, q);
            List<JsonObject> cs = objs(q.u, "coupons");
            cs.sort(Comparator.comparing(c -> usable(c, ln, amount) ? 0 : 1));
            return couponList(q, cs, c -> status(c) == 0, ln, amount);
        });
        r("/coupon/claim_coupon", q -> {
            JsonObject t = template(q.s("invite_code"));
            if (t == null) throw new Fail(1, "invalid coupon code");
            if (find(arr(q.u, "coupons"), "code", s(t, "code")) != null) throw new Fail(1, "you have already claimed this coupon");
            return o("coupon_list", ja(Collections.singletonList(coupon(claim(q.u, t), null, 0))));
        });
        r("/member/my_wallet", q -> {
            int c = 0;
            for (JsonObject x : objs(q.u, "coupons")) if (status(x) == 0) c += cents(d(template(s(x, "code")), "price"));
            return o("invitation_code", s(q.u, "invitation_code"), "balance", i(q.u, "balance"), "income", i(q.u, "income"), "coupon", c,
                    "description", "The balance pays for tickets; refunds are credited to it.");
        });
        r("/member/my_wallet_flow", q -> {
            List<JsonObject> r = objs(q.u, "wallet_log");
            Collections.reverse(r);
            return o("total_count", r.size(), "log_list", ja(page(r, q)));
        });
        r("/member/my_income_flow", q -> o("log_list", ja(page(filter(objs(q.u, "income_log"),
                x -> q.s("status").isEmpty() || s(x, "status").equals(q.s("status"))), q))));
        r("/member/my_coupon_income_flow", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : objs(q.u, "coupons"))
                r.add(0, o("id", l(c, "coupon_id"), "type", "1", "message", "Coupon claimed: " + s(template(s(c, "code")), "title"), "create_time", s(c, "claim_time")));
            return o("log_list", ja(page(r, q)));
        });

        // G. messages and red dots
        r("/member/get_member_message_list", q -> {
            // newest first, 20 a page; the app reads msg_list[0] as the newest and pages on with the oldest id it got
            long last = q.l("last_msg_id", 0), min = last;
            List<JsonObject> ms = messages(q.u);
            Collections.reverse(ms);
            JsonArray a = new JsonArray();
            for (JsonObject m : ms)
                if ((last == 0 || l(m, "msg_id") < last) && a.size() < 20) {
                    a.add(m);
                    min = l(m, "msg_id");
                }
            return o("last_msg_id", min, "msg_list", a);
        });
        r("/member/get_counts", q -> {
            int n = 0;
            for (JsonObject m : messages(q.u)) if (l(m, "msg_id") > l(obj(q.u, "seen"), q.s("type"))) n++;
            return o("type", q.i("type", 1), "count", n);
        });
        r("/member/clean_counts", q -> {
            long max = 0;
            for (JsonObject m : messages(q.u)) max = Math.max(max, l(m, "msg_id"));
            obj(q.u, "seen").addProperty(q.s("type"), max);
            return o("type", q.i("type", 1), "count", 0);
        });

        // H. city and app config
        r("/app/get_common_data", q -> obj(db, "common"));
        r("/app/hot_city_list", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(db, "cities")) a.add(o("is_open", s(c, "is_open"), "page_url", s(c, "page_url"), "code", s(c, "code"), "name", s(c, "name")));
            return o("city_list", a);
        });
        r("/home/get_index_menu", q -> obj(db, "menus").has(q.s("city_code")) ? arr(obj(db, "menus"), q.s("city_code")) : arr(obj(db, "menus"), "default"));
        r("/member_update/check_update", q -> {
            JsonObject v = obj(db, "version");
            boolean up = compareVersion(s(v, "latest"), q.s("version")) > 0;
            return o("update", up ? 1 : 0, "version", s(v, "latest"), "url", up ? s(v, "url") : "", "update_msg", up ? s(v, "update_msg") : "", "force", up ? i(v, "force") : 0);
        });
        r("/member_update/check_patch", q -> {
            JsonObject p = obj(db, "patch");
            boolean up = !s(p, "url").isEmpty() && s(p, "for_version").equals(q.s("version"));
            // the download keeps the URL's file name, and the app looks for its patch as dadabus_<name>.apatch
            String url = s(p, "url").replaceFirst("[^/]*$", "dadabus_" + s(p, "name") + ".apatch");
            // a withdrawn patch (no url) keeps its name, by which the app removes its file
            return o("update", up ? 1 : 0, "name", s(p, "name"), "url", up ? url : "");
        });
        r("/app/first_opened", q -> {
            arr(db, "devices").add(o("device_id", q.s("device_id"), "device_uuid", q.s("device_uuid"), "time", now()));
            return new JsonObject();
        });

        // I. ads, home content, play catalogue
        r("/app/get_ad", q -> o("ad_list", ja(ads(q.s("type"), q.s("city_code")))));
        r("/ad_statistic/show", q -> countAd(q, "shows"));
        r("/ad_statistic/click", q -> countAd(q, "clicks"));
        r("/app/get_activity_ad", q -> o("activity_list", ja(filter(objs(db, "activity_ads"), a -> cityOk(a, q.s("city_code"))))));
        r("/home/get_recommend_activity", q -> {
            List<JsonObject> r = products(q.s("city_code"), 0);
            double lat = q.d("destination_lat"), lng = q.d("destination_lng");
            if (!Double.isNaN(lat) && lat != 0) r.sort(Comparator.comparingDouble(p -> km(lat, lng, d(p, "lat"), d(p, "lng"))));
            return o("rows", ja(r.subList(0, Math.min(3, r.size()))));
        });
        r("/home/get_info_flow", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject p : products(q.s("city_code"), 0)) {
                for (Object[] kv : new Object[][]{{"target_url", web + "/common/load?webapp=travel_details&id=" + s(p, "id")}, {"image_url", s(p, "banner")},
                        {"open_type", 1}, {"width", 750}, {"height", 400}, {"obj_type", 1}})
                    put(p, (String) kv[0], kv[1]);
                r.add(p);
            }
            for (JsonObject a : ads("flow", q.s("city_code"))) {
                JsonObject j = a.deepCopy();
                j.addProperty("obj_type", 2);
                r.add(j);
            }
            q.p.put("page_size", "10");
            return o("cur_page_index", q.i("page_index", 1), "info_list", ja(page(r, q)));
        });
        r("/home/get_home_recommend_column", q -> obj(db, "home_column"));
        r("/party/get_city_list", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(db, "cities")) if (!products(s(c, "code"), 0).isEmpty()) a.add(o("name", s(c, "name"), "code", s(c, "code")));
            return a;
        });
        r("/party/get_category_list", q -> o("rows", ja(filter(objs(db, "categories"), c -> !products(q.s("city_code"), l(c, "id")).isEmpty()))));
        r("/party/get_product_list", q -> {
            List<JsonObject> r = products(q.s("city_code"), q.l("category_id", 0));
            return o("total_count", r.size(), "cur_page_index", q.i("page_index", 1), "page_size", q.i("page_size", 20), "rows", ja(page(r, q)));
        });
        r("/party/get_party_ad", q -> o("ad_list", ja(ads("13", q.s("activity_city")))));
        r("/party/get_topic_list", q -> o("rows", ja(filter(objs(db, "topics"), t -> cityOk(t, q.s("city_code"))))));

        // J. car rental
        r("/chartered/submit_order", q -> {
            String id = "C" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + next("car");
            JsonObject c = o("order_id", id, "user_id", l(q.u, "user_id"), "order_type", 1, "status", 1, "status_name", "待报价", "create_time", now(),
                    "start_city_name", cityName(q.s("start_city_code")), "end_city_name", cityName(q.s("end_city_code")), "car_count", q.i("car_count", 1),
                    "coupon_use_amount", 0, "remark", "", "pay_type", 0, "pay_end_time", "", "advance_pay_end_time", "", "final_pay_end_time", "",
                    "pay_time", "", "refund_status", 0, "last_refund_time", "", "pay_status", 0, "prepay_id", "", "scheduling_list", new JsonArray());
            for (String k : new String[]{"trip_type", "start_time", "end_time", "start_city_code", "start_lat", "start_lng", "start_place_detail", "end_city_code",
                    "end_lat", "end_lng", "end_place_detail", "passenger_count", "user_comments", "contact_mobile", "contact_name"})
                c.addProperty(k, q.s(k));
            if (q.s("end_time").isEmpty()) c.addProperty("end_time", q.s("start_time"));
            for (String k : new String[]{"advance_real_amount", "real_amount", "advance_amount", "amount", "final_amount", "total_amount", "refund_total_amount"})
                c.addProperty(k, 0);
            c.add("invoice", o("is_apply_invoice", q.s("is_apply_invoice"), "invoice_title", q.s("invoice_title"), "province", q.s("province"),
                    "city", q.s("city"), "area", q.s("area"), "address", q.s("address")));
            arr(db, "car_orders").add(c);
            return o("order_id", id);
        });
        r("/chartered/member_order_list", q -> {
            List<JsonObject> r = filter(objs(db, "car_orders"), c -> l(c, "user_id") == l(q.u, "user_id"));
            Collections.reverse(r);
            return o("total_count", r.size(), "order_list", ja(page(r, q)));
        });
        r("/chartered/pay_confirm", q -> {
            JsonObject c = carOrder(q);
            return confirm(s(c, "order_id"), i(c, "pay_status") == 1, 0, web + "/common/load?webapp=chartered_order_details&order_id=" + s(c, "order_id"));
        });
        r("/chartered/pay_order", q -> o("pay_order_info", sdkPayInfo(s(carOrder(q), "order_id")), "order_info", carOrder(q)));
        r("/chartered/get_order_detail", q -> o("order_info", carOrder(q)));
        r("/chartered/cancel_order", q -> {
            JsonObject c = carOrder(q);
            c.addProperty("status_name", "已取消");
            c.addProperty("remark", "用户取消");
            return new JsonObject();
        });

        // K. chat groups
        r("/chat/get_rongcloud_token", q -> chatToken(q.u));
        r("/chat/sync_rongcloud_group", q -> {
            JsonObject ln = lineById(q.l("group_id", 0));
            if (ln == null) throw new Fail(1, "group not found");
            JsonObject g = group(ln);
            if (!member(arr(g, "members"), l(q.u, "user_id"))) throw new Fail(9999, "you are not a member of this group");
            // an unchanged version answers without group_id: the app keeps its cached group
            if (q.s("group_version").equals(s(g, "version"))) return o("version", s(g, "version"));
            JsonObject j = o("group_id", s(ln, "tog_line_id"), "version", s(g, "version"));
            JsonArray ms = new JsonArray();
            for (JsonElement e : arr(g, "members")) {
                JsonObject u = userById(e.getAsLong());
                JsonObject[] t = null;
                for (JsonObject[] x : tickets(u)) if (s(x[0], "line_code").equals(s(ln, "line_code")) && t == null) t = x;
                JsonObject on = stopSite(ln, t == null ? 0 : i(t[0], "on_idx")), off = stopSite(ln, t == null ? stops(ln) - 1 : i(t[0], "off_idx"));
                ms.add(o("user_id", s(u, "user_id"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"), "mobile", mask(s(u, "mobile")),
                        "on_site_id", s(on, "id"), "on_site_name", s(on, "name"), "off_site_id", s(off, "id"), "off_site_name", s(off, "name"), "role", 0, "label", ""));
            }
            for (Object[] kv : new Object[][]{{"group_name", lineName(ln)}, {"tog_line_id", l(ln, "tog_line_id")}, {"line_name", s(ln, "line_code") + " " + lineName(ln)},
                    {"start_date", LocalDate.now().toString()}, {"start_time", ts(ln, 0)}, {"end_time", ts(ln, stops(ln) - 1)}, {"system_id", "system"},
                    {"driver_id", s(ln, "driver_id")}, {"driver_name", s(ln, "driver_name")}, {"member_list", ms}})
                put(j, (String) kv[0], kv[1]);
            return j;
        });
        r("/chat/join_group", q -> {
            JsonObject ln = q.l("group_id", 0) != 0 ? lineById(q.l("group_id", 0)) : line(q.s("line_code"));
            if (ln == null) throw new Fail(1, "group not found");
            JsonObject g = group(ln);
            if (!member(arr(g, "members"), l(q.u, "user_id"))) {
                arr(g, "members").add(l(q.u, "user_id"));
                g.addProperty("version", i(g, "version") + 1);
            }
            return new JsonObject();
        });
        r("/chat/quit_group", q -> {
            JsonObject ln = lineById(q.l("group_id", 0));
            if (ln == null) throw new Fail(1, "group not found");
            JsonObject g = group(ln);
            JsonArray keep = new JsonArray();
            for (JsonElement e : arr(g, "members")) if (e.getAsLong() != l(q.u, "user_id")) keep.add(e);
            g.add("members", keep);
            g.addProperty("version", i(g, "version") + 1);
            return new JsonObject();
        });
        r("/chat/get_group_list", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject ln : objs(db, "lines"))
                if (member(arr(group(ln), "members"), l(q.u, "user_id")))
                    a.add(o("group_id", s(ln, "tog_line_id"), "group_name", lineName(ln), "group_tag", s(ln, "line_code"), "group_icon", base + "/img/group.png"));
            return o("group_list", a);
        });

        // L. feedback
        r("/app/feed_back", q -> {
            arr(db, "feedback").add(o("id", next("feedback"), "user_id", q.u == null ? 0 : l(q.u, "user_id"), "content", q.s("content"),
                    "create_time", now(), "is_reply", 0, "reply_content", "", "reply_time", "0000-00-00 00:00:00", "feedback_type", q.i("feedback_type", 0),
                    "line_code", q.s("line_code"), "order_id", q.s("order_id"), "feedback_source", q.s("feedback_source")));
            return new JsonObject();
        });
        r("/member/get_feed_back_list", q -> {
            List<JsonObject> r = filter(objs(db, "feedback"), f -> l(f, "user_id") == l(q.u, "user_id"));
            Collections.reverse(r);
            return o("total_count", r.size(), "feed_back_list", ja(page(r, q)));
        });

        // M. share and statistics
        r("/share/get_share_url", q -> {
            String type = q.s("share_type"), target = q.s("share_target"), title;
            JsonObject ln = line(target);
            switch (type) {
                case "1": title = ln == null ? "Ride with me" : "Ride line " + target + ": " + lineName(ln); break;
                case "2": case "3": title = "Join my commute line proposal"; break;
                case "6": title = "Get a ride gift with my invitation code " + s(q.u, "invitation_code"); break;
                case "7": title = "Charter a bus"; break;
                default: title = "Commute by bus";
            }
            return share(q, type, target, title, q.s("ex_data").isEmpty() ? "Comfortable seats, fixed stops" : "Departure on " + q.s("ex_data"),
                    web + "/common/load?page=share_n&share_type=" + enc(type) + "&share_target=" + enc(target) + "&inviter=" + enc(s(q.u, "invitation_code")));
        });
        r("/share/get_share_coupon", q -> {
            q.p.put("order_number", q.s("set_id"));
            JsonObject o = myOrder(q);
            if (i(o, "status") != 1) throw new Fail(1701, "only paid orders can share coupons");
            return share(q, "coupon", s(o, "order_number"), "Coupons for your friends", "From order " + s(o, "order_number"),
                    web + "/common/load?page=share_gift&share=1&order_number=" + enc(s(o, "order_number")));
        });
        r("/share/share_result", q -> {
            JsonObject e = find(arr(db, "share_events"), "share_event_id", q.l("share_event_id", 0));
            if (e == null) throw new Fail(1, "unknown share event");
            e.addProperty("result", q.s("share_result"));
            return new JsonObject();
        });
        r("/report/stat", q -> {
            JsonObject st = obj(db, "stats");
            for (String k : new String[]{"trigger_event", "page_event"}) {
                try {
                    st.addProperty(k, l(st, k) + JsonParser.parseString(q.s(k)).getAsJsonArray().size());
                } catch (RuntimeException ignored) {
                    // not a JSON array: nothing to count
                }
            }
            return new JsonObject();
        });
    }

    // ---- users ----

    JsonObject userById(long id) {
        return id == 0 ? null : find(arr(db, "users"), "user_id", id);
    }

    private String login(JsonObject u) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        obj(db, "tokens").addProperty(t, l(u, "user_id"));
        return t;
    }

    private JsonObject smsUser(Q q) {
        String m = q.s("mobile");
        if (m.isEmpty() || !q.s("auth_code").equals(sms.get(m))) throw new Fail(1002, "wrong SMS code");
        sms.remove(m);
        JsonObject u = find(arr(db, "users"), "mobile", m);
        if (u != null) return u;
        long id = next("user");
        u = o("user_id", id, "mobile", m, "nickname", "User " + m.substring(Math.max(0, m.length() - 4)), "avatar", "", "thumb_avatar", "", "sex", 0,
                "role", 0, "is_wx_bind", 0, "wx_openid", "", "invitation_code", "INV" + id, "balance", 0, "income", 0, "company_id", 0,
                "company_balance", 0, "ticket_limit", 0, "is_volunteer", 0, "has_customed", 0);
        arr(db, "users").add(u);
        return u;
    }

    private void bindWx(JsonObject u, String code) {
        if (code.isEmpty()) throw new Fail(1004, "no WeChat authorisation code");
        u.addProperty("wx_openid", code);
        u.addProperty("is_wx_bind", 1);
    }

    private static JsonObject wx(JsonObject u, String token) {
        return o("mobile", s(u, "mobile"), "token", token, "user_id", s(u, "user_id"), "avatar", s(u, "avatar"), "sex", i(u, "sex"),
                "nickname", s(u, "nickname"), "role", i(u, "role"), "is_wx_bind", i(u, "is_wx_bind"));
    }

    private static JsonObject chatToken(JsonObject u) {
        return o("token", "chat-" + s(u, "user_id") + "-" + Integer.toHexString(s(u, "mobile").hashCode()),
                "expire_time", String.valueOf(System.currentTimeMillis() + 30L * 86400000));
    }

    private JsonObject passenger(Q q) {
        JsonObject p = find(arr(q.u, "passengers"), "id", q.l("id", 0));
        if (p == null) throw new Fail(1, "passenger not found");
        return p;
    }

    private List<JsonObject> messages(JsonObject u) {
        return filter(objs(db, "messages"), m -> l(m, "user_id") == 0 || l(m, "user_id") == l(u, "user_id"));
    }

    private void addMsg(long uid, String title, String content) {
        arr(db, "messages").add(o("msg_id", next("msg"), "user_id", uid, "title", title, "content", content, "msg_time", now(), "msg_type", 1, "url", ""));
    }

    private void credit(JsonObject u, int money, String desc) {
        u.addProperty("balance", i(u, "balance") + money);
        long id = next("flow");
        arr(u, "wallet_log").add(o("id", id, "flow_id", "F" + id, "money", Math.abs(money), "type", money > 0 ? 1 : 2, "description", desc, "create_time", now()));
    }

    // ---- catalogue ----

    JsonObject line(String code) {
        for (JsonObject ln : objs(db, "lines")) if (s(ln, "line_code").equals(code)) return ln;
        return null;
    }

    JsonObject lineById(long id) {
        return find(arr(db, "lines"), "tog_line_id", id);
    }

    private JsonObject needLine(String code) {
        JsonObject ln = line(code);
        if (ln == null) throw new Fail(7001, "this line does not exist");
        return ln;
    }

    private static JsonArray stop(JsonObject ln, int k) {
        return ln.getAsJsonArray("stops").get(k).getAsJsonArray();
    }

    private static int stops(JsonObject ln) {
        return ln.getAsJsonArray("stops").size();
    }

    private JsonObject stopSite(JsonObject ln, int k) {
        return find(arr(db, "sites"), "id", stop(ln, k).get(0).getAsLong());
    }

    private static String ts(JsonObject ln, int k) {
        return stop(ln, k).get(1).getAsString();
    }

    private static LocalTime time(JsonObject ln, int k) {
        return LocalTime.parse(ts(ln, k));
    }

    /** 0: boarding stop, 1: alighting stop. */
    private static int stopType(JsonObject ln, int k) {
        return stop(ln, k).get(2).getAsInt();
    }

    private int stopIdx(JsonObject ln, long siteId, int def) {
        for (int k = 0; k < stops(ln); k++) if (l(stopSite(ln, k), "id") == siteId) return k;
        return def;
    }

    private int stopIn(JsonObject ln, String city, long area, int from, int type) {
        for (int k = from; k < stops(ln); k++) {
            JsonObject st = stopSite(ln, k);
            if (stopType(ln, k) == type && s(st, "city_code").equals(city) && (area == 0 || l(st, "area_id") == area)) return k;
        }
        return -1;
    }

    private boolean inCity(JsonObject ln, String city) {
        return city.isEmpty() || s(stopSite(ln, 0), "city_code").equals(city);
    }

    private String lineName(JsonObject ln) {
        return s(stopSite(ln, 0), "name") + " - " + s(stopSite(ln, stops(ln) - 1), "name");
    }

    private String cityName(String code) {
        return s(find(arr(db, "cities"), "code", code), "name");
    }

    private JsonArray areas(String city) {
        JsonObject c = find(arr(db, "cities"), "code", city);
        return c == null ? new JsonArray() : arr(c, "areas");
    }

    private double dist(JsonObject ln, int a, int b) {
        double s = 0;
        for (int k = a; k < b; k++) {
            JsonObject x = stopSite(ln, k), y = stopSite(ln, k + 1);
            s += km(d(x, "lat"), d(x, "lng"), d(y, "lat"), d(y, "lng"));
        }
        return Math.round(s * 10) / 10.0;
    }

    /** A LINE item (also serves the SLINE, HL and PLINE shapes) from stop a to stop b. */
    private JsonObject item(JsonObject ln, int a, int b) {
        JsonObject on = stopSite(ln, a), off = stopSite(ln, b);
        JsonObject j = o("tog_line_id", l(ln, "tog_line_id"), "line_code", s(ln, "line_code"), "line_start_time", ts(ln, 0), "start_time", ts(ln, a),
                "end_time", ts(ln, b), "distance", dist(ln, a, b), "take_time", (double) ChronoUnit.MINUTES.between(time(ln, a), time(ln, b)),
                "price", d(ln, "price"), "discount_price", d(ln, "discount_price"), "on_site_id", l(on, "id"), "on_site_name", s(on, "name"),
                "on_site_lng", d(on, "lng"), "on_site_lat", d(on, "lat"), "off_site_id", l(off, "id"), "off_site_name", s(off, "name"),
                "off_site_lng", d(off, "lng"), "off_site_lat", d(off, "lat"), "on_site_type", a == 0 ? 1 : 0, "off_site_type", b == stops(ln) - 1 ? 1 : 0);
        for (String k : LINE_KEYS) if (ln.has(k)) j.add(k, ln.get(k));
        return j;
    }

    private JsonObject pline(JsonObject ln, int a, int b) {
        JsonObject j = item(ln, a, b);
        int joined = 0, target = Math.max(1, i(ln, "pre_sale_target"));
        for (JsonObject o : objs(db, "orders")) if (s(o, "line_code").equals(s(ln, "line_code")) && i(o, "status") == 1) joined++;
        j.addProperty("pre_sale_status", joined >= target ? 3 : 1);
        j.addProperty("pre_sale_detail_tip", joined + " of " + target + " passengers needed have booked");
        JsonArray lb = arr(ln, "labels");
        j.add("labels", lb.size() > 0 ? lb.get(0) : new JsonObject());
        return j;
    }

    private JsonObject cus(JsonObject c, JsonObject u) {
        JsonObject j = c.deepCopy();
        j.remove("members");
        j.remove("proposer");
        j.addProperty("join_count", arr(c, "members").size());
        j.addProperty("join_status", u == null ? 0 : l(c, "proposer") == l(u, "user_id") ? 2 : member(arr(c, "members"), l(u, "user_id")) ? 1 : 0);
        return j;
    }

    /** A commute proposed from the user's home and company becomes a custom line (theirs is updated while it has not started). */
    private void propose(JsonObject u) {
        JsonObject h = u.getAsJsonObject("home"), w = u.getAsJsonObject("company"), c = null;
        if (h == null || w == null || s(h, "start_time").isEmpty()) return;
        for (JsonObject x : objs(db, "custom_lines")) if (l(x, "proposer") == l(u, "user_id") && i(x, "open_status") == 0) c = x;
        if (c == null) {
            c = o("line_id", next("custom_line"), "proposer", l(u, "user_id"), "members", ja(Collections.singletonList(new com.google.gson.JsonPrimitive(l(u, "user_id")))),
                    "open_status", 0, "real_line_code", "", "line_opened_number", i(obj(db, "common"), "line_opened_number"), "price", 0);
            arr(db, "custom_lines").add(c);
        }
        double km = Math.round(km(d(h, "lat"), d(h, "lng"), d(w, "lat"), d(w, "lng")) * 10) / 10.0;
        for (Object[] kv : new Object[][]{{"start_time", s(h, "start_time")}, {"distance", km}, {"take_time", (double) Math.round(km * 3)},
                {"on_site_name", s(h, "title")}, {"on_site_lat", d(h, "lat")}, {"on_site_lng", d(h, "lng")}, {"off_site_name", s(w, "title")},
                {"off_site_lat", d(w, "lat")}, {"off_site_lng", d(w, "lng")}, {"on_site_type", 1}, {"off_site_type", 1}})
            put(c, (String) kv[0], kv[1]);
    }

    private static boolean near(double lat, double lng, JsonObject c, String end) {
        return Double.isNaN(lat) || lat == 0 || km(lat, lng, d(c, end + "_site_lat"), d(c, end + "_site_lng")) <= 3;
    }

    /** The nearest stop of the type to a point (within 3 km); without a point the first boarding or the last alighting stop. */
    private int near(JsonObject ln, double lat, double lng, int from, int type) {
        int best = -1;
        double bd = 3;
        for (int k = from; k < stops(ln); k++) {
            if (stopType(ln, k) != type) continue;
            if (Double.isNaN(lat) || lat == 0) {
                if (type == 0) return k;
                best = k;
                continue;
            }
            JsonObject st = stopSite(ln, k);
            double dd = km(lat, lng, d(st, "lat"), d(st, "lng"));
            if (dd < bd) {
                bd = dd;
                best = k;
            }
        }
        return best;
    }

    private List<JsonObject> search(Q q, Predicate<JsonObject> which) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject ln : objs(db, "lines")) {
            if (!which.test(ln)) continue;
            int a = near(ln, q.d("on_site_lat"), q.d("on_site_lng"), 0, 0), b = a < 0 ? -1 : near(ln, q.d("off_site_lat"), q.d("off_site_lng"), a + 1, 1);
            if (b < 0 || !inWindow(time(ln, a), q.s("min_start_time"), q.s("max_start_time"))) continue;
            if (!q.s("on_city_code").isEmpty() && !q.s("on_city_code").equals(s(stopSite(ln, a), "city_code"))) continue;
            if (!q.s("off_city_code").isEmpty() && !q.s("off_city_code").equals(s(stopSite(ln, b), "city_code"))) continue;
            r.add(item(ln, a, b));
        }
        LocalTime want = lt(q.s("start_time"));
        r.sort(Comparator.comparingLong(x -> want == null ? LocalTime.parse(s(x, "start_time")).toSecondOfDay()
                : Math.abs(ChronoUnit.MINUTES.between(want, LocalTime.parse(s(x, "start_time"))))));
        return r;
    }

    private JsonObject lineList(Q q, List<JsonObject> all) {
        return o("total_count", all.size(), "cur_page_index", q.i("page_index", 1), "cur_page_size", q.i("page_size", 20),
                "show_custom_button", all.isEmpty() ? 1 : 0, "button_text", "Propose a new line", "line_list", ja(page(all, q)), "time_range", db.get("time_range"));
    }

    private static boolean inWindow(LocalTime t, String min, String max) {
        return (lt(min) == null || !t.isBefore(lt(min))) && (lt(max) == null || !t.isAfter(lt(max)));
    }

    /** HH:mm[:ss], or null when empty or unreadable. */
    private static LocalTime lt(String s) {
        try {
            return s.isEmpty() ? null : LocalTime.parse(s.length() == 4 ? "0" + s : s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private List<JsonObject> products(String city, long category) {
        List<JsonObject> r = new ArrayList<>();
        LocalDate t = LocalDate.now();
        for (JsonObject p : objs(db, "products")) {
            if (!cityOk(p, city) || (category != 0 && l(p, "category_id") != category)) continue;
            JsonObject j = p.deepCopy();
            LocalDate end = t.plusDays(i(p, "days"));
            long endSec = end.atTime(23, 59).atZone(ZoneId.systemDefault()).toEpochSecond();
            for (Object[] kv : new Object[][]{{"activity_start_date", t.toString()}, {"activity_end_date", end.toString()},
                    {"activity_start_time", t.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()}, {"activity_end_time", endSec}, {"buy_end_time", endSec}})
                put(j, (String) kv[0], kv[1]);
            r.add(j);
        }
        return r;
    }

    private List<JsonObject> ads(String type, String city) {
        String t = now();
        List<JsonObject> r = filter(objs(db, "ads"), a -> s(a, "type").equals(type) && cityOk(a, city)
                && (s(a, "start_time").isEmpty() || s(a, "start_time").compareTo(t) <= 0) && (s(a, "end_time").isEmpty() || s(a, "end_time").compareTo(t) >= 0));
        r.sort(Comparator.comparingInt(a -> -i(a, "priority")));
        return r;
    }

    private JsonElement countAd(Q q, String k) {
        JsonObject a = find(arr(db, "ads"), "id", q.s("ad_id"));
        if (a == null) throw new Fail(1, "unknown ad");
        a.addProperty(k, i(a, k) + 1);
        return new JsonObject();
    }

    private static boolean cityOk(JsonObject x, String city) {
        return city.isEmpty() || s(x, "city_code").isEmpty() || s(x, "city_code").equals(city);
    }

    // ---- schedules and seats ----

    private static boolean runs(JsonObject ln, LocalDate dd) {
        return !s(ln, "days").equals("workdays") || dd.getDayOfWeek().getValue() < DayOfWeek.SATURDAY.getValue();
    }

    private static boolean onSale(JsonObject ln, LocalDate dd) {
        LocalDate t = LocalDate.now();
        return runs(ln, dd) && !dd.isBefore(t) && dd.isBefore(t.plusDays(i(ln, "sale_days"))) && (!dd.equals(t) || LocalTime.now().isBefore(time(ln, 0)));
    }

    private static List<LocalDate> saleDays(JsonObject ln) {
        List<LocalDate> r = new ArrayList<>();
        for (int k = 0; k < i(ln, "sale_days"); k++) if (onSale(ln, LocalDate.now().plusDays(k))) r.add(LocalDate.now().plusDays(k));
        return r;
    }

    private int seats(JsonObject ln, LocalDate dd) {
        return i(ln, "total_seat") - i(obj(db, "sold"), s(ln, "line_code") + "|" + dd);
    }

    private void sell(JsonObject ln, LocalDate dd, int n) {
        String k = s(ln, "line_code") + "|" + dd;
        obj(db, "sold").addProperty(k, i(obj(db, "sold"), k) + n);
    }

    private static double factor(JsonObject ln) {
        double f = d(ln, "month_discount");
        return f > 0 ? f : 1;
    }

    private boolean hasTicket(JsonObject u, JsonObject ln, LocalDate dd) {
        for (JsonObject o : myOrders(u))
            if (s(o, "line_code").equals(s(ln, "line_code")) && i(o, "status") <= 1)
                for (JsonObject so : objs(o, "subs")) if (s(so, "start_date").equals(dd.toString()) && s(so, "refund_status").equals("0")) return true;
        return false;
    }

    /** Status '1' on sale, '2' not on sale, '3' full, '4' already bought by the caller. */
    private JsonObject day(JsonObject ln, LocalDate dd, JsonObject u) {
        int valid = seats(ln, dd);
        String st = !onSale(ln, dd) ? "2" : u != null && hasTicket(u, ln, dd) ? "4" : valid <= 0 ? "3" : "1";
        return o("date", dd.toString(), "total_seat", i(ln, "total_seat"), "valid_seat", Math.max(0, valid), "status", st,
                "original_price", d(ln, "price"), "date_price", d(ln, "discount_price"), "ticket_status", valid > 0 ? 1 : 3);
    }

    private JsonObject schedule(JsonObject ln, JsonObject u) {
        return schedule(ln, u, LocalDate.now().withDayOfMonth(1));
    }

    private JsonObject schedule(JsonObject ln, JsonObject u, LocalDate from) {
        JsonArray days = new JsonArray();
        Map<String, List<JsonObject>> months = new LinkedHashMap<>();
        LocalDate end = LocalDate.now().plusDays(i(ln, "sale_days"));
        for (LocalDate dd = from; dd.isBefore(end); dd = dd.plusDays(1)) {
            if (!runs(ln, dd)) continue;
            JsonObject x = day(ln, dd, u);
            days.add(x);
            if (s(x, "status").equals("1")) months.computeIfAbsent(dd.format(YM), k -> new ArrayList<>()).add(x);
        }
        JsonArray ms = new JsonArray();
        double f = factor(ln);
        for (Map.Entry<String, List<JsonObject>> e : months.entrySet()) {
            List<JsonObject> v = e.getValue();
            double orig = 0, price = 0;
            int valid = Integer.MAX_VALUE;
            for (JsonObject x : v) {
                orig += d(x, "original_price");
                price += r2(d(x, "date_price") * f);
                valid = Math.min(valid, i(x, "valid_seat"));
            }
            ms.add(o("month", e.getKey(), "start_date", s(v.get(0), "date"), "end_date", s(v.get(v.size() - 1), "date"), "day_count", v.size(),
                    "original_price", r2(orig), "month_price", r2(price), "total_seat", i(ln, "total_seat"), "valid_seat", valid, "status", 1,
                    "ticket_status", 1, "discount_message", f < 1 ? "月票" + String.valueOf(Math.round(f * 100) / 10.0).replace(".0", "") + "折" : ""));
        }
        JsonObject j = o("schedule_list", days, "month_schedule_list", ms);
        if (ms.size() == 0) return j;
        // the season ticket: every month on sale together, priced in cents as the sum of its months
        int fee = 0, orig = 0, n = 0;
        JsonArray mm = new JsonArray(), list = new JsonArray();
        for (JsonElement e : ms) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            fee += cents(d(m, "month_price"));
            orig += cents(d(m, "original_price"));
            n += i(m, "day_count");
            mm.add(s(m, "month"));
            m.remove("discount_message");
            list.add(m);
        }
        j.add("season_ticket", o("month", mm, "price_fee", String.valueOf(fee), "original_price_fee", String.valueOf(orig),
                "date_price_fee", String.valueOf(fee / n), "discount_message", "季票" + ms.size() + "个月连买", "month_schedule_list", list));
        return j;
    }

    /** Days of an order: dates for ticket model 1, every bookable day of the listed months (yyyyMM) for model 2. */
    private List<LocalDate> days(JsonObject ln, String dateStr, String model, JsonObject u) {
        List<LocalDate> r = new ArrayList<>();
        for (String x : dateStr.split(",")) {
            x = x.trim();
            if (x.isEmpty()) continue;
            if (model.equals("2")) {
                for (LocalDate dd : saleDays(ln)) if (dd.format(YM).equals(x) && seats(ln, dd) > 0 && (u == null || !hasTicket(u, ln, dd))) r.add(dd);
            } else {
                LocalDate dd = date(x);
                if (dd == null) throw new Fail(1603, "bad date " + x);
                r.add(dd);
            }
        }
        return r;
    }

    private double quote(JsonObject ln, Q q) {
        String model = q.s("ticket_model").equals("2") ? "2" : "1";
        double f = model.equals("2") ? factor(ln) : 1, total = 0;
        for (LocalDate dd : days(ln, q.s("date_str"), model, q.u)) total += r2(d(ln, "discount_price") * f) * Math.max(1, q.i("buy_number", 1));
        return r2(total);
    }

    /** Where the line's bus is on a day, moving between stops by their times: {lat, lng, bearing, speed km/h, car_status 1/2/3}. */
    private double[] bus(JsonObject ln, LocalDate dd) {
        LocalDateTime now = LocalDateTime.now();
        int n = stops(ln), k = 0, status;
        double f = 0;
        if (now.isBefore(dd.atTime(time(ln, 0)))) {
            status = 1;
        } else if (!now.isBefore(dd.atTime(time(ln, n - 1)))) {
            k = n - 2;
            f = 1;
            status = 3;
        } else {
            status = 2;
            while (!now.isBefore(dd.atTime(time(ln, k + 1)))) k++;
            f = ChronoUnit.SECONDS.between(dd.atTime(time(ln, k)), now) / (double) ChronoUnit.SECONDS.between(time(ln, k), time(ln, k + 1));
        }
        JsonObject x = stopSite(ln, k), y = stopSite(ln, k + 1);
        double la1 = d(x, "lat"), lo1 = d(x, "lng"), la2 = d(y, "lat"), lo2 = d(y, "lng");
        double hours = ChronoUnit.SECONDS.between(time(ln, k), time(ln, k + 1)) / 3600.0;
        double bearing = (Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(lo2 - lo1)) * Math.cos(Math.toRadians(la2)),
                Math.cos(Math.toRadians(la1)) * Math.sin(Math.toRadians(la2))
                        - Math.sin(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.cos(Math.toRadians(lo2 - lo1)))) + 360) % 360;
        return new double[]{la1 + (la2 - la1) * f, lo1 + (lo2 - lo1) * f, Math.round(bearing), status == 2 && hours > 0 ? Math.round(km(la1, lo1, la2, lo2) / hours) : 0, status};
    }

    // ---- orders ----

    private List<JsonObject> myOrders(JsonObject u) {
        return filter(objs(db, "orders"), o -> u != null && l(o, "user_id") == l(u, "user_id"));
    }

    private JsonObject myOrder(Q q) {
        JsonObject o = null;
        for (JsonObject x : objs(db, "orders")) if (s(x, "order_number").equals(q.s("order_number"))) o = x;
        if (o == null || l(o, "user_id") != l(q.u, "user_id")) throw new Fail(1701, "order not found", o("order_info", new JsonObject()));
        return o;
    }

    private JsonObject place(JsonObject u, JsonObject ln, List<LocalDate> days, int n, double f, JsonObject c, int ins, String pids, String mobile, String model) {
        String no = "D" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", next("order"));
        JsonArray subs = new JsonArray();
        double total = 0;
        int k = 0;
        for (LocalDate dd : days) {
            double p = r2(d(ln, "discount_price") * f);
            sell(ln, dd, n);
            for (int m = 0; m < n; m++) {
                total += p;
                subs.add(o("sub_order_number", no + "-" + (++k), "start_date", dd.toString(), "start_time", ts(ln, 0), "date_price", p,
                        "refund_status", "0", "is_checked", "0"));
            }
        }
        total = r2(total);
        double cp = c == null ? 0 : Math.min(d(template(s(c, "code")), "price"), total);
        if (c != null) c.addProperty("status", 1);
        int keep = i(obj(db, "common"), "order_keep_time");
        JsonObject o = o("order_number", no, "user_id", l(u, "user_id"), "line_code", s(ln, "line_code"), "ticket_model", model, "number", n,
                "price", total, "original_price", r2(d(ln, "price") * subs.size()), "coupon_id", c == null ? 0 : l(c, "coupon_id"), "coupon_price", cp,
                "real_price", r2(total - cp + ins / 100.0), "insurance_amount", ins, "passengers", pids, "contact_mobile", mobile, "status", 0,
                "pay_type", 0, "pay_type_name", "", "is_refund", "0", "create_time", now(),
                "pay_end_time", LocalDateTime.now().plusMinutes(keep > 0 ? keep : 15).format(DT), "on_idx", 0, "off_idx", stops(ln) - 1, "subs", subs);
        arr(db, "orders").add(o);
        if (d(o, "real_price") <= 0) paid(o, 0, "Free");
        return o;
    }

    private void pay(JsonObject u, JsonObject o, int type) {
        int c = cents(d(o, "real_price"));
        if (type == 7) {
            if (i(u, "balance") < c) throw new Fail(2001, "wallet balance too low");
            credit(u, -c, "Paid order " + s(o, "order_number"));
            paid(o, 7, "Wallet");
        } else if (type == 5) {
            if (l(u, "company_id") == 0 || i(u, "company_balance") < c) throw new Fail(2002, "company account cannot pay this order");
            u.addProperty("company_balance", i(u, "company_balance") - c);
            paid(o, 5, "Company account");
        } else if (type == 0) {
            if (c > 0) throw new Fail(2003, "this order is not free");
            paid(o, 0, "Free");
        } else if (type < 1 || type > 8) {
            throw new Fail(2004, "unknown payment type");
        }
    }

    private void paid(JsonObject o, int type, String name) {
        o.addProperty("status", 1);
        o.addProperty("pay_type", type);
        o.addProperty("pay_type_name", name);
        o.addProperty("pay_time", now());
        addMsg(l(o, "user_id"), "Order paid", "Order " + s(o, "order_number") + " is paid; have a good trip.");
    }

    /** Closes an order (2 cancelled, 4 closed unpaid): releases its seats and coupon. */
    private void close(JsonObject o, int status) {
        o.addProperty("status", status);
        JsonObject ln = line(s(o, "line_code"));
        for (JsonObject so : objs(o, "subs")) if (s(so, "refund_status").equals("0")) sell(ln, LocalDate.parse(s(so, "start_date")), -1);
        JsonObject c = find(arr(userById(l(o, "user_id")), "coupons"), "coupon_id", l(o, "coupon_id"));
        if (c != null) c.addProperty("status", 0);
    }

    private void sweep() {
        String t = now();
        for (JsonObject o : objs(db, "orders")) if (i(o, "status") == 0 && s(o, "pay_end_time").compareTo(t) < 0) close(o, 4);
    }

    private String successUrl(JsonObject o) {
        return web + "/common/load?webapp=pay_success&order_number=" + enc(s(o, "order_number"));
    }

    private JsonObject payData(JsonObject o) {
        JsonObject ln = line(s(o, "line_code"));
        int a = i(o, "on_idx");
        return o("show_award", 0, "award_title", "", "award_msg", "", "success_url", successUrl(o), "charge_info", "",
                "order_info", o("order_number", s(o, "order_number"), "create_time", s(o, "create_time"), "price", d(o, "price"),
                        "real_price", d(o, "real_price"), "coupon_price", d(o, "coupon_price"), "coupon_used", d(o, "coupon_price"),
                        "on_site_name", s(stopSite(ln, a), "name"), "off_site_name", s(stopSite(ln, i(o, "off_idx")), "name"), "status", i(o, "status"),
                        "is_refund", i(o, "is_refund"), "pay_type", i(o, "pay_type"), "start_time", ts(ln, a)));
    }

    private static JsonObject sdkPayInfo(String no) {
        String nonce = Integer.toHexString(no.hashCode());
        return o("ali_notify_url", "", "wx_prepay_id", "prepay-" + no, "fenqile_url", "", "alipay_params", "out_trade_no=" + no,
                "wx_params", o("prepay_id", "prepay-" + no, "appid", "YOUR_WECHAT_APP_ID", "nonce_str", nonce, "sign", nonce, "sign_type", "MD5",
                        "partner_id", "0", "time_stamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static JsonObject confirm(String no, boolean paid, int lineType, String url) {
        return o("show_award", 0, "award_title", "", "award_msg", "", "line_type", lineType, "show_active", 0, "active_title", "", "share_type", 0,
                "order_number", no, "success_url", url, "status", paid ? "success" : "unpaid");
    }

    private static JsonObject payType(int type, String name, boolean ok, String desc) {
        return o("pay_type", type, "name", name, "recommend", 0, "selected", 0, "status", ok ? 1 : 2, "desc", desc);
    }

    /** ORDER shape, also used for the order list (with its own extra keys). */
    private JsonObject detail(JsonObject o) {
        JsonObject ln = line(s(o, "line_code"));
        JsonObject j = payData(o).getAsJsonObject("order_info");
        int a = i(o, "on_idx"), b = i(o, "off_idx"), subs = arr(o, "subs").size(), refunds = 0;
        JsonObject on = stopSite(ln, a), off = stopSite(ln, b), it = item(ln, a, b);
        for (JsonObject rf : objs(db, "refunds")) if (s(rf, "order_number").equals(s(o, "order_number"))) refunds++;
        JsonArray subList = new JsonArray(), sched = new JsonArray(), people = new JsonArray();
        Set<String> dates = new HashSet<>();
        for (JsonObject so : objs(o, "subs")) {
            subList.add(o("start_date", s(so, "start_date"), "start_time", ts(ln, a), "sub_order_number", s(so, "sub_order_number"),
                    "refund_status", s(so, "refund_status"), "date_price", s(so, "date_price")));
            dates.add(s(so, "start_date"));
        }
        for (JsonElement e : arr(schedule(ln, userById(l(o, "user_id"))), "schedule_list")) {
            JsonObject x = e.getAsJsonObject();
            sched.add(o("date", s(x, "date"), "total_seat", s(x, "total_seat"), "valid_seat", s(x, "valid_seat"), "status", s(x, "status")));
        }
        for (String pid : s(o, "passengers").split(",")) {
            JsonObject p = pid.isEmpty() ? null : find(arr(userById(l(o, "user_id")), "passengers"), "id", pid.trim());
            if (p != null) people.add(o("name", s(p, "name"), "card", s(p, "card"), "mobile", s(p, "mobile")));
        }
        int count = i(ln, "main_line_type") == 1 ? dates.size() : subs;
        for (Object[] kv : new Object[][]{{"tog_line_id", l(ln, "tog_line_id")}, {"pay_type_name", s(o, "pay_type_name")}, {"mileage", s(it, "distance")},
                {"take_time", s(it, "take_time")}, {"day_price", subs == 0 ? "0" : s(objs(o, "subs").get(0), "date_price")}, {"line_code", s(ln, "line_code")},
                {"buy_count", String.valueOf(count)}, {"on_site_lng", s(on, "lng")}, {"on_site_lat", s(on, "lat")}, {"off_site_lng", s(off, "lng")},
                {"off_site_lat", s(off, "lat")}, {"on_site_type", i(it, "on_site_type")}, {"off_site_type", i(it, "off_site_type")},
                {"ticket_model", i(o, "ticket_model")}, {"ticket_type", i(o, "ticket_model")}, {"pre_sale_flag", i(ln, "pre_sale_flag")},
                {"original_price", s(o, "original_price")}, {"discount_price", s(ln, "discount_price")}, {"pay_end_time", s(o, "pay_end_time")},
                {"insurance_amount", i(o, "insurance_amount")}, {"contact_mobile", s(o, "contact_mobile")}, {"main_line_type", i(ln, "main_line_type")},
                {"line_type", i(ln, "line_type")}, {"total_amount", cents(d(o, "real_price"))}, {"line_type_name", s(ln, "line_type_name")},
                {"line_card", s(ln, "line_card")}, {"is_refund", s(o, "is_refund")}, {"is_tip_ticket", "0"}, {"refund_times", refunds},
                {"descript", count + (i(ln, "main_line_type") == 1 ? " day(s)" : " ticket(s)")}, {"sub_order_list", subList},
                {"schedule_list", sched}, {"passenger_list", people}})
            put(j, (String) kv[0], kv[1]);
        return j;
    }

    /** Sub-orders picked by date_list or sub_order_list; those that cannot be refunded go to fail. */
    private List<JsonObject> refundable(JsonObject o, Q q, JsonArray fail) {
        if (i(o, "status") != 1) throw new Fail(1702, "only paid orders can be refunded", o("refund_amount", 0, "fail_info_list", new JsonArray()));
        Set<String> dates = new HashSet<>(Arrays.asList(q.s("date_list").split(","))), subs = new HashSet<>(Arrays.asList(q.s("sub_order_list").split(",")));
        JsonObject ln = line(s(o, "line_code"));
        List<JsonObject> ok = new ArrayList<>();
        for (JsonObject so : objs(o, "subs")) {
            if (!dates.contains(s(so, "start_date")) && !subs.contains(s(so, "sub_order_number"))) continue;
            if (s(so, "refund_status").equals("0") && !s(so, "is_checked").equals("1")
                    && LocalDateTime.now().isBefore(LocalDate.parse(s(so, "start_date")).atTime(time(ln, i(o, "on_idx"))))) ok.add(so);
            else fail.add(o("start_date", s(so, "start_date")));
        }
        if (fail.size() > 0) throw new Fail(10020126, "some tickets can no longer be refunded", o("refund_amount", refundAmount(o, ok), "fail_info_list", fail));
        if (ok.isEmpty()) throw new Fail(1, "choose the tickets to refund", o("refund_amount", 0, "fail_info_list", fail));
        return ok;
    }

    /** In cents: each sub-order's share of what was paid, the coupon spread over all sub-orders. */
    private static int refundAmount(JsonObject o, List<JsonObject> subs) {
        int all = arr(o, "subs").size(), total = cents(d(o, "price")), paid = cents(d(o, "real_price")) - i(o, "insurance_amount"), r = 0;
        for (JsonObject so : subs) r += (total == 0 ? 0 : (int) Math.round(cents(d(so, "date_price")) * (double) paid / total)) + i(o, "insurance_amount") / all;
        return r;
    }

    private List<JsonObject[]> tickets(JsonObject u) {
        List<JsonObject[]> r = new ArrayList<>();
        for (JsonObject o : myOrders(u))
            if (i(o, "status") == 1) for (JsonObject so : objs(o, "subs")) if (s(so, "refund_status").equals("0")) r.add(new JsonObject[]{o, so});
        r.sort(Comparator.comparing(t -> s(t[1], "start_date") + s(t[1], "start_time")));
        return r;
    }

    private JsonObject[] myTicket(JsonObject u, String code) {
        for (JsonObject[] t : tickets(u)) if (s(t[1], "sub_order_number").equals(code)) return t;
        return null;
    }

    private JsonObject ticket(JsonObject o, JsonObject so) {
        JsonObject ln = line(s(o, "line_code")), on = stopSite(ln, i(o, "on_idx")), off = stopSite(ln, i(o, "off_idx"));
        String code = s(so, "sub_order_number"), checked = s(so, "is_checked");
        return o("start_date", s(so, "start_date"), "line_code", s(ln, "line_code"), "tog_line_id", s(ln, "tog_line_id"), "ticket_code", code,
                "start_time", ts(ln, i(o, "on_idx")), "on_site_name", s(on, "name"), "on_site_lng", s(on, "lng"), "on_site_lat", s(on, "lat"),
                "off_site_name", s(off, "name"), "off_site_lng", s(off, "lng"), "off_site_lat", s(off, "lat"), "is_checked", checked,
                "car_number", s(ln, "car_number"), "ticket_color", COLORS[LocalDate.parse(s(so, "start_date")).getDayOfWeek().getValue() - 1],
                "hashcode", Integer.toHexString((code + "|" + checked + "|" + s(ln, "car_number")).hashCode()));
    }

    private JsonObject[] trip(Q q) {
        for (JsonObject[] t : tickets(q.u))
            if (s(t[0], "order_number").equals(q.s("order_number")) && s(t[1], "start_date").equals(q.s("start_date"))) return t;
        return null;
    }

    /** A trip can be claimed for from its departure until 3 days later. */
    private void claimable(Q q) {
        JsonObject[] t = trip(q);
        if (t == null) throw new Fail(1, "no ticket for this trip", o("status", 0));
        LocalDate dd = LocalDate.parse(q.s("start_date"));
        if (LocalDateTime.now().isBefore(dd.atTime(time(line(s(t[0], "line_code")), i(t[0], "on_idx")))) || dd.isBefore(LocalDate.now().minusDays(3)))
            throw new Fail(1, "compensation opens at departure and closes 3 days later", o("status", 0));
    }

    private JsonObject compensation(Q q) {
        for (JsonObject c : objs(db, "compensations"))
            if (s(c, "order_number").equals(q.s("order_number")) && s(c, "start_date").equals(q.s("start_date")) && trip(q) != null) return c;
        return null;
    }

    private JsonObject carOrder(Q q) {
        JsonObject c = find(arr(db, "car_orders"), "order_id", q.s("order_id"));
        if (c == null || l(c, "user_id") != l(q.u, "user_id")) throw new Fail(1701, "order not found");
        return c;
    }

    // ---- coupons ----

    private JsonObject template(String code) {
        for (JsonObject t : objs(db, "coupon_templates")) if (s(t, "code").equalsIgnoreCase(code)) return t;
        return null;
    }

    private JsonObject claim(JsonObject u, JsonObject t) {
        LocalDate d = LocalDate.now();
        JsonObject c = o("coupon_id", next("coupon"), "code", s(t, "code"), "claim_time", now(), "start_time", d.toString(),
                "end_time", d.plusDays(i(t, "valid_days")).toString(), "status", 0);
        arr(u, "coupons").add(c);
        return c;
    }

    /** The coupon list's own status values for 0 unused, 1 used, 2 expired. */
    private static final int[] APP_STATUS = {0, 3, 4};

    /** 0 unused, 1 used, 2 expired. */
    private static int status(JsonObject c) {
        return i(c, "status") == 0 && LocalDate.parse(s(c, "end_time")).isBefore(LocalDate.now()) ? 2 : i(c, "status");
    }

    private boolean usable(JsonObject c, JsonObject ln, double amount) {
        JsonObject t = template(s(c, "code"));
        return status(c) == 0 && (s(t, "line_type").equals("0") || s(t, "line_type").equals(s(ln, "main_line_type"))) && amount >= d(t, "min_amount");
    }

    private JsonObject coupon(JsonObject c, JsonObject ln, double amount) {
        JsonObject t = template(s(c, "code"));
        double p = d(t, "price");
        return o("coupon_id", l(c, "coupon_id"), "coupon_code", s(t, "code"), "coupon_title", s(t, "title"), "price", p, "start_time", s(c, "start_time") + " 00:00:00",
                "end_time", s(c, "end_time") + " 23:59:59", "claim_time", s(c, "claim_time"), "use_condition", s(t, "use_condition"), "status", APP_STATUS[status(c)],
                "line_type", s(t, "line_type"), "order_real_money", r2(Math.max(0, amount - p)), "is_valid", ln != null && usable(c, ln, amount) ? "1" : "0",
                "main_type", i(t, "main_type"), "discount", s(t, "discount"), "sponsor_desc", s(t, "sponsor_desc"), "coupon_type_des", s(t, "coupon_type_des"),
                "max_deduction_price", cents(p));
    }

    private JsonObject couponList(Q q, List<JsonObject> cs, Predicate<JsonObject> keep, JsonObject ln, double amount) {
        List<JsonObject> r = new ArrayList<>();
        int other = 0;
        for (JsonObject c : cs) if (keep.test(c)) r.add(coupon(c, ln, amount)); else if (status(c) != 0) other++;
        return o("total_count", r.size(), "unvalid_coupons_count", other, "coupon_list", ja(page(r, q)));
    }

    // ---- chat and share ----

    private JsonObject group(JsonObject ln) {
        JsonObject g = obj(obj(db, "groups"), s(ln, "tog_line_id"));
        if (!g.has("version")) g.addProperty("version", 1);
        return g;
    }

    private JsonObject share(Q q, String type, String target, String title, String detail, String url) {
        long id = next("share");
        arr(db, "share_events").add(o("share_event_id", id, "user_id", q.u == null ? 0 : l(q.u, "user_id"), "share_type", type, "target", target,
                "create_time", now(), "result", ""));
        JsonArray ch = new JsonArray();
        for (int c = 1; c <= 4; c++)
            ch.add(o("share_channel_id", String.valueOf(c), "share_icon", base + "/img/share.png", "share_title", title, "share_detail", detail,
                    "share_content_type", 1, "share_content", url));
        return o("share_title", title, "share_event_id", id, "share_sub_title", detail, "share_url", url, "share_detail", detail, "share_channel_list", ch);
    }

    // ---- helpers ----

    private long next(String k) {
        JsonObject seq = obj(db, "seq");
        long n = l(seq, k) + 1;
        seq.addProperty(k, n);
        return n;
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    private static LocalDate date(String s) {
        try {
            return s.isEmpty() ? null : LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String hms(String t) {
        return t.length() == 5 ? t + ":00" : t;
    }

    private static String mask(String m) {
        return m.length() < 7 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The compensation reason comes URL-encoded by the app before the request encodes it again. */
    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length && x[k].matches("\\d+") ? Integer.parseInt(x[k]) : 0, r = k < y.length && y[k].matches("\\d+") ? Integer.parseInt(y[k]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static boolean member(JsonArray a, long id) {
        for (JsonElement e : a) if (e.getAsLong() == id) return true;
        return false;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double p = Math.toRadians(la2 - la1), q = Math.toRadians(lo2 - lo1);
        double h = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(q / 2) * Math.sin(q / 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int cents(double yuan) {
        return (int) Math.round(yuan * 100);
    }

    static double yuan(int cents) {
        return cents / 100.0;
    }

    static <T> List<T> page(List<T> all, Q q) {
        int size = Math.max(1, q.i("page_size", 20)), from = Math.min(all.size(), (Math.max(1, q.i("page_index", 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        List<T> r = new ArrayList<>();
        for (T t : all) if (keep.test(t)) r.add(t);
        return r;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) put(j, (String) kv[k], kv[k + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) j.add(k, (JsonElement) v);
        else if (v instanceof Number) j.addProperty(k, (Number) v);
        else j.addProperty(k, v.toString());
    }

    static JsonArray ja(Collection<? extends JsonElement> c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : c) a.add(e);
        return a;
    }

    static JsonArray arr(JsonObject j, String k) {
        if (j == null) return new JsonArray();
        if (!(j.get(k) instanceof JsonArray)) j.add(k, new JsonArray());
        return j.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject j, String k) {
        if (!(j.get(k) instanceof JsonObject)) j.add(k, new JsonObject());
        return j.getAsJsonObject(k);
    }

    private static JsonElement orEmpty(JsonObject j, String k) {
        return j.get(k) instanceof JsonObject ? j.get(k) : new JsonObject();
    }

    static List<JsonObject> objs(JsonObject j, String k) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : arr(j, k)) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonObject find(JsonArray a, String k, Object v) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(String.valueOf(v))) return e.getAsJsonObject();
        return null;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject j, String k) {
        String v = s(j, k);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static long l(JsonObject j, String k) {
        return (long) d(j, k);
    }

    static int i(JsonObject j, String k) {
        return (int) d(j, k);
    }
}
