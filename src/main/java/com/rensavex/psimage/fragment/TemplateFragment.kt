/*
 * Shows a paged two-column grid of templates for one category or one search keyword, and turns a
 * tapped template into an export. Pages come from TemplateActivityVM: loadTemplates requests
 * currentPage, and the pageResult observer replaces or appends rows, ends the pending pull action
 * and adds an end footer on the last page. A tapped template already on disk is parsed by
 * TemplateSession; otherwise it is downloaded to a zip cache, unzipped on a pool thread and then
 * parsed. A parsed template with replaceable media goes through the album launcher, whose result
 * feeds the export launcher; both are registered in onAttach.
 */
package com.rensavex.psimage.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannovo.api.ActivityResultContract.TemplateUseContract
import com.lannovo.bean.SortBean
import com.lannovo.bean.template.RReplaceMedia
import com.lannovo.image2.PathUtils as FilePathUtils
import com.lannovo.uisdk.bean.template.ReplaceMedia
import com.lannovo.uisdk.bean.template.TemplateInfo
import com.lannovo.uisdk.bean.template.TemplateShowInfo
import com.lannovo.uisdk.contract.ResultContractManager
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM
import com.lannovo.uisdk.ui.template.TemplateDetailActivity
import com.lannovo.uisdk.ui.template.replace.TemplateSession
import com.lannovo.uisdk.ui.template.replace.TemplateWithImages
import com.lannovo.uisdk.util.PathUtils
import com.lannovo.uisdk.util.ViewFinder
import com.lannovo.widget.loading.CustomLoadingView
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.activity.ExportPreviewActivity
import com.rensavex.psimage.adapter.TemplateAdapter
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.view.DownProgressDialog
import com.alvaza.base.downfile.utils.DownLoadUtils
import com.alvaza.base.downfile.utils.IDownListener
import com.alvaza.base.http.MD5
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.utils.UriUtils
import java.io.File

class TemplateFragment : BaseFragment() {

