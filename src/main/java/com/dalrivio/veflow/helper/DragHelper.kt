/*
 * Coordinates one on-screen DragView and a floating text-input bar for whichever subtitle,
 * sticker, mosaic or collage item is being edited on the canvas. init wires the input views once.
 * A setXxxInfo call then stores the item, sets which DragView controls are enabled, and maps the
 * item's normalized showRectF (0..1) to canvas pixels through CanvasSize; snapToCenter adjusts
 * rects during a drag. Keyboard visibility is detected by a global layout listener that compares
 * the visible window frame with the root view height and then places the input bar above the
 * keyboard. Typed text is written back into the caption model unless isEnableTextWatcher is off,
 * and CaptionBroadcastReceiver refreshes sizes and the border when labels update.
 */
package com.dalrivio.veflow.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.InputUtls
import com.alvaza.models.internal.LabelStatusUpdatedIntent
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.AreaInfo
import com.dalrivio.veflow.ui.adapter.SubtitleTextAdapter
import com.dalrivio.veflow.widget.DragBorderLineView
import com.dalrivio.veflow.widget.DragView
import kotlin.math.abs
import kotlin.math.min

/**
 * The Activity and views sit in singleton fields; init overwrites them, while reset only clears
 * the item references and dragView, so the activity and views stay referenced until the next init.
 */
@SuppressLint("StaticFieldLeak")
object DragHelper {
    private var listener: KeyboardListener? = null
    private var activity: Activity? = null
    /**
     * Time of the last drag update on this axis that did not apply a snap; snapToCenter only
     * centers the rect while the current time is within 1300 ms of this value.
     */
    private var lastHorizontalSnapTime = 0L
    private var lastVerticalSnapTime = 0L

    /**
     * 可编辑布局.
     */
    private var inputLayout: View? = null
    private var contentView: View? = null
    private var inputEditText: EditText? = null
    /**
     * Whether the previous snapToCenter call found the center within the horizontal threshold,
     * used to vibrate only on entering the snap zone.
     */
    private var horizontalSnapped = false
    private var verticalSnapped = false
    private var borderLineView: DragBorderLineView? = null
    private var dragView: DragView? = null

    /**
     * 广播
     */
    var captionReceiver: CaptionBroadcastReceiver? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var subtitleAdapter: SubtitleTextAdapter? = null

    /**
     * 字幕.单例数据
     */
    private var subtitleInfo: SubtitleInfo? = null
    private var subtitleExtInfo: SubtitleExtInfo? = null
    private var stickerInfo: StickerInfo? = null
    private var mosaicInfo: MosaicInfo? = null
    private var collageInfo: CollageInfo? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Top edge in pixels of the visible window area, recorded when the keyboard appears; the input
     * bar is positioned upward from it.
     */
    private var keyboardTop: Int = 0
    /**
     * Snap distance of 5 dp, compared against the pixel distance between the DragView center and
     * the canvas center.
     */
    private val snapThresholdPx = CoreUtils.dpToPixel(5f)
    /**
     * Turned off around programmatic setText calls so that loading a caption into the EditText
     * does not write the same text back into the model.
     */
    private var isEnableTextWatcher = true
    /**
     * Height of a single-line EditText; the input bar grows from this in 18 dp steps per extra
     * line.
     */
    private val minHeight = MediaUtils.dpToPx(30f)
    /**
     * Backing list handed to SubtitleTextAdapter in init and refilled in place, so the adapter
     * always shows this exact list instance.
     */
    private val subtitleTextList = arrayListOf<String>()
    /**
     * True while the keyboard is considered hidden; removeGlobalLayoutListener resets it so the
     * next keyboard appearance is handled as a fresh show.
     */
    private var isHide = true

    /**
     * Recomputes the DragView frame from the current item's stored rect, for example after the
     * canvas size changes.
     */
    fun refreshDragView() {
        updateBorderRect()
    }

