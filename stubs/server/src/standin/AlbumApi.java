/*
 * Stand-in for the album's material server (filemanage2/.../typeData: the sorts of a material type;
 * .../appData: the items of one sort, or of every sort when no category is asked) and for the
 * material client's template upload (api/v1/ugc/create) and paged or searched file lists
 * (api/v1/file/list with pagination=true, answered for CameraApi). It reads the same data files as the
 * material service (CameraApi): data/<part>/material/<type>/sorts.json and <sort id>.json; item
 * files under data/<part>/files/ are served there. Uploaded templates are kept in a temporary
 * folder of this process.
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class AlbumApi {
    private static final AtomicInteger UPLOADS = new AtomicInteger();

    private AlbumApi() {
    }

    static void register(StandInServer server) {
        server.on("filemanage2/public/filemanage/file/typeData", (params, body) -> {
            JsonArray sorts = read(params.get("type"), "sorts.json");
            if (sorts == null) {
                return failure("no such type");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : sorts) {
                JsonObject sort = new JsonObject();
                sort.addProperty("id", e.getAsJsonObject().get("id").getAsString());
                sort.addProperty("utid", e.getAsJsonObject().get("name").getAsString());
                out.add(sort);
            }
            JsonObject response = ok();
            response.add("sorts", out);
            return StandInServer.Response.json(response.toString());
        });
        server.on("filemanage2/public/filemanage/file/appData", (params, body) -> {
            String type = params.get("type");
            String category = params.get("category");
            JsonArray items = new JsonArray();
            if (category != null) {
                JsonArray sort = read(type, category + ".json");
                if (sort == null) {
                    return failure("no such sort");
                }
                items.addAll(sort);
            } else {
                JsonArray sorts = read(type, "sorts.json");
                if (sorts == null) {
                    return failure("no such type");
                }
                for (JsonElement e : sorts) {
                    JsonArray sort = read(type, e.getAsJsonObject().get("id").getAsString() + ".json");
                    if (sort != null) {
                        items.addAll(sort);
                    }
                }
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("id", item.get("id").getAsString());
                data.addProperty("file", address(server, item, "file"));
                data.addProperty("cover", address(server, item, "cover"));
                data.addProperty("baseUrl", server.url());
                out.add(data);
            }
            JsonObject response = ok();
            response.add("dataList", out);
            return StandInServer.Response.json(response.toString());
        });
        server.on("api/v1/ugc/create", (params, body) -> upload(params, body));
    }

    private static final int PAGE_SIZE = 20;

    /**
     * A paged api/v1/file/list (pagination=true): the items of one sort, or with "search" the items
     * of every sort of the type whose name holds the word (an empty category: all of them, as the
     * template list's "all" tab asks); "page" counts from 1.
     */
    static StandInServer.Response page(Map<String, String> params, StandInServer server) throws IOException {
        String type = params.get("type");
        String search = "".equals(params.get("category")) ? "" : params.get("search");
        JsonArray items = new JsonArray();
        if (search == null) {
            JsonArray sort = read(type, params.get("category") + ".json");
            if (sort == null) {
                return failure("no such sort");
            }
            items.addAll(sort);
        } else {
            JsonArray sorts = read(type, "sorts.json");
            if (sorts == null) {
                return failure("no such type");
            }
            for (JsonElement e : sorts) {
                JsonArray sort = read(type, e.getAsJsonObject().get("id").getAsString() + ".json");
                for (JsonElement item : sort == null ? new JsonArray() : sort) {
                    JsonElement name = item.getAsJsonObject().get("name");
                    if (name != null && name.getAsString().toLowerCase().contains(search.toLowerCase())) {
                        items.add(item);
                    }
                }
            }
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray onPage = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            for (String key : new String[]{"file", "cover"}) {
                if (item.has(key)) {
                    item.addProperty(key, address(server, item, key));
                }
            }
            onPage.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_page", page);
        data.addProperty("last_page", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.add("data", onPage);
        JsonObject response = ok();
        response.add("data", data);
        return StandInServer.Response.json(response.toString());
    }

    private static JsonObject ok() {
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("msg", "ok");
        return response;
    }

    private static StandInServer.Response failure(String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", 404);
        response.addProperty("msg", msg);
        return StandInServer.Response.json(response.toString());
    }

    private static String address(StandInServer server, JsonObject item, String key) {
        if (!item.has(key)) {
            return "";
        }
        String value = item.get(key).getAsString();
        return value.contains("://") ? value : server.url() + "files/" + value;
    }

    private static JsonArray read(String type, String name) throws IOException {
        File[] parts = StandInServer.dataDir().listFiles(File::isDirectory);
        if (type == null || type.contains("/") || type.contains("..") || name.contains("/")
                || name.contains("..") || parts == null) {
            return null;
        }
        for (File part : parts) {
            File f = new File(part, "material/" + type + "/" + name);
            if (f.isFile()) {
                return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray();
            }
        }
        return null;
    }

    /**
     * A template upload (multipart/form-data): the text fields and the files (the template zip,
     * its cover and video). A request without the zip ("file") or a name is refused.
     */
    private static StandInServer.Response upload(Map<String, String> params, byte[] body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>(params);
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseMultipart(body, fields, files);
        if (!files.containsKey("file") || fields.getOrDefault("name", "").isEmpty()) {
            JsonObject response = new JsonObject();
            response.addProperty("code", 400);
            response.addProperty("msg", "name and file are required");
            return StandInServer.Response.json(response.toString());
        }
        File dir = Files.createTempDirectory("standin-ugc-" + UPLOADS.incrementAndGet()).toFile();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Files.write(new File(dir, f.getKey()).toPath(), f.getValue());
        }
        JsonObject info = new JsonObject();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            info.addProperty(f.getKey(), f.getValue());
        }
        Files.write(new File(dir, "info.json").toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
        return StandInServer.Response.json(ok().toString());
    }

    /** Splits a multipart body into its text fields and its file parts, by part name. */
    static void parseMultipart(byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int firstLine = text.indexOf("\r\n");
        if (!text.startsWith("--") || firstLine < 0) {
            return;
        }
        String boundary = text.substring(0, firstLine);
        int pos = firstLine + 2;
        while (true) {
            int next = text.indexOf("\r\n" + boundary, pos);
            if (next < 0) {
                break;
            }
            String part = text.substring(pos, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                String name = attribute(headers, "name");
                if (name != null) {
                    if (attribute(headers, "filename") != null) {
                        files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    } else {
                        fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2 + boundary.length();
            if (text.startsWith("--", pos)) {
                break;
            }
            pos += 2;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }
}
