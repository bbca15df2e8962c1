/*
 * Creates an HTTP connection to a url with a 15-second connect timeout and a 30-second read
 * timeout; the caller performs the request.
 */
package com.alvaza.base.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections for downloads.
 */
public class HttpUtils {
    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }
}
