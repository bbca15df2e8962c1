/*
 * Shows a particle picker: a horizontal strip of sort titles kept in step with a ViewPager2 of
 * child pages, both fed from the activity-scoped ParticleViewModel. initViews uses the items
 * already in the view model, or calls refresh and waits for the sortResult observer; either way it
 * runs setupPager and then postScrollToParticle. Child pages report taps through the
 * SortCategoryCallback methods, and selectCategory unzips a missing particle on the IO dispatcher
 * before updateParticleSelection hands the choice to the SelectionListener. initView must build
 * titleAdapter before any page is selected, since the page callback writes its position.
 */
package com.dalrivio.veflow.ui.fragment.particle

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.initLinear
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.viewmodel.ParticleViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 粒子列表
 */
class ListFragment : BaseFragment(), SortCategoryCallback {

    companion object {
        @JvmStatic
        fun createInstance(): ListFragment {
            return ListFragment()
        }
    }

    /**
     * 适配器
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Scoped to the activity, so the loaded items and sortResult outlive this fragment's view and
     * are shared with any fragment of the same activity that asks for ParticleViewModel.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(ParticleViewModel::class.java) }
    /**
     * Assigned in setupTitleRecycler, which initViews reaches through initView before setupPager
     * or postScrollToParticle read it.
     */
    private lateinit var titleAdapter: TitleAdapter

    /**
     * Every use goes through a safe call, so with no listener nothing is preselected, selections
     * are not stored and the sure button does nothing.
     */
    private var listener: SelectionListener? = null

