/*
 * Stand-in: the maker's SDK gateway (/api/client/..., /api/device/update), its QR-login API and the SDK's
 * hot config file (an empty object: the client keeps its stored or built-in tracking config).
 * Replies are computed from the requests: a signed form is checked against the game's app key as the
 * client signs it (values sorted by name, joined, app key appended, MD5), a channel user is bound to a
 * stable SDK uid, an order it was asked to create is listed by purchase/resume, account close moves
 * through apply and cancel, and a QR ticket it issued is checked and confirmed once.
 */
package localserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UoBackendEndpoints implements StandInServer.Endpoints {
    /** app_id -> app key, as the game's backend knows them. */
    private static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    /** Bind-session codes a run asks for once per channel user (86154 kick-out, 500101 close pending, ...). */
    private static final Map<String, Integer> BIND_REPLIES = new ConcurrentHashMap<>();

    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
    private final Map<String, Long> closing = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tickets = new ConcurrentHashMap<>();
    private final AtomicLong orderNo = new AtomicLong(1000);
    private StandInServer server;

    public static void registerGame(String appId, String appKey) {
        APP_KEYS.put(appId, appKey);
    }

    /** The next bind of this channel user answers code instead of binding. */
    public static void answerNextBind(String channelUserId, int code) {
        BIND_REPLIES.put(channelUserId, code);
    }

    /** Issues a QR-login ticket, as the gateway does for a game shown on another screen. */
    public String issueTicket() {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, false);
        return ticket;
    }

    private static final UoBackendEndpoints INSTANCE = new UoBackendEndpoints();

    public static UoBackendEndpoints get() {
        return INSTANCE;
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.register("/api/device/update", r -> ok());
        server.register("/gamesdk/uoSdkHotConfig.json", r -> StandInServer.Reply.json("{}"));
        server.register("/api/client/", this::client);
        server.register("/h5/protocol", r -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body><button onclick=\"JSBridge.finishWithJson('{&quot;type&quot;:1}')\">同意</button>"
                        + "<button onclick=\"JSBridge.finishWithJson('{&quot;type&quot;:0}')\">不同意</button></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        server.register("/h5/risk", r -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                "<html><body>verify</body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    private StandInServer.Reply client(StandInServer.Request r) throws JSONException {
        Map<String, String> p = r.form();
        if (!signed(p.get("app_id"), r.bodyText())) {
            return reply(-3, "sign error");
        }
        String path = r.path.substring("/api/client/".length());
        switch (path) {
            case "config":
                return StandInServer.Reply.json(new JSONObject().put("code", 0).put("config_http", "").toString());
            case "activate":
            case "channel/activate":
            case "notify.zone":
            case "createrole":
                return ok();
            case "privacy.url":
                return StandInServer.Reply.json(new JSONObject().put("code", 0).put("privacy_url", server.baseUrl() + "/h5/protocol")
                        .put("agreement_version", 1).put("uo_push_setting", 0).toString());
            case "bind.session":
                return bind(p);
            case "add.pay.order":
                return addOrder(p);
            case "purchase/resume":
                return resume(p);
            case "account/close/init":
                return StandInServer.Reply.json(new JSONObject().put("code", 0)
                        .put("data", new JSONObject().put("tips", "注销后，账号数据将在15天后清除")).toString());
            case "account/close/apply":
                return closeApply(p.get("user_token"));
            case "account/close/cancel":
                boolean cancelled = closing.remove(String.valueOf(p.get("user_token"))) != null;
                return StandInServer.Reply.json(new JSONObject().put("code", cancelled ? 0 : 500102)
                        .put("data", new JSONObject().put("success", cancelled)).toString());
            case "qrcode.login/check":
                return qrcode(p, false);
            case "qrcode.login/confirm":
                return qrcode(p, true);
            default:
                return StandInServer.Reply.status(404, "no such api " + path);
        }
    }

    private StandInServer.Reply bind(Map<String, String> p) throws JSONException {
        String channelUid = p.get("channel_user_id");
        if (channelUid == null || channelUid.isEmpty() || p.get("channel_token") == null || p.get("channel_token").isEmpty()) {
            return reply(500001, "channel user missing");
        }
        Integer code = p.get("temp_session_token") == null ? BIND_REPLIES.remove(channelUid) : null;
        String uid = uids.computeIfAbsent(channelUid, k -> String.valueOf(100000 + uids.size()));
        String userToken = tokens.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", ""));
        if (code != null && code == 86154) {
            return StandInServer.Reply.json(new JSONObject().put("code", 86154).put("message", "account at risk")
                    .put("verify_url", server.baseUrl() + "/h5/risk?uid=" + uid).toString());
        }
        if (closing.containsKey(userToken) || (code != null && code == 500101)) {
            long now = System.currentTimeMillis() / 1000;
            closing.putIfAbsent(userToken, now + 15 * 86400);
            return StandInServer.Reply.json(new JSONObject().put("code", 500101).put("message", "账号注销申请中")
                    .put("user_token", userToken).put("account_close_info", new JSONObject().put("apply_time", now)
                            .put("close_time", closing.get(userToken)).put("server_time", now).put("tips", "账号注销申请中")).toString());
        }
        if (code != null) {
            return reply(code, "bind refused");
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("user_id", uid).put("channel_user_id", channelUid)
                .put("session_id", UUID.randomUUID().toString().replace("-", "")).put("channel_id", p.get("channel_id"))
                .put("user_token", userToken).put("age", 20).put("auth_stats", 1).toString());
    }

    private StandInServer.Reply addOrder(Map<String, String> p) throws JSONException {
        String uid = p.get("user_id");
        if (uid == null || !tokens.containsKey(uid)) {
            return reply(500201, "user not bound");
        }
        String no = "UO" + orderNo.incrementAndGet();
        JSONObject order = new JSONObject().put("product_id", p.get("product_id") == null ? "" : p.get("product_id"))
                .put("order_no", no).put("quantity", 1).put("purchase_date", String.valueOf(System.currentTimeMillis()))
                .put("out_trade_no", p.get("out_trade_no"));
        orders.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(order);
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("order_no", no).put("amount", p.get("amount"))
                .put("product_name", p.get("productName")).put("subject", p.get("subject"))
                .put("notify_url", p.get("notify_cp_url")).put("create_timestamp", String.valueOf(System.currentTimeMillis())).toString());
    }

    private StandInServer.Reply resume(Map<String, String> p) throws JSONException {
        List<JSONObject> list = orders.getOrDefault(p.get("user_id"), new ArrayList<>());
        int max = Integer.parseInt(p.getOrDefault("max_results", "20"));
        int from = p.get("page_token") == null || p.get("page_token").isEmpty() ? 0 : Integer.parseInt(p.get("page_token"));
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + max); i++) {
            page.put(list.get(i));
        }
        boolean hasNext = from + max < list.size();
        JSONObject data = new JSONObject().put("page_token", hasNext ? String.valueOf(from + max) : "")
                .put("has_next_page", hasNext).put("purchase_histories", page.toString());
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", data.toString()).toString());
    }

    private StandInServer.Reply closeApply(String userToken) throws JSONException {
        if (userToken == null || !tokens.containsValue(userToken)) {
            return reply(500103, "user_token invalid");
        }
        long closeTime = System.currentTimeMillis() / 1000 + 15 * 86400;
        closing.put(userToken, closeTime);
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("close_time", closeTime).put("voucher_no", "V" + userToken.substring(0, 8)).put("tips", "已申请注销")).toString());
    }

    private StandInServer.Reply qrcode(Map<String, String> p, boolean confirm) throws JSONException {
        if (!tokens.containsValue(String.valueOf(p.get("user_token")))) {
            return reply(-400, "user_token invalid");
        }
        Boolean confirmed = tickets.get(String.valueOf(p.get("ticket")));
        if (confirmed == null || confirmed) {
            return reply(900001, "二维码已失效");
        }
        if (confirm) {
            tickets.put(p.get("ticket"), true);
        }
        return reply(0, "ok");
    }

    /** Checks the sign field over every pair of the form, repeated names included. */
    private boolean signed(String appId, String body) {
        String key = APP_KEYS.get(appId);
        List<String[]> pairs = new ArrayList<>();
        String sign = null;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if ("sign".equals(name)) {
                sign = value;
            } else {
                pairs.add(new String[]{name, value});
            }
        }
        if (key == null || sign == null) {
            return false;
        }
        pairs.sort(Comparator.comparing(pair -> pair[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            sb.append(pair[1]);
        }
        sb.append(key);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    private static StandInServer.Reply ok() throws JSONException {
        return reply(0, "ok");
    }

    private static StandInServer.Reply reply(int code, String message) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("code", code).put("message", message).toString());
    }
}
