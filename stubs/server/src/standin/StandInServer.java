/*
 * The local stand-in for the servers the app calls (its own backend, the material and template
 * catalogues, the sign-in and billing services), which can't be had here. It listens on this machine
 * only; the app reaches it through its base-address setting (R.string.server_base_url, or the system
 * property psimage.server.url). Each part of the app registers its endpoints in its own *Api class;
 * data files sit in stubs/server/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** One endpoint: gets the request's parameters (query and form body), answers a body. */
    public interface Handler {
        Response handle(Map<String, String> params, byte[] body) throws IOException;
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StandInServer shared;
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        AppApi.register(this);
        AccountApi.register(this);
        CameraApi.register(this);
        AlbumApi.register(this);
        FlowApi.register(this);
        BaiduApi.register(this);
        TemplateApi.register(this);
        http.start();
    }

    /** The server of this process (started once, on a free port), e.g. for tests. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0);
        }
        return shared;
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The folder of the data files served beside the server. */
    public static File dataDir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) {
            return new File(dir);
        }
        File f = new File("stubs/server/data");
        return f.isDirectory() ? f : new File("../stubs/server/data");
    }

    public void on(String path, Handler handler) {
        http.createContext("/" + path, exchange -> serve(exchange, handler));
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Response r = handler.handle(params, body);
            exchange.getResponseHeaders().set("Content-Type", r.contentType);
            exchange.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(r.body);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server on the port of the app's default setting (8765), until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in server at " + server.url());
        Thread.currentThread().join();
    }
}
