/*
 * Holds the home tabs in a fixed order: an optional example tab, then local drafts, then cloud
 * drafts.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.helper.DraftPreferences
import com.dalrivio.veflow.ui.fragment.home.DraftCloudFragment
import com.dalrivio.veflow.ui.fragment.home.DraftFragment
import com.dalrivio.veflow.ui.fragment.home.ExampleFragment

/**
 * 管理首页的适配器。
 */
class HomePagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {
    private val fragments = ArrayList<BaseFragment>()

    init {
        // The preference is read only once, here. When it is true, every later tab shifts right by
        // one, so DraftFragment sits at index 1 instead of 0.
        if (DraftPreferences.isUiExample()) {
            fragments.add(ExampleFragment.newInstance())
        }
        fragments.add(DraftFragment.createInstance())
        fragments.add(DraftCloudFragment.newInstance())
    }

    /**
     * Returns the page's getOptionalLayoutId, or -1 for any index outside 0 until itemCount, such
     * as -1 or 3 when there are three tabs.
     */
    fun getFragmentTypeAt(position: Int) = if (position in 0 until itemCount) {
        fragments[position].getOptionalLayoutId()
    } else {
        -1
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
