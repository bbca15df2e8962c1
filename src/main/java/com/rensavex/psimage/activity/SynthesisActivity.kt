/*
 * Runs a compositing screen that lays a foreground picture, drawn in a MagicImageView that can
 * carry a filter, over a chosen background image whose opacity and color-matrix pattern the user
 * can adjust. Image paths come from the launch extra and from the media picker, where request code
 * 1 means the picture and 2 means the background. Glide loads them through PictureLoader and
 * loadBackground. The shared state is mPicture, selectedPath, the background Drawable and alpha,
 * and each background load re-applies the current alpha and selected pattern. Four bottom panels
 * slide in and out, and back presses close them one at a time. Saving merges the picture with a
 * snapshot of the background view on a worker thread, writes a PNG and finishes.
 */
package com.rensavex.psimage.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.adapter.FilterAdapter2
import com.rensavex.psimage.adapter.PatternAdapter
import com.rensavex.psimage.base.AppConfig
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.RefreshWorksEvent
import com.rensavex.psimage.util.BitmapUtils
import com.rensavex.psimage.util.MediaPickerHelper
import com.zero.magicshow.common.base.MagicBaseView
import com.zero.magicshow.core.widget.MagicImageView

import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import kotlin.concurrent.thread

/**
 * 功能：合成
 */
class SynthesisActivity : BaseActivity() {

    /**
     * Starts this screen with the picture path under the "Picture" extra, which init reads back; a
     * screen started without it finishes at once.
     */
    companion object Launcher {
        /**
         * 跳转
         * @param picture 图片地址
         */
        fun launch(context: Context?, picture: String) {
            // A null context returns silently, so nothing is started.
            context ?: return
            context.startActivity<SynthesisActivity>("Picture" to picture)
        }
    }

    /**
     * Created in setupFilterControls; its selection drives the filter set on magic_image.
     */
    private lateinit var filterAdapter: FilterAdapter2 // 滤镜
    /**
     * Created in setupPatternControls; loadBackground also reads checkPosition and checkData from
     * it, so it must exist before any background finishes loading.
     */
    private lateinit var patternAdapter: PatternAdapter // 底片风格

    /**
     * 图片地址
     */
    private lateinit var mPicture: String

    /**
     * 背景
     */
    private var background: Drawable? = null

    /**
     * 背景触摸监听
     */
    private lateinit var bgTouchListener: com.zero.magicshow.widget.a

    /**
     * 背景透明度
     */
    private var alpha: Int = 85

    /**
     * 选择路径
     */
    private var selectedPath: String? = null

    /**
     * Registered in init; the request code passed with each launch tells the result callback
     * whether to replace the picture (1) or the background (2).
     */
    private lateinit var pickerPicture: ActivityResultLauncher<MediaPickerParameter>

    /**
     * Filled lazily by findCachedView, keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The default back behaviour runs only when hideOpenPanel finds no panel open, so each press
     * closes at most one panel.
     */
    override fun onBackPressed() {
        if (hideOpenPanel()) {
            super.onBackPressed()
        }
    }

    /**
     * 隐藏打开的面板
     * @return 是否全部隐藏
     */
    private fun hideOpenPanel(): Boolean {

        // Panels are checked in this order, so if several are visible the layer panel closes
        // first, then alpha, pattern and filter on later presses.
        val panels = arrayOf(ViewIds.cl_layer, ViewIds.cl_alpha, ViewIds.cl_pattern, ViewIds.cl_filter)
        for (id in panels) {
            // The cast with as throws if a panel id is missing from the layout, because
            // findCachedView would return null.
            val panel = findCachedView(id) as ConstraintLayout
            if (panel.visibility == View.VISIBLE) {
                animatePanel(false, panel)
                // Closes only the first visible panel and reports that a panel was still open.
                return false
            }
        }

        // Reached only when none of the four panels is visible.
        return true
    }

