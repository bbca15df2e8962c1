/*
 * Holds the VIP product list and activity configuration as shared in-memory state, filled by form
 * POST requests whose results are handled on the Android main thread. loadVipData and
 * loadActivityData either reuse what is cached or, when refresh is true, fetch again and pass the
 * result to a callback. getDefaultVipData reads the list that loadVipData fills, so it needs a
 * successful load first.
 */
package com.rensavex.psimage.loginAndVip.model

import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

// Vip商品列表配置
object VipDataConfig {

    // 活动数据
    lateinit var mActivityData: ActivityConfigModel

    /**
     * 所有Vip商品数据源
     */
    val mVipData = arrayListOf<VipGoodsModel>()

    /**
     * 默认选中的会员产品
     */
    fun getDefaultVipData(): VipGoodsModel{
        // Picks the last item with isSelect "1", else the last with productKey "0", else the
        // first; e.g. keys ["0","3","0"] with none selected gives the third item. On an empty list
        // mVipData[0] throws IndexOutOfBoundsException.
        return mVipData.findLast { model -> model.isSelect.equals("1") } ?: mVipData.findLast { model -> model.productKey.equals("0") } ?: mVipData[0]
    }

    /**
     * Ten titles, paired by index with the ten images in vipPrivilegeImg.
     */
    val vipPrivilegeTitle = arrayListOf("人像美化", "消除笔", "智能抠图", "魔法天空", "图片流动", "蒙版", "叠加", "调色", "虚化", "滤镜")
    val vipPrivilegeImg = arrayOf(
                          R.mipmap.login_vip_portraitbeautification, R.mipmap.login_vip_correctionpen,
                          R.mipmap.intelligentmatting_ic, R.mipmap.login_vip_magicsky,
                          R.mipmap.login_vip_pictureflow, R.mipmap.login_vip_masking,
                          R.mipmap.login_vip_superposition, R.mipmap.login_vip_colourmodulation,
                          R.mipmap.login_vip_grammaticalization, R.mipmap.login_vip_filter)

    // Ai 特权
    val aiVipPrivilegeTitle = arrayListOf("AI作图", "动漫头像", "照片修复", "老照片修复")
    /**
     * Four images, in the same order as aiVipPrivilegeTitle.
     */
    val aiVipPrivilegeImg = arrayOf(R.mipmap.login_vip_al_tool_make, R.mipmap.login_vip_al_tool_anime,
                            R.mipmap.login_vip_al_tool_repair, R.mipmap.login_vip_al_tool_old)

    // 加载会员商品列表数据
    fun loadVipData(refresh: Boolean = true, event: ((result: Boolean, vipModels: MutableList<VipGoodsModel>) -> Unit) = {result, _ -> println("loadVipData result=${result}")}) {
        // 本地存在数据则不再网络获取；若重新加载数据，则先清除本地数据
        if (mVipData.isNotEmpty() && !refresh) {
            // The cached path calls back synchronously with success and sends no request.
            return event(true, mVipData)
        } else {
            // Cleared before the request, so the list stays empty until a response arrives, and
            // stays empty on any failure.
            mVipData.clear()
        }
        // The response is parsed into VipConfigModel and the callback runs on the main thread, so
        // it may touch the UI.
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_APP_KEY")
            .add("isNewOld","1")
            .add("userId", UserManager.getInstance().curUserId)
            .asClass(VipConfigModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200) {
                    // A 200 response with no items is still reported as failure.
                    if (it.obj.isNotEmpty()) {
                        mVipData.addAll(it.obj)
                        event(true, mVipData)
                    } else {
                        event(false, mVipData)
                    }
                } else {
                    event(false, mVipData)
                }
            },{
                // Network or parse errors also report false, with the list still empty.
                event(false, mVipData)
            })
    }

    // 获取活动数据
    fun loadActivityData(refresh: Boolean = true, event: (activityData: ActivityConfigModel) -> Unit = {println("loadActivityData success")}){
        // The isInitialized guard is needed because reading an unset lateinit throws.
        if (this::mActivityData.isInitialized && !refresh) {
            event(mActivityData)
        }else {
            RxHttp.postForm("api/vip/queryActivityConfig")
                .add("key", "YOUR_APP_KEY")
                .add("userId", UserManager.getInstance().curUserId)
                .asClass(ActivityConfigModel::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 200) {
                        mActivityData = it
                        event(mActivityData)
                    }else {
                        // On a non-200 code, the previous data is kept and passed back. On a first
                        // load that fails, the callback is never called.
                        if (this::mActivityData.isInitialized){
                            event(mActivityData)
                        }
                    }
                },{
                    if (this::mActivityData.isInitialized){
                        event(mActivityData)
                    }
                })
        }
    }
}
