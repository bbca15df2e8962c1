/*
 * Models the settings of picture effects and turns them into EffectParams maps for rendering. The
 * base class carries shared colour, timing and keyframe values; nested subclasses add chroma
 * keying, vidstab stabilisation strings, face point reshaping, skin beauty, liquify brush strokes,
 * pixelation and blur. Callers configure an instance through chained setters and then call
 * build(). Each subclass build() calls the base build() first and adds its own keys, except
 * AntiShake, which starts from an empty EffectParams. Parcel persistence writes a tagged,
 * versioned base block followed by each subclass's fields, so every readFromParcel must mirror its
 * writeToParcel in order. AntiShake, Pixelate and BlurConfig copy themselves by writing to a
 * temporary Parcel and reading it back.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM.EffectParams;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 画面效果配置
 */
@Keep
public class VisualFilterConfig extends BaseVisualFilterConfig implements Parcelable {
    /**
     * 内置滤镜:LUT滤镜
     */
    public static final int FILTER_ID_LOOKUP = 65537;
    /**
     * 内置滤镜:美肤
     */
    public static final int FILTER_ID_BEAUTIFY = 65549;
    /**
     * 内置滤镜:高斯模糊
     */
    public static final int FILTER_ID_GAUSSIAN_BLUR = 65548;
    /**
     * 内置滤镜:变暗
     */
    public static final int FILTER_ID_DARK = 65547;

    /**
     * 内置滤镜:黑白|灰
     */
    public static final int FILTER_ID_GRAY = 1;
    /**
     * 内置滤镜:经典暖色调
     */
    public static final int FILTER_ID_SEPIA = 2;
    /**
     * ACV滤镜起始值
     */
    @Deprecated
    public static final int FILTER_ID_ACV_START = 5;


    /**
     * 内置滤镜:回声
     */
    public static final int FILTER_ID_ECHO = 65557;
    /**
     * 内置滤镜:正常
     */
    public static final int FILTER_ID_NORMAL = 0;
    /**
     * 内置滤镜:冷色
     */
    @Deprecated
    public static final int FILTER_ID_COLD = 0;
    /**
     * 内置滤镜:暖色
     */
    @Deprecated
    public static final int FILTER_ID_WARM = 0;

    /**
     * 内置滤镜:Vignette【暗角】
     */
    public static final int FILTER_ID_VIGNETTE = 65553;
    /**
     * 内置滤镜:像素化。
     */
    public static final int FILTER_ID_PIXELATE = 65554;

    /**
     * Holds the runtime class name, so a subclass instance carries its own name, e.g.
     * com.alvaza.models.VisualFilterConfig$ChromaKey.
     */
    public String type = getClass().getName();

    /**
     * 画中画 抠像效果
     */
    public static class ChromaKey extends VisualFilterConfig {
        /**
         * 抠除 指定颜色以及相近区域内的 颜色
         */
        public static final int CHROMA_MODE1 = 1;
        /**
         * 保存范围内的 区域，除此以外的颜色 都抠掉
         */
        public static final int CHROMA_MODE2 = 2;
        /**
         * 抠除模式
         */
        private int mode = ChromaKey.CHROMA_MODE1;
        /**
         * 阈值下限
         */
        private float thresholdLower = Float.NaN;
        /**
         * 阈值上限 （模式2 作为 边缘过渡）
         */
        private float thresholdUpper = Float.NaN;
        /**
         * Rebuilds a ChromaKey through its Parcel constructor, which reads the base block and then
         * the tagged chroma block that writeToParcel appends.
         */
        public static final Parcelable.Creator<ChromaKey> CREATOR = new Parcelable.Creator<ChromaKey>() {
            @Override
            public ChromaKey createFromParcel(Parcel source) {
                return new ChromaKey(source);
            }

            @Override
            public ChromaKey[] newArray(int size) {
                return new ChromaKey[size];
            }
        };

        /**
         * 绿幕
         *
         * @param color 颜色  0x rgb
         */
        public ChromaKey(int color) {
            // Uses the fixed id 65560, which setId below refuses to change; for this id the base
            // build() replaces the "default" entry with the integer colour.
            super(65560);
            setColor(color);
        }

        public int getColor() {
            // The colour lives in the base integer default value, the same slot setColor fills and
            // the base build() sends under "default" for id 65560.
            return getDefaultIntegerValue();
        }

        /**
         * 绿幕抠除类型
         *
         * @return 模式
         */
        public int getMode() {
            return mode;
        }

        /**
         * @return 阈值
         */
        public float getThresholdLower() {
            // setThresholdLower stores half the given value, so doubling gives back what the
            // caller set: set 0.4, stored 0.2, returned 0.4. An unset value stays NaN.
            return thresholdLower * 2;
        }

        /**
         * @return 阈值边缘上限
         */
        public float getThresholdUpper() {
            return thresholdUpper;
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();
            // Mode 1 sends edgeSize 0 and both thresholds under their own keys; mode 2 sends
            // thresholdLower but sends thresholdUpper as edgeSize. A NaN threshold is left out of
            // the map. The stored halved lower value is what gets sent, so setThresholdLower(0.4)
            // puts 0.2.
            if (mode == CHROMA_MODE1) {

                params.put("edgeSize", 0.00f);
                if (!Float.isNaN(thresholdLower))
                    params.put("thresholdLower", thresholdLower);
                if (!Float.isNaN(thresholdUpper))
                    params.put("thresholdUpper", thresholdUpper);


            } else if (mode == CHROMA_MODE2) {

                if (!Float.isNaN(thresholdLower))
                    params.put("thresholdLower", thresholdLower);
                if (!Float.isNaN(thresholdUpper))
                    params.put("edgeSize", thresholdUpper);

            }
            // Added after the mode-specific keys whatever the mode value is, including a mode read
            // from a Parcel that is neither 1 nor 2.
            params.put(1, 14);
            return params;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            // The base block comes first in the stream, so it must be read before the chroma
            // block.
            super.readFromParcel(in);
            // The position is kept so that data lacking the chroma tag can be rewound and read as
            // a bare thresholdLower float; mode and thresholdUpper then keep their field defaults,
            // mode 1 and NaN.
            int position = in.dataPosition();
            String tag = in.readString();
            if ("210129VisualFilter.ChromaKey".equals(tag)) {
                int ver = in.readInt();
                // writeToParcel writes version 1; a higher number reads the same two fields, and a
                // number below 1 skips them.
                if (ver >= 1) {
                    mode = in.readInt();
                    thresholdUpper = in.readFloat();
                }
            } else {
                in.setDataPosition(position);
            }

            // thresholdLower is the last value in both layouts, so it is read after either branch.
            thresholdLower = in.readFloat();
        }

        /**
         * 颜色
         *
         * @param color Color.RED or 0xff00ff00
         */
        public ChromaKey setColor(int color) {
            setDefaultValue(color);
            return this;
        }

        /**
         * 设置抠除模式
         *
         * @param mode {@link #CHROMA_MODE1}， {@link #CHROMA_MODE2}
         */
        public ChromaKey setMode(int mode) {
            // Anything outside 1..2 falls back to mode 1, so setMode(3) or setMode(0) stores
            // CHROMA_MODE1.
            if (mode >= CHROMA_MODE1 && mode <= CHROMA_MODE2)
                this.mode = mode;
            else
                this.mode = CHROMA_MODE1;
            return this;
        }

        /**
         * 抠除的阈值
         */
        public ChromaKey setThresholdLower(float thresholdLower) {
            // Halved on the way in; getThresholdLower doubles it back, while build() sends the
            // halved value.
            this.thresholdLower = thresholdLower * 0.5f;
            return this;
        }

        public ChromaKey setThresholdUpper(float thresholdUpper) {
            this.thresholdUpper = thresholdUpper;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            super.writeToParcel(dest, flag);
            // Tag, version, mode, thresholdUpper, thresholdLower: readFromParcel expects exactly
            // this order after the base block.
            dest.writeString("210129VisualFilter.ChromaKey");
            dest.writeInt(1);//版本
            dest.writeInt(mode);
            dest.writeFloat(thresholdUpper);
            dest.writeFloat(thresholdLower);
        }

        @Override
        public ChromaKey copy() {
            // The constructor restores id 65560 and the colour; the thresholds are copied raw
            // because calling setThresholdLower would halve the already halved value again.
            ChromaKey chromaKey = new ChromaKey(getColor());
            chromaKey.thresholdLower = thresholdLower;
            chromaKey.thresholdUpper = thresholdUpper;
            chromaKey.mode = mode;
            return chromaKey;
        }

