/*
 * Edits a single particle effect on the draft video. A ParticleView overlay is added to the host's
 * zoom container, and the user places, resizes, mirrors and paints the particle area on it. A seek
 * bar and child menu fragments adjust speed, size, density and tone. Each edit is written into
 * viewModel.draft.particleInfo and then pushed to the host's VirtualVideo through
 * updateParticleInVideo. The activity-scoped ParticleViewModel keeps the last adjustment values,
 * the outline points from segmentation and a download retry count. When the draft has no particle,
 * a segmented snapshot of the scene supplies default points before a default particle is applied.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.effect.listener.SegmentCallback
import app.effect.manager.FaceEffectManager
import com.lannovo.download.DownloadHelper
import com.alvaza.VirtualVideo
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.apply.ParticleConfigCache
import com.dalrivio.veflow.bean.config.ParticleMenuConfig
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.bean.info.MenuInfo
import com.dalrivio.veflow.bean.info.ParticleUndo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.ui.fragment.particle.AdjustMenuFragment
import com.dalrivio.veflow.ui.fragment.particle.ListFragment
import com.dalrivio.veflow.viewmodel.ParticleViewModel
import com.dalrivio.veflow.widget.MenuTextView
import com.dalrivio.veflow.widget.ParticleView
import com.dalrivio.veflow.widget.ZoomLayout
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Host services (container, playback, virtualVideo) come through listener, and all draft state
 * comes through viewModel.draft.
 */
