/*
 * Stand-in for the RxHttp library's SimpleParser (not served here): reads a successful answer's
 * body as a String or, for any other type, as JSON through Gson. A subclass without arguments
 * names its type as its type argument (class P : SimpleParser<Model>()).
 */
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SimpleParser<T> implements Parser<T> {
    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T onParse(Response response) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        if (type == String.class) {
            return (T) text;
        }
        T value = new Gson().fromJson(text, type);
        if (value == null) {
            throw new IOException("empty answer from " + response.request().url());
        }
        return value;
    }
}
