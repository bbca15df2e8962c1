/*
 * Collects finger strokes for several kinds of flow edits, stores each finished stroke as a
 * DrawTrack with revoke and redo, draws the result, and exports a mask image plus per-track data
 * into a project draft. Every touch event is turned into fractions of the view size in
 * onTouchEvent and passed to one touch handler chosen by mMode. That handler grows an in-progress
 * track and, on lift, commits it through addDrawFlow into mRevokeList. onDraw paints the committed
 * tracks and any in-progress one, and builds an alpha mask for the freeze and thaw modes. Three
 * LiveData fields report the revoke and redo state, the railing anchor state and the freeze mask.
 * startTrack reads width and height, so it only gives a sized mask after layout.
 */
package com.dalrivio.veflow.widget.flowpath

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.media.MediaUtils
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.cache.CachePathManager
import kotlin.math.abs

/**
 * Positions are kept as fractions of the view size, so a track can be redrawn at any size: a tap
 * at (270, 480) in a 540 x 960 view is stored as (0.5, 0.5), and draw later gets the real width
 * and height.
 */
class FlowPathView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * DEFAULT turns editing off through the model setter. FREEZE and THAW share the masked overlay
     * in drawFreeze, and every other mode is drawn by drawOther.
     */
    enum class FlowMode {//类型
        DEFAULT, SPORTS, FIXED, ERASE, FREEZE, THAW, RAILING
    }

    /**
     * The operationMode setter keeps MOVE and ADJUST only for RAILING and SPORTS. The model setter
     * does not reset it, so a value chosen under SPORTS still applies after switching to FIXED.
     */
    enum class OperationMode {//操作
        ADD, MOVE, ADJUST
    }

    companion object {
        /**
         * Stroke width in pixels is MAX_STROKE_WIDTH * zoom * mWidthFactor. For a 1280-wide view
         * the zoom is 2, and with the default factor of 0.2 that gives 300 * 2 * 0.2 = 120 px.
         */
        const val MAX_STROKE_WIDTH = 300 // 最大画笔宽度,基于640的画笔宽度
        /**
         * Used as the divisor in zoom and as the longer side of the mask built in startTrack.
         */
        const val MAX_BITMAP_VALUE = 640  // 基于640分辨率编辑
    }

    /**
     * In ADD mode this holds the open railing track, which gains one point per tap until
     * endRailingTrack commits it. In MOVE and ADJUST it holds the displaced copy being dragged.
     */
    private var mDrawRailingTrack: DrawRailingTrack? = null        // 绘制轨道对象------ 轻抬结束 赋空

    private var mDrawFixedBean: DrawFixedTrack? = null         // 绘制固定对象------ 轻抬结束 赋空
    /**
     * A snapshot of the grabbed railing track. Each MOVE event copies it again before applying the
     * offset, so offsets are measured from the original position instead of adding up.
     */
    private var mTempDrawRailingTrack: DrawRailingTrack? = null
    private var mDrawFreezeBean: DrawFreezeTrack? = null      // 绘制冰冻对象------ 轻抬结束 赋空
    private var mDrawThawBean: DrawThawTrack? = null       // 绘制解冻对象------ 轻抬结束 赋空
    private var mDrawEraseBean: DrawEraseTrack? = null       // 绘制擦除对象------ 轻抬结束 赋空

    private var mDrawSportsBean: DrawSportsTrack? = null       // 绘制运动对象------ 轻抬结束 赋空

    /**
     * In MOVE this is the snapshot of the grabbed sports track. In ADJUST it is the committed
     * track object itself rather than a copy, so mScopeFactor changes write straight into
     * mRevokeList.
     */
    private var mTempDrawSportsTrack: DrawSportsTrack? = null   // 绘制运动对象------ 轻抬结束 移动功能中间临时传递

    /**
     * True while a point-by-point railing session is open. While it is true, revoke, undo,
     * isRevoke and isUndo work on single points of mDrawRailingTrack instead of whole tracks.
     */
    private var mRailingTrack = false   // 是否为轨道模式,  用于轨道按钮点击事件

    /**
     * A tinted overlay created on first use by drawFreeze. It is only created again if it is null
     * or recycled.
     */
    private var mBitmap: Bitmap? = null

    /**
     * Set once the finger has moved more than mValidRange on either axis, or when an erase hits a
     * track. Strokes that end with it false are dropped, and MOVE or ADJUST edits that end with it
     * false are rolled back.
     */
    private var mIsValidRange = false  // 是否为有效范围判断

    /**
     * The latest touch position as a fraction of the view size. onTouchEvent refreshes it before
     * dispatch, so every handler reads the current event from here.
     */
    private var mMoveX = 0f
    private var mMoveY = 0f
    private var mDownX = 0f
    private var mDownY = 0f

    /**
     * One percent of the view on each axis. On a 1080 px wide view, a horizontal drag has to
     * exceed 10.8 px to count.
     */
    private val mValidRange = 0.01f

    private val viewRectF = RectF()
    /**
     * The longer side of the overlay made by getBitmap. At aspect 16/9 the overlay is 960 x 540.
     */
    private val maxBitmapSize = 960f

    private val mPaint = Paint()
    /**
     * DST_IN keeps the destination overlay only where the source mask has alpha, so only the
     * painted regions stay tinted.
     */
    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val mBitmapCanvas = Canvas()
    /**
     * The paint color, and the fill color of the overlay bitmap.
     */
    private val mFreezeColor = Color.parseColor("#ccBF2543")

    /**
     * 回调接口
     */
    var mListener: FlowTouchListener? = null
    /**
     * The view starts in SPORTS mode with ADD operation, so drawing is possible before either
     * setter is called.
     */
    private var mMode: FlowMode = FlowMode.SPORTS
    private var mOperationMode: OperationMode = OperationMode.ADD

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false does not consume ACTION_DOWN, so the rest of that gesture is not
        // delivered to this view.
        if (!mIsEditable)
            return false
        // Normalizes the touch to 0..1 of the view. A touch at x = 540 on a 1080-wide view gives
        // 0.5.
        mMoveX = event.x / width
        mMoveY = event.y / height
        when (mMode) {
            FlowMode.DEFAULT -> {
            }
            FlowMode.SPORTS -> {
                touchSports(event)
            }
            FlowMode.FIXED -> {
                touchFixed(event)
            }
            FlowMode.ERASE -> {
                touchRough(event)
            }
            FlowMode.FREEZE -> {
                touchFreeze(event)
            }
            FlowMode.THAW -> {
                touchThaw(event)
            }
            FlowMode.RAILING -> {
                touchRailing(event)
            }
        }
        // 冰冻、解冻及轨道调整模式回调触摸事件
        if (FlowMode.FREEZE == mMode || FlowMode.THAW == mMode ||
            (FlowMode.RAILING == mMode && mOperationMode == OperationMode.ADJUST)
        ) {
            // The listener runs after the mode handler has updated its state and gets normalized
            // coordinates. DOWN falls through to the final return true, while MOVE and UP return
            // early.
            mListener?.run {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//手指按下
                        onTouchDown(mMoveX, mMoveY)
                    }
                    MotionEvent.ACTION_MOVE -> {// 手指移动
                        onTouchMove(mMoveX, mMoveY)
                        return true
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    -> {
                        onTouchUp()
                        return true
                    }
                }
            }
        }

        // Consuming the event keeps MOVE and UP coming for the rest of the gesture.
        return true
    }

    /**
     * 创建蒙层Bitmap
     */
    private fun getBitmap(asp: Float): Bitmap {
        // The longer side is fixed at 960 and the other side follows the aspect. Aspect 2 gives
        // 960 x 480, and aspect 0.5 gives 480 x 960.
        val bitmap: Bitmap = if (asp > 1) {
            Bitmap.createBitmap(
                maxBitmapSize.toInt(),
                (maxBitmapSize / asp).toInt(),
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(
                (maxBitmapSize * asp).toInt(),
                maxBitmapSize.toInt(),
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        // The whole overlay is filled with the freeze color, and drawFreeze later cuts it down to
        // the mask.
        canvas.drawColor(mFreezeColor)
        return bitmap
    }

    var mIsEditable = true

    /**
     * The longer view side divided by 640. A 1280 x 720 view gives 2.0. Before layout the width is
     * 0, so the value falls back to 1.
     */
    private val zoom: Float
        get() {
            return if (width > 0 && height > 0) (
                    if (width > height) width else height
                    ).toFloat() / MAX_BITMAP_VALUE
            else 1f
        }

    //初始化实例
    private fun init() {
        // Runs from the init block while width is still 0, so zoom is 1 and the starting stroke
        // width is 300 * 1 * 0.2 = 60 px.
        mPaint.isAntiAlias = true
        mPaint.color = mFreezeColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeWidth = MAX_STROKE_WIDTH * zoom * mWidthFactor
    }

    /**
     * 设置画笔粗细
     */
    var mWidthFactor: Float = 0.2f
        set(value) {
            // mScopeFactor also writes mPaint.strokeWidth with a different formula, so the stroke
            // width comes from whichever setter ran last.
            field = value
            mPaint.strokeWidth = MAX_STROKE_WIDTH * zoom * value
            invalidate()
        }

    /**
     * 设置画圈范围
     */
    var mScopeFactor: Float = 0.32f
        set(value) {
            field = value
            // The width comes from the longer view side times the factor: 1920 * 0.32 = 614.4 px
            // for a 1080 x 1920 view. onDraw uses this width for the centre preview point when
            // mIsShowFactor is on.
            mPaint.strokeWidth = width.coerceAtLeast(height) * field
            if (mOperationMode == OperationMode.ADJUST) {
                // While a sports track is selected in ADJUST, the new radius is written straight
                // into that committed track.
                mTempDrawSportsTrack?.mRadiusScope = value
            }
            invalidate()
        }

    /**
     * 设置是否显示点
     */
    var mIsShowFactor: Boolean = false
        set(value) {
            field = value
            // Hiding the preview during an ADJUST selection posts 4, a value beyond the 0 to 3
            // listed for mRevokeAndUndoLiveData.
            if (!value && mOperationMode == OperationMode.ADJUST && mTempDrawSportsTrack != null) {
                mRevokeAndUndoLiveData.postValue(4)
            }
            invalidate()
        }

    //绘制列表
    private val mRevokeList = ArrayList<DrawTrack>()

    //反撤回列表
    private val mUndoList = ArrayList<DrawTrack>()

    // 轨道临时反撤回列表
    private val mUndoRailingList = arrayListOf<PointF>()

    // 绘画的临时索引
    private var mTempDrawRailingTrackIndex = -1

    //撤回 反撤回liveData 值0:标准  1:撤回  2:反撤回，3:绘制模式
    val mRevokeAndUndoLiveData = MutableLiveData<Int>()

    //是否为锚点编辑liveData ，值true 为锚点控制器；值false，为非锚点；
    val mAnchorLiveData = MutableLiveData<Boolean>()

    // 蒙版图 liveData
    val mMaskBitmapLiveData = MutableLiveData<Bitmap?>()

    init {
        init()
    }

    /**
     * 重绘时候需要读取到轨道集合数据进行初始化显示
     */
    fun initData(list: MutableList<TrackInfo>) {
        // The committed list is replaced by each TrackInfo's drawTrack, in order, and entries
        // whose drawTrack is null are skipped.
        mRevokeList.clear()
        list.forEach {
            val item = it.drawTrack
            if (item != null)
                mRevokeList.add(item)
        }
        invalidate()
    }

    /**
     * 是否能进行撤回操作
     */
    val isRevoke: Boolean
        get() {
            if (mRailingTrack) {
                // In a railing session, revoke is possible while the open track's size() is above
                // zero. A missing track counts as 0.
                return mDrawRailingTrack?.size() ?: 0 > 0
            } else {
                // All modes share one list, but the modes form two groups: FREEZE and THAW, and
                // all the others. Revoke is possible only if a track of the current group exists.
                // A list holding only freeze tracks gives false in SPORTS.
                for (i in mRevokeList) {
                    when (mMode) {
                        FlowMode.SPORTS, FlowMode.FIXED, FlowMode.ERASE, FlowMode.DEFAULT, FlowMode.RAILING -> {
                            if ((i is DrawSportsTrack) || (i is DrawFixedTrack) || (i is DrawEraseTrack) || (i is DrawRailingTrack)) {
                                return true
                            }
                        }
                        FlowMode.FREEZE, FlowMode.THAW -> {
                            if ((i is DrawFreezeTrack) || (i is DrawThawTrack)) {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

    /**
     * 是否能进行反撤回操作
     */
    val isUndo: Boolean
        get() {
            if (mRailingTrack) {
                // In a railing session, redo depends only on the stack of removed points.
                return mUndoRailingList.size > 0
            } else {
                // Uses the same two mode groups as isRevoke, so freeze and flow edits keep
                // separate redo histories inside one list.
                for (i in mUndoList) {
                    when (mMode) {
                        FlowMode.SPORTS, FlowMode.FIXED, FlowMode.ERASE, FlowMode.DEFAULT, FlowMode.RAILING -> {
                            if ((i is DrawSportsTrack) || (i is DrawFixedTrack) || (i is DrawEraseTrack) || (i is DrawRailingTrack)) {
                                return true
                            }
                        }
                        FlowMode.FREEZE, FlowMode.THAW -> {
                            if ((i is DrawFreezeTrack) || (i is DrawThawTrack)) {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

    /**
     * 添加轨迹到撤回列表中
     * 用于各种轨迹轻抬时更新数据
     */
    private fun addDrawFlow(bean: DrawTrack) {
        // Any new commit drops the redo history, then posts 3 so observers can refresh their
        // buttons.
        mUndoList.clear()
        mRevokeList.add(bean)
        mRevokeAndUndoLiveData.postValue(3)
    }

    /**
     * 撤回
     */
    fun revoke() {
        if (mRailingTrack) {
            // removeTrack hands back the removed point, which is kept for undo. Nothing is stored
            // when it returns null.
            mDrawRailingTrack?.run {
                val item = removeTrack()
                item?.run {
                    mUndoRailingList.add(this)
                    postInvalidate()
                }
            }
            mRevokeAndUndoLiveData.postValue(0)
        } else {
            if (mRevokeList.size > 0) {
                var item: DrawTrack? = null
                // Searches from newest to oldest for the latest track in the current mode group
                // and skips the other group. With [Sports A, Freeze B] in SPORTS mode, A is
                // removed and B stays.
                for (i in mRevokeList.size - 1 downTo 0) {
                    val track = mRevokeList[i]
                    when (mMode) {
                        FlowMode.SPORTS, FlowMode.FIXED, FlowMode.ERASE, FlowMode.DEFAULT, FlowMode.RAILING -> {
                            if ((track is DrawSportsTrack) || (track is DrawFixedTrack) || (track is DrawEraseTrack) || (track is DrawRailingTrack)) {
                                item = mRevokeList.removeAt(i)
                                break
                            }
                        }

                        FlowMode.FREEZE, FlowMode.THAW -> {
                            if ((track is DrawFreezeTrack) || (track is DrawThawTrack)) {
                                item = mRevokeList.removeAt(i)
                                break
                            }
                        }
                    }
                }
                if (item != null) {
                    when (item) {
                        is DrawEraseTrack -> {
                            // Undoing an erase passes its id to cancelErase on every remaining
                            // fixed, sports and railing track.
                            if (mRevokeList.size > 0) {
                                for (track in mRevokeList) {
                                    when (track) {
                                        is DrawFixedTrack -> {
                                            track.cancelErase(item.mId)
                                        }
                                        is DrawSportsTrack -> {
                                            track.cancelErase(item.mId)
                                        }
                                        is DrawRailingTrack -> {
                                            track.cancelErase(item.mId)
                                        }
                                    }
                                }
                            }
                        }
                        is DrawSportsTrack -> {
                            // When a moved copy is committed, it keeps the id its original was
                            // tagged with through setMoveId. The first earlier sports track whose
                            // cancelMove(item.mId) returns an id gives that id to the removed
                            // item, so undo can pass it back later.
                            if (mRevokeList.size > 0) {
                                for (track in mRevokeList) {
                                    if (track is DrawSportsTrack) {
                                        val moveId = track.cancelMove(item.mId)
                                        if (moveId != null) {
                                            item.setMoveId(moveId)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        is DrawFixedTrack -> {
                            if (mRevokeList.size > 0) {
                                for (track in mRevokeList) {
                                    if (track is DrawFixedTrack) {
                                        val moveId = track.cancelMove(item.mId)
                                        if (moveId != null) {
                                            item.setMoveId(moveId)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        is DrawRailingTrack -> {
                            if (mRevokeList.size > 0) {
                                for (track in mRevokeList) {
                                    if (track is DrawRailingTrack) {
                                        val moveId = track.cancelMove(item.mId)
                                        if (moveId != null) {
                                            item.setMoveId(moveId)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The removed track becomes the newest redo entry. Code 1 is posted even if no
                    // track of the current group was found.
                    mUndoList.add(item)
                    postInvalidate()
                }

            }
            mRevokeAndUndoLiveData.postValue(1)
        }
    }

    /**
     * 反撤回
     */
    fun undo() {
        if (mRailingTrack) {
            if (mDrawRailingTrack != null && mUndoRailingList.size > 0) {
                // The point removed most recently comes back first and is appended again through
                // trackToPoint.
                val point = mUndoRailingList.removeAt(mUndoRailingList.size - 1)
                mDrawRailingTrack!!.trackToPoint(point.x, point.y)
                postInvalidate()
            }
            mRevokeAndUndoLiveData.postValue(0)
        } else {
            if (mUndoList.size > 0) {
                var item: DrawTrack? = null
                // Picks the newest redo entry of the current mode group, the same way revoke picks
                // from mRevokeList.
                for (i in mUndoList.size - 1 downTo 0) {
                    val track = mUndoList[i]
                    when (mMode) {
                        FlowMode.SPORTS, FlowMode.FIXED, FlowMode.ERASE, FlowMode.DEFAULT, FlowMode.RAILING -> {
                            if ((track is DrawSportsTrack) || (track is DrawFixedTrack) || (track is DrawEraseTrack) || (track is DrawRailingTrack)) {
                                item = mUndoList.removeAt(i)
                                break
                            }
                        }
                        FlowMode.FREEZE, FlowMode.THAW -> {
                            if ((track is DrawFreezeTrack) || (track is DrawThawTrack)) {
                                item = mUndoList.removeAt(i)
                                break
                            }
                        }
                    }
                }
                if (item != null) {
                    when (item) {
                        is DrawEraseTrack -> {
                            // Each id recorded by the erase is offered to every fixed, sports and
                            // railing track through recoverErase, together with the erase's own
                            // id. That makes ids × tracks calls, and each track decides whether it
                            // applies.
                            val mIdList = item.eraseIdList
                            if (mIdList.size > 0) {
                                if (mRevokeList.size > 0) {
                                    for (i in mIdList) {
                                        for (track in mRevokeList) {
                                            when (track) {
                                                is DrawFixedTrack -> {
                                                    track.recoverErase(i, item.mId)
                                                }
                                                is DrawSportsTrack -> {
                                                    track.recoverErase(i, item.mId)
                                                }
                                                is DrawRailingTrack -> {
                                                    track.recoverErase(i, item.mId)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        is DrawSportsTrack -> {
                            // Redoing a move gives the saved move id back to the first sports
                            // track whose recoverMoveId accepts it. The item's copy is cleared
                            // only when a track accepted it.
                            val moveId = item.getMoveId()
                            if (moveId != null) {
                                if (mRevokeList.size > 0) {
                                    var found = false
                                    for (track in mRevokeList) {
                                        if (track is DrawSportsTrack) {
                                            val recovered = track.recoverMoveId(moveId, item.mId)
                                            if (recovered) {
                                                found = true
                                                break
                                            }
                                        }
                                    }
                                    if (found) {
                                        item.setMoveId(null)
                                    }
                                }
                            }
                        }
                        is DrawFixedTrack -> {
                            val moveId = item.getMoveId()
                            if (moveId != null) {
                                if (mRevokeList.size > 0) {
                                    var found = false
                                    for (track in mRevokeList) {
                                        if (track is DrawFixedTrack) {
                                            val recovered = track.recoverMoveId(moveId, item.mId)
                                            if (recovered) {
                                                found = true
                                                break
                                            }
                                        }
                                    }
                                    if (found) {
                                        item.setMoveId(null)
                                    }
                                }
                            }
                        }
                        is DrawRailingTrack -> {
                            val moveId = item.getMoveId()
                            if (moveId != null) {
                                if (mRevokeList.size > 0) {
                                    var found = false
                                    for (track in mRevokeList) {
                                        if (track is DrawRailingTrack) {
                                            val recovered = track.recoverMoveId(moveId, item.mId)
                                            if (recovered) {
                                                found = true
                                                break
                                            }
                                        }
                                    }
                                    if (found) {
                                        item.setMoveId(null)
                                    }
                                }
                            }
                        }
                    }
                    // Appended at the end, so it becomes the newest committed track again.
                    mRevokeList.add(item)
                    postInvalidate()
                }
            }
            mRevokeAndUndoLiveData.postValue(2)
        }
    }

    /**
     * 设置当前绘画的类型
     */
    var model: FlowMode
        get() = mMode
        set(mode) {
            // Turns off any ADJUST highlight and closes an open railing session, which commits it,
            // before the mode changes. DEFAULT also makes the view ignore touches.
            mTempDrawSportsTrack?.onAdjust(false)
            this.mMode = mode
            endRailing()
            this.mIsEditable = this.mMode != FlowMode.DEFAULT
            mRevokeAndUndoLiveData.postValue(0)
            invalidate()
        }

    /**
     * 设置当前绘画类型对应的操作方式
     */
    var operationMode: OperationMode
        get() = mOperationMode
        set(mode) {
            mTempDrawSportsTrack?.onAdjust(false)
            endRailing()
            // Every mode other than RAILING and SPORTS is forced to ADD, whatever value is
            // requested.
            this.mOperationMode = if (mMode == FlowMode.RAILING || mMode == FlowMode.SPORTS) {
                mode
            } else {
                OperationMode.ADD
            }
            invalidate()
        }

    /**
     * 结束轨道处理
     */
    fun endRailing() {
        if (mRailingTrack) {
            // railingTrack toggles the session, and it is reached here only while a session is
            // open, so this call commits and closes it.
            railingTrack()
        }
    }

    /**
     * 监听接口
     */
    interface FlowTouchListener {
        fun onTouchDown(x: Float, y: Float)
        fun onTouchMove(x: Float, y: Float)
        fun onTouchUp()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val canvasSize = CanvasSize
        // The parent's measure specs are ignored. The view always takes the exact size from
        // CanvasSize, with fractional parts truncated.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(canvasSize.width.toInt(), View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(canvasSize.height.toInt(), View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The full view rectangle is the destination for the overlay and the mask in drawFreeze.
        viewRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        if (mIsShowFactor) {
            // With a round cap, one point draws a disc as wide as the current stroke width. It
            // previews the brush size, and every mode except SPORTS stops here without drawing
            // tracks.
            canvas.drawPoint(width / 2f, height / 2f, mPaint)
            if (mMode != FlowMode.SPORTS) {
                return
            }
        }
        // Saving and restoring keeps any canvas changes made by track drawing from leaking past
        // this frame.
        val count = canvas.save()
        if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
            drawFreeze(canvas)
        } else {
            // 绘制除冰冻、解冻以外的所有轨迹
            drawOther(canvas)
        }
        canvas.restoreToCount(count)
    }

    private fun drawOther(canvas: Canvas) {
        // Committed tracks are drawn in list order, erase records included, except freeze and
        // thaw. Only the in-progress track for SPORTS, FIXED or RAILING is drawn on top. An erase
        // in progress draws nothing of its own.
        for (i in mRevokeList) {
            if (i !is DrawFreezeTrack && i !is DrawThawTrack) {
                i.draw(canvas, width.toFloat(), height.toFloat())
            }
        }
        when (mMode) {
            FlowMode.SPORTS -> {
                mDrawSportsBean?.draw(canvas, width.toFloat(), height.toFloat())
            }
            FlowMode.FIXED -> {
                mDrawFixedBean?.draw(canvas, width.toFloat(), height.toFloat())
            }
            FlowMode.RAILING -> {
                mDrawRailingTrack?.draw(canvas, width.toFloat(), height.toFloat())
            }
            else -> {
            }
        }
    }

    private fun drawFreeze(canvas: Canvas) {
        var bitmap = mBitmap
        if (bitmap == null || bitmap.isRecycled) {
            // The overlay aspect comes from the view size at the moment it is first created.
            bitmap = getBitmap(width.toFloat() / height)
            mBitmap = bitmap
        }
        if (bitmap != null) {
            val width = bitmap.width
            val height = bitmap.height
            // The mask has the overlay's pixel size, for example 960 x 540, and since tracks are
            // normalized they fill it the same way they fill the view.
            val newBit = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
            mBitmapCanvas.setBitmap(newBit)
            mRevokeList.forEach {
                // The mask uses every committed track except fixed, sports and railing ones, so
                // freeze, thaw and erase records all add to it, followed by the in-progress freeze
                // or thaw stroke.
                if (it !is DrawFixedTrack && it !is DrawSportsTrack && it !is DrawRailingTrack) {
                    it.draw(mBitmapCanvas, width.toFloat(), height.toFloat())
                }
            }
            if (mMode == FlowMode.FREEZE) {
                mDrawFreezeBean?.draw(mBitmapCanvas, width.toFloat(), height.toFloat())
            } else {
                mDrawThawBean?.draw(mBitmapCanvas, width.toFloat(), height.toFloat())
            }
            // The tint is drawn first. The mask is then drawn with DST_IN to clip the tint to the
            // painted areas. The xfermode is reset afterwards so later uses of mPaint draw
            // normally.
            canvas.drawBitmap(bitmap, null, viewRectF, mPaint)
            mPaint.xfermode = mXfermode
            canvas.drawBitmap(newBit, null, viewRectF, mPaint)
            mPaint.xfermode = null
            // The mask is published on every frame, so observers always see the latest freeze
            // area.
            mMaskBitmapLiveData.postValue(newBit)
        } else {
            for (i in mRevokeList) {
                if (i !is DrawFixedTrack && i !is DrawSportsTrack && i !is DrawRailingTrack) {
                    i.draw(canvas, width.toFloat(), height.toFloat())
                }
            }
            if (mMode == FlowMode.FREEZE) {
                mDrawFreezeBean?.draw(canvas, width.toFloat(), height.toFloat())
            } else {
                mDrawThawBean?.draw(canvas, width.toFloat(), height.toFloat())
            }
        }
    }

    /**
     * 触碰类型冰冻
     */
    private fun touchFreeze(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = mMoveX
                mDownY = mMoveY
                mIsValidRange = false
                // The stroke width stored on the track is the raw factor, not pixels, and the
                // track starts at the down point.
                mDrawFreezeBean = DrawFreezeTrack().apply {
                    startPoint(mDownX, mDownY)
                    mStrokeWidth = mWidthFactor
                }
            }
            MotionEvent.ACTION_MOVE -> {
                mDrawFreezeBean?.trackToPoint(mMoveX, mMoveY)
                if (!mIsValidRange) {
                    // With a down at x = 0.50, a move to 0.505 differs by 0.005 and does not
                    // count, while 0.52 differs by 0.02 and marks the stroke valid.
                    if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                        mIsValidRange = true
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap with no real movement is dropped. In both cases the in-progress stroke is
                // released.
                if (mIsValidRange) {
                    mDrawFreezeBean?.run {
                        addDrawFlow(this)
                    }
                }
                mDrawFreezeBean = null
            }
        }
        this.invalidate()
    }

    /**
     * 触碰类型解冻
     */
    private fun touchThaw(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = mMoveX
                mDownY = mMoveY
                mIsValidRange = false
                // Works like touchFreeze but builds a DrawThawTrack. drawFreeze draws it into the
                // same mask while the mode is THAW.
                mDrawThawBean = DrawThawTrack().apply {
                    startPoint(mDownX, mDownY)
                    mStrokeWidth = mWidthFactor
                }
            }
            MotionEvent.ACTION_MOVE -> {
                mDrawThawBean?.trackToPoint(mMoveX, mMoveY)
                if (!mIsValidRange) {
                    if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                        mIsValidRange = true
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mIsValidRange) {
                    mDrawThawBean?.run {
                        addDrawFlow(this)
                    }
                }
                mDrawThawBean = null
            }
        }
        this.invalidate()
    }

    /**
     * 触碰类型运动
     */
    private fun touchSports(event: MotionEvent) {
        val action = event.action
        if (mOperationMode == OperationMode.ADD) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = mMoveX
                    mDownY = mMoveY
                    mIsValidRange = false
                    // Each new sports stroke takes the current mScopeFactor as its radius and
                    // starts with the down point.
                    mDrawSportsBean = DrawSportsTrack()
                    mDrawSportsBean!!.mRadiusScope = mScopeFactor
                    mDrawSportsBean?.trackToPoint(mDownX, mDownY)
                }
                MotionEvent.ACTION_MOVE -> {
                    mDrawSportsBean?.trackToPoint(mMoveX, mMoveY)
                    if (!mIsValidRange) {
                        if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                            mIsValidRange = true
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (mIsValidRange) {
                        mDrawSportsBean?.run {
                            addDrawFlow(this)
                        }
                    }
                    mDrawSportsBean = null
                }
            }
            this.invalidate()
        } else if (mOperationMode == OperationMode.MOVE) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = mMoveX
                    mDownY = mMoveY
                    mDrawSportsBean = null
                    mTempDrawSportsTrack = null
                    // The first committed sports track in list order that contains the point is
                    // grabbed. Its snapshot is copied, the original is tagged with the snapshot's
                    // id, and a second copy becomes the dragged track. With no hit the gesture
                    // does nothing.
                    for (i in mRevokeList) {
                        if (i is DrawSportsTrack) {
                            val inPath = i.isPointIsInPath(mDownX, mDownY)
                            if (inPath) {
                                mIsValidRange = false
                                mTempDrawSportsTrack = i.copy()
                                i.setMoveId(mTempDrawSportsTrack!!.mId)
                                mDrawSportsBean =
                                    if (mTempDrawSportsTrack == null) null else mTempDrawSportsTrack!!.copy()
                                break
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    mDrawSportsBean?.run {
                        if (!mIsValidRange) {
                            if (abs(mMoveX - mDownX) > mValidRange
                                || abs(mMoveY - mDownY) > mValidRange
                            ) {
                                mIsValidRange = true
                            }
                        }
                        // Each move rebuilds the copy from the snapshot and shifts it by the total
                        // offset since down. A down at 0.40 and a finger at 0.55 give
                        // movePoint(0.15, …) whatever the earlier moves were.
                        mDrawSportsBean =
                            if (mTempDrawSportsTrack == null) null else mTempDrawSportsTrack!!.copy()
                        mDrawSportsBean?.movePoint(mMoveX - mDownX, mMoveY - mDownY)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (mDrawSportsBean != null) {
                        mDrawSportsBean?.run {
                            // The copy is committed under the snapshot id, which is the id the
                            // original was tagged with. revoke and undo use that id to link the
                            // two.
                            mId = mTempDrawSportsTrack?.mId ?: "0"
                            addDrawFlow(this)
                        }
                        // If the drag never passed the threshold, the commit is revoked straight
                        // away and its redo entry is discarded, so the attempt leaves no history.
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mDrawSportsBean = null
                        mTempDrawSportsTrack = null
                    }
                }
            }
            this.invalidate()
        } else if (mOperationMode == OperationMode.ADJUST) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_MOVE -> {
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Selection happens on lift. The previous highlight is cleared, the first
                    // sports track under the finger is highlighted, and its radius is loaded into
                    // mScopeFactor. That setter then writes the same value back and resets the
                    // paint width. A tap on empty space only deselects.
                    mDownX = mMoveX
                    mDownY = mMoveY
                    mTempDrawSportsTrack?.onAdjust(false)
                    mTempDrawSportsTrack = null
                    for (i in mRevokeList) {
                        if (i is DrawSportsTrack) {
                            val inPath = i.isPointIsInPath(mDownX, mDownY)
                            if (inPath) {
                                mTempDrawSportsTrack = i
                                mTempDrawSportsTrack?.run {
                                    onAdjust(true)
                                    mScopeFactor = this.mRadiusScope
                                }
                                break
                            }
                        }
                    }
                    // onTouchEvent does not notify the listener in SPORTS, so ADJUST sends the
                    // lift here itself.
                    mListener?.onTouchUp()
                }
            }
            this.invalidate()
        }
    }

    /**
     * 触碰类型可转点类型拖动事件处理和点击后修改参数
     */
    private fun touchFixed(event: MotionEvent) {
        if (mOperationMode == OperationMode.ADD) {
            // This runs before the switch, so MOVE and UP move the existing point to the finger
            // before it is committed.
            mDrawFixedBean?.mPoint?.set(mMoveX, mMoveY)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = mMoveX
                    mDownY = mMoveY
                    mDrawFixedBean =
                        DrawFixedTrack().apply { mPoint.set(mDownX, mDownY) }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Fixed points have no movement threshold, so every tap commits one.
                    mDrawFixedBean?.run {
                        addDrawFlow(this)
                    }
                    mDrawFixedBean = null
                }
            }
            this.invalidate()
        } else if (mOperationMode == OperationMode.MOVE) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                mDownX = mMoveX
                mDownY = mMoveY
                // A new point at the finger is the default. It is replaced by a copy of the first
                // committed fixed track whose isInPoint hits, and the original is tagged with that
                // copy's id. With no hit, the lift commits the new point. Returning here skips the
                // redraw on DOWN.
                mDrawFixedBean =
                    DrawFixedTrack().apply { mPoint.set(mDownX, mDownY) }
                run {
                    mRevokeList.forEach {
                        if (it is DrawFixedTrack) {
                            val inPoint = it.isInPoint(mDownX, mDownY)
                            if (inPoint) {
                                val track = it.copy()
                                it.setMoveId(track.mId)
                                mDrawFixedBean = track
                                return@run
                            }
                        }
                    }
                }
                return
            }
            if (mDrawFixedBean != null) {
                // Later events put the point at the absolute finger position rather than applying
                // an offset, and the lift commits it.
                mDrawFixedBean?.mPoint?.set(mMoveX, mMoveY)
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    mDrawFixedBean?.run {
                        addDrawFlow(this)
                    }
                    mDrawFixedBean = null
                }
                this.invalidate()
            }
        }
    }

    /**
     * 触碰类型粗糙
     */
    private fun touchRough(event: MotionEvent) {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mMoveX
            mDownY = mMoveY
            mIsValidRange = false
            // One erase record covers the whole gesture. Its id is given to each track it hits,
            // and undo needs that id.
            mDrawEraseBean = DrawEraseTrack()
        }
        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // On both DOWN and MOVE, every committed fixed, sports and railing track is tested
                // at the finger. Each hit adds that track's id to the record and marks the gesture
                // valid, so a gesture that hits nothing is not committed.
                for (i in mRevokeList) {
                    if (i is DrawFixedTrack) {
                        val success = i.setErase(mDrawEraseBean?.mId,mMoveX, mMoveY)
                        if (success) {
                            // 收集被擦除的轨迹ID
                            mDrawEraseBean?.addEraseId(i.mId)
                            if (!mIsValidRange) {
                                mIsValidRange = true
                            }
                        }
                    }else if(i is DrawSportsTrack){
                        val success = i.setErase(mDrawEraseBean?.mId,mMoveX, mMoveY)
                        if (success) {
                            // 收集被擦除的轨迹ID
                            mDrawEraseBean?.addEraseId(i.mId)
                            if (!mIsValidRange) {
                                mIsValidRange = true
                            }
                        }
                    }else if(i is DrawRailingTrack){
                        val success = i.setErase(mDrawEraseBean?.mId,mMoveX, mMoveY)
                        if (success) {
                            // 收集被擦除的轨迹ID
                            mDrawEraseBean?.addEraseId(i.mId)
                            if (!mIsValidRange) {
                                mIsValidRange = true
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mIsValidRange) {
                    mDrawEraseBean?.run {
                        addDrawFlow(this)
                    }
                }
                mDrawEraseBean = null
            }
        }
        this.invalidate()
    }

    //切换轨道模式
    fun railingTrack() {
        // Closing a session commits the open track first. Opening one only flips the flag, and
        // touchRailing creates the track.
        if (mRailingTrack) {
            endRailingTrack()
        }
        mRailingTrack = !mRailingTrack
        if (mMode == FlowMode.RAILING) {
            mAnchorLiveData.postValue(mRailingTrack)
        }
    }

    /**
     * 再滑动轨道时表示放下事件
     */
    private fun endRailingTrack() {
        if (mRailingTrack) {
            // A railing track needs size() above 1 to be committed, so a single-tap track is
            // dropped. The open track and its point redo stack are always cleared.
            if (mDrawRailingTrack != null && mDrawRailingTrack!!.size() > 1) {
                addDrawFlow(mDrawRailingTrack!!)
            }
        }
        postInvalidate()
        mDrawRailingTrack = null
        mUndoRailingList.clear()
    }

    /**
     * 轨道功能 要求抬手立即绘制
     */
    private fun touchRailing(event: MotionEvent) {
        val action = event.action
        if (mOperationMode == OperationMode.ADD) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = mMoveX
                    mDownY = mMoveY
                    // The first tap in ADD opens a session and an empty track. The point is added
                    // on lift at the lift position, so three taps give three points, which are
                    // committed when the session closes, for example on a mode change.
                    if (!mRailingTrack) {
                        railingTrack()
                    }
                    if (mDrawRailingTrack == null) {
                        if (mRailingTrack) {
                            mDrawRailingTrack = DrawRailingTrack()
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mDrawRailingTrack?.run {
                        this.trackToPoint(mMoveX, mMoveY)
                        // A new point ends the point redo history, just as addDrawFlow does for
                        // whole tracks.
                        mUndoRailingList.clear()
                        mRevokeAndUndoLiveData.postValue(0)
                    }
                }
            }
            this.invalidate()
        } else if (mOperationMode == OperationMode.MOVE) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = mMoveX
                    mDownY = mMoveY
                    mDrawRailingTrack = null
                    mTempDrawRailingTrack = null
                    // Grabbing, dragging and rolling back follow the same steps as MOVE in
                    // touchSports, applied to committed railing tracks.
                    for (i in mRevokeList) {
                        if (i is DrawRailingTrack) {
                            val inPath = i.isPointIsInPath(mDownX, mDownY)
                            if (inPath) {
                                mIsValidRange = false
                                mTempDrawRailingTrack = i.copy()
                                i.setMoveId(mTempDrawRailingTrack!!.mId)
                                mDrawRailingTrack =
                                    if (mTempDrawRailingTrack == null) null else mTempDrawRailingTrack!!.copy()
                                break
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    mDrawRailingTrack?.run {
                        if (!mIsValidRange) {
                            if (abs(mMoveX - mDownX) > mValidRange
                                || abs(mMoveY - mDownY) > mValidRange
                            ) {
                                mIsValidRange = true
                            }
                        }
                        // Each move is rebuilt from the snapshot, so the offset from the down
                        // point is applied once to the original positions.
                        mDrawRailingTrack =
                            if (mTempDrawRailingTrack == null) null else mTempDrawRailingTrack!!.copy()
                        mDrawRailingTrack?.movePoint(mMoveX - mDownX, mMoveY - mDownY)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (mDrawRailingTrack != null) {
                        mDrawRailingTrack?.run {
                            mId = mTempDrawRailingTrack?.mId ?: "0"
                            addDrawFlow(this)
                        }
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mDrawRailingTrack = null
                        mTempDrawRailingTrack = null
                    }
                }
            }
            this.invalidate()
        } else if (mOperationMode == OperationMode.ADJUST) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                mDownX = mMoveX
                mDownY = mMoveY
                mDrawRailingTrack = null
                mTempDrawRailingTrack = null
                mTempDrawRailingTrackIndex = -1
                mIsValidRange = false
                run {
                    // isInPoint returns the index of the anchor under the finger, or -1. The first
                    // railing track with a hit is copied and tagged, and the index is kept for the
                    // moves that follow. Returning here skips the redraw on DOWN.
                    mRevokeList.forEach {
                        if (it is DrawRailingTrack) {
                            mTempDrawRailingTrackIndex = it.isInPoint(mDownX, mDownY)
                            if (mTempDrawRailingTrackIndex > -1) {
                                mTempDrawRailingTrack = it.copy()
                                it.setMoveId(mTempDrawRailingTrack!!.mId)
                                mDrawRailingTrack =
                                    if (mTempDrawRailingTrack == null) null else mTempDrawRailingTrack!!.copy()
                                return@run
                            }
                        }
                    }
                }
                return
            }
            if (mDrawRailingTrack != null) {
                when (action) {
                    MotionEvent.ACTION_MOVE -> {
                        mDrawRailingTrack?.run {
                            if (!mIsValidRange) {
                                if (abs(mMoveX - mDownX) > mValidRange
                                    || abs(mMoveY - mDownY) > mValidRange
                                ) {
                                    mIsValidRange = true
                                }
                            }
                            mDrawRailingTrack =
                                if (mTempDrawRailingTrack == null) null else mTempDrawRailingTrack!!.copy()
                            // Only the grabbed anchor moves, and it goes to the absolute finger
                            // position. onTouchEvent also forwards these events to the listener in
                            // this mode.
                            mDrawRailingTrack?.movePoint(
                                mMoveX,
                                mMoveY,
                                mTempDrawRailingTrackIndex
                            )
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mDrawRailingTrack?.run {
                            mId = mTempDrawRailingTrack?.mId ?: "0"
                            addDrawFlow(this)
                        }
                        // As in MOVE, an edit that never passed the threshold is revoked and its
                        // redo entry is dropped.
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mDrawRailingTrack = null
                        mTempDrawRailingTrack = null
                    }
                }
                this.invalidate()
            }
        }
    }

    val trackList: MutableList<TrackInfo>
        get() {
            // Builds a new list on each access from getTrackInfo in committed order, and skips
            // tracks that return null.
            val list = arrayListOf<TrackInfo>()
            for (i in mRevokeList) {
                val item = i.getTrackInfo()
                if (item != null) {
                    list.add(item)
                }
            }
            return list
        }

    fun onEmpty() {
        // Clears everything as one undoable step. Every fixed, sports and railing track gets
        // setErase with this record's id and a trailing true, and each track that succeeds is
        // recorded. The record is committed even when nothing succeeded.
        val item = DrawEraseTrack()
        for (i in mRevokeList) {
            if (i is DrawFixedTrack) {
                val success = i.setErase(item.mId,0f, 0f, true)
                if (success) {
                    item.addEraseId(i.mId)
                }
            } else if (i is DrawSportsTrack) {
                val success = i.setErase(item.mId,0f, 0f, true)
                if (success) {
                    item.addEraseId(i.mId)
                }
            }else if (i is DrawRailingTrack) {
                val success = i.setErase(item.mId,0f, 0f, true)
                if (success) {
                    item.addEraseId(i.mId)
                }
            }
        }
        addDrawFlow(item)
        invalidate()
    }

    fun startTrack(draft: ProjectDraft) {
        val root = draft.filterLiquifyInfo
        // Needs a laid-out view. A 1280 x 720 view gives aspect 1.78, so the mask is 640 x 360. A
        // portrait view keeps 640 for the height.
        val asp = width * 1f / height
        var w: Int
        var h: Int
        if (width > height) {
            w = MAX_BITMAP_VALUE
            h = (w / asp).toInt()
        } else {
            h = MAX_BITMAP_VALUE
            w = (h * asp).toInt()
        }
        root.init(w, h)
        val maskPath =
            CachePathManager.getTempFile("mask_${draft.draft.id}_${MediaUtils.randomToken()}.png")
        val bitmap1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas1 = Canvas(bitmap1)
        canvas1.drawColor(Color.BLACK)
        // Non-fixed tracks draw their masks into a layer over the black base. restoreToCount
        // merges that layer before the fixed points are drawn.
        val saveLayer = canvas1.saveLayer(0f, 0f, w.toFloat(), h.toFloat(), null)
        val list = arrayListOf<DrawFixedTrack>()
        for (i in mRevokeList) {
            if (i is DrawFixedTrack) {
                list.add(i as DrawFixedTrack)
            } else {
                i.drawMask(canvas1,w.toFloat(),h.toFloat())
            }
        }
        canvas1.restoreToCount(saveLayer)
        // 固定点在图层之外绘制
        for (i in list) {
            i.drawMask(canvas1,w.toFloat(),h.toFloat())
        }
        // The scaled copy is what gets saved. Both bitmaps are recycled once the file is written.
        val bitmap = MediaUtils.scaleBitmap(bitmap1, w, h)
        BitmapUtils.saveBitmapToFile(bitmap, true, 90, maskPath)
        bitmap.recycle()
        bitmap1.recycle()
        // The liquify data is given the saved mask's size, so railing coordinates below are scaled
        // to match it.
        root.liquify?.setSize(bitmap.width, bitmap.height)
        for (i in mRevokeList) {
            if (i is DrawRailingTrack) {
                // Railing tracks also add their point arrays at mask scale, and only non-empty
                // arrays are appended. Then every committed track, in order, writes its own data
                // through startTrack.
                val array = i.getRailing(bitmap.width.toFloat(), bitmap.height.toFloat())
                if (!array.isNullOrEmpty()){
                    root.liquify?.appendRailing(array)
                }
            }
            root.liquify?.run {
                i.startTrack(this)
            }
        }
        // Any earlier mask file is deleted before the new path is stored, so only one mask file
        // per draft is referenced.
        root.liquify?.maskImagePath?.run {
            FileUtils.deleteAll(this)
        }
        root.liquify?.maskImagePath = maskPath
    }
}
