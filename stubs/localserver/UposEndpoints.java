/*
 * Stand-in: the maker's upload (UpOS) servers. GET /upos/preupload hands out an upos_uri, this server's
 * /upos as the upload endpoint, a chunk size and a put query (a one-time upload token); PUT /upos/<bucket>/<name>
 * takes the whole file (with the token) or one chunk (partNumber, uploadId); POST ...?uploads starts a chunked
 * upload; POST ...?uploadId= merges the chunks received, in part order. Each file that arrives whole is kept
 * in FILES under its path.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class UposEndpoints implements StandInServer.Endpoints {

    public static final int CHUNK_SIZE = 64 * 1024;
    /** Whole files received, by path (/upos/<bucket>/<name>). */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong seq = new AtomicLong();

    @Override
    public void register(StandInServer server) {
        server.register("/upos/", request -> {
            if (request.path.equals("/upos/preupload")) {
                return preupload(request);
            }
            String uploadId = request.query.get("uploadId");
            if ("PUT".equals(request.method) && uploadId == null) {
                if (!tokens.remove(String.valueOf(request.query.get("upload_token")))) {
                    return StandInServer.Reply.status(403, "bad upload token");
                }
                FILES.put(request.path, request.body);
                return StandInServer.Reply.json("{\"OK\":1}");
            }
            if ("PUT".equals(request.method)) {
                Map<Integer, byte[]> parts = uploads.get(uploadId);
                if (parts == null) {
                    return StandInServer.Reply.status(404, "no such upload");
                }
                parts.put(Integer.parseInt(request.query.get("partNumber")), request.body);
                return StandInServer.Reply.json("{\"OK\":1}");
            }
            if ("POST".equals(request.method) && request.query.containsKey("uploads")) {
                String id = "u" + seq.incrementAndGet();
                uploads.put(id, new ConcurrentHashMap<>());
                String[] path = request.path.split("/", 4);
                return StandInServer.Reply.json(new JSONObject().put("OK", 1).put("upload_id", id)
                        .put("key", "/" + path[3]).put("bucket", path[2]).toString());
            }
            if ("POST".equals(request.method) && uploadId != null) {
                Map<Integer, byte[]> parts = uploads.remove(uploadId);
                JSONArray list = new JSONObject(request.bodyText()).getJSONArray("parts");
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                for (int i = 1; i <= list.length(); i++) {
                    byte[] part = parts == null ? null : parts.get(i);
                    if (part == null) {
                        return StandInServer.Reply.json("{\"OK\":0,\"message\":\"part " + i + " missing\"}");
                    }
                    whole.write(part);
                }
                FILES.put(request.path, whole.toByteArray());
                return StandInServer.Reply.json("{\"OK\":1}");
            }
            return StandInServer.Reply.status(405, request.method);
        });
    }

    private StandInServer.Reply preupload(StandInServer.Request request) throws Exception {
        String name = request.query.get("name");
        String profile = request.query.get("profile");
        if (name == null || profile == null || profile.isEmpty() || request.query.get("size") == null) {
            return StandInServer.Reply.json("{\"OK\":0,\"message\":\"name, size and profile are required\"}");
        }
        long n = seq.incrementAndGet();
        int dot = name.lastIndexOf('.');
        String token = "t" + n + "_" + Long.toHexString(System.nanoTime());
        tokens.add(token);
        return StandInServer.Reply.json(new JSONObject()
                .put("OK", 1)
                .put("upos_uri", "upos://" + profile + "/n" + n + (dot < 0 ? "" : name.substring(dot)))
                .put("endpoints", new JSONArray().put("http://" + request.header("Host") + "/upos"))
                .put("biz_id", n)
                .put("chunk_size", CHUNK_SIZE)
                .put("threads", 1)
                .put("put_query", "upload_token=" + token)
                .toString());
    }
}
