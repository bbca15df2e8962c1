/*
 * Lets a logged-in user pick a VIP product and pay for it. refreshVipUi receives the product list,
 * checks the default product and stores it in mVipModel. refreshVipCoupon then finds the coupon
 * for that product's productKey in mCouponList. refreshCouponUi writes the resulting price into
 * totalPrice. openVip reads that text back as the amount to pay, so the shown price and the
 * charged price are the same value.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.adapter.VipAdapter
import com.rensavex.psimage.loginAndVip.BaseVipActivity
import com.rensavex.psimage.loginAndVip.model.ActivityConfigObjModel
import com.rensavex.psimage.loginAndVip.model.ActivityCouponModel
import com.rensavex.psimage.loginAndVip.model.VipDataConfig
import com.rensavex.psimage.loginAndVip.model.VipGoodsModel
import com.rensavex.psimage.loginAndVip.ui.dialog.PayWayDialog
import com.rensavex.psimage.util.click.NoFastClickUtils
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The VIP screen: the products from the server, the one chosen with its price (less a running
 * coupon), and "open VIP", which asks for the pay way and opens the H5 order page. A report link
 * leads to VipFeedbackActivity when a purchase fails.
 */
class VipActivity : BaseVipActivity() {
    private val mAdapter = VipAdapter()
    /**
     * The chosen product; it stays null until refreshVipUi runs, and openVip refuses to pay while
     * it is null.
     */
    private var mVipModel: VipGoodsModel? = null

    override fun getLayoutId(): Int = R.layout.login_activity_vip

    override fun init() {
        super.init()
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("开通会员")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.rv_vip).apply {
            // Products are laid out three to a row.
            layoutManager = GridLayoutManager(this@VipActivity, 3)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.setCheckedPosition(position)) {
                mVipModel = mAdapter.getItem(position)
                refreshVipCoupon()
            }
        }
        findViewById<View>(R.id.openVip).setOnClickListener {
            // The throttle is shared app-wide, so a tap within 500 ms of any accepted tap
            // elsewhere is also dropped.
            if (!NoFastClickUtils.isFastClick()) openVip()
        }
        findViewById<View>(R.id.tv_feedback).setOnClickListener {
            startActivity(Intent(this, VipFeedbackActivity::class.java))
        }
        queryVipPriceByKey()
        queryActivityConfig()
    }

    override fun refreshVipUi(vipList: List<VipGoodsModel>) {
        mAdapter.setList(vipList)
        val model = VipDataConfig.getDefaultVipData()
        // The default product becomes mVipModel without any tap, so a price shows as soon as the
        // list loads.
        mAdapter.setCheckedPosition(mAdapter.data.indexOf(model))
        mVipModel = model
        refreshVipCoupon()
    }

    override fun refreshActivityUi(obj: ActivityConfigObjModel) {
    }

    override fun refreshVipCoupon() {
        val model = mVipModel ?: return
        // If several coupons match the product, the last one wins; with none, refreshCouponUi
        // receives null and the full price shows.
        refreshCouponUi(mCouponList.lastOrNull { it.vipType == model.productKey })
    }

    override fun refreshCouponUi(couponModel: ActivityCouponModel?) {
        super.refreshCouponUi(couponModel)
        val model = mVipModel ?: return
        // A received coupon is subtracted as doubles, then rounded to two places and trimmed, for
        // example "30" minus "10" gives 20.00, which is shown as "20".
        findViewById<TextView>(R.id.totalPrice).text =
            if (couponModel != null && couponModel.couponStatus == ActivityCouponModel.STATUS_RECEIVED) {
                // An unparsable price or coupon amount shows "0", which openVip then rejects as a
                // load failure.
                try {
                    BigDecimal(model.productPrice.toDouble() - couponModel.price.toDouble())
                        .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                } catch (e: NumberFormatException) {
                    "0"
                }
            } else {
                // Without a received coupon, the product's price string is shown exactly as the
                // server gave it.
                model.productPrice
            }
    }

    private fun openVip() {
        val model = mVipModel
        val price = findViewById<TextView>(R.id.totalPrice).text.toString()
        // An empty price or the exact text "0" counts as data that failed to load.
        if (model == null || TextUtils.isEmpty(price) || TextUtils.equals("0", price)) {
            showErrorTip("会员数据加载失败")
            return
        }
        // The count card ("7") can be bought again by a VIP.
        if (UserManager.getInstance().isVip && !TextUtils.equals(model.productKey, "7")) {
            showNormalTip("您已经是会员了")
            return
        }
        // The pay way chosen in the dialog goes to startH5Pay together with the shown price and
        // the chosen product.
        PayWayDialog(mContext) { startH5Pay(price, it, model) }.show()
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            // Users who are not logged in are sent to the login screen instead of the VIP screen.
            if (UserManager.getInstance().isLoggedIn()) {
                context.startActivity(Intent(context, VipActivity::class.java))
            } else {
                LoginIndexActivity.start(context, true)
            }
        }
    }
}
