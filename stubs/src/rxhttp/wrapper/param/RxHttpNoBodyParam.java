/*
 * Stand-in for the RxHttp library's RxHttpNoBodyParam (not served here): a GET whose parameters
 * go into the query string.
 */
package rxhttp.wrapper.param;

import okhttp3.RequestBody;

public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {
    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}
