package com.dalrivio.veflow.listener

import com.dalrivio.common.base.BaseFragment

/**
 * Navigation requests an editor screen sends to its host: open a draft, go back, dismiss, or show a
 * fragment.
 */
interface EditorNavigator {
    fun openDraft(draftId: Long)
    fun goBack()
    fun dismiss()
    fun showFragment(fragment: BaseFragment)
}
