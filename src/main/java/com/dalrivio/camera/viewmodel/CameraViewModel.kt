/*
 * Holds the state of a recording session and publishes each change through LiveData for observers
 * to pick up. The state covers the recorded clip paths and their summed duration, the chosen
 * music, the filter and face-beauty settings, the mode, and a status message with its fps.
 * Mutators update a field first and then post to the matching LiveData, so an observer woken by
 * the post reads the new field. For beauty, values flow from defaultBeautyInfo into whatever
 * BeautyFaceInfo2 is passed to setBeautyFaceInfo, which then produces faceAdjustment and
 * faceAdjustmentExtra. resetBeauty zeroes these objects in place.
 */
package com.dalrivio.camera.viewmodel

import android.content.ContentResolver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alvaza.BaseVirtual
import com.alvaza.Music
import com.alvaza.base.gallery.ImageManager
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.MediaObject
import com.alvaza.models.VideoConfig
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.engine.bean.BeautyFaceInfo2
import java.io.File
import java.util.Locale

class CameraViewModel : ViewModel() {
    /**
     * These String streams are posted only as signals by the methods below; observers should read
     * the paths, music, message or filterConfig fields rather than the posted value.
     */
    val listChangedData: MutableLiveData<String> = MutableLiveData<String>()
    val musicChangedData: MutableLiveData<String> = MutableLiveData<String>()
    val messageData: MutableLiveData<String> = MutableLiveData<String>()
    val refreshData: MutableLiveData<String> = MutableLiveData<String>()
    val filterChangedData: MutableLiveData<String> = MutableLiveData<String>()
    val latestImagePath: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Receives every value assigned to mode through its setter.
     */
    val modeData: MutableLiveData<Int> = MutableLiveData<Int>()
    val progressData: MutableLiveData<Float> = MutableLiveData<Float>()
    /**
     * setBeautyFaceInfo only checks whether this holds any value, never whether it is true or
     * false.
     */
    val beautyEnabledData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /** The settings panel's nine-line grid and volume-key recording switches. */
    val liveNineLine: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val liveBtnRecord: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /** Flipped each time the settings panel saves a record size. */
    val sizeMode: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * true while the front camera is in use; starts on the rear camera.
     */
    private val cameraFrontData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    fun getCameraFront(): MutableLiveData<Boolean> = cameraFrontData

    /**
     * Clip files in the order they were added; totalDuration is kept in step by addVideo,
     * removePath and clearPaths.
     */
    val paths: MutableList<String> = ArrayList<String>()
    var totalDuration: Float = 0f
        private set
    var music: Music? = null
        private set
    /**
     * The setter posts filterChangedData on every assignment, even when the same config is set
     * again.
     */
    var filterConfig: VisualFilterConfig? = null
        set(value) {
            field = value
            filterChangedData.postValue("")
        }
    /**
     * One instance for the life of the view model, changed in place by resetBeauty.
     */
    val skinBeauty: VisualFilterConfig.SkinBeauty = VisualFilterConfig.SkinBeauty()

    var faceAdjustment: VisualFilterConfig.FaceAdjustment? = null
        private set
    var faceAdjustmentExtra: VisualFilterConfig.FaceAdjustmentExtra? = null
        private set
    private var beautyFaceInfo: BeautyFaceInfo2? = null
    fun getBeautyFaceInfo(): BeautyFaceInfo2? = beautyFaceInfo

    /**
     * Source of the values copied into any info passed to setBeautyFaceInfo; resetBeauty clears it
     * in place.
     */
    val defaultBeautyInfo: BeautyFaceInfo2 = BeautyFaceInfo2(0, 1.0f, null, null)
    /**
     * Reads defaultBeautyInfo, not the info last passed to setBeautyFaceInfo.
     */
    val isBeautyActive: Boolean
        get() = defaultBeautyInfo.hasValues()
    /**
     * Order matters: mirror first, then copy the default values in, then derive both adjustment
     * objects, so those objects carry the default values. A null argument clears both adjustments,
     * and every call ends with a refresh signal.
     */
    fun setBeautyFaceInfo(beautyFaceInfo: BeautyFaceInfo2?) {
        this.beautyFaceInfo = beautyFaceInfo
        if (this.beautyFaceInfo != null) {
            // A false that has already been delivered still counts as a value here and selects
            // mirrorX.
            if (beautyEnabledData.value != null) {
                this.beautyFaceInfo!!.mirrorX()
            } else {
                this.beautyFaceInfo!!.mirrorXY()
            }
            this.beautyFaceInfo!!.copyFrom(defaultBeautyInfo)
            faceAdjustment = this.beautyFaceInfo!!.toFaceAdjustment()
            faceAdjustmentExtra = this.beautyFaceInfo!!.toFaceAdjustmentExtra()
        } else {
            faceAdjustment = null
            faceAdjustmentExtra = null
        }
        notifyRefresh()
    }

