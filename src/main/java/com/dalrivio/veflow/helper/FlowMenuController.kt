/*
 * Drives the editor's bottom menu. onMenuClick builds the fragment for a clicked id, makes this
 * controller its ZoomPlayerHost, and shows it in fragmentMenu while hiding play, undo and the main
 * menu. Fragments reach the player through this host, which forwards to the Context cast as
 * OnFlowListener. onCancel or handleBackPressed close the tracked fragment, empty the shared
 * containers and restore the main controls.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.widget.ReboundHorScrollView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.OnFlowListener
import com.dalrivio.veflow.player.ZoomPlayerHost
import com.dalrivio.veflow.ui.fragment.AnimFragment
import com.dalrivio.veflow.ui.fragment.CollageFragment
import com.dalrivio.veflow.ui.fragment.EffectFragment
import com.dalrivio.veflow.ui.fragment.FilterFragment
import com.dalrivio.veflow.ui.fragment.FlowFragment
import com.dalrivio.veflow.ui.fragment.MosaicFragment
import com.dalrivio.veflow.ui.fragment.ParticleFragment
import com.dalrivio.veflow.ui.fragment.SegmentationFragment
import com.dalrivio.veflow.ui.fragment.StickerFragment
import com.dalrivio.veflow.ui.fragment.SubtitleFragment
import com.dalrivio.veflow.ui.fragment.SubtitleTemplateFragment
import com.dalrivio.veflow.ui.fragment.ToningFragment
import com.dalrivio.veflow.ui.fragment.music.MusicListFragment
import com.dalrivio.veflow.widget.ZoomLayout

class FlowMenuController(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    rootView: View
) : ZoomPlayerHost {

    /**
     * The constructor throws ClassCastException unless the given context implements
     * OnFlowListener.
     */
    private val listener = context as OnFlowListener

    private val mainMenu: ReboundHorScrollView = rootView.findViewById(R.id.mainMenu)
    private val zoomLayout: ZoomLayout = rootView.findViewById(R.id.zoomContainer)
    private val topContainer: FrameLayout = rootView.findViewById(R.id.topContainer)
    private val bottomContainer: FrameLayout = rootView.findViewById(R.id.bottomContainer)
    private val playButton: ImageView = rootView.findViewById(R.id.btnPlay)
    private val undoButton: LinearLayout = rootView.findViewById(R.id.llUndo)
    private val fragmentMenu: FrameLayout = rootView.findViewById(R.id.fragmentMenu)

    /**
     * The menu fragment now shown, or null while the main menu is visible.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Menu fragments get this host through setPlayerHost and call this to close themselves.
     */
    override fun onCancel() {
        // Hiding also empties every container a fragment may have filled, so the next fragment
        // starts with empty views.
        currentFragment?.let { hideFragment(it) }
        currentFragment = null
    }

    override val virtualVideo get() = listener.getVirtualVideo()

    override fun startPlayback() {
        listener.startPlayback()
    }

    override fun pausePlayback() {
        listener.pausePlayback()
    }

    /**
     * Throws NullPointerException if the listener has no video view yet.
     */
    override val virtualVideoView get() = listener.getVirtualVideoView()!!

    override val container: ZoomLayout
        get() = zoomLayout

    override val frameLayout: FrameLayout
        get() = bottomContainer

    private fun showFragment(fragment: BaseFragment) {
        // androidx Fragment equality is identity, and onMenuClick creates a new instance on each
        // click, so tapping the same menu twice still replaces the fragment; only a repeat call
        // with the same object is ignored.
        if (currentFragment == fragment) return
        currentFragment = fragment

        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // at the cost of losing this change if that state is restored.
        fragmentManager.beginTransaction()
            .replace(R.id.fragmentMenu, fragment)
            .commitAllowingStateLoss()

        fragmentMenu.visibility = View.VISIBLE
        // INVISIBLE keeps these controls' layout space while the menu is open.
        playButton.visibility = View.INVISIBLE
        undoButton.visibility = View.INVISIBLE
        mainMenu.visibility = View.INVISIBLE
    }

    /**
     * Unlisted ids are ignored. Each branch creates a fresh fragment and calls setPlayerHost
     * before showFragment commits the transaction.
     */
    fun onMenuClick(id: Int) {
        when (id) {
            R.id.menuAnim -> {
                showFragment(FlowFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuEffect -> {
                showFragment(EffectFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuAnimIn -> {
                showFragment(AnimFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuSubtitle -> {
                showFragment(SubtitleFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuSubtitleTemplate -> {
                showFragment(SubtitleTemplateFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuSticker -> {
                showFragment(StickerFragment.create().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuToning -> {
                showFragment(ToningFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuMosaic -> {
                showFragment(MosaicFragment.create().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuAudio -> {
                showFragment(MusicListFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuParticle -> {
                showFragment(ParticleFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuPip -> {
                showFragment(CollageFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuFilter -> {
                showFragment(FilterFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
            R.id.menuReplace -> {
                showFragment(SegmentationFragment.newInstance().apply { setPlayerHost(this@FlowMenuController) })
            }
        }
    }

    private fun hideFragment(fragment: BaseFragment) {
        //隐藏视图
        if (fragmentMenu.visibility == View.VISIBLE) {
            fragmentMenu.visibility = View.GONE
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        fragmentMenu.removeAllViews()
        zoomLayout.removeAllViews()
        topContainer.removeAllViews()
        bottomContainer.removeAllViews()
        // Drops any touch intercept a fragment set on the zoom layout.
        zoomLayout.setInterceptListener(null)
        playButton.visibility = View.VISIBLE
        undoButton.visibility = View.VISIBLE
        mainMenu.visibility = View.VISIBLE
    }

    /**
     * Returns true whenever a menu fragment is visible, but closes it only when its
     * getOptionalLayoutId is -1. Otherwise back is swallowed and the fragment stays open. Returns
     * false while the main menu shows, so the caller handles back.
     */
    fun handleBackPressed(): Boolean {
        if (fragmentMenu.visibility == View.VISIBLE) {
            if (currentFragment?.getOptionalLayoutId() == -1) {
                currentFragment?.let { hideFragment(it) }
            }
            return true
        }
        return false
    }
}