    // 静态工厂
    companion object {

        /**
         * Stores the category under the "SortBean" key that onAttach reads; the keyword stays
         * empty, so loadTemplates lists by category.
         */
        fun createWithSortBean(bean: SortBean): TemplateFragment {
            val fragment = TemplateFragment()
            val args = Bundle()
            args.putParcelable("SortBean", bean)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores a search keyword under "Text"; a non-empty keyword makes loadTemplates search,
         * and sortBean falls back to the default category with an empty id.
         */
        fun createWithText(text: String): TemplateFragment {
            val fragment = TemplateFragment()
            val args = Bundle()
            args.putString("Text", text)
            fragment.arguments = args
            return fragment
        }

    }

    // 总页数(-1表示尚未加载)与当前请求的页码
    private var lastPage = -1
    /**
     * Page number sent with the next request and compared with lastPage in the observer; top
     * refresh resets it to 1, and only page 1 replaces the list.
     */
    private var currentPage = 1
    private lateinit var adapter: TemplateAdapter
    /**
     * Time of the last loadTemplates call; a top refresh within 5000 ms of it is refused.
     */
    private var lastRequestTime: Long = 0
    private lateinit var sortBean: SortBean // 模板分类
    private var keyword = "" // 搜索关键字
    private lateinit var templateViewModel: TemplateActivityVM  // 数据管理
    /**
     * Replaced on every parse; the album callback checks isInitialized because it can fire before
     * any template was parsed.
     */
    private lateinit var templateData: TemplateSession // 当前加载的模板数据
    /**
     * Replace media of the last parsed template; when it is empty the album step is skipped.
     */
    private val selectedMedia = ArrayList<ReplaceMedia>() // 在外层拿到模板媒体信息
    private lateinit var templateUseLauncher: ActivityResultLauncher<TemplateWithImages> // 处理导出请求
    private lateinit var albumTemplateLauncher: ActivityResultLauncher<ArrayList<RReplaceMedia>> // 处理图片选择结果

    // 列表刷新事件
    private var pullAction: QMUIPullLayout.PullAction? = null

    override fun getLayoutId(): Int = R.layout.fragment_template

    // 读取参数并注册结果回调
    override fun onAttach(context: Context) {
        // Launchers are registered here, while the fragment is still being created, because
        // registerForActivityResult must be called before the fragment is started.
        super.onAttach(context)
        // 获取当前参数
        sortBean = arguments?.getParcelable<SortBean>("SortBean") ?: SortBean("", "全部")
        keyword = arguments?.getString("Text") ?: ""
        // 注册模板导出监听
        templateUseLauncher =
            registerForActivityResult(TemplateUseContract()) { result: String? ->
                if (result != null) {
                    // Turns the returned uri string into a file path; a null or empty path shows
                    // nothing.
                    val path = UriUtils.getAbsolutePath(context, result)
                    if (path != null && path.isNotEmpty()) {
                        // VIP users only get a toast; everyone else is sent to
                        // ExportPreviewActivity with the saved path.
                        if (UserManager.getInstance().isVip()) {
                            Toast.makeText(requireActivity(), "图片已保存", Toast.LENGTH_SHORT).show()
                        } else {
                            ExportPreviewActivity.start(context, path)
                        }
                    }
                }
            }
        // 注册模板打开相册监听
        albumTemplateLauncher = registerForActivityResult(
            ResultContractManager.getInstance().templateAlbumContract
        ) { mediaList ->
            if (this::templateData.isInitialized && mediaList != null) {
                // The picked media and the current templateData go to the export launcher; a null
                // list from the picker does nothing.
                templateUseLauncher.launch(TemplateWithImages(templateData, mediaList))
            }
        }
    }

    override fun initView() {
        // Scoped to this fragment, so the view model and its pageResult live as long as the
        // fragment.
        templateViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(mActivity.application)
        ).get(TemplateActivityVM::class.java)
        // 监听分页数据回填
        templateViewModel.pageResult.observe(this) {
            // Null results are ignored, leaving the loading view and any pull action as they are.
            if (it == null) return@observe
            // 隐藏loadingView
            requireView().findViewById<CustomLoadingView>(ViewIds.custom_loading).visibility = View.GONE
            val data = it.data
            // Total page count from the server; for example, last_page 3 lets bottom pulls request
            // pages 2 and 3.
            lastPage = data.last_page
            val list = ArrayList<TemplateShowInfo>()
            for (bean in data.data) {
                list.add(TemplateShowInfo(bean))
            }
            // Page 1 replaces the rows and later pages append. Both branches finish the saved
            // pullAction, which is where the loading branches of the pull listener end.
            if (currentPage == 1) {
                adapter.setNewInstance(list)
                pullAction?.let { action ->
                    requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).finishActionRun(action)
                }
            } else {
                adapter.addData(list)
                pullAction?.let { action ->
                    requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).finishActionRun(action)
                }
            }
            // 判断是否加载完成，添加底部提示
            if (currentPage == lastPage) {
                // When the page just shown is the last one, one footer is added; the
                // hasFooterLayout check keeps a reloaded last page from adding a second footer.
                if (!adapter.hasFooterLayout())
                    adapter.addFooterView(createEndFooter())
            }
        }
    }

    override fun lazyLoad() {
        // The loading view stays visible until the first pageResult hides it.
        requireView().findViewById<CustomLoadingView>(ViewIds.custom_loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(ViewIds.custom_loading).setBackground(Color.BLACK)
        adapter = TemplateAdapter()
        adapter.addChildClickViewIds(R.id.qib_item)
        // Tapping the qib_item child parses a template that is already local; otherwise it
        // downloads the template first.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.qib_item -> {
                    val item = adapter.getItem(position)
                    if (item.isExists) {
                        loadTemplateData(item)
                    } else {
                        downloadTemplate(position, item)
                    }
                }
            }
        }
        // Passes a copy of the rows and the paging state (page, last page, keyword, category id)
        // so the detail screen opens at this position.
        adapter.setOnItemClickListener { _, _, position ->
            val templateList = ArrayList<TemplateShowInfo>()
            templateList.addAll(adapter.data)
            TemplateDetailActivity.start(
                mContext, templateList, position,
                currentPage, lastPage, keyword, sortBean.id, 102
            )
        }
        // Two columns per row.
        requireView().findViewById<RecyclerView>(ViewIds.recycler_template).layoutManager = GridLayoutManager(mContext, 2)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_template).adapter = adapter
        // 分页加载使用刷新的方式
        requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).setActionListener { action ->
            pullAction = action
            // Every branch must reach finishActionRun(action). The throttled, exhausted and unknown branches
            // post it at once. The loading branches leave it to the pageResult observer, which
            // reads the saved pullAction.
            when (action.pullEdge) {
                // 顶部下拉刷新
                QMUIPullLayout.PULL_EDGE_TOP -> {
                    // 如果距离上次请求不足5秒则直接结束本次刷新，避免请求过多
                    if (System.currentTimeMillis() - lastRequestTime < 5 * 1000) {
                        // Throttled refresh: finishActionRun is posted so the pull indicator is
                        // released without a request.
                        requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).post {
                            requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).finishActionRun(action)
                        }
                    } else {
                        // 执行刷新动作
                        currentPage = 1
                        // The request is asynchronous, so the footer is removed before the new
                        // page arrives; the observer adds it back only if page 1 is also the last.
                        loadTemplates()
                        adapter.removeAllFooterView()
                    }
                }
                // 底部上拉加载更多
                QMUIPullLayout.PULL_EDGE_BOTTOM -> {
                    // -1 means no page has arrived yet, so a bottom pull requests the first page.
                    if (lastPage == -1) {
                        currentPage = 1
                        loadTemplates()
                    } else if (lastPage > currentPage) {
                        // For example, currentPage 2 and lastPage 3 requests page 3; the observer
                        // then sees 3 == 3 and adds the footer.
                        currentPage = currentPage + 1
                        loadTemplates()
                    } else {
                        // No pages remain, so the pull is ended right away.
                        requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).post {
                            requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).finishActionRun(action)
                        }
                    }
                }
                else -> {
                    // Other edges load nothing and are ended at once.
                    requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).post {
                        requireView().findViewById<QMUIPullLayout>(ViewIds.pull_layout).finishActionRun(action)
                    }
                }
            }
        }
        // 加载模板列表
        loadTemplates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 加载模板列表显示
    private fun loadTemplates() {
        // Every load, including bottom pulls, restarts the 5-second window for top refresh.
        lastRequestTime = System.currentTimeMillis()
        // An empty keyword lists the category; otherwise the keyword is searched. Both use
        // currentPage.
        if (keyword.isEmpty()) {
            // 请求列表数据
            templateViewModel.loadPageAsync(sortBean.id, currentPage)
        } else {
            // 使用搜索数据的请求
            templateViewModel.searchPageAsync(keyword, currentPage)
        }
    }

    // 加载完成后的底部显示
    private fun createEndFooter(): View {
        // Plain text row appended as the adapter footer once the last page is shown.
        val textView = TextView(mContext)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.textSize = 10f
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.LTGRAY)
        textView.text = "------已经到底了------"
        // A 16dp bottom padding, converted to pixels.
        textView.setPadding(0, 0, 0, CoreUtils.dip2px(mContext, 16f))
        return textView
    }

    // 加载模板数据
    private fun loadTemplateData(info: TemplateShowInfo) {
        // 加载最新模版数据
        templateData = TemplateSession()
        // Parses the unpacked template at info.localPath; the listener result decides whether to
        // pick media, export directly or report an error.
        templateData.loadTemplate(info.localPath, object : TemplateSession.TemplateLoadListener {
            override fun onFinish(success: Boolean) {
                if (success) {
                    // Refilled from the new session, so media from a previously parsed template is
                    // dropped.
                    selectedMedia.clear()
                    selectedMedia.addAll(templateData.templateReplaceMedia)
                    // A template with no replaceable media goes straight to export with null
                    // images.
                    if (selectedMedia.isEmpty()) {
                        // 如果模版不需要选择媒体资源
                        templateUseLauncher.launch(TemplateWithImages(templateData, null))
                    } else {
                        // 需要选择相册中媒体资源
                        val rReplaceMedia = ArrayList<RReplaceMedia>()
                        for (item in selectedMedia) {
                            // Converted to RReplaceMedia, the type the album contract takes.
                            rReplaceMedia.add(item.toRReplaceMedia())
                        }
                        albumTemplateLauncher.launch(rReplaceMedia)
                    }
                } else {
                    // Parse failure: only a toast, and nothing is launched.
                    Toast.makeText(requireActivity(), getString(R.string.lannovo_error_parsing), Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    // 文件下载和解压过程
    private fun downloadTemplate(position: Int, info: TemplateShowInfo) {
        // A result of 0 is treated as offline: toast and return before any dialog is shown.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            ViewFinder.showToast(mContext, R.string.common_check_network)
            return
        }
        val downProgressDialog = DownProgressDialog(mContext)
        // 显示下载的窗口
        downProgressDialog.show()
        // The cache file is keyed by the MD5 of the template name, so the same name always maps to
        // the same zip path.
        val cachePath = PathUtils.getZipCachePath(MD5.getMD5(info.name))
        // The list position serves as the download task id.
        DownLoadUtils(mContext, position.toLong(), info.file, cachePath).DownFile(
            DownloadListener(this, downProgressDialog, position, info)
        )
    }

    // 文件下载回调
    class DownloadListener(
        private val fragment: TemplateFragment,
        private val dialog: DownProgressDialog,
        private val position: Int,
        private val info: TemplateShowInfo
    ) : IDownListener {
        /**
         * Cancelling closes the progress dialog and shows a message; nothing is unpacked.
         */
        override fun Canceled(taskId: Long) {
            dialog.dismiss()
            ViewFinder.showText(fragment.mContext, "已取消下载模板")
        }

        /**
         * Unzipping runs on the thread pool. If the reported file does not exist, the dialog is
         * closed with no message.
         */
        override fun Finished(taskId: Long, localPath: String) {
            // 下载完成后在后台线程解压
            if (FileUtils.isExist(File(localPath))) {
                ThreadPoolUtils.execute(UnpackRunnable(localPath))
            } else {
                dialog.dismiss()
            }
        }

        /**
         * Any failure code closes the dialog and shows the same message.
         */
        override fun onFailed(taskId: Long, code: Int) {
            dialog.dismiss()
            ViewFinder.showText(fragment.mContext, "下载模板取消失败")
        }

        override fun onProgress(taskId: Long, progress: Int) {
            // Download progress is passed on to the dialog.
            dialog.updateProgress(progress)
        }

        /**
         * Inner class, so it reads the listener's position, info and dialog.
         */
        private inner class UnpackRunnable(private val localPath: String)
            : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun onBackground() {
                // Unzips and then starts the video download, both on the pool thread.
                fragment.unpackTemplate(position, info, localPath)
            }

            override fun onEnd() {
                // Success is judged by info.isExists after unpacking: on success the template is
                // parsed, otherwise an unpack error is shown. The dialog closes in both cases.
                if (info.isExists) {
                    fragment.loadTemplateData(info)
                } else {
                    ViewFinder.showText(fragment.mContext, "模板解压失败")
                }
                dialog.dismiss()
            }
        }
    }

    // 下载解压后处理模板数据
    private fun unpackTemplate(position: Int, info: TemplateShowInfo, localPath: String) {
        // 执行下载后解压操作
        var unzip: String? = null
        try {
            // Unzips into a folder derived from info.file; any exception leaves unzip null, and
            // nothing else happens.
            unzip = FileUtils.unzip(localPath, FilePathUtils.getTemplateShowPath(info.file))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // On success, localPath points at the unzipped folder, the template info is read there and
        // its base gets the item's video and cover, then downloadVideo runs on the same thread.
        if (!unzip.isNullOrEmpty()) {
            info.localPath = unzip
            // 下载完成后更新视频路径
            val templateInfo = TemplateInfo()
            if (templateInfo.readInfo(unzip)) {
                val base = templateInfo.base
                base.mVideo = info.video
                base.mCover = info.cover
            }
            // 执行视频下载
            downloadVideo(position, info)
        }
    }

    // 开始下载视频
    private fun downloadVideo(position: Int, info: TemplateShowInfo) {
        // The video goes to video.mp4 inside the unzipped folder, and no download starts if that
        // file already exists.
        val videoPath = FilePathUtils.getFilePath(info.localPath, "video.mp4")
        if (FileUtils.isExist(videoPath)) return
        // Results are ignored, and onEnd does not wait for this download.
        DownLoadUtils(mContext, position.toLong(), info.video, videoPath).DownFile(EmptyDownListener())
    }

    // 视频下载回调
    class EmptyDownListener : IDownListener {
        /**
         * Every callback does nothing.
         */
        override fun Canceled(taskId: Long) {}
        override fun Finished(taskId: Long, localPath: String?) {}
        override fun onFailed(taskId: Long, code: Int) {}
        override fun onProgress(taskId: Long, progress: Int) {}
    }
}
