/*
 * Base screen for membership purchase: it loads membership goods and promotion config through
 * VipDataConfig and hands them to the subclass hooks. Coupon state is kept in LitePal rows keyed
 * by vipType and merged into the server coupon list. init must run before anything else, because
 * it creates the preferences store and the result launcher that startH5Pay uses. A successful
 * payment return shows loading and reloads the user; UserRefreshEvent then hides loading, and a
 * UserEvent with VIP status closes the screen with RESULT_OK. Every coupon change ends in
 * refreshVipCoupon so the subclass can redraw.
 */
package com.rensavex.psimage.loginAndVip

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.ad.AdConfig
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ActivityConfigModel
import com.rensavex.psimage.loginAndVip.model.ActivityConfigObjModel
import com.rensavex.psimage.loginAndVip.model.ActivityCouponModel
import com.rensavex.psimage.loginAndVip.model.User
import com.rensavex.psimage.loginAndVip.model.UserEvent
import com.rensavex.psimage.loginAndVip.model.UserRefreshEvent
import com.rensavex.psimage.loginAndVip.model.VipDataConfig
import com.rensavex.psimage.loginAndVip.model.VipGoodsModel
import com.rensavex.psimage.loginAndVip.ui.PayH5Activity
import com.rensavex.psimage.util.SharedPreferencesUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

abstract class BaseVipActivity : BaseActivity() {


    /**
     * Preferences file holding the activity countdown start time under mActivityStartTimeKey;
     * lateinit, so touching it before init throws.
     */
    private lateinit var mActivityConfig: SharedPreferencesUtils


    protected var mActivityType = 0
    private var mActivityStartTime: Long = 0
    private val mActivityStartTimeKey = "StartTime"
    private val mActivityConfigName = "ActivityConfig"