    var selectedIndex: Int = 0

    fun setProgress(progress: Float) {
        progressData.postValue(progress)
    }
    fun loadLatestImage(contentResolver: ContentResolver?) {
        // With no resolver, nothing is posted and latestImagePath keeps its previous value.
        if (contentResolver == null) {
            return
        }
        val imageList = ImageManager.makeImageList(contentResolver, ImageManager.allPhotos(true))
        // An empty list posts an empty path, so observers still get an update when no image is
        // found.
        if (imageList.isEmpty || imageList.count <= 0) {
            latestImagePath.postValue("")
        } else {
            val image = imageList.getImageAt(0)
            latestImagePath.postValue(image.dataPath)
        }
    }

    /**
     * Appends the clip, adds its duration as reported by BaseVirtual.getMediaInfo, signals the
     * list, and then refreshes the latest image; for example, clips of 3.0 and 2.5 give a
     * totalDuration of 5.5.
     */
    fun addVideo(path: String, contentResolver: ContentResolver?) {
        paths.add(path)
        totalDuration += BaseVirtual.getMediaInfo(path, VideoConfig())
        listChangedData.postValue("")
        loadLatestImage(contentResolver)
    }

    fun setMusicPath(path: String) {
        music = BaseVirtual.createMusic(path)
        musicChangedData.postValue("")
    }

    /**
     * Deletes every clip file from disk before emptying the list, then resets the duration to 0.
     */
    fun clearPaths() {
        for (path in paths) {
            FileUtils.deleteAll(path)
        }
        paths.clear()
        totalDuration = 0f
        listChangedData.postValue("")
    }

    fun clearMusic() {
        music = null
        musicChangedData.postValue("")
    }

    fun removePath(position: Int) {
        // Out-of-range positions are ignored; with two clips, position 2 returns without any
        // change.
        if (position < 0 || position >= paths.size) return
        val path = paths.removeAt(position)
        totalDuration -= MediaObject(path).duration
        FileUtils.deleteAll(path)
        listChangedData.postValue("")
    }

    /**
     * Both fields are set before the post, so observers see the message and fps together.
     */
    fun showMessage(msg: String, recordFPS: Int) {
        message = msg
        this.fps = recordFPS
        messageData.postValue("")
    }

    fun notifyRefresh() {
        refreshData.postValue("")
    }

    var fps: Int = 0
        private set

    /**
     * For example, an fps of 30 gives "30 fps".
     */
    val fpsText: String
        get() = String.format(Locale.CHINA, "%d fps", fps)

    var message: String = ""
        private set

    /**
     * Returns only the last path segment, so "/a/b/song.mp3" gives "song.mp3"; returns an empty
     * string when no music is set.
     */
    fun getMusicName(): String {
        val m = this.music
        if (m != null) {
            return File(m.musicPath).name
        }
        return ""
    }

    var mode: Int = 0
        set(value) {
            field = value
            modeData.postValue(value)
        }

    val currentMode: Int
        get() = mode

    /**
     * The adjustment objects are reset in place and stay non-null, with bigEyes and faceLift set
     * to 0; whitening and ruddy on skinBeauty are also zeroed before the refresh signal.
     */
    fun resetBeauty() {
        defaultBeautyInfo.resetBigEyesAndFaceLift()
        defaultBeautyInfo.resetAdjustments()
        if (faceAdjustment != null) {
            faceAdjustment!!.resetParams()
            faceAdjustment!!.setBigEyes(0f)
            faceAdjustment!!.setFaceLift(0f)
        }
        if (faceAdjustmentExtra != null) {
            faceAdjustmentExtra!!.resetParams()
        }

        skinBeauty.resetParams()
        skinBeauty.setWhitening(0f)
        skinBeauty.setRuddy(0f)
        skinBeauty.setDefaultValue(0f)

        notifyRefresh()
    }
}
