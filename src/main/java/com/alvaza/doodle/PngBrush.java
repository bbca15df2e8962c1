/*
 * Describes a PNG-image brush that can be parcelled and turns into a native DoodleObject.PngBrush
 * whose image and mask paths are resolved against a directory. The parcel holds the superclass
 * fields, then a tagged and versioned block of optional settings, then the base image fields. The
 * constructor looks for the tag, so parcels without it still read the base fields correctly.
 * createBrush can run on either a parcelled or a default-constructed instance.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class PngBrush extends BrushDefinition {
    private static final int VER = 2;
    /**
     * Marker written just before the version number; the parcel constructor compares the next
     * string with it to decide whether the versioned block is present.
     */
    private final static String VER_TAG = "220817PngBrush";
    public final static Creator<PngBrush> CREATOR = new Creator<PngBrush>() {
        @Override
        public PngBrush createFromParcel(Parcel in) {
            return new PngBrush(in);
        }

        @Override
        public PngBrush[] newArray(int size) {
            return new PngBrush[size];
        }
    };
    String filename;
    int cells;
    int cellWidth;
    int cellHeight;
    int mode;
    String parasite;
    boolean auto = false;
    int midPoint = 0;
    float brightness = 0.f;

    float contrast = 0.f;
    boolean colorAsMask = false;
    String distMask;
    boolean revert = false;
    float fade = 1.F;

    @Override
    protected DoodleObject.BrushBase createBrush(String dir) {
        // The image file, and the mask file below, are looked up inside dir.
        DoodleObject.PngBrush pngBrush = new DoodleObject.PngBrush(dir + File.separator + filename);
        // A non-empty parasite takes priority over the cell layout, and the cell layout is applied
        // only when both cell dimensions are positive.
        if (!TextUtils.isEmpty(parasite)) {
            pngBrush.setParasite(parasite);
        } else {
            if (cellWidth > 0 && cellHeight > 0) {
                pngBrush.setCells(cells, cellWidth, cellHeight, mode);
            }
        }
        if (!TextUtils.isEmpty(distMask)) {
            pngBrush.setMaskFile(dir + File.separator + distMask, fade);
        }
        pngBrush.setAdjustments(auto,midPoint,brightness,contrast)
                .setRevertMask(revert)
                .setColorAsMask(colorAsMask);
        config(pngBrush);
        // The inherited scale is multiplied by 2.5, so a scale of 1 gives the native brush 2.5.
        pngBrush.setScale(scale*2.5F);
        return pngBrush;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is superclass fields, tag, version, versioned fields, then base fields; the
        // parcel constructor reads back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeFloat(fade);
        dest.writeString(distMask);
        dest.writeInt(auto ? 1 : 0);
        dest.writeInt(midPoint);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeInt(colorAsMask ? 1 : 0);
        dest.writeInt(revert ? 1 : 0);


        dest.writeString(filename);
        dest.writeInt(cells);
        dest.writeInt(cellWidth);
        dest.writeInt(cellHeight);
        dest.writeInt(mode);
        dest.writeString(parasite);
    }

    public PngBrush() {
    }

    protected PngBrush(Parcel in) {
        super(in);
        // The position is saved so that, when the next string is not the tag, reading rewinds and
        // that same string is read again as filename.
        int pos=in.dataPosition();
        if (VER_TAG.equals( in.readString())){
            int ver=in.readInt();
            // Version 1 added only the mask file and its fade.
            if (ver>=1){
                fade=in.readFloat();
                distMask=in.readString();
            }
            // Versions from 2 onward carry the adjustment and mask options.
            if (ver>=2){
                auto=in.readInt()!=0;
                midPoint=in.readInt();
                brightness=in.readFloat();
                contrast=in.readFloat();
                colorAsMask=in.readInt()!=0;
                revert=in.readInt()!=0;
            }
        }else {
            in.setDataPosition(pos);
        }


        // The base fields come after the versioned block in tagged parcels, and directly after the
        // superclass fields in untagged ones.
        filename = in.readString();
        cells = in.readInt();
        cellWidth = in.readInt();
        cellHeight = in.readInt();
        mode = in.readInt();
        parasite = in.readString();
    }
}
