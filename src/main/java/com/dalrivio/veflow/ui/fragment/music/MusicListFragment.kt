/*
 * Shows the music picker for the draft being edited: a row of sort tabs above a ViewPager2 of
 * category pages, a "none" button, a play/pause toggle and a button for choosing a local file. The
 * sort list comes from the shared MusicViewModel, either already cached in its items or fetched
 * through refresh and delivered by the sortResult observer, and then feeds both the tab adapter
 * and the pager. Every selection, whether online, local or none, ends in applyMusic. That method
 * replaces the single entry in viewModel.draft.musicList, posts ProjectDraftMusic and records an
 * undo step.
 */
package com.dalrivio.veflow.ui.fragment.music

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.info.MusicUndo
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.UriHelper
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.FlowCallbackHolder
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.MusicViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the SortCategoryCallback for the category pages, which call back into selectCategory,
 * getSortTitle and isCategoryVisible.
 */
class MusicListFragment : BaseFlowFragment(), SortCategoryCallback {
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Scoped to the activity, so the loaded sort items outlive this fragment and are reused when
     * it is shown again.
     */
    private val musicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    private lateinit var titleAdapter: TitleAdapter

    private lateinit var musicContracts: ActivityResultLauncher<Array<String>>

    /**
     * Keeps the tab highlight and the tab scroll position in step with swipes, then lets the pager
     * adapter update the pages next to the new one.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            titleAdapter.position = position
            requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)

            pagerAdapter?.updateAdjacentFragments(position)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MusicListFragment {
            return MusicListFragment()
        }
    }

    /**
     * Used as the confirm and close action: it saves the draft and tells the listener to cancel,
     * and the returned 0 is not read by these callers.
     */
    override fun getOptionalLayoutId(): Int {
        viewModel.saveDraft()
        listener?.onCancel()

        return 0
    }


    override fun selectCategory(
        sort: Sort,
        categoryInfo: CategoryInfo,
        categoryPosition: Int
    ) {
        // Id "0" is the "none" entry, the same value getSortTitle reports when the draft has no
        // music, so choosing it clears the music.
        if (categoryInfo.networkData.id == "0") {
            applyMusic(null)
        } else {
            val music = MusicInfo(sort, categoryInfo.networkData)
            val path = music.localPath

            // When the local copy is missing, the downloaded file at downPath is copied to
            // localPath on the IO dispatcher, and the music is applied on the main thread only
            // after the copy finishes.
            if (!CachePathManager.isValid(path)) {
                val downPath = categoryInfo.downPath
                // Without both paths there is nothing to copy, so the user sees a generic error
                // and the draft stays unchanged.
                if (path == null || downPath == null) {
                    showToast(getString(R.string.flow_unknown_error))
                    return
                }

                lifecycleScope.launch(Dispatchers.IO) {
                    // 将下载文件复制到本地路径
                    FileUtils.syncCopyFile(File(downPath), File(path), null)
                    withContext(Dispatchers.Main) {
                        applyMusic(music)
                    }
                }

            } else {
                applyMusic(music)
            }
        }
    }

    /**
     * Reports the id of the first draft music so the pages can mark it, or "0" when the draft is
     * empty.
     */
    override fun getSortTitle(sort: Sort?): String? {
        return if (viewModel.draft.musicList.size > 0) {
            viewModel.draft.musicList[0].networkData.id
        } else {
            "0"
        }
    }

    override fun isCategoryVisible(
        sort: Sort,
        categoryInfo: CategoryInfo
    ): Boolean {
        // Local picks use id "-30" and are always shown; any other entry is shown only when its
        // file is already in the music cache.
        return categoryInfo.networkData.id == "-30"
                || CachePathManager.isValid(CachePathManager.getMusicPath(categoryInfo.networkData.file))
    }

    /**
     * Releases the child pages held by the adapter and the Glide memory cache when the view goes
     * away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pagerAdapter?.clearFragments()
        com.bumptech.glide.Glide.get(requireActivity()).clearMemory()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_list
    }

    override fun initViews() {
        val config = FlowSdkInit.getFlowConfig()

        initView()

        setupTitleAdapter()

        // Shows the pause icon while loading is true and the play icon otherwise.
        viewModel.loading.observe(viewLifecycleOwner, {
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(
                if (it) {
                    R.drawable.flow_ic_pause
                } else {
                    R.drawable.flow_ic_play
                }
            )
        })

        // On success the sorts are copied into the shared items and the UI is built. On failure
        // the loading view stays visible and shows the exception text, with reload wired to
        // refresh in initView.
        musicViewModel.sortResult.observe(viewLifecycleOwner, {
            it.getOrNull()?.let { data ->
                musicViewModel.setItems(ArrayList(data))
                setupSorts(musicViewModel.items)
                syncFirstMusicSelection()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility =
                    View.GONE
            } ?: run {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomLoadingView>(R.id.loading)
                    .loadError("${it.exceptionOrNull()}")
            }
        })

        // Reuses items already fetched by the activity-scoped model; only an empty list triggers a
        // network refresh.
        val items = musicViewModel.items
        if (items.size > 0) {
            setupSorts(items)
            syncFirstMusicSelection()
            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else {
            musicViewModel.refresh(config.minVerSticker.toString())
        }
    }

    private fun setupSorts(sortList: List<Sort>) {
        if (sortList.isEmpty()) {
            return
        }

        var visible = View.VISIBLE
        // With one sort the tab row, divider and "none" button are hidden and the plain title is
        // shown instead, and the pages get CategoryConfig(true). With two or more sorts the tabs
        // are shown and the title is hidden.
        if (sortList.size == 1) {
            visible = View.GONE

            pagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                sortList,
                this,
                lifecycle,
                CategoryConfig(true)
            )

            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        } else {
            pagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                sortList,
                this,
                lifecycle
            )

            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = visible
        requireView().findViewById<View>(R.id.localLine).visibility = visible
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = visible

        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter
        // Keeps two pages on each side of the current one alive.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        // setupSorts can run more than once, from the cached path and again from the observer, so
        // the callback is removed before it is added to avoid duplicate page events.
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .unregisterOnPageChangeCallback(pageChangeCallback)
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(pageChangeCallback)
    }


    private fun setupTitleAdapter() {
        // The adapter is built on musicViewModel.items, the same list setupSorts hands to the
        // pager, so tab positions match page positions.
        titleAdapter = TitleAdapter(musicViewModel.items)
        titleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            titleAdapter.position = position
        }

        requireView().findViewById<RecyclerView>(R.id.rvSort)
            .initLinear(titleAdapter, requireContext(), 0)
    }

    /**
     * 自动选中已有音乐
     */
    private fun syncFirstMusicSelection() {
        if (viewModel.draft.musicList.size <= 0) {
            return
        }

        val music = viewModel.draft.musicList[0]
        // Posted so that it runs after the pager has taken its new adapter. The tab for the
        // music's sort is selected, and the pager then jumps to that tab's position without
        // animation.
        requireView().findViewById<ViewPager2>(R.id.viewpager).post {
            titleAdapter.selectById(music.sort.id)
            val position = titleAdapter.position
            requireView().findViewById<RecyclerView>(R.id.rvSort)
                .scrollToPosition(position)
            requireView().findViewById<ViewPager2>(R.id.viewpager)
                .setCurrentItem(position, false)

            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
        }
    }


