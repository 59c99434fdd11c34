/*
 * Stand-in: the telemetry report servers and the config CDN of the key-value/config/telemetry libraries.
 * /log/... takes a posted batch of telemetry events and keeps them in memory (answers 200, or 400 on a body
 * that is not a batch); /blconfig/... is a small CDN: a PUT publishes a file at its path, a GET returns it
 * (404 when nothing was published there).
 */
package localserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BiliLibEndpoints implements StandInServer.Endpoints {

    /** Every telemetry event received, in order. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.register("/log/", request -> {
            try {
                org.json.JSONArray events = new JSONObject(request.bodyText()).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    EVENTS.add(events.getJSONObject(i));
                }
                return StandInServer.Reply.json("{\"code\":0,\"count\":" + events.length() + "}");
            } catch (org.json.JSONException e) {
                return StandInServer.Reply.status(400, "not a batch");
            }
        });
        server.register("/blconfig/", request -> {
            if ("PUT".equals(request.method)) {
                files.put(request.path, request.body);
                return StandInServer.Reply.json("{\"code\":0}");
            }
            byte[] body = files.get(request.path);
            return body == null ? StandInServer.Reply.status(404, "not published") : StandInServer.Reply.json(new String(body, "UTF-8"));
        });
    }
}
