/*
 * Parcelable brush definition that turns its mask settings, outline and glow into a native
 * DoodleObject.AutoBrush, then applies the shared spacing, angle and scale settings from
 * BrushDefinition. Its parcel layout is the base fields, a version tag and version followed by
 * glow and outline fields, then the mask fields. The reading constructor also accepts data without
 * the tag, where the mask fields follow the base fields directly.
 */
package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;

import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * description: brush
 */
public class AutoBrush extends BrushDefinition {
    /**如果发生修改，版本号加1,并且移动位置*/
    private static final int VER = 1;
    /**
     * Written before the version so reading can tell tagged data from data that starts directly
     * with maskType.
     */
    private static final String VER_TAG = "220812AutoBrush";
    public static final Creator<AutoBrush> CREATOR = new Creator<AutoBrush>() {
        @Override
        public AutoBrush createFromParcel(Parcel source) {
            return new AutoBrush(source);
        }

        @Override
        public AutoBrush[] newArray(int size) {
            return new AutoBrush[size];
        }
    };
    String maskType = "circle";
    float fade = 0.0f;
    float diameter;
    float ratio = 0.0f;
    float randomness = 0.0f;
    float density = 0.0f;

    /**
     * 外部描边大小。默认为0，即不描边。
     */
    float outlineSize = 0.0f;
    /**
     * 外部描边颜色。默认为深灰色
     */
    int outlineColor = Color.DKGRAY;
    // 中心发光颜色，为0时不设置
    int glowCenterColor = 0;
    /**
     * Not written to the parcel, so an unparceled brush starts again at 0.9.
     */
    private float mFadeScale = 0.9f;

    public AutoBrush() {
    }


    @Override
    protected DoodleObject.BrushBase createBrush(String texturePath) {
        final DoodleObject.AutoBrush base = new DoodleObject.AutoBrush().setMaskGenerator(maskType, diameter,
                fade * mFadeScale, ratio,
                randomness, density);
        // Outline is applied only for positive sizes and glow only for nonzero colors, so the
        // defaults leave the native brush without either.
        if (outlineSize > 0) {
            base.setOutline(outlineSize, outlineColor);

        }
        if (glowCenterColor != 0) {
            base.setGlowCenterColor(glowCenterColor);
        }
        // Shared base settings are applied last, after mask, outline and glow.
        config(base);
        return base;
    }

    /**
     * 按渐变系数创建笔刷
     *
     * @param fadeFactor 渐变系数，用于计算渐变缩放
     */
    protected DoodleObject.BrushBase createBrush(String texturePath, float fadeFactor) {
        // Maps the factor linearly onto the scale: 0 gives 0.9 and 1 gives 0.998; the new scale
        // also stays in effect for later createBrush(String) calls.
        mFadeScale = 0.90f + 0.098f * fadeFactor;
        return createBrush(texturePath);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(glowCenterColor);
        dest.writeFloat(outlineSize);
        dest.writeInt(outlineColor);


        // Mask fields come last, so untagged data is read by the same code after rewinding.
        dest.writeString(maskType);
        dest.writeFloat(diameter);
        dest.writeFloat(fade);
        dest.writeFloat(ratio);
        dest.writeFloat(randomness);
        dest.writeFloat(density);
    }


    protected AutoBrush(Parcel in) {
        super(in);
        // Remembered so the position can be restored if the next string is not the tag.
        int pos = in.dataPosition();
        final String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            // Version 1 and above carry glow color, outline size and outline color, in the order
            // writeToParcel writes them.
            if (ver >= 1) {
                glowCenterColor = in.readInt();
                outlineSize = in.readFloat();
                outlineColor = in.readInt();
            }
        } else {
            // Untagged data: rewinding makes the string just read be read again below as maskType.
            in.setDataPosition(pos);
        }

        this.maskType = in.readString();
        this.diameter = in.readFloat();
        this.fade = in.readFloat();
        this.ratio = in.readFloat();
        this.randomness = in.readFloat();
        this.density = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }



}
