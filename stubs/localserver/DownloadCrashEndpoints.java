/*
 * Stand-in: the download server and the crash-report upload server of the downloader and crash reporter.
 * GET /download/<n>/<name> returns n bytes (byte i = i % 251), or from byte k on with "Range: bytes=k-"
 * (206); POST /crash/... takes one JSON crash report and keeps it in memory (400 on a body that is not JSON).
 */
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadCrashEndpoints implements StandInServer.Endpoints {

    /** Every crash report received, in order. */
    public static final List<JSONObject> CRASH_REPORTS = new CopyOnWriteArrayList<>();

    @Override
    public void register(StandInServer server) {
        server.register("/download/", request -> {
            String[] parts = request.path.split("/");
            int size;
            try {
                size = Integer.parseInt(parts[2]);
            } catch (RuntimeException e) {
                return StandInServer.Reply.status(404, "no such file");
            }
            byte[] body = new byte[size];
            for (int i = 0; i < size; i++) {
                body[i] = (byte) (i % 251);
            }
            String range = request.header("Range");
            // Only an open-ended bytes=k- range is honoured here, and other range forms get the
            // whole file with 200. A 206 here carries no Content-Range header, which HTTP requires
            // of it. A start past the end gives an empty 206, where an HTTP server answers 416.
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                return new StandInServer.Reply(206, "application/octet-stream", Arrays.copyOfRange(body, Math.min(from, size), size));
            }
            return StandInServer.Reply.bytes(body);
        });
        server.register("/crash/", request -> {
            try {
                CRASH_REPORTS.add(new JSONObject(request.bodyText()));
                return StandInServer.Reply.json("{\"code\":0}");
            } catch (JSONException e) {
                return StandInServer.Reply.status(400, "not a report");
            }
        });
    }
}
