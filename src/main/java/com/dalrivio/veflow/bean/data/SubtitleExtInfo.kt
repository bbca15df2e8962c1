/*
 * Holds one chosen subtitle template and the caption layout built from it, and converts that state
 * to and from JSON. apply() looks up the cached template for localPath, resets the
 * CaptionExtObject and fills it with the template's labels. Existing text and the previous
 * position and scale carry over into the new labels, and in/out/group animations are collected per
 * label index. moveFile or moveDraft must run before toTemplateJson or toDraftJson, because
 * serialization returns null until movePath is set. readTemplateJson reverses serialization and
 * then calls apply(). Font sizing switches between auto-size and a CaptionBroadcastReceiver, and
 * unRegisteredCaption drops the old receiver before refreshFontSize stores a new one.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils
import com.alvaza.models.caption.CaptionExtObject
import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.apply.SubtitleTemplateCache
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.helper.DraftHelper
import com.dalrivio.veflow.receiver.CaptionBroadcastReceiver
import app.media.JsonConverter
import app.media.fileExists
import java.io.File
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * previewAsp is the preview aspect ratio; apply() compares it with 16:9 (1.7777778) to decide
 * whether label boxes must be remapped.
 */
class SubtitleExtInfo(
    private val previewAsp: Float, var sort: Sort, var networkData: NetworkData
) : BaseInfo() {

    /**
     * Set from networkData.file at construction and by setTemplate; readTemplateJson overwrites it
     * with the stored folder path.
     */
    var localPath: String? = null
    /**
     * Set only by moveFile or moveDraft; while it is null both JSON writers return null.
     */
    @Transient
    private var movePath: String? = null

    var captionExtObject: CaptionExtObject = CaptionExtObject()

    /**
     * When true, refreshFontSize runs the font refresh path and clears the flag; readTemplateJson
     * sets it to the negation of the template's auto-size state.
     */
    var fontSize = false

    @Transient
    private var mReceiver: CaptionBroadcastReceiver? = null

    init {
        localPath = CachePathManager.getSubtitlePath(networkData.file)
    }

    /**
     * Maps are keyed by template label index. Slot 2 (out) is set first, then slot 1 (in). The
     * group animation's duration is zeroed on the AnimInfo object itself. With an in animation,
     * group is applied before in; without one, slot 1 is cleared and then group is applied.
     */
    private fun refreshAnim(
        inAnim: HashMap<Int, AnimInfo>, outAnim: HashMap<Int, AnimInfo>,
        groupAnim: HashMap<Int, AnimInfo>
    ) {
        val captions = captionExtObject.getCaptionAll()
        for (index in 0 until captions.size) {
            val captionItem = captions[index]
            //1 in 2 out
            refreshAnimInfo(captionItem, 2, outAnim.get(index))
            val groupAnimInfo = groupAnim.get(index)
            val inAnimInfo = inAnim.get(index)
            if (groupAnimInfo != null) {
                groupAnimInfo.animDuration = 0f
            }
            if (inAnimInfo != null) {
                refreshAnimInfo(captionItem, 1, groupAnimInfo)
                refreshAnimInfo(captionItem, 1, inAnimInfo)
            } else {
                refreshAnimInfo(captionItem, 1, null)
                refreshAnimInfo(captionItem, 1, groupAnimInfo)
            }
        }
    }

    /**
     * A null AnimInfo, or a setAnimation call that returns null, leaves the slot reset to
     * animation id 0 with zero durations.
     */
    private fun refreshAnimInfo(captionItem: CaptionItem, animType: Int, animInfo: AnimInfo?) {
        if (animInfo == null || captionItem.setAnimation(animType, animInfo.animId, animInfo.animDuration, animInfo.cycleDuration, animInfo.isKok) == null) {
            captionItem.setAnimation(animType, 0, 0f, 0f, false)
        }
    }

    /**
     * Does nothing when no receiver is held, so callers may invoke it unconditionally.
     */
    private fun unRegisteredCaption() {
        mReceiver?.let { captionExtObject.unRegistered(it) }
        mReceiver = null
    }

    /**
     * Returns silently when localPath is null or the template is not in SubtitleTemplateCache,
     * leaving the caption object untouched.
     */
    fun apply() {
        val subtitlePath = localPath ?: return
        val subTemplateInfo = SubtitleTemplateCache.getTemplate(subtitlePath) ?: return
        val showRectF = captionExtObject.getShowRectF()
        // Copied before reset so the final setCenter and the motion matrices use the box as it was
        // before the new template is applied.
        val originalShowRectF = RectF(showRectF)

        // Read before reset so old label text can be copied by index into the new labels.
        val captions = captionExtObject.getCaptionAll()
        captionExtObject.reset()
        val inAnimMap = HashMap<Int, AnimInfo>()
        val outAnimMap = HashMap<Int, AnimInfo>()
        val groupAnimMap = HashMap<Int, AnimInfo>()
        val textInfo = subTemplateInfo.text
        if (textInfo != null) {
            if (subTemplateInfo.width > 0 && subTemplateInfo.height > 0) {
                //自动排版
                captionExtObject.setAutoSize(true)
                // Template sizes are in a 640x360 reference frame and become fractions of the
                // frame; e.g. width 320 gives 0.5, and with centerX 0.5 the box spans 0.25 to
                // 0.75.
                val widthMillScale = subTemplateInfo.width * 1f / 640
                val heightMillScale = subTemplateInfo.height * 1f / 360
                val autoRectF = RectF(
                    subTemplateInfo.centerX - widthMillScale / 2,
                    subTemplateInfo.centerY - heightMillScale / 2,
                    subTemplateInfo.centerX + widthMillScale / 2,
                    subTemplateInfo.centerY + heightMillScale / 2
                )
                val scaleX: Float
                val scaleY: Float

                // Remapping runs only when the preview aspect differs from 16:9 by more than
                // 0.0001.
                if (kotlin.math.abs(1.7777778f - previewAsp) > 0.0001f) {
                    // Converts the normalized box to its real aspect; e.g. 0.5 by 0.25 becomes 2 ×
                    // 1.7778 ≈ 3.56.
                    val originAsp = autoRectF.width() / autoRectF.height() * 1.7777778f
                    val targetRectF = MediaHelper.mapRectToAspect(
                        autoRectF,
                        originAsp,
                        1.7777778f,
                        previewAsp
                    )
                    // These ratios later scale each label rect about the template box center, so
                    // labels follow the remapped box.
                    scaleX = targetRectF.width() / autoRectF.width()
                    scaleY = targetRectF.height() / autoRectF.height()

                    // Scales by the current caption scale about the template box center, then
                    // moves that center onto the previous show-box center, so the user's size and
                    // position carry over to the new template.
                    val motionMatrix = Matrix()
                    val scale = captionExtObject.getScale()
                    motionMatrix.postScale(scale,scale,autoRectF.centerX(), autoRectF.centerY())
                    motionMatrix.postTranslate(originalShowRectF.centerX() - autoRectF.centerX(), originalShowRectF.centerY() - autoRectF.centerY())
                    val originTargetRectF = RectF()
                    motionMatrix.mapRect(originTargetRectF, targetRectF)

                    captionExtObject.setOriginalRectF(targetRectF, originTargetRectF)
                } else {
                    val motionMatrix = Matrix()
                    val scale = captionExtObject.getScale()
                    motionMatrix.postScale(scale,scale,autoRectF.centerX(), autoRectF.centerY())
                    motionMatrix.postTranslate(originalShowRectF.centerX() - autoRectF.centerX(), originalShowRectF.centerY() - autoRectF.centerY())
                    val originTargetRectF = RectF()
                    motionMatrix.mapRect(originTargetRectF, autoRectF)
                    captionExtObject.setOriginalRectF(autoRectF, originTargetRectF)
                    scaleX = 1f
                    scaleY = 1f
                }
                val scaleMatrix = Matrix()
                scaleMatrix.postScale(scaleX, scaleY, autoRectF.centerX(), autoRectF.centerY())
                for (index in textInfo.indices) {
                    val mInfo = textInfo[index]
                    val captionItem = mInfo.label
                    // Text is carried over only when an old caption exists at the same index and
                    // its text is non-empty; other labels keep the template's text.
                    if (captions != null && index < captions.size) {
                        val captionItemTmp = captions[index]
                        val content = captionItemTmp.getTextContent()
                        if (!TextUtils.isEmpty(content)) {
                            captionItem.setTextContent(content)
                        }
                    }
                    val showRect = mInfo.showRectF
                    if (showRect != null && !showRect.isEmpty) {
                        // Label rects are in 640x360 pixels relative to the template box's
                        // top-left; e.g. left 0.25 plus 64/640 gives 0.35.
                        val left = autoRectF.left + showRect.left / 640
                        val top = autoRectF.top + showRect.top / 360
                        val right = autoRectF.left + showRect.right / 640
                        val bottom = autoRectF.top + showRect.bottom / 360
                        val location = RectF(left, top, right, bottom)
                        //缩放
                        if (kotlin.math.abs(1.7777778f - previewAsp) > 0.0001f) {
                            scaleMatrix.mapRect(location, location)
                        }
                        val originShow = captionExtObject.getOriginShow()
                        // Re-expressed as a fraction of the origin show box; e.g. origin left 0.25
                        // and width 0.5 turn 0.35 into 0.2.
                        val location_left = (location.left-originShow.left)/originShow.width()
                        val location_top = (location.top-originShow.top)/originShow.height()
                        val location_right = (location.right-originShow.left)/originShow.width()
                        val location_bottom = (location.bottom-originShow.top)/originShow.height()
                        captionItem.setShowRect(
                            RectF(
                                location_left, location_top, location_right,
                                location_bottom
                            )
                        )
                    } else {
                        // A missing or empty label rect makes the label fill the whole box.
                        captionItem.setShowRect(RectF(0f, 0f, 1f, 1f))
                    }

                    val anims = mInfo.anims
                    if (anims != null) {
                        for (anim in anims) {
                            val animInfo = anim.animInfo
                            if (animInfo != null) {
                                // Unknown type strings are ignored; a later entry of the same type
                                // for the same label replaces the earlier one.
                                when (anim.animType) {
                                    "in" -> inAnimMap[index] = animInfo
                                    "out" -> outAnimMap[index] = animInfo
                                    "group" -> groupAnimMap[index] = animInfo
                                }
                            }
                        }
                    }
                    captionExtObject.addLabel(captionItem)
                }
            }else{
                // Without a template size, auto-size is off and label show rects are not set here.
                captionExtObject.setAutoSize(false)
                for (index in textInfo.indices) {
                    val mInfo = textInfo[index]
                    val captionItem = mInfo.label
                    if (captions != null && index < captions.size) {
                        val captionItemTmp = captions[index]
                        val content = captionItemTmp.getTextContent()
                        if (!TextUtils.isEmpty(content)) {
                            captionItem.setTextContent(content)
                        }
                    }

                    val anims = mInfo.anims
                    if (anims != null) {
                        for (anim in anims) {
                            val animInfo = anim.animInfo
                            if (animInfo != null) {
                                when (anim.animType) {
                                    "in" -> inAnimMap[index] = animInfo
                                    "out" -> outAnimMap[index] = animInfo
                                    "group" -> groupAnimMap[index] = animInfo
                                }
                            }
                        }
                    }
                    captionExtObject.addLabel(captionItem)
                }
            }
            refreshAnim(inAnimMap, outAnimMap, groupAnimMap)
        }
        val background = subTemplateInfo.background
        if (background != null) {
            // The background's frame info is built from the template's folder and name.
            captionExtObject.setFrameArray(
                background.getFrameInfo(subTemplateInfo.localPath, subTemplateInfo.name), null
            )
        }


        // Keeps the caption centered where it was before the template switch, and sets the caption
        // index to 0.
        captionExtObject.setCenter(PointF(originalShowRectF.centerX(), originalShowRectF.centerY()))
        captionExtObject.setIndex(0)
    }


    /**
     * Returns true when there is no localPath to copy and false when it points to a missing file.
     * Copies the config directory that DraftHelper finds, or else the path itself, into
     * rootPath/subdirectory/<name hash>. movePath is stored as that relative path only if the copy
     * succeeds.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val localPath = localPath ?: return true
        //文件是否存在
        if (!fileExists(localPath)) return false
        val newPath =
            subdirectory + "/" + networkData.name.hashCode()

        val configPath = DraftHelper.findConfigDir(localPath)
        val srcFile = if (configPath != null) {
            File(configPath)
        } else {
            File(localPath)
        }
        val targetFile = File(rootPath, newPath)
        if (DraftHelper.copyFileOrFolder(srcFile, targetFile)) {
            this.movePath = newPath
            return true
        }
        return false
    }

    /**
     * Nothing is copied; movePath becomes the current absolute localPath. readTemplateJson uses
     * that path as is, because draft JSON also carries sort and network data.
     */
    override fun moveDraft(rootPath: String, subdirectory: String): Boolean {
        movePath = localPath
        return true
    }

    /**
     * movePath, fontSize and the receiver are not copied, so the copy cannot be serialized until
     * it is moved. sort and networkData are passed as the same references.
     */
    fun onCopy(): SubtitleExtInfo {
        val extInfo = SubtitleExtInfo(previewAsp, sort, networkData)
        extInfo.markName = this.markName
        extInfo.markCover = this.markCover
        extInfo.markCoverId = this.markCoverId
        extInfo.localPath = this.localPath
        extInfo.captionExtObject = CaptionExtObject(this.captionExtObject)
        return extInfo
    }

    /**
     * Restores the origin show box, centers the caption at (0.5, 0.5) and removes rotation; scale
     * is not touched here.
     */
    fun onReset() {
        val rectF = RectF(captionExtObject.getOriginShow())

        captionExtObject.refreshShowRectF(rectF, true)
        captionExtObject.setCenter(PointF(0.5f, 0.5f))
        captionExtObject.setRotateCaption(0f)
    }

    /**
     * The old receiver is unregistered on both branches before any new one is stored. With the
     * flag set, a true result from the font refresh turns auto-size off and hands a new receiver
     * to cutoverCaption; a false result only refreshes.
     */
    fun refreshFontSize() {
        if (fontSize) {
            val refreshState = captionExtObject.refreshFontSize()
            unRegisteredCaption()
            fontSize = false
            if (refreshState) {
                captionExtObject.setAutoSize(false)
                mReceiver = CaptionBroadcastReceiver()
                mReceiver?.setSubtitleExtInfo(this)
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
     * No receiver is needed while auto-size is on and no font refresh is pending. The receiver is
     * kept only if registration returns a caption item.
     */
    fun registeredCaption() {
        if (captionExtObject.isAutoSize() && !fontSize) {
            return
        }
        mReceiver = CaptionBroadcastReceiver()
        val captionItem = captionExtObject.registered(mReceiver)
        if (captionItem != null) {
            mReceiver?.setSubtitleExtInfo(this)
        } else {
            mReceiver = null
        }
    }

    /**
     * Because apply() returns early for an uncached template, the caption may keep the old layout
     * even though sort, networkData and localPath have changed.
     */
    fun setTemplate(sort: Sort, networkData: NetworkData) {
        this.sort = sort
        this.networkData = networkData
        localPath = CachePathManager.getSubtitlePath(networkData.file)
        apply()
    }

    /**
     * Builds on the template JSON, adds the base class fields, and embeds sort and network data so
     * readTemplateJson can use the folder path directly.
     */
    override fun toDraftJson(): JSONObject? {
        val json = toTemplateJson() ?: return null
        toJson(json)
        json.put(KEY_SORT_DATA, sort.toJson())
        json.put(KEY_NETWORK_DATA, networkData.toJson())
        return json
    }
    override fun toTemplateJson(): JSONObject? {
        val movePath = this.movePath ?:return null
        val json = JSONObject()
        json.put(KEY_FOLDER_PATH, movePath)
        json.put(KEY_CATEGORY_ID, sort.id)
        json.put(KEY_RESOURCE_ID, networkData.id)

        val rectF = captionExtObject.getShowRectF()
        json.put(KEY_SHOW, JsonConverter.rectToJson(rectF))
        // Angle is stored negated; readTemplateJson negates it again on load.
        json.put(KEY_ANGLE, -captionExtObject.getRotateCaption())
        json.put(KEY_SCALE, captionExtObject.getScale())
        val captionList = captionExtObject.getCaptionAll()
        // Texts are stored in caption order so readTemplateJson can restore them by index.
        if(captionList != null){
            val content = org.json.JSONArray()
            for (captionItem in captionList) {
                content.put(captionItem.textContent)
            }
            json.put(KEY_CONTENT, content)
        }
        return json
    }

    companion object {

        private const val KEY_SORT_DATA = "sortData"
        private const val KEY_NETWORK_DATA = "networkData"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_SHOW = "showRectF"
        private const val KEY_ANGLE = "angle"
        private const val KEY_SCALE = "scale"
        private const val KEY_CONTENT = "content"

        @JvmStatic
        fun readTemplateJson(root:String,asp:Float,json:JSONObject): SubtitleExtInfo? {
            var sortData = Sort.readJson(json.optJSONObject(KEY_SORT_DATA))
            var networkData = NetworkData.readJson(json.optJSONObject(KEY_NETWORK_DATA))
            val realPath: String?
            if(sortData == null || networkData == null){
                realPath = CachePathManager.joinPath(root, json.optString(KEY_FOLDER_PATH))
                val categoryId = json.optString(KEY_CATEGORY_ID)
                sortData = Sort(categoryId)
                val resourceId = json.optString(KEY_RESOURCE_ID)
                networkData = NetworkData("",resourceId)
            }else{
                realPath = json.optString(KEY_FOLDER_PATH)
            }
            if(realPath == null || !fileExists(realPath)){
                return null
            }
            val subtitleExtInfo = SubtitleExtInfo(asp,sortData, networkData)
            // Base fields are read first; localPath is then overridden, so apply() loads the
            // template from the stored folder.
            subtitleExtInfo.readJson(json)
            subtitleExtInfo.localPath = realPath
            subtitleExtInfo.apply()

            val showRectF = JsonConverter.jsonToRect(json.optJSONObject(KEY_SHOW))
            subtitleExtInfo.captionExtObject.setOriginalRectF(null,showRectF)
            // org.json's optDouble yields NaN for a missing key, and that value flows into
            // setScale and the 1/scale below.
            val scale = json.optDouble(KEY_SCALE).toFloat()
            subtitleExtInfo.captionExtObject.setScale(scale)
            subtitleExtInfo.captionExtObject.setRotateCaption(-json.optDouble(KEY_ANGLE).toFloat())
            val content = json.optJSONArray(KEY_CONTENT)
            if(content != null){
                for (index in 0 until content.length()) {
                    // Only captions that exist after apply() receive text; extra stored entries
                    // are dropped.
                    if (index < subtitleExtInfo.captionExtObject.getCaptionAll()?.size ?: 0) {
                        subtitleExtInfo.captionExtObject.getCaptionAll()?.get(index)?.setTextContent(content.optString(index))
                    }
                }
            }
            //计算
            val originRectF = RectF()
            subtitleExtInfo.captionExtObject.setCenter(PointF(showRectF.centerX(), showRectF.centerY()))

            val motionMatrix = Matrix()
            // Undoes the saved scale about the box center; e.g. a 0.2-wide box at scale 2 gives a
            // 0.1-wide origin box with the same center.
            motionMatrix.postScale(1/scale,1/scale,showRectF.centerX(), showRectF.centerY())
            motionMatrix.mapRect(originRectF, showRectF)
            subtitleExtInfo.captionExtObject.setOriginalRectF(originRectF, showRectF)

            // The mark name falls back to an empty string when the caption has no text.
            subtitleExtInfo.markName = subtitleExtInfo.captionExtObject.getText()?:""
            // fontSize must be read before auto-size is forced on, or it would always be false.
            subtitleExtInfo.fontSize = !subtitleExtInfo.captionExtObject.isAutoSize()
            subtitleExtInfo.captionExtObject.setAutoSize(true)

            subtitleExtInfo.captionExtObject.refreshShowRectF(showRectF,true)

            return subtitleExtInfo
        }
    }
}
