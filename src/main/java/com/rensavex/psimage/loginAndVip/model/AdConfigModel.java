package com.rensavex.psimage.loginAndVip.model;

import java.util.Map;

/**
 * The answer of api/queryConfigByKey: a code (200 = ok) and the config values by channel name.
 */
public class AdConfigModel {
    private int code;
    private String msg;
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}
