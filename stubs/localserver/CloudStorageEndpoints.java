/*
 * Stand-in: the maker's cloud-storage server (cloud saves). Endpoints under /cloud-storage that register
 * a channel account (any non-empty uid and token), and keep uploaded archives in memory per user, so that
 * a list shows them, a download returns the same bytes and a delete removes them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves a cloud-save API from memory. Register swaps a channel uid and token for a random access
 * token bound to "cs_" plus the uid, and the other endpoints accept a request only when that token
 * and the matching uid are in the query. All users' archives share one map keyed by a counter id,
 * and every read or delete checks the owner. Success replies wrap their payload as code 0, message
 * and data, while errors carry only a code and a message.
 */
public final class CloudStorageEndpoints implements StandInServer.Endpoints {

    public static final String BASE = "/cloud-storage";

    /**
     * One uploaded save; bytes holds the request body exactly as received, and the upload query
     * sets note, slot and playtime.
     */
    private static final class Archive {
        String id, uid, note, slot;
        long playtime, ctime;
        byte[] bytes;
    }

    /** access token -> uid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** archive id -> archive, in upload order */
    private final Map<String, Archive> archives = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and grow by one per upload across all users, so they are unique and numeric.
     */
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public void register(StandInServer server) {
        server.register(BASE + "/api/client/register", r -> {
            String uid = r.param("channel_uid"), token = r.param("channel_token");
            if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
                return error(40001, "渠道账号校验失败");
            }
            String accessToken = UUID.randomUUID().toString();
            // The returned uid is prefixed, so channel_uid "42" becomes "cs_42" and later requests
            // must send uid=cs_42; each register adds a new token without removing older ones for
            // the same uid.
            tokens.put(accessToken, "cs_" + uid);
            return ok(new JSONObject().put("uid", "cs_" + uid).put("access_token", accessToken));
        });
        server.register(BASE + "/api/client/archive/upload", r -> {
            String uid = user(r);
            if (uid == null) {
                return error(40101, "未登录");
            }
            Archive a = new Archive();
            a.id = String.valueOf(nextId.getAndIncrement());
            a.uid = uid;
            a.note = r.query.getOrDefault("note", "");
            a.slot = r.query.getOrDefault("slot", "");
            // A missing playtime counts as 0, and a non-numeric one makes parseLong throw out of
            // this handler.
            a.playtime = Long.parseLong(r.query.getOrDefault("playtime", "0"));
            a.ctime = System.currentTimeMillis();
            a.bytes = r.body;
            archives.put(a.id, a);
            return ok(new JSONObject().put("archive_id", a.id));
        });
        server.register(BASE + "/api/client/archive/list", r -> {
            String uid = user(r);
            if (uid == null) {
                return error(40101, "未登录");
            }
            JSONArray list = new JSONArray();
            // Sorting compares ids as numbers, so "2" comes before "10", which a string comparison
            // would reverse.
            archives.values().stream().filter(a -> a.uid.equals(uid))
                    .sorted((x, y) -> Long.compare(Long.parseLong(x.id), Long.parseLong(y.id)))
                    .forEach(a -> list.put(new JSONObject(Map.of("archive_id", a.id, "note", a.note, "slot", a.slot,
                            "playtime", a.playtime, "ctime", a.ctime, "size", a.bytes.length))));
            return ok(new JSONObject().put("archives", list));
        });
        server.register(BASE + "/api/client/archive/download", r -> {
            Archive a = owned(r);
            // Download answers with the raw bytes, not the JSON wrapper, and another user's
            // archive gets the same 40401 as a missing one.
            return a == null ? error(40401, "存档不存在") : StandInServer.Reply.bytes(a.bytes);
        });
        server.register(BASE + "/api/client/archive/delete", r -> {
            Archive a = owned(r);
            if (a == null) {
                return error(40401, "存档不存在");
            }
            archives.remove(a.id);
            return ok(new JSONObject());
        });
    }

    private String user(StandInServer.Request r) {
        String token = r.query.get("access_token");
        String uid = token == null ? null : tokens.get(token);
        // An unknown token, or a token whose uid differs from the query's uid, gives null, and
        // callers answer 40101 or 40401.
        return uid != null && uid.equals(r.query.get("uid")) ? uid : null;
    }

    /** The archive named by archive_id, if it belongs to the calling user. */
    private Archive owned(StandInServer.Request r) {
        String uid = user(r);
        // String.valueOf turns a missing archive_id into "null", which matches no numeric id, so
        // the lookup yields null instead of passing a null key to the ConcurrentHashMap.
        Archive a = archives.get(String.valueOf(r.param("archive_id")));
        return uid != null && a != null && a.uid.equals(uid) ? a : null;
    }

    private static StandInServer.Reply ok(JSONObject data) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("data", data).toString());
    }

    /**
     * Unlike ok, this omits the data field, so clients must check code before reading data.
     */
    private static StandInServer.Reply error(int code, String message) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", code).put("message", message).toString());
    }
}
