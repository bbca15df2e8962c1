/*
 * Stand-in for the RxHttp library's generated RxHttp class (not served by any registry here): a small
 * HTTP client with the members the app calls, handing the requests on to OkHttp and RxJava.
 * Relative paths ("api/...") resolve against the default domain, which App sets from its
 * base-address setting.
 */
package rxhttp.wrapper.param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class RxHttp<R extends RxHttp<R>> extends BaseRxHttp {
    private static String defaultDomain = "";
    private static OkHttpClient okClient;

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    /** The parameters in the order they were added (query, form fields or JSON members). */
    protected final List<Map.Entry<String, Object>> params = new ArrayList<>();

    protected RxHttp(String url) {
        this.url = url;
    }

    /** The base address that relative paths ("api/...") are resolved against. */
    public static void setDefaultDomain(String domain) {
        defaultDomain = domain;
    }

    public static String getDefaultDomain() {
        return defaultDomain;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(url);
    }

    @SuppressWarnings("unchecked")
    public R add(String key, Object value) {
        params.add(new java.util.AbstractMap.SimpleEntry<>(key, value));
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        headers.add(key, value);
        return (R) this;
    }

    static synchronized OkHttpClient client() {
        if (okClient == null) {
            okClient = new OkHttpClient();
        }
        return okClient;
    }

    /** The full address: an absolute url as given, a relative one resolved against the default domain. */
    protected HttpUrl httpUrl() {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        HttpUrl resolved = HttpUrl.get(defaultDomain).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        return resolved;
    }

    /** The request body, or null for a request without one. */
    protected abstract RequestBody body();

    @Override
    Request buildRequest() {
        RequestBody body = body();
        Request.Builder builder = new Request.Builder().headers(headers.build());
        if (body == null) {
            HttpUrl.Builder u = httpUrl().newBuilder();
            for (Map.Entry<String, Object> p : params) {
                if (p.getValue() != null) {
                    u.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
                }
            }
            return builder.url(u.build()).get().build();
        }
        return builder.url(httpUrl()).post(body).build();
    }
}
