/*
 * Stand-in endpoints of the app's own backend that the start needs: api/queryConfigByKey (the launcher's
 * ad switch, from data/app/config.json), api/getPolicyInfo (no remote policy page: the app shows its
 * own asset) and api/switch/getSwitchValueByParam (the function switches, from data/app/switches.json).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class AppApi {
    private AppApi() {
    }

    static void register(StandInServer server) {
        server.on("api/queryConfigByKey", (params, body) -> StandInServer.Response.json(
                "{\"code\":200,\"msg\":\"ok\",\"obj\":" + read("app/config.json") + "}"));
        server.on("api/getPolicyInfo", (params, body) -> StandInServer.Response.json(
                "{\"code\":404,\"msg\":\"no remote policy page\"}"));
        server.on("api/switch/getSwitchValueByParam", (params, body) -> StandInServer.Response.json(
                "{\"code\":200,\"msg\":\"ok\",\"data\":" + read("app/switches.json") + "}"));
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(StandInServer.dataDir(), name).toPath()), "UTF-8");
    }
}
