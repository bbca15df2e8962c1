/*
 * Stand-in for the RxHttp library's Parser (not served here): turns an HTTP answer into a value.
 */
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