    /**
     * Runs on every global layout pass while the listener is attached, so the isHide flag makes
     * both branches act only on the transition between states.
     */
    private fun onGlobalLayoutChange() {
        val r = Rect()
        contentView?.getWindowVisibleDisplayFrame(r)

        val windowHeight = r.height()
        // Falls back to 1080 when contentView or its root is missing.
        val rootHeight = contentView?.rootView?.height ?: 1080
        // Example: with a root height of 2400 and a visible frame of 1500, heightDiff is 900,
        // which is treated as the keyboard showing, and keyboardTop becomes 1500.
        val heightDiff = rootHeight - windowHeight

        // 判断键盘是否显示（可见区域远小于总高度）
        if (heightDiff > 200) {
            if (isHide) {
                isHide = false
                keyboardTop = rootHeight - heightDiff
                inputLayout?.visibility = View.VISIBLE
                // Only a SubtitleExtInfo with several caption parts shows the horizontal part
                // list; for anything else the list stays hidden and the bar keeps its base height.
                if (subtitleExtInfo != null) {
                    if (subtitleExtInfo!!.captionExtObject.captionAll.isNotEmpty()) {
                        val selectedIndex = subtitleExtInfo!!.captionExtObject.index
                        recyclerView?.visibility = View.VISIBLE
                        dragView?.setOtherIndex(selectedIndex)
                        // The list is rebuilt from the model on each keyboard show, so edits made
                        // elsewhere while the keyboard was hidden are picked up.
                        subtitleTextList.clear()
                        subtitleExtInfo!!.captionExtObject.captionAll.forEach {
                            var subtitleText = it.textContent
                            if (TextUtils.isEmpty(subtitleText)) {
                                //若没有输出，则默认显示提示文字
                                subtitleText = it.hintContent
                            }
                            subtitleTextList.add(subtitleText)
                        }
                        subtitleAdapter?.setSelectedPosition(selectedIndex)
                    }
                } else {
                    recyclerView?.visibility = View.GONE
                }
                // Posts the height and position update, so it runs after this layout pass with the
                // new visibility of recyclerView already applied.
                updateLayoutForKeyboard()
                listener?.onKeyboardShown()
            }
        } else {
            // 键盘隐藏
            if (!isHide) {
                inputLayout?.visibility = View.GONE
                isHide = true
                recyclerView?.visibility = View.GONE
                listener?.onKeyboardHidden()
            }
        }
    }

