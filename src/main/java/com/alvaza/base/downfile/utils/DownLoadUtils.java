/*
 * Downloads a URL over HttpURLConnection on a pool thread into a temporary ".io" file, then
 * renames it into place and reports progress, completion, failure or cancellation to a listener on
 * the main thread. DownFile resets state and starts runDownloadTask, which follows 301/302
 * redirects itself, may switch the request method on certain status codes, and sends every other
 * error to repeatDownload, which waits a second and retries until repeatIndex passes retryLimit.
 * writeStream copies the body and posts progress messages limited by progressStep and itemTime.
 * The cancel flags are static, so setCancel or forceCancelAll on one instance stops every
 * instance, and DownFile on any instance clears both flags for all of them.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtils {
    /**
     * Request method for the next attempt; a 405 response flips it and a 411 response forces GET.
     */
    private boolean isPost = false;
    private String url = "";
    private String savePath;
    private String tag = DownLoadUtils.class.getSimpleName();
    private IDownFileListener listener;
    /**
     * Minimum milliseconds between two progress messages.
     */
    private int itemTime = 40;
    /**
     * When positive, replaces the response's reported length as the total used for percentages.
     */
    private long fixedContentLength = 0;
    /**
     * Minimum percentage gain between two progress messages.
     */
    private int progressStep = 1;
    /**
     * Attempt counter; DownFile sets it to 1 and downloadAgain increments it before every attempt,
     * so the first request already runs with 2.
     */
    private int repeatIndex = 1;
    private Handler handler;
    /**
     * Static and volatile, so the flags are shared by all instances and seen by the worker
     * threads.
     */
    private static volatile boolean canceled = false;
    private static volatile boolean cancelledAll = false;
    private long contentLength = 0;
    private long taskId;
    private Context context;
    /**
     * With the counter starting at 2, attempts run at 2, 3 and 4, and the failure at 4 stops
     * retrying (4 > 3), giving three attempts in all.
     */
    private final int retryLimit = 3;
    /**
     * Reason code passed to IDownListener.onFailed when the failed message is handled.
     */
    public static final int RESULT_NET_UNCONNECTED = -1;

    @Deprecated
    public DownLoadUtils(long taskId, String url, String savePath) {
        this(null, taskId, url, savePath);
    }

    /**
     * Runs the next attempt synchronously on the current thread, so each retry or redirect adds a
     * nested call below the previous attempt.
     */
    private void downloadAgain() {
        LogUtil.i(tag, "downloadFileTask:" + url + " >" + isPost);
        repeatIndex++;
        runDownloadTask();
    }

    private boolean shouldContinue() {
        return !cancelledAll && !canceled;
    }

    /**
     * Retries the download after a short pause, or reports failure/cancellation
     * when there is no network, the task was cancelled or the retries are used up.
     */
    private void repeatDownload() {
        if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
            // Only IDownListener receives the failed message, because the handler casts the
            // listener to that type; other listeners get a cancel instead.
            if (listener instanceof IDownListener && shouldContinue()) {
                handler.obtainMessage(failedMessage, 0, -1, taskId).sendToTarget();
            } else {
                LogUtil.i(tag, "onRepeatdo:  " + listener);
                handler.obtainMessage(canceledMessage, taskId).sendToTarget();
            }
        } else if (repeatIndex > retryLimit || !shouldContinue()) {
            LogUtil.i(tag, "onRepeatdo:  mRepeatIndex:" + repeatIndex);
            handler.obtainMessage(canceledMessage, taskId).sendToTarget();
        } else {
            // Blocks the worker for one second before retrying; an interrupt is only logged and
            // the retry still happens.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadAgain();
        }
    }

    /**
     * Affects every instance, including downloads already in progress, until the next DownFile
     * call on any instance clears it.
     */
    public static void forceCancelAll() {
        cancelledAll = true;
    }

    /**
     * Performs one attempt; success or cancellation posts a message, and every failure ends in
     * repeatDownload or a cancel message.
     */
    private void runDownloadTask() {
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        try {
            urlConnection = HttpUtils.getHttpUrlConnection(url);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
                try {
                    urlConnection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context));
                } catch (Exception e) {
                    Log.w(tag, "onHttpUrlConnection: " + e);
                }
            }
            urlConnection.setRequestMethod(isPost ? "POST" : "GET");
            urlConnection.setRequestProperty("connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(300000);
            // Redirects are turned off so that 301/302 are handled below, where each one counts
            // against retryLimit.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            LogUtil.i(tag, "downloadFileTask: responseCode:" + responseCode + " mUrl:" + url);
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String redirectUrl = urlConnection.getHeaderField("Location");
                LogUtil.i(tag, "downloadFileTask: redirectUrl " + redirectUrl);
                if (!TextUtils.isEmpty(redirectUrl) && repeatIndex <= retryLimit) {
                    // The Location value is resolved against the current URL, so relative
                    // redirects also work.
                    url = new URL(urlConnection.getURL(), redirectUrl).toString();
                    downloadAgain();
                } else {
                    handler.obtainMessage(canceledMessage, taskId).sendToTarget();
                }
                return;
            } else if (responseCode >= 200 && responseCode < 400) {
                String path = buildSavePath(url, savePath);
                if (TextUtils.isEmpty(path)) {
                    LogUtil.w(tag, "onHttpUrlConnection: " + path);
                    handler.obtainMessage(canceledMessage, taskId).sendToTarget();
                    return;
                }
                File tempFile = prepareTempFile(path);
                input = urlConnection.getInputStream();
                // fixedContentLength from setConfig takes priority over the response's length.
                if (fixedContentLength <= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentLength = urlConnection.getContentLengthLong();
                    } else {
                        contentLength = urlConnection.getContentLength();
                    }
                } else
                    contentLength = fixedContentLength;
                // writeStream returns false only on an I/O error, which goes through the normal
                // retry path.
                if (!writeStream(input, contentLength, tempFile)) {
                    repeatDownload();
                    return;
                }
                // A cancel stops the copy loop while writeStream still returns true, so it is
                // checked here and the partial temp file is deleted.
                if (canceled || cancelledAll) {
                    LogUtil.i(tag, "onHttpUrlConnection: " + cancelledAll + " " + canceled);
                    handler.obtainMessage(canceledMessage, taskId).sendToTarget();
                    tempFile.delete();
                    return;
                }
                File targetFile = new File(path);
                // Any existing file is removed first so the temp file can take its name.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                boolean result = tempFile.renameTo(targetFile);
                if (result) {
                    // DownloadResult carries both taskId and path, because a Message has only one
                    // object slot.
                    handler.obtainMessage(finishedMessage, new DownloadResult(taskId, targetFile.getAbsolutePath())).sendToTarget();
                } else {
                    LogUtil.i(tag, "renameto failed:" + tempFile.getAbsolutePath() + " targetFile:" + targetFile.getAbsolutePath());
                    repeatDownload();
                }
                return;
            } else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                // Switching the method and then reaching the throw below makes the retry use the
                // other method.
                isPost = !isPost;
            } else if (responseCode == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
                isPost = false;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                // Setting the counter past the limit makes repeatDownload stop retrying unless the
                // network check takes priority.
                repeatIndex = retryLimit + 5;
            }
            // Every status that did not return above reaches the catch and goes through
            // repeatDownload.
            throw new Exception("responscode:" + responseCode +" url:" + url);
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
                // Set to null so the finally block does not disconnect it a second time.
                urlConnection = null;
            }
            repeatDownload();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing when the listener is null; otherwise it starts only URLs that begin with http
     * or ftp (case-insensitive), and any other URL gets an immediate cancel.
     */
    public void DownFile(IDownFileListener listener) {
        repeatIndex = 1;
        canceled = false;
        cancelledAll = false;
        this.listener = listener;
        if (listener != null) {
            if (!TextUtils.isEmpty(url)) {
                String urlLower = url.toLowerCase();
                if (urlLower.startsWith("http".toLowerCase()) || urlLower.startsWith("ftp".toLowerCase())) {
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled && !cancelledAll) {
                                // Cleared so that a new run can report from 0 again.
                                lastProgress = 0;
                                downloadAgain();
                            }
                        }
                    });
                    return;
                }
            }
            LogUtil.e(tag, "DownFile: url is error,url: " + url);
            handler.obtainMessage(canceledMessage, taskId).sendToTarget();
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setCancel() {
        canceled = true;
    }

    public void setMethod(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * An interval from 2 to 99 becomes a step of 100/interval, for example 4 gives 25; itemTime is
     * stored as given, without the clamping in setItemTime.
     */
    public void setConfig(long contentLength, int interval, int itemTime) {
        fixedContentLength = contentLength;
        if (interval > 1 && interval < 100) {
            progressStep = 100 / interval;
        }
        this.itemTime = itemTime;
    }

    public void setInterval(int interval) {
        // Used directly as the step and clamped to 1..20, for example 50 becomes 20.
        progressStep = Math.min(20, Math.max(1, interval));
    }

    public void setItemTime(int itemTime) {
        // Clamped to 50..1000 ms, for example 10 becomes 50.
        this.itemTime = Math.min(1000, Math.max(50, itemTime));
    }

    /**
     * A progress message carries the percentage in arg2 and taskId in obj; failed and canceled
     * messages carry taskId in obj.
     */
    private final int progressMessage = 8000;
    private final int failedMessage = -8000;
    private final int canceledMessage = -8001;
    private final int finishedMessage = 2000;

    public DownLoadUtils(Context context, long taskId, String url, String savePath) {
        // Only the application context is kept, so the instance does not hold the caller's own
        // context.
        this.context = context == null ? null : context.getApplicationContext();
        // Bound to the main looper, so listener callbacks run on the main thread even though the
        // work runs on a pool thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case progressMessage:
                        listener.onProgress((long) msg.obj, msg.arg2);
                        break;
                    case failedMessage:
                        ((IDownListener) listener).onFailed((long) msg.obj, RESULT_NET_UNCONNECTED);
                        break;
                    case canceledMessage:
                        listener.Canceled((long) msg.obj);
                        break;
                    case finishedMessage:
                        DownloadResult downloadResult = (DownloadResult) msg.obj;
                        listener.Finished(downloadResult.taskId, downloadResult.filePath);
                        break;
                }
            }
        };
        this.taskId = taskId;
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            // Only removes spaces; no other characters are encoded.
            this.url = this.url.replace(" ", "").trim();
        } else {
            LogUtil.e(tag, "DownLoadUtils param url:" + url);
        }
        this.savePath = savePath;
    }

    private class DownloadResult {
        private long taskId;
        private String filePath;

        public DownloadResult(long taskId, String filePath) {
            this.taskId = taskId;
            this.filePath = filePath;
        }
    }

    /**
     * Creates the directory and an empty .nomedia marker inside it; a failure to create the marker
     * is ignored.
     */
    private void prepareDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {

            }
        }
    }

    /**
     * An absolute savePath is used as it is; otherwise savePath is treated as an extension after
     * the URL's MD5 in the app's external Downloads directory, e.g. "apk" gives "<md5>_.apk".
     * Returns null when there is no context, which the caller treats as a cancel.
     */
    private String buildSavePath(String url, String savePath) {
        String path;
        boolean isSavePathValid = !TextUtils.isEmpty(savePath) && savePath.startsWith("/");
        if (isSavePathValid) {
            path = savePath;
        } else if (context != null) {
            File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            prepareDir(downloadDir);
            String md5 = MD5.getMD5(url);
            String name = String.format("%s_.%s", md5, savePath);
            path = new File(downloadDir.getAbsolutePath(), name).toString();
        } else {
            path = null;
        }
        return path;
    }

    private File prepareTempFile(String path) {
        // The ".io" suffix keeps an unfinished download apart from the final path until the
        // rename.
        File tempFile = new File(path + ".io");
        if (tempFile.exists()) {
            try {
                tempFile.delete();
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    /**
     * Returns false only on I/O exceptions; stopping because of a cancel still returns true, so
     * the caller checks the flags again.
     */
    private boolean writeStream(InputStream input, long contentLength, File file) {
        boolean result;
        byte[] data = new byte[4096];
        FileOutputStream fileOutput = null;
        result = true;
        try {
            fileOutput = new FileOutputStream(file);
            long downloadSize = 0;
            int readSize;
            int progress = 0;
            long progressTime = 0;
            while (true) {
                readSize = input.read(data);
                if (readSize == -1 || !shouldContinue()) {
                    break;
                }
                downloadSize += readSize;
                fileOutput.write(data, 0, readSize);
                // Percentage of contentLength, e.g. 2048 of 8192 bytes gives 25.
                int newProgress = (int) (100 * (downloadSize) / (contentLength + 0.0f));
                // Requires both enough progress since the last message in this call and more than
                // itemTime ms since then; e.g. with step 5 and itemTime 40, going from 20 to 24
                // percent sends nothing.
                if (newProgress >= (progress + progressStep) && (System.currentTimeMillis() - progressTime) > itemTime) {
                    // lastProgress belongs to the instance and survives retries, so a retried
                    // stream never reports a lower percentage than earlier attempts.
                    if (newProgress > lastProgress && lastProgress < 100) {
                        lastProgress = newProgress;
                        progressTime = System.currentTimeMillis();
                        // Removes any queued progress message that is not yet handled, so only the
                        // newest percentage waits on the main thread.
                        handler.removeMessages(progressMessage);
                        handler.obtainMessage(progressMessage, 0, DownLoadUtils.this.lastProgress, taskId).
                                sendToTarget();
                        progress = newProgress;
                    }
                }
            }
            fileOutput.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Written by the worker thread during writeStream and reset by DownFile before each run.
     */
    private int lastProgress = 0;
}
