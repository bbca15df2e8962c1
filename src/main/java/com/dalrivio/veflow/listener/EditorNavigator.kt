package com.dalrivio.veflow.listener

import com.dalrivio.common.base.BaseFragment

/**
 * Navigation requests an editor screen sends to its host: open a draft, show the backup screen,
 * dismiss, or close a fragment.
 */
interface EditorNavigator {
    fun openDraft(draftId: Long)
    fun showBackup()
    fun dismiss()
    fun closeFragment(fragment: BaseFragment)
}