    /**
     * Each item type follows the same round trip: its normalized rect is scaled by CanvasSize into
     * pixels, passed to DragView.setData, and for captions and stickers the pixel rect is divided
     * back and stored. The blocks run in a fixed order (subtitle, sticker, mosaic, subtitle ext,
     * collage), so when several items are set, setData is called once for each, in that order.
     */
    private fun updateBorderRect() {
        dragView?.apply {
            val orientationW = CanvasSize.width
            val orientationH = CanvasSize.height
            subtitleInfo?.let { info ->
                val captionExtObject = info.captionExtObject
                // The outlines of the other caption parts are shown only for a lite caption whose
                // dashed outline is not hidden; a null captionAll also hides them.
                if (captionExtObject.isCaptionLite && !info.mHideDashed) {
                    captionExtObject.captionAll?.let {
                        val arrayList = ArrayList<AreaInfo>()
                        it.forEach {
                            arrayList.add(
                                AreaInfo(
                                    it.showRect,
                                    it.angle
                                )
                            )
                        }
                        setOtherAreaList(arrayList)
                        setOtherShow(true)
                    } ?: setOtherShow(false)
                } else {
                    setOtherShow(false)
                }
                val showRectF = captionExtObject.showRectF
                // Example: a showRectF of (0.1, 0.2, 0.5, 0.4) on a 1000×500 canvas becomes the
                // pixel rect (100, 100, 500, 200).
                val rectF = RectF(
                    showRectF.left * orientationW, showRectF.top * orientationH,
                    showRectF.right * orientationW, showRectF.bottom * orientationH
                )

                setData(rectF, captionExtObject.rotateCaption)
                val rect = RectF(
                    rectF.left / orientationW, rectF.top / orientationH,
                    rectF.right / orientationW, rectF.bottom / orientationH
                )
                // Stores the rect after setData without the extra refresh that the second argument
                // controls.
                captionExtObject.refreshShowRectF(rect, false)
                captionExtObject.rotateCaption = captionExtObject.rotateCaption
            }

            stickerInfo?.let {
                val showRectF = it.showRectF

                val rectF = RectF(
                    showRectF.left * orientationW, showRectF.top * orientationH,
                    showRectF.right * orientationW, showRectF.bottom * orientationH
                )

                setData(rectF, it.angle)
                // Writes the normalized values back into the sticker's own RectF instance rather
                // than allocating a new one.
                showRectF.set(
                    rectF.left / orientationW, rectF.top / orientationH,
                    rectF.right / orientationW, rectF.bottom / orientationH
                )
            }

            mosaicInfo?.let {
                val showRectF = it.getShowRectF()

                val rectF = RectF(
                    showRectF.left * orientationW, showRectF.top * orientationH,
                    showRectF.right * orientationW, showRectF.bottom * orientationH
                )

                // Mosaics are always placed unrotated, matching setMosaicInfo, which disables
                // angle control.
                setData(rectF, 0f)
            }

            subtitleExtInfo?.let { info ->
                val captionExtObject = info.captionExtObject
                // Unlike the subtitleInfo branch, this one does not check mHideDashed, so a lite
                // caption always shows its other part outlines.
                if (captionExtObject.isCaptionLite) {
                    captionExtObject.captionAll?.let {
                        val arrayList = ArrayList<AreaInfo>()
                        it.forEach {
                            arrayList.add(
                                AreaInfo(
                                    it.showRect,
                                    it.angle
                                )
                            )
                        }
                        setOtherAreaList(arrayList)
                        setOtherShow(true)
                    } ?: setOtherShow(false)
                } else {
                    setOtherShow(false)
                }
                val showRectF = captionExtObject.showRectF
                val rectF = RectF(
                    showRectF.left * orientationW, showRectF.top * orientationH,
                    showRectF.right * orientationW, showRectF.bottom * orientationH
                )
                setData(rectF, captionExtObject.rotateCaption)

                val rect = RectF(
                    rectF.left / orientationW, rectF.top / orientationH,
                    rectF.right / orientationW, rectF.bottom / orientationH
                )
                captionExtObject.refreshShowRectF(rect, false)
                captionExtObject.rotateCaption = captionExtObject.rotateCaption
            }

            collageInfo?.let {
                var showRectF = it.mediaObject.showRectF
                // A collage with no placement yet is given the full canvas (0,0)-(1,1) and
                // refreshed before the frame is drawn.
                if (showRectF.isEmpty) {
                    showRectF = RectF(0f, 0f, 1f, 1f)
                    it.mediaObject.showRectF = showRectF
                    it.mediaObject.refresh()
                }
                val rectF = RectF(
                    showRectF.left * orientationW, showRectF.top * orientationH,
                    showRectF.right * orientationW, showRectF.bottom * orientationH
                )
                // The media angle is negated before being passed to the DragView, so the two use
                // opposite rotation directions.
                setData(rectF, -it.mediaObject.showAngle.toFloat())
            }
        }
    }

    /**
     * Any previous receiver is dropped first. A new one is registered only for captions that are
     * not auto-sized, and if both caption kinds are set, the second block replaces the receiver
     * created by the first.
     */
    private fun initCaptionReceiver() {
        subtitleInfo?.let {
            unregisteredCaptionReceiver()
            if (!it.captionExtObject.isAutoSize) {
                captionReceiver = CaptionBroadcastReceiver().apply {
                    handleTag(it.captionExtObject.registered(this))
                }
            }
        }
        subtitleExtInfo?.let {
            unregisteredCaptionReceiver()
            if (!it.captionExtObject.isAutoSize) {
                captionReceiver = CaptionBroadcastReceiver().apply {
                    handleTag(it.captionExtObject.registered(this))
                }
            }
        }
    }

