/*
 * MaskObject describes a mask laid over media: its centre, size, rotation, corner rounding,
 * feathering, inversion, edge outline, optional four corner points, optional mask media path,
 * caption, clip rectangle and a list of KeyFrame snapshots. build() turns the current state into a
 * VisualM.EffectParams, and KeyFrame.build(next) turns two keyframes into transition parameters
 * between them. Persistence goes through Parcel: writeToParcel writes a tag string, a version
 * number and then the fields in a fixed order, and the private Parcel constructor reads them back
 * gated by that version. copy() is a Parcel round trip, so it carries only what writeToParcel
 * writes; caption, clip rectangle and portrait are not among those fields, while the copy
 * constructor does carry them.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.List;

/***
 * 蒙层遮罩
 */
public class MaskObject implements Parcelable {

    /**
     * Set through setMediaPath, which also derives maskImage from the media type; it is also the
     * source of the pixel size in getClipRectF.
     */
    private String mediaPath;
    private int maskId;
    private String name;
    private boolean invert; //反向蒙层
    private float angle;
    private String localPath;
    /**
     * setCornerRadius turns values of 1 or more into 0.99.
     */
    private float cornerRadius;  //范围0－1
    private float feather;     //柔化范围 默认0.0
    /**
     * Written to and read from the parcel, but not passed to the effect by build().
     */
    private float disf = 0.0F;
    /**
     * build() sends it as "size" and also sends its larger side as "distance".
     */
    private BaseVirtual.SizeF size = new BaseVirtual.SizeF(1.0F, 1.0F);
    private PointF center = new PointF(0, 0);
    private float edgeSize;
    private int edgeColor;
    /**
     * Either null or exactly four points, mapped by build() in the order topLeft, topRight,
     * bottomRight, bottomLeft.
     */
    private PointF[] points;
    private boolean grayMedia = false;
    private boolean maskImage = false;
    private List<KeyFrame> frameList;//动画关键帧
    /**
     * Holds fractions of the media size rather than pixels; getClipRectF scales them. The field is
     * final, so setters copy values into it.
     */
    private final RectF clipRectF = new RectF();
    private boolean portrait = false;

    private CaptionExtObject caption;

    /**
     * Accepts only arrays of exactly four entries; any other array, or null, leaves points as it
     * was. The parcelled PointF objects are kept as they are, not copied.
     */
    private void readPoints(final Parcelable[] parcelables) {
        if (parcelables != null && parcelables.length == 4) {
            points = new PointF[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                points[i] = (PointF) parcelables[i];
            }
        }

    }

    /**
     * 构建遮罩的特效参数
     */
    public VisualM.EffectParams build() {
        final VisualM.EffectParams ep = new VisualM.EffectParams();
        ep.maskId = getMaskId();
        ep.setPoint("center", center);
        ep.setPoint("size", new PointF(size.getWidth(), size.getHeight()));
        // Example: a 0.4 x 0.7 size gives a distance of 0.7.
        ep.setFloat("distance", Math.max(size.getWidth(), size.getHeight()));
        ep.setFloat("cornerRadius", cornerRadius);
        ep.setFloat("degrees", angle);
        ep.setFloat("featherStep", feather);
        // The effect takes the flag as a float: 1 when inverted, 0 otherwise.
        ep.setFloat("invert", invert ? 1.0F : 0.0F);
        ep.setFloat("edgeSize", edgeSize);
        ep.setColor("edgeColor", edgeColor);
        // The four corner parameters are sent only when corner points are present.
        if (points != null && points.length >= 4) {
            ep.setPoint("topLeft", points[0]);
            ep.setPoint("topRight", points[1]);
            ep.setPoint("bottomRight", points[2]);
            ep.setPoint("bottomLeft", points[3]);
        }
        // KeyFrame.build sets the same range.
        ep.setRange(1, 15);
        return ep;
    }

