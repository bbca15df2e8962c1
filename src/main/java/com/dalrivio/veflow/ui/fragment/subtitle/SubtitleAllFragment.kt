package com.dalrivio.veflow.ui.fragment.subtitle

import com.dalrivio.veflow.R
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment

/**
 * The caption edit panel: six tabs (0 style, 1 bubble, 2 flower, 3 animation, 4 font,
 * 5 position), one shown at a time. Each tab is created once and gets the panel's host (listener)
 * when it is shown.
 */
class SubtitleAllFragment : BaseFlowFragment() {

    private val tabs = arrayOfNulls<BaseFlowFragment>(TAB_COUNT)
    private var selected = 0

    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_all

    override fun initViews() {
        showTab()
    }

    /** Shows tab index (0..5); an index out of range shows the style tab. */
    fun selectTab(index: Int) {
        selected = if (index in 0 until TAB_COUNT) index else 0
        if (view != null) showTab()
    }

    private fun createTab(index: Int): BaseFlowFragment = when (index) {
        1 -> BubbleFragment.newInstance()
        2 -> FlowerFragment()
        3 -> SubtitleAnimFragment.newInstance()
        4 -> TtfFragment.newInstance()
        5 -> PositionFragment()
        else -> StyleInfoFragment()
    }

    private fun showTab() {
        val fragment = tabs[selected] ?: createTab(selected).also { tabs[selected] = it }
        fragment.setPlayerHost(listener)
        val transaction = childFragmentManager.beginTransaction()
        tabs.forEach { if (it != null && it !== fragment && it.isAdded) transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment)
        else transaction.add(R.id.subtitleAllContainer, fragment)
        transaction.commitAllowingStateLoss()
    }

    /** The shown tab decides: -1 when the panel may close. */
    override fun getOptionalLayoutId(): Int {
        return tabs[selected]?.takeIf { it.isAdded }?.getOptionalLayoutId() ?: -1
    }

    companion object {
        private const val TAB_COUNT = 6

        fun newInstance() = SubtitleAllFragment()
    }
}
