package backend;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in routes of the ad SDK's static host for Lottie animations: the animation JSON the
 * project ships (stubs/backend/lottie/), one file per path /lottie/<name>.json.
 */
public final class LottieRoutes {
    public static final String HOST = "qn-static-hub.gamehubimg.example";

    private LottieRoutes() {
    }

    public static void register() {
        BackendServer.route(HOST, "/lottie/overlay.json", req -> {
            File file = new File("stubs/backend/lottie/overlay.json");
            return file.isFile() ? BackendServer.Response.json(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
                    : BackendServer.Response.status(404);
        });
    }
}
