/*
 * Hostname check for HTTPS connections that hands each hostname and session to the platform's
 * default verifier and returns its answer unchanged.
 */
package com.rensavex.psimage.loginAndVip.alipay.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