    /**
     * not to be used - 等同于复制方法
     *
     * @param maskObject
     */
    @Deprecated
    public MaskObject(final MaskObject maskObject) {
        // A null source leaves every field at its default.
        if (maskObject != null) {
            name = maskObject.getName();
            maskId = maskObject.getMaskId();
            invert = maskObject.isInvert();
            angle = maskObject.getAngle();
            center.set(maskObject.getCenter().x, maskObject.getCenter().y);
            cornerRadius = maskObject.getCornerRadius();
            disf = maskObject.getDisf();
            // getSize returns a new SizeF, so the copy does not share the source's size object.
            size = maskObject.getSize();
            feather = maskObject.getFeather();
            mediaPath = maskObject.getMediaPath();
            edgeSize = maskObject.getEdgeSize();
            edgeColor = maskObject.getEdgeColor();
            maskImage = maskObject.isMaskImage();
            grayMedia = maskObject.isGrayMedia();
            mediaPath = maskObject.getMediaPath();
            localPath = maskObject.getLocalPath();
            clipRectF.set(maskObject.clipRectF);
            portrait = maskObject.portrait;
            // The caption is duplicated through its own copy(), so edits to one mask's caption do
            // not reach the other.
            if (maskObject.caption != null)
                caption = maskObject.caption.copy();
            // getPointFList returns copies; when the source has no points the list is empty,
            // setPointFList ignores it, and points stay null.
            setPointFList(maskObject.getPointFList());
            final List<KeyFrame> list = maskObject.getFrameList();
            if (list != null && list.size() > 0) {
                // frameList is created only when the source has keyframes, so a source with none
                // leaves this object's list null.
                if (frameList == null) {
                    frameList = new ArrayList<>();
                }
                for (final KeyFrame keyFrame : list) {
                    // Each keyframe is deep-copied, so the two masks can animate independently.
                    frameList.add(keyFrame.copy());
                }
            }
        }
    }

    public void buildTextMask(CaptionExtObject textMask) {
        // The caption is stored by reference, not copied.
        caption = textMask;
    }

    public MaskObject copy() {
        final Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // The read must start from the beginning of the data; without the rewind the constructor
        // would read from the end of what was just written.
        parcel.setDataPosition(0);
        final MaskObject maskObject = new MaskObject(parcel);
        // Recycling happens only after the constructor has read everything it needs.
        parcel.recycle();
        return maskObject;
    }

    public float getAngle() {
        return angle;
    }

    public CaptionExtObject getCaption() {
        return caption;
    }

    public PointF getCenter() {
        // Returns the live point, so changes made through it move this mask; getSize, by contrast,
        // returns a copy.
        return center;
    }

