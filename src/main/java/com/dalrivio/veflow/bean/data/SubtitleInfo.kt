/*
 * Holds the editable state of one on-screen caption, including its text items, bubble style, text
 * effect, font and in/out/group animations, and pushes that state into a CaptionExtObject that
 * renders it on the video. Setters such as setBubble, setFlowerInfo and setAnim write to
 * CaptionExtObject, and refreshAnim reapplies the stored animations to every caption item.
 * Persistence works in two steps: moveFile or moveDraft first settles where the style folder lives
 * and records it in moveStylePath, then toDraftJson or toTemplateJson write that path with the
 * geometry and per-item data. readTemplateJson reverses this, rebuilding the items, font, effect,
 * animations and bubble from JSON and then restoring the saved rectangle and scale.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.SparseArray
import app.media.JsonConverter
import app.media.fileExists
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.models.caption.CaptionExtObject
import com.alvaza.models.caption.CaptionItem
import com.alvaza.models.caption.FrameInfo
import com.alvaza.models.caption.TimeArray
import com.dalrivio.veflow.apply.TextStyleCache
import com.dalrivio.veflow.apply.WordFlowerCache
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.info.template.CaptionItemInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.helper.DraftHelper
import com.dalrivio.veflow.receiver.CaptionBroadcastReceiver
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class SubtitleInfo : BaseInfo() {

    /**
     * Path of the bubble style folder that is written as folderPath, set by moveFile (the copied
     * location) or moveDraft (the style's own localPath); toTemplateJson returns null while it is
     * null.
     */
    @Transient
    private var moveStylePath: String? = null

    /**
     * 文字信息
     */
    var captionExtObject: CaptionExtObject = CaptionExtObject()

    /**
     * 文字特效
     */
    var flower: FlowerInfo? = null

    /**
     * 字体资源信息
     */
    var ttfInfo: TtfInfo? = null

    /**
     * 气泡样式信息
     */
    var styleInfo: StyleInfo? = null

    /**
     * 是否隐藏字幕虚线框
     */
    var mHideDashed: Boolean = false

    /**
     * 是否是自适应字号
     */
    var fontSize: Boolean = false

    /**
     * 动画列表
     */
    private val animList: MutableMap<AnimType, AnimInfo?> = mutableMapOf()

    /**
     * Set only while a receiver is registered on captionExtObject, and cleared by
     * unRegisteredCaption.
     */
    @Transient
    private var mReceiver: CaptionBroadcastReceiver? = null

    /**
     * 设置动画
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?, refresh: Boolean = true) {
        // Group and in/out animations exclude each other: setting TYPE_GROUP nulls TYPE_IN and
        // TYPE_OUT, and setting TYPE_IN or TYPE_OUT nulls TYPE_GROUP, so setting TYPE_IN and then
        // TYPE_GROUP leaves only the group animation.
        if (type == AnimType.TYPE_GROUP) {
            animList[AnimType.TYPE_IN] = null
            animList[AnimType.TYPE_OUT] = null
        } else {
            animList[AnimType.TYPE_GROUP] = null
        }
        animList[type] = animInfo
        // Pass refresh = false when several animations are set in a row, as readTemplateJson does,
        // to avoid reapplying them to every caption item each time.
        if (refresh) {
            refreshAnim()
        }
    }

    fun getAnim(type: AnimType): AnimInfo? = animList[type]

    /**
     * Counts only non-null entries, so a type cleared by setAnim is not counted.
     */
    fun getAnimSize(): Int = animList.filter { it.value != null }.size

    /**
     * 设置当前气泡样式
     */
    fun setBubble(info: StyleInfo, cutover: Boolean = true) {
        styleInfo = info
        // Copies the current on-screen rectangle before the caption item's frames are replaced,
        // because it is used later to keep the new bubble centred where the old one was.
        val oldShow = RectF(captionExtObject.getShowRectF())
        val item = captionExtObject.getCaptionItem()
        captionExtObject.removeListLiteObject()
        val arrayMap = SparseArray<FrameInfo>()
        // Frames are keyed by time, so a later frame with the same time replaces an earlier one.
        info.frameArray.forEach {
            arrayMap.put(it.time, FrameInfo(it.time, it.pic))
        }
        val arrayTime = ArrayList<TimeArray>()
        for (i in 0 until info.timeArrays.size) {
            val time = info.timeArrays[i]
            arrayTime.add(TimeArray(time.begin, time.end))
        }
        captionExtObject.setFrameArray(arrayMap, arrayTime)
        // Auto size is turned on only when the style has at least one frame; the stretchable
        // branch below turns it off again.
        captionExtObject.setAutoSize(arrayMap.size() > 0)
        val frameShow = RectF(info.showRectF)
        // cutover is true when the user picks a new bubble, and the text attributes are then reset
        // from the style; readTemplateJson passes false so the item's saved text settings are
        // kept.
        if (cutover) {
            val originShow = RectF()
            val matrix = Matrix()
            matrix.postScale(1.0F, 1.0F, originShow.centerX(), originShow.centerY())
            // The identity scale maps frameShow unchanged into originShow, which becomes the
            // unscaled original rectangle.
            matrix.mapRect(originShow, frameShow)
            val oldScale = captionExtObject.getScale()
            frameShow.set(originShow)
            matrix.reset()
            // Scales the style rectangle by the caption's current scale around its own centre,
            // then moves it onto the old centre, for example a 0.2 x 0.1 frame with scale 1.5 and
            // old centre (0.5, 0.5) becomes 0.35..0.65 by 0.425..0.575.
            matrix.postScale(oldScale, oldScale, frameShow.centerX(), frameShow.centerY())
            matrix.postTranslate(
                oldShow.centerX() - frameShow.centerX(),
                oldShow.centerY() - frameShow.centerY()
            )
            matrix.mapRect(frameShow, frameShow)
            captionExtObject.setOriginalRectF(originShow, frameShow)
            // The dashed frame is hidden for the two named sample styles and for any style without
            // auto size.
            mHideDashed = "text_sample" == info.name
                    || "text_vertical" == info.name
                    || !captionExtObject.isAutoSize()

            item.setShowRect(info.textRectF)
            item.setHintContent(info.textContent)
            if (info.lashen) {
                item.setFontSize(20.0f)
                captionExtObject.setAutoSize(false)
                // ninePitch values are fractions of the style image, multiplied by its width and
                // height, so a left of 0.25 on a 200-wide image gives 50.
                val ninePitch = info.ninePitch
                val rectF = RectF(
                    ninePitch.left * info.width,
                    ninePitch.top * info.height,
                    ninePitch.right * info.width,
                    ninePitch.bottom * info.height
                )
                captionExtObject.setNinePatch(
                    rectF, info.textRectF, info.width, info.height
                )
            } else {
                // With a font size of 0 and no nine-patch, the text is left to the auto-size path
                // that the frames set up.
                item.setFontSize(0.0F)
                captionExtObject.setNinePatch(null, null, 0.0F, 0.0F)
            }
            item.setAlignment(1, 1)
            item.setVertical(if (info.vertical) 1 else 0)
            item.setTextColor(info.textColor)
            item.setFontFile(info.textFont)
            item.setOutline(true)
            item.setOutlineColor(info.strokeColor)
            item.setOutlineWidth(info.strokeWidth)
            captionExtObject.setKeyAnimate(null)
        } else {
            // Without cutover only orientation, geometry and nine-patch are taken from the style,
            // and colour, font and outline stay as they were on the item.
            item.setVertical(if (info.vertical) 1 else 0)
            captionExtObject.setOriginalRectF(info.showRectF, frameShow)
            if (info.lashen) {
                captionExtObject.setAutoSize(false)
                val ninePitch = info.ninePitch
                val rectF = RectF(
                    ninePitch.left * info.width,
                    ninePitch.top * info.height,
                    ninePitch.right * info.width,
                    ninePitch.bottom * info.height
                )
                captionExtObject.setNinePatch(
                    rectF, info.textRectF, info.width, info.height
                )
            } else captionExtObject.setNinePatch(null, null, 0.0F, 0.0F)
        }
    }

    /**
     * 设置当前文字特效
     */
    fun setFlowerInfo(info: FlowerInfo?) {
        flower = info
        // A null info clears the effect on every caption item, since each one receives a null
        // effect config.
        val flowerInfo = if (info != null) {
            WordFlowerCache.loadFlower(info.localPath)
        } else null
        captionExtObject.getCaptionAll()?.forEach {
            it.setEffectConfig(flowerInfo?.effect)
        }
    }

    fun setTimeline(start: Float, end: Float) {
        captionExtObject.setTimeline(start, end)
    }

    /**
     * Order matters: the label must exist before setBubble reads getCaptionItem, and the scale of
     * 1.5 set here is the one setBubble uses to size the sample style around the 0.4..0.6 by
     * 0.45..0.55 rectangle.
     */
    fun init(virtualVideo: VirtualVideo?, virtualVideoView: VirtualVideoView?, hint: String) {
        captionExtObject.setVirtualVideo(virtualVideo, virtualVideoView)
        val item = CaptionItem()
        item.setFontSize(20F)
        item.setTextColor(Color.WHITE)
        item.setHintContent(hint)
        captionExtObject.addLabel(item)
        captionExtObject.setOriginalRectF(null, RectF(0.4f, 0.45f, 0.6f, 0.55f))
        captionExtObject.setScale(1.5F)
        setBubble(TextStyleCache.loadSampleStyle())
        captionExtObject.refreshMeasuring()
        markName = hint
    }

    /**
     * Registers every stored animation before reapplying them to the caption items.
     */
    fun registered() {
        animList.forEach {
            it.value?.registered()
        }
        refreshAnim()
    }

    /**
     * Rebuilds the show rectangle as the original rectangle enlarged 1.5 times around its centre,
     * the same scale init uses, then recentres it at (0.5, 0.5) with no rotation.
     */
    fun onReset() {
        val oldShow = RectF()
        val show = captionExtObject.getOriginShow()
        val matrix = Matrix()
        matrix.postScale(1.5F, 1.5F, show.centerX(), show.centerY())
        matrix.mapRect(oldShow, show)
        captionExtObject.refreshShowRectF(oldShow, true)
        captionExtObject.setCenter(PointF(0.5F, 0.5F))
        captionExtObject.setRotateCaption(0F)
    }

    /**
     * Copies the style into rootPath/subdirectory/<hash of style name>, using the config folder
     * that DraftHelper finds above localPath if there is one. It returns false on the first failed
     * step, and copies already made by earlier steps are left in place.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        styleInfo?.run {
            if (!fileExists(localPath)) {
                return@moveFile false
            }
            val stylePath = subdirectory + "/" + name.hashCode()
            val rootDir = DraftHelper.findConfigDir(localPath)
            val copySuccess = if (rootDir != null) {
                DraftHelper.copyFileOrFolder(File(rootDir), File(rootPath, stylePath))
            } else DraftHelper.copyFileOrFolder(File(localPath), File(rootPath, stylePath))
            if (!copySuccess) {
                return@moveFile false
            }
            moveStylePath = stylePath
        }
        flower?.let {
            if (!it.moveFile(rootPath, subdirectory)) {
                return@moveFile false
            }
        }
        ttfInfo?.let {
            if (!it.moveFile(rootPath, subdirectory)) {
                return@moveFile false
            }
        }
        // The Anim folder is recreated under rootPath before the animations move their files into
        // it.
        if (animList.isNotEmpty()) {
            DraftHelper.recreateDir(rootPath, "Anim")
            animList.forEach {
                it.value?.run {
                    if (!it.value!!.moveFile(rootPath, "Anim")) {
                        return@moveFile false
                    }
                }
            }
        }
        return true
    }

    /**
     * Unlike moveFile, no style files are copied and the style's current path is recorded as is;
     * the results of the flower and font moves are not checked, but a failed animation move still
     * returns false.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        moveStylePath = styleInfo?.localPath
        flower?.moveDraft()
        ttfInfo?.moveDraft(rootPath, subdirectory)
        if (animList.isNotEmpty()) {
            DraftHelper.recreateDir(rootPath, "Anim")
            animList.forEach {
                it.value?.run {
                    if (!it.value!!.moveDraft(rootPath, "Anim")) {
                        return@moveDraft false
                    }
                }
            }
        }
        return true
    }

    fun registeredCaption() {
        // A receiver is registered only when the caption does not auto-size or an auto font size
        // is pending; if registration returns null, the receiver is dropped.
        if (!captionExtObject.isAutoSize() || fontSize) {
            mReceiver = CaptionBroadcastReceiver()
            if (captionExtObject.registered(mReceiver) != null) {
                mReceiver?.setSubtitleInfo(this)
            } else mReceiver = null
        }
    }

    private fun unRegisteredCaption() {
        mReceiver?.let {
            captionExtObject.unRegistered(it)
        }
        mReceiver = null
    }

    /**
     * The fontSize flag is used once: the pending auto font size is resolved, the flag is cleared,
     * and if the caption had to switch modes it is cut over with a new receiver and auto size
     * turned off.
     */
    fun refreshFontSize() {
        if (fontSize) {
            val isCutover = captionExtObject.refreshFontSize()
            unRegisteredCaption()
            fontSize = false
            if (isCutover) {
                captionExtObject.setAutoSize(false)
                mReceiver = CaptionBroadcastReceiver()
                mReceiver!!.setSubtitleInfo(this)
                captionExtObject.cutoverCaption(mReceiver)
            } else {
                captionExtObject.refresh(true, false)
            }
        } else {
            unRegisteredCaption()
            captionExtObject.refreshSize()
        }
    }

    /**
     * Base marks, animations, effect, style and font are copied through their own onCopy methods,
     * and the caption object through the CaptionExtObject copy constructor.
     */
    fun onCopy(): SubtitleInfo {
        val info = SubtitleInfo()
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId
        animList.forEach {
            info.animList[it.key] = it.value?.onCopy()
        }
        info.refreshAnim()
        info.flower = flower?.onCopy()
        info.styleInfo = styleInfo?.onCopy()
        info.ttfInfo = ttfInfo?.onCopy()
        info.mHideDashed = mHideDashed
        info.fontSize = fontSize
        info.captionExtObject = CaptionExtObject(captionExtObject)
        return info
    }

    /**
     * state: 1 入场动画, 2 出场动画
     */
    private fun refreshAnimInfo(state: Int, animInfo: AnimInfo?) {
        captionExtObject.getCaptionAll()?.forEach { captionItem ->
            captionItem?.let {
                // A null animation, or one that the caption item rejects by returning null, resets
                // that state to id 0 with zero durations.
                if (animInfo == null) {
                    it.setAnimation(state, 0, 0F, 0.0F, false)
                } else if (it.setAnimation(
                        state,
                        animInfo.animId,
                        animInfo.animDuration,
                        animInfo.cycleDuration,
                        animInfo.isKok
                    ) == null
                ) {
                    it.setAnimation(state, 0, 0F, 0.0F, false)
                }
            }
        }
    }

    fun refreshAnim() {
        val animInfo = animList[AnimType.TYPE_GROUP]
        // A group animation uses the entrance slot: the exit slot is cleared and the animation
        // runs for the whole caption, so a timeline from 2.0 to 5.5 gives a duration of 3.5.
        if (animInfo != null) {
            refreshAnimInfo(2, null)
            animInfo.animDuration =
                captionExtObject.getEndTimeline() - captionExtObject.getStartTimeline()
            refreshAnimInfo(1, animInfo)
        } else {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
        // Redraws once after all items are updated, instead of once per item.
        captionExtObject.refresh(false, false)
    }

    /**
     * Writes the base fields first, then the geometry, the style path and its ids, and the full
     * sort and network-data JSON of the style, which readTemplateJson uses to decide how to
     * resolve folderPath.
     */
    override fun toDraftJson(): JSONObject {
        val json = JSONObject()
        toJson(json)
        json.put(KEY_SHOW, JsonConverter.rectToJson(captionExtObject.getShowRectF()))
        json.put(KEY_SCALE, captionExtObject.getScale())
        json.put(KEY_ANGLE, captionExtObject.getRotateCaption())
        json.put(KEY_BUBBLE, moveStylePath)
        styleInfo?.run {
            json.put(KEY_BUBBLE_CATEGORY, sort?.id)
            json.put(KEY_BUBBLE_RESOURCE, networkData?.id)
        }
        val sortJSON = styleInfo?.sort?.toJson()
        json.put(KEY_BUBBLE_SORT_DATA, sortJSON)
        val dataJSON = styleInfo?.networkData?.toJson()
        json.put(KEY_BUBBLE_NETWORK_DATA, dataJSON)

        // Each caption item is serialised with the shared animations, font and effect; if there
        // are no items, wordItem is written as null.
        val array = captionExtObject.getCaptionAll()?.run {
            return@run JSONArray().let {
                forEach { item ->
                    val captionInfo = CaptionItemInfo(item, animList, ttfInfo, flower)
                    it.put(captionInfo.toDraftJson())
                }
                return@let it
            }
        }
        json.put(KEY_WORD_ITEM, array)
        return json
    }

    /**
     * Produces output only after moveFile or moveDraft has set moveStylePath; unlike the draft
     * JSON, it leaves out the base fields and the sort and network-data objects.
     */
    override fun toTemplateJson(): JSONObject? {
        if (moveStylePath != null) {
            return JSONObject().let { json ->
                json.put(KEY_SHOW, JsonConverter.rectToJson(captionExtObject.getShowRectF()))
                json.put(KEY_SCALE, captionExtObject.getScale())
                json.put(KEY_ANGLE, captionExtObject.getRotateCaption())
                json.put(KEY_BUBBLE, moveStylePath)
                styleInfo?.run {
                    json.put(KEY_BUBBLE_CATEGORY, sort?.id)
                    json.put(KEY_BUBBLE_RESOURCE, networkData?.id)
                }

                val array = captionExtObject.getCaptionAll()?.run {
                    return@run JSONArray().let {
                        forEach { item ->
                            val captionInfo = CaptionItemInfo(item, animList, ttfInfo, flower)
                            it.put(captionInfo.toTemplateJson())
                        }
                        return@let it
                    }
                }
                json.put(KEY_WORD_ITEM, array)
                return@let json
            }
        }
        return null
    }

    /**
     * Keys shared by the two JSON writers and by readTemplateJson, so renaming one breaks reading
     * of saved data.
     */
    companion object {
        private const val KEY_WORD_ITEM = "wordItem"
        private const val KEY_SHOW = "showRectF"
        private const val KEY_BUBBLE = "folderPath"
        private const val KEY_BUBBLE_CATEGORY = "networkCategoryId"
        private const val KEY_BUBBLE_RESOURCE = "networkResourceId"
        private const val KEY_BUBBLE_SORT_DATA = "bubbleSortData"
        private const val KEY_BUBBLE_NETWORK_DATA = "bubbleNetworkData"
        private const val KEY_SCALE = "scale"
        private const val KEY_ANGLE = "angle"

        @JvmStatic
        fun readTemplateJson(
            root: String, proportion: Float, json: JSONObject
        ): SubtitleInfo? {
            val info = SubtitleInfo()
            // Without a wordItem array nothing can be rebuilt, so null is returned.
            val wordArray = json.optJSONArray(KEY_WORD_ITEM) ?: return null
            wordArray.run {
                for (i in 0 until length()) {
                    val jsonObject = optJSONObject(i)
                    val captionInfo = CaptionItemInfo.readTemplateJson(root, jsonObject)
                    info.captionExtObject.addLabel(captionInfo.item)
                    // Each item overwrites markName, so the last item's text becomes the caption's
                    // name.
                    info.markName = captionInfo.item.getTextContent()
                    // Only the first item whose font file exists sets the font; each later item is
                    // given that same font path, or null if none was found.
                    if (info.ttfInfo == null && captionInfo.fontPath != null) {
                        if (fileExists(captionInfo.fontPath!!)) {
                            val data = captionInfo.ttfInfo
                                ?: NetworkData(File(captionInfo.fontPath!!).name).run {
                                    return@run TtfInfo(this).let {
                                        it.localPath = captionInfo.fontPath
                                        return@let it
                                    }
                                }
                            info.ttfInfo = data
                        }
                    }
                    captionInfo.item.setFontFile(info.ttfInfo?.localPath)
                    // The effect follows the same first-match rule as the font, and setFlowerInfo
                    // reapplies it on each pass, so earlier items also get it once it is found.
                    if (info.flower == null && captionInfo.flowerPath != null) {
                        if (fileExists(captionInfo.flowerPath!!)) {
                            val data = captionInfo.flowerInfo
                                ?: NetworkData(
                                    "", captionInfo.flowerResourceId.orEmpty()
                                ).run {
                                    return@run FlowerInfo(this).let {
                                        it.localPath = captionInfo.flowerPath
                                        return@let it
                                    }
                                }
                            info.flower = data
                        }
                    }
                    info.setFlowerInfo(info.flower)
                    if (captionInfo.animList.isNotEmpty()) {
                        val status = captionInfo.animList.entries
                        for (state in status) {
                            state.value?.let {
                                info.setAnim(state.key, it, false)
                            }
                        }
                    }
                }
                val oldShow = JsonConverter.jsonToRect(json.optJSONObject(KEY_SHOW))
                info.captionExtObject.setOriginalRectF(null, oldShow)
                val oldScale = json.optDouble(KEY_SCALE).toFloat()
                info.captionExtObject.setScale(oldScale)
                info.captionExtObject.setRotateCaption(json.optDouble(KEY_ANGLE).toFloat())
                // When both the sort and network-data objects were saved, as toDraftJson does,
                // folderPath is used as an absolute path; otherwise it is taken as relative to
                // root and the sort and resource are rebuilt from the bare ids.
                var stylePath: String?
                var sort = Sort.readJson(json.optJSONObject(KEY_BUBBLE_SORT_DATA))
                var data = NetworkData.readJson(json.optJSONObject(KEY_BUBBLE_NETWORK_DATA))
                if (sort != null && data != null) {
                    stylePath = json.optString(KEY_BUBBLE)
                } else {
                    stylePath = CachePathManager.joinPath(root, json.optString(KEY_BUBBLE))
                    sort = Sort(json.optString(KEY_BUBBLE_CATEGORY))
                    data = NetworkData("", json.optString(KEY_BUBBLE_RESOURCE))
                }
                if (stylePath != null && fileExists(stylePath)) {
                    val styleInfo = StyleInfo(sort, data)
                    TextStyleCache.parseStyle(stylePath, styleInfo)
                    // cutover is false, so the text attributes already read for the item are kept.
                    info.setBubble(styleInfo, false)
                }
                // The original rectangle is the saved one shrunk by the scale around its centre,
                // for example a 0.4..0.6 wide rectangle with scale 2 becomes 0.45..0.55; with no
                // positive scale this step and the text-area rebuild are skipped.
                if (oldScale > 0) {
                    val frameShow = RectF()
                    val matrix = Matrix()
                    matrix.postScale(1.0F / oldScale, 1.0F / oldScale, oldShow.centerX(), oldShow.centerY())
                    matrix.mapRect(frameShow, oldShow)
                    info.captionExtObject.setOriginalRectF(frameShow, oldShow)
                    val style = info.styleInfo
                    if (style != null) {
                        info.mHideDashed = "text_sample" == style.name
                                || "text_vertical" == style.name
                                || !info.captionExtObject.isAutoSize()
                        val item = info.captionExtObject.getCaptionItem()
                        val showRectF = RectF(item.getShowRect())
                        // An empty text area is rebuilt from the style. The proportion factor
                        // cancels out, so the style rectangle takes frameShow's aspect ratio: a
                        // 0.2 x 0.1 style with a 3:1 frame becomes 0.3 wide, and a nine left of
                        // 0.1 gives 0.02 / 0.3, about 0.067.
                        if (showRectF.isEmpty) {
                            val scaleResult = proportion * 10.0F
                            val show = style.showRectF
                            val nine = style.textRectF
                            val left = nine.left * show.width() * scaleResult
                            val top = nine.top * show.height() * 10.0F
                            val right = (1.0f - nine.right) * show.width() * scaleResult
                            val bottom = (1.0f - nine.bottom) * show.height() * 10.0F
                            val frameWidth = frameShow.width() * scaleResult
                            val frameHeight = frameShow.height() * 10.0F
                            val ratio = frameWidth / frameHeight
                            // For vertical text the height is adjusted to the frame's aspect ratio
                            // and the width is kept; otherwise the width is adjusted and the
                            // height is kept.
                            val anotherRectF = if (item.getVertical() == 1) {
                                val fragHeight = show.width() * scaleResult / ratio / 10.0F
                                RectF(
                                    show.left,
                                    show.top,
                                    show.right,
                                    show.top + fragHeight
                                )
                            } else {
                                val fragWidth = show.height() * 10.0F * ratio / scaleResult
                                RectF(
                                    show.left,
                                    show.top,
                                    show.left + fragWidth,
                                    show.bottom
                                )
                            }
                            showRectF.set(
                                left / (anotherRectF.width() * scaleResult),
                                top / (anotherRectF.height() * 10.0F),
                                (anotherRectF.width() * scaleResult - right) / (anotherRectF.width() * scaleResult),
                                (anotherRectF.height() * 10.0F - bottom) / (anotherRectF.height() * 10.0F)
                            )
                            item.setShowRect(showRectF)
                        }
                    }
                }
                // The auto-size state that setBubble left is stored as a pending font-size request
                // before auto size is forced on; refreshFontSize later reads this flag.
                info.fontSize = info.captionExtObject.isAutoSize().not()
                info.captionExtObject.setAutoSize(true)
                info.captionExtObject.refreshShowRectF(oldShow, true)
            }
            // Base fields are read last, after the caption has been fully rebuilt.
            info.readJson(json)
            return info
        }
    }
}