    /**
     * Besides hiding the bar and keyboard, it detaches the layout listener, sends a local
     * "action_input" broadcast and calls onKeyboardHidden directly, because the layout listener is
     * already removed and will not report the hide.
     */
    private fun hideInput() {
        inputLayout?.visibility = View.GONE
        InputUtls.hideKeyboard(inputEditText)
        removeGlobalLayoutListener()
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent("action_input"))
        }
        listener?.onKeyboardHidden()
    }

    /**
     * Same as hideInput but does not notify the keyboard listener.
     */
    private fun hideKeyboard() {
        inputLayout?.visibility = View.GONE
        InputUtls.hideKeyboard(inputEditText)
        removeGlobalLayoutListener()
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent("action_input"))
        }
    }

    private fun updateLayoutForKeyboard() {
        inputEditText?.post(action)
    }

    /**
     * Only acts while the bar is hidden. The layout listener is attached before the keyboard is
     * requested so that the resulting layout change is caught and the bar is shown at the right
     * position.
     */
    fun showKeyboard() {
        inputLayout?.apply {
            if (visibility == View.GONE) {
                addOnGlobalLayoutListener()
                InputUtls.showInput(inputEditText)
            }
        }
    }

    /**
     * Unregisters from both caption models, since either may have been the one that registered the
     * receiver.
     */
    fun unregisteredCaptionReceiver() {
        captionReceiver?.let {
            subtitleInfo?.captionExtObject?.unRegistered(it)
            subtitleExtInfo?.captionExtObject?.unRegistered(it)
        }
        captionReceiver = null
    }

    fun resetBorderLines() {
        horizontalSnapped = false
        verticalSnapped = false
        borderLineView?.drawHorLine(false)
        borderLineView?.drawVerLine(false)
    }

    /**
     * Takes a normalized rect and returns the same instance, possibly centered on one or both
     * axes. The test uses the DragView's pixel center against half the canvas size. A snap is
     * applied only while the time since the last non-snapping call is under 1300 ms. While the
     * center moves toward the middle, that time keeps being refreshed, so entering the zone snaps
     * immediately. After staying 1300 ms in the zone, one call skips the snap and restarts the
     * timer. The guide line follows the threshold test alone.
     */
    fun snapToCenter(showRectF: RectF): RectF {
        val outputWidth = CanvasSize.width
        val outputHeight = CanvasSize.height
        borderLineView?.apply {
            dragView?.let {
                val centerPoint = it.center
                val horizontalCenter = outputWidth / 2f
                val horizontalDiff = abs(centerPoint.x - horizontalCenter)
                val shouldSnapHorizontal = horizontalDiff < snapThresholdPx
                val currentTime = System.currentTimeMillis()
                if (shouldSnapHorizontal && currentTime - lastHorizontalSnapTime < 1300) {
                    // Example: a rect 0.4 wide becomes left (1 - 0.4) / 2 = 0.3 and right 0.7,
                    // keeping its width and vertical position.
                    showRectF.set(
                        (1f - showRectF.width()) / 2.0f, showRectF.top, (1f + showRectF.width()) / 2.0f, showRectF.bottom
                    )
                    // Pushes the centered rect back to the DragView in pixels so the on-screen
                    // frame matches the returned rect.
                    it.setMoveShowRect(
                        showRectF.left * outputWidth, showRectF.top * outputHeight,
                        showRectF.right * outputWidth, showRectF.bottom * outputHeight
                    )
                } else {
                    lastHorizontalSnapTime = currentTime
                }
                drawHorLine(shouldSnapHorizontal)

                val verticalCenter = outputHeight / 2f
                val verticalDiff = abs(centerPoint.y - verticalCenter)
                val shouldSnapVertical = verticalDiff < snapThresholdPx
                val verticalTime = System.currentTimeMillis()
                if (shouldSnapVertical && verticalTime - lastVerticalSnapTime < 1300) {
                    showRectF.set(
                        showRectF.left, (1f - showRectF.height()) / 2.0f, showRectF.right, (1f + showRectF.height()) / 2.0f
                    )
                    it.setMoveShowRect(
                        showRectF.left * outputWidth, showRectF.top * outputHeight,
                        showRectF.right * outputWidth, showRectF.bottom * outputHeight
                    )
                } else {
                    lastVerticalSnapTime = verticalTime
                }
                drawVerLine(shouldSnapVertical)

                //刚吸附到中心时振动提示
                if ((shouldSnapHorizontal && !horizontalSnapped) || (shouldSnapVertical && !verticalSnapped)) {
                    vibrate()
                }
                horizontalSnapped = shouldSnapHorizontal
                verticalSnapped = shouldSnapVertical
            }
        }

        return showRectF
    }

    /**
     * A 40 ms one-shot pulse, using VibrationEffect on API 26 and later and the older
     * duration-only call before that.
     */
    private fun vibrate() {
        activity?.apply {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE)
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    (vibrator as Vibrator).vibrate(
                        VibrationEffect.createOneShot(
                            40,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    (vibrator as Vibrator).vibrate(40)
                }
            }
        }
    }

    /**
     * Removes any existing registration first, so repeated calls never leave two listeners on the
     * tree.
     */
    private fun addOnGlobalLayoutListener() {
        removeGlobalLayoutListener()
        globalLayoutListener = globalListener
        contentView?.apply {
            viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    private fun removeGlobalLayoutListener() {
        isHide = true
        globalLayoutListener?.apply {
            if (contentView != null && contentView!!.viewTreeObserver != null) {
                contentView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        globalLayoutListener = null
    }

    /**
     * Returns a fresh receiver when either caption model is set, after unregistering the old one;
     * with neither set, it returns the current receiver unchanged, which may be null.
     */
    fun createCaptionReceiver(): BroadcastReceiver? {
        if (subtitleInfo != null) {
            captionReceiver?.let {
                unregisteredCaptionReceiver()
            }
            captionReceiver = CaptionBroadcastReceiver()
        }
        if (subtitleExtInfo != null) {
            captionReceiver?.let {
                unregisteredCaptionReceiver()
            }
            captionReceiver = CaptionBroadcastReceiver()
        }
        return captionReceiver
    }

    /**
     * Clears the edited item and the DragView reference and detaches listeners, but leaves the
     * input views, adapter list and keyboard listener in place.
     */
    fun reset() {
        removeGlobalLayoutListener()
        unregisteredCaptionReceiver()
        subtitleInfo = null
        stickerInfo = null
        mosaicInfo = null
        subtitleExtInfo = null
        collageInfo = null
        dragView = null
    }

    /**
     * Must run before the edit and show methods, since they reach the views only through the
     * fields assigned here; until then those calls are no-ops.
     */
    fun init(activity: Activity, root: View) {
        this.activity = activity
        contentView = activity.findViewById(android.R.id.content)
        root.findViewById<ImageView>(R.id.ivClear).setOnClickListener(clickListener)
        root.findViewById<ImageView>(R.id.btnHide).setOnClickListener(hideClickListener)
        inputLayout = root.findViewById(R.id.llInput)
        inputEditText = root.findViewById(R.id.editInput)
        inputEditText?.addTextChangedListener(watcher)
        subtitleAdapter = SubtitleTextAdapter(subtitleTextList)
        recyclerView = root.findViewById(R.id.recycler)
        recyclerView?.apply {
            // Sets up the part list with the adapter created just above; this relies on the
            // adapter being non-null at this point.
            initLinear(subtitleAdapter!!, activity, 0)
        }

        // Tapping a part makes it the current caption part and loads its text into the EditText
        // with the watcher disabled, so switching parts does not overwrite the newly selected
        // part's text.
        subtitleAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                subtitleExtInfo?.let { info ->
                    info.captionExtObject.index = position
                    subtitleAdapter?.setSelectedPosition(position)
                    dragView?.setOtherIndex(position)
                    isEnableTextWatcher = false
                    val text = info.captionExtObject.text
                    inputEditText?.setText(text)
                    if (!TextUtils.isEmpty(text)) {
                        // Moves the cursor to the end; it is skipped for empty text.
                        inputEditText?.setSelection(text.length)
                    }
                    isEnableTextWatcher = true
                    info.captionExtObject.captionItem.apply {
                        inputEditText?.hint =
                            hintContent ?: activity.getString(R.string.flow_subtitle_hint)
                    }
                }
            }
        })
        borderLineView = root.findViewById(R.id.dragBorderView)
    }

    // Aliases of setDragView
    fun bindDragView(view: DragView) = setDragView(view)

    fun attachDragView(view: DragView) = setDragView(view)

    fun linkDragView(view: DragView) = setDragView(view)

    fun useDragView(view: DragView) = setDragView(view)

    /**
     * Prepares the EditText from the caption (hint first, then text with the watcher off), then
     * opens the keyboard, so the bar is filled before it appears.
     */
    fun showSubtitleInfoEdit() {
        subtitleInfo?.let { info ->
            initCaptionReceiver()
            isEnableTextWatcher = false
            info.captionExtObject.captionItem.apply {
                inputEditText?.hint = hintContent ?: activity?.getString(R.string.flow_subtitle_hint)
            }
            info.captionExtObject.text.let {
                inputEditText?.setText(it)
                if (!TextUtils.isEmpty(it)) {
                    inputEditText?.setSelection(it.length)
                }
            }
            isEnableTextWatcher = true
            showKeyboard()
        }
    }

    fun showSubtitleExtEdit() {
        subtitleExtInfo?.let { info ->
            initCaptionReceiver()
            isEnableTextWatcher = false
            info.captionExtObject.captionItem?.apply {
                inputEditText?.hint = hintContent ?: activity?.getString(R.string.flow_subtitle_hint)
            }
            info.captionExtObject.text.let {
                inputEditText?.setText(it)
                if (!TextUtils.isEmpty(it)) {
                    inputEditText?.setSelection(it.length)
                }
            }
            isEnableTextWatcher = true
            showKeyboard()
        }
    }

    fun setDragView(dragView: DragView) {
        this.dragView = dragView
    }

    /**
     * Returns 0 when the input bar was visible and has been hidden, and -1 when there was nothing
     * to hide.
     */
    fun hideInputIfShown(): Int {
        inputLayout?.let {
            if (it.visibility == View.VISIBLE) {
                hideInput()
                hideKeyboard()
                return 0
            }
        }
        return -1
    }

    /**
     * Updates the model's current part index every time. The adapter selection, the text and the
     * highlighted outline follow only while the part list is visible; otherwise no other area is
     * highlighted (index -1).
     */
    fun selectSubtitle(subIndex: Int) {
        subtitleExtInfo?.apply {
            captionExtObject.index = subIndex
            captionExtObject.captionItem.let {
                inputEditText?.hint = it.hintContent ?: activity?.getString(
                    R.string.flow_subtitle_hint
                )
            }
            if (recyclerView?.visibility == View.VISIBLE) {
                subtitleAdapter?.setSelectedPosition(subIndex)
                isEnableTextWatcher = false
                val subText = captionExtObject.text
                inputEditText?.setText(subText)
                if (!TextUtils.isEmpty(subText)) {
                    inputEditText?.setSelection(subText.length)
                }
                isEnableTextWatcher = true
                dragView?.setOtherIndex(subIndex)
            } else {
                dragView?.setOtherIndex(-1)
            }
        }
    }

    fun setSubtitleExtInfo(subtitleExtInfo: SubtitleExtInfo?) {
        // Compares by reference, so setting the same instance again keeps its registered receiver.
        if (this.subtitleExtInfo !== subtitleExtInfo) {
            unregisteredCaptionReceiver()
        }
        this.subtitleExtInfo = subtitleExtInfo
        subtitleExtInfo?.let {
            // Control set for subtitle parts: rotate, delete and edit are on, align and
            // proportional scaling are off, and angle changes are allowed.
            dragView?.apply {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            updateBorderRect()
            initCaptionReceiver()
        }
    }

    /**
     * Loads the caption's hint and text into the EditText without opening the keyboard, then
     * configures the DragView and registers a receiver as for subtitle ext items.
     */
    fun setSubtitleInfo(subtitleInfo: SubtitleInfo?) {
        if (this.subtitleInfo !== subtitleInfo) {
            unregisteredCaptionReceiver()
        }
        this.subtitleInfo = subtitleInfo
        subtitleInfo?.let { info ->
            isEnableTextWatcher = false
            info.captionExtObject.captionItem.apply {
                inputEditText?.hint = hintContent ?: activity?.getString(R.string.flow_subtitle_hint)
            }
            info.captionExtObject.text.let {
                inputEditText?.setText(it)
                if (!TextUtils.isEmpty(it)) {
                    inputEditText?.setSelection(it.length)
                }
            }
            isEnableTextWatcher = true
        }
        this.subtitleInfo?.let {
            dragView?.apply {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            updateBorderRect()
            initCaptionReceiver()
        }
    }

    fun setStickerInfo(stickerInfo: StickerInfo?) {
        this.stickerInfo = stickerInfo
        this.stickerInfo?.let {
            dragView?.apply {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            updateBorderRect()
        }
    }

    /**
     * Mosaics allow rotation and proportional scaling, but not delete, edit or free angle changes.
     */
    fun setMosaicInfo(mosaicInfo: MosaicInfo?) {
        this.mosaicInfo = mosaicInfo
        this.mosaicInfo?.let {
            dragView?.apply {
                setCtrRotation(true)
                setCtrDelete(false)
                setCtrAlign(false)
                setCtrEdit(false)
                setControl(false)
                setEnabledAngle(false)
                setEnabledProportion(true)
            }
            updateBorderRect()
        }
    }

    /**
     * Collages turn off every corner control but still allow angle changes.
     */
    fun setCollageInfo(collageInfo: CollageInfo?) {
        this.collageInfo = collageInfo
        this.collageInfo?.let {
            dragView?.apply {
                setCtrRotation(false)
                setCtrDelete(false)
                setCtrAlign(false)
                setCtrEdit(false)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            updateBorderRect()
        }
    }

    fun setKeyboardListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    interface KeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    private val globalListener = ViewTreeObserver.OnGlobalLayoutListener {
        onGlobalLayoutChange()
    }

    private val clickListener = View.OnClickListener {
        inputEditText?.setText("")
    }

    private val hideClickListener = View.OnClickListener {
        hideInput()
    }

    private val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // When the field is cleared, the hint text is stored as the caption text instead of an
        // empty string. Both caption kinds get the text, the mark name and a re-measure, and the
        // part list row is updated only while it is visible.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (isEnableTextWatcher) {
                var text = s.toString()
                if (text.isEmpty()) {
                    text = inputEditText?.hint.toString()
                }
                subtitleInfo?.let {
                    it.captionExtObject.text = text
                    it.markName = text
                    it.captionExtObject.refreshMeasuring()
                }
                subtitleExtInfo?.let {
                    it.captionExtObject.text = text
                    it.markName = text
                    it.captionExtObject.refreshMeasuring()
                    recyclerView?.let {
                        if (it.visibility == View.VISIBLE) {
                            subtitleAdapter?.updateSelectedText(text)
                        }
                    }
                }
            }
        }

        // Re-runs the height and position calculation after each user edit, since the line count
        // may have changed.
        override fun afterTextChanged(s: Editable) {
            if (isEnableTextWatcher) {
                updateLayoutForKeyboard()
            }
        }
    }

    private val action = object :Runnable{
        override fun run() {
            // The line count is capped at 4 below, so the field grows for up to three extra lines
            // and then stays at that height.
            val lineCount = inputEditText?.lineCount ?: 1
            // Example: 3 lines gives (3 - 1) × 18 dp = 36 dp extra, for a field height of 66 dp.
            val addHeight = (min(4, lineCount) - 1) * MediaUtils.dpToPx(18f)
            val height = minHeight + addHeight
            val params = inputEditText?.layoutParams as RelativeLayout.LayoutParams
            params.height = height
            inputEditText?.setLayoutParams(params)
            inputLayout?.apply {
                var rvHeight = 0
                recyclerView?.let {
                    if (it.visibility == View.VISIBLE) {
                        rvHeight = MediaUtils.dpToPx(50f)
                    }
                }
                // Places the bar above keyboardTop, leaving room for the field height, a further
                // minHeight gap, and 50 dp for the part list when it is visible.
                y = (keyboardTop - height - minHeight - rvHeight).toFloat()
            }
        }

    }

    class CaptionBroadcastReceiver : BroadcastReceiver() {
        fun handleTag(tag: String?) {
        }

        /**
         * Reacts only to LabelStatusUpdatedIntent instances: it re-measures both caption models
         * and then redraws the DragView frame from the updated rects.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent is LabelStatusUpdatedIntent) {
                subtitleInfo?.captionExtObject?.refreshSize()
                subtitleExtInfo?.captionExtObject?.refreshSize()
                updateBorderRect()
            }

        }
    }
}