    /**
     * Builds a MediaObject from mediaPath to learn its pixel size and scales the fractional clip
     * rectangle by it, truncating to int. Example: a clip of (0.25, 0, 0.75, 1) on 1920 x 1080
     * media gives (480, 0, 1440, 1080). It returns null when MediaObject throws
     * InvalidArgumentException.
     */
    public Rect getClipRectF() {
        try {
            MediaObject mediaObject = new MediaObject(mediaPath);
            float w = mediaObject.getWidth();
            float h = mediaObject.getHeight();
            return new Rect((int) (clipRectF.left * w), (int) (clipRectF.top * h), (int) (clipRectF.right * w), (int) (clipRectF.bottom * h));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getDisf() {
        return disf;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public float getFeather() {
        return feather;
    }

    public List<KeyFrame> getFrameList() {
        // Returns the live list, which may be null; setFrameList also stores the caller's list
        // without copying it.
        return frameList;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMaskId() {
        return maskId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a fresh list of copied points, so callers can edit it freely; the list is empty when
     * no corner points are set.
     */
    public List<PointF> getPointFList() {
        final List<PointF> pointFList = new ArrayList<>();
        if (points != null) {
            final PointF[] pointFs = points;
            for (final PointF pointF : pointFs) {
                pointFList.add(new PointF(pointF.x, pointF.y));
            }
        }
        return pointFList;
    }

    public BaseVirtual.SizeF getSize() {
        return new BaseVirtual.SizeF(size);
    }

    public boolean isGrayMedia() {
        return grayMedia;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isMaskImage() {
        return maskImage;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * 角度0－360
     *
     * @param angle
     * @return
     */
    public MaskObject setAngle(final float angle) {
        // Wraps the angle once: -90 becomes 270 and 450 becomes 90. Inputs below -360 stay
        // negative; for example -400 gives -40, because Java's % keeps the sign of the dividend.
        this.angle = (angle + 360) % 360;
        return this;
    }


    public MaskObject setCenter(final float x, final float y) {
        // Updates the existing PointF in place, so anyone holding the point from getCenter sees
        // the new value.
        center.set(x, y);
        return this;
    }

    public MaskObject setCenter(final PointF center) {
        return setCenter(center.x, center.y);
    }

    /**
     * 自定义裁剪范围
     *
     * @param rectF
     */
    public void setClipRectF(RectF rectF) {
        // Copies the coordinates; the caller's rectangle is not retained. They are read as
        // fractions of the media width and height.
        this.clipRectF.set(rectF);
    }

    /**
     * 圆角取值范围：0-1
     *
     * @param cornerRadius
     * @return
     */
    public MaskObject setCornerRadius(final float cornerRadius) {
        // Only the upper bound is enforced; negative values and NaN pass through unchanged.
        this.cornerRadius = cornerRadius;
        if (cornerRadius >= 1) {
            this.cornerRadius = 0.99F;
        }
        return this;
    }

    public void setDisf(float distance) {
        disf = distance;
    }

    public MaskObject setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        return this;
    }

    public MaskObject setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    /**
     * 柔化范围：0-1
     *
     * @param feather
     * @return
     */
    public MaskObject setFeather(final float feather) {
        // Clamps into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        this.feather = Math.min(1f, Math.max(0f, feather));
        return this;
    }

    public MaskObject setFrameList(final List<KeyFrame> keyFrameList) {
        this.frameList = keyFrameList;
        return this;
    }

    /**
     * 是否将画面转成单色
     *
     * @param grayMedia
     */
    public void setGrayMedia(boolean grayMedia) {
        this.grayMedia = grayMedia;
    }

    /**
     * 黑白图片反向
     *
     * @return
     */
    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMaskId(final int maskId) {
        this.maskId = maskId;
    }

    public void setMediaPath(String mediaPath) {
        // Clearing the path leaves maskImage at its previous value.
        if (mediaPath == null) {
            this.mediaPath = null;
            return;
        }
        try {
            // maskImage is true only when MediaObject reports an image type. If MediaObject
            // throws, the path is cleared and maskImage is left unchanged.
            maskImage = new MediaObject(mediaPath).getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
            this.mediaPath = mediaPath;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            this.mediaPath = null;
        }

    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 四个坐标点,只有正好四个点时生效
     *
     * @param pointFList
     * @return
     */
    public MaskObject setPointFList(final List<PointF> pointFList) {
        // A list of any other size, including an empty one, is ignored and the previous points
        // stay, so this setter cannot clear the points. Accepted points are copied.
        if (pointFList != null && pointFList.size() == 4) {
            points = new PointF[pointFList.size()];
            for (int i = 0; i < pointFList.size(); i++) {
                final PointF pointF = pointFList.get(i);
                points[i] = new PointF(pointF.x, pointF.y);
            }
        }
        return this;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * 设置遮罩图形的大小
     *
     * @param size 图形的宽高
     * @return
     */
    public MaskObject setSize(final BaseVirtual.SizeF size) {
        // Stores a copy, so later changes to the caller's SizeF do not affect this mask.
        this.size = new BaseVirtual.SizeF(size);
        return this;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The tag and version 7 must match what the private Parcel constructor checks. The order
        // of the versioned fields that follow must mirror its x >= 7 down to x >= 1 reads exactly.
        dest.writeString("200911maskobj");
        dest.writeInt(7);
        dest.writeString(localPath);
        dest.writeByte((byte) (grayMedia ? 1 : 0));
        dest.writeByte((byte) (maskImage ? 1 : 0));
        dest.writeFloat(edgeSize);
        dest.writeInt(edgeColor);
        dest.writeParcelableArray(points, flags);
        // A null frameList is written as a null list, and createTypedArrayList then reads it back
        // as null.
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(disf);

        // This trailing block is read whether or not the tag is recognised, so its order must not
        // change.
        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));

    }

    /**
     * Unparcels through the private constructor, which handles both tagged and untagged data.
     */
    public static final Parcelable.Creator<MaskObject> CREATOR = new Parcelable.Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel source) {
            return new MaskObject(source);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A snapshot of the mask's geometry at atTime. Unlike the outer class, its setters replace NaN
     * with defaults, and its parcel format has its own tag and version.
     */
    public static class KeyFrame implements Parcelable {
        private float edgeSize;
        private int edgeColor;
        private PointF[] pointFList;
        private float atTime; //所在时间
        private PointF center = new PointF(0, 0);
        private BaseVirtual.SizeF size = new BaseVirtual.SizeF(1.0F, 1.0F);
        private float angle;  //角度 0 到360
        //圆角 0到1
        private float cornerRadius;
        private float feather;
        private boolean invert;
        private float disf = 0f;
        private String name;


        public KeyFrame() {
        }

        public KeyFrame(float time) {
            setAtTime(time);
        }

        private void readPoints(final Parcelable[] parcelables) {
            if (parcelables != null && parcelables.length == 4) {
                // Only exactly four parcelled points are accepted; otherwise pointFList keeps its
                // previous value.
                this.pointFList = new PointF[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    this.pointFList[i] = (PointF) parcelables[i];
                }
            }

        }


        /**
         * 构建从当前帧到目标帧的特效参数
         */
        public VisualM.EffectParams build(final KeyFrame keyFrame) {
            // Each parameter is paired as a transition from this frame's value to the given
            // frame's value. The target must be non-null, because its fields are read directly.
            final VisualM.EffectParams ep = new VisualM.EffectParams();
            ep.setPointTransition("center", center, keyFrame.center);
            ep.setPointTransition("size", new PointF(size.getWidth(), size.getHeight()),
                    new PointF(keyFrame.size.getWidth(), keyFrame.size.getHeight()));
            ep.setFloatTransition("distance", Math.max(size.getWidth(), size.getHeight()),
                    Math.max(keyFrame.size.getWidth(), keyFrame.size.getHeight()));
            ep.setFloatTransition("cornerRadius", cornerRadius, keyFrame.cornerRadius);
            ep.setFloatTransition("degrees", angle, keyFrame.angle);
            ep.setFloatTransition("featherStep", feather, keyFrame.feather);
            ep.setFloatTransition("invert", invert ? 1.0F : 0.0F, keyFrame.invert ? 1.0F : 0.0F);
            ep.setFloatTransition("edgeSize", edgeSize, keyFrame.edgeSize);
            ep.setColorTransition("edgeColor", edgeColor, keyFrame.edgeColor);
            // Corner transitions are sent only when both frames carry four points.
            if (pointFList != null && pointFList.length >= 4 &&
                    keyFrame.pointFList != null && keyFrame.pointFList.length >= 4) {
                ep.setPointTransition("topLeft", pointFList[0], keyFrame.pointFList[0]);
                ep.setPointTransition("topRight", pointFList[1], keyFrame.pointFList[1]);
                ep.setPointTransition("bottomRight", pointFList[2], keyFrame.pointFList[2]);
                ep.setPointTransition("bottomLeft", pointFList[3], keyFrame.pointFList[3]);
            }
            ep.setRange(1, 15);
            return ep;
        }

        /**
         * The new frame is filled through setKeyFrame, so each value passes through the
         * normalising setters.
         */
        public KeyFrame copy() {
            final KeyFrame keyFrame = new KeyFrame();
            keyFrame.setKeyFrame(this);
            return keyFrame;
        }

        public float getAngle() {
            return angle;
        }

        public float getAtTime() {
            return atTime;
        }

        public PointF getCenter() {
            return center;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public float getDisf() {
            return disf;
        }

        public int getEdgeColor() {
            return edgeColor;
        }

        public float getEdgeSize() {
            return edgeSize;
        }

        public float getFeather() {
            return feather;
        }


        public String getName() {
            return name;
        }

        public List<PointF> getPointFList() {
            final List<PointF> pointFList = new ArrayList<>();
            if (this.pointFList != null) {
                final PointF[] pointFs = this.pointFList;
                for (final PointF pointF : pointFs) {
                    pointFList.add(new PointF(pointF.x, pointF.y));
                }
            }
            return pointFList;
        }

        public BaseVirtual.SizeF getSize() {
            return new BaseVirtual.SizeF(size);
        }

        public boolean isInvert() {
            return invert;
        }

        /**
         * 角度0－360
         *
         * @param angle
         * @return
         */
        public KeyFrame setAngle(final float angle) {
            // Same wrap as MaskObject.setAngle: -90 becomes 270.
            this.angle = (angle + 360) % 360;
            return this;
        }

        public KeyFrame setAtTime(final float atTime) {
            this.atTime = atTime;
            return this;
        }

        public KeyFrame setCenter(final float x, final float y) {
            center.set(x, y);
            // A NaN coordinate resets the whole centre to the origin, so a later transition does
            // not start or end at an undefined point.
            if (Float.isNaN(center.x) || Float.isNaN(center.y)) {
                center.set(0, 0);
            }
            return this;
        }

        /**
         * 圆角取值范围：0-1
         *
         * @param cornerRadius
         * @return
         */
        public KeyFrame setCornerRadius(final float cornerRadius) {
            this.cornerRadius = cornerRadius;
            // NaN becomes 0 before the upper bound is applied, and values of 1 or more become
            // 0.99.
            if (Float.isNaN(this.cornerRadius)) {
                this.cornerRadius = 0;
            }
            if (this.cornerRadius >= 1) {
                this.cornerRadius = 0.99F;
            }
            return this;
        }

        public KeyFrame setDisf(float distance) {
            disf = distance;
            return this;
        }

        public KeyFrame setEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        public KeyFrame setEdgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public KeyFrame setFeather(final float feather) {
            this.feather = feather;
            // Only NaN is replaced; unlike MaskObject.setFeather, there is no clamp to 0..1.
            if (Float.isNaN(this.feather)) {
                this.feather = 0;
            }
            return this;
        }

        public KeyFrame setInvert(final boolean invert) {
            this.invert = invert;
            return this;
        }

        public void setKeyFrame(KeyFrame keyFrame) {
            // A null source is ignored. The centre and size are copied into this frame rather than
            // shared. When the source has no points, its empty list leaves this frame's points
            // unchanged.
            if (keyFrame != null) {
                setName(keyFrame.getName());
                setAtTime(keyFrame.getAtTime());
                setAngle(keyFrame.getAngle());
                setCenter(keyFrame.getCenter());
                setCornerRadius(keyFrame.getCornerRadius());
                setFeather(keyFrame.getFeather());
                setInvert(keyFrame.isInvert());
                setSize(keyFrame.getSize());
                setEdgeColor(keyFrame.getEdgeColor());
                setEdgeSize(keyFrame.getEdgeSize());
                this.setPointFList(keyFrame.getPointFList());
            }
        }

        public void setName(final String name) {
            this.name = name;
        }

        /**
         * 四个坐标点，只有正好四个点时生效
         *
         * @param draw_mask_points
         * @return
         */
        public KeyFrame setPointFList(final List<PointF> draw_mask_points) {
            // A list of any other size is ignored and the previous points stay; accepted points
            // are copied.
            if (draw_mask_points != null && draw_mask_points.size() == 4) {
                pointFList = new PointF[draw_mask_points.size()];
                for (int i = 0; i < draw_mask_points.size(); i++) {
                    final PointF pointF = draw_mask_points.get(i);
                    pointFList[i] = new PointF(pointF.x, pointF.y);
                }
            }
            return this;
        }

        public KeyFrame setSize(final BaseVirtual.SizeF size) {
            this.size = new BaseVirtual.SizeF(size);
            // A NaN width or height falls back to 1 x 1, the same as the field's default.
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0F, 1.0F);
            }
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {

            // The tag and version 2 must match the checks in KeyFrame(Parcel); the edge fields and
            // points follow, and then the block that is read unconditionally.
            dest.writeString("210121keyFrame");
            dest.writeInt(2);
            dest.writeFloat(edgeSize);
            dest.writeInt(edgeColor);
            dest.writeParcelableArray(pointFList, flags);

            dest.writeFloat(atTime);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(size, flags);

            dest.writeFloat(angle);
            dest.writeFloat(cornerRadius);
            dest.writeFloat(feather);
            dest.writeByte((byte) (invert ? 1 : 0));
            dest.writeFloat(disf);
            dest.writeString(name);
        }


        /**
         * 区域圆心的位置
         *
         * @param center
         * @return
         */
        public KeyFrame setCenter(final PointF center) {
            // Copies the values into the existing point, so the caller's PointF is not retained.
            this.center.set(center);
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0, 0);
            }
            return this;
        }


        /**
         * 设置遮罩图形的大小
         *
         * @param width
         * @param height
         * @return
         */
        public KeyFrame setSize(final float width, final float height) {
            // Resizes the existing SizeF in place, unlike setSize(SizeF), which replaces it with a
            // copy.
            size.set(width, height);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0F, 1.0F);
            }
            return this;
        }


        protected KeyFrame(Parcel in) {

            int posBlock = in.dataPosition();
            // When the tag is absent, the string just read belongs to the untagged layout, so the
            // position is restored to re-read from there. A recognised tag with a version below 2
            // adds no extra fields.
            if ("210121keyFrame".equals(in.readString())) {
                int x = in.readInt();
                if (x >= 2) {
                    edgeSize = in.readFloat();
                    edgeColor = in.readInt();
                    readPoints(in.readParcelableArray(PointF.class.getClassLoader()));
                }
            } else {
                in.setDataPosition(posBlock);
            }

            this.atTime = in.readFloat();
            // center and size are replaced by the unparcelled objects rather than filled in place.
            this.center = in.readParcelable(PointF.class.getClassLoader());
            this.size = in.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            this.angle = in.readFloat();
            this.cornerRadius = in.readFloat();
            this.feather = in.readFloat();
            this.invert = in.readByte() != 0;
            this.disf = in.readFloat();
            name = in.readString();
        }

        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel source) {
                return new KeyFrame(source);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
    }

    /**
     * Reads the versioned fields in descending order, matching writeToParcel. Each block exists in
     * versions at or above its number. Example: version 5 data carries edgeSize, edgeColor and
     * points, then the frames, name, size and disf, and leaves localPath, grayMedia and maskImage
     * at their defaults.
     */
    private MaskObject(Parcel in) {

        int posBlock = in.dataPosition();
        if ("200911maskobj".equals(in.readString())) {
            int x = in.readInt();
            if (x >= 7) {
                localPath = in.readString();
            }
            if (x >= 6) {
                grayMedia = in.readByte() != 0;
                maskImage = in.readByte() != 0;
            }
            if (x >= 5) {
                edgeSize = in.readFloat();
                edgeColor = in.readInt();
                readPoints(in.readParcelableArray(PointF.class.getClassLoader()));
            }
            if (x >= 4) {
                frameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }
            if (x >= 3) {
                name = in.readString();
            }
            if (x >= 2) {
                this.size = in.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            }
            if (x >= 1) {
                disf = in.readFloat();
            }
        } else {
            // Untagged data starts directly with mediaPath, which the tag read has already
            // consumed, so the position is restored before the common tail is read.
            in.setDataPosition(posBlock);
        }

        this.mediaPath = in.readString();
        this.maskId = in.readInt();
        this.center = in.readParcelable(PointF.class.getClassLoader());
        this.angle = in.readFloat();
        this.cornerRadius = in.readFloat();
        this.feather = in.readFloat();
        this.invert = in.readByte() != 0;
    }


    public MaskObject() {
    }

    public MaskObject(final String maskImagePath) {
        // Goes through setMediaPath so that maskImage is derived from the media type and an
        // unusable path is stored as null.
        setMediaPath(maskImagePath);
    }

    public MaskObject(final int maskId) {
        setMaskId(maskId);
    }


}
