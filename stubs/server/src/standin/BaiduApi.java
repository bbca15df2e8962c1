/*
 * Stand-in for the image-AI web service that the AI-tools screens call (baidu/BaiduApi): it hands out
 * access tokens (oauth/2.0/token) and answers the image-process endpoints (rest/2.0/image-process/v1/...)
 * with the sent picture worked on by a plain pixel operation of its own: old-photo colouring gives a
 * sepia tone, colour enhancement raises the saturation, denoising blurs, the anime and sharpness
 * endpoints posterize and stretch the contrast, inpainting fills each marked rectangle with the mean
 * colour of its edge. Errors come back in the service's form (error_code, error_msg).
 * Text-to-image (rpc/2.0/ernievilg/v1/txt2imgv2, getImgv2) draws, for each task, a picture of the asked
 * size in a colour taken from the prompt, served at ai/image?task_id=N.
 * Beside it, the app backend's list of suggested words of the AI drawing screen
 * (api/bsCloudFile/getCloudFileType, from data/ai/words.json); its drawing counts are AccountApi's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

/**
 * Keeps issued tokens in TOKENS and drawn pictures in DRAWN for the whole life of the process, so
 * a token stays valid here past its stated expires_in of 2592000 seconds, unlike the real service,
 * whose tokens lapse after that time.
 */
final class BaiduApi {
    private static final String PROCESS = "rest/2.0/image-process/v1/";
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong LOG_ID = new AtomicLong(1000);
    private static final AtomicLong TASK_ID = new AtomicLong(7000);
    private static final Map<Long, byte[]> DRAWN = new ConcurrentHashMap<>();

    private BaiduApi() {
    }

    static void register(StandInServer server) {
        server.on("oauth/2.0/token", (p, b) -> {
            // Only grant_type and the presence of client_id are checked, and client_secret is
            // ignored, so any client id gets a token here, while the real token endpoint also
            // requires the matching secret.
            if (!"client_credentials".equals(p.get("grant_type")) || p.get("client_id") == null) {
                return StandInServer.Response.json("{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return StandInServer.Response.json("{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
        });
        process(server, "colourize", rgb -> {
            int g = gray(rgb);
            return pack(g * 1.07, g * 0.87, g * 0.68);
        });
        process(server, "color_enhance", rgb -> saturate(rgb, 1.4));
        process(server, "selfie_anime", rgb -> pack(step(r(rgb)), step(g(rgb)), step(b(rgb))));
        process(server, "dehaze", rgb -> pack(stretch(r(rgb)), stretch(g(rgb)), stretch(b(rgb))));
        process(server, "image_definition_enhance", rgb -> pack(stretch(r(rgb)), stretch(g(rgb)), stretch(b(rgb))));
        process(server, "style_trans", rgb -> pack(255 - r(rgb), 255 - g(rgb), 255 - b(rgb)));
        server.on(PROCESS + "denoise", (p, b) -> answer(p.get("access_token"), p.get("image"), BaiduApi::blur));
        server.on(PROCESS + "inpainting", (p, b) -> {
            JsonObject body = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray rects = body.has("rectangle") ? body.getAsJsonArray("rectangle") : new JsonArray();
            String image = body.has("image") ? body.get("image").getAsString() : null;
            return answer(p.get("access_token"), image, img -> inpaint(img, rects));
        });
        registerDrawing(server);
    }

    private static void registerDrawing(StandInServer server) {
        server.on("rpc/2.0/ernievilg/v1/txt2imgv2", (p, b) -> {
            if (!TOKENS.contains(p.get("access_token"))) {
                return error(110, "Access token invalid or no longer valid");
            }
            JsonObject body = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
            String prompt = body.has("prompt") ? body.get("prompt").getAsString() : "";
            if (prompt.isEmpty()) {
                return error(216100, "invalid param");
            }
            int width = body.has("width") ? body.get("width").getAsInt() : 1024;
            int height = body.has("height") ? body.get("height").getAsInt() : 1024;
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int colour = prompt.hashCode() | 0xff000000;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    img.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            long task = TASK_ID.incrementAndGet();
            DRAWN.put(task, out.toByteArray());
            return StandInServer.Response.json("{\"log_id\":" + LOG_ID.incrementAndGet() + ",\"data\":{\"task_id\":\"" + task
                    + "\",\"primary_task_id\":\"" + task + "\"}}");
        });
        server.on("rpc/2.0/ernievilg/v1/getImgv2", (p, b) -> {
            if (!TOKENS.contains(p.get("access_token"))) {
                return error(110, "Access token invalid or no longer valid");
            }
            JsonObject body = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
            long task = body.has("task_id") ? body.get("task_id").getAsLong() : -1;
            if (!DRAWN.containsKey(task)) {
                return error(282004, "invalid task id");
            }
            // Every known task is reported as SUCCESS with progress 1 on its first poll, because
            // txt2imgv2 draws the whole picture before it answers, whereas the real service can
            // report a task that is still running.
            return StandInServer.Response.json("{\"log_id\":" + LOG_ID.incrementAndGet() + ",\"data\":{\"task_id\":" + task
                    + ",\"task_status\":\"SUCCESS\",\"task_progress\":1,\"sub_task_result_list\":[{\"sub_task_status\":\"SUCCESS\","
                    + "\"sub_task_progress\":1,\"sub_task_error_code\":0,\"final_image_list\":[{\"img_url\":\"" + server.url()
                    + "ai/image?task_id=" + task + "\",\"img_approve_conclusion\":\"pass\"}]}]}}");
        });
        server.on("ai/image", (p, b) -> {
            byte[] png = DRAWN.get(Long.parseLong(p.getOrDefault("task_id", "-1")));
            return png == null ? new StandInServer.Response(404, "text/plain", new byte[0])
                    : new StandInServer.Response(200, "image/png", png);
        });
        server.on("api/bsCloudFile/getCloudFileType", (p, b) -> StandInServer.Response.json(
                "{\"code\":200,\"msg\":\"ok\",\"data\":" + AppApi.read("ai/words.json") + "}"));
    }

    private interface Work {
        BufferedImage apply(BufferedImage image);
    }

    private static void process(StandInServer server, String name, IntUnaryOperator pixel) {
        server.on(PROCESS + name, (p, b) -> answer(p.get("access_token"), p.get("image"), img -> {
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, pixel.applyAsInt(img.getRGB(x, y)));
                }
            }
            return img;
        }));
    }

