/*
 * Abstract Parcelable base holding the settings every brush shares: angle, auto-spacing flag and
 * coefficient, application mode, scale and spacing. Subclasses build the native brush in
 * createBrush and call config to apply these shared values; their own parcel data follows the base
 * fields written here.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

public abstract class BrushDefinition implements Parcelable {

    float angle = 0;
    /**
     * 是否激活自动间距
     */
    boolean active = true;
    /**
     * 笔刷步频 自动间距
     */
    float spacingCoeff = 1;

    /**
     * 笔刷应用方式
     *
     * @see DoodleObject.TextureBrush
     */
    int brushApplication = 0;
    float scale = 1;


    float spacing = 1;

    protected abstract DoodleObject.BrushBase createBrush(String texturePath);

    public void config(DoodleObject.BrushBase base) {
        base.setAngle(angle)
                .setScale(scale)
                .setAutoSpacing(active, spacingCoeff)
                .setSpacing(spacing);
        // Application mode exists only on texture brushes, so other brush kinds skip it.
        if (base instanceof DoodleObject.TextureBrush) {
            ((DoodleObject.TextureBrush) base).setBrushApplication(brushApplication);
        }
    }


    public BrushDefinition() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; the boolean travels as one byte, 1
        // or 0.
        dest.writeFloat(this.angle);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.spacingCoeff);
        dest.writeInt(this.brushApplication);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.spacing);
    }

    protected BrushDefinition(Parcel in) {
        this.angle = in.readFloat();
        this.active = in.readByte() != 0;
        this.spacingCoeff = in.readFloat();
        this.brushApplication = in.readInt();
        this.scale = in.readFloat();
        this.spacing = in.readFloat();
    }


}
