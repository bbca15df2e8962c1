/*
 * Hosts a tabbed pager of album pages and acts as their selection controller, passing choices on
 * to the host activity and to the activity-wide AlbumViewModel. The pager adapter gets this
 * fragment as its controller, so its pages call back here to check positions, record selections
 * and open the text board. Directory changes observed on the view model retarget the adapter's
 * pages. onAttach must set the listener before pages report selections, and albumConfig must be
 * set before setupTabs reads it.
 */
package com.lannovo.album.uisdk.ui.fragment

import android.content.Context
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lannovo.album.R
import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.api.AlbumConfig
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.album.callback.MediaSelectionListener
import com.lannovo.album.callback.SelectionController
import com.lannovo.album.uisdk.ui.adapter.AlbumPagerAdapter
import com.lannovo.album.uisdk.ui.contract.TextBoardContracts
import com.lannovo.album.uisdk.viewmodel.AlbumViewModel
import com.dalrivio.common.base.BaseFragment

import kotlin.jvm.JvmStatic

class GalleryFragment : BaseFragment(), SelectionController {
    private lateinit var albumConfig: AlbumConfig
    private lateinit var pagerAdapter: AlbumPagerAdapter
    private lateinit var listener: MediaSelectionListener
    private lateinit var textBoardActivity: ActivityResultLauncher<Void?>
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance and its
     * selected media.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[AlbumViewModel::class.java] }

    companion object {
        @JvmStatic
        fun newInstance(): GalleryFragment {
            val fragment = GalleryFragment()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.album_fragment_album
    }

    override fun initViews() {
        albumConfig = AlbumSdk.getConfig()
        setupTabs()
        viewModel.getDirectoryLiveData().observe(viewLifecycleOwner) {
            pagerAdapter.setFragmentId(it.type, it.id)
        }
    }

    override fun initData() {
        // The launcher has to be registered before the fragment is started. A non-null result
        // becomes a word-type MediaInfo and is added to the selection.
        textBoardActivity = registerForActivityResult(TextBoardContracts()) {
            it?.apply {
                viewModel.addMedia(MediaInfo(it, 0, MediaType2.TYPE_WORD))
            }
        }
    }

    private fun setupTabs() {
        // Three tabs are added in the order photo, video, all. They get titles only when the
        // quality setting is 0.
        val tabPhoto = requireView().findViewById<TabLayout>(R.id.tabMenu).newTab()
        requireView().findViewById<TabLayout>(R.id.tabMenu).addTab(tabPhoto)
        val tabVideo = requireView().findViewById<TabLayout>(R.id.tabMenu).newTab()
        requireView().findViewById<TabLayout>(R.id.tabMenu).addTab(tabVideo)
        val tabAll = requireView().findViewById<TabLayout>(R.id.tabMenu).newTab()
        requireView().findViewById<TabLayout>(R.id.tabMenu).addTab(tabAll)
        val mediaType = albumConfig.quality
        // Both loadMedia and the directory observer use pagerAdapter, so they need this setup to
        // have run first.
        pagerAdapter = AlbumPagerAdapter(childFragmentManager, mediaType, this)
        requireView().findViewById<ViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
        // A limit equal to the page count keeps every page alive.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(pagerAdapter.count)
        // Open the page chosen in the config once the pager is laid out
        requireView().findViewById<ViewPager>(R.id.viewPager).post {
            // With fewer than three pages the pager always opens page 0. Otherwise a default tab
            // outside 0..2 also falls back to 0; for example, a default tab of 1 opens page 1.
            if (pagerAdapter.count >= 3) {
                when (albumConfig.getDefaultTab()) {
                    0 -> requireView().findViewById<ViewPager>(R.id.viewPager)
                        .setCurrentItem(0, false)

                    1 -> requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
                    2 -> requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
                    else -> requireView().findViewById<ViewPager>(R.id.viewPager)
                        .setCurrentItem(0, false)
                }
            } else {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, false)
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Only positions 0 to 2 reach the listener; any other position is ignored.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 ->{
                            listener.onCurrentPositionChanged(0)
                        }
                        1 -> listener.onCurrentPositionChanged(1)
                        2 -> listener.onCurrentPositionChanged(2)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        // Links the tabs to the pager so that picking a tab changes the page; false stops the tabs
        // from refreshing when the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.tabMenu).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager), false)
        // Any non-zero quality hides the tab strip.
        if (mediaType != 0) {
            requireView().findViewById<TabLayout>(R.id.tabMenu).visibility = View.GONE
        } else {
            tabAll.setText(getString(R.string.album_media_all))
            tabVideo.setText(getString(R.string.album_video))
            tabPhoto.setText(getString(R.string.album_photo))
        }
    }

    /**
     * When no id is given, it defaults to "0".
     */
    fun loadMedia(type: Int, id: String="0") {
        pagerAdapter.setFragmentId(type, id)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement MediaSelectionListener, otherwise this cast throws
        // ClassCastException.
        listener = context as MediaSelectionListener
    }

    override val isSelectionMode: Boolean
        get() = !albumConfig.getIsEnablePreview()

    override fun exitSelectionMode() {
        // The text the user enters comes back through the callback registered in initData.
        textBoardActivity.launch(null)
    }

    override fun isPositionSelected(position: Int): Boolean {
        // Position 2 counts as selected only while the camera entry is hidden.
        return position == 2 && !albumConfig.getIsShowCamera()
    }

    override fun onMediaSelected(mediaInfo: MediaInfo, select: Boolean) {
        listener.onMediaChecked(mediaInfo, select)
    }

    override fun getMediaPosition(mediaInfo: MediaInfo): Int {
        // Returns the size of the selection after adding, which acts as this item's position if
        // addMedia stored it.
        viewModel.addMedia(mediaInfo)
        return viewModel.getSelectedMedia().size
    }
}
