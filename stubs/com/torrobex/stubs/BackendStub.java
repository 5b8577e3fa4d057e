/*
 * Stand-in for the ad platform back end (not the real service): a small in-memory HTTP server on 127.0.0.1 for runs and tests.
 *
 * It answers the calls the SDK makes (engine: Register, Events, GetMemberInfo, CampaignQueues, Campaigns,
 * Assets; UI: Claim, Redeem, RedeemRT, GenerateReferLink, GetDDChannel and the CMS lists) from a small data
 * set, and keeps its state in memory: issued uids, received events and registrations, each member's points,
 * pending rewards and points history, product stock and ringtone downloads. Images under /img/ are StandInArt's
 * plain shapes, ringtones are generated silent MP3 frames under /mp3/, and every other link points at a small
 * page under /web/ or /refer/ of this same server.
 */
package com.torrobex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] MP3 = makeMp3(150);

    /** Theme image names the SDK asks AssetsManager for (literals in src/main/java plus the digit sets). */
    private static final String[] THEME_NAMES = {
        "1_1.jpg", "1_2.png", "1_3.jpg", "1_4.jpg", "1_5.jpg", "1_6.jpg", "1_7.jpg", "1_8.jpg",
        "2_1.jpg", "2_2.jpg", "2_3.png", "2_4.jpg", "2_5.jpg", "2_6.jpg", "2_7.jpg", "2_8.jpg",
        "3_1.jpg", "3_2.jpg", "3_3.jpg", "3_4.jpg", "3_5.png", "3_6.jpg", "3_7.jpg", "3_8.jpg",
        "ad_03.jpg", "aff_mask.9.png", "arrow_left.png", "arrow_right.png", "badge_count.png", "bar.png",
        "bg_mask.9.png", "blue_background.9.png", "blue_nb_plus.png", "blue_top_nav.9.png",
        "btn_ad_basic_at.png", "btn_ad_basic_nm.png", "btn_back2_at.png", "btn_back2_nm.png",
        "btn_back_at.png", "btn_back_nm.png", "btn_cancel_at.png", "btn_cancel_fb_at.png",
        "btn_cancel_fb_nm.png", "btn_cancel_nm.png", "btn_claimed_at.png", "btn_claimed_nm.png",
        "btn_confirm_at.png", "btn_confirm_eCoupon_at.png", "btn_confirm_eCoupon_nm.png",
        "btn_confirm_gray.png", "btn_confirm_nm.png", "btn_cpa_gp_at.png", "btn_cpa_gp_nm.png",
        "btn_cross_at.png", "btn_cross_nm.png", "btn_ddad_com_at.png", "btn_ddad_com_nm.png",
        "btn_fb_login_at.png", "btn_fb_login_cancel_at.png", "btn_fb_login_cancel_nm.png",
        "btn_fb_login_nm.png", "btn_fb_s_at.png", "btn_fb_s_nm.png", "btn_gift_at.png", "btn_gift_nm.png",
        "btn_gp_at.png", "btn_gp_nm.png", "btn_line_at.png", "btn_line_nm.png", "btn_line_s_at.png",
        "btn_line_s_nm.png", "btn_list_back_nm.png", "btn_list_down.png", "btn_list_up.png",
        "btn_login_later_at.png", "btn_login_later_nm.png", "btn_mp_at.png", "btn_mp_nm.png",
        "btn_music_download_at.png", "btn_music_download_nm.png", "btn_music_exit_at.png",
        "btn_music_exit_nm.png", "btn_music_keep_at.png", "btn_music_keep_nm.png", "btn_no_at.png",
        "btn_no_nm.png", "btn_ok_at.png", "btn_ok_nm.png", "btn_out_of_stock.png", "btn_play_at.png",
        "btn_play_nm.png", "btn_redeem_at.png", "btn_redeem_nm.png", "btn_stop_at.png", "btn_stop_nm.png",
        "btn_store_711_at.png", "btn_store_711_nm.png", "btn_store_85c_at.png", "btn_store_85c_nm.png",
        "btn_store_domino_at.png", "btn_store_domino_nm.png", "btn_store_family_at.png",
        "btn_store_family_nm.png", "btn_store_game_at.png", "btn_store_game_nm.png", "btn_store_hd_at.png",
        "btn_store_hd_nm.png", "btn_store_hl_at.png", "btn_store_hl_nm.png", "btn_store_kfc_at.png",
        "btn_store_kfc_nm.png", "btn_store_mos_at.png", "btn_store_mos_nm.png", "btn_store_music_at.png",
        "btn_store_music_nm.png", "btn_store_pizza_at.png", "btn_store_pizza_nm.png",
        "btn_try_again_at.png", "btn_try_again_nm.png", "btn_wellcome.jpg", "btn_yes_at.png",
        "btn_yes_nm.png", "dialog_border.9.png", "download_blue.9.png", "download_white.9.png",
        "effect_arrow_left.png", "effect_arrow_right.png", "game_icon_1.png", "game_icon_2.png",
        "game_icon_3.png", "game_icon_4.png", "header_ddad_logo.png", "header_exit_at.png",
        "header_exit_nm.png", "item_background.png", "list_ddad_logo.png", "mail_input_box_at.png",
        "main_down.jpg", "main_normal_top.jpg", "main_unclaimed_top.jpg", "musi_ccontrol_circle.png",
        "music_control.9.png", "music_list_load.jpg", "music_page_load.jpg", "nb_plus.png",
        "page_circle_at.png", "page_circle_nm.png", "page_home_at.png", "page_home_nm.png",
        "product_list_load.png", "product_page_load.jpg", "red_nb_minus.png", "swipe_left_effect.png",
        "unclaimed_item_border.png", "unclaimed_layer_mask.png", "welcome_main_top.jpg",
        "white_background.9.png", "white_topnav.9.png",
    };

    /** Campaigns: campid, type, package, appName, rewardPoints, engageTime (s). */
    private static final Object[][] CAMPAIGNS = {
        {101, "APP_BASIC", "com.example.game1", "Galaxy Runner", 30, 30},
        {102, "APP_SOCIAL", "com.example.game2", "Puzzle Friends", 40, 30},
        {103, "APP_CROSS_RECOMMEND", "com.example.game3", "Tower Heroes", 50, 30},
        {104, "APP_LINE_REFERRAL", "com.example.game4", "Line Puzzle", 60, 0},
        {105, "WEB_REDIRECT", "", "Deal Site", 10, 0},
        {106, "ec", "", "Coupon Mall", 20, 0},
    };

    /** Store products: catid, prodid, name, price, points, content, initial stock. */
    private static final Object[][] PRODUCTS = {
        {3, 301, "Coffee e-coupon", 45, 100, "One medium coffee at any partner shop.", 100},
        {3, 302, "Meal set e-coupon", 250, 800, "One meal set with a drink.", 20},
    };

    /** Ringtones: mcatid, rtid, name, author, length (s), points, downloads, rankOffset. */
    private static final Object[][] RINGTONES = {
        {11, 1101, "Morning Bell", "Demo Band", 4, 50, 40, 0},
        {11, 1102, "Evening Chime", "Demo Band", 4, 120, 25, 5},
    };

    private static class Member {
        int points = 500;
        final JSONArray emails = new JSONArray();
        boolean blacklisted = false;
        final List<JSONObject> unclaims = new ArrayList<JSONObject>();
        final List<JSONObject> history = new ArrayList<JSONObject>();
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean available = true;

    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<JSONObject> registrations = new ArrayList<JSONObject>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private final Map<Integer, Integer> stock = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> rtDownloads = new HashMap<Integer, Integer>();
    private final int startTime = now() - 86400;
    private final int endTime = now() + 365 * 86400;
    private int nextSource = 1;

    public BackendStub(int port) {
        this.requestedPort = port;
        for (Object[] p : PRODUCTS) stock.put((Integer) p[1], (Integer) p[6]);
        for (Object[] r : RINGTONES) rtDownloads.put((Integer) r[1], (Integer) r[6]);
    }

    public static void main(String[] args) {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(stub.getBaseUrl());
    }

    public synchronized BackendStub start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "BackendStub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (Exception e) {
                    send(ex, 500, "application/json; charset=utf-8", err(String.valueOf(e)).toString().getBytes(UTF8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void setAvailable(boolean up) {
        available = up;
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    public synchronized List<JSONObject> getRegistrations() {
        return new ArrayList<JSONObject>(registrations);
    }

    public synchronized int requestCount(String path) {
        Integer n = requestCounts.get(path);
        return n == null ? 0 : n;
    }

    /** Current points of an issued uid (for tests' assertions). */
    public synchronized int getPoints(String uid) {
        return member(uid).points;
    }

    public synchronized void setPoints(String uid, int points) {
        member(uid).points = points;
    }

    /** Adds a new pending reward with a fresh source, completed now. */
    public synchronized void clearHistory(String uid) {
        member(uid).history.clear();
    }

    public synchronized void addUnclaim(String uid, int campid, int rewardPoints) {
        member(uid).unclaims.add(unclaim(campid, rewardPoints, now()));
    }

    private Member member(String uid) {
        Member m = members.get(uid);
        if (m == null) throw new IllegalArgumentException("unknown uid " + uid);
        return m;
    }

    // ---- HTTP plumbing ----

    private void dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        synchronized (this) {
            Integer n = requestCounts.get(path);
            requestCounts.put(path, n == null ? 1 : n + 1);
        }
        if (!available) {
            send(ex, 503, "application/json; charset=utf-8", err("service unavailable").toString().getBytes(UTF8));
            return;
        }
        if (path.startsWith("/img/") && path.length() > 5 && path.indexOf('/', 5) < 0) {
            send(ex, 200, "image/png", StandInArt.png(path.substring(5)));
        } else if (path.startsWith("/mp3/")) {
            sendMp3(ex, path);
        } else if (path.startsWith("/web/") || path.startsWith("/refer/")) {
            String html = "<html><body><h1>Stand-in page</h1><p>" + path.replace("<", "&lt;") + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
        } else if (path.startsWith("/api/")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject body = body(ex);
            JSONObject reply;
            synchronized (this) {
                reply = api(path, q, body);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", err("not found").toString().getBytes(UTF8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
            }
        } else {
            send(ex, 404, "application/json; charset=utf-8", err("not found").toString().getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private void sendMp3(HttpExchange ex, String path) throws IOException {
        String name = path.substring(5);
        Integer rtid = name.endsWith(".mp3") ? parseInt(name.substring(0, name.length() - 4)) : null;
        if (rtid == null || ringtone(rtid) == null) {
            send(ex, 404, "application/json; charset=utf-8", err("not found").toString().getBytes(UTF8));
            return;
        }
        int total = MP3.length;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.indexOf('-') < 0) {
            send(ex, 200, "audio/mpeg", MP3);
            return;
        }
        String spec = range.substring(6);
        Integer start = parseInt(spec.substring(0, spec.indexOf('-')).trim());
        Integer last = spec.endsWith("-") ? Integer.valueOf(total - 1) : parseInt(spec.substring(spec.indexOf('-') + 1).trim());
        if (start == null || last == null || start >= total || last < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, "audio/mpeg", new byte[0]);
            return;
        }
        int end = Math.min(last, total - 1);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(MP3, start, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(ex, 206, "audio/mpeg", part);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /** Request body as a JSON object; an array is wrapped as {"items": [...]}; empty body -> {}. */
    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        String s = new String(buf.toByteArray(), UTF8).trim();
        if (s.length() == 0) return new JSONObject();
        if (s.startsWith("[")) return new JSONObject().put("items", new JSONArray(s));
        return new JSONObject(s);
    }

    // ---- the API ----

    private JSONObject api(String path, Map<String, String> q, JSONObject body) throws JSONException {
        if (path.equals("/api/1/Register")) return register(body);
        if (path.equals("/api/1/Events")) return trackEvents(body);
        if (path.equals("/api/2/GetMemberInfo")) return memberInfo(q.get("uid"));
        if (path.equals("/api/1/CampaignQueues")) return campaignQueue();
        if (path.equals("/api/1/Campaigns")) return campaigns(parseInt(q.get("campid")));
        if (path.equals("/api/Assets")) return assets();
        if (path.equals("/api/2/Claim")) return claim(body);
        if (path.equals("/api/2/Redeem")) return redeem(body);
        if (path.equals("/api/1/RedeemRT")) return redeemRingtone(body);
        if (path.equals("/api/GenerateReferLink")) return referLink(q);
        if (path.equals("/api/GetDDChannel")) return ddChannel();
        if (path.equals("/api/Categories")) return categories();
        if (path.equals("/api/Products")) return products(parseInt(q.get("catid")));
        if (path.equals("/api/ProductDetail")) return productDetail(parseInt(q.get("prodid")));
        if (path.equals("/api/2/PointsHistories")) return pointsHistory(q.get("uid"));
        if (path.equals("/api/AboutCategories")) return aboutCategories();
        if (path.equals("/api/AboutItems")) return aboutItems(parseInt(q.get("aboutid")));
        if (path.equals("/api/MusicCategories")) return musicCategories();
        if (path.equals("/api/Ringtones")) return ringtones(parseInt(q.get("mcatid")));
        return null;
    }

    private JSONObject register(JSONObject body) throws JSONException {
        registrations.add(body);
        String uid = body.optString("uid", "");
        if (!members.containsKey(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            Member m = new Member();
            m.emails.put("demo@example.com");
            int t = now();
            m.unclaims.add(unclaim(102, 40, t - 3600));
            m.unclaims.add(unclaim(103, 50, t - 3700));
            m.history.add(history("REWARD", t - 3 * 86400, 300, "Sign-up bonus", img("hist_signup.png")));
            m.history.add(history("REWARD", t - 2 * 86400, 250, "Galaxy Runner: 250 points", img("camp_101_icon.png")));
            m.history.add(history("REDEEM", t - 86400, 50, "Coffee sample", img("prod_301_icon.png")));
            members.put(uid, m);
        }
        return new JSONObject().put("uid", uid);
    }

    private JSONObject trackEvents(JSONObject body) throws JSONException {
        JSONArray batch = body.optJSONArray("items");
        if (batch != null && !body.has("name")) {
            for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
        } else {
            events.add(body);
        }
        return new JSONObject().put("result", "ok");
    }

    private JSONObject memberInfo(String uid) throws JSONException {
        Member m = uid == null ? null : members.get(uid);
        if (m == null) return err("unknown uid");
        JSONArray unclaims = new JSONArray();
        for (JSONObject u : m.unclaims) unclaims.put(u);
        Object[] first = CAMPAIGNS[0];
        JSONObject firstAd = new JSONObject()
            .put("campid", first[0]).put("rewardPoints", 20)
            .put("rewardText", "Welcome bonus: 20 points")
            .put("notifyText", "You earned 20 points for your first visit!")
            .put("icon", img("camp_" + first[0] + "_icon.png"))
            .put("welcomeSwipeTime", 5000L);
        return new JSONObject()
            .put("points", m.points).put("emails", new JSONArray(m.emails.toString()))
            .put("blacklisted", m.blacklisted).put("unclaims", unclaims)
            .put("serverTime", now()).put("firstAD", firstAd);
    }

    private JSONObject campaignQueue() throws JSONException {
        JSONArray items = new JSONArray();
        for (Object[] c : CAMPAIGNS) items.put(new JSONObject().put("campid", c[0]).put("viewed", 0));
        return new JSONObject().put("items", items);
    }

    private JSONObject campaigns(Integer campid) throws JSONException {
        JSONArray items = new JSONArray();
        JSONObject c = campid == null ? null : campaign(campid);
        if (c != null) items.put(c);
        return new JSONObject().put("items", items);
    }

    private JSONObject campaign(int campid) throws JSONException {
        for (Object[] c : CAMPAIGNS) {
            if ((Integer) c[0] != campid) continue;
            String type = (String) c[1];
            String name = (String) c[3];
            int reward = (Integer) c[4];
            String prefix = "camp_" + campid + "_";
            JSONObject o = new JSONObject()
                .put("campid", campid).put("type", type).put("package", c[2]).put("appName", name)
                .put("image", img(prefix + "image.jpg")).put("icon", img(prefix + "icon.png"))
                .put("rewardPoints", reward)
                .put("actionText", "Install " + name + " and open it to earn " + reward + " points.")
                .put("referralText", type.equals("APP_LINE_REFERRAL") ? "Play " + name + " with me! $url" : "")
                .put("thirdPartyUrl", type.equals("ec") ? getBaseUrl() + "/web/camp/" + campid + "/install" : "")
                .put("actionUrl", getBaseUrl() + "/web/camp/" + campid)
                .put("engageTime", c[5]).put("startTime", startTime).put("endTime", endTime)
                .put("notifyText", "You earned " + reward + " points from " + name + "!")
                .put("rewardText", name + ": " + reward + " points");
            if (type.equals("APP_SOCIAL")) o.put("socialImage", img(prefix + "social.jpg"));
            return o;
        }
        return null;
    }

    private JSONObject assets() throws JSONException {
        JSONArray items = new JSONArray();
        List<String> names = new ArrayList<String>();
        for (String n : THEME_NAMES) names.add(n);
        for (String p : new String[] {"nb_", "blue_nb_", "red_nb_"}) {
            for (int d = 0; d <= 9; d++) names.add(p + d + ".png");
        }
        for (String n : names) items.put(new JSONObject().put("name", n).put("url", img(n)));
        return new JSONObject().put("version", 1).put("items", items);
    }

    private JSONObject claim(JSONObject body) throws JSONException {
        Member m = members.get(body.optString("uid", ""));
        if (m == null) return err("unknown uid");
        String source = body.optString("source", "");
        for (Iterator<JSONObject> it = m.unclaims.iterator(); it.hasNext();) {
            JSONObject u = it.next();
            if (u.getString("source").equals(source)) {
                it.remove();
                m.points += u.getInt("rewardPoints");
                m.history.add(history("REWARD", now(), u.getInt("rewardPoints"), u.getString("rewardText"), u.getString("icon")));
                // Claim's serverTime is in milliseconds (DialogHelper adds 90 days in ms to it)
                return new JSONObject().put("serverTime", System.currentTimeMillis()).put("points", m.points);
            }
        }
        return err("unknown source");
    }

    private JSONObject redeem(JSONObject body) throws JSONException {
        Member m = members.get(body.optString("uid", ""));
        if (m == null) return err("unknown uid");
        Object[] p = product(body.optInt("prodid", -1));
        if (p == null) return err("unknown product");
        int prodid = (Integer) p[1];
        int cost = (Integer) p[4];
        if (stock.get(prodid) <= 0) return err("out of stock");
        if (m.points < cost) return err("points not enough");
        m.points -= cost;
        stock.put(prodid, stock.get(prodid) - 1);
        String email = body.optString("email", "");
        boolean known = false;
        for (int i = 0; i < m.emails.length(); i++) known |= email.equals(m.emails.optString(i));
        if (email.length() > 0 && !known) m.emails.put(email);
        m.history.add(history("REDEEM", now(), cost, (String) p[2], img("prod_" + prodid + "_icon.png")));
        return new JSONObject().put("result", "ok").put("points", m.points);
    }

    private JSONObject redeemRingtone(JSONObject body) throws JSONException {
        Member m = members.get(body.optString("uid", ""));
        if (m == null) return err("unknown uid");
        Object[] r = ringtone(body.optInt("rtid", -1));
        if (r == null || (Integer) r[0] != body.optInt("mcatid", -1)) return err("unknown ringtone");
        int rtid = (Integer) r[1];
        int cost = (Integer) r[5];
        if (m.points < cost) return err("points not enough");
        m.points -= cost;
        rtDownloads.put(rtid, rtDownloads.get(rtid) + 1);
        m.history.add(history("REDEEM", now(), cost, (String) r[2], img("rt_" + rtid + "_icon.png")));
        return new JSONObject().put("result", "ok").put("points", m.points);
    }

    private JSONObject referLink(Map<String, String> q) throws JSONException {
        String uid = q.get("uid");
        Integer campid = parseInt(q.get("campid"));
        if (uid == null || !members.containsKey(uid)) return err("unknown uid");
        if (campid == null || campaign(campid) == null) return err("unknown campaign");
        String type = q.containsKey("type") ? q.get("type") : "LINE";
        return new JSONObject().put("url", getBaseUrl() + "/refer/" + type + "/" + campid + "/" + uid);
    }

    private JSONObject ddChannel() throws JSONException {
        return new JSONObject().put("ddchannel", new JSONObject()
            .put("channelid", 7).put("name", "Demo Channel")
            .put("image", img("ddchannel_7_image.jpg")).put("icon", img("ddchannel_7_icon.png"))
            .put("url", getBaseUrl() + "/web/ddchannel/7"));
    }

    private JSONObject categories() throws JSONException {
        return new JSONObject().put("items", new JSONArray()
            .put(new JSONObject().put("catid", 1).put("name", "Ringtones").put("rank", 1)
                .put("iconNormal", img("btn_store_music_nm.png")).put("iconActive", img("btn_store_music_at.png"))
                .put("state", "enabled"))
            .put(new JSONObject().put("catid", 3).put("name", "E-Coupons").put("rank", 2)
                .put("iconNormal", img("btn_store_mos_nm.png")).put("iconActive", img("btn_store_mos_at.png"))
                .put("state", "enabled")));
    }

    private JSONObject products(Integer catid) throws JSONException {
        JSONArray items = new JSONArray();
        for (Object[] p : PRODUCTS) {
            if (catid == null || !catid.equals(p[0])) continue;
            int prodid = (Integer) p[1];
            items.put(new JSONObject().put("catid", p[0]).put("prodid", prodid).put("name", p[2])
                .put("icon", img("prod_" + prodid + "_icon.png")).put("image", img("prod_" + prodid + "_image.jpg"))
                .put("price", p[3]).put("points", p[4]).put("content", p[5])
                .put("detail", "<b>How to use</b>: show the e-coupon at the counter. Valid for 30 days."));
        }
        return new JSONObject().put("items", items);
    }

    private JSONObject productDetail(Integer prodid) throws JSONException {
        Object[] p = prodid == null ? null : product(prodid);
        if (p == null) return err("unknown product");
        return new JSONObject().put("prodid", prodid)
            .put("expirationTime", now() + 30 * 86400).put("freeItems", stock.get(prodid));
    }

    private JSONObject pointsHistory(String uid) throws JSONException {
        Member m = uid == null ? null : members.get(uid);
        if (m == null) return err("unknown uid");
        JSONArray items = new JSONArray();
        for (JSONObject h : m.history) items.put(new JSONObject(h.toString()).put("uid", uid));
        return new JSONObject().put("items", items);
    }

    private JSONObject aboutCategories() throws JSONException {
        return new JSONObject().put("items", new JSONArray()
            .put(new JSONObject().put("aboutid", 1).put("name", "About").put("rank", 1).put("type", "simple")
                .put("content", "Earn points by trying apps, then trade them for e-coupons and ringtones."))
            .put(new JSONObject().put("aboutid", 2).put("name", "FAQ").put("rank", 2).put("type", "list")));
    }

    private JSONObject aboutItems(Integer aboutid) throws JSONException {
        JSONArray items = new JSONArray();
        if (aboutid != null && aboutid == 2) {
            items.put(new JSONObject().put("aboutid", 2).put("itemid", 21).put("rank", 1)
                .put("title", "How do I earn points?")
                .put("content", "Install a featured app and open it; the reward shows up as <b>unclaimed</b>."));
            items.put(new JSONObject().put("aboutid", 2).put("itemid", 22).put("rank", 2)
                .put("title", "How do I redeem?")
                .put("content", "Open the store, pick an e-coupon or a ringtone and confirm."));
        }
        return new JSONObject().put("items", items);
    }

    private JSONObject musicCategories() throws JSONException {
        int downloads = 0;
        for (Integer d : rtDownloads.values()) downloads += d;
        return new JSONObject().put("items", new JSONArray()
            .put(new JSONObject().put("mcatid", 11).put("name", "Top Hits").put("maxDisplay", 10)
                .put("downloads", downloads).put("rankOffset", 0)));
    }

    private JSONObject ringtones(Integer mcatid) throws JSONException {
        JSONArray items = new JSONArray();
        for (Object[] r : RINGTONES) {
            if (mcatid == null || !mcatid.equals(r[0])) continue;
            int rtid = (Integer) r[1];
            items.put(new JSONObject().put("rtid", rtid).put("name", r[2]).put("author", r[3]).put("length", r[4])
                .put("icon", img("rt_" + rtid + "_icon.png")).put("image", img("rt_" + rtid + "_image.jpg"))
                .put("points", r[5]).put("mp3", getBaseUrl() + "/mp3/" + rtid + ".mp3")
                .put("downloads", rtDownloads.get(rtid)).put("rankOffset", r[7]));
        }
        return new JSONObject().put("items", items);
    }

    // ---- data helpers ----

    private JSONObject unclaim(int campid, int rewardPoints, int completionTime) {
        try {
            String name = "Campaign " + campid;
            for (Object[] c : CAMPAIGNS) if ((Integer) c[0] == campid) name = (String) c[3];
            return new JSONObject().put("source", "src-" + (nextSource++)).put("campid", campid)
                .put("icon", img("camp_" + campid + "_icon.png"))
                .put("rewardText", name + ": " + rewardPoints + " points")
                .put("notifyText", "You earned " + rewardPoints + " points from " + name + "!")
                .put("completionTime", completionTime).put("rewardPoints", rewardPoints);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject history(String type, int time, int points, String title, String icon) throws JSONException {
        return new JSONObject().put("type", type).put("time", time).put("points", points)
            .put("title", title).put("icon", icon);
    }

    private static Object[] product(int prodid) {
        for (Object[] p : PRODUCTS) if ((Integer) p[1] == prodid) return p;
        return null;
    }

    private static Object[] ringtone(int rtid) {
        for (Object[] r : RINGTONES) if ((Integer) r[1] == rtid) return r;
        return null;
    }

    private String img(String name) {
        return getBaseUrl() + "/img/" + name;
    }

    private static JSONObject err(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 417 bytes each, zero side info). */
    private static byte[] makeMp3(int frames) {
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xFF;
            data[i * 417 + 1] = (byte) 0xFB;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0xC4;
        }
        return data;
    }
}
