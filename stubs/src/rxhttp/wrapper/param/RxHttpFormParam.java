/*
 * Stand-in for the RxHttp library's RxHttpFormParam (not served here): a POST of
 * application/x-www-form-urlencoded fields.
 */
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {
    RxHttpFormParam(String url) {
        super(url);
    }

    @Override
    protected RequestBody body() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> p : params) {
            if (p.getValue() != null) {
                form.add(p.getKey(), String.valueOf(p.getValue()));
            }
        }
        return form.build();
    }
}