    /**
     * Replaced by the server list in queryActivityConfig, then patched with the locally saved
     * status and start time.
     */
    protected var mCouponList = arrayListOf<ActivityCouponModel>()
    private var mCurrentCoupon: ActivityCouponModel? = null
    private var mH5PayType = "wxpay"

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; the expired-coupon purge in
         * refreshCoupon runs once per process while this stays false.
         */
        var mRemoveOverdue = true;
    }

    override fun init() {
        registerEventBus()
        mActivityConfig = SharedPreferencesUtils(mContext, mActivityConfigName)
        mActivityStartTime = mActivityConfig.getValue(mActivityStartTimeKey, 0L)
        // The launcher is created here and used by startH5Pay, which therefore fails if called
        // before init.
        mTurnH5Pay =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    showLoadingC()
                    // The loading shown here is hidden by doUserRefreshEvent once the user reload
                    // posts UserRefreshEvent.
                    UserManager.getInstance().initUser()
                }
            }
    }


    protected open fun queryVipPriceByKey(isCache: Boolean = true) {
        showLoadingC()
        // On failure no list is shown; the retry dialog either calls this again or finishes the
        // activity.
        VipDataConfig.loadVipData(isCache) { success: Boolean, vipList: List<VipGoodsModel> ->
            hideLoading()
            if (success) refreshVipUi(vipList)
            else showRetryDialog()
        }
    }

    private fun showRetryDialog() {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setTitle("提示")
            .setMessage("会员数据加载失败")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addAction("退出") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .addAction("重试") { dialog, _ ->
                dialog.dismiss()
                // Retries with the default isCache = true, whatever flag the first call used.
                queryVipPriceByKey()
            }
            .show()
    }


    protected open fun queryActivityConfig(isCache: Boolean = true) {
        VipDataConfig.loadActivityData(isCache) { data: ActivityConfigModel ->
            mActivityType = data.obj.activeType
            refreshActivityUi(data.obj)
            // The list is assigned before refreshCoupon so that the merge below works on the new
            // server entries.
            mCouponList = data.couponList
            refreshCoupon()
        }
    }

    private fun refreshCoupon() {
        if (mRemoveOverdue) {
            val findAll1 = LitePal.findAll(ActivityCouponModel::class.java)
            findAll1?.forEach {
                // A start time of 0 always counts as expired here. Example: a start at T with
                // downTimeMills 3600000 expires at exactly T+3600000, because the check is >=.
                if (System.currentTimeMillis() - it.couponStartTime >= it.downTimeMills) {
                    it.couponStatus = 2
                    it.couponStartTime = 0
                    it.saveOrUpdate("viptype=?", it.vipType)
                }
            }
            // Removes the rows just marked expired, plus any row whose countdown never started.
            LitePal.deleteAll(ActivityCouponModel::class.java, "couponStatus=? or couponStartTime=0", "2");
            mRemoveOverdue = false;
        }

        val findAll = LitePal.findAll(ActivityCouponModel::class.java)
        // Matches entries by vipType; server entries with no saved row keep the values the server
        // sent.
        mCouponList.forEach {
            findAll?.forEach { coupon ->
                if (it.vipType == coupon.vipType) {
                    it.couponStatus = coupon.couponStatus
                    it.couponStartTime = coupon.couponStartTime
                }
            }
        }
        refreshVipCoupon()
    }

    protected open fun refreshCouponUi(couponModel: ActivityCouponModel?) {
        mCurrentCoupon = couponModel
    }

    protected open fun receiverCoupon() {
        showSuccessTip("优惠券已领取")
        mCouponList.forEach {
            // Restarts only coupons that were deleted, never started (start time at or below 1000
            // ms) or expired; running countdowns keep their original start.
            if (it.couponStatus == 2 || it.couponStartTime <= 1000 ||
                (System.currentTimeMillis() - it.couponStartTime >= it.downTimeMills)
            ) {
                it.couponStatus = 1
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        refreshVipCoupon()
    }


    protected open fun deleteCurrentCoupon() {
        // When no coupon is current these safe calls do nothing, but refreshVipCoupon still runs.
        mCurrentCoupon?.couponStatus = 2
        mCurrentCoupon?.couponStartTime = 0
        mCurrentCoupon?.saveOrUpdate("viptype=?", mCurrentCoupon?.vipType)
        refreshVipCoupon()
    }


    protected abstract fun refreshVipCoupon()


    protected abstract fun refreshVipUi(vipList: List<VipGoodsModel>)
    protected abstract fun refreshActivityUi(obj: ActivityConfigObjModel)


    /**
     * Returns the milliseconds left. For example, totalTime 600000 started 200000 ms ago gives
     * 400000.
     */
    protected fun getRemainderTime(
        totalTime: Long,
        startTime: Long = mActivityStartTime,
        timeType: Int = 1
    ): Long {
        val time = totalTime
        val nowSubStartTime = System.currentTimeMillis() - startTime
        return if (nowSubStartTime < time) {
            time - nowSubStartTime
        } else {
            // Type 1 restarts the activity countdown; other types expire the current coupon
            if (timeType == 1) {
                // Once time is up, type 1 writes the current time as the new start in preferences
                // and reports the full totalTime again.
                mActivityConfig.putValue(
                    mActivityStartTimeKey,
                    System.currentTimeMillis()
                )
                time
            } else {
                // Any other type treats the time as used up, expires mCurrentCoupon and returns 0.
                deleteCurrentCoupon()
                0
            }
        }
    }

    /**
     * H5 支付
     */


    private fun getOutTradeNo(): String {
        // Math.random() in [0,1) times 9 plus 1, times 1000, gives an integer from 1000 to 9999.
        var id = ((Math.random() * 9 + 1) * 1000).toInt()
        // The trade number has the form millis_random_channel, for example
        // 1700000000000_4821_channel.
        return System.currentTimeMillis().toString() + "_" + id.toString() + "_" + getString(R.string.channel)
    }

    private lateinit var mTurnH5Pay: ActivityResultLauncher<Intent>
    protected fun startH5Pay(price: String, type: String = "wxpay", model: VipGoodsModel) {
        mH5PayType = type
        val name = model.name + "-" + getString(R.string.app_name)
        // An empty accNum or cardDayNum is sent as 0 in the order URL.
        val accNum = if (TextUtils.isEmpty(model.accNum)) 0 else model.accNum
        val vipDayNum = if (TextUtils.isEmpty(model.cardDayNum)) 0 else model.cardDayNum
        val curUser: User = UserManager.getInstance().curUser
        val url =
            App.getContext().serverUrl + "m/orderApi/view?code=" + getOutTradeNo() + "&amount=" + price + "&name=" + name + "&remark=" + name + "&appid=YOUR_APP_ID" + "&vipType=" + model.productKey + "&accNum=" + accNum + "&vipTimes=" + vipDayNum + "&type=" + mH5PayType + "&username=" + curUser.username + "&userid=" + curUser.id
        // The result comes back through the launcher callback registered in init.
        mTurnH5Pay.launch(PayH5Activity.showIntent(mContext, url, mH5PayType))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserRefreshEvent(event: UserRefreshEvent) {
        hideLoading()
    }


    /**
     * 监听用户信息刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(event: UserEvent) {
        // A UserEvent for a non-VIP user leaves the screen open.
        if (UserManager.getInstance().isVip) {
            val toast = Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT)
            toast.show()
            // Ads are turned off for the process as soon as membership is confirmed.
            AdConfig.isShowAd = false
            setResult(RESULT_OK)
            finish()
        }
    }

}
