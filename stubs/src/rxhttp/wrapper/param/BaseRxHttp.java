/*
 * Stand-in for the RxHttp library's BaseRxHttp (not served by any registry here): turns a built
 * request into an Observable that runs it on OkHttp, on RxJava's io scheduler, and parses the answer.
 */
package rxhttp.wrapper.param;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public abstract class BaseRxHttp {
    abstract Request buildRequest();

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = RxHttp.client().newCall(buildRequest()).execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<>(type));
    }

    public Observable<String> asString() {
        return asClass(String.class);
    }
}
