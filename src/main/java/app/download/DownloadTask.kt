/*
 * Downloads one URL to a local file with Retrofit and RxJava, resuming from a byte offset through
 * a Range header. start builds an OkHttp client whose interceptor wraps the response body, so each
 * read reports its byte count to TaskProgressListener. That listener updates the shared
 * DownloadRecord's total and offset and posts progress or success to the main thread.
 * startDownload issues the request on the io scheduler, retries connection and timeout errors with
 * growing delays, and writes the body into the file at the record's offset. Other errors reach
 * onFailure on the main thread, and cancel disposes the subscription.
 */
package app.download

import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.nio.channels.FileChannel
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class DownloadTask(
    key: String,
    url: String,
    localPath: String,
    private val listener: DownloadListener
) {
    private val record: DownloadRecord = DownloadRecord(key, url, localPath)
    private var subscription: Disposable? = null
    /**
     * The last whole percent reported; it starts at -1 so the first 0 is still sent, and it is
     * reset after success.
     */
    private var progress: Float = -1f
    /**
     * Created on the first start and kept in the record; later starts reuse it, so they keep the
     * first client and its interceptor even though a new client is built each time.
     */
    private var api: DownloadApi? = null

    fun cancel() {
        subscription?.dispose()
    }


    fun start() {
        // An empty save path fails at once on the caller's thread, and no request is made.
        if (TextUtils.isEmpty(record.savePath)) {
            listener.onFailure(record.key, "save path is none!")
            return
        }
        val progressInterceptor = ProgressInterceptor(TaskProgressListener())
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .addInterceptor(progressInterceptor)
            .build()
        val retrofit = Retrofit.Builder()
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrlOf(record.url))
            .build()
        if (api == null) {
            api = retrofit.create(DownloadApi::class.java)
            record.api = api
        } else {
            api = record.api
        }
        startDownload()
    }

    private fun startDownload() {
        api?.apply {
            // The range string is built once here, e.g. offset 400 gives "bytes=400-", so every
            // retry asks for the same offset.
            subscription = this.download("bytes=" + record.offset + "-", record.url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(
                    RetryWithDelay(
                        maxRetries = 3,
                        delay = 3000,
                        increment = 3000
                    )
                )
                .map<DownloadRecord> { responseBody ->
                    try {
                        // An IOException is passed on to the subscriber, which reports it through
                        // onFailure on the main thread.
                        writeToFile(responseBody, File(record.savePath), record)
                    } catch (e: IOException) {
                        throw e
                    }
                    record
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { e -> listener.onFailure(record.key, e.message ?: e.toString()) })
        }
    }

    private fun baseUrlOf(url: String): String {
        var url = url
        var scheme = ""
        val index = url.indexOf("://")
        if (index != -1) {
            scheme = url.substring(0, index + 3)
            url = url.substring(index + 3)
        }
        val domainIndex = url.indexOf("/")
        if (domainIndex != -1) {
            url = url.substring(0, domainIndex + 1)
        }
        return scheme + url
    }

    /**
     * 将字节码写入文件
     *
     * @param body     下载文件
     * @param dest     目标文件
     * @param record   下载记录
     */
    @Throws(IOException::class)
    private fun writeToFile(body: ResponseBody, dest: File, record: DownloadRecord?) {
        val dir = dest.parentFile
        if (dir != null && !dir.exists()) {
            dir.mkdirs()
        }
        // On a first attempt the total is still 0, so the body length is used; a resumed body
        // covers only the remaining bytes, so the stored full total is used instead.
        val contentLength = if (record?.total == 0L) {
            body.contentLength()
        } else {
            record?.total ?: 0
        }
        val file = try {
            // In "rwd" mode each content write goes to storage synchronously; the body is closed
            // if the file cannot be opened.
            RandomAccessFile(dest, "rwd")
        } catch (e: IOException) {
            body.close()
            throw e
        }
        val channelOut = file.channel
        try {
            // Maps only the region from the resume offset to the end, so new bytes land after the part
            // already on disk; e.g. total 1000 and offset 400 map 600 bytes starting at position 400.
            // A body of unknown length (-1) cannot be mapped, so it is written through the file from
            // the resume offset instead.
            val mappedBuffer = if (contentLength >= 0) channelOut.map(
                FileChannel.MapMode.READ_WRITE,
                record?.offset ?: 0,
                contentLength - record!!.offset
            ) else null
            if (mappedBuffer == null) file.seek(record?.offset ?: 0)
            val buffer = ByteArray(1024 * 10)
            var len: Int
            // Each read goes through the progress-counting source, so progress and the final
            // success callback are triggered from inside this loop.
            while (body.byteStream().read(buffer).also { len = it } != -1) {
                if (mappedBuffer != null) mappedBuffer.put(buffer, 0, len) else file.write(buffer, 0, len)
            }
        } finally {
            body.byteStream().close()
            channelOut?.close()
            file.close()
        }
    }

    /**
     * Shared by the writer and the progress listener: total is the full file size and offset is
     * the byte position reached, which the next request resumes from.
     */
    internal class DownloadRecord(val key: String, val url: String, val savePath: String) {
        var total: Long = 0
        var offset: Long = 0
        var api: DownloadApi? = null
    }

    internal interface DownloadApi {
        @Streaming
        @GET
        fun download(@Header("RANGE") start: String, @Url url: String): Observable<ResponseBody>
    }

    private inner class TaskProgressListener : ProgressListener {

        override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
            var bytesRead = bytesRead
            // A resumed response's length is smaller than the stored total, so the difference is
            // added back; e.g. total 1000, response length 600 and 250 bytes read give offset 650.
            if (record.total > contentLength) {
                bytesRead += record.total - contentLength
            } else {
                record.total = contentLength
            }
            record.offset = (bytesRead + 0)
            // Runs on the io thread for every read, and each report is posted separately to the
            // main thread.
            Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(disposable: Disposable) {}
                    override fun onNext(integer: Int) {
                        if (!done) {
                            // Whole percent only, and it is reported only when it rises, so reads
                            // within the same percent send nothing; with no known size it stays 0.
                            val tempPro = if (record.total > 0) 100 * record.offset / record.total else 0
                            // For instance, offset 655 of 1000 gives 65, which is sent only if the
                            // last report was below 65.
                            if (tempPro.toFloat() > progress) {
                                progress = tempPro.toFloat()
                                listener.onProgress(record.key, progress)
                            }
                        } else {
                            progress = -1f
                            listener.onSuccess(record.key, record.savePath)
                        }
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        }
    }

    interface ProgressListener {
        fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    /**
     * Wraps the body of a successful response so that reading it reports progress to the given
     * listener.
     */
    internal class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            // Only a file body counts toward progress and completion, not an error page.
            if (!originalResponse.isSuccessful) return originalResponse
            return originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponse.body, listener))
                .build()
        }
    }

    private class ProgressResponseBody(
        private val originalBody: ResponseBody?,
        private val listener: ProgressListener
    ) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null
        override fun contentType(): MediaType? {
            return originalBody?.contentType()
        }

        /**
         * A null wrapped body reports 0, otherwise the wrapped body's own length, which may be -1
         * when unknown.
         */
        override fun contentLength(): Long {
            return originalBody?.contentLength() ?: 0
        }

        override fun source(): BufferedSource {
            // Wrapped and cached once, so the byte count keeps accumulating across calls.
            if (bufferedSource == null && originalBody != null) {
                bufferedSource =
                    originalBody.source().wrapSource().buffer()
            }
            return bufferedSource!!
        }

        /**
         * 包装完成的BufferedSource
         */
        private fun Source.wrapSource(): Source {
            return object : ForwardingSource(this) {
                var totalBytesRead = 0L

                /**
                 * Reports after every read, with done true only on the final read that returns -1;
                 * the length passed is this response's length, not the full file's.
                 */
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    listener.onProgress(
                        totalBytesRead,
                        originalBody?.contentLength() ?: 0,
                        bytesRead == -1L
                    )
                    return bytesRead
                }
            }
        }
    }

    /**
     * A retryWhen handler that resubscribes only after connection and timeout errors, waiting
     * longer each time.
     */
    class RetryWithDelay(
        /**
         * 重试次数
         */
        private val maxRetries: Int = 3,
        /**
         * 延迟
         */
        private val delay: Long = 3000,
        /**
         * 叠加延迟
         */
        private val increment: Long = 3000
    ) :
        Function<Observable<out Throwable>, Observable<*>> {


        /**
         * Pairs each error with its attempt number, which starts at 1.
         */
        object RetryWrapperFactory : BiFunction<Throwable, Int, RetryWrapper> {
            override fun apply(t: Throwable, u: Int): RetryWrapper {
                return wrap(t, u)
            }

            private fun wrap(throwable: Throwable, retryCount: Int): RetryWrapper {
                return RetryWrapper(throwable, retryCount)
            }
        }

        class RetryWrapper(val throwable: Throwable?, val retryCount: Int)

        /**
         * Errors are zipped with the counts 1 to maxRetries+1; a matching error with a count of at
         * most maxRetries waits delay+(count-1)*increment and resubscribes, and anything else ends
         * with the error. With the defaults, the waits are 3000, 6000 and 9000 ms, and the fourth
         * such error is passed on.
         */
        override fun apply(attempts: Observable<out Throwable>): Observable<*> {
            return attempts
                .zipWith(Observable.range(1, maxRetries + 1), RetryWrapperFactory)
                .flatMap<Any> { wrapper ->
                    if ((wrapper.throwable is ConnectException
                                || wrapper.throwable is SocketTimeoutException
                                || wrapper.throwable is TimeoutException) && wrapper.retryCount < maxRetries + 1
                    ) {
                        //叠加延迟重试
                        Observable.timer(
                            delay + (wrapper.retryCount - 1) * increment,
                            TimeUnit.MILLISECONDS
                        )
                    } else Observable.error(wrapper.throwable)
                }
        }
    }

    /**
     * Progress arrives as a whole percent, 0 to 100; apart from the empty-path failure, all calls
     * come on the main thread.
     */
    interface DownloadListener {
        fun onSuccess(key: String, filePath: String)
        fun onFailure(key: String, msg: String)
        fun onProgress(key: String, progress: Float)
    }
}
