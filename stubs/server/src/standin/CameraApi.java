/*
 * Stand-in for the material service the camera's filter panel asks (api/v1/type/list: the sorts of a
 * material type; api/v1/file/list: the items of one sort), and the files those items point at.
 * The sorts and items of a type are data files: data/<part>/material/<type>/sorts.json and
 * data/<part>/material/<type>/<sort id>.json, found under any part's folder, so other parts that ask
 * the same service for other types add their data there. A request without a category asks for the
 * type's own no-category list (data/<part>/material/<type>/nocategory.json) where there is one, else
 * for the type's unsorted items, as one with an empty category does (data/<part>/material/<type>/.json).
 * Item "file" and "cover" values that are paths (no scheme) are served from data/<part>/files/ and
 * answered as addresses on this server; a folder there named like a zip (shape_1.zip/) is served
 * as a zip packed from it on request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class CameraApi {
    private CameraApi() {
    }

    static void register(StandInServer server) {
        onceOnly(server, "api/v1/type/list", (params, body) ->
                answer(find(params.get("type"), "sorts.json"), server));
        onceOnly(server, "api/v1/file/list", (params, body) -> {
            if ("true".equals(params.get("pagination"))) {
                return AlbumApi.page(params, server);
            }
            File own = params.containsKey("category") ? null : find(params.get("type"), "nocategory.json");
            return answer(own != null ? own : find(params.get("type"), params.getOrDefault("category", "") + ".json"), server);
        });
        File[] parts = StandInServer.dataDir().listFiles(File::isDirectory);
        if (parts != null) {
            for (File part : parts) {
                File files = new File(part, "files");
                if (files.isDirectory()) {
                    serveFiles(server, part.getName() + "/", files);
                }
            }
        }
    }

    /** The two list paths are one service for every part: the first part to register them serves all. */
    private static void onceOnly(StandInServer server, String path, StandInServer.Handler handler) {
        try {
            server.on(path, handler);
        } catch (IllegalArgumentException alreadyServed) {
            // another part's Api registered the same service; it reads the same data folders
        }
    }

    private static File find(String type, String name) {
        File[] parts = StandInServer.dataDir().listFiles(File::isDirectory);
        if (type == null || name.contains("/") || name.contains("..") || parts == null) {
            return null;
        }
        for (File part : parts) {
            File f = new File(part, "material/" + type + "/" + name);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static StandInServer.Response answer(File data, StandInServer server) throws IOException {
        if (data == null) {
            return StandInServer.Response.json("{\"code\":404,\"msg\":\"no such type or sort\",\"data\":[]}");
        }
        JsonArray items = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            for (String key : new String[]{"file", "cover"}) {
                if (item.has(key) && !item.get(key).getAsString().contains("://")) {
                    item.addProperty(key, server.url() + "files/" + item.get(key).getAsString());
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("msg", "ok");
        response.add("data", items);
        return StandInServer.Response.json(response.toString());
    }

    private static void serveFiles(StandInServer server, String prefix, File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory() && f.getName().endsWith(".zip")) {
                server.on("files/" + prefix + f.getName(), (params, body) ->
                        new StandInServer.Response(200, "application/zip", TemplateApi.zip(f)));
            } else if (f.isDirectory()) {
                serveFiles(server, prefix + f.getName() + "/", f);
            } else {
                String type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
                server.on("files/" + prefix + f.getName(), (params, body) ->
                        new StandInServer.Response(200, type, Files.readAllBytes(f.toPath())));
            }
        }
    }
}
