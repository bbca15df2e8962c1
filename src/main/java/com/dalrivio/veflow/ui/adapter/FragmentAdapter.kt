/*
 * Serves a caller-supplied list of fragments to a ViewPager2, returning the existing instance
 * stored at each position.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.common.base.BaseFragment

/**
 * 管理viewPager片段的适配器。
 */
class FragmentAdapter(
    fm: FragmentManager,
    fragmentList: MutableList<out BaseFragment>, lifecycle: Lifecycle
) :
    FragmentStateAdapter(fm, lifecycle) {
    /**
     * The list is held by reference, not copied, so later changes the caller makes to it change
     * what the pager reports.
     */
    private val fragments = fragmentList

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
