/*
 * Builds one CategoryFragment per Sort at construction, giving each the shared config and item
 * listener, and serves them to a ViewPager2 by position. Callers can make every page update its
 * selection, empty the list, or scroll the neighbours of the current page toward their edges.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.fragment.CategoryFragment

/**
 * 管理viewPager片段的适配器。
 */
class FragmentPagerAdapter(
    fm: FragmentManager,
    sortList: List<Sort>,
    listener: SortCategoryCallback,
    lifecycle: Lifecycle,
    config: CategoryConfig = CategoryConfig()
) : FragmentStateAdapter(fm, lifecycle) {
    private val fragments = ArrayList<CategoryFragment>()

    init {
        for (sort in sortList) {
            val fragment = CategoryFragment.newInstance(sort, config)
            fragment.setItemListener(listener)
            fragments.add(fragment)
        }
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Calls updateSelection on every page held, including pages not currently shown.
     */
    fun pauseFragments() {
        for (fragment in fragments) {
            fragment.updateSelection()
        }
    }

    fun clearFragments() {
        // After this call itemCount is 0 until a new adapter is built, because the list is only
        // filled in init.
        fragments.clear()
    }

    /**
     * For position 2 of 5 pages, page 1 gets scrollToEdge(true) and page 3 gets
     * scrollToEdge(false). Position 0 touches only page 1.
     */
    fun updateAdjacentFragments(position: Int) {
        if (position > 0) {
            fragments[position - 1].scrollToEdge(true)
        }

        if (position < fragments.size - 1) {
            fragments[position + 1].scrollToEdge(false)
        }
    }
}