class ParticleFragment : BaseFlowFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ParticleFragment = ParticleFragment()
    }

    /**
     * Activity-scoped, so its values outlive this fragment's view. As assigned in initViews and
     * onSure, offsetX holds speed, offsetY size, scaleX density and scaleY tone, and applyParticle
     * uses them as defaults for a first particle.
     */
    private val particleViewModel by lazy {
        ViewModelProvider(requireActivity())[ParticleViewModel::class.java]
    }

    /**
     * Created in code rather than inflated, and added to the host container, so onDestroyView has
     * to remove it again.
     */
    private lateinit var particleView: ParticleView

    /**
     * menuMove's selected state decides whether hideMenuFragment brings the overlay back in SIZE
     * mode; menuDistributed shows density as a percent.
     */
    private lateinit var menuMove: MenuTextView
    private lateinit var menuParticle: MenuTextView
    private lateinit var menuDistributed: MenuTextView

    /**
     * Shared bar whose meaning depends on menuFragment: the selected property of an open
     * AdjustMenuFragment, otherwise density.
     */
    private lateinit var seekBar: SeekBarExtView
    /**
     * Revoke and undo buttons, shown only while an ADD or DELETE area mode is active.
     */
    private lateinit var revokeUndoLayout: LinearLayout

    /**
     * Child fragment shown in the menuFragment frame; it is set right after showMenuFragment and
     * cleared to null by hideMenuFragment.
     */
    private var menuFragment: BaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_particle
    }

    /**
     * Serves as the back and confirm handler. With a child menu open it closes only that menu;
     * otherwise it saves the draft and tells the host to cancel. It returns 0 on both paths.
     */
    override fun getOptionalLayoutId(): Int {
        if (requireView().findViewById<FrameLayout>(R.id.menuFragment).visibility == View.VISIBLE) {
            hideMenuFragment()
            return 0
        }
        viewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * The host container outlives this view, so the overlay must be detached here; Glide's memory
     * cache is also cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener?.container?.removeView(particleView)
        com.bumptech.glide.Glide.get(requireActivity()).clearMemory()
    }

    /**
     * Order matters: the overlay and widgets must exist before the draft is read, because the
     * branch below writes to menuDistributed and seekBar.
     */
    override fun initViews() {
        initParticleView()
        initView()
        initMenus()

        // While loading, the button shows pause and the overlay is hidden; afterwards the overlay
        // shows only if the draft has a particle.
        viewModel.loading.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
            particleView.visibility = if (!it && viewModel.draft.particleInfo != null) View.VISIBLE else View.GONE
        }

        val particleInfo = viewModel.draft.particleInfo

        // Restores an existing particle: overlay geometry comes from the draft, and the four
        // adjustment values are copied into the shared view model.
        if (particleInfo != null) {
            particleView.setInitValue(
                particleInfo.particle.distance,
                particleInfo.particle.gravityOrCenterPoint,
                particleInfo.sourceList
            )
            particleView.visibility = View.VISIBLE

            particleViewModel.apply {
                offsetX = particleInfo.particle.speed
                offsetY = particleInfo.particle.size
                scaleX = particleInfo.particle.density
                scaleY = particleInfo.particle.tone
            }

            // Density 0..1 shown as a percent: for example, density 0.5 gives the label "50" and
            // seek bar progress 50.
            menuDistributed.setValue((particleViewModel.scaleX * 100).toInt().toString())
            seekBar.progress = (particleViewModel.scaleX * 100).toInt()
            seekBar.visibility = View.VISIBLE
            // Posted so it runs after this initialization pass, replacing the default none icon
            // that initMenus has already set.
            menuParticle.post {
                requireView().findViewById<MenuTextView>(R.id.menuParticle)
                    .setIcon(particleInfo.markCover)
            }
        } else {
            // With no particle, the label defaults to 50, and the segmentation flow starts; that
            // flow ends by adding a default particle.
            menuDistributed.setValue("50")
            requestSnapshotUpload()
        }
    }

    /**
     * The overlay fills the container and becomes its intercept listener, so the container asks
     * the overlay whether to intercept each motion event.
     */
    private fun initParticleView() {
        particleView = ParticleView(requireContext())
        particleView.layoutParams = LinearLayout.LayoutParams(-1, -1)

        val container = listener?.container
        container?.let {
            container.addView(particleView)
            container.setInterceptListener(object : ZoomLayout.OnInterceptListener {
                override fun isIntercept(ev: MotionEvent): Boolean {
                    return particleView.isIntercept(ev)
                }
            })
        }
        // Stays hidden until a particle exists and loading has finished.
        particleView.visibility = View.GONE
        // Runs after each overlay operation. It refreshes the enabled state of revoke and undo,
        // copies the overlay geometry back into the draft particle and rebuilds the video
        // particle.
        particleView.dataLiveData.observe(viewLifecycleOwner, object : Observer<ParticleView.OperationMode> {
            override fun onChanged(mode: ParticleView.OperationMode?) {
                requireView().findViewById<ImageView>(R.id.btnRevoke).apply {
                    isEnabled = particleView.isRevoke()
                }
                requireView().findViewById<ImageView>(R.id.btnUndo).apply {
                    isEnabled = particleView.isUndo()
                }
                // SIZE changes only the center point and radius; every other mode also replaces
                // the draft's source entries and point list.
                if (mode == ParticleView.OperationMode.SIZE) {
                    viewModel.draft.particleInfo?.apply {
                        particle.gravityOrCenterPoint = particleView.centerPointF
                        particle.distance = particleView.getRadius()
                    }

                    updateParticleInVideo()
                } else {
                    viewModel.draft.particleInfo?.apply {
                        // Clearing and then adding keeps the draft's own list object while making
                        // its contents match the overlay's current entries.
                        sourceList.clear()
                        sourceList.addAll(particleView.sourceList)
                        particle.pointList = particleView.pointFList
                        particle.distance = particleView.getRadius()
                    }

                    // MIRROR also moves the center point, so it is copied as in SIZE mode.
                    if (mode == ParticleView.OperationMode.MIRROR) {
                        viewModel.draft.particleInfo?.apply {
                            particle.gravityOrCenterPoint = particleView.centerPointF
                            particle.distance = particleView.getRadius()
                        }
                    }

                    updateParticleInVideo()
                }
            }
        })
    }

    /**
     * The confirm button goes through the same path as back, and the play button toggles host
     * playback.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_particle)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener { getOptionalLayoutId() }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }

        seekBar = requireView().findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags change values, so the progress that hideMenuFragment and
            // onMenuChanged set in code is ignored here.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // progress is normalized to 0..1: for example, progress 35 with max 100 gives
                    // 0.35, shown as "35".
                    viewModel.draft.particleInfo?.let { particleInfo ->
                        val progressValue = progress.toFloat() / seekBar.max
                        // With an AdjustMenuFragment open, the bar edits that fragment's selected
                        // property. With any other menu, or none, it edits density and mirrors it
                        // into particleViewModel.scaleX.
                        menuFragment?.apply {
                            if (this is AdjustMenuFragment) {
                                when (menu) {
                                    AdjustMenuFragment.Menu.SPEED -> particleInfo.particle.speed = progressValue
                                    AdjustMenuFragment.Menu.SIZE -> particleInfo.particle.size = progressValue
                                    AdjustMenuFragment.Menu.DENSITY -> particleInfo.particle.density = progressValue
                                    AdjustMenuFragment.Menu.TONE -> particleInfo.particle.tone = progressValue
                                    else -> {
                                    }
                                }
                                setMenuValue(menu, (progressValue * 100).toInt().toString())
                                updateParticleInVideo()
                            } else {
                                particleInfo.particle.density = progressValue
                                particleViewModel.scaleX = progressValue
                                menuDistributed.setValue((particleViewModel.scaleX * 100).toInt().toString())
                                updateParticleInVideo()
                            }
                        } ?: run {
                            particleInfo.particle.density = progressValue
                            particleViewModel.scaleX = progressValue
                            menuDistributed.setValue((particleViewModel.scaleX * 100).toInt().toString())
                            updateParticleInVideo()
                        }
                    }
                }
            }

            // The undo is built once when the drag begins, before any value changes;
            // createParticleUndo may return null, which is passed on as is.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val undo = createParticleUndo(getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_menu_particle))
                viewModel.recordAndSave(undo)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        revokeUndoLayout = requireView().findViewById(R.id.llRevokeUndo)
        // Both buttons work on the overlay's own history; the dataLiveData observer then syncs the
        // draft and the video.
        requireView().findViewById<ImageView>(R.id.btnRevoke).setOnClickListener { particleView.revoke() }
        requireView().findViewById<ImageView>(R.id.btnUndo).setOnClickListener { particleView.undo() }
    }

    /**
     * menuMove starts selected, so by default closing a menu brings the overlay back in SIZE mode.
     */
    private fun initMenus() {
        menuMove = requireView().findViewById(R.id.menuMove)
        menuMove.apply {
            setSelect(true)
            setOnClickListener {
                // Toggling requires a particle; hasParticle(true) shows a toast when there is
                // none.
                if (hasParticle(true)) {
                    menuMove.setSelect(!menuMove.isSelected)
                    if (menuMove.isSelected) {
                        particleView.operationMode = ParticleView.OperationMode.SIZE
                        particleView.visibility = View.VISIBLE
                    } else {
                        particleView.visibility = View.GONE
                    }
                }
            }
        }

        menuParticle = requireView().findViewById<MenuTextView>(R.id.menuParticle)
        // Looks up the same view that menuParticle already holds.
        requireView().findViewById<MenuTextView>(R.id.menuParticle).setOnClickListener { showListFragment() }
        menuParticle.setIcon(iconRes = R.drawable.flow_ic_none)

        menuDistributed = requireView().findViewById(R.id.menuDistributed)
        requireView().findViewById<MenuTextView>(R.id.menuDistributed).setOnClickListener {
            // false opens the speed, size, density and tone menu; menuErase passes true to open
            // the same fragment in erase mode.
            showAdjustMenuFragment(false)
        }

        requireView().findViewById<MenuTextView>(R.id.menuFlip).setOnClickListener {
            particleView.mirrorHorizontal()
        }

        requireView().findViewById<MenuTextView>(R.id.menuErase).setOnClickListener {
            showAdjustMenuFragment(true)
        }
    }

    /**
     * commitAllowingStateLoss commits even after state has been saved. The transaction runs
     * asynchronously, while the frame is made visible at once.
     */
    private fun showMenuFragment(fragment: BaseFragment) {
        childFragmentManager.beginTransaction()
            .replace(
                R.id.menuFragment,
                fragment
            )
            .commitAllowingStateLoss()
        requireView().findViewById<FrameLayout>(R.id.menuFragment).visibility = View.VISIBLE
    }

    /**
     * Resets the editor to its base state: the seek bar shows density again, the area buttons are
     * hidden and the overlay follows menuMove. For example, scaleX 0.5 with max 100 sets progress
     * 50.
     */
    private fun hideMenuFragment() {
        requireView().findViewById<FrameLayout>(R.id.menuFragment).visibility = View.GONE
        // INVISIBLE rather than GONE keeps the bar's space in the layout when there is no
        // particle.
        seekBar.visibility = if (hasParticle(false)) View.VISIBLE else View.INVISIBLE
        seekBar.progress = (particleViewModel.scaleX * seekBar.max).toInt()
        revokeUndoLayout.visibility = View.GONE
        if (menuMove.isSelected) {
            particleView.visibility = View.VISIBLE
            particleView.operationMode = ParticleView.OperationMode.SIZE
        } else {
            particleView.visibility = View.GONE
        }
        menuFragment = null
    }

    /**
     * Playback pauses first; without a particle nothing opens beyond the toast.
     */
    private fun showAdjustMenuFragment(isErase: Boolean) {
        listener?.pausePlayback()
        if (hasParticle(true)) {
            AdjustMenuFragment.create().apply {
                listener = (object : AdjustMenuFragment.Listener {

                    // Labels are percents of the draft values; with no particle, speed, size and
                    // density read 100 and tone reads 0 and is disabled.
                    override fun getConfig(): ParticleMenuConfig {
                        var tone = 0
                        var toneEnabled = false
                        var density = 100
                        var speed = 100
                        var size = 100
                        viewModel.draft.particleInfo?.apply {
                            speed = (this.particle.speed * 100).toInt()
                            size = (this.particle.size * 100).toInt()
                            density = (this.particle.density * 100).toInt()
                            tone = (this.particle.tone * 100).toInt()
                            toneEnabled = this.isTone
                        }
                        return ParticleMenuConfig(
                            isErase,
                            MenuInfo(getString(R.string.flow_speed), speed.toString()),
                            MenuInfo(getString(R.string.flow_size), size.toString()),
                            MenuInfo(getString(R.string.flow_density), density.toString()),
                            MenuInfo(getString(R.string.flow_tone), tone.toString(), toneEnabled)
                        )
                    }

                    // Switching property moves the bar to that property's stored value, for
                    // example size 0.8 with max 100 gives progress 80. The overlay is also set
                    // back to SIZE mode.
                    override fun onMenuChanged(menu: AdjustMenuFragment.Menu) {
                        viewModel.draft.particleInfo?.let { particleInfo ->
                            val max = seekBar.max.toFloat()
                            seekBar.progress = when (menu) {
                                AdjustMenuFragment.Menu.SPEED -> (particleInfo.particle.speed * max).toInt()
                                AdjustMenuFragment.Menu.SIZE -> (particleInfo.particle.size * max).toInt()
                                AdjustMenuFragment.Menu.DENSITY -> (particleInfo.particle.density * max).toInt()
                                AdjustMenuFragment.Menu.TONE -> (particleInfo.particle.tone * max).toInt()
                            }
                        }
                        particleView.operationMode = ParticleView.OperationMode.SIZE
                        seekBar.visibility = View.VISIBLE
                        revokeUndoLayout.visibility = View.GONE
                    }

                    // Confirming the adjustment menu makes the edited values the shared defaults
                    // for later particles. In erase mode the stored values stay as they are.
                    override fun onSure() {
                        hideMenuFragment()
                        if (!isErase) {
                            viewModel.draft.particleInfo?.let { particleInfo ->
                                particleViewModel.offsetX = particleInfo.particle.speed
                                particleViewModel.offsetY = particleInfo.particle.size
                                particleViewModel.scaleX = particleInfo.particle.density
                                particleViewModel.scaleY = particleInfo.particle.tone
                                menuDistributed.setValue((particleViewModel.scaleX * 100).toInt().toString())
                            }
                        }
                    }

                    // true selects ADD painting and false selects DELETE; the seek bar gives way
                    // to the revoke and undo buttons.
                    override fun onAreaChanged(newState: Boolean) {
                        particleView.operationMode =
                            if (newState) ParticleView.OperationMode.ADD else ParticleView.OperationMode.DELETE
                        seekBar.visibility = View.INVISIBLE
                        revokeUndoLayout.visibility = View.VISIBLE
                    }
                })
                showMenuFragment(this)
                menuFragment = this
            }
        }
    }

    /**
     * The list reads the current particle, and each choice goes straight through applyParticle, so
     * the draft changes before the list is confirmed.
     */
    private fun showListFragment() {
        listener?.pausePlayback()
        ListFragment.createInstance().apply {
            setListener(object : ListFragment.SelectionListener {
                override fun getSelected(): ParticleInfo? {
                    return viewModel.draft.particleInfo
                }

                override fun setSelected(info: ParticleInfo?) {
                    applyParticle(info)
                }

                override fun onSure() {
                    hideMenuFragment()
                }
            })
            showMenuFragment(this)
            menuFragment = this
        }
    }

    /**
     * Adds, replaces or removes the draft particle. A downloaded resource gets its config and
     * inherits values and area from the current particle, or from the shared defaults and the
     * overlay when there is none, and is then pushed to the video. null removes the particle.
     * Every path seeks to 0, updates the icon and calls recordAndSave.
     */
    private fun applyParticle(particleInfo: ParticleInfo?) {
        val draft = viewModel.draft
        var undo: ParticleUndo? = null
        if (particleInfo != null) {
            // A resource that is not valid on disk is refused with a toast, and undo stays null.
            if (CachePathManager.isValid(particleInfo.localPath)) {
                // Replacing removes the old particle from the video while draft.particleInfo still
                // points at it.
                val name = if (draft.particleInfo == null) {
                    getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_particle)
                } else {
                    deleteParticleFromVideo()
                    getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_particle)
                }
                // Built before draft.particleInfo is reassigned, so it copies the previous
                // particle, or an empty list when there was none.
                undo = createParticleUndo(name)

                // A missing config only shows a toast; the particle is still applied, with a null
                // config.
                val config = ParticleConfigCache.getConfig(particleInfo.localPath)
                if (config == null) {
                    showToast(getString(R.string.flow_resource))
                }
                val particle = particleInfo.particle

                // The config is resolved against the media path of the draft's media object, which
                // may be null.
                particle.config = if (config != null) {
                    config.getParticleConfig(viewModel.draft.mediaInfo.mediaObject?.mediaPath)
                } else null

                // When a particle exists, the new one keeps its values and area, so only the
                // resource changes. The elvis branch runs only when there is no current particle.
                draft.particleInfo?.particle?.apply {
                    particle.speed = speed
                    particle.size = size
                    particle.density = density
                    particle.tone = tone
                    particle.pointList = pointList
                    particle.distance = distance
                    particle.gravityOrCenterPoint = gravityOrCenterPoint
                } ?: apply {
                    particle.speed = particleViewModel.offsetX
                    particle.size = particleViewModel.offsetY
                    particle.density = particleViewModel.scaleX
                    particle.tone = particleViewModel.scaleY
                    particle.distance = particleView.getRadius()
                    particle.gravityOrCenterPoint = particleView.centerPointF
                    // The default area comes from the outline points collected by
                    // requestSnapshotUpload, shaped by the overlay's defaultRegion.
                    particle.pointList = particleView.defaultRegion(particleViewModel.getPoints().toMutableList())
                }
                particleInfo.sourceList.addAll(particleView.sourceList)
                draft.particleInfo = particleInfo
                updateParticleInVideo()
                particleView.visibility = View.VISIBLE
                seekBar.visibility = View.VISIBLE
            } else {
                showToast(getString(R.string.flow_not_download))
            }
        } else {
            // Undo and removal from the video happen only when a particle existed; the draft is
            // cleared in both cases.
            if (draft.particleInfo != null) {
                undo = createParticleUndo(getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_particle))

                deleteParticleFromVideo()
            }
            draft.particleInfo = null
            particleView.visibility = View.GONE
            seekBar.visibility = View.INVISIBLE
        }
        // The preview is sought to 0 after every apply or removal, including a refused resource.
        listener?.virtualVideoView?.seekTo(0f)
        // With no particle, markCover is null, and the none drawable is passed alongside it.
        menuParticle.setIcon(
            icon = particleInfo?.markCover,
            iconRes = R.drawable.flow_ic_none,
        )

        viewModel.recordAndSave(undo)
    }

    /**
     * Must run while draft.particleInfo still holds the particle being removed.
     */
    private fun deleteParticleFromVideo() {
        listener?.virtualVideo?.apply {
            this.deleteParticle(viewModel.draft.particleInfo?.getParticle())
        }
    }

    /**
     * The particle is rebuilt for the draft's duration; with no particle, null is passed to
     * updateParticle.
     */
    private fun updateParticleInVideo() {
        val draft = viewModel.draft
        listener?.virtualVideo?.apply {
            this.updateParticle(draft.particleInfo?.getParticle(draft.duration))
        }
    }

    /**
     * Callers that only decide visibility pass false, so no toast appears.
     */
    private fun hasParticle(showTip: Boolean): Boolean {
        val hasParticle = (viewModel.draft.particleInfo != null)
        if (showTip && !hasParticle) {
            // Fixed toast text, shown whenever showTip is true and no particle exists.
            showToast("请先选择粒子")
        }
        return hasParticle
    }

    /**
     * Returns an undo record only while isInitialized is false, and sets the flag here, so every
     * later call returns null. The record holds an onCopy of the current particle, or an empty
     * list.
     */
    private fun createParticleUndo(name: String): ParticleUndo? {
        if (!isInitialized) {
            val particles = mutableListOf<ParticleInfo>()
            viewModel.draft.particleInfo?.onCopy()?.let { particles.add(it) }

            isInitialized = true
            return ParticleUndo(
                name = name,
                particleList = particles
            )
        }
        return null
    }

    /**
     * Wraps a download in a cancelable loading dialog. Progress is shown with one decimal, for
     * example 0.456 shows "45.6 %". onComplete calls onSuccess only when both config and scene are
     * non-null; otherwise onError runs.
     */
    private fun startDownload(
        handler: DownloadHelper,
        onSuccess: (String, String) -> Unit,
        onError: () -> Unit
    ) {
        handler.download(context, object : DownloadHelper.DownloadListener {
            override fun onError() {
                dismissLoading()
                onError.invoke()
            }

            override fun onStart() {
                showLoading(getString(R.string.common_downloading), cancelable = true, outside = true)
            }

            override fun onProgress(progress: Float) {
                showLoading(String.format("%.1f %%", progress * 100), cancelable = true, outside = true)
            }

            override fun onComplete(config: String?, scene: String?) {
                dismissLoading()
                if (config == null || scene == null) {
                    onError.invoke()
                } else {
                    onSuccess(config, scene)
                }
            }
        })
    }

    /**
     * Runs only when the draft has no particle; if loadParticleInfo returns null, the draft stays
     * empty.
     */
    private fun addDefaultParticle() {
        if (viewModel.draft.particleInfo == null) {
            ParticleConfigCache.loadParticleInfo(requireContext())?.let {
                applyParticle(it)
            }
        }
    }

    /**
     * Skipped once the shared view model holds outline points, so segmentation runs at most until
     * it first succeeds. The snapshot renders on IO and segmentation starts on Main.
     */
    private fun requestSnapshotUpload() {
        if (particleViewModel.hasPoints()) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val source = captureSnapshot()
            // No scene or a failed snapshot ends the flow, and no default particle is added in
            // that case.
            if (source == null) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Every outcome except a started download releases the effect and then adds the
                // default particle.
                FaceEffectManager.processBitmap(source, 0, object : SegmentCallback {
                    override fun onPixels(rgba: ByteBuffer, width: Int, height: Int) {
                        FaceEffectManager.releaseEffect()
                    }

                    override fun onSuccess(bmp: Bitmap) {
                        // Only a result with enough content produces points; a temporary
                        // VirtualVideo converts the bitmap into points and is released right away.
                        if (MediaHelper.hasEnoughContent(bmp)) {
                            val virtualVideo = VirtualVideo()
                            particleViewModel.setPoints(virtualVideo.bitmapToPath(bmp, 0x7F))
                            virtualVideo.release()
                        }

                        FaceEffectManager.releaseEffect()

                        addDefaultParticle()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == -1) {
                            // Download the missing resources (limited attempts), then try again
                            if (particleViewModel.isBelowLimit()) {
                                particleViewModel.increment()
                                val handler = DownloadHelper()
                                handler.setShowProgress(true)
                                startDownload(handler, { _, _ ->
                                    requestSnapshotUpload()
                                }, {
                                    FaceEffectManager.releaseEffect()
                                    addDefaultParticle()
                                })
                                return
                            }
                            FaceEffectManager.releaseEffect()
                            addDefaultParticle()
                        } else {
                            FaceEffectManager.releaseEffect()
                            addDefaultParticle()
                        }
                    }
                })
            }
        }
    }

    /**
     * Renders the draft scene into a bitmap whose long side is 720 and whose shape follows the
     * canvas aspect ratio. For example, 1.78 gives 720×405, 0.5625 gives 405×720, and 1.0 goes to
     * the else branch, giving 720×720.
     */
    private fun captureSnapshot(): Bitmap? {
        val aspectRatio = CanvasSize.aspectRatio
        val scene = viewModel.draft.mediaInfo.scene
        val bitmap: Bitmap?
        if (scene != null) {
            var width = 720
            val height: Int
            if (aspectRatio > 1f) {
                height = (width / aspectRatio).toInt()
            } else {
                width = (720 * aspectRatio).toInt()
                height = 720
            }

            val virtualVideo = VirtualVideo()
            // A copy is used, so stretching its first media to the full frame leaves the draft
            // scene unchanged.
            val copy = scene.copy()
            val mediaObject = copy.allMedia[0]
            mediaObject.setShowRectF(RectF(0f, 0f, 1f, 1f))
            virtualVideo.addScene(copy)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // The VirtualVideo is released whether or not the snapshot succeeds; failure returns
            // null.
            if (virtualVideo.getSnapshot(requireContext(), 1f, bitmap, true)) {
                virtualVideo.release()

                return bitmap
            }
            virtualVideo.release()
        }

        return null
    }
}
