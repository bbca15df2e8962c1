/*
 * Stand-in for the picture-flow editor's draft backup service (api/v1/backup/list|create|update|delete,
 * reached through FlowConfig.baseUploadUrl). Backups are kept per uuid for the life of the server: the
 * uploaded file.zip and cover.webp are written to a temporary folder and served back as
 * files/flow/backup/<ubid>/file.zip and .../cover.webp. The flow's material lists (api/v1/type/list,
 * api/v1/file/list) are CameraApi's shared service, with the flow's types under data/flow/material/.
 * The matting model that the sky menu downloads (model/matting.bin and .param) is served from
 * data/flow/model/: small placeholder files, as the matting itself is the engine's stand-in.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The list, save and delete handlers reach backups, lastId and store only through synchronized
 * static methods, so uploads that arrive together on the server's threads still get distinct ubids
 * such as b1 and b2.
 */
final class FlowApi {
    private static final Map<String, JsonObject> backups = new LinkedHashMap<>();
    private static int lastId;
    private static File store;

    private FlowApi() {
    }

    static void register(StandInServer server) {
        server.on("api/v1/backup/list", (params, body) -> list(params));
        server.on("api/v1/backup/create", (params, body) -> save(server, multipart(body), null));
        server.on("api/v1/backup/update", (params, body) -> {
            Map<String, byte[]> parts = multipart(body);
            return save(server, parts, text(parts, "ubid"));
        });
        server.on("api/v1/backup/delete", (params, body) -> delete(params));
        for (String name : new String[]{"matting.bin", "matting.param"}) {
            File model = new File(StandInServer.dataDir(), "flow/model/" + name);
            server.on("model/" + name, (params, body) ->
                    new StandInServer.Response(200, "application/octet-stream", Files.readAllBytes(model.toPath())));
        }
    }

    private static synchronized StandInServer.Response list(Map<String, String> params) {
        JsonArray data = new JsonArray();
        for (JsonObject draft : backups.values()) {
            if (draft.get("uuid").getAsString().equals(params.get("uuid"))) {
                data.add(draft);
            }
        }
        JsonObject response = ok();
        response.add("data", data);
        return StandInServer.Response.json(response.toString());
    }

    /** Creates a backup (ubid null) or replaces the files and fields of an existing one. */
    private static synchronized StandInServer.Response save(StandInServer server, Map<String, byte[]> parts,
                                                            String ubid) throws IOException {
        String uuid = text(parts, "uuid");
        if (uuid == null || uuid.isEmpty() || !parts.containsKey("file")) {
            return error(400, "uuid and file are required");
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject draft;
        boolean created = ubid == null;
        if (created) {
            lastId++;
            ubid = "b" + lastId;
            draft = new JsonObject();
            draft.addProperty("id", String.valueOf(lastId));
            draft.addProperty("ubid", ubid);
            draft.addProperty("createtime", now);
            backups.put(ubid, draft);
        } else {
            draft = backups.get(ubid);
            if (draft == null || !draft.get("uuid").getAsString().equals(uuid)) {
                return error(404, "no such backup");
            }
        }
        draft.addProperty("appkey", String.valueOf(text(parts, "appkey")));
        draft.addProperty("uuid", uuid);
        draft.addProperty("title", String.valueOf(text(parts, "title")));
        draft.addProperty("duration", String.valueOf(text(parts, "duration")));
        draft.addProperty("updatetime", now);
        draft.addProperty("file", serve(server, ubid, "file.zip", parts.get("file")));
        draft.addProperty("cover", parts.containsKey("cover")
                ? serve(server, ubid, "cover.webp", parts.get("cover")) : "");
        JsonObject response = ok();
        if (created) {
            JsonObject data = new JsonObject();
            data.addProperty("ubid", ubid);
            response.add("data", data);
        }
        return StandInServer.Response.json(response.toString());
    }

    private static synchronized StandInServer.Response delete(Map<String, String> params) {
        JsonObject draft = backups.get(params.get("ubid"));
        if (draft == null || !draft.get("uuid").getAsString().equals(params.get("uuid"))) {
            return error(404, "no such backup");
        }
        backups.remove(params.get("ubid"));
        return StandInServer.Response.json(ok().toString());
    }

    /** Writes an uploaded file and answers its address on this server. */
    private static String serve(StandInServer server, String ubid, String name, byte[] content) throws IOException {
        if (store == null) {
            store = Files.createTempDirectory("flow-backup").toFile();
            store.deleteOnExit();
        }
        File f = new File(store, ubid + "-" + name);
        Files.write(f.toPath(), content);
        String path = "files/flow/backup/" + ubid + "/" + name;
        try {
            server.on(path, (params, body) ->
                    new StandInServer.Response(200, "application/octet-stream", Files.readAllBytes(f.toPath())));
        } catch (IllegalArgumentException servedAlready) {
            // an update replaces the file behind the same address
        }
        return server.url() + path;
    }

    /** The parts of a multipart/form-data body, by name (the boundary is the body's first line). */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int eol = raw.indexOf("\r\n");
        if (!raw.startsWith("--") || eol < 0) {
            return parts;
        }
        String boundary = raw.substring(0, eol);
        int pos = eol + 2;
        while (true) {
            int headEnd = raw.indexOf("\r\n\r\n", pos);
            int next = raw.indexOf("\r\n" + boundary, pos);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                return parts;
            }
            String head = raw.substring(pos, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, raw.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2 + boundary.length() + 2;
        }
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    private static JsonObject ok() {
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("msg", "ok");
        return response;
    }

    private static StandInServer.Response error(int code, String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        return StandInServer.Response.json(response.toString());
    }
}