    /**
     * 设置分类
     */
    private fun setupPager(sortList: List<Sort>) {
        // An empty list returns early and leaves any earlier adapter and visibility in place.
        if (sortList.isEmpty()) return
        val config: CategoryConfig
        val btnTitleVisibility: Int
        val rvSortVisibility: Int
        // With one sort the plain title is shown and the sort strip is hidden; with two or more
        // the strip replaces the title. For example, one sort gives tvTitle VISIBLE and rvSort
        // GONE.
        if (sortList.size == 1) {
            config = CategoryConfig(true)
            pagerAdapter = FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle, config)
            btnTitleVisibility = View.VISIBLE
            rvSortVisibility = View.GONE
        } else {
            config = CategoryConfig()
            // 子分类
            pagerAdapter = FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle, config)
            btnTitleVisibility = View.GONE
            rvSortVisibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvTitle).visibility = btnTitleVisibility
        requireView().findViewById<ViewGroup>(R.id.rvSort).visibility = rvSortVisibility

        // The none button follows the strip's visibility, so it is hidden when there is only one
        // sort.
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = rvSortVisibility

        requireView().findViewById<ViewPager2>(R.id.viewpager).apply {
            adapter = pagerAdapter
            // Keeps two pages on each side of the current one alive.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Swipes update the strip's highlighted position and scroll it to the new
                    // page, so both views use the same index.
                    titleAdapter.position = position
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                    pagerAdapter?.updateAdjacentFragments(position) // 滑动后回调
                }
            })
        }
    }

    /**
     * 设置分类名称
     */
    private fun setupTitleRecycler() {
        titleAdapter = TitleAdapter(viewModel.items)
        // The smooth page change fires onPageSelected, which also sets the position and scrolls
        // the strip.
        titleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true) // 回调onPageSelected
            titleAdapter.position = position
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).initLinear(titleAdapter, requireContext(), RecyclerView.HORIZONTAL)
    }

    /**
     * 延迟加载，在setupPager之后
     */
    private fun postScrollToParticle() {
        // Runs only when the listener already holds a particle; the post defers the work until
        // after the pending view work, so the adapter set in setupPager is attached first.
        listener?.getSelected()?.let { selected ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                // 定位分类
                titleAdapter.selectById(selected.sort.id)
                // selectById updates titleAdapter.position, and that index is used for both the
                // strip and the pager, which are built from the same sort list.
                val selectedPosition = titleAdapter.position
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(selectedPosition)

                // 定位页面
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(selectedPosition, false)
                // A particle is already chosen, so the none button is enabled.
                requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
                requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            }
        }
    }

    /**
     * 定位粒子
     */
    private fun updateParticleSelection(particleInfo: ParticleInfo?) {
        // A chosen particle enables the none button; clearing the selection shows the other image
        // and disables it until something is picked again.
        if (particleInfo != null) {
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
        } else {
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        }
        // 和项目关联
        listener?.setSelected(particleInfo)
        // Runs for both setting and clearing a selection.
        pagerAdapter?.pauseFragments()
    }

    override fun initViews() {
        initView()

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed. A
        // non-empty success stores the items, builds the pager and hides the loading view.
        viewModel.sortResult.observe(viewLifecycleOwner) { result ->
            val mergedLists = result.getOrNull()
            if (!mergedLists.isNullOrEmpty()) {
                val list = ArrayList(mergedLists)
                viewModel.setItems(list)

                setupPager(list)

                postScrollToParticle()

                requireView().findViewById<CustomLoadingView>(R.id.loading).isVisible = false
            } else {
                requireView().findViewById<CustomLoadingView>(R.id.loading).apply {
                    isVisible = true
                    // An empty success has no exception, so toString on the null gives the text
                    // "null".
                    loadError(result.exceptionOrNull().toString())
                }
            }
        }

        // 本地有数据
        val list = viewModel.items
        // Cached items build the pager at once; otherwise refresh is called and the observer above
        // builds it once sortResult changes.
        if (list.size > 0) {
            setupPager(list)

            postScrollToParticle()

            requireView().findViewById<CustomLoadingView>(R.id.loading).isVisible = false
        } else {
            // 获取数据
            viewModel.refresh()
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_particle)
        // The return value is ignored; the call is made only for its onSure side effect.
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            getOptionalLayoutId()
        }
        // 不使用
        requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
        // Starts disabled until a particle is selected.
        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            updateParticleSelection(null)
        }

        requireView().findViewById<CustomLoadingView>(R.id.loading).apply {
            setHideCancel(true)
            setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
                override fun onCancel() {
                    getOptionalLayoutId()
                }

                // Retry starts a new load, whose result arrives through the sortResult observer.
                override fun reloadLoading(): Boolean {
                    viewModel.refresh()
                    return true
                }
            })
        }

        setupTitleRecycler()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_particle_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is gone; the adapter reference itself is kept.
        pagerAdapter?.clearFragments()
    }

    /**
     * Serves as the confirm action for the sure button and the loading view's cancel; it always
     * returns 0.
     */
    override fun getOptionalLayoutId(): Int {
        listener?.onSure()
        return 0
    }

    fun setListener(listener: SelectionListener?) {
        this.listener = listener
    }

    interface SelectionListener {
        fun getSelected(): ParticleInfo?

        fun setSelected(particleInfo: ParticleInfo?)

        fun onSure()
    }

    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val networkData = category.networkData
        // The id "0" marks the entry that clears the selection.
        if (networkData.id == "0") {// 不使用
            updateParticleSelection(null)
            return
        }

        // If the particle is already cached at its local path, it is selected at once without
        // unzipping.
        val particleInfo = ParticleInfo(sort, networkData)
        val localPath = particleInfo.localPath
        // 本地存在
        if (CachePathManager.isValid(localPath)) {
            updateParticleSelection(particleInfo)
            return
        }
        // 解压
        val url: String? = category.downPath
        // Unzips on the IO dispatcher and returns to Main before touching views. An IOException is
        // only logged and the selection stays as it was; a missing path or URL shows an error
        // toast instead.
        if (localPath != null && url != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(url, localPath)
                    withContext(Dispatchers.Main) {
                        updateParticleSelection(particleInfo)
                    }
                } catch (e: IOException) {
                    DebugLog.log(e, "Unzip")
                }
            }
        } else showToast(getString(R.string.flow_unknown_error))
    }

    override fun getSortTitle(sort: Sort?): String? {
        // Ignores the sort argument and returns the selected particle's id, or null when there is
        // no listener or no selection.
        return listener?.getSelected()?.networkData?.id
    }

    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        // A category counts as visible only when CachePathManager finds a valid cache path for its
        // particle file.
        return CachePathManager.isValid(CachePathManager.getParticlePath(category.networkData.file))
    }
}
