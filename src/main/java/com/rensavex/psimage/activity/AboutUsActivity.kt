/*
 * Builds the about screen: a top bar titled with a back button, a fixed version label, and a
 * customer service block whose two text views are filled and shown only when
 * AppConfig2.showCustomerService is true.
 */
package com.rensavex.psimage.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.AppConfig2
import com.rensavex.psimage.base.BaseActivity

class AboutUsActivity:BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("关于我们")
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton().setOnClickListener {
            // The back button goes through the same back handling as the system back key.
            onBackPressed()
        }
        val TvVersion = findViewById<TextView>(ViewIds.tv_app_version)
        // The version label is a fixed literal and is not read from the installed package.
        TvVersion.text = "V3.0"
        //AppConfig2.showCustomerService为true时前端显示在线客服QQ，为false则不显示。
        if (AppConfig2.showCustomerService) {
            findViewById<TextView>(ViewIds.tv_customer_service).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_service_des).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_customer_service).text = "客服QQ: ${AppConfig2.customerServiceQQ}"
            findViewById<TextView>(ViewIds.tv_service_des).text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            // GONE collapses the views' space in the layout instead of leaving blank gaps as
            // INVISIBLE would.
            findViewById<TextView>(ViewIds.tv_customer_service).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_service_des).visibility = View.GONE
        }
    }
}