        /**
         * @param mode           抠除模式 {@link #CHROMA_MODE1}，{@link #CHROMA_MODE2}
         * @param thresholdLower 阈值
         * @param thresholdUpper 阈值边缘上限
         */
        public ChromaKey setMode(int mode, float thresholdLower, float thresholdUpper) {
            // Goes through the single setters, so the mode is clamped and thresholdLower halved
            // exactly as when they are called one by one.
            setMode(mode);
            setThresholdLower(thresholdLower);
            setThresholdUpper(thresholdUpper);
            return this;
        }

        /**
         * Field initialisers run before readFromParcel here, so mode and the thresholds already
         * hold their defaults when an untagged stream leaves them unread.
         */
        ChromaKey(Parcel in) {
            readFromParcel(in);
        }

        /**
         * ID 固定，不可修改
         */
        @Override
        public VisualFilterConfig setId(int id) {
            // Returns this without calling super, so the id from construction or from a Parcel is
            // kept.
            return this;
        }
    }

    /**
     * 图像稳定
     */
    public static class AntiShake extends VisualFilterConfig {
        public static final Parcelable.Creator<AntiShake> CREATOR = new Parcelable.Creator<AntiShake>() {
            @Override
            public AntiShake createFromParcel(Parcel source) {
                return new AntiShake(source);
            }

            @Override
            public AntiShake[] newArray(int size) {
                return new AntiShake[size];
            }
        };
        /**
         * Chooses which filter string build() produces: true gives the vidstabdetect string that
         * names trfPath as result, false the vidstabtransform string that names trfPath as input.
         */
        private boolean detect;
        /**
         * Defaults 8, 15 and 20 go into the filter strings; grade is stored and parcelled but
         * build() never sends it.
         */
        private int shakiness = 8;
        private int accuracy = 15;
        private int smoothing = 20;
        private String trfPath;
        private int grade;

        /**
         * Runs only the private base constructor and sets no id; build() here does not use the
         * base fields.
         */
        public AntiShake(boolean detect, String trfPath) {
            this.detect = detect;
            this.trfPath = trfPath;

        }

        public int getAccuracy() {
            return accuracy;
        }

        public int getGrade() {
            return grade;
        }

        public int getShakiness() {
            return shakiness;
        }

        public int getSmoothing() {
            return smoothing;
        }

        public String getTrfPath() {
            return trfPath;
        }

        @Override
        public EffectParams build() {

            // Starts from an empty EffectParams rather than super.build(), so the only entry is
            // ffmpegFilter: no id, base values, time range or duration.
            EffectParams params = new EffectParams();
            if (detect) {
                // With the defaults and trfPath a.trf this yields
                // vidstabdetect=shakiness=8:accuracy=15:result='a.trf'; the path is inserted
                // between single quotes as given, and a null path appears as null.
                StringBuilder builder = new StringBuilder();
                builder.append("vidstabdetect");

                builder.append("=shakiness=").append(shakiness);
                builder.append(":accuracy=").append(accuracy);
                builder.append(":result='").append(trfPath).append("'");


                params.put("ffmpegFilter", builder.toString());

            } else {
                // With the defaults and trfPath a.trf this yields
                // vidstabtransform=smoothing=20:input='a.trf'; shakiness and accuracy are not used
                // in this branch.
                StringBuilder builder = new StringBuilder();
                builder.append("vidstabtransform");
                builder.append("=smoothing=").append(smoothing);
                builder.append(":input='").append(trfPath).append("'");
                params.put("ffmpegFilter", builder.toString());
            }


            return params;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // Must follow writeToParcel's order exactly: shakiness, accuracy, smoothing, trfPath,
            // grade, then detect as the int 1 or 0.
            shakiness = in.readInt();
            accuracy = in.readInt();
            smoothing = in.readInt();
            trfPath = in.readString();
            grade = in.readInt();
            detect = in.readInt() == 1;
        }

        /**
         * @param accuracy 精度，默认15。
         */
        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        /**
         * 质量评估
         */
        public void setGrade(int grade) {
            this.grade = grade;
        }

        /**
         * @param shakiness 设置相机的抖动程度，默认是8。
         */
        public void setShakiness(int shakiness) {
            this.shakiness = shakiness;
        }

        /**
         * 稳定帧数，默认20
         */
        public void setSmoothing(int smoothing) {
            this.smoothing = smoothing;
        }

        /**
         * @param trfPath 原始抖动临时文件
         */
        public void setTrfPath(String trfPath) {
            this.trfPath = trfPath;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(shakiness);
            dest.writeInt(accuracy);
            dest.writeInt(smoothing);
            dest.writeString(trfPath);
            dest.writeInt(grade);
            dest.writeInt(detect ? 1 : 0);
        }

        @Override
        public AntiShake copy() {
            // Copies by round trip through a temporary Parcel, so a field added to both
            // writeToParcel and readFromParcel is copied with no change here.
            Parcel parcel = Parcel.obtain();
            this.writeToParcel(parcel, 0);
            // After writing, the position sits at the end of the data; without rewinding, the read
            // would start past it.
            parcel.setDataPosition(0);// 重置
            AntiShake antiShake = new AntiShake(parcel);
            // Recycled only after the new instance has finished reading from it.
            parcel.recycle();
            return antiShake;
        }

