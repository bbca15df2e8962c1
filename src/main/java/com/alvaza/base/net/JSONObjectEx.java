package com.alvaza.base.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text (style and preset configs).
 */
public class JSONObjectEx extends JSONObject {
    public JSONObjectEx(String json) throws JSONException {
        super(json);
    }
}
