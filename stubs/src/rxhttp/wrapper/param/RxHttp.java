/*
 * Stand-in for the RxHttp library's generated RxHttp class (not served by any registry here): a small
 * HTTP client with the members the app calls, handing the requests on to OkHttp and RxJava.
 */
package rxhttp.wrapper.param;

public class RxHttp {
    private static String defaultDomain = "";

    /** The base address that relative paths ("api/...") are resolved against. */
    public static void setDefaultDomain(String domain) {
        defaultDomain = domain;
    }

    public static String getDefaultDomain() {
        return defaultDomain;
    }
}
