/*
 * Lists the AI drawing tasks stored locally through LitePal, newest first, and lets the user fetch
 * each task's image. Tapping a row's result view runs queryResult. It opens a saved local file
 * directly, or otherwise asks BaiduAIApi for the task's outcome and reacts to its drawing, success
 * or failure callback. On failure the task is flagged so the list query no longer returns it, and
 * a refund request is sent whose success is broadcast over EventBus. An EventBus event with tag
 * 10000 reloads the list from the database.
 */
package com.rensavex.psimage.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ad.AdActivity
import com.rensavex.psimage.adapter.AiDrawResultAdapter
import com.rensavex.psimage.baidu.BaiduAIApi
import com.rensavex.psimage.baidu.BaiduAIApiCallback
import com.rensavex.psimage.baidu.entity.BaiduAiImageModel
import com.rensavex.psimage.entity.AIDrawResultModel
import com.rensavex.psimage.entity.AIDrawUseCountModel
import com.rensavex.psimage.entity.event.EventBusBean
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.util.click.singleClick
import com.rensavex.psimage.view.MsgDialog
import com.rxjava.rxlife.RxLife
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

class AIDrawResultListActivity : AdActivity() {
    /**
     * Created in initAdapter, and loadData and the click handlers rely on it, so initAdapter must
     * run before either of them.
     */
    private lateinit var mAdapter: AiDrawResultAdapter

    companion object {
        /**
         * Starts the screen with no extras, because all of its data comes from the local database.
         */
        fun show(context: Context) {
            context.startActivity<AIDrawResultListActivity>()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_ai_draw_result_list
    }


    /**
     * Order matters here: the adapter has to exist before loadData fills it, since reading the
     * lateinit field earlier would throw.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("AI作图任务列表")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().singleClick {
            finish()
        }
        registerEventBus()
        initAdapter()
        loadData()
    }

    private fun loadData() {
        // Rows whose taskType is 0 or was never set are shown, so a task marked 1 after a failed
        // query drops out on the next reload.
        val aiDrawResultModelList = LitePal.where("tasktype = 0 or tasktype is null")
            .order("taskStartTime desc").find(AIDrawResultModel::class.java)
        // A null or empty result clears the adapter's data, so the empty view set in initAdapter
        // applies.
        if (null != aiDrawResultModelList && !aiDrawResultModelList.isEmpty()) {
            mAdapter.setList(aiDrawResultModelList)
        } else {
            mAdapter.setList(null)
        }
    }

    private fun initAdapter() {
        mAdapter = AiDrawResultAdapter()
        findViewById<RecyclerView>(R.id.rvAiDrawTask).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rvAiDrawTask).adapter = mAdapter
        mAdapter.setEmptyView(getEmptyView())
        // Only clicks on the tvResult child are registered, and the listener checks the id again
        // before querying.
        mAdapter.addChildClickViewIds(R.id.tvResult)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvResult) {
                queryResult(mAdapter.getItem(position))
            }
        }
    }

    /**
     * The checks run in a fixed order and each one stops early. A readable local file wins, then a
     * missing task id or an expired task shows a tip, and only after that is the remote result
     * requested.
     */
    private fun queryResult(item: AIDrawResultModel) {
        if (!TextUtils.isEmpty(item.imageLocalPath) && File(item.imageLocalPath).exists()) {
            AIDrawImageSaveActivity.show(mContext, item)
            return
        }

        if (!BaiduAIApi.isHasTaskId(item.taskId)) {
            showNormalTip("该作图任务未创建成功")
            return
        }
        // taskExpireTime is compared as epoch milliseconds. With an expiry of 1000 and a current
        // time of 1000 the image already counts as expired, because the check uses >=.
        if (System.currentTimeMillis() >= item.taskExpireTime) {
            showNormalTip("该图片已过期，无法查看")
            return
        }
        showLoading("正在查询结果...")
        BaiduAIApi.txt2Img(taskId = item.taskId,
            callback = object : BaiduAIApiCallback<BaiduAiImageModel.DataModel.SubTaskResultListModel.FinalImageListModel> {
                // The task is still running and nothing is stored, so the user can tap again
                // later.
                override fun onDrawing() {
                    hideLoading()
                    MsgDialog(
                        mContext,
                        "AI作图需要时间，请稍后查询\n(图片生成后将会为您保留24小时，请及时保存到本地)。",
                        "温馨提示", positive = "我知道了", showNegative = false
                    ).show()
                }

                override fun onSuccess(
                    model: BaiduAiImageModel.DataModel.SubTaskResultListModel.FinalImageListModel,
                    taskId: String
                ) {
                    hideLoading()
                    // Success alone is not enough: without an image URL the result is reported as
                    // an error instead of opening the save screen.
                    if (!TextUtils.isEmpty(model.img_url)) {
                        AIDrawImageSaveActivity.show(mContext, model.img_url!!, taskId)
                    } else {
                        showErrorTip("AI作图失败：未获取到图片url")
                    }
                }

                // Requests the refund first, then marks the row with taskType 1 and writes it
                // back, so loadData's filter skips it from now on.
                override fun onFail(msg: String, taskId: String) {
                    hideLoading()
                    useCountBack()
                    item.let {
                        it.taskType = 1
                        it.update(it.id.toLong())
                    }
                    MsgDialog(
                        mContext, "AI作图次数稍后将会返还至您的账户。\n该条记录将删除\n\n$msg",
                        "AI作图失败", positive = "我知道了", showNegative = false
                    ) { which ->
                        if (which == 1) {
                            // The row leaves the adapter only when the dialog callback reports 1;
                            // otherwise it stays visible until the list is reloaded.
                            mAdapter.remove(item)
                        }
                    }.show()
                }

            })
    }

    /**
     * Posts the app id and the current user id to the refund endpoint. The request is bound to
     * this activity's lifecycle, and its result is delivered on the main thread.
     */
    private fun useCountBack() {
        RxHttp.postForm("featureUse/useCountBack")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .asClass(AIDrawUseCountModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // Only a code of 200 broadcasts event 10001, but every outcome, a network error
                // included, hides the loading indicator.
                if (it.code == 200) {
                    EventBus.getDefault().post(EventBusBean(10001))
                    hideLoading()
                } else {
                    hideLoading()
                }
            }, {
                hideLoading()
            })
    }

    /**
     * Built in code and sized to fill the list, so the empty image sits centred and is shrunk only
     * if it is larger than the list.
     */
    private fun getEmptyView(): View {
        return ImageView(mContext).apply {
            setImageResource(R.mipmap.ic_drafts_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }


    /**
     * Runs on the main thread because loadData touches the adapter; tags other than 10000 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.getTag()) {
            10000 -> loadData()
        }
    }
}
