/*
 * Holds one detected face's landmark points and bounding rect, plus a set of per-feature beauty
 * strengths that all start at 0. Callers set strengths through the setters, setIntensity or
 * copyFrom, and can flip the geometry with mirrorX or mirrorXY. toFaceAdjustment and
 * toFaceAdjustmentExtra then turn the current points and strengths into the two VisualFilterConfig
 * objects. Points and rect are copied when the object is built, and points are copied again on the
 * way out, so neither callers nor the filter configs share PointF instances with this object.
 * hasValues lets callers skip faces whose strengths are all 0.
 */
package com.dalrivio.engine.bean

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import com.alvaza.models.VisualFilterConfig

/**
 * The constructor stores the id and aspect ratio directly; rect and points are copied in the init
 * block at the bottom of the class.
 */
class BeautyFaceInfo2(// 脸部id
    private val faceId: Int, private val aspectRatio: Float, rect: RectF?, points: Array<PointF?>?) {
    // 眼睛角度
    private var eyeSlant = 0f
    // 脸宽
    private var faceWidth = 0f
    // 下巴宽度
    private var chinWidth = 0f
    // 下巴高度
    private var chinHeight = 0f
    // 额头
    private var forehead = 0f
    // 鼻子宽度
    private var noseWidth = 0f
    // 鼻子高度
    private var noseHeight = 0f
    // 微笑
    private var smile = 0f
    // 眼距
    private var eyeDistance = 0f
    // 眼宽
    private var eyeWidth = 0f
    // 眼高
    private var eyeHeight = 0f
    // 嘴上嘴唇
    private var lipUpper = 0f
    // 嘴下嘴唇
    private var lipLower = 0f
    // 检测时的整帧画面 (only while the listener's comeback bitmap is on)
    var bitmap: Bitmap? = null

    /**
     * 脸点信息
     */
    private val facePoints: Array<PointF?>
    /**
     * Own copy of the face rect, edited in place by the mirror methods; it stays all-zero when the
     * constructor gets a null rect.
     */
    private val faceRect = RectF()
    /**
     * Deep-copies into new PointF objects, so later edits on either side don't reach the other; a
     * null array gives an empty array, and a null entry inside a non-null array throws at the !!.
     */
    private fun copyPoints(points: Array<PointF?>?): Array<PointF?> {
        return if (points == null) {
            arrayOfNulls(0)
        } else {
            val size = points.size
            val result = arrayOfNulls<PointF>(size)
            for (i in 0 until size) {
                result[i] = PointF(points[i]!!.x, points[i]!!.y)
            }
            result
        }
    }

    /**
     * @param chinWidth 下巴宽度，0为不处理
     */
    fun setChinWidth(chinWidth: Float) {
        this.chinWidth = chinWidth
    }

    /**
     * @param chinHeight 下巴高度，0为不处理
     */
    fun setChinHeight(chinHeight: Float) {
        this.chinHeight = chinHeight
    }

    /**
     * @param eyeDistance 默认为0
     */
    fun setEyeDistance(eyeDistance: Float) {
        this.eyeDistance = eyeDistance
    }

    /**
     * @param eyeHeight 默认为0
     */
    fun setEyeHeight(eyeHeight: Float) {
        this.eyeHeight = eyeHeight
    }

    /**
     * @param eyeSlant 眼睛角度，0为不处理
     */
    fun setEyeSlant(eyeSlant: Float) {
        this.eyeSlant = eyeSlant
    }

    /**
     * @param eyeWidth 默认为0
     */
    fun setEyeWidth(eyeWidth: Float) {
        this.eyeWidth = eyeWidth
    }

    /**
     * @param info copy face info
     */
    fun copyFrom(info: BeautyFaceInfo2?) {
        // Copies only the strength fields, not the id, aspect ratio, rect, points or bitmap, so a
        // face keeps its own geometry while taking another face's settings; a null source changes
        // nothing.
        if (info == null) return
        faceWidth = info.faceWidth
        chinWidth = info.chinWidth
        chinHeight = info.chinHeight
        forehead = info.forehead
        noseWidth = info.noseWidth
        noseHeight = info.noseHeight
        smile = info.smile
        eyeSlant = info.eyeSlant
        eyeDistance = info.eyeDistance
        eyeWidth = info.eyeWidth
        eyeHeight = info.eyeHeight
        lipUpper = info.lipUpper
        lipLower = info.lipLower
        mouthWidth = info.mouthWidth
        bigEyes = info.bigEyes
        faceLift = info.faceLift
    }

    /**
     * 嘴巴宽度
     */
    private var mouthWidth = 0f
    fun setFaceWidth(faceWidth: Float) {
        this.faceWidth = faceWidth
    }

    fun setForehead(forehead: Float) {
        this.forehead = forehead
    }

    fun setLipLower(lipLower: Float) {
        this.lipLower = lipLower
    }

    fun setLipUpper(lipUpper: Float) {
        this.lipUpper = lipUpper
    }

    fun setMouthWidth(mouthWidth: Float) {
        this.mouthWidth = mouthWidth
    }

    fun setNoseHeight(noseHeight: Float) {
        this.noseHeight = noseHeight
    }

    fun setNoseWidth(noseWidth: Float) {
        this.noseWidth = noseWidth
    }

    fun setSmile(smile: Float) {
        this.smile = smile
    }

    // 大眼
    private var bigEyes = 0f

    // 瘦脸
    private var faceLift = 0f

    fun setBigEyes(bigEyes: Float) {
        this.bigEyes = bigEyes
    }

    fun setFaceLift(faceLift: Float) {
        this.faceLift = faceLift
    }

    /**
     * 默认美颜: big eyes and face lift at one strength.
     */
    fun setIntensity(intensity: Float) {
        // Overwrites only these two strengths; every other adjustment keeps its value.
        bigEyes = intensity
        faceLift = intensity
    }

    /**
     * 大眼
     */
    fun getBigEyes(): Float {
        return bigEyes
    }

    /**
     * 瘦脸
     */
    fun getFaceLift(): Float {
        return faceLift
    }

    fun copy(): BeautyFaceInfo2 {
        // The new instance gets copies of the id, aspect ratio, rect and points, but all its
        // strengths start at 0 and bitmap is null; call copyFrom on it to carry the strengths
        // over.
        return BeautyFaceInfo2(faceId, aspectRatio, faceRect, facePoints)
    }

    fun hasValues(): Boolean {
        // Any nonzero strength among those listed makes this true; a fresh instance, or one after
        // both reset methods, returns false.
        return (faceLift != 0f || bigEyes != 0f
                || faceWidth != 0f
                || chinWidth != 0f
                || chinHeight != 0f
                || forehead != 0f
                || noseWidth != 0f
                || noseHeight != 0f
                || smile != 0f
                || eyeWidth != 0f
                || eyeHeight != 0f
                || eyeSlant != 0f
                || mouthWidth != 0f
                || lipLower != 0f
                || lipUpper != 0f)
    }

    /**
     * 下巴高度，0为不处理
     */
    fun getChinHeight(): Float {
        return chinHeight
    }

    /**
     * 下巴宽度，0为不处理
     */
    fun getChinWidth(): Float {
        return chinWidth
    }

    /**
     * 眼距
     */
    fun getEyeDistance(): Float {
        return eyeDistance
    }

    /**
     * 眼高
     */
    fun getEyeHeight(): Float {
        return eyeHeight
    }

    /**
     * 眼睛角度，0为不处理
     */
    fun getEyeSlant(): Float {
        return eyeSlant
    }

    /**
     * 眼宽
     */
    fun getEyeWidth(): Float {
        return eyeWidth
    }

    /**
     * 瘦脸、大眼特效
     */
    fun toFaceAdjustment(): VisualFilterConfig.FaceAdjustment? {
        // Works on a fresh copy so the FaceAdjustment receives its own PointF objects.
        val points = copyPoints(facePoints)
        // index 105 is read below
        if (points.size < 106) return null
        val faceAdjustment = VisualFilterConfig.FaceAdjustment()
        // Hands over twelve of the landmarks, picked by index in this fixed order, along with the
        // two strengths set below.
        faceAdjustment.setFacePoints(arrayOf(points[4], points[16],
                points[28], points[46], points[104], points[105], points[0], points[32], points[7], points[26], points[12], points[21]))
        faceAdjustment.setBigEyes(bigEyes)
        faceAdjustment.setFaceLift(faceLift)
        return faceAdjustment
    }

    /**
     * 脸宽，0为不处理
     */
    fun getFaceWidth(): Float {
        return faceWidth
    }

    /**
     * 其他特效
     */
    fun toFaceAdjustmentExtra(): VisualFilterConfig.FaceAdjustmentExtra? {
        // Same copy step as toFaceAdjustment; here the method returns null when fewer than 105
        // points exist.
        val points = copyPoints(facePoints)
        if (points.size < 105) return null
        val extra = VisualFilterConfig.FaceAdjustmentExtra()
        // The aspect ratio from the constructor goes first, then the landmarks in groups: two
        // arrays of four, one single point, an array of two, three arrays of six, and two single
        // points.
        extra.setFacePoints(aspectRatio, arrayOf<PointF?>(points[0], points[4],
                points[8], points[13]), arrayOf<PointF?>(points[33], points[28],
                points[25], points[20]), points[16], arrayOf<PointF?>(points[47], points[51]), arrayOf<PointF?>(points[55], points[54],
                points[53], points[52], points[57], points[56]), arrayOf<PointF?>(points[58], points[59],
                points[60], points[61], points[62], points[63]), arrayOf<PointF?>(points[84], points[86],
                points[88], points[90], points[92], points[94]), points[98], points[102])
        // These strengths go to the extra object; bigEyes and faceLift are carried only by
        // toFaceAdjustment.
        extra.setFaceWidth(faceWidth)
        extra.setChinWidth(chinWidth)
        extra.setChinHeight(chinHeight)
        extra.setEyeDistance(eyeDistance)
        extra.setEyeSlant(eyeSlant)
        extra.setEyeWidth(eyeWidth)
        extra.setEyeHeight(eyeHeight)
        extra.setNoseWidth(noseWidth)
        extra.setNoseHeight(noseHeight)
        extra.setMouthWidth(mouthWidth)
        extra.setLipLower(lipLower)
        extra.setLipUpper(lipUpper)
        extra.setSmile(smile)
        return extra
    }

    /**
     * 额头高度，0为不处理
     */
    fun getForehead(): Float {
        return forehead
    }

    /**
     * 下嘴唇，0为不处理
     */
    fun getLipLower(): Float {
        return lipLower
    }

    /**
     * 上嘴唇，0为不处理
     */
    fun getLipUpper(): Float {
        return lipUpper
    }

    /**
     * 嘴巴宽度，0为不处理
     */
    fun getMouthWidth(): Float {
        return mouthWidth
    }

    /**
     * 鼻子高度，0为不处理
     */
    fun getNoseHeight(): Float {
        return noseHeight
    }

    /**
     * 鼻子宽度，0为不处理
     */
    fun getNoseWidth(): Float {
        return noseWidth
    }

    /**
     * 微笑，0为不处理
     */
    fun getSmile(): Float {
        return smile
    }

    /**
     * Builds a one-line debug string that includes the rect and every stored point.
     */
    override fun toString(): String {
        return ("BeautyFaceInfo( hash=" + hashCode() + " ,faceId=" + faceId
                + ", mAspectRatio=" + aspectRatio
                + ",faceRectF=" + faceRect.toString()
                + ", faceLift=" + faceWidth
                + ", chinWidth=" + chinWidth
                + ", chinHeight=" + chinHeight
                + ", forehead=" + forehead
                + ", noseWidth=" + noseWidth
                + ", noseHeight=" + noseHeight
                + ", smile=" + smile
                + ", eyeTilt=" + eyeSlant
                + ", eyeDistance=" + eyeDistance
                + ", eyeWidth=" + eyeWidth
                + ", eyeHeight=" + eyeHeight
                + ", mouthUpper=" + lipUpper
                + ", mouthLower=" + lipLower
                + ", mouthWidth=" + mouthWidth
                + ", valueEyes=" + bigEyes
                + ", valueFace=" + faceLift
                + "  mFacePoint=" + facePoints.contentToString()
                + ")")
    }

    /**
     * 水平镜像
     */
    fun mirrorX() {
        // Coordinates are treated as normalized to 0..1, so mirroring is 1 - x; for example x 0.2
        // becomes 0.8 while y is kept, and null entries stay null.
        for (i in facePoints.indices) {
            val point = facePoints[i]
            if (point != null) facePoints[i] = PointF(1 - point!!.x, point.y)
        }
        // The rect is copied first because left is overwritten before right is computed; swapping
        // the sides keeps left below right, so left 0.2 and right 0.5 become left 0.5 and right
        // 0.8.
        val src = RectF(faceRect)
        faceRect.left = 1 - src.right
        faceRect.right = 1 - src.left
    }

    /**
     * 重置大眼和瘦脸
     */
    fun resetBigEyesAndFaceLift() {
        // Clears only the two strengths that setIntensity sets; resetAdjustments clears the rest.
        bigEyes = 0f
        faceLift = 0f
    }

    fun resetAdjustments() {
        // Clears every strength except bigEyes and faceLift, which resetBigEyesAndFaceLift
        // handles.
        faceWidth = 0f
        chinWidth = 0f
        chinHeight = 0f
        forehead = 0f
        noseWidth = 0f
        noseHeight = 0f
        smile = 0f
        eyeSlant = 0f
        eyeDistance = 0f
        eyeWidth = 0f
        eyeHeight = 0f
        lipUpper = 0f
        lipLower = 0f
        mouthWidth = 0f
    }

    /**
     * Like mirrorX, but also flips y to 1 - y and swaps top and bottom, so top 0.1 and bottom 0.4
     * become top 0.6 and bottom 0.9; the net effect is a 180-degree turn in the unit square.
     */
    fun mirrorXY() {
        for (i in facePoints.indices) {
            val point = facePoints[i]
            if (point != null) facePoints[i] = PointF(1 - point!!.x, 1 - point.y)
        }
        val src = RectF(faceRect)
        faceRect.left = 1 - src.right
        faceRect.right = 1 - src.left
        faceRect.top = 1 - src.bottom
        faceRect.bottom = 1 - src.top
    }

    /**
     * @param faceId face id
     * @param rect   the Face rect
     * @param points the point of face
     */
    init {
        // Runs after the property initializers above, so faceRect already exists; set copies the
        // values, so the caller's rect can change later without affecting this one.
        if (rect != null) faceRect.set(rect)
        // facePoints is assigned only here, from a deep copy.
        facePoints = copyPoints(points)
    }
}
