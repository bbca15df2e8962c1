/*
 * Forwards externally drawn frames and mask frames to a SurfaceRenderer or EnhanceVideoEditor
 * through their applyFeature method. Each frame's metadata is serialized into byte arrays with
 * ParcelWrapper, then placed with any bitmap or buffer into a static argument array. That array
 * goes to the bridge held by the frame's internalObj, with feature tag 0 for a plain frame and tag
 * 1 for a mask frame. A send reports success only when the target answers with a non-negative
 * Long, and the argument array is emptied after every call.
 */
package com.alvaza.models.internal;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.util.Arrays;

public class ExtraDrawBridge {
    /**
     * Reused by both send methods; the finally blocks null every slot, so no frame, bitmap or
     * buffer stays referenced after a call.
     */
    private static Object[] args = new Object[5];
    private Object target;

    public ExtraDrawBridge(SurfaceRenderer s) {
        this.target = s;
    }

    /**
     * Slot 0 holds the packed frame metadata and slot 1 the bitmap. It returns false when the
     * frame has no bridge, when the result is not a Long, or when that Long is negative.
     */
    public static boolean sendFrame(ExtraDrawFrame extraDrawFrame, Bitmap bitmap){
        args[0] = packFrame(extraDrawFrame);
        args[1] = bitmap;
        boolean willReturn = false;
        try {
            if(extraDrawFrame.internalObj == null){
                return false;
            }
            ExtraDrawBridge bridge = extraDrawFrame.internalObj;
            Object code = bridge.invoke(0, args);
            if(!(code instanceof Long)){
                return willReturn;
            }
            if(((Long) code).longValue() < 0){
                return willReturn;
            }
            willReturn = true;
            return willReturn;
        } finally {
            Arrays.fill(args, null);
        }
    }

    public ExtraDrawBridge(EnhanceVideoEditor e) {
        this.target = e;
    }

    /**
     * Dispatches on the target type given to the constructor; returns null when it is neither
     * target, which the send methods treat as failure.
     */
    private Object invoke(int methodTag, Object downBuf) {
        Object willReturn = null;
        if (this.target instanceof EnhanceVideoEditor) {
            EnhanceVideoEditor realTarget = (EnhanceVideoEditor) this.target;
            willReturn = realTarget.applyFeature(methodTag, downBuf);
        } else if (this.target instanceof SurfaceRenderer) {
            SurfaceRenderer realTarget = (SurfaceRenderer) this.target;
            willReturn = realTarget.applyFeature(methodTag, downBuf);
        }
        return willReturn;
    }

    /**
     * Writes textureId, width, height, degress and flags in that order, so the receiver must read
     * them back in the same order. The wrapper is recycled on the null path and in finally.
     */
    private static byte[] packFrame(ExtraDrawFrame extraDrawFrame) {
        ParcelWrapper dataPack = ParcelWrapper.obtain();
        if(extraDrawFrame == null){
            dataPack.recycle();
            return null;
        }
        try {
            dataPack.write(extraDrawFrame.textureId);
            dataPack.write(extraDrawFrame.width);
            dataPack.write(extraDrawFrame.height);
            dataPack.write(extraDrawFrame.degress);
            dataPack.write(extraDrawFrame.flags);
            return dataPack.marshall();
        } finally {
            dataPack.recycle();
        }
    }

    /**
     * Slots 0, 1 and 3 hold the packed frame, mask metadata and filter config. Slot 2 carries the
     * mask pixels: the buffer when the mask data type is 0, and the bitmap for any other type.
     */
    public static boolean sendMaskFrame(ExtraDrawFrame extraDrawFrame, ExtraDrawMaskFrame maskFrame, ExtraDrawMaskFilterConfig config){
        args[0] = packFrame(extraDrawFrame);
        args[1] = packMaskFrame(maskFrame);
        if(maskFrame.getMaskDataType() == 0){
            args[2] = maskFrame.getBuffer();
        } else{
            args[2] = maskFrame.getBitmap();
        }
        args[3] = packConfig(config);
        boolean willReturn = false;
        try {
            if(extraDrawFrame.internalObj == null){
                return willReturn;
            }
            ExtraDrawBridge bridge = extraDrawFrame.internalObj;
            Object code = bridge.invoke(1, args);
            if(!(code instanceof Long)){
                return willReturn;
            }
            if(((Long) code).longValue() < 0){
                return willReturn;
            }
            willReturn = true;
            return willReturn;
        } finally {
            Arrays.fill(args, null);
        }
    }

    /**
     * Field order is data type, width, height and channel, matching the order the mask pixels in
     * slot 2 are described by.
     */
    private static byte[] packMaskFrame(ExtraDrawMaskFrame maskFrame){
        ParcelWrapper dataPack = ParcelWrapper.obtain();
        if(maskFrame == null){
            dataPack.recycle();
            return null;
        }
        try {
            dataPack.write(maskFrame.getMaskDataType());
            dataPack.write(maskFrame.getWidth());
            dataPack.write(maskFrame.getHeight());
            dataPack.write(maskFrame.getChannel());
            return dataPack.marshall();
        } finally {
            dataPack.recycle();
        }
    }

    /**
     * Packs the seven filter fields in declaration order from sigmaSpace to flags; a null config
     * yields a null slot.
     */
    private static byte[] packConfig(ExtraDrawMaskFilterConfig config){
        ParcelWrapper dataPack = ParcelWrapper.obtain();
        if(config == null){
            dataPack.recycle();
            return null;
        }
        try {
            dataPack.write(config.sigmaSpace);
            dataPack.write(config.sigmaColor);
            dataPack.write(config.coverageMin);
            dataPack.write(config.coverageMax);
            dataPack.write(config.blendMode);
            dataPack.write(config.lightWrapping);
            dataPack.write(config.flags);
            return dataPack.marshall();
        } finally {
            dataPack.recycle();
        }
    }
}
