/*
 * Stand-in: the maker's tracking servers (event report and tracking config). The report endpoint checks
 * the body's signature (its MD5, as SingUtils makes it), keeps every log row it accepts with the topic it
 * came under, so a run can read them back, and answers how many it took; the config endpoint answers the
 * reporting config for the game id it is asked about.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackingEndpoints implements StandInServer.Endpoints {

    public static final String REPORT = "/collector/api/report";
    public static final String CONFIG = "/collector/api/config";

    /** One accepted log row: the app and topic it was sent under, and the row itself. */
    public static final class Row {
        public final String appId, topicId;
        public final JSONObject log;

        Row(String appId, String topicId, JSONObject log) {
            this.appId = appId;
            this.topicId = topicId;
            this.log = log;
        }
    }

    /** Every row accepted, in arrival order. */
    public static final List<Row> ROWS = new CopyOnWriteArrayList<>();

    /** The first row accepted for this event id, or null. */
    public static Row row(String eventId) {
        for (Row row : ROWS) {
            JSONObject kvs = row.log.optJSONObject("kvs");
            if (kvs != null && eventId.equals(kvs.optString("event_id"))) {
                return row;
            }
        }
        return null;
    }

    @Override
    public void register(StandInServer server) {
        server.register(REPORT, r -> {
            String body = r.bodyText();
            String sign = r.query.get("sign");
            if (sign == null || !sign.equals(md5(body))) {
                return StandInServer.Reply.status(400, "{\"code\":-1,\"message\":\"bad sign\"}");
            }
            JSONObject json = new JSONObject(body);
            // Normal and probe logs come as {"logs":[...]}, BI logs as {"appid":..,"data":[...]}.
            JSONArray logs = json.has("logs") ? json.getJSONArray("logs") : json.getJSONArray("data");
            for (int i = 0; i < logs.length(); i++) {
                ROWS.add(new Row(r.query.get("appId"), r.query.get("topicId"), logs.getJSONObject(i)));
            }
            return StandInServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"data\":{\"count\":" + logs.length() + "}}");
        });
        server.register(CONFIG, r -> {
            String gameId = r.param("game_id");
            if (gameId == null || gameId.isEmpty()) {
                return StandInServer.Reply.json("{\"code\":-400,\"message\":\"game_id missing\"}");
            }
            JSONObject data = new JSONObject()
                    .put("batchCount", "40").put("cacheThreshold", "20").put("interval", "10")
                    .put("localFactor", "2").put("logEnable", "true").put("logStale", "10000")
                    .put("localMaxCount", "300000").put("wifiOnly", "false").put("logLevel", "1")
                    .put("maxinterval", "300");
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", data).toString());
        });
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
