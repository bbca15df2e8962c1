/*
 * Submits a text-to-image job to Baidu's ERNIE-ViLG endpoints and reports the result of one status
 * query through a BaiduAIApiCallback. Each call first gets an access token from
 * getTokenObservable. That method reuses a token cached in SharedPreferences, or requests one from
 * the OAuth endpoint and caches it with its expiry. txt2Img then either creates a task or reuses a
 * given task id, saves a local AIDrawResultModel record for new tasks, and queries getImgv2 once.
 * Any error in the stream clears the cached token, so the next call fetches a fresh one.
 */
package com.rensavex.psimage.baidu

import android.text.TextUtils
import com.rensavex.psimage.App
import com.rensavex.psimage.baidu.entity.BaiduAiDrawApiCode
import com.rensavex.psimage.baidu.entity.BaiduAiDrawModel
import com.rensavex.psimage.baidu.entity.BaiduAiImageModel
import com.rensavex.psimage.entity.AIDrawResultModel
import com.rensavex.psimage.util.DateUtils
import com.rensavex.psimage.util.SharedPreferencesUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.ResourceObserver
import java.lang.ref.WeakReference
import java.util.Date
import org.json.JSONObject
import rxhttp.wrapper.param.RxHttp

object BaiduAIApi {
    private const val API_TXT2IMG = "rpc/2.0/ernievilg/v1/txt2imgv2"
    private const val API_GET_IMG_V2 = "rpc/2.0/ernievilg/v1/getImgv2"

    private const val API_TOKEN_URL = "oauth/2.0/token"
    private const val API_KEY = "YOUR_API_KEY"
    private const val SECRET_KEY = "YOUR_SECRET_KEY"

    private const val SP_NAME = "BaiduAiDrawToken"
    private const val SP_ACCESS_TOKEN = "access_token"
    private const val SP_EXPIRATION_TIME = "expiration_time"

    private const val API_AI_DRAWING = "API_AI_DRAWING"
    private const val API_SUCCESS = "SUCCESS"
    private const val API_FAILED = "FAILED"

    /**
     * Held weakly so the preferences helper can be collected; getSpUtils rebuilds it when the
     * reference is empty.
     */
    private var mSpUtils = WeakReference<SharedPreferencesUtils?>(null)

