/*
 * Stand-in for the RxHttp library's RxHttpJsonParam (not served here): a POST whose parameters
 * form one JSON object.
 */
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RxHttpJsonParam extends RxHttp<RxHttpJsonParam> {
    RxHttpJsonParam(String url) {
        super(url);
    }

    @Override
    protected RequestBody body() {
        Map<String, Object> json = new LinkedHashMap<>();
        for (Map.Entry<String, Object> p : params) {
            json.put(p.getKey(), p.getValue());
        }
        return RequestBody.create(new Gson().toJson(json), MediaType.get("application/json; charset=utf-8"));
    }
}
