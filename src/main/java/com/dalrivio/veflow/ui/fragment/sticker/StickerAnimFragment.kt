/*
 * Edits the entrance, exit and repeat animations of the sticker held in
 * StickerViewModel.stickerInfo. Animation sorts arrive through animResult or the view model's
 * cached list and become title tabs plus a ViewPager2 whose pages report choices back through the
 * SortCategoryCallback methods. A chosen category is removed, applied from cache, or unzipped in
 * the background and then applied. applyAnimation takes an undo snapshot before changing the
 * sticker, then refreshes the timeline and the panel and saves. refreshAnimPanel reads
 * titleAdapter, so setupTitleList must run before any call to it.
 */
package com.dalrivio.veflow.ui.fragment.sticker

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.StickerViewModel
import com.dalrivio.veflow.widget.SeekBarDoubleView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 贴纸动画控制界面
 */
internal class StickerAnimFragment : BaseFlowFragment(), SortCategoryCallback {
  private val viewModel by lazy {
    ViewModelProvider(requireActivity()).get(StickerViewModel::class.java)
  }
  private lateinit var titleAdapter: TitleAdapter
  private var pagerAdapter: FragmentPagerAdapter? = null

  /**
   * Accepts either the raw key or its localized label, so it works on nameEn and on renamed sorts;
   * any other name falls back to TYPE_IN, e.g. "repeat" gives TYPE_GROUP and "abc" gives TYPE_IN.
   */
  private fun toAnimType(name: String): AnimType = when (name) {
    "in", getString(R.string.flow_anim_in) -> {
      AnimType.TYPE_IN
    }
    "out", getString(R.string.flow_anim_out) -> {
      AnimType.TYPE_OUT
    }
    "repeat", getString(R.string.flow_anim_repeat) -> {
      AnimType.TYPE_GROUP
    }

    else -> {
      AnimType.TYPE_IN
    }
  }

  override fun getLayoutId(): Int = R.layout.flow_fragment_sticker_anim

