/*
 * Gates app features on VIP status and a server switch: getSwitchValue caches the server's
 * SwitchSetData, and canUse and addUseCount combine it with per-feature use counts kept in shared
 * preferences. Until a fetch succeeds the cache is null, so both switch checks read false.
 */
package com.rensavex.psimage.util

import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.SwitchSetData
import com.rensavex.psimage.entity.SwitchSetModel
import com.rensavex.psimage.account.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

object FuncSwitchUtils {
    private const val spName: String = "FuncSwitchConfig"
    private const val spUseCount: String = "FuncUseCount"
    /**
     * Free uses allowed per feature; with 1, a stored count of 0 passes canUse and a count of 1 or
     * more fails.
     */
    private const val freeUseCount: Int = 1

    const val funcEdit = "Edit"

    /**
     * Stays null until a response with code 200 arrives; an error or any other code leaves the
     * previous value in place.
     */
    private var switchSetData: SwitchSetData? = null

    private fun initSpUtils(): SharedPreferencesUtils {
        return SharedPreferencesUtils(App.context, spName)
    }

    @JvmStatic
    fun getSwitchValue() {
        val request =
            RxHttp.postForm("api/switch/getSwitchValueByParam")
                .add("appid", "YOUR_APP_ID")
                .add("channel", App.context.getString(R.string.channel))
                .asClass(SwitchSetModel::class.java)
                .observeOn(AndroidSchedulers.mainThread())

        // Results are delivered on the main thread, so switchSetData is written there.
        request.subscribe({ response: SwitchSetModel ->
            if (response.code == 200) {
                switchSetData = response.data
            }
        }, { _: Throwable -> })
    }

    @JvmStatic
    fun canUse(funName: String): Boolean {
        if (UserManager.getInstance().isVip) return true
        val sp = initSpUtils()
        // Per-feature key, e.g. funcEdit gives FuncUseCountEdit.
        val key = "$spUseCount$funName"
        val value = sp.getValue(key, 0)
        // Non-VIP users get a free use only while the VIP switch is off and the count is below
        // freeUseCount.
        return if (!isOpenVipSwitch() && (value < freeUseCount)) {
            return true
        } else {
            false
        }
    }

    @JvmStatic
    fun addUseCount(funName: String) {
        if (UserManager.getInstance().isVip) return
        val sp = initSpUtils()
        // Counting only happens while the switch is off, the same condition under which canUse
        // grants free uses.
        if (!isOpenVipSwitch()) {
            val key = "$spUseCount$funName"
            val value = sp.getValue(key, 0)
            sp.putValue(key, value + 1)
        }
    }

    private fun isOpenVipSwitch(): Boolean {
        return switchSetData != null && switchSetData?.if_need_vip == true
    }

    fun getAiSwitchSet(): Boolean {
        return switchSetData != null && switchSetData?.ps_ai == true
    }
}
