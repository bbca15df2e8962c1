/*
 * Runs the main screen: a pager with a home page and a drafts page, switched only by two icon
 * tabs, and a start-side drawer with the user name, a VIP entry and links to other screens. init
 * first registers for EventBus, then builds the tabs, then attaches the pager, so the tabs exist
 * before the segment is bound. Each UserEvent refreshes the drawer's user name on the main thread.
 * The user center and VIP entries open the login screen when nobody is logged in. Back presses
 * close an open drawer before normal back handling runs.
 */
package com.rensavex.psimage.activity

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.adapter.FragmentAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.support.ChatSupportHelper
import com.rensavex.psimage.config.MyGlideModule
import com.rensavex.psimage.fragment.DraftsFragment
import com.rensavex.psimage.fragment.HomeFragment
import com.rensavex.psimage.loginAndVip.model.UserEvent
import com.rensavex.psimage.loginAndVip.ui.LoginIndexActivity
import com.rensavex.psimage.loginAndVip.ui.UserActivity
import com.rensavex.psimage.loginAndVip.ui.VipActivity
import com.dalrivio.common.helper.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_main

    override fun init() {
        overridePendingTransition(
            R.anim.fade_in,  // 页面进入
            R.anim.fade_out // 页面退出
        )
        registerEventBus()
        initTabs()
        initPager()
        bindListeners()
    }

    override fun handleBackPress() {
        // When the drawer is open, the first back press only closes it.
        if (findViewById<DrawerLayout>(ViewIds.drawer_layout).isDrawerOpen(Gravity.START)){
            findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawer(Gravity.START)
        }else{
            super.handleBackPress()
        }
    }

    private fun createTab(builder: QMUITabBuilder, normalDrawableId: Int, selectedDrawableId: Int): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableId))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableId))
        // The empty text leaves each tab showing only its icon.
        builder.setText("")
       return  builder.build(this)
    }

    private fun openUserCenter() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity<UserActivity>()
        } else {
            // The user center passes false to the login screen, while the VIP entry passes true.
            LoginIndexActivity.start(context, false)
        }
    }

    private fun openVip() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity<VipActivity>()
        } else {
            LoginIndexActivity.start(context, true)
        }
    }

    /**
     * This is the only method in this class that opens the drawer, and it is the only non-private
     * one.
     */
    fun openDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawer_layout).openDrawer(Gravity.START)
    }

    private fun bindListeners() {
        refreshUserName()
        findViewById<TextView>(ViewIds.tv_user).setOnClickListener { openUserCenter() }
        findViewById<View>(ViewIds.layout_vip).setOnClickListener { openVip() }

        findViewById<ImageView>(ViewIds.iv_avatar).setOnClickListener { openUserCenter() }
        findViewById<ImageView>(ViewIds.iv_about_us).setOnClickListener { startActivity<AboutUsActivity>() }
        // The privacy icon passes 0 and the agreement icon passes 1 to the same screen.
        findViewById<ImageView>(ViewIds.iv_privacy).setOnClickListener { PrivacyActivity.start(context, 0) }
        findViewById<ImageView>(ViewIds.iv_agreement).setOnClickListener { PrivacyActivity.start(context, 1) }
        findViewById<ImageView>(ViewIds.iv_customer_service).setOnClickListener {
            ChatSupportHelper.openOnlineService(this)
        }

    }

    private fun initPager() {
        val fragments = mutableListOf<BaseFragment>()
        fragments.add(HomeFragment())
        fragments.add(DraftsFragment())
        findViewById<QMUIViewPager>(ViewIds.pager).apply {
            adapter =
                FragmentAdapter(
                    supportFragmentManager,
                    fragments
                )
            // The limit equals the page count, so both fragments stay alive when the user switches
            // tabs.
            offscreenPageLimit = fragments.size
        }
        findViewById<QMUITabSegment>(ViewIds.tab_segment).apply {
            // With false the segment does not take tab titles from the adapter, so it keeps the
            // icon tabs added in initTabs.
            setupWithViewPager(this@MainActivity.findViewById(ViewIds.pager), false)
        }
    }

    private fun initTabs() {
        // Swiping is off, so pages change only through the tab segment.
        findViewById<QMUIViewPager>(ViewIds.pager).setSwipeable(false)
        val builder: QMUITabBuilder = findViewById<QMUITabSegment>(ViewIds.tab_segment).tabBuilder()
        // Both flags are off, so the normal and selected drawables show as given and are not
        // recolored.
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        findViewById<QMUITabSegment>(ViewIds.tab_segment).addTab(createTab(builder,R.mipmap.tab1_nor, R.mipmap.tab1_sel))

        findViewById<QMUITabSegment>(ViewIds.tab_segment).addTab(createTab(builder,R.mipmap.tab2_nor, R.mipmap.tab2_sel))

        // Makes the segment lay out the two tabs added just above.
        findViewById<QMUITabSegment>(ViewIds.tab_segment).notifyDataChanged()
    }

    /**
     * EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // Called on the main thread, so the TextView can be updated directly.
        refreshUserName()
    }

    private fun refreshUserName() {
        if (UserManager.getInstance().isLoggedIn()) {
            val user = UserManager.getInstance().getCurrentUser()
            // A login type of "1" shows the username; any other type shows the nickname.
            if ( "1" == user.loginType){
                findViewById<TextView>(ViewIds.tv_user).text = user.username
            }else{
                findViewById<TextView>(ViewIds.tv_user).text = user.nickName
            }
        } else {
            // When nobody is logged in, the label asks the user to log in or register.
            findViewById<TextView>(ViewIds.tv_user).text = "登录/注册"
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Logs the Glide cache size when the screen is destroyed.
        DebugLog.log(MyGlideModule.getCacheSize(this), "onDestroy")

    }
}
