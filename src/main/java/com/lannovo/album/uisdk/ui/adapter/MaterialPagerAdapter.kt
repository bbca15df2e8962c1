/*
 * Creates one MaterialItemFragment per Sort, in list order, all sharing the NameListener. The page
 * list is fixed at construction, so the page count equals sortList's size and getItem returns the
 * fragment for that Sort.
 */
package com.lannovo.album.uisdk.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lannovo.album.callback.NameListener
import com.lannovo.album.uisdk.bean.Sort
import com.lannovo.album.uisdk.ui.fragment.MaterialItemFragment

class MaterialPagerAdapter internal constructor(
    fm: FragmentManager, sortList: List<Sort>, listener: NameListener)
    : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<MaterialItemFragment>()

    init {
        for (sort in sortList) {
            val fragment = MaterialItemFragment.newInstance(sort)
            fragment.setListener(listener)
            fragments.add(fragment)
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * position indexes the fixed list and must be below getCount.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

}