  private fun setupPager(sortList: List<Sort>) {
    // With no sorts the pager is never built, pagerAdapter stays null, and the later
    // pagerAdapter?. calls do nothing.
    if (sortList.isEmpty()) return
    val config = CategoryConfig(true)
    pagerAdapter = FragmentPagerAdapter(
      childFragmentManager,
      sortList,
      this,
      lifecycle,
      config,
    )
    requireView().findViewById<ViewPager2>(R.id.viewpager).apply {
      adapter = pagerAdapter
      offscreenPageLimit = 3 // Preload pages
      registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
          super.onPageSelected(position)
          titleAdapter.setPosition(position)
          requireView().findViewById<RecyclerView>(R.id.rvSort).run {
            scrollToPosition(position)
          }
          // Keeps the neighbouring pages and the duration panel in step with the tab the user
          // swiped to; the panel type comes from the tab's nameEn.
          pagerAdapter?.updateAdjacentFragments(position)
          refreshAnimPanel(toAnimType(titleAdapter.getItem(position).nameEn))
        }
      })
    }
  }

  private fun setupTitleList() {
    titleAdapter = TitleAdapter(viewModel.getSorts())
    // The smooth scroll fires onPageSelected, which then refreshes the panel for this tab.
    titleAdapter.setOnItemClickListener { _, _, position ->
      requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
      titleAdapter.setPosition(position)
    }
    requireView().findViewById<RecyclerView>(R.id.rvSort).initLinear(titleAdapter, requireContext(), 0)
  }

  override fun initViews() {
    // Bounds are set before initView because initView copies them into the seek bar.
    maxDuration = flowViewModel.draft.duration
    minDuration = 0.1f
    initView()
    setupTitleList()
    viewModel.stickerInfo.observe(viewLifecycleOwner) {
      // Skips the refresh if the observer fires before the title adapter exists, since
      // refreshAnimPanel uses it.
      if (this::titleAdapter.isInitialized) {
        refreshAnimPanel(AnimType.TYPE_IN)
      }
    }
    viewModel.animResult.observe(viewLifecycleOwner) {
      // On failure the exception text is shown as a toast and no pager is built.
      it.getOrNull()?.also { list ->
        val sortList = arrayListOf<Sort>()
        list.forEach { sort ->
          when (sort.name) {
            "in" -> {
              sort.name = getString(R.string.flow_anim_in)
              // Only the display name is localized; nameEn keeps the raw key so toAnimType still
              // resolves the tab later.
              sort.nameEn = "in"
            }

            "out" -> {
              sort.name = getString(R.string.flow_anim_out)
              sort.nameEn = "out"
            }

            "repeat" -> {
              sort.name = getString(R.string.flow_anim_repeat)
              sort.nameEn = "repeat"
            }
          }
          sortList.add(sort)
        }
        viewModel.setSorts(sortList)
        setupPager(sortList)
      } ?: showToast(it.exceptionOrNull().toString())
    }
    // Reuses sorts already held by the view model; otherwise resetAnimTrigger is called and the
    // pager is built only when animResult delivers.
    val sortList = viewModel.getSorts()
    if (sortList.size > 0) {
      setupPager(sortList)
    } else {
      viewModel.resetAnimTrigger()
    }
    refreshAnimPanel(AnimType.TYPE_IN)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    pagerAdapter?.clearFragments()
  }

  /**
   * Syncs the duration bar, the selected title and the pager page to the given animation type,
   * then pauses the page fragments.
   */
  private fun refreshAnimPanel(type: AnimType) {
    val animIn = viewModel.stickerInfo.value?.getAnim(AnimType.TYPE_IN)
    val animOut = viewModel.stickerInfo.value?.getAnim(AnimType.TYPE_OUT)
    requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).run {
      // Hidden first so that a TYPE_GROUP tab, or a sticker with neither in nor out animation,
      // leaves the bar invisible.
      visibility = View.INVISIBLE
      // A missing animation puts its thumb at 0 and stops it from being drawn.
      setLeftProgress(animIn?.animDuration ?: 0f)
      setRightProgress(animOut?.animDuration ?: 0f)
      setIsDrawLeft(animIn != null)
      setIsDrawRight(animOut != null)
      val isVisible = animIn != null || animOut != null
      // 仅入场、出场动画显示时长进度条
      when (type) {
        AnimType.TYPE_IN -> visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        AnimType.TYPE_OUT -> visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        else -> {}
      }
    }
    titleAdapter.run {
      // If no title maps to the type, the selection stays as it was and the current position is
      // reused below.
      data.find { toAnimType(it.nameEn) == type }?.also { titleAdapter.selectById(it.id) }
      val position = this.position// 选中标签、滚动页面
      requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
      requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
    }
    pagerAdapter?.pauseFragments()
  }

  private fun initView() {
    requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).run {
      setMinValue(minDuration)
      setMaxValue(maxDuration)
      addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {
        override fun onDown() {
          // Pauses the player before the drag starts.
          getListener()?.pausePlayback()
        }

        // Dragging writes the duration straight into the sticker's animation with no undo entry;
        // the timeline is only refreshed in onUp.
        override fun onLeft(left: Float) {
          viewModel.stickerInfo.value?.apply {
            getAnim(AnimType.TYPE_IN)?.animDuration = left
          }
        }

        override fun onRight(right: Float) {
          viewModel.stickerInfo.value?.apply {
            getAnim(AnimType.TYPE_OUT)?.animDuration = right
          }
        }

        // Rebuilds the sticker's animation and pushes it to the timeline once, when the drag ends.
        override fun onUp() {
          viewModel.stickerInfo.value?.apply {
            refreshAnim()
            TimelineApplier.refreshSticker(getListener()?.virtualVideo, this, true)
          }
        }
      })
    }
  }

  override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
    // A category id of "0" means no animation, so the animation of this sort's type is removed.
    if (category.networkData.id == "0") {
      applyAnimation(toAnimType(sort.nameEn), null)
    } else {
      val animInfo = AnimInfo(sort, category.networkData)
      // Already extracted files are applied at once; otherwise the downloaded zip is unpacked
      // first.
      if (CachePathManager.isValid(animInfo.localPath)) {
        applyAnimation(toAnimType(sort.nameEn), animInfo)
      } else {
        val outPath = animInfo.localPath
        val zipPath = category.downPath
        val valid = outPath != null && zipPath != null
        if (valid) {
          // Tied to the fragment's lifecycle, so the job is cancelled with it; only IOException is
          // caught.
          lifecycleScope.launch(Dispatchers.IO) {
            try {
              // 子线程解压，完成后回到主线程应用动画
              FileUtils.unzip(zipPath, outPath)
              withContext(Dispatchers.Main) {
                applyAnimation(toAnimType(sort.nameEn), animInfo)
              }
            } catch (e: IOException) {
              withContext(Dispatchers.Main) {
                showToast(e.toString())
              }
            }
          }
        } else {
          // Without a zip path or an output path nothing can be extracted.
          showToast(getString(R.string.flow_unknown_error))
        }
      }
    }
  }

  /**
   * Returns the id of the animation now set for the sort's type, or "0" when the sort, the sticker
   * or that animation is missing, the same id that selectCategory treats as removal.
   */
  override fun getSortTitle(sort: Sort?): String {
    return sort?.let {
      viewModel.stickerInfo.value?.let { stickerInfo ->
        stickerInfo.getAnim(toAnimType(it.nameEn))?.networkData?.id
      }
    } ?: "0"
  }

  override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
    // A category is only listed when its animation file has a valid cache path.
    val path = CachePathManager.getAnimPath(category.networkData.file)
    return CachePathManager.isValid(path)
  }

  /**
   * Defaults only; initViews replaces maxDuration with the draft duration.
   */
  private var maxDuration: Float = 10f
  private var minDuration: Float = 0.1f

  private fun applyAnimation(type: AnimType, animInfo: AnimInfo?) {
    getListener()?.pausePlayback()
    animInfo?.registered()

    // If no sticker is selected, nothing is applied and undo is null.
    val undo = viewModel.stickerInfo.value?.run {
      val stickerUndo = if (animInfo != null) {
        // In and out reuse the bar value only when it exceeds minDuration, else 1s: left 0.05 with
        // min 0.1 gives 1f, left 2.5 gives 2.5f. Repeat spans maxDuration.
        animInfo.animDuration = when (type) {
          AnimType.TYPE_IN -> {
            if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress >
              minDuration
            ) {
              requireView().findViewById<SeekBarDoubleView>(
                R.id.barAnimDuration,
              ).leftProgress
            } else 1f
          }

          AnimType.TYPE_OUT -> {
            if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress >
              minDuration
            ) {
              requireView().findViewById<SeekBarDoubleView>(
                R.id.barAnimDuration,
              ).rightProgress
            } else 1f
          }

          AnimType.TYPE_GROUP -> maxDuration
        }
        // The label says revise when the sticker already has animations and increase when it has
        // none.
        val operation = if (getAnimSize() > 0) getString(R.string.flow_undo_revise)
        else getString(R.string.flow_undo_increase)
        // The snapshot is taken before setAnim, so it holds the state before the change.
        createUndo(getString(R.string.flow_menu_sticker) + " " + operation + " " + getString(R.string.flow_menu_anim))
      } else {
        createUndo(getString(R.string.flow_menu_sticker) + " " + getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_anim))
      }
      setAnim(type, animInfo)
      TimelineApplier.refreshSticker(getListener()?.virtualVideo, this, true)
      stickerUndo
    }
    refreshAnimPanel(type = type)
    // Called even when undo is null.
    flowViewModel.recordAndSave(undo)
  }

  /**
   * Only returns a snapshot when isInitialized is false, then sets it, so later calls return null
   * while the flag stays true; the snapshot copies every sticker in the draft with onCopy.
   */
  private fun createUndo(name: String): StickerUndo? {
    return if (!isInitialized) {
      val products = flowViewModel.draft.stickerList.map { it.onCopy() }
      isInitialized = true
      StickerUndo(name, products.toMutableList())
    } else null
  }

  companion object {
    @JvmStatic
    fun newInstance(): StickerAnimFragment = StickerAnimFragment()
  }
}