    /**
     * Emits one token string, and a cache hit skips the network entirely.
     */
    private fun getTokenObservable(): Observable<String> {
        val local = getLocalToken()
        val isLocal = !TextUtils.isEmpty(local)
        return if (isLocal) {
            Observable.just(local)
        } else {
            //根据设定的API_KEY SECRET_KEY 获取AccessToken
            RxHttp.get(API_TOKEN_URL)
                .add("grant_type", "client_credentials")
                .add("client_id", API_KEY)
                .add("client_secret", SECRET_KEY)
                .asString()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    val jsonObject = JSONObject(it)
                    val expiresIn = jsonObject.optLong("expires_in")
                    val token = jsonObject.optString("access_token")
                    val error = jsonObject.optString("error")
                    // A body without access_token, or with an error field, fails the stream. The
                    // error text becomes the Throwable message that onError in txt2Img passes to
                    // BaiduAiDrawApiCode.errorMsg.
                    if (TextUtils.isEmpty(token) || !TextUtils.isEmpty(error)) {
                        Observable.error(Throwable(error))
                    } else {
                        // expires_in is in seconds and is scaled to milliseconds, so expires_in
                        // 2592000 stores now plus 2592000000 ms. A token whose expires_in is 1000
                        // or less is still emitted but is not cached.
                        if (!isLocal && expiresIn > 1000) {
                            val sp = getSpUtils()
                            sp.putValue(
                                SP_EXPIRATION_TIME,
                                System.currentTimeMillis() + expiresIn * 1000
                            )
                            sp.putValue(SP_ACCESS_TOKEN, token)
                        }
                        Observable.just(token)
                    }
                }
        }
    }

    /**
     * A non-empty, positive taskId skips task creation and only queries that task's status. Each
     * call makes exactly one status query: a task still in progress ends in onDrawing, which
     * carries no task id, while onSuccess and onFail receive the id.
     */
    fun txt2Img(
        content: String = "",
        width: Int = 720,
        height: Int = 1280,
        taskId: String = "",
        callback: BaiduAIApiCallback<BaiduAiImageModel.DataModel.SubTaskResultListModel.FinalImageListModel>
    ) {
        // Declared outside the chain because the token and the id of a newly created task only
        // become known inside later stages, and the observer reads newTaskId.
        var token = ""
        var newTaskId = taskId
        getTokenObservable()
            .flatMap {
                token = it
                // Wraps the existing id in a BaiduAiDrawModel so the next stage treats both paths
                // the same way.
                if (isHasTaskId(taskId)) {
                    val model = BaiduAiDrawModel()
                    model.data = BaiduAiDrawModel.DataModel()
                    model.data?.task_id = taskId
                    Observable.just(model)
                } else {
                    RxHttp.postJson("$API_TXT2IMG?access_token=${token}")
                        .add("prompt", content)
                        .add("width", width)
                        .add("height", height)
                        .asClass(BaiduAiDrawModel::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                }
            }.flatMap {
                if (it?.data != null) {
                    // Only newly created tasks get a local record. Its expiry comes from
                    // DateUtils.getDateAfter(createDate, 1), measured from the creation time.
                    if (!isHasTaskId(taskId)) {
                        val model = AIDrawResultModel()
                        model.taskId = it.data?.task_id.toString()
                        model.taskDesc = content
                        val createDate = Date()
                        model.taskStartTime = createDate.time
                        model.taskExpireTime = DateUtils.getDateAfter(createDate, 1).time
                        model.save()
                    }
                    newTaskId = it.data?.task_id.toString()
                    RxHttp.postJson("$API_GET_IMG_V2?access_token=${token}")
                        .add("task_id", it.data?.task_id ?: null)
                        .asClass(BaiduAiImageModel::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                } else if (TextUtils.equals("17", it?.error_code) && TextUtils.equals(
                        it?.error_msg,
                        "用量超限"
                    )
                ) {
                    // Error code 17 with that specific message becomes the separate key "17-1" for
                    // BaiduAiDrawApiCode.errorMsg. Any other missing-data response uses the raw
                    // error code.
                    Observable.error(Throwable("17-1"))
                } else {
                    Observable.error(Throwable(it?.error_code))
                }
            }.subscribe(object : ResourceObserver<BaiduAiImageModel>() {
                override fun onNext(t: BaiduAiImageModel) {
                    // Checks run in a fixed order: top-level error code, then missing data, then a
                    // finished status (SUCCESS or FAILED). Any other status is treated as still
                    // drawing.
                    if (!TextUtils.isEmpty(t.error_code)) {
                        val msg = BaiduAiDrawApiCode.errorMsg(t.error_code) + "\nlogId:" + t.log_id
                        callback.onFail("AI作图失败${t.error_code}：$msg", newTaskId)
                    } else if (t.data == null) {
                        callback.onFail("AI作图失败01：未获取到结果\nlogId:" + t.log_id, newTaskId)
                    } else if (TextUtils.equals(t.data?.task_status, API_SUCCESS)
                        || TextUtils.equals(t.data?.task_status, API_FAILED)
                    ) {
                        val subList = t.data?.sub_task_result_list
                        if (t.data == null || subList == null || subList.isEmpty()) {
                            callback.onFail("AI作图失败02：未获取到结果\nlogId:" + t.log_id, newTaskId)
                        } else {
                            // Only the first sub-task is read, and below it only its first image.
                            val data = t.data!!.sub_task_result_list!![0]
                            val subTaskErrorCode = data.sub_task_error_code
                            // A null or non-zero sub-task code counts as a failure even when the
                            // task status is SUCCESS.
                            if (subTaskErrorCode == null || subTaskErrorCode != 0) {
                                val msg =
                                    "${data.sub_task_error_code}:${BaiduAiDrawApiCode.errorMsg(data.sub_task_error_code.toString())}\nlogId:${t.log_id}"
                                callback.onFail(msg, newTaskId)
                            } else {
                                if (data.final_image_list == null || data.final_image_list!!.isEmpty()
                                ) {
                                    callback.onFail(
                                        "AI作图失败03：未获取到图片\nlogId:${t.log_id}",
                                        newTaskId
                                    )
                                } else {
                                    //callback
                                    val subTaskResult = data.final_image_list!![0]
                                    callback.onSuccess(subTaskResult, newTaskId)
                                }
                            }
                        }
                    } else {
                        callback.onDrawing()
                    }
                }

                override fun onError(e: Throwable) {
                    // Every error, including network failures, drops the cached token, so the next
                    // call requests a new one.
                    clearLocalToken()
                    e.printStackTrace()
                    val msg = BaiduAiDrawApiCode.errorMsg(e.message)
                    callback.onFail("$msg", newTaskId)
                }

                override fun onComplete() {}
            })
    }

    fun isHasTaskId(taskId: String): Boolean {
        // When taskId is non-empty it must be numeric text, because toLong throws otherwise. A
        // value of "0" counts as having no task.
        return !TextUtils.isEmpty(taskId) && taskId.toLong() > 0
    }

    private fun getLocalToken(): String {
        val sp = getSpUtils()
        // A missing expiry defaults to the current time, which makes the difference about zero and
        // yields no token.
        val expiration =
            sp.getValue(SP_EXPIRATION_TIME, System.currentTimeMillis()) - System.currentTimeMillis()
        // The token is reused only while more than 10 seconds remain. For example, an expiry 5
        // seconds away returns "" and forces a refresh.
        return if (expiration > 10000) {
            sp.getValue(SP_ACCESS_TOKEN, "")
        } else {
            ""
        }
    }

    private fun clearLocalToken() {
        val sp = getSpUtils()
        // A zero expiry makes getLocalToken's difference negative, so the empty token is never
        // returned from cache.
        sp.putValue(SP_EXPIRATION_TIME, 0L)
        sp.putValue(SP_ACCESS_TOKEN, "")
    }

    private fun getSpUtils(): SharedPreferencesUtils {
        var sp = mSpUtils.get()
        if (sp == null) {
            sp = SharedPreferencesUtils(App.getContext(), SP_NAME)
            mSpUtils = WeakReference(sp)
        }
        return sp
    }
}
