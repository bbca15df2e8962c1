/*
 * Base activity for flow screens that, after the parent's onCreate, applies an immersive status
 * bar whose mode depends on ThemeHelper.canSwitch.
 */
package com.dalrivio.veflow.ui.activity

import android.os.Bundle
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.helper.ThemeHelper

abstract class BaseFlowActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setImmersiveStatusBar(this, ThemeHelper.canSwitch(this))
    }
}