    private fun setupAlphaControls() {
        val alphaButton = findCachedView(ViewIds.qib_alpha) as QMUIAlphaImageButton
        // Each click builds a listener and invokes it at once, which slides the alpha panel up
        // from the bottom.
        alphaButton.setOnClickListener { View.OnClickListener {
                view -> animatePanel(true, findCachedView(ViewIds.cl_alpha) as ConstraintLayout) }.onClick(alphaButton) }
        val doneAlpha = findCachedView(ViewIds.qib_alpha_done) as QMUIAlphaImageButton
        doneAlpha.setOnClickListener { View.OnClickListener {
                // Done and cancel both only slide the panel out; neither restores the earlier
                // alpha.
                view -> animatePanel(false, findCachedView(ViewIds.cl_alpha) as ConstraintLayout) }.onClick(doneAlpha) }
        val cancelAlpha = findCachedView(ViewIds.qib_alpha_cancel) as QMUIAlphaImageButton
        cancelAlpha.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_alpha) as ConstraintLayout) }.onClick(cancelAlpha) }

        val alphaBar = findCachedView(ViewIds.seek_bar_alpha) as SeekBar
        // Only onStopTrackingTouch acts, so the background opacity changes when the finger is
        // lifted, not while dragging.
        alphaBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val bar = findCachedView(ViewIds.seek_bar_alpha) as SeekBar
                // Stored even when no background is loaded yet, so loadBackground applies it to
                // the next background.
                alpha = bar.progress
                if (null != background) {
                    // Opacity is inverted: with the default alpha of 85 the drawable gets 255 - 85
                    // = 170, and progress 0 gives a fully opaque 255.
                    background!!.alpha = 255 - alpha
                    (findCachedView(ViewIds.iv_background) as ImageView).setImageDrawable(background)
                }

            }
        })
    }

    /**
     * Wires the filter panel buttons and the horizontal filter list.
     */
    private fun setupFilterControls() {
        val toggleFilters = findCachedView(ViewIds.qib_filter) as QMUIAlphaImageButton
        toggleFilters.setOnClickListener { View.OnClickListener {
                view -> animatePanel(true, findCachedView(ViewIds.cl_filter) as ConstraintLayout) }.onClick(toggleFilters) }
        val doneFilters = findCachedView(ViewIds.qib_filter_done) as QMUIAlphaImageButton
        doneFilters.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_filter) as ConstraintLayout) }.onClick(doneFilters) }
        val cancelFilters = findCachedView(ViewIds.qib_filter_cancel) as QMUIAlphaImageButton
        cancelFilters.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_filter) as ConstraintLayout) }.onClick(cancelFilters) }

        filterAdapter = FilterAdapter2()
        filterAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The filter is applied to magic_image only when updateCheck returns true for the
                // tapped position.
                if (filterAdapter.updateCheck(position)) {
                    (findCachedView(ViewIds.magic_image) as MagicImageView).setFilter(filterAdapter.getItem(position))
                }
            }
        })

        val filterList = findCachedView(ViewIds.recycler_synthesis_filter) as RecyclerView
        // Horizontal, not reversed.
        filterList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        ((findCachedView(ViewIds.recycler_synthesis_filter) as RecyclerView).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        // Change animations are turned off just before this line, so item updates after a
        // selection change redraw without the default change animation.
        filterList.adapter = filterAdapter
    }

    /**
     * Wires the layer panel: picking a new picture (code 1), picking a background (code 2), and
     * swapping the two.
     */
    private fun setupBackgroundControls() {
        val toggleBg = findCachedView(ViewIds.qib_layer) as QMUIAlphaImageButton
        toggleBg.setOnClickListener { View.OnClickListener {
                view -> animatePanel(true, findCachedView(ViewIds.cl_layer) as ConstraintLayout) }.onClick(toggleBg) }
        val doneBg = findCachedView(ViewIds.qib_layer_done) as QMUIAlphaImageButton
        doneBg.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_layer) as ConstraintLayout) }.onClick(doneBg) }
        val cancelBg = findCachedView(ViewIds.qib_layer_cancel) as QMUIAlphaImageButton
        cancelBg.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_layer) as ConstraintLayout) }.onClick(cancelBg) }
        val pickPicture = findCachedView(ViewIds.qib_picture) as QMUIAlphaImageButton
        pickPicture.setOnClickListener { View.OnClickListener {
                // Request code 1 makes the result callback in init replace mPicture.
                pickerPicture.launch(MediaPickerHelper.pictureParameter().requestCode(1)) }.onClick(pickPicture) }
        val pickBackground = findCachedView(ViewIds.qib_background) as QMUIAlphaImageButton
        pickBackground.setOnClickListener { View.OnClickListener {
                // Request code 2 makes the result callback in init replace selectedPath.
                pickerPicture.launch(MediaPickerHelper.pictureParameter().requestCode(2)) }.onClick(pickBackground) }
        val useBg = findCachedView(ViewIds.qib_layer_swap) as QMUIAlphaImageButton
        useBg.setOnClickListener { View.OnClickListener {
                view ->
            when {
                // Swapping needs a background path, so a null or empty selectedPath only shows a
                // tip.
                selectedPath.isNullOrEmpty() -> {
                    showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请先选择背景图")
                }
                else -> {
                    // 图片与背景互换
                    val tempPath = selectedPath!!
                    // After the swap the old picture path becomes the background path and the old
                    // background path becomes the picture.
                    selectedPath = mPicture
                    mPicture = tempPath
                    // With loadingTips false, PictureTarget calls loadBackground(false) on both
                    // success and failure, so the background is reloaded from the swapped path as
                    // well.
                    loadPicture(false)
                }
            }
        }.onClick(useBg) }

    }

    /**
     * Wires the pattern panel, whose items each carry a color matrix for the background.
     */
    private fun setupPatternControls() {
        val togglePattern = findCachedView(ViewIds.qib_pattern) as QMUIAlphaImageButton
        togglePattern.setOnClickListener { View.OnClickListener {
                view -> animatePanel(true, findCachedView(ViewIds.cl_pattern) as ConstraintLayout) }.onClick(togglePattern) }
        val donePattern = findCachedView(ViewIds.qib_pattern_done) as QMUIAlphaImageButton
        donePattern.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_pattern) as ConstraintLayout) }.onClick(donePattern) }
        val cancelPattern = findCachedView(ViewIds.qib_pattern_cancel) as QMUIAlphaImageButton
        cancelPattern.setOnClickListener { View.OnClickListener {
                view -> animatePanel(false, findCachedView(ViewIds.cl_pattern) as ConstraintLayout) }.onClick(cancelPattern) }

        patternAdapter = PatternAdapter()
        patternAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when {
                    // Checked first, so with no background the tip shows and updateCheck is never
                    // called, leaving the selection unchanged.
                    null == background -> {
                        showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请先选择背景图")
                    }
                    // The pattern is applied only when updateCheck returns true for the tapped
                    // position.
                    patternAdapter.updateCheck(position) -> {
                        val colorMatrix = ColorMatrix()
                        // The item's pattern array is copied into the ColorMatrix and becomes a
                        // color filter on the shared background drawable.
                        colorMatrix.set(patternAdapter.getItem(position).pattern)
                        background!!.colorFilter = ColorMatrixColorFilter(colorMatrix)
                        (findCachedView(ViewIds.iv_background) as ImageView).setImageDrawable(background)
                    }
                }
            }
        })

        (findCachedView(ViewIds.recycler_synthesis_pattern) as RecyclerView).let {
            // Same horizontal setup as the filter list.
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            ((findCachedView(ViewIds.recycler_synthesis_pattern) as RecyclerView).itemAnimator as SimpleItemAnimator)
                .supportsChangeAnimations = false
            it.adapter = patternAdapter
            // The let result is ignored; the block is used only for its side effects.
            return@let it
        }

    }

    /**
     * Loads selectedPath as a Drawable; loadingTips decides whether a loading message is shown
     * before the load starts.
     */
    private fun loadBackground(loadingTips: Boolean) {
        if (loadingTips) {
            showLoadingTask("正在加载背景")
        }
        // Glide is bound to this activity; a null selectedPath leads to onLoadFailed.
        Glide.with(this)
            .load(selectedPath)
            .into(object : CustomTarget<Drawable>() {

                // Hides any progress started here and shows an error tip; background and the layer
                // thumbnail keep their earlier images.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideProgress()
                    showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "背景有误")
                }

                // Left empty, so the drawable stays in use after Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                // Runs on the main thread when the image arrives.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The layer thumbnail gets a new drawable built from the loaded one's constant
                    // state.
                    hideProgress()
                    (findCachedView(ViewIds.iv_layer_background) as AppCompatImageView).setImageDrawable(resource.constantState!!.newDrawable())
                    // The loaded drawable becomes the shared background that the alpha bar and
                    // pattern list later change.
                    background = resource
                    // Re-applies the stored opacity so a new background matches the current slider
                    // setting.
                    background!!.alpha = 255 - alpha
                    // Position 0 counts as no pattern; for example, if pattern 3 was chosen
                    // earlier, the new background gets pattern 3's matrix straight away.
                    if (0 != patternAdapter.checkPosition) {
                        val colorMatrix = ColorMatrix()
                        colorMatrix.set(patternAdapter.checkData.pattern)
                        background!!.colorFilter = ColorMatrixColorFilter(colorMatrix)
                    }
                    (findCachedView(ViewIds.iv_background) as ImageView).setImageDrawable(background)
                    (findCachedView(ViewIds.iv_background) as ImageView).post(Runnable {
                        // Posted so it runs after iv_background has received the new drawable.
                        bgTouchListener.c()
                    })
                }
            })
    }

    /**
     * Queues a PictureLoader on the picture container's message queue instead of loading directly.
     */
    private fun loadPicture(loadingTips: Boolean) {
        (findCachedView(ViewIds.fl_picture_container) as FrameLayout).post(PictureLoader(this, loadingTips))
    }

    /**
     * 图片加载器
     *
     * @param activity     活动
     * @param loadingTips 加载提示
     */
    inner class PictureLoader(private val activity: SynthesisActivity, private val loadingTips: Boolean): Runnable {

        /**
         * Shows a loading message only when loadingTips is true, then loads mPicture as a Bitmap.
         */
        override fun run() {
            when (loadingTips) {
                true -> {
                    showLoadingTask("正在加载图像")
                }
                else -> {}
            }

            // Glide is bound to the activity passed in.
            Glide.with(activity)
                .asBitmap()
                .load(mPicture)
                .into(PictureTarget())
        }

        /**
         * Receives the decoded picture; with loadingTips false it chains to loadBackground(false)
         * whether the picture succeeds or fails.
         */
        inner class PictureTarget : CustomTarget<Bitmap>() {
            /**
             * Hides progress and shows an error tip; earlier views keep their images.
             */
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideProgress()
                showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "图像有误")
                // The swap path passes false, so the background is still reloaded even when the
                // picture fails.
                when (loadingTips) {
                    false -> {
                        loadBackground(false)
                    }
                    else -> {}
                }
            }

            /**
             * Left empty, so the bitmap stays in use after Glide clears the target.
             */
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            /**
             * Sizes fl_picture to fit inside the container with the bitmap's aspect ratio, then
             * shows the bitmap in the editor and the layer thumbnail.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Clears the loading message shown by run.
                hideProgress()

                (findCachedView(ViewIds.fl_picture) as FrameLayout).layoutParams.run {
                    // Compares width/height ratios: an image wider in proportion than the
                    // container is fitted to the container's width, otherwise to its height.
                    when (resource.width / resource.height.toFloat() > (findCachedView(ViewIds.fl_picture_container) as FrameLayout).width / (findCachedView(ViewIds.fl_picture_container) as FrameLayout).height.toFloat()) {
                        true -> {
                            // For example, a 2000x1000 image (ratio 2.0) in a 1080x1620 container
                            // (ratio about 0.67) gets width 1080 and height 1080 / 2.0 = 540.
                            width = (findCachedView(ViewIds.fl_picture_container) as FrameLayout).width
                            height = ((findCachedView(ViewIds.fl_picture_container) as FrameLayout).width / (resource.width / resource.height.toFloat())).toInt()
                        }
                        false -> {
                            // For example, a 1000x2000 image (ratio 0.5) in a 1080x1000 container
                            // (ratio 1.08) gets width 1000 * 0.5 = 500 and height 1000.
                            width = ((findCachedView(ViewIds.fl_picture_container) as FrameLayout).height * (resource.width / resource.height.toFloat())).toInt()
                            height = (findCachedView(ViewIds.fl_picture_container) as FrameLayout).height
                        }
                    }
                    (findCachedView(ViewIds.fl_picture) as FrameLayout).layoutParams = this
                    // The run result is ignored; the block is used only for its side effects.
                    return@run this
                }
                (findCachedView(ViewIds.magic_image) as MagicImageView).setImageBitmap(resource)
                (findCachedView(ViewIds.magic_image) as MagicImageView).g()
                (findCachedView(ViewIds.iv_layer_picture) as QMUIRadiusImageView2).setImageBitmap(resource)
                // Only the swap path (loadingTips false) reloads the background; picking a new
                // picture with code 1 leaves the background as it is.
                when (loadingTips) {
                    false -> {
                        loadBackground(false)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Slides a panel in from the bottom or out toward the bottom over 200 ms.
     */
    private fun animatePanel(open: Boolean, panel: View) {
        when (open) {
            true -> {
                // The true flag is passed the same way to both the slide-in and slide-out calls.
                QMUIViewHelper.slideIn(panel, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            }
            else -> {
                QMUIViewHelper.slideOut(panel, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            }
        }
    }

    /**
     * Supplies the layout that every cached view id is looked up in.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_synthesis
    }

    /**
     * Shows a saving message, then does the merge and write on a new thread and returns to the
     * main thread to finish.
     */
    override fun saveImage() {
        super.saveImage()
        showLoadingTask("正在保存")
        thread(block = object : Function0<Unit> {
            override operator fun invoke() {
                // Runs on the worker thread started by thread.
                saveBitmap()
            }

            private fun saveBitmap() {

                // The call to i() and the 1000 ms pause happen only when the image's filter type
                // differs from NONE; with no filter the bitmap is read at once.
                if ((findCachedView(ViewIds.magic_image) as MagicBaseView).filterType != f.f.a.k.b.c.b.NONE) {
                    (findCachedView(ViewIds.magic_image) as MagicImageView).i()
                    Thread.sleep(1000)
                }
                val pictureBitmap = (findCachedView(ViewIds.magic_image) as MagicImageView).bitmap
                // The picture bitmap and a bitmap taken from the iv_background view are passed to
                // combineBitmap in that order.
                val res = BitmapUtils.combineBitmap(pictureBitmap,
                    BitmapUtils.getBitmapFromView(findCachedView(ViewIds.iv_background) as ImageView))
                // Written as PNG with this activity as the context.
                BitmapUtils.savePng(this@SynthesisActivity, res)
                // A fixed 500 ms pause after the write, before the UI callback.
                Thread.sleep(500)
                // The UI work is posted back to the main thread, because the toast, the event post
                // and finish follow the write.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        hideProgress()
                        Toast.makeText(this@SynthesisActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                        // Posts RefreshWorksEvent so EventBus subscribers can reload their lists
                        // before this screen finishes.
                        EventBus.getDefault().post(RefreshWorksEvent())
                        finish()
                    }
                })
            }
        })
    }

    /**
     * Defers the permission request through the top bar's post instead of asking at once.
     */
    override fun requestStoragePermission() {
        super.requestStoragePermission()
        (findCachedView(ViewIds.topBar) as QMUITopBarLayout).post(Runnable {
            requestPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        })
    }

    /**
     * Builds the top bar, reads the starting picture, registers the picker and wires the four
     * panels.
     */
    override fun init() {
        (findCachedView(ViewIds.topBar) as QMUITopBarLayout).setTitle("合成编辑")
        (findCachedView(ViewIds.topBar) as QMUITopBarLayout).addLeftImageButton(R.mipmap.icon_back2,
            R.id.top_bar_left_image).setOnClickListener {
            // Routes the top-bar back button through the same panel-closing logic as the system
            // back key.
            onBackPressed()
        }
        (findCachedView(ViewIds.topBar) as QMUITopBarLayout).addRightImageButton(R.mipmap.ic_save,
            R.id.top_bar_right_image).setOnClickListener {
            // With directSave on, the flow starts from the storage permission request; otherwise
            // beforeSave starts it.
            when (AppConfig.directSave) {
                true -> {
                    requestStoragePermission()
                }
                else -> {
                    beforeSave()
                }
            }
        }

        // A missing "Picture" extra finishes the screen and returns before anything else is set
        // up.
        val picture = intent.getStringExtra("Picture") ?: return finish()
        (findCachedView(ViewIds.magic_image) as MagicImageView).setZOrderOnTop(false)
        // Set before loadPicture, which reads mPicture when its posted load runs.
        mPicture = picture
        // The first load shows a loading message and does not load a background.
        loadPicture(true)

        // Attached to iv_background; loadBackground relies on this field, which is set here before
        // any background can be picked.
        bgTouchListener = com.zero.magicshow.widget.a(findCachedView(ViewIds.iv_background) as ImageView)
        // 请求码 1：图片，2：背景
        pickerPicture = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                // Results are acted on only when isPicker is true; other request codes are
                // ignored.
                when (result.requestCode) {
                    1 -> {
                        // Replaces the picture and reloads it with a loading message; selectedPath
                        // is left as it is.
                        mPicture = result.firstPath
                        loadPicture(true)
                    }
                    2 -> {
                        // Replaces the background path and loads it with a loading message.
                        selectedPath = result.firstPath
                        loadBackground(true)
                    }
                }
            }
        }
        // The setup calls create the adapters and click listeners; by the time they run,
        // pickerPicture and bgTouchListener already exist.
        setupBackgroundControls()
        setupAlphaControls()
        setupPatternControls()
        setupFilterControls()
        // The banner goes into the fl_banner container.
        showBanner(findCachedView(ViewIds.fl_banner) as FrameLayout)
    }

    /**
     * Returns the view for an id, looking it up once and then serving it from viewCache.
     */
    fun findCachedView(viewId: Int): View? {
        // The map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry, either never stored or stored after a failed lookup, triggers findViewById
        // again.
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            // Can be null if the id is not in the layout, and the callers' as casts would then
            // throw.
            cachedView = findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        // Nullable by signature; every caller in this class casts the result with as.
        return cachedView
    }
}
