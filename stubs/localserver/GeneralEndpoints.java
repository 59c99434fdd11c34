/*
 * Stand-in endpoints for the general base's HTTP client (com.http.lib): "/general/echo" answers any
 * method with a JSON object built from the request (method, path, parameters, User-Agent), so a run
 * can see which line a request reached and what it carried.
 */
package localserver;

import org.json.JSONObject;

import java.util.Map;

public final class GeneralEndpoints implements StandInServer.Endpoints {

    @Override
    public void register(StandInServer server) {
        server.register("/general/echo", request -> {
            JSONObject params = new JSONObject();
            for (Map.Entry<String, String> e : request.query.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            if ("POST".equals(request.method)) {
                for (Map.Entry<String, String> e : request.form().entrySet()) {
                    params.put(e.getKey(), e.getValue());
                }
            }
            return StandInServer.Reply.json(new JSONObject()
                    .put("code", 0)
                    .put("method", request.method)
                    .put("path", request.path)
                    .put("params", params)
                    .put("ua", String.valueOf(request.header("User-Agent"))).toString());
        });
    }
}
