/*
 * Holds the drawing settings for one doodle tool and turns them into native paint settings.
 * getBrush picks one brush definition and adds shape, sensor, grain texture, mask and
 * painted-color options. Both initConfig overloads then attach those settings to a DoodleObject or
 * a stroke option, and the nested DoodleParam applies size, color and opacity. The whole state
 * round-trips through a Parcel. The parcel starts with a marker and version so older layouts still
 * read, and copy uses that round trip to build an independent instance.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * @hide <br>
 * DoodleConfig 配置信息
 */
@Keep
public class DoodleConfig implements Parcelable {
    /**
     * Written first by writeToParcel; readFromParcel compares against it to tell a versioned
     * parcel from an older layout that begins directly with the active flag.
     */
    private static final String VER_TAG = "220812DoodleConfig";
    /**
     * Version 2 adds usePaintedColor and strokeMask, written ahead of the version 1 fields
     * hardness and distanceSensor; readFromParcel reads the blocks in that same order.
     */
    private static final int VER = 2;
    /**
     * Final, so parcel reads and setDoodleParam copy values into this instance rather than replace
     * it; anyone holding it from getDoodleParam sees later changes.
     */
    private final DoodleParam doodleParam;
    /**
     * 是否激活
     */
    private boolean active;
    /**
     * 系数
     */
    private float coeff;
    /**
     * 是否使用压感
     */
    private boolean pressure;
    /**
     * 是否使用角度传感
     */
    private boolean angleSensor;
    /**
     * 是否使用距离传感
     */
    private boolean distanceSensor;
    /**
     * 硬度
     */
    private boolean hardness;
    /**
     * 混合模式
     */
    private int blendFunc;
    /**
     * 透明度0.0～1.0
     */
    private float opacityValue;
    /**
     * 刷子
     */
    private AutoBrush autoBrush;
    /**
     * Only one brush definition takes effect: getBrush checks autoBrush, then pngBrush, then
     * gihBrush, then gbrBrush.
     */
    private PngBrush pngBrush;
    private GihBrush gihBrush;
    private GbrBrush gbrBrush;
    /**
     * 笔刷对应的纹理
     */
    private TextureGrain textureGrain;
    /**
     * 路径
     */
    private String rootPath;
    /**
     * 限制作用
     */
    private int strokeMask;
    /**
     * 强制使用绘制的颜色
     */
    private boolean usePaintedColor;

    public DoodleConfig() {
        active = true;
        this.coeff = 1.0f;
        this.pressure = true;
        this.angleSensor = false;
        this.distanceSensor = false;
        this.hardness = false;
        this.blendFunc = 0;
        this.opacityValue = 1;
        this.strokeMask = 0;
        this.usePaintedColor = false;
        doodleParam = new DoodleParam();
    }

    /**
     * Builds fresh paint settings on each call. When hardness is on, the auto or png brush's fade
     * is first overwritten with the DoodleParam hardness, and that value stays stored in the brush
     * definition. If no brush definition is set, a default circle auto brush is used. A negative
     * shape mode leaves the shape id unset.
     */
    private DoodleObject.PaintSettings getBrush() {
        DoodleObject.PaintSettings paintSettings = new DoodleObject.PaintSettings();
        final DoodleObject.BrushBase brush;
        if (autoBrush != null) {
            if (hardness)
                autoBrush.fade = doodleParam.getHardness();
            brush = autoBrush.createBrush(rootPath, doodleParam.getSize());
        } else if (pngBrush != null) {
            if (hardness)
                pngBrush.fade = doodleParam.getHardness();
            brush = pngBrush.createBrush(rootPath);
        } else if (gihBrush != null) {
            brush = gihBrush.createBrush(rootPath);
        } else if (gbrBrush != null) {
            brush = gbrBrush.createBrush(rootPath);
        } else {
            brush = new DoodleObject.AutoBrush().setMaskGenerator("circle", 100, 1, 1, 0, 1);
        }
        if (doodleParam.getShapeMode() >= 0) {
            paintSettings.setShapeId(doodleParam.getShapeMode());
        }
        paintSettings.setOpacity(opacityValue).setBrush(brush).setBlendFunc(blendFunc);
        // A single rotation sensor option carries both flags; with both flags off no sensor is
        // added.
        if (angleSensor || distanceSensor) {
            DoodleObject.SensorOption sensorOption = DoodleObject.SensorOption.createRotation();
            if (angleSensor)
                sensorOption.withKey4();
            if (distanceSensor)
                sensorOption.withKey6();
            paintSettings.addSensor(sensorOption);
        }
        if (textureGrain != null) {
            paintSettings.setGrainTexture(textureGrain.getTexture(rootPath));
        }
        paintSettings.setMaskType(strokeMask);
        paintSettings.setUsePaintedColor(usePaintedColor);
        return paintSettings;
    }

