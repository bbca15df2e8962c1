/*
 * Builds the gallery pages once from a type. Type 0 gives three GalleryItemFragment pages created
 * with 0, 1 and 2. Type 1 or 2 gives a single page for that value, and any other type gives no
 * pages. Every page shares the same SelectionController. The pager resumes only the current page,
 * and setFragmentId finds which page holds a given type.
 */
package com.lannovo.album.uisdk.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lannovo.album.callback.SelectionController
import com.lannovo.album.uisdk.ui.fragment.GalleryItemFragment

/**
 * 相册类型的分页的Adapter
 */
class AlbumPagerAdapter(fm: FragmentManager, type: Int, listener: SelectionController) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * With three pages, the index equals the value each fragment was created with, which
     * setFragmentId relies on.
     */
    private val fragments = ArrayList<GalleryItemFragment>()

    init {
        when (type) {
            0 -> {
                val firstFragment = GalleryItemFragment.newInstance(0)
                val secondFragment = GalleryItemFragment.newInstance(1)
                val thirdFragment = GalleryItemFragment.newInstance(2)
                firstFragment.setListener(listener)
                secondFragment.setListener(listener)
                thirdFragment.setListener(listener)
                fragments.add(firstFragment)
                fragments.add(secondFragment)
                fragments.add(thirdFragment)
            }
            1 -> {
                val fragment = GalleryItemFragment.newInstance(1)
                fragment.setListener(listener)
                fragments.add(fragment)
            }
            2 -> {
                val fragment = GalleryItemFragment.newInstance(2)
                fragment.setListener(listener)
                fragments.add(fragment)
            }
        }
    }

    /**
     * Type 0 always uses fragments[0]. For types 1 and 2, a three-page adapter uses the matching
     * index, while a single-page adapter uses fragments[0]. For example, type 2 with count 1 goes
     * to fragments[0]. Other types do nothing.
     */
    fun setFragmentId(type: Int, id: String) {
        when (type) {
            0 -> {
                fragments[0].setFragmentId(id)
            }
            1 -> {
                val fragment = if (count > 1) {
                    fragments[1]
                } else {
                    fragments[0]
                }
                fragment.setFragmentId(id)
            }
            2 -> {
                val fragment = if (count > 1) {
                    fragments[2]
                } else {
                    fragments[0]
                }
                fragment.setFragmentId(id)
            }
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * position must be below getCount, because the fixed list is indexed directly.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
