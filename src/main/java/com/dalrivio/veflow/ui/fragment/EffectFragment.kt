/*
 * Lets the user browse effects grouped by sort, apply one to the project draft, or remove it. The
 * sort list comes from the activity-scoped EffectViewModel, either already held in its items or
 * fetched by refresh and delivered through effectResult. The sort list feeds a horizontal title
 * row and a ViewPager2 that follow each other's position. Pages report taps back through
 * SortCategoryCallback.selectCategory, which unzips the effect if needed and passes it to
 * applyEffectInfo. applyEffectInfo updates the shared draft, posts ProjectDraftEffect, restarts
 * playback and records an undo entry. setupTitleList must run before anything reads mTitleAdapter.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.initLinear
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.info.EffectUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.viewmodel.EffectViewModel
import com.dalrivio.veflow.widget.dialog.EffectDialog
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

class EffectFragment : BaseFlowFragment(), SortCategoryCallback {
    /**
     * Scoped to the activity, so a sort list loaded earlier survives this fragment being recreated
     * and initViews can reuse it instead of refreshing.
     */
    private val viewModelLazy = lazy { ViewModelProvider(requireActivity()).get(EffectViewModel::class.java) }
    private val effectViewModel: EffectViewModel get() = viewModelLazy.value
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var effectDialog: EffectDialog? = null

    /**
     * Assigned in setupTitleList, which initViews calls before the observers, setupPager or
     * showInitialEffect can read it.
     */
    private lateinit var mTitleAdapter: TitleAdapter


    /**
     * An empty list returns early and leaves any earlier adapter in place. Both branches build the
     * same adapter; the size only sets visibility. One sort hides the title row and the none
     * button (GONE); two or more show them.
     */
    private fun setupPager(sortList: List<Sort>) {
        if (sortList.isEmpty()) {
            return
        }
        val visibility: Int
        pagerAdapter = if (sortList.size == 1) {
            visibility = View.GONE
            FragmentPagerAdapter(
                childFragmentManager, sortList, this, lifecycle,
                CategoryConfig()
            )
        } else {
            visibility = View.VISIBLE
            FragmentPagerAdapter(
                childFragmentManager, sortList, this, lifecycle,
                CategoryConfig()
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = visibility
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = visibility


        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter
        // Keeps two pages on each side of the current one alive.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        // A swipe moves the title row to match: the selected index is set, the row scrolls to it,
        // and the adapter is told the new position.
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mTitleAdapter.position = position
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                pagerAdapter?.updateAdjacentFragments(position)
            }
        })
    }

    private fun setupTitleList() {
        mTitleAdapter = TitleAdapter(effectViewModel.items)
        // A title tap moves the pager with animation. The position is also set here at once,
        // before the page callback fires.
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.position = position
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).initLinear(mTitleAdapter, requireContext(), LinearLayoutManager.HORIZONTAL)
    }

    /**
     * Runs only when the draft already holds an effect. The work is posted so it runs after the
     * current setup calls return. selectById sets the adapter position from the effect's sort id,
     * and that index then drives both the row and the pager, which switches without animation.
     */
    private fun showInitialEffect() {
        val effectInfo = viewModel.draft.effectInfo
        if (effectInfo != null) {
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mTitleAdapter.selectById(effectInfo.sort.id)
                val position = mTitleAdapter.position
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, false)
                // 选项设置
                requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
                // An effect is present, so the none button is enabled with its _n image.
                requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_effect

    /**
     * initView wires the buttons first, then setupTitleList creates mTitleAdapter, which the
     * observers and setupPager below rely on.
     */
    override fun initViews() {
        val flowConfig = FlowSdkInit.flowConfig
        initView()
        setupTitleList()

        viewModel.loading.observe(viewLifecycleOwner) {
            // Shows the pause icon while loading is true and the play icon otherwise.
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        effectViewModel.effectResult.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let {
                // The result is copied into a new list, stored in the view model, and then used to
                // build the pager and restore the current selection.
                val sortList = ArrayList(it)
                effectViewModel.setItems(sortList)
                setupPager(sortList)
                showInitialEffect()
                requireView().findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
            } ?: run {
                // A failed result keeps the loading view visible and passes it the exception text.
                requireView().findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
                requireView().findViewById<CustomLoadingView>(R.id.loading)
                    .loadError(result.exceptionOrNull().toString())
            }
        }

        // 初始化数据
        val effectList = effectViewModel.items
        // With sorts already held, the pager is built straight away. Otherwise refresh is called
        // with the configured minimum version as a string, and the answer arrives through the
        // effectResult observer above.
        if (effectList.size > 0) {
            setupPager(effectList)
            showInitialEffect()
            requireView().findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
        } else {
            effectViewModel.refresh(flowConfig.minVerEffect.toString())
        }
    }

    private fun initView() {
        // Goes through onBackPressed, so confirming also saves the draft.
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener { onBackPressed() }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // Toggles playback based on the video view's isPlaying; does nothing when listener is
            // null.
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }
        // 无
        requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
        // Starts in the no-effect state. showInitialEffect or applyEffectInfo enable it once an
        // effect is set.
        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            // Tapping removes the current effect.
            applyEffectInfo(null)
        }
        // loading
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
                override fun onCancel() {
                    onBackPressed()
                }

                override fun reloadLoading(): Boolean {
                    // Retry calls refresh without the minimum-version argument and reports the
                    // reload as handled.
                    effectViewModel.refresh()
                    return true
                }
            })
    }

    /**
     * The draft is saved before the listener is told to cancel.
     */
    override fun onBackPressed(): Int {
        viewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * An already extracted effect is applied at once. Otherwise the archive is unzipped on IO and
     * applied on Main. An IOException is logged and reported to the user, so nothing is applied.
     */
    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val effectInfo = EffectInfo(sort, category.networkData)
        val effectPath = effectInfo.localPath
        if (CachePathManager.isValid(effectPath)) {
            applyEffectInfo(effectInfo)
        } else {
            val downloadPath = category.downPath
            // An effect without a local or download path cannot be extracted, so the user sees an
            // error and nothing changes.
            if (effectPath == null || downloadPath == null) {
                showToast(getString(R.string.flow_unknown_error))
                return
            }
            // Tied to the view lifecycle, so it is cancelled when the view is destroyed. Unzipping
            // runs on IO, and the result is applied on Main because applyEffectInfo touches views.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(downloadPath, effectPath)
                    // 主线程
                    withContext(Dispatchers.Main) {
                        applyEffectInfo(effectInfo)
                    }
                } catch (e: IOException) {
                    DebugLog.log(e, "Unzip")
                    // Removes whatever was extracted, so no partial folder is left at the effect
                    // path.
                    FileUtils.deleteAll(effectPath)
                    withContext(Dispatchers.Main) {
                        showToast(getString(R.string.flow_unknown_error))
                    }
                }
            }
        }
    }

    override fun getSortTitle(sort: Sort?): String? {
        // Ignores the sort argument and returns the id of the draft's current effect, or null when
        // none is set.
        return viewModel.draft.effectInfo?.networkData?.id
    }

    override fun isCategoryVisible(
        sort: Sort,
        category: CategoryInfo
    ): Boolean {
        // A category counts as visible only when its effect file already has a valid extracted
        // folder in the effect cache path.
        return CachePathManager.isValid(CachePathManager.getEffectPath(category.networkData.file))
    }

    /**
     * A null argument removes the effect. Otherwise the effect is applied only when its local
     * folder is valid; if not, a "not downloaded" toast appears. Either way, the playback restart
     * and recordAndSave at the end still run, with a null undo in that case.
     */
    private fun applyEffectInfo(effectInfo: EffectInfo?) {
        val projectDraft = viewModel.draft
        var effectUndo: EffectUndo? = null
        if (effectInfo != null) {
            effectInfo.registered()
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            if (CachePathManager.isValid(effectInfo.localPath)) {
                // Called before the draft changes, so the undo snapshot holds the previous effect.
                // The label reads "increase" when there was none and "replace" otherwise.
                effectUndo = createUndoRecord(
                    if (projectDraft.effectInfo == null) "${getString(R.string.flow_undo_increase)} ${getString(R.string.flow_menu_effect)}"
                    else "${getString(R.string.flow_undo_replace)} ${getString(R.string.flow_menu_effect)}"
                )
                // 同一个ID才show
                val isSameId = projectDraft.effectInfo?.networkData?.id == effectInfo.networkData.id
                // The new effect inherits the previous options. For example, a previous effect
                // with applyAll true and isCycle false gives the new one true and false. With no
                // previous effect, both become false.
                effectInfo.applyAll = projectDraft.effectInfo?.applyAll ?: false
                effectInfo.isCycle = projectDraft.effectInfo?.isCycle ?: false
                projectDraft.effectInfo = effectInfo
                viewModel.postStatus(ProjectDraftEffect)
                // isSameId was computed before the draft was replaced. Picking the effect already
                // in use therefore opens its options dialog instead of just reapplying it.
                if (isSameId) {
                    showEffectDialog()
                }
            } else {
                showToast(getString(R.string.flow_not_download))
            }
        } else {
            effectUndo = createUndoRecord(
                "${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_effect)}"
            )
            projectDraft.effectInfo = null
            viewModel.postStatus(ProjectDraftEffect)
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        }

        // After any branch, playback restarts from 0, the pager's fragments are paused, and the
        // undo entry (possibly null) is recorded.
        listener?.virtualVideoView?.seekTo(0f)
        listener?.startPlayback()
        pagerAdapter?.pauseFragments()
        viewModel.recordAndSave(effectUndo)
    }

    private fun createUndoRecord(name: String): EffectUndo? {
        // A record is made only while isInitialized is false, and making it sets the flag, so
        // later calls return null while the flag stays true. The list holds a copy of the draft's
        // effect, or is empty when there is none or onCopy returns null.
        if (!isInitialized) {
            val effectInfoList = mutableListOf<EffectInfo>()
            viewModel.draft.effectInfo?.let {
                val copy = it.onCopy()
                if (copy != null) {
                    effectInfoList.add(copy)
                }
            }
            isInitialized = true
            return EffectUndo(name, effectInfoList)
        }
        return null
    }

    private fun showEffectDialog() {
        // Prevents a second dialog from opening while one is showing.
        if (effectDialog?.isShowing == true){
            return
        }
        viewModel.draft.effectInfo?.let { effectInfo ->
            effectDialog = EffectDialog(requireContext(),
                effectInfo.applyAll,
                effectInfo.isCycle,
                {
                    // Each switch writes directly onto the draft's effect and posts a status
                    // update, so the preview reflects it at once.
                    effectInfo.applyAll = it
                    viewModel.postStatus(ProjectDraftEffect)
                },
                {
                    effectInfo.isCycle = it
                    viewModel.postStatus(ProjectDraftEffect)
                })
            effectDialog?.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the pager's fragments and clears Glide's memory cache once the view is gone.
        pagerAdapter?.clearFragments()
        com.bumptech.glide.Glide.get(requireActivity()).clearMemory()
    }

    companion object {
        @JvmStatic
        fun newInstance(): EffectFragment = EffectFragment()
    }
}
