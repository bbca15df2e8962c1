/*
 * Runs a text-to-image screen. The user types a prompt or picks one from a grid of suggested words
 * loaded from the server. The draw button checks that the agreement is selected and the prompt is
 * not empty, then may show a remaining-count dialog before calling BaiduAIApi.txt2Img. The
 * remaining count lives in userCount: getUseCount loads it at init and again on EventBus tag
 * 10001, and it is lowered locally and reported to the server after each started or finished draw.
 * On failure the matching LitePal record is updated and the user is told that no draw was used.
 */
package com.rensavex.psimage.activity

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.ad.AdActivity
import com.rensavex.psimage.adapter.AiDrawWordAdapter
import com.rensavex.psimage.baidu.BaiduAIApi
import com.rensavex.psimage.baidu.BaiduAIApiCallback
import com.rensavex.psimage.baidu.entity.BaiduAiImageModel.DataModel.SubTaskResultListModel.FinalImageListModel
import com.rensavex.psimage.entity.AIDrawResultModel
import com.rensavex.psimage.entity.AIDrawUseCountModel
import com.rensavex.psimage.entity.AiDescWordModel
import com.rensavex.psimage.entity.GridSpaceItemDecoration
import com.rensavex.psimage.entity.event.EventBusBean
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.loginAndVip.ui.LoginIndexActivity
import com.rensavex.psimage.loginAndVip.ui.VipActivity
import com.rensavex.psimage.util.SharedPreferencesUtils
import com.rensavex.psimage.util.SpanUtils
import com.rensavex.psimage.util.UserCountTipDialog
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime
import com.rensavex.psimage.view.CommonTipsDialog
import com.rensavex.psimage.view.MsgDialog
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_ai_draw.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

class AIDrawActivity : AdActivity() {

