/*
 * Stand-in: the maker's data-collection servers (CDN hot config, time config, heartbeat, lifecycle report,
 * data upload, host probe). Replies are computed from the requests: signs are checked with the app key the
 * run registers for its app id, heartbeats are answered with the request's own id and the events or signal
 * a run queued for that uid, uploads are decoded and kept.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataCollectEndpoints implements StandInServer.Endpoints {

    /** Path a run gives as the CDN config URL. */
    public static final String CDN_PATH = "/dc/cdn/dataSdkHotConfig.json";
    /** Path a run gives as the lifecycle report URL. */
    public static final String REPORT_PATH = "/dc/gameinfo/";

    /** app_id -> appkey, as registered with the server. */
    public static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    /** Heartbeat interval the config and heartbeat replies give, in seconds. */
    public static volatile int recRate = 10;
    /** The CDN hot config file. */
    public static volatile String cdnConfig = "{\"switch\":{\"android_switch_exact\":0},\"relative_apps\":[],"
            + "\"disable_exit_gameid_android\":[]}";
    /** Heartbeats whose sign was valid, as the parameters received. */
    public static final List<Map<String, String>> signedHeartbeats = new CopyOnWriteArrayList<>();
    /** Records received by the data upload, decoded. */
    public static final List<JSONObject> uploadedRecords = new CopyOnWriteArrayList<>();

    private static final Map<String, Queue<JSONObject>> EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, Queue<JSONObject>> SIGNALS = new ConcurrentHashMap<>();

    /** The next heartbeat of uid gets this anti-addiction event; tourist marks the user as a tourist. */
    public static void queueEvent(String uid, String action, String view, boolean tourist) throws Exception {
        EVENTS.computeIfAbsent(uid, k -> new ConcurrentLinkedQueue<>())
                .add(new JSONObject().put("action", action).put("view", view).put("tourist", tourist));
    }

    /** The next heartbeat of uid carries a safe-kickout signal for uid and roleId (may be null). */
    public static void queueSignal(String uid, String roleId) throws Exception {
        JSONObject signal = new JSONObject().put("uid", uid).put("type", "kickout");
        if (roleId != null) signal.put("role_id", roleId);
        SIGNALS.computeIfAbsent(uid, k -> new ConcurrentLinkedQueue<>()).add(signal);
    }

    @Override
    public void register(StandInServer server) {
        server.register(CDN_PATH, r -> StandInServer.Reply.json(cdnConfig));
        server.register(REPORT_PATH, r -> StandInServer.Reply.json("{\"code\":0}"));
        server.register("/app/verify.channel", r -> StandInServer.Reply.status(200, "ok"));
        server.register("/app/time/conf", r -> {
            if (!signValid(r.form())) return StandInServer.Reply.json(error());
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("timestamp", System.currentTimeMillis())
                    .put("recEnable", true).put("recRate", recRate).toString());
        });
        StandInServer.Endpoint heartbeat = r -> {
            Map<String, String> form = r.form();
            if (!signValid(form)) return StandInServer.Reply.json(error());
            signedHeartbeats.add(form);
            String uid = form.get("uid");
            JSONArray events = new JSONArray();
            boolean tourist = false;
            Queue<JSONObject> queued = EVENTS.get(uid);
            for (JSONObject e; queued != null && (e = queued.poll()) != null; ) {
                tourist |= e.optBoolean("tourist");
                events.put(new JSONObject().put("action", e.get("action")).put("view", e.get("view")));
            }
            JSONObject data = new JSONObject().put("sdk_type", "1").put("event_list", events)
                    .put("user_info", new JSONObject().put("tour_mark", tourist ? "1" : "0"));
            Queue<JSONObject> signals = SIGNALS.get(uid);
            JSONObject signal = signals == null ? null : signals.poll();
            if (signal != null) data.put("signal", signal);
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("timestamp", System.currentTimeMillis())
                    .put("clientRequestId", form.get("client_request_uuid")).put("recRate", recRate)
                    .put("data", data).toString());
        };
        server.register("/app/time/heartbeat", heartbeat);
        server.register("/app/v2/time/heartbeat", heartbeat);
        server.register("/app/uo/time/heartbeat", heartbeat);
        server.register("/api/realtime_log/data_report_upload", r -> {
            Map<String, String> form = r.form();
            if (!signValid(form)) return StandInServer.Reply.json(error());
            String json = new String(Base64.getDecoder().decode(form.get("content")), StandardCharsets.UTF_8);
            JSONArray records = new JSONArray(json);
            for (int i = 0; i < records.length(); i++) uploadedRecords.add(records.getJSONObject(i));
            return StandInServer.Reply.json("{\"code\":\"0\"}");
        });
    }

    private static String error() {
        return "{\"code\":-1,\"message\":\"sign error\"}";
    }

    /** The sign: md5 of the values ordered by key (sign, item_name and item_desc left out) followed by the appkey. */
    private static boolean signValid(Map<String, String> params) throws Exception {
        String appId = params.containsKey("app_id") ? params.get("app_id") : params.get("game_id");
        String key = appId == null ? null : APP_KEYS.get(appId);
        String sign = params.get("sign");
        if (key == null || sign == null) return false;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            String k = e.getKey();
            if (k.equals("sign") || k.equalsIgnoreCase("item_name") || k.equalsIgnoreCase("item_desc")) continue;
            text.append(e.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
        return hex.toString().equals(sign);
    }
}