    private static StandInServer.Response answer(String token, String image, Work work) throws IOException {
        if (token == null || !TOKENS.contains(token)) {
            return error(110, "Access token invalid or no longer valid");
        }
        BufferedImage img = null;
        try {
            img = image == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
        } catch (IllegalArgumentException ignored) {
            // not Base64: reported as a format error below
        }
        if (img == null) {
            return error(216201, "image format error");
        }
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(img, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(work.apply(rgb), "png", out);
        return StandInServer.Response.json("{\"log_id\":" + LOG_ID.incrementAndGet() + ",\"image\":\""
                + Base64.getEncoder().encodeToString(out.toByteArray()) + "\"}");
    }

    private static StandInServer.Response error(int code, String msg) {
        return StandInServer.Response.json("{\"log_id\":" + LOG_ID.incrementAndGet() + ",\"error_code\":" + code
                + ",\"error_msg\":\"" + msg + "\"}");
    }

    private static BufferedImage blur(BufferedImage img) {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx >= 0 && yy >= 0 && xx < img.getWidth() && yy < img.getHeight()) {
                            int c = img.getRGB(xx, yy);
                            r += r(c);
                            g += g(c);
                            b += b(c);
                            n++;
                        }
                    }
                }
                out.setRGB(x, y, pack(r / n, g / n, b / n));
            }
        }
        return out;
    }

    /** Each rectangle {left, top, width, height} takes the mean colour of the pixels along its edge. */
    private static BufferedImage inpaint(BufferedImage img, JsonArray rects) {
        for (JsonElement e : rects) {
            JsonObject o = e.getAsJsonObject();
            int left = Math.max(0, o.get("left").getAsInt()), top = Math.max(0, o.get("top").getAsInt());
            int right = Math.min(img.getWidth() - 1, left + o.get("width").getAsInt());
            int bottom = Math.min(img.getHeight() - 1, top + o.get("height").getAsInt());
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    if (y == top || y == bottom || x == left || x == right) {
                        int c = img.getRGB(x, y);
                        r += r(c);
                        g += g(c);
                        b += b(c);
                        n++;
                    }
                }
            }
            if (n == 0) {
                continue;
            }
            int fill = pack(r / n, g / n, b / n);
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    img.setRGB(x, y, fill);
                }
            }
        }
        return img;
    }

    private static int r(int c) {
        return (c >> 16) & 0xff;
    }

    private static int g(int c) {
        return (c >> 8) & 0xff;
    }

    private static int b(int c) {
        return c & 0xff;
    }

    private static int gray(int c) {
        return (r(c) * 30 + g(c) * 59 + b(c) * 11) / 100;
    }

    private static int step(int v) {
        return Math.min(255, (v / 64) * 64 + 32);
    }

    private static int stretch(int v) {
        return (int) Math.max(0, Math.min(255, (v - 128) * 1.3 + 128));
    }

    private static int saturate(int c, double k) {
        int gr = gray(c);
        return pack(gr + (r(c) - gr) * k, gr + (g(c) - gr) * k, gr + (b(c) - gr) * k);
    }

    private static int pack(double r, double g, double b) {
        return 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }
}
