/*
 * Generates the served file deterministically from the name's hash with a linear congruential
 * step, so every request for the same name and size gets identical bytes, and ranged requests add
 * up to the same file as a whole one. Monitor hits are counted per kind in a map that lasts as
 * long as the class, and nothing here resets it.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad SDK's download and tracking hosts: APK files with their mirrors, and the
 * third-party monitor URLs an ad carries. Host dl.gamehubimg.example:
 * GET /apk/&lt;name&gt;.apk?size=N serves the APK-shaped file {@link #apk} (ranges answered with
 * 206; with slow=ms a range that does not start the file waits that long first, with hold=ms any
 * range of more than one byte does);
 * /broken/... answers 500, as a mirror that is down;
 * /monitor/&lt;kind&gt;... records a hit of that kind; /monitor-log?kind=k answers {"count": hits}.
 */
public final class DownloadRoutes {

    public static final String HOST = "dl.gamehubimg.example";

    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    private DownloadRoutes() {
    }

    public static void register() {
        BackendServer.route(HOST, "*", DownloadRoutes::serve);
    }

    /** The file served as /apk/&lt;name&gt;?size=size: a zip signature, then bytes drawn from the name. */
    public static byte[] apk(String name, int size) {
        byte[] data = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        byte[] signature = {'P', 'K', 3, 4};
        System.arraycopy(signature, 0, data, 0, Math.min(4, size));
        return data;
    }

    private static BackendServer.Response serve(BackendServer.Request req) throws Exception {
        String path = req.path;
        if (path.startsWith("/apk/")) {
            String size = req.param("size");
            byte[] file = apk(path.substring(5), size == null ? 256 * 1024 : Integer.parseInt(size));
            String range = req.headers.get("range");
            if (range == null || !range.startsWith("bytes=")) {
                return BackendServer.Response.bytes("application/vnd.android.package-archive", file);
            }
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(bounds[1]));
            if (from >= file.length) {
                return BackendServer.Response.status(416);
            }
            String slow = req.param("slow");
            String hold = req.param("hold");
            if (slow != null && from > 0) {
                Thread.sleep(Long.parseLong(slow));
            } else if (hold != null && to > from) {
                Thread.sleep(Long.parseLong(hold));
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(file, from, part, 0, part.length);
            BackendServer.Response res = new BackendServer.Response(206, "application/vnd.android.package-archive", part);
            res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            return res;
        }
        if (path.startsWith("/broken/")) {
            return BackendServer.Response.status(500);
        }
        if (path.startsWith("/monitor/")) {
            HITS.merge(path.substring(9).split("/")[0], 1, Integer::sum);
            return BackendServer.Response.bytes("image/gif", "GIF89a".getBytes(StandardCharsets.US_ASCII));
        }
        if (path.equals("/monitor-log")) {
            return BackendServer.Response.json("{\"count\":" + HITS.getOrDefault(req.param("kind"), 0) + "}");
        }
        return BackendServer.Response.status(404);
    }
}