    /**
     * Deep copy: writes to a Parcel, rewinds to 0 and reads into a new instance. The rewind is
     * needed because reading starts at the current position, which is the end after writing. Brush
     * definitions and the DoodleParam values come back as new objects.
     */
    public DoodleConfig copy() {
        DoodleConfig config = new DoodleConfig();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        config.readFromParcel(parcel);
        parcel.recycle();
        return config;
    }

    public float getCoeff() {
        return coeff;
    }

    public DoodleParam getDoodleParam() {
        return doodleParam;
    }

    /**
     * Returns the same object, or null untouched. Pressure is inverted into the ignore flag, so
     * pressure true gives setIgnorePressure(false).
     */
    DoodleObject initConfig(DoodleObject doodleObject, float scaleFactor) {
        if (doodleObject != null) {
            doodleObject.setPaintSettings(getBrush()).setIgnorePressure(!pressure);
            doodleParam.config(doodleObject, scaleFactor);
        }
        return doodleObject;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDisabledHardness() {
        return !hardness;
    }


    public boolean isShape() {
        return doodleParam.getShapeMode() >= 0;
    }

    /**
     * Remembers the start position so that, if the first string is not the marker, it can rewind
     * and read the same bytes as the active flag onward. For that unmarked layout, and for version
     * 1, the fields not present keep their current values, which are the constructor defaults when
     * called through CREATOR. A null DoodleParam in the parcel leaves the existing values.
     */
    public void readFromParcel(Parcel parcel) {
        int currentPos = parcel.dataPosition();
        String version = parcel.readString();
        if (VER_TAG.equals(version)) {
            int ver = parcel.readInt();
            if (ver >= 2) {
                usePaintedColor = parcel.readByte() != 0;
                strokeMask = parcel.readInt();
            }
            if (ver >= 1) {
                hardness = parcel.readByte() != 0;
                distanceSensor = parcel.readByte() != 0;
            }
        } else {
            parcel.setDataPosition(currentPos);
        }
        active = parcel.readByte() != 0;
        coeff = parcel.readFloat();
        pressure = parcel.readByte() != 0;
        angleSensor = parcel.readByte() != 0;
        blendFunc = parcel.readInt();
        opacityValue = parcel.readFloat();
        textureGrain = parcel.readParcelable(TextureGrain.class.getClassLoader());
        autoBrush = parcel.readParcelable(AutoBrush.class.getClassLoader());
        pngBrush = parcel.readParcelable(PngBrush.class.getClassLoader());
        gihBrush = parcel.readParcelable(GihBrush.class.getClassLoader());
        gbrBrush = parcel.readParcelable(GbrBrush.class.getClassLoader());
        rootPath = parcel.readString();
        DoodleParam param = parcel.readParcelable(DoodleParam.class.getClassLoader());
        doodleParam.setDoodleParam(param);
    }

    public void setDoodleParam(DoodleParam doodleParam) {
        this.doodleParam.setDoodleParam(doodleParam);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * The field order here must match readFromParcel exactly; a field added here is only read back
     * if readFromParcel gains a matching version check.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte(this.usePaintedColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.strokeMask);
        dest.writeByte(this.hardness ? (byte) 1 : (byte) 0);
        dest.writeByte(this.distanceSensor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.coeff);
        dest.writeByte(this.pressure ? (byte) 1 : (byte) 0);
        dest.writeByte(this.angleSensor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.blendFunc);
        dest.writeFloat(this.opacityValue);
        dest.writeParcelable(this.textureGrain, flags);
        dest.writeParcelable(this.autoBrush, flags);
        dest.writeParcelable(this.pngBrush, flags);
        dest.writeParcelable(this.gihBrush, flags);
        dest.writeParcelable(this.gbrBrush, flags);
        dest.writeString(this.rootPath);
        dest.writeParcelable(this.doodleParam, flags);
    }

    /**
     * Same as the DoodleObject overload but without pressure handling; the built settings become
     * the stroke option's definition.
     */
    DoodleObject.BrushOption.StrokeBrushOption initConfig(DoodleObject.BrushOption.StrokeBrushOption strokeBrushOption, float scaleFactor) {
        if (strokeBrushOption != null) {
            strokeBrushOption.setDefinition(getBrush());
            doodleParam.config(strokeBrushOption, scaleFactor);
        }
        return strokeBrushOption;
    }

    /**
     * Runs the default constructor first so fields absent from older layouts start at their
     * defaults.
     */
    protected DoodleConfig(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DoodleConfig> CREATOR = new Parcelable.Creator<DoodleConfig>() {
        @Override
        public DoodleConfig createFromParcel(Parcel source) {
            return new DoodleConfig(source);
        }

        @Override
        public DoodleConfig[] newArray(int size) {
            return new DoodleConfig[size];
        }
    };
}
