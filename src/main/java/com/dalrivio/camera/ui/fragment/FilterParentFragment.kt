/*
 * Loads the filter sorts through a fragment-scoped FilterViewModel and turns each sort into a
 * hidden FilterItemFragment plus a tab. Selecting a tab shows its page and hides the others. A
 * page reports a chosen filter through onSortSelected, which sets the activity-scoped
 * CameraViewModel's filterConfig from the item's local path and tells every page. The none button
 * clears the config and tells every page in the same way.
 */
package com.dalrivio.camera.ui.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.camera.R
import com.dalrivio.camera.bean.NetworkDataItem
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.camera.viewmodel.FilterViewModel
import com.dalrivio.common.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import e.h.a.listener.Hideable
import e.h.a.listener.SortListener

/**
 * 滤镜: the recorder's filter panel. The server's filter sorts become tabs, each showing its
 * FilterItemFragment; a chosen filter (or none) becomes the camera view model's filter config,
 * which the recorder applies.
 */
class FilterParentFragment : BaseFragment(), SortListener {

    private val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }
    private val filterViewModel by lazy {
        // Scoped to this fragment, while mViewModel is shared with the recorder through the
        // activity.
        ViewModelProvider(this).get(FilterViewModel::class.java)
    }
    private val itemFragments = ArrayList<FilterItemFragment>()

    override fun getLayoutId(): Int = R.layout.camera_fragment_filter_parent

    override fun initViews() {
        val root = requireView()
        val tabs = root.findViewById<TabLayout>(R.id.tabSorts)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showSort(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The observed value is a Result: a success rebuilds the tabs, while a failure only shows
        // a network toast and keeps the old tabs.
        filterViewModel.sortsData.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let { sorts -> setSorts(tabs, sorts) }
            if (result.isFailure) {
                showToastRes(R.string.camera_please_check_network)
            }
        }
        root.findViewById<View>(R.id.btnNone).setOnClickListener {
            mViewModel.filterConfig = null
            for (fragment in itemFragments) {
                // An empty sort with position -1 goes to every page in place of a real selection.
                fragment.updateSelectedPosition(Sort("", ""), -1)
            }
        }
        root.findViewById<View>(R.id.btnClose).setOnClickListener { onBackPressed() }
    }

    private fun setSorts(tabs: TabLayout, sorts: List<Sort>) {
        // The view model's sortList is kept equal to the tabs, index by index.
        filterViewModel.sortList.clear()
        filterViewModel.sortList.addAll(sorts)
        val transaction = childFragmentManager.beginTransaction()
        for (fragment in itemFragments) {
            transaction.remove(fragment)
        }
        itemFragments.clear()
        tabs.removeAllTabs()
        for (sort in sorts) {
            val fragment = FilterItemFragment.newInstance(sort)
            fragment.setItemListener(this)
            itemFragments.add(fragment)
            // Old pages are removed and new ones arrive hidden in one transaction, so no page
            // shows until its tab is selected.
            transaction.add(R.id.filterContainer, fragment).hide(fragment)
        }
        // Committed now so the pages exist before the tabs: TabLayout selects the first tab added
        // to an empty layout, which calls showSort(0) at once.
        transaction.commitNowAllowingStateLoss()
        for (sort in sorts) {
            tabs.addTab(tabs.newTab().setText(sort.name))
        }
    }

    private fun showSort(position: Int) {
        val transaction = childFragmentManager.beginTransaction()
        itemFragments.forEachIndexed { index, fragment ->
            if (index == position) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    override fun onSortSelected(sort: Sort?, data: NetworkDataItem?, position: Int) {
        // A report with no sort or no item leaves the config unchanged.
        if (sort == null || data == null) return
        mViewModel.filterConfig = VisualFilterConfig(data.localPath)
        // Every page, not only the one that reported, gets the sort and position.
        for (fragment in itemFragments) {
            fragment.updateSelectedPosition(sort, position)
        }
    }

    /** Back closes the panel. */
    override fun onBackPressed(): Int {
        (activity as? Hideable)?.hide()
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(): FilterParentFragment = FilterParentFragment()
    }
}
