/*
 * Holds request parameters as text key/value pairs plus a separate raw string body.
 */
package com.rensavex.psimage.loginAndVip.alipay.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数
 */
public class RequestParams {

    private Map<String, String> stringParams; // 文本参数
    private String body;

    public RequestParams() {
    }

    /**
     * 添加文本
     */
    public void add(String key, String value) {
        // The map is created on the first add; until then getStringParams returns null.
        if (stringParams == null) {
            stringParams = new HashMap<>();
        }
        // Null values become empty strings, and a repeated key overwrites the earlier value.
        stringParams.put(key, value == null ? "" : value);
    }

    /**
     * 添加json
     */
    public void addStringBody(String body) {
        this.body = body;
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public String getStringBody() {
        return body;
    }
}