    //创建撤销操作
    private fun createUndoRecord(comment: String): MusicUndo? {
        // Only the first change in this fragment creates an undo record, holding copies of the
        // music list as it was before that change. Later calls return null until the isInitialized
        // flag is reset elsewhere.
        if (!isInitialized) {
            val tempList = ArrayList<MusicInfo>()
            viewModel.draft.musicList.forEach {
                tempList.add(it.onCopy())
            }
            isInitialized = true
            val undo = MusicUndo(comment, tempList)
            return undo
        } else {
            return null
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.flow_menu_audio)

        // Confirming and closing both go through getOptionalLayoutId, which saves the draft and
        // dismisses.
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            getOptionalLayoutId()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            listener?.apply {
                if (virtualVideoView.isPlaying) {
                    pausePlayback()
                } else {
                    startPlayback()
                }
            }
        }

        // The "none" button starts disabled with the _p image and becomes enabled with the _n
        // image once music is applied or restored.
        requireView().findViewById<ImageView>(R.id.ivNone)
            .setImageResource(R.drawable.flow_ic_none_p)
        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            applyMusic(null)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = View.GONE
        requireView().findViewById<View>(R.id.localLine).visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.llLocal).visibility = View.VISIBLE
        val drawable: Drawable? = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.flow_ic_music_library
        )
        drawable?.apply {
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // intrinsic size first or the icon would not show.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            requireView().findViewById<TextView>(R.id.btnLocal)
                .setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
        }

        requireView().findViewById<TextView>(R.id.btnLocal).setOnClickListener {
            // The picker accepts audio and video documents; the result arrives in the OpenDocument
            // callback registered in initData.
            musicContracts.launch(arrayOf("audio/*", "video/*"))
        }

        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : OnCustomLoadingListener {
                override fun onCancel() {
                    getOptionalLayoutId()
                }

                override fun reloadLoading(): Boolean {
                    // Retries with the no-argument refresh and returns true to the loading view.
                    musicViewModel.refresh()
                    return true
                }
            })
    }


    private fun applyMusic(music: MusicInfo?) {
        // The undo label depends on the current draft: an empty list gives "increase" plus the
        // audio label, and a non-empty list with new music gives "replace" plus the audio label.
        val comment = if (viewModel.draft.musicList.size > 0) {
            (if (music == null) {
                getString(R.string.flow_undo_increase)
            } else {
                getString(R.string.flow_undo_replace)
            }) + " " + getString(R.string.flow_menu_audio)
        } else {
            getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_audio)
        }

        // Taken before the list is cleared so that the record copies the previous music.
        val undo = createUndoRecord(comment)
        // The draft holds at most one music entry, which is replaced each time.
        viewModel.draft.musicList.clear()
        if (music != null) {
            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            viewModel.draft.musicList.add(music)
        } else {
            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        }
        viewModel.postStatus(ProjectDraftMusic)
        // Pauses the category pages, then records the step and saves the draft.
        pagerAdapter?.pauseFragments()

        viewModel.recordAndSave(undo)
    }


    override fun initData() {

        // The Activity Result API requires registration before the fragment reaches STARTED. A
        // null Uri, from a cancelled pick, is ignored.
        musicContracts = registerForActivityResult(
            ActivityResultContracts.OpenDocument()
        ) { result ->
            result?.apply {
                // Local files are wrapped in the "-30" sort so that isCategoryVisible shows them
                // and they pass through the same applyMusic path as online entries.
                val music = MusicInfo(Sort("-30"), NetworkData("本地", "-30"))
                music.localPath = UriHelper.resolveLegacyPath(requireContext(), result)
                applyMusic(music)
            }
        }

        // An optional contract from FlowCallbackHolder is registered as well. Only the first
        // returned path is used, and an empty result is ignored.
        FlowCallbackHolder.getMusicContract()?.apply {
            registerForActivityResult(
                this@apply
            ) { result ->
                result?.apply {
                    if (size > 0) {
                        val music = MusicInfo(
                            Sort("-30"),
                            NetworkData("本地", "-30")
                        )
                        music.localPath = this[0]
                        applyMusic(music)
                    }
                }
            }
        }
    }
}