        AntiShake(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * 整体面部微调
     */
    public static class FaceAdjustment extends VisualFilterConfig {
        /**
         * 大眼
         */
        private float bigEyes;
        /**
         * 瘦脸
         */
        private float faceLift;
        /**
         * 人脸坐标。 一一组成
         * <li/>new PointF[11];
         */
        private PointF[] facePoints;

        public static final Parcelable.Creator<FaceAdjustment> CREATOR = new Parcelable.Creator<FaceAdjustment>() {
            @Override
            public FaceAdjustment createFromParcel(Parcel source) {
                return new FaceAdjustment(source);
            }

            @Override
            public FaceAdjustment[] newArray(int size) {
                return new FaceAdjustment[size];
            }
        };

        /**
         * Constructor
         */
        public FaceAdjustment() {
            // Fixed id 65566; setFacePoints(null) fills in eleven default points, so facePoints is
            // non-null after construction and build() can loop over it.
            super(65566);
            setFacePoints(null);
        }

        public float getBigEyes() {
            return bigEyes;
        }

        /**
         * @return 瘦脸
         */
        public float getFaceLift() {
            return faceLift;
        }

        /**
         * @return 脸部特征点
         */
        public PointF[] getFacePoints() {
            return facePoints;
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();
            params.put("faceLift", faceLift);
            params.put("bigeyes", bigEyes);
            // Each point goes under its index key, location0 to location10 for eleven points; an
            // array of 15 points adds location11 to location14 as well.
            for (int i = 0; i < facePoints.length; i++) {
                params.put("location" + i, facePoints[i]);
            }
            return params;
        }

        /**
         * 复制参数
         *
         * @param config 副本模板
         * @return config
         */
        public FaceAdjustment copyValue(FaceAdjustment config) {
            faceLift = config.faceLift;
            bigEyes = config.bigEyes;
            // setFacePoints gives this object its own array, so later changes to the source array
            // do not reach it, though the PointF objects are shared.
            setFacePoints(config.facePoints);
            return this;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            faceLift = in.readFloat();
            bigEyes = in.readFloat();
            // createTypedArray builds new PointF objects, so points read from a Parcel are
            // independent of those written.
            facePoints = in.createTypedArray(PointF.CREATOR);
        }

        /***
         * 设置大眼
         *
         * @param bigEyes 大眼
         */
        public FaceAdjustment setBigEyes(float bigEyes) {
            this.bigEyes = bigEyes;
            return this;
        }

        /**
         * @param faceLift 瘦脸
         */
        public FaceAdjustment setFaceLift(float faceLift) {
            this.faceLift = faceLift;
            return this;
        }

        /**
         * 指定参数：至少11个，不足时使用11个默认点
         *
         * @param facePoints 脸部特征点
         */
        public FaceAdjustment setFacePoints(PointF[] facePoints) {
            // Null or fewer than eleven points are replaced by eleven points at (0,0), so passing
            // five points discards all five. Arrays.fill puts one PointF in every slot, so all
            // eleven entries are the same object.
            if (facePoints == null || facePoints.length < 11) {
                this.facePoints = new PointF[11];
                Arrays.fill(this.facePoints, new PointF());
            } else {
                // Arrays.copyOf copies references only: a new array holding the caller's PointF
                // objects.
                this.facePoints = Arrays.copyOf(facePoints, facePoints.length);
            }
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(faceLift);
            dest.writeFloat(bigEyes);
            dest.writeTypedArray(facePoints, flags);
        }

        @Override
        public FaceAdjustment copy() {
            // The no-arg constructor sets the id and default points; setFacePoints then swaps in a
            // new array holding this object's points.
            FaceAdjustment adjustment = new FaceAdjustment();
            adjustment.faceLift = faceLift;
            adjustment.bigEyes = bigEyes;
            adjustment.setFacePoints(facePoints);
            return adjustment;
        }

        FaceAdjustment(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * 面部微调
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        /**
         * 内部变换。
         */
        private float aspectRatio;
        /**
         * 中脸
         */
        private PointF[] cheekLeftPos;
        private PointF[] cheekRightPos;
        /**
         * 下颌
         */
        private PointF chinLowerPos;
        /**
         * 鼻子
         */
        private PointF[] nosePos;
        private PointF[] eyeLeftPos;
        private PointF[] eyeRightPos;
        /**
         * 嘴
         */
        private PointF[] lipOuterPos;
        /**
         * 嘴上唇下边缘
         */
        private PointF lipUpperLowPos;
        /**
         * 嘴下唇上部边缘
         */
        private PointF lipLowerUppPos;
        /**
         * 额头
         */
        private float forehead;
        /**
         * 脸型
         */
        private float faceWidth;
        private float chinWidth;
        private float chinHeight;
        private float eyeWidth;
        private float eyeHeight;
        /**
         * 倾斜
         */
        private float eyeSlant;
        private float eyeDistance;
        private float noseWidth;
        private float noseHeight;
        private float mouthWidth;
        private float lipUpper;
        /**
         * 下嘴唇
         */
        private float lipLower;
        /**
         * 微笑
         */
        private float smile;

        public static final Parcelable.Creator<FaceAdjustmentExtra> CREATOR = new Parcelable.Creator<FaceAdjustmentExtra>() {
            @Override
            public FaceAdjustmentExtra createFromParcel(Parcel source) {
                return new FaceAdjustmentExtra(source);
            }

            @Override
            public FaceAdjustmentExtra[] newArray(int size) {
                return new FaceAdjustmentExtra[size];
            }
        };

        public float getChinHeight() {
            return chinHeight;
        }

        public float getChinWidth() {
            return chinWidth;
        }

        public float getEyeDistance() {
            return eyeDistance;
        }

        public float getEyeHeight() {
            return eyeHeight;
        }

        public float getEyeSlant() {
            return eyeSlant;
        }

        public float getEyeWidth() {
            return eyeWidth;
        }

        public float getFaceWidth() {
            return faceWidth;
        }

        public float getLipLower() {
            return lipLower;
        }

        public float getLipUpper() {
            return lipUpper;
        }

        public float getMouthWidth() {
            return mouthWidth;
        }

        public float getNoseHeight() {
            return noseHeight;
        }

        public float getNoseWidth() {
            return noseWidth;
        }

        public float getSmile() {
            return smile;
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();

            // aspectRatio travels with the points; point fields are null when never set or when
            // setFacePoints got null or empty input, and they are put as they are.
            params.put("aspectRatioFAE", aspectRatio);
            params.put("p_cheekLeft", cheekLeftPos);
            params.put("p_cheekRight", cheekRightPos);
            params.put("p_chinLower", chinLowerPos);
            params.put("p_nose", nosePos);
            params.put("p_eyeLeft", eyeLeftPos);
            params.put("p_eyeRight", eyeRightPos);
            params.put("p_lipOuter", lipOuterPos);
            params.put("p_lipUpperLow", lipUpperLowPos);
            params.put("p_lipLowerUpp", lipLowerUppPos);

            params.put("forehead", forehead);
            params.put("faceWidth", faceWidth);
            params.put("chinWidth", chinWidth);
            params.put("chinHeight", chinHeight);
            params.put("eyeWidth", eyeWidth);
            params.put("eyeHeight", eyeHeight);
            params.put("eyeSlant", eyeSlant);
            params.put("eyeDistance", eyeDistance);
            params.put("noseWidth", noseWidth);
            params.put("noseHeight", noseHeight);
            params.put("mouthWidth", mouthWidth);
            params.put("lipUpper", lipUpper);
            params.put("lipLower", lipLower);
            params.put("smile", smile);
            return params;
        }

        /**
         * 复制参数
         *
         * @param config 副本模板
         * @return config
         */
        public FaceAdjustmentExtra copyValue(FaceAdjustmentExtra config) {
            // Passes false so the source's points, already converted when they were first set, are
            // not scaled a second time; the arrays are copied, and single points are copied into
            // new PointF objects.
            setFacePoints(config.aspectRatio,
                    config.cheekLeftPos,
                    config.cheekRightPos,
                    config.chinLowerPos,
                    config.nosePos,
                    config.eyeLeftPos,
                    config.eyeRightPos,
                    config.lipOuterPos,
                    config.lipUpperLowPos,
                    config.lipLowerUppPos, false);
            forehead = config.forehead;
            faceWidth = config.faceWidth;
            chinWidth = config.chinWidth;
            chinHeight = config.chinHeight;
            eyeWidth = config.eyeWidth;
            eyeHeight = config.eyeHeight;
            eyeSlant = config.eyeSlant;
            eyeDistance = config.eyeDistance;
            noseWidth = config.noseWidth;
            noseHeight = config.noseHeight;
            mouthWidth = config.mouthWidth;
            lipUpper = config.lipUpper;
            lipLower = config.lipLower;
            smile = config.smile;
            return this;
        }


        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            cheekLeftPos = in.createTypedArray(PointF.CREATOR);
            cheekRightPos = in.createTypedArray(PointF.CREATOR);
            // Single points use readParcelable with the PointF class loader to pair with
            // writeParcelable, which also lets a null point round-trip.
            chinLowerPos = in.readParcelable(PointF.class.getClassLoader());
            nosePos = in.createTypedArray(PointF.CREATOR);
            eyeLeftPos = in.createTypedArray(PointF.CREATOR);
            eyeRightPos = in.createTypedArray(PointF.CREATOR);
            lipOuterPos = in.createTypedArray(PointF.CREATOR);
            lipUpperLowPos = in.readParcelable(PointF.class.getClassLoader());
            lipLowerUppPos = in.readParcelable(PointF.class.getClassLoader());

            forehead = in.readFloat();
            faceWidth = in.readFloat();
            chinWidth = in.readFloat();
            chinHeight = in.readFloat();
            eyeWidth = in.readFloat();
            eyeHeight = in.readFloat();
            eyeSlant = in.readFloat();
            eyeDistance = in.readFloat();
            noseWidth = in.readFloat();
            noseHeight = in.readFloat();
            mouthWidth = in.readFloat();
            lipUpper = in.readFloat();
            lipLower = in.readFloat();
            smile = in.readFloat();
            // aspectRatio is the last value in the stream, after the fourteen adjustment floats,
            // matching writeToParcel.
            aspectRatio = in.readFloat();
        }

        public FaceAdjustmentExtra setChinHeight(float chinHeight) {
            this.chinHeight = chinHeight;
            return this;
        }

        public FaceAdjustmentExtra setChinWidth(float chinWidth) {
            this.chinWidth = chinWidth;
            return this;
        }

        public FaceAdjustmentExtra setEyeDistance(float eyeDistance) {
            this.eyeDistance = eyeDistance;
            return this;
        }

        public FaceAdjustmentExtra setEyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public FaceAdjustmentExtra setEyeSlant(float eyeSlant) {
            this.eyeSlant = eyeSlant;
            return this;
        }

        public FaceAdjustmentExtra setEyeWidth(float eyeWidth) {
            this.eyeWidth = eyeWidth;
            return this;
        }

        /**
         * 设置人脸坐标，并按横纵比转换
         *
         * @param aspectRatio         横纵比
         * @param cheekLeftPos        左侧脸
         * @param cheekRightPos       右侧脸
         * @param chinLowerPos        下颚
         * @param nosePos             鼻子
         * @param eyeLeftPos          左眼
         * @param eyeRightPos         右眼
         * @param lipOuterPos         嘴
         * @param lipUpperLowPos      上嘴唇下部边缘
         * @param lipLowerUpperLowPos 下嘴唇上部边缘
         * @return config
         */
        public FaceAdjustmentExtra setFacePoints(float aspectRatio,
                                                 PointF[] cheekLeftPos,
                                                 PointF[] cheekRightPos,
                                                 PointF chinLowerPos,
                                                 PointF[] nosePos,
                                                 PointF[] eyeLeftPos,
                                                 PointF[] eyeRightPos,
                                                 PointF[] lipOuterPos,
                                                 PointF lipUpperLowPos,
                                                 PointF lipLowerUpperLowPos) {
            // The public form always converts the points with the aspect ratio; only copyValue
            // reaches the private form with false.
            return setFacePoints(aspectRatio, cheekLeftPos, cheekRightPos, chinLowerPos, nosePos, eyeLeftPos, eyeRightPos, lipOuterPos, lipUpperLowPos, lipLowerUpperLowPos, true);
        }

        private FaceAdjustmentExtra setFacePoints(float aspectRatio,
                                                  PointF[] cheekLeftPos,
                                                  PointF[] cheekRightPos,
                                                  PointF chinLowerPos,
                                                  PointF[] nosePos,
                                                  PointF[] eyeLeftPos,
                                                  PointF[] eyeRightPos,
                                                  PointF[] lipOuterPos,
                                                  PointF lipUpperLowPos,
                                                  PointF lipLowerUpperLowPos,
                                                  boolean USE_RATIO_CONFIG) {
            // Assigned first because transformPoint reads this field while scaling each point
            // below.
            this.aspectRatio = aspectRatio;
            // Arrays go through copyPoints, which scales the caller's PointF objects in place;
            // single points go through transformPoint with copy set, so those inputs stay
            // unchanged.
            this.cheekLeftPos = copyPoints(cheekLeftPos, USE_RATIO_CONFIG);
            this.cheekRightPos = copyPoints(cheekRightPos, USE_RATIO_CONFIG);
            this.chinLowerPos = transformPoint(chinLowerPos, USE_RATIO_CONFIG, true);
            this.nosePos = copyPoints(nosePos, USE_RATIO_CONFIG);
            this.eyeLeftPos = copyPoints(eyeLeftPos, USE_RATIO_CONFIG);
            this.eyeRightPos = copyPoints(eyeRightPos, USE_RATIO_CONFIG);
            this.lipOuterPos = copyPoints(lipOuterPos, USE_RATIO_CONFIG);
            this.lipUpperLowPos = transformPoint(lipUpperLowPos, USE_RATIO_CONFIG, true);
            this.lipLowerUppPos = transformPoint(lipLowerUpperLowPos, USE_RATIO_CONFIG, true);
            return this;
        }

        public FaceAdjustmentExtra setFaceWidth(float faceWidth) {
            this.faceWidth = faceWidth;
            return this;
        }

        public FaceAdjustmentExtra setLipLower(float lipLower) {
            this.lipLower = lipLower;
            return this;
        }

        public FaceAdjustmentExtra setLipUpper(float lipUpper) {
            this.lipUpper = lipUpper;
            return this;
        }

        public FaceAdjustmentExtra setMouthWidth(float mouthWidth) {
            this.mouthWidth = mouthWidth;
            return this;
        }

        public FaceAdjustmentExtra setNoseHeight(float noseHeight) {
            this.noseHeight = noseHeight;
            return this;
        }

        public FaceAdjustmentExtra setNoseWidth(float noseWidth) {
            this.noseWidth = noseWidth;
            return this;
        }

        public FaceAdjustmentExtra setSmile(float smile) {
            this.smile = smile;
            return this;
        }

        @Override
        public String toString() {
            return "FaceAdjustmentExtra{" +
                    "mCheekLeftPos=" + Arrays.toString(cheekLeftPos) +
                    ", mCheekRightPos=" + Arrays.toString(cheekRightPos) +
                    ", mChinLowerPos=" + chinLowerPos +
                    ", mNosePos=" + Arrays.toString(nosePos) +
                    ", mEyeLeftPos=" + Arrays.toString(eyeLeftPos) +
                    ", mEyeRightPos=" + Arrays.toString(eyeRightPos) +
                    ", mLipOuterPos=" + Arrays.toString(lipOuterPos) +
                    ", mLipUpperLowPos=" + lipUpperLowPos +
                    ", mLipLowerUppPos=" + lipLowerUppPos +
                    ", mForehead=" + forehead +
                    ", mFaceWidth=" + faceWidth +
                    ", mChinWidth=" + chinWidth +
                    ", mChinHeight=" + chinHeight +
                    ", mEyeWidth=" + eyeWidth +
                    ", mEyeHeight=" + eyeHeight +
                    ", mEyeSlant=" + eyeSlant +
                    ", mEyeDistance=" + eyeDistance +
                    ", mNoseWidth=" + noseWidth +
                    ", mNoseHeight=" + noseHeight +
                    ", mMouthWidth=" + mouthWidth +
                    ", mLipUpper=" + lipUpper +
                    ", mLipLower=" + lipLower +
                    ", mSmile=" + smile +
                    ", mAspectRatio=" + aspectRatio +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(cheekLeftPos, flags);
            dest.writeTypedArray(cheekRightPos, flags);
            dest.writeParcelable(chinLowerPos, flags);
            dest.writeTypedArray(nosePos, flags);
            dest.writeTypedArray(eyeLeftPos, flags);
            dest.writeTypedArray(eyeRightPos, flags);
            dest.writeTypedArray(lipOuterPos, flags);
            dest.writeParcelable(lipUpperLowPos, flags);
            dest.writeParcelable(lipLowerUppPos, flags);

            dest.writeFloat(forehead);
            dest.writeFloat(faceWidth);
            dest.writeFloat(chinWidth);
            dest.writeFloat(chinHeight);
            dest.writeFloat(eyeWidth);
            dest.writeFloat(eyeHeight);
            dest.writeFloat(eyeSlant);
            dest.writeFloat(eyeDistance);
            dest.writeFloat(noseWidth);
            dest.writeFloat(noseHeight);
            dest.writeFloat(mouthWidth);
            dest.writeFloat(lipUpper);
            dest.writeFloat(lipLower);
            dest.writeFloat(smile);
            dest.writeFloat(aspectRatio);
        }

        /**
         * Constructor
         */
        public FaceAdjustmentExtra() {
            // Fixed id 65567; point fields start null and every adjustment and aspectRatio start
            // at 0 until set.
            super(65567);

        }

        FaceAdjustmentExtra(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public FaceAdjustmentExtra copy() {
            // copyValue uses the private setter with false, so the copy keeps the converted
            // coordinates instead of converting them again.
            FaceAdjustmentExtra adjustmentExtra = new FaceAdjustmentExtra();
            adjustmentExtra.copyValue(this);
            return adjustmentExtra;
        }

        private PointF[] copyPoints(PointF[] points, boolean USE_RATIO_CONFIG) {
            // Null or empty input becomes null rather than an empty array.
            if (points == null || points.length <= 0) {
                return null;
            }

            PointF[] pointFS = Arrays.copyOf(points, points.length);
            // Arrays.copyOf copied only references and transformPoint gets copy=false, so with the
            // flag set the new values are written into the caller's PointF objects as well.
            if (USE_RATIO_CONFIG)
                for (PointF pointF : pointFS) {
                    transformPoint(pointF, true, false);
                }
            return pointFS;
        }

        private PointF transformPoint(PointF center1, boolean USE_RATIO_CONFIG, boolean copy) {
            if (center1 == null) {
                return null;
            }
            PointF center;
            // copy=true leaves the argument untouched and returns a new point; copy=false changes
            // the given object, which copyPoints relies on.
            if (copy)
                center = new PointF(center1.x, center1.y);
            else
                center = center1;

            // In both branches x ends as x times aspectRatio and y as 1 minus y; the 720 cancels
            // out. With aspectRatio 2, finalWidth is 1440 and finalHeight 720, so (0.5, 0.25)
            // becomes (1.0, 0.75). With 0.5, finalHeight is 1440, so x 0.5 becomes 0.25. An
            // aspectRatio of 0 makes finalHeight infinite, giving x 0 and y NaN.
            if (USE_RATIO_CONFIG) {
                float WIDTH = 720;
                float finalWidth = WIDTH;
                float finalHeight = WIDTH;

                if (aspectRatio >= 1) {
                    finalWidth *= aspectRatio;

                } else {
                    finalHeight /= aspectRatio;
                }
                center.x *= finalWidth;
                center.y *= finalHeight;
                center.x /= finalHeight;
                center.y /= finalHeight;
                center.y = 1 - center.y;
            }


            return center;
        }
    }

    /**
     * 美肤 美白
     */
    public static class SkinBeauty extends VisualFilterConfig {
        /**
         * 美白
         */
        private float whitening = Float.NaN;
        /**
         * 红润
         */
        private float ruddy = Float.NaN;
        /**
         * 美颜细节
         */
        private float beautyDetail = Float.NaN;

        public static final Parcelable.Creator<SkinBeauty> CREATOR = new Parcelable.Creator<SkinBeauty>() {
            @Override
            public SkinBeauty createFromParcel(Parcel source) {
                return new SkinBeauty(source);
            }

            @Override
            public SkinBeauty[] newArray(int size) {
                return new SkinBeauty[size];
            }
        };

        /**
         * 默认亮度0.6，美白0.3
         */
        public SkinBeauty() {
            // Brightness 0.6 is stored as the base default value and whitening as 0.3; ruddy and
            // beautyDetail stay NaN, so build() leaves them out.
            this(0.6f);
            setWhitening(0.3f);
        }

        /**
         * @return 亮度
         */
        public float getBeauty() {
            return getDefaultValue();
        }

        /**
         * @return getter beautyDetail。
         */
        public float getBeautyDetail() {
            return beautyDetail;
        }

        /**
         * @return 肤色
         */
        public float getRuddy() {
            return ruddy;
        }

        /**
         * @return 美白
         */
        public float getWhitening() {
            return whitening;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            whitening = in.readFloat();
            ruddy = in.readFloat();
            beautyDetail = in.readFloat();

        }

        /**
         * 亮度
         *
         * @param beauty 亮度，即 defaultValue
         */
        public SkinBeauty setBeauty(float beauty) {
            setDefaultValue(beauty);
            return this;
        }

        /**
         * 美颜细节统计
         *
         * @param beautyDetail 美颜细节统计
         */
        public SkinBeauty setBeautyDetail(float beautyDetail) {
            this.beautyDetail = beautyDetail;
            return this;
        }

        /**
         * 肤色参数
         */
        public SkinBeauty setRuddy(float ruddy) {
            this.ruddy = ruddy;
            return this;
        }

        /**
         * 美白系数
         *
         * @param whitening 美白
         */
        public SkinBeauty setWhitening(float whitening) {
            this.whitening = whitening;
            return this;
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();
            // Each field still NaN is skipped, so only set values reach the map; beautyDetail is
            // sent under the key "detail".
            if (!Float.isNaN(whitening))
                params.put("whitening", whitening);
            if (!Float.isNaN(ruddy))
                params.put("ruddy", ruddy);
            if (!Float.isNaN(beautyDetail))
                params.put("detail", beautyDetail);
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(whitening);
            dest.writeFloat(ruddy);
            dest.writeFloat(beautyDetail);
        }

        /**
         * 只接受 65549 和 65550
         */
        @Override
        public SkinBeauty setId(int id) {
            // Any other id is ignored and this returned, so only FILTER_ID_BEAUTIFY or 65550 can
            // be set through here.
            if (id != FILTER_ID_BEAUTIFY && id != 65550)
                return this;
            return (SkinBeauty) super.setId(id);
        }

        @Override
        public SkinBeauty copy() {
            // The float constructor sets FILTER_ID_BEAUTIFY; setId then copies the current id,
            // which takes effect only when it is one of the two ids setId accepts.
            SkinBeauty copy = new SkinBeauty(getBeauty());
            copy.setId(getId());
            copy.whitening = whitening;
            copy.ruddy = ruddy;
            copy.beautyDetail = beautyDetail;
            return copy;
        }

        public SkinBeauty copyValue(SkinBeauty config) {
            // Uses the public setters, so the id is filtered by setId and the other fields take
            // the source's raw values, NaN included.
            setId(config.getId());
            setBeauty(config.getBeauty());
            setRuddy(config.getRuddy());
            setWhitening(config.getWhitening());
            setBeautyDetail(config.getBeautyDetail());
            return this;
        }

        /**
         * Constructor.
         *
         * @param value 亮度
         */
        public SkinBeauty(float value) {
            // setBeauty stores the value as the base default value, which the base build() sends
            // under "default".
            super(FILTER_ID_BEAUTIFY);
            setBeauty(value);
        }

        SkinBeauty(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * 液化画笔
     */
    public static class Liquify extends VisualFilterConfig {
        /**
         * The last track opened by startTrack; the same object sits in tracks, so points added
         * through trackTo show up in build().
         */
        private Track currentTrack;
        private List<Track> tracks = new ArrayList<>();
        /**
         * Each railing is its own copied list of points, written after all tracks in build().
         */
        private List<List<PointF>> railings = new ArrayList<>();
        /**
         * 编辑尺寸
         */
        private int width;
        private int height;
        private String maskImagePath;

        /**
         * 获取液化画笔贴图的路径
         *
         * @return 贴图路径
         */
        public String getMaskImagePath() {
            return maskImagePath;
        }

        /**
         * 获取液化画笔贴图建议大小尺寸
         *
         * @return {@link BaseVirtual.Size 建议大小}
         * @see #getHeight()
         * @see #getWidth()
         */
        public BaseVirtual.Size getMaskRecommendSize() {
            // Caps the longer side at 1000 and keeps the aspect: 2000x1000 gives scale 0.5 and
            // 1000x500, while 720x1280 gives scale 1 and the same size. Width and height both 0
            // give 0/0, NaN, and the int cast of NaN makes a 0x0 size.
            float scale = Math.min(1000, Math.max(width, height)) / (float) Math.max(width, height);
            return new BaseVirtual.Size((int) Math.ceil(width * scale), (int) Math.ceil(height * scale));
        }

        /**
         * 液化画笔
         *
         * @param width  编辑输出尺寸
         * @param height 编辑输出尺寸
         */
        public Liquify(int width, int height) {
            super(65568);
            this.width = width;
            this.height = height;
        }

        /**
         * 添加栏杆；为空时清除所有栏杆
         *
         * @param railing 栏杆点
         */
        public Liquify appendRailing(List<PointF> railing) {
            // Null or empty input clears every railing instead of adding an empty one. Otherwise
            // the list is copied, so later changes to the caller's list are not seen, though its
            // PointF objects are shared.
            if (railing == null || railing.size() <= 0) {
                railings.clear();
            } else {
                railing = new ArrayList<>(railing);
                railings.add(railing);
            }
            return this;
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();
            // Put even when maskImagePath is null.
            params.put("path_resource", maskImagePath);
            ParcelWrapper wrapper = ParcelWrapper.obtain();
            try {
                // The leading int starts as this object's hashCode plus the track and railing
                // counts, then has each track's first point hash, pencil hash and each railing's
                // hash OR-ed in, so a bit once set stays set. Pencil does not override hashCode,
                // so each pencil contributes its identity hash.
                int hashCode = hashCode() + tracks.size() + railings.size();
                if (tracks.size() > 0) {
                    for (Track t : tracks) {
                        if (t.points.size() > 0)
                            hashCode = hashCode | t.points.get(0).hashCode() | t.pencil.hashCode();
                    }
                }
                if (railings.size() > 0) {
                    for (List<PointF> railing : railings) {
                        hashCode = hashCode | railing.hashCode();
                    }
                }
                // 校验值为特殊值时改用随机值
                if (hashCode == 0xFFFFFFFF || hashCode == 2147483647) {
                    hashCode = UUID.randomUUID().hashCode();
                }

                // resourceData layout: leading int, width, height, track count, each track as four
                // pencil floats, point count and x/y floats, then railing count and each railing's
                // size and points.
                wrapper.writeInt(hashCode);
                wrapper.writeInt(width).writeInt(height);
                wrapper.writeInt(tracks.size());
                for (Track t : tracks) {
                    t.write(wrapper);
                }
                wrapper.writeInt(railings.size());
                for (List<PointF> railing : railings) {
                    wrapper.writeInt(railing.size());
                    for (PointF pointF : railing) {
                        wrapper.writePoint(pointF);
                    }
                }
                params.put("resourceData", wrapper.toByteArray());
            } finally {
                // Runs even when writing throws; on the normal path toByteArray has already copied
                // the bytes out before the wrapper is recycled.
                wrapper.recycle();
            }
            return params;
        }

        /**
         * @return 编辑尺寸
         */
        public int getHeight() {
            return height;
        }

        /**
         * @return 编辑尺寸
         */
        public int getWidth() {
            return width;
        }

        /**
         * 清除所有的画笔历史和栏杆
         */
        public Liquify reset() {
            tracks.clear();
            railings.clear();
            return this;
        }

        /**
         * 清除所有的栏杆
         */
        public Liquify resetRailing() {
            railings.clear();
            return this;
        }

        /**
         * 设置贴图路径
         *
         * @param maskImagePath {@link #getMaskRecommendSize()}
         */
        public Liquify setMaskImagePath(String maskImagePath) {
            this.maskImagePath = maskImagePath;
            return this;
        }

        /**
         * 编辑区域的尺寸
         */
        public void setSize(int width, int height) {
            // Changes the size written into resourceData and used by getMaskRecommendSize;
            // recorded points keep their coordinates.
            this.width = width;
            this.height = height;
        }

        /**
         * 开始一个绘画
         *
         * @param pencil 画笔样式
         * @param point  开始位置坐标
         */
        public Liquify startTrack(Pencil pencil, PointF point) {
            // Reads point.x and point.y directly, so a null point throws NullPointerException.
            return startTrack(pencil, point.x, point.y);
        }

        /**
         * 持续绘画点
         *
         * @param point 坐标
         */
        public Liquify trackTo(PointF point) {
            return trackTo(point.x, point.y);
        }

        @Override
        public Liquify copy() {
            // Tracks are replayed through startTrack and trackTo, which make new PointF objects,
            // and each pencil is copied, so the copy shares no point or pencil with this one.
            Liquify liquify = new Liquify(width, height);
            liquify.maskImagePath = maskImagePath;
            for (Track track : tracks) {
                List<PointF> points = track.points;
                if (points.size() > 0) {
                    liquify.startTrack(track.pencil.copy(), points.get(0));
                    for (int i = 1; i < points.size(); i++) {
                        liquify.trackTo(points.get(i));
                    }
                }
            }

            for (List<PointF> list : railings) {
                // Each railing point is copied into a new PointF before appendRailing copies the
                // list again. Stored railings are never empty, because appendRailing clears on
                // empty input, so replaying them never triggers that clear.
                List<PointF> base = new ArrayList<>();
                for (PointF p : list) {
                    PointF to = new PointF();
                    to.set(p);
                    base.add(to);
                }
                liquify.appendRailing(base);
            }
            return liquify;
        }

        /**
         * 开始一个绘画
         *
         * @param pencil 画笔样式
         * @param x      开始位置坐标
         * @param y      开始位置坐标
         */
        public Liquify startTrack(Pencil pencil, float x, float y) {
            // A null pencil becomes a radius-10 pencil with default values; otherwise the track
            // gets its own Pencil copied from the given one.
            if (pencil == null)
                pencil = new Pencil(10f);
            else
                pencil = new Pencil(pencil);
            // A current track with fewer than two points is reused: its pencil is replaced and the
            // point appended. startTrack at (0,0) and then at (5,5) gives one track holding both
            // points with the second pencil; once a track has two points, the next startTrack
            // opens a new track.
            if (currentTrack != null && currentTrack.points.size() < 2) {
                currentTrack.pencil = pencil;

            } else {
                currentTrack = new Track();
                tracks.add(currentTrack);
                currentTrack.pencil = pencil;
            }
            currentTrack.points.add(new PointF(x, y));
            return this;
        }

        /**
         * 持续绘画点
         *
         * @param x 连续的 创建一条笔画
         * @param y 连续的 创建一条笔画
         */
        public Liquify trackTo(float x, float y) {
            // startTrack must come first; with no current track this throws IllegalStateException.
            if (currentTrack == null)
                throw new IllegalStateException("Please call startTrack first.");
            currentTrack.points.add(new PointF(x, y));
            return this;
        }

        /**
         * 液化画笔类
         */
        public static class Pencil {
            /**
             * 画笔半径。直径=半径*2
             */
            public final float radius;
            /**
             * 画笔的硬度
             */
            public final float hardness;
            /**
             * 液化强度 在画笔范围内生效
             */
            public final float intensity;
            /**
             * 回溯的点 [0.01, 1]
             */
            public final float stepRatio;

            /**
             * 画笔参数
             *
             * @param radius     画笔半径
             * @param hardness   硬度
             * @param intensity  强度
             * @param stepRatio  中间插值回溯的密度百分比 [0.01, 1]
             */
            public Pencil(float radius, float hardness, float intensity, float stepRatio) {
                this.radius = radius;
                this.hardness = hardness;
                this.intensity = intensity;
                // Only stepRatio is clamped, to [0.01, 1]: 0 becomes 0.01 and 5 becomes 1. Radius,
                // hardness and intensity are stored as given.
                this.stepRatio = Math.min(1f, Math.max(0.01f, stepRatio));
            }

            /**
             * @return copy
             */
            public Pencil copy() {
                return new Pencil(radius, hardness, intensity, stepRatio);
            }

            /**
             * 画笔参数
             *
             * @param radius 画笔半径
             */
            public Pencil(float radius) {
                // Hardness 0.1, intensity 0.1 and stepRatio 0.2 are the defaults also used for the
                // radius-10 pencil in startTrack and Track.write.
                this(radius, 0.1f, 0.1f, 0.2f);
            }

            /**
             * copy
             *
             * @param pencil 需要copy的pencil
             */
            public Pencil(Pencil pencil) {
                // Copies the fields directly without the clamp; the source's stepRatio already
                // went through it in the four-value constructor.
                this.radius = pencil.radius;
                this.hardness = pencil.hardness;
                this.intensity = pencil.intensity;
                this.stepRatio = pencil.stepRatio;
            }
        }

        private static class Track {
            private Pencil pencil;
            private List<PointF> points = new ArrayList<>();

            private void writePencil(Pencil pencil, ParcelWrapper wrapper) {
                wrapper.writeFloat(pencil.radius);
                wrapper.writeFloat(pencil.hardness);
                wrapper.writeFloat(pencil.intensity);
                wrapper.writeFloat(pencil.stepRatio);
            }

            private void write(ParcelWrapper wrapper) {
                // A track without a pencil gets a radius-10 default before writing, so every track
                // record starts with four pencil floats.
                if (pencil == null)
                    pencil = new Pencil(10f);
                writePencil(pencil, wrapper);
                wrapper.writeInt(points.size());
                for (PointF pointF : points) {
                    // Track points are written as raw x and y floats, while railing points go
                    // through writePoint.
                    wrapper.writeFloat(pointF.x);
                    wrapper.writeFloat(pointF.y);
                }
            }
        }
    }

    /**
     * 像素化
     */
    public static class Pixelate extends VisualFilterConfig {
        public static final Parcelable.Creator<Pixelate> CREATOR = new Parcelable.Creator<Pixelate>() {
            @Override
            public Pixelate createFromParcel(Parcel source) {
                return new Pixelate(source);
            }

            @Override
            public Pixelate[] newArray(int size) {
                return new Pixelate[size];
            }
        };
        /**
         * 1 为条纹，0 为方块
         */
        private int strip = 0;

        public Pixelate() {
            super(FILTER_ID_PIXELATE);
        }

        @Override
        public EffectParams build() {
            EffectParams params = super.build();
            // Sent as the int 1 or 0, the same value that is parcelled.
            params.put("strip", strip);
            return params;
        }

        public boolean isStrip() {
            return strip == 1;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            strip = in.readInt();
        }

        public void setStrip(boolean strip) {
            if (strip)
                this.strip = 1;
            else
                this.strip = 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(strip);
        }

        @Override
        public Pixelate copy() {
            // The same Parcel round trip as AntiShake.copy, carrying the base block and strip.
            Parcel parcel = Parcel.obtain();
            this.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);// 重置
            Pixelate pixelate = new Pixelate(parcel);
            parcel.recycle();
            return pixelate;
        }

        public Pixelate(boolean strip) {
            super(FILTER_ID_PIXELATE);
            setStrip(strip);
        }

        Pixelate(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * 模糊
     */
    public static class BlurConfig extends VisualFilterConfig {
        public static final Parcelable.Creator<BlurConfig> CREATOR = new Parcelable.Creator<BlurConfig>() {
            @Override
            public BlurConfig createFromParcel(Parcel source) {
                return new BlurConfig(source);
            }

            @Override
            public BlurConfig[] newArray(int size) {
                return new BlurConfig[size];
            }
        };
        private List<BlurKeyframe> frameList;
        private BlurType blurType = BlurType.RADIAL;
        /**
         * Final and changed in place by setCenterPointF; getCenterPointF returns this same object.
         */
        private final PointF center = new PointF(0.5f, 0.5f);
        private float intensity = 0.1f;
        private float innerRadius = 0f;

        public BlurConfig(BlurType type) {
            // GAUSSIAN gets FILTER_ID_GAUSSIAN_BLUR and EDGES and RADIAL both get 65563; the id is
            // set after the private no-arg base constructor has run.
            setId(type == BlurType.GAUSSIAN ? FILTER_ID_GAUSSIAN_BLUR : 65563);
            blurType = type;
        }

        @Override
        public EffectParams build() {
            // Gaussian blur sends only the base values; its strength is the base default value, as
            // getIntensity and setIntensity show.
            if (blurType == BlurType.GAUSSIAN) {
                return super.build();
            }
            EffectParams params = super.build();
            // RADIAL always sends innerRadius 0 whatever is stored; EDGES sends the stored
            // innerRadius. Both then send center and strength.
            if (blurType == BlurType.RADIAL) {
                params.put("innerRadius", 0);
            } else {
                params.put("innerRadius", innerRadius);
            }
            params.put("center", center);
            params.put("strength", intensity);
            return params;
        }

        public BlurType getBlurType() {
            return blurType;
        }

        public PointF getCenterPointF() {
            return center;
        }

        public List<BlurKeyframe> getFrameList() {
            return frameList;
        }

        public float getInnerRadius() {
            return innerRadius;
        }

        /**
         * 高斯模糊时为 defaultValue
         */
        public float getIntensity() {
            if (blurType == BlurType.GAUSSIAN) {
                return getDefaultValue();
            }
            return intensity;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // readParcelable with the PointF class loader pairs with writeParcelable; the values
            // go through setCenterPointF, which clamps them into [0, 1] and keeps the same final
            // center object.
            PointF point = in.readParcelable(PointF.class.getClassLoader());
            setCenterPointF(point.x, point.y);
            intensity = in.readFloat();
            innerRadius = in.readFloat();
            // The type travels as its ordinal, so reordering or inserting BlurType constants
            // changes which type stored data reads back as.
            blurType = BlurType.values()[in.readInt()];
            // writeTypedList of a null list writes a marker that createTypedArrayList reads back
            // as null, so a null frameList stays null.
            frameList = in.createTypedArrayList(BlurKeyframe.CREATOR);
        }

        public BlurConfig setCenterPointF(PointF point) {
            return setCenterPointF(point.x, point.y);
        }

        public BlurConfig setFrameList(List<BlurKeyframe> frameList) {
            this.frameList = frameList;
            return this;
        }

        /**
         * @param innerRadius 限制在 [0, 1]
         */
        public BlurConfig setInnerRadius(float innerRadius) {
            // 1.5 becomes 1 and -0.2 becomes 0.
            this.innerRadius = Math.max(0f, Math.min(1f, innerRadius));
            return this;
        }

        /**
         * @param intensity 高斯模糊时设为 defaultValue，否则限制在 [0, 1]
         */
        public BlurConfig setIntensity(float intensity) {
            // Depends on the type at call time: Gaussian blur stores the value unclamped as the
            // base default value, the other types clamp to [0, 1], so 1.3 becomes 1.
            if (blurType == BlurType.GAUSSIAN) {
                setDefaultValue(intensity);
            } else {
                this.intensity = Math.max(0f, Math.min(1f, intensity));
            }
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(center, flags);
            dest.writeFloat(intensity);
            dest.writeFloat(innerRadius);
            dest.writeInt(blurType.ordinal());
            dest.writeTypedList(frameList);
        }

        @Override
        public BlurConfig copy() {
            // Keyframes are rebuilt through BlurKeyframe.CREATOR in the round trip, so the copy
            // gets new keyframe objects in a new list.
            Parcel parcel = Parcel.obtain();
            this.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);// 重置
            BlurConfig blurConfig = new BlurConfig(parcel);
            parcel.recycle();
            return blurConfig;
        }

        /**
         * 中心点，坐标限制在 [0, 1]
         */
        public BlurConfig setCenterPointF(float x, float y) {
            // Each coordinate is clamped on its own: (1.2, -0.1) becomes (1, 0).
            center.set(Math.max(0f, Math.min(1f, x)), Math.max(0f, Math.min(1f, y)));
            return this;
        }

        BlurConfig(Parcel in) {
            readFromParcel(in);
        }

        /**
         * writeToParcel stores these by ordinal: EDGES 0, GAUSSIAN 1, RADIAL 2.
         */
        public enum BlurType {
            EDGES,
            GAUSSIAN,
            RADIAL
        }
    }

    /**
     * 自动抠像
     */
    public static class AutoKeying extends VisualFilterConfig {
        public AutoKeying() {
            // Carries only the fixed id 65561; all other behaviour is inherited.
            super(65561);
        }
    }

    /**
     * Start and end in seconds, NaN until setTimelineRange; any comparison with NaN is false, so
     * build() skips the time range while either is unset.
     */
    private float mStartTime = Float.NaN;
    private float mEndTime = Float.NaN;
    /**
     * Seconds, NaN until setDuration; build() sends it only when it is not NaN.
     */
    private float mDuration = Float.NaN;
    /**
     * Null by default and after resetParams; copy() copies the list but shares its keyframe
     * objects.
     */
    private List<VisualFilterConfigKeyFrame> mKeyFrames;

    /**
     * 特效开始时间
     *
     * @return 返回时间值，单位：S
     */
    public float getStartTime() {
        return mStartTime;
    }

    /**
     * 特效结束时间
     *
     * @return 返回时间值，单位：S
     */
    public float getEndTime() {
        return mEndTime;
    }

    /**
     * 主动设置作用的时间范围。
     *
     * @param startTimeS 开始的S
     * @param endTimeS   结束S
     * @return this
     */
    public VisualFilterConfig setTimelineRange(float startTimeS, float endTimeS) {
        // Not checked here; build() decides whether to send the range, so (3, 1) is stored but not
        // sent.
        mStartTime = startTimeS;
        mEndTime = endTimeS;
        return this;
    }

    /**
     * 获取关键帧滤镜列表
     *
     * @see {@link VisualFilterConfigKeyFrame}
     */
    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        return mKeyFrames;
    }

    /**
     * 关键帧滤镜列表。
     *
     * @param frames 关键帧集合
     */
    public void setKeyFrames(List<VisualFilterConfigKeyFrame> frames) {
        mKeyFrames = frames;
    }

    /**
     * 设置持续时间
     *
     * @param duration 单位：S
     */
    public VisualFilterConfig setDuration(float duration) {
        mDuration = duration;
        return this;
    }

    /** The duration in seconds, NaN when not set. */
    public float getDuration() {
        return mDuration;
    }

    @Override
    public void resetParams() {
        super.resetParams();
        // Keyframes are held by this class, so they are cleared here after the base class resets
        // its values.
        mKeyFrames = null;
    }

    public EffectParams build() {
        // Every base value is put under its key whether set or not; subclasses add their own keys
        // after calling this.
        EffectParams params = new EffectParams();
        params.id = getId();
        params.put("default", mDefaultValue);
        params.put("brightness", mBrightness);
        params.put("contrast", mContrast);
        params.put("exposure", mExposure);
        params.put("saturation", mSaturation);
        params.put("temperature", mTemperature);
        params.put("tint", mTintValue);
        params.put("shadows", mShadowsValue);
        params.put("highlights", mHighlightsValue);
        params.put("graininess", mGraininess);
        params.put("lightsensation", mLightSensation);
        params.put("fadeColor", mFade);
        params.put("feather", mFeatherX);
        params.put("sharpen", mSharpenValue);
        // The lookup file path is sent only for FILTER_ID_LOOKUP with a non-empty path; for that
        // id mDefaultValue is also added once more without a key.
        if (!TextUtils.isEmpty(mFilterFilePath) && getId() == VisualFilterConfig.FILTER_ID_LOOKUP) {
            params.put("lookupfilterpath", mFilterFilePath);
            params.put(mDefaultValue);
        }

        // Overwrites the "default" entry put above with the integer value, which ChromaKey holds
        // as its colour.
        if (getId() == 65560) {
            params.put("default", mDefaultIntegerValue);
        }

        // Start 1.5 with end 4 is sent; start -1, or end equal to start, is not. Both ends are
        // converted with MiscUtils.s2ms.
        if (mEndTime > mStartTime && mStartTime >= 0) {
            params.setTimeRange(MiscUtils.s2ms(mStartTime), MiscUtils.s2ms(mEndTime));
        }
        if (!Float.isNaN(mDuration)) {
            params.setDuration(MiscUtils.s2ms(mDuration));
        }
        return params;
    }

    public VisualFilterConfig copy() {
        // Uses the private constructor and copies each base value directly; the result is always a
        // plain VisualFilterConfig, so subclasses override copy() to keep their type and fields.
        VisualFilterConfig copy = new VisualFilterConfig();
        copy.mId = mId;
        copy.mDefaultValue = mDefaultValue;
        copy.mBrightness = mBrightness;
        copy.mExposure = mExposure;
        copy.mContrast = mContrast;
        copy.mSaturation = mSaturation;
        copy.mTemperature = mTemperature;
        copy.mSharpenValue = mSharpenValue;
        copy.mFilterFilePath = mFilterFilePath;
        copy.mFeatherX = mFeatherX;
        copy.mDefaultIntegerValue = mDefaultIntegerValue;
        copy.mStartTime = mStartTime;
        copy.mEndTime = mEndTime;
        copy.mDuration = mDuration;
        copy.mTintValue = mTintValue;
        copy.mHighlightsValue = mHighlightsValue;
        copy.mShadowsValue = mShadowsValue;
        copy.mGraininess = mGraininess;
        copy.mLightSensation = mLightSensation;
        copy.mFade = mFade;
        if (null != mKeyFrames)
            copy.mKeyFrames = new ArrayList<>(mKeyFrames);
        return copy;
    }

    /**
     * Runs only the base class's no-arg constructor; nested subclasses use it before setting an id
     * themselves or reading a Parcel.
     */
    private VisualFilterConfig() {
    }

    /**
     * This override and the setters after it only call super and narrow the return type, so
     * chained calls keep returning a VisualFilterConfig.
     */
    @Override
    @Deprecated
    public VisualFilterConfig setWhiteBalance(float whiteBalance) {
        super.setWhiteBalance(whiteBalance);
        return this;
    }

    @Override
    public VisualFilterConfig setTemperature(float temperature) {
        super.setTemperature(temperature);
        return this;
    }

    @Override
    public VisualFilterConfig setBrightness(float value) {
        super.setBrightness(value);
        return this;
    }

    @Override
    public VisualFilterConfig setExposure(float value) {
        super.setExposure(value);
        return this;
    }

    @Override
    public VisualFilterConfig setContrast(float value) {
        super.setContrast(value);
        return this;
    }

    @Override
    public VisualFilterConfig setSaturation(float value) {
        super.setSaturation(value);
        return this;
    }

    @Override
    public VisualFilterConfig setTint(float tint) {
        super.setTint(tint);
        return this;
    }

    @Override
    public VisualFilterConfig setShadows(float shadows) {
        super.setShadows(shadows);
        return this;
    }

    @Override
    public VisualFilterConfig setHighlights(float highlights) {
        super.setHighlights(highlights);
        return this;
    }

    @Override
    public VisualFilterConfig setGraininess(float value) {
        super.setGraininess(value);
        return this;
    }

    @Override
    public VisualFilterConfig setLightSensation(float value) {
        super.setLightSensation(value);
        return this;
    }

    @Override
    public VisualFilterConfig setFade(float value) {
        super.setFade(value);
        return this;
    }

    @Override
    public VisualFilterConfig setFeatherX(float value) {
        super.setFeatherX(value);
        return this;
    }

    @Override
    public VisualFilterConfig setSharpen(float value) {
        super.setSharpen(value);
        return this;
    }

    @Override
    public VisualFilterConfig setFilterFilePath(String filterFilePath) {
        super.setFilterFilePath(filterFilePath);
        return this;
    }

    /**
     * ChromaKey overrides this to ignore every id, and SkinBeauty to accept only two ids.
     */
    @Override
    public VisualFilterConfig setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        super.setDefaultValue(defaultValue);
        return this;
    }

    @Override
    public VisualFilterConfig setDefaultValue(int defaultValue) {
        super.setDefaultValue(defaultValue);
        return this;
    }

    /**
     * Reads through the overridable readFromParcel; the nested subclasses instead have their own
     * Parcel constructors, which call the private no-arg constructor and then their own
     * readFromParcel.
     */
    protected VisualFilterConfig(Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel in) {
        // Data either starts with VER_TAG and a version or has no tag; the position is saved so
        // untagged data can be rewound and read as the core fields only.
        int position = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            // Blocks run from version 6 down to 1 because writeToParcel writes the newest block
            // first; version n data holds exactly the blocks for n and below. Version 3 data, for
            // example, fills start and end times, the integer default and sharpen, and leaves
            // keyframes, grain, light, fade, tint, shadows and highlights as they were.
            if (ver >= 6) {
                mKeyFrames = in.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }
            if (ver >= 5) {
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }
            if (ver >= 4) {
                mTintValue = in.readFloat();
                mShadowsValue = in.readFloat();
                mHighlightsValue = in.readFloat();
            }
            if (ver >= 3) {
                mStartTime = in.readFloat();
                mEndTime = in.readFloat();
            }
            if (ver >= 2) {
                mDefaultIntegerValue = in.readInt();
            }
            if (ver >= 1) {
                mSharpenValue = in.readFloat();
            }

        } else {
            in.setDataPosition(position);
        }
        // The core fields close every layout, tagged or not, and subclass data starts right after
        // mFeatherX.
        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mTemperature = in.readFloat();
        mDefaultValue = in.readFloat();
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads through the protected Parcel constructor and always yields a plain VisualFilterConfig;
     * each Parcelable subclass declares its own CREATOR.
     */
    public static final Parcelable.Creator<VisualFilterConfig> CREATOR = new Parcelable.Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel source) {
            return new VisualFilterConfig(source);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };

    /**
     * Marks the versioned base layout; ChromaKey writes its own separate tag for its block.
     */
    private static final String VER_TAG = "200108" + "VisualFilter";
    /**
     * Raising VER means writing a new block at the front of writeToParcel and reading it under a
     * matching version check placed first in readFromParcel.
     */
    private static final int VER = 6;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag, version, the version 6 to 1 blocks, then the core fields: readFromParcel reads in
        // exactly this order, and subclasses append their data after this.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(mKeyFrames);
        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);
        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
        dest.writeInt(mDefaultIntegerValue);
        dest.writeFloat(mSharpenValue);
        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);
    }

    /**
     * Constructor
     */
    public VisualFilterConfig(int id) {
        // These constructors pass their arguments straight to the base class.
        super(id);
    }


    /**
     * Constructor.
     *
     * @param id    effect type
     * @param value effect value
     */
    public VisualFilterConfig(int id, float value) {
        super(id, value);
    }

    /**
     * Constructor.
     *
     * @param id    effect type
     * @param color 抠像色
     */
    public VisualFilterConfig(int id, int color) {
        super(id, color);
    }

    public VisualFilterConfig(int id, float rotateX, float rotateY,
                       float position, float scaleX, float scaleY) {

        super(id, rotateX, rotateY, position, scaleX, scaleY);

    }

    /**
     * Constructor.
     *
     * @param id    effect type
     * @param value effect values
     */
    public VisualFilterConfig(int id, float[] value) {
        super(id, value);

    }

    /**
     * 将使用绝对路径
     *
     * @param id             effect type
     * @param filterFilePath 滤镜滤镜文件路径
     */
    @Deprecated
    public VisualFilterConfig(int id, String filterFilePath) {
        super(id, filterFilePath);
    }

    public VisualFilterConfig(String filterFilePath) {
        super(filterFilePath);
    }

    /** Per-channel colour adjustment. */
    public static class RGB extends VisualFilterConfig {
        /**
         * RGB, Hsl and HighLightShadow each set only FILTER_ID_NORMAL; apart from their class name
         * in the type field they behave like a plain instance.
         */
        public RGB() {
            super(FILTER_ID_NORMAL);
        }
    }

    /** Hue, saturation and lightness adjustment. */
    public static class Hsl extends VisualFilterConfig {
        public Hsl() {
            super(FILTER_ID_NORMAL);
        }
    }

    /** Highlight and shadow adjustment. */
    public static class HighLightShadow extends VisualFilterConfig {
        public HighLightShadow() {
            super(FILTER_ID_NORMAL);
        }
    }
}
