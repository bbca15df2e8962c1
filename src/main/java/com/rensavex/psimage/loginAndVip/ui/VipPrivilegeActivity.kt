/*
 * Shows VIP privilege details as tabs tied to a ViewPager, above a purchase bar whose total
 * reflects any coupon for the current product. init reads the "isAi", "flag" and "index" extras,
 * builds one TabFragment per title, then starts the price and activity-config queries. The
 * overridden refresh methods fill in the product and coupon price. A main-looper Handler holds the
 * timed work they schedule: message 101 at the activity countdown end and 102 at coupon expiry.
 * Purchases go through openVip, which checks membership and price before payment, and back
 * navigation may show retention dialogs when flag is set.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.PrivacyActivity
import com.rensavex.psimage.adapter.FragmentAdapter
import com.rensavex.psimage.loginAndVip.BaseVipActivity
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.loginAndVip.model.ActivityConfigObjModel
import com.rensavex.psimage.loginAndVip.model.ActivityCouponModel
import com.rensavex.psimage.loginAndVip.model.VipDataConfig
import com.rensavex.psimage.loginAndVip.model.VipGoodsModel
import com.rensavex.psimage.loginAndVip.ui.dialog.PayWayDialog
import com.rensavex.psimage.loginAndVip.ui.dialog.VipBackLuckDialog
import com.rensavex.psimage.loginAndVip.ui.dialog.VipBuyKnowDialog
import com.rensavex.psimage.util.click.NoFastClickUtils
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class VipPrivilegeActivity : BaseVipActivity() {
    //是否ai
    private var isAi = false

    //默认跳来的页面
    private var mIndex = 0

    //当前会员商品
    private lateinit var mVipModel: VipGoodsModel

    //tab标题
    private var datas: List<String> = ArrayList()

    /**
     * Overwritten in init from the "flag" extra, which defaults to false there. It controls the
     * "会员页开通" button, the argument passed to both queries, and whether doOnBackPressed shows
     * retention dialogs.
     */
    private var mFlag = true
    /**
     * Messages run on the UI thread, so they can touch views. They are dropped once the activity
     * is finishing, and onDestroy removes any still pending.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (isFinishing) {
                return
            }
            when (msg.what) {
                // Scheduled by refreshActivityUi for when the activity countdown runs out.
                101 -> {
                    //活动到期，清空优惠券后重新查询
                    LitePal.deleteAll(ActivityCouponModel::class.java)
                    queryVipPriceByKey()
                    queryActivityConfig()
                }
                // Scheduled by refreshCouponUi for when an active (status 1) coupon expires.
                102 -> {
                    deleteCurrentCoupon()
                }
            }
        }
    }

    override fun init() {
        super.init()
        // Selects the tab title list and is passed to every TabFragment.
        isAi = intent.getBooleanExtra("isAi", false)
        if (isAi) {
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .setTitle("会员权益详情")
                .setTextColor(Color.parseColor("#111111"))
            datas = VipDataConfig.aiVipPrivilegeTitle
        } else {
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .setTitle("会员权益详情")
                .setTextColor(Color.parseColor("#111111"))
            datas = VipDataConfig.vipPrivilegeTitle
        }
        val nextVipImage = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        nextVipImage.setColorFilter(Color.BLACK)
        //200ms内的重复点击忽略
        nextVipImage.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A click counts only if more than 200 ms have passed since the last recorded click on
            // this view; Checkable views skip that check.
            if (currentTimeMillis - nextVipImage.getLastClickTime() > 200L || nextVipImage is Checkable) {
                nextVipImage.setLastClickTime(currentTimeMillis)
                doOnBackPressed()
            }
        }
        mFlag = intent.getBooleanExtra("flag", false)
        if (mFlag) {
            val nextVipBtn = findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightTextButton("会员页开通", R.id.top_bar_right_text)
            nextVipBtn.setTextColor(Color.parseColor("#F4B95B"))
            nextVipBtn.textSize = 11F
            nextVipBtn.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - nextVipBtn.getLastClickTime() > 200L || nextVipBtn is Checkable) {
                    nextVipBtn.setLastClickTime(currentTimeMillis)
                    // Opens the full VIP page and finishes this one, so back does not return here.
                    VipActivity.show(mContext)
                    finish()
                }
            }
        }
        for (data in datas) {
            val tab = findViewById<TabLayout>(R.id.tl_privilege).newTab()
            tab.text = data
            findViewById<TabLayout>(R.id.tl_privilege).addTab(tab)
        }
        //构建adapter
        val fragments = datas.mapIndexedNotNullTo(ArrayList<TabFragment>()) { index, _ ->
            TabFragment.newInstance(index, isAi)
        }
        // Fragment i is paired with title i, so both lists must keep the same order and length.
        val adapter = FragmentAdapter(
            supportFragmentManager,
            fragments,
            datas as ArrayList<String>
        )
        findViewById<QMUIViewPager>(R.id.vip_privilege_details).adapter = adapter
        // Keeps every page alive, so switching tabs never recreates a fragment.
        findViewById<QMUIViewPager>(R.id.vip_privilege_details).offscreenPageLimit = fragments.size
        findViewById<TabLayout>(R.id.tl_privilege).setupWithViewPager(findViewById(R.id.vip_privilege_details), false)
        // Out-of-range indexes fall back to the first page. For example, -2 becomes 0 via max, and
        // 5 with three titles becomes 0 by the check below.
        mIndex = max(intent.getIntExtra("index", 0), 0)
        if (mIndex >= datas.size) {
            mIndex = 0
        }
        if (mIndex != 0) {
            // Posted so the page switch and tab scroll run after the first layout; the jump is not
            // animated.
            findViewById<TabLayout>(R.id.tl_privilege).post {
                findViewById<QMUIViewPager>(R.id.vip_privilege_details).setCurrentItem(mIndex, false)
                findViewById<TabLayout>(R.id.tl_privilege).setScrollPosition(mIndex, 0f, true)
            }
        }
        queryVipPriceByKey(!mFlag)
        queryActivityConfig(!mFlag)
    }

    //刷新会员信息ui
    override fun refreshVipUi(data: List<VipGoodsModel>) {
        // The product comes from VipDataConfig's default rather than from data. Setting it here is
        // what allows refreshVipCoupon, refreshCouponUi and openVip to run.
        mVipModel = VipDataConfig.getDefaultVipData()
        findViewById<TextView>(R.id.vipName).text = "/${mVipModel.name}"
        //刷新优惠券ui
        refreshVipCoupon()
    }

    //刷新活动页面数据
    override fun refreshActivityUi(model: ActivityConfigObjModel) {
        // Removing first keeps at most one 101 pending, even if the config is refreshed several
        // times.
        mHandler.removeMessages(101)
        mHandler.sendEmptyMessageDelayed(101, getRemainderTime(model.downTimeMills))
    }

    //匹配当前会员的优惠券
    override fun refreshVipCoupon() {
        // Coupons can arrive before the product is set, and reading an unset lateinit field would
        // throw.
        if (!this::mVipModel.isInitialized) return
        //刷新优惠券ui
        var currentCoupon: ActivityCouponModel? = null
        // If several coupons match the product key, the last one in the list is used.
        for (model in mCouponList) {
            if (mVipModel.productKey == model.vipType) {
                currentCoupon = model
            }
        }
        refreshCouponUi(currentCoupon)
    }

    //刷新优惠券ui
    override fun refreshCouponUi(couponModel: ActivityCouponModel?) {
        super.refreshCouponUi(couponModel)
        // A missing or status-2 coupon shows the full price. Status 1 shows the discounted price,
        // and any other status also shows the full price.
        if (couponModel == null
            || couponModel.couponStatus == 2) {
            findViewById<TextView>(R.id.totalPrice).text = mVipModel.productPrice
        } else if (couponModel.couponStatus == 1) {
            //设置失效时间
            mHandler.removeMessages(102)
            // Replaces any earlier expiry timer with one for this coupon.
            mHandler.sendEmptyMessageDelayed(
                102,
                getRemainderTime(
                    couponModel.downTimeMills,
                    couponModel.couponStartTime,
                    2
                )
            )
            findViewById<TextView>(R.id.totalPrice).text =
                try {
                    // The result is rounded HALF_UP to two places, then trailing zeros are
                    // dropped. For example, "29.9" minus "5" gives 24.899999… as a double, then
                    // 24.90, then "24.9". A number that cannot be parsed shows "0", which openVip
                    // rejects.
                    BigDecimal(mVipModel.productPrice.toDouble() - couponModel.price.toDouble())
                        .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    "0"
                }
        } else {
            findViewById<TextView>(R.id.totalPrice).text = mVipModel.productPrice
        }
    }

    /**
     * Acts on the view by comparing it with known ids, after filtering fast repeat clicks. Views
     * that match none of the ids are ignored.
     */
    fun vipPrivilegeBtnClick(view: View) {
        if (NoFastClickUtils.isFastClick()) return
        if (view == findViewById<TextView>(R.id.buyKnowRead)) {
            //勾选购买须知
            findViewById<CheckBox>(R.id.buyKnowCheck).isChecked =
                !findViewById<CheckBox>(R.id.buyKnowCheck).isChecked
        } else if (view == findViewById<QMUIAlphaTextView>(R.id.buyKnow)) {
            //购买须知弹窗
            PrivacyActivity.start(mContext, 2)
        } else if (view == findViewById<TextView>(R.id.openVip)) {
            //点击确定开通会员
            if (findViewById<CheckBox>(R.id.buyKnowCheck).isChecked) {
                openVip()
            } else {
                // If the terms are not yet accepted, confirming the dialog ticks the box and
                // continues to payment.
                VipBuyKnowDialog(mContext)
                    .setListener {
                        findViewById<CheckBox>(R.id.buyKnowCheck).isChecked = true
                        openVip()
                    }
                    .show()
            }
        }
    }

    /**
     * By default the price charged is the total currently shown. An empty payType means the user
     * is asked to choose a payment method first.
     */
    private fun openVip(payPrice: String = findViewById<TextView>(R.id.totalPrice).text.toString(), payType: String = "") {
        // Existing members can still buy only the product whose key is "7".
        if (UserManager.getInstance().isVip && !TextUtils.equals(mVipModel.productKey, "7")) {
            showNormalTip("您已经是会员了")
            return
        }
        // Also catches the "0" shown when the discount calculation failed.
        if (TextUtils.isEmpty(payPrice) || TextUtils.equals("0", payPrice)) {
            showErrorTip("会员数据加载失败")
            return
        }
        //打开选取支付方式弹窗
        if (TextUtils.isEmpty(payType)) {
            // The dialog passes the chosen payment type to the callback.
            PayWayDialog(mContext, {
                //打开支付中弹窗
                startH5Pay(payPrice, it, mVipModel)
            }).show()
        } else {
            startH5Pay(payPrice, payType, mVipModel)
        }
    }

    override fun doOnBackPressed() {
        // Retention dialogs appear only when the screen was opened with flag, the user is not a
        // member and the VIP product has loaded. Every other case goes straight back.
        if (mFlag && !UserManager.getInstance().isVip && this::mVipModel.isInitialized) {
            // Without a zPrice, the plain retention dialog is shown; otherwise VipBackLuckDialog
            // offers the product at zPrice.
            if (mVipModel.zPrice.isNullOrEmpty()) {
                showBackDialog {
                    super.doOnBackPressed()
                }
            } else {
                VipBackLuckDialog(mContext)
                    .setVipModel(mVipModel, true)
                    .setCancelListener { super.doOnBackPressed() }
                    .setBuyListener {
                        // Pays zPrice directly instead of the shown total; true selects "wxpay"
                        // and false selects "alipay".
                        openVip(mVipModel.zPrice, if (it) "wxpay" else "alipay")
                    }.show()
            }
        } else {
            super.doOnBackPressed()
        }
    }

    /**
     * Purchase starts openVip with the shown total, while leave closes the dialog and then runs
     * event. Because the dialog cannot be cancelled, the user must pick one of the two.
     */
    private fun showBackDialog(event: () -> Unit) {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.login_dialog_vip_back)
        val purchase = dialog.findViewById<QMUIAlphaImageButton>(R.id.purchase)
        purchase.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - purchase.getLastClickTime() > 200L || purchase is Checkable) {
                purchase.setLastClickTime(currentTimeMillis)
                openVip()
                dialog.dismiss()
            }
        }
        val leave = dialog.findViewById<QMUIAlphaTextView>(R.id.leave)
        leave.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - leave.getLastClickTime() > 200L || leave is Checkable) {
                leave.setLastClickTime(currentTimeMillis)
                dialog.dismiss()
                event()
            }
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Stops pending expiry messages from firing after the activity is gone.
     */
    override fun onDestroy() {
        mHandler.removeMessages(101)
        mHandler.removeMessages(102)
        super.onDestroy()
    }

    override fun isStatusTextBlack(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.login_activity_vip_privilege
    }

    companion object {
        /**
         * @param   index   默认显示的页面
         * @param   flag    是否显示开通入口及退出挽留弹窗
         * @param   isAi    是否ai
         */
        fun show(context: Context, index: Int = 0, flag: Boolean = true, isAi: Boolean = false) {
            // Users who are not logged in are sent to the login page instead, and the extras are
            // not passed on.
            if (UserManager.getInstance().isLogin) {
                context.startActivity<VipPrivilegeActivity>(
                    "index" to index,
                    "flag" to flag,
                    "isAi" to isAi
                )
            } else {
                LoginIndexActivity.show(context, false)
            }
        }
    }
}