    /**
     * Opened in init on the "sp_name_common" file; showCountTips writes to it, so init must run
     * first or the lateinit access throws.
     */
    private lateinit var spUtil: SharedPreferencesUtils
    /**
     * When true, the count dialog is skipped as long as userCount is above zero; it is read from
     * and written to the preference "key_is_show_count_tips".
     */
    private var isHideCountTips = false
    /**
     * Remaining draws, either as last reported by the server or as lowered locally; it stays 0
     * until getUseCount succeeds, so the dialog always appears before then.
     */
    private var userCount = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_ai_draw
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("AI作图")
        val backButton = topBar.addLeftBackImageButton()
        // Clicks within 200 ms of the previous one are ignored
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A view implementing Checkable bypasses the 200 ms window.
            if (currentTimeMillis - backButton.getLastClickTime() > 200L || backButton is Checkable) {
                backButton.setLastClickTime(currentTimeMillis)
                finish()
            }
        }
        val taskListButton = topBar.addRightTextButton("任务列表", R.id.top_bar_right_text)
        taskListButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - taskListButton.getLastClickTime() > 200L || taskListButton is Checkable) {
                taskListButton.setLastClickTime(currentTimeMillis)
                AIDrawResultListActivity.show(mContext)
            }
        }
        // Registration lets doEvent refresh the count when tag 10001 is posted.
        registerEventBus()
        spUtil = SharedPreferencesUtils(App.context, "sp_name_common")
        // A missing preference reads as false, so the count dialog is shown on first use.
        isHideCountTips = spUtil.getValue("key_is_show_count_tips", false)
        setProtocolStyle()
        // The agreement starts selected; tapping the first span toggles it, and the draw button
        // refuses to proceed while it is unselected.
        tvAiDrawAgreement.isSelected = true
        // initAdapter must come before getAIDescWord, whose callback fills mAdapter.
        initAdapter()
        getAIDescWord()
        getUseCount()
        setListener()
    }

    private fun initAdapter() {
        mAdapter = AiDrawWordAdapter()
        rvAiDescWord.layoutManager = GridLayoutManager(mContext, 4)
        // Uses four columns, matching the span count of the layout manager, with spacing arguments
        // 15 and 10.
        rvAiDescWord.addItemDecoration(GridSpaceItemDecoration(4, 15, 10))
        rvAiDescWord.adapter = mAdapter
        // Tapping a suggested word replaces the whole prompt with its keyName rather than
        // appending to it.
        mAdapter.setOnItemClickListener { _, _, position ->
            etContent.setText(mAdapter.getItem(position).keyName)
        }
    }

    /**
     * Assigned in initAdapter; any access before init throws.
     */
    private lateinit var mAdapter: AiDrawWordAdapter

    private fun setListener() {
        tvClear.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvClear.getLastClickTime() > 200L || tvClear is Checkable) {
                tvClear.setLastClickTime(currentTimeMillis)
                etContent.setText("")
            }
        }

        tvAiDraw.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvAiDraw.getLastClickTime() > 200L || tvAiDraw is Checkable) {
                tvAiDraw.setLastClickTime(currentTimeMillis)
                if (!tvAiDrawAgreement.isSelected) {
                    showNormalTip("请先阅读并同意《AI作图协议》")
                    return@setOnClickListener
                }
                // Trimmed, so a prompt of only spaces counts as empty below.
                val prompt = etContent.text.toString().trim()

                if (TextUtils.isEmpty(prompt)) {
                    showNormalTip("请输入AI作图的描述")
                    return@setOnClickListener
                }
                showCountTips(prompt)
            }
        }
    }

    fun showCountTips(content: String) {
        // The dialog is skipped only when draws remain and the user chose to hide it; with
        // userCount 0 it appears every time, even if hidden before.
        if (userCount > 0 && isHideCountTips) {
            doAIDraw(content)
            return
        }
        // Buttons 1 and 2 both save the checkbox state. Button 1 opens the VIP page without
        // drawing, button 2 draws, and button 3 opens the VIP page without saving the choice.
        UserCountTipDialog.showDialog(mActivity, userCount, object : UserCountTipDialog.VipTipListener {
            override fun doBtn1(isCheck: Boolean) {
                spUtil.putValue("key_is_show_count_tips", isCheck)
                isHideCountTips = isCheck
                VipActivity.show(mContext)
            }

            override fun doBtn2(isCheck: Boolean) {
                spUtil.putValue("key_is_show_count_tips", isCheck)
                isHideCountTips = isCheck
                doAIDraw(content)
            }

            override fun doBtn3() {
                VipActivity.show(mContext)
            }
        })
    }

    private fun doAIDraw(content: String) {
        // Each of the three callbacks closes this loading indicator.
        showLoading("正在处理...")
        BaiduAIApi.txt2Img(content, callback = object : BaiduAIApiCallback<FinalImageListModel> {
            // Called when the task is accepted but the image is not ready yet; the draw is counted
            // here, and the result is later found in the task list.
            override fun onDrawing() {
                etContent.setText("")
                hideLoading()
                // The local decrement updates the label at once; updateUseCount then reports the
                // use and relabels the button with the server's remaining count.
                userCount--
                setAIDrawBtnText(userCount)
                updateUseCount()
                CommonTipsDialog.showDialog(
                    mContext,
                    "温馨提示",
                    "AI图片正在生成中，请稍后前往“任务列表”查询图片\n(图片生成后将会为你保留24小时，请及时保存到本地)。",
                    "稍后查询",
                    rightText = "前往任务列表",
                    listener = object : CommonTipsDialog.TipListener {
                        override fun doRightEvent(dialog: CommonTipsDialog) {
                            AIDrawResultListActivity.show(mContext)
                            dialog.dismiss()
                        }
                    })
            }

            override fun onSuccess(model: FinalImageListModel, taskId: String) {
                hideLoading()
                // Only a non-empty URL counts as a used draw; with an empty URL the count is left
                // unchanged.
                if (!TextUtils.isEmpty(model.img_url)) {
                    etContent.setText("")
                    // img_url was checked as non-empty just above, so the !! cannot throw here.
                    AIDrawImageSaveActivity.show(mContext, model.img_url!!, taskId)
                    userCount--
                    setAIDrawBtnText(userCount)
                    updateUseCount()
                } else {
                    showErrorTip("AI作图失败：未获取到图片url")
                }
            }

            override fun onFail(msg: String, taskId: String) {
                // Looks up the locally stored record for this task; if none exists, the safe calls
                // skip both the change and the update.
                val record = LitePal.where("taskId = ?", taskId).findFirst(AIDrawResultModel::class.java)
                record?.let {
                    // Sets taskType to 1, then saves the record by its id.
                    it.taskType = 1
                }
                record?.update(record.id)
                hideLoading()
                // This path neither decrements nor calls updateUseCount, which matches the message
                // saying the draw is not consumed.
                val msgTxt = "AI作图次数不会消耗。\n该条记录将不会记录在任务列表中\n\n$msg"
                val dialog = MsgDialog(mContext, msgTxt, "AI作图失败", positive = "我知道了", showNegative = false)
                dialog.show()
            }
        })
    }

    private fun getAIDescWord() {
        RxHttp.postForm("api/bsCloudFile/getCloudFileType")
            .add("keyType", "6")
            .asClass(AiDescWordModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe {
                // isNullOrEmpty already covers null, so the grid and its title appear only for
                // code 200 with at least one word; otherwise both are hidden.
                if (it.code == 200 && it.data != null && !it.data.isNullOrEmpty()) {
                    tvTitle2.visibility = View.VISIBLE
                    rvAiDescWord.visibility = View.VISIBLE
                    mAdapter.setList(it.data)
                }else{
                    tvTitle2.visibility = View.GONE
                    rvAiDescWord.visibility = View.GONE
                }
            }
    }

    private fun getUseCount() {
        // Both result branches below close this indicator with hideLoading.
        showLoadingC("正在加载...")
        RxHttp.postForm("featureUse/getUserCount")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .asClass(AIDrawUseCountModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    // remainCount becomes the gate that showCountTips checks.
                    userCount = it.`object`.remainCount
                    setAIDrawBtnText(userCount)
                    // Non-VIP users also see the free allowance freeCount from the same response.
                    if (!UserManager.getInstance().isVip) {
                        tvCountTips.isSelected = true
                        tvCountTips.text = "AI作图生成的图片将为您保存24小时，请及时查看保存。非会员用户只能够免费使用${it.`object`.freeCount}次。"
                    } else {
                        tvCountTips.isSelected = true
                        tvCountTips.text = "AI作图生成的图片将为您保存24小时，请及时查看保存。"
                    }
                } else {
                    // On a non-200 code the label shows 0, but userCount keeps its previous value.
                    setAIDrawBtnText(0)
                    Toast.makeText(this, "使用次数获取失败：01", Toast.LENGTH_SHORT).show()
                }
            }, {
                hideLoading()
                setAIDrawBtnText(0)
                // Network or parse errors land here; the 02 suffix tells them apart from the 01
                // case above.
                Toast.makeText(this, "使用获取失败：02", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * The parameter shadows the field, so callers choose which count is shown; updateUseCount, for
     * example, passes the server's value.
     */
    private fun setAIDrawBtnText(userCount: Int) {
        tvAiDraw.text = "开始AI作图(${userCount})"
    }

    private fun updateUseCount() {
        // Reports one use to the server; the returned remainCount overwrites the label but not the
        // userCount field.
        RxHttp.postForm("featureUse/useCount")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .asClass(AIDrawUseCountModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // Closes any loading still open; errors are dropped silently, leaving the locally
                // decremented label in place.
                hideLoading()
                if (it.code == 200) {
                    setAIDrawBtnText(it.`object`.remainCount)
                }
            }, {
                hideLoading()
            })
    }

    private fun setProtocolStyle() {
        val protocolSpans = SpanUtils()
        // Clicking the first segment toggles the agreement selection; clicking the second opens
        // the agreement page.
        protocolSpans.append("使用该功能则默认您已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(v: View) {
                    tvAiDrawAgreement.isSelected = !tvAiDrawAgreement.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Draws the toggle text in gray_D3F6FF instead of the default link color.
                    ds.color = ContextCompat.getColor(mContext, R.color.gray_D3F6FF)
                }
            })
            .append("《AI作图用户协议》")
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(v: View) {
                    PrivacyActivity.start(mContext, 3)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.colorPrimary)
                    ds.isUnderlineText = false
                }
            })
        tvAiDrawAgreement.text = protocolSpans.create()
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight hides the press color.
        tvAiDrawAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAiDrawAgreement.highlightColor = Color.TRANSPARENT
    }

    companion object {
        fun show(context: Context) {
            // Logged-out users are sent to the login screen instead of this activity.
            if (UserManager.getInstance().isLogin)
                AnkoInternals.internalStartActivity(context, AIDrawActivity::class.java, arrayOf())
            else
                LoginIndexActivity.show(context, false)
        }
    }

    /**
     * Runs on the main thread because getUseCount shows loading and updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(bean: EventBusBean) {
        // Only tag 10001 refreshes the remaining count; all other events are ignored.
        if (bean.getTag() == 10001) {
            getUseCount()
        }
    }
}
