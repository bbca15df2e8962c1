package com.dalrivio.veflow.listener

import com.dalrivio.common.base.BaseFragment

/**
 * Navigation requests an editor screen sends to its host: open a draft, show the backup screen,
 * export the current draft, or close a fragment.
 */
interface EditorNavigator {
    fun openDraft(draftId: Long)
    fun showBackup()
    fun exportCurrentDraft()
    fun closeFragment(fragment: BaseFragment)
}
