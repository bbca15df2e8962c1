/*
 * Base for transition clips drawn by a custom shader. The constructor records the track and
 * groups, stores duration and effect parameters in native data slot 65537, sets flag bit 512 and
 * picks a linear interpolator. Parameter writes go through a pooled ParcelWrapper: it is loaded
 * from that slot or the slot is cleared, then filled, then written back. The returned value goes
 * on the front of a handle list, and updateHandle sends the front entry to native slot 4. onApply
 * lays out the source and target visuals over fallback rectangles and then resends that handle.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ClipData2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class TCustomShaderBase extends ClipData2 {
    private List<Integer> handles = new ArrayList<>();

    protected TCustomShaderBase() {
    }

    protected TCustomShaderBase(MGroup srcGroup, MGroup destGroup, int duration, int trackIndex) {
        this(srcGroup, destGroup, duration, null, trackIndex);
    }

    /**
     * addParams runs inside the constructor, so by the time onApply is called the handle list
     * already holds one entry and slot 4 has been set.
     */
    protected TCustomShaderBase(MGroup srcGroup, MGroup destGroup, int duration, VisualM.EffectParams params, int trackIndex) {
        super(srcGroup, destGroup);
        setTrackIndex(trackIndex);
        setGroups(srcGroup, destGroup);
        initGroups(srcGroup, destGroup);
        addParams(duration, params);
        setFlag(true);
        this.interpolator = VisualM.Interpolator2.LINER;
    }

    protected void setFlag(boolean value) {
        if (value) {
            addFlags(512L);
        } else {
            removeFlags(512L);
        }
    }

    /**
     * The duration is written only when readonly is false, clamped so that -3 becomes 0. The
     * effect parameters are written after it, and a null params is replaced by a default instance
     * so the parcel always gets a parameter block. The unclamped seconds value is what comes back
     * as the handle.
     */
    private int applyParams(int seconds, VisualM.EffectParams params, ParcelWrapper pw, boolean readonly) {
        if (!readonly) {
            pw.writeInt(seconds < 0 ? 0 : seconds);
        }
        if (params == null) {
            params = new VisualM.EffectParams();
        }
        params.setOwner(owner);
        params.writeTo(pw);
        return seconds;
    }

    private int applyNativeParams(int second, VisualM.EffectParams params, boolean readonly) {
        ParcelWrapper pw = ParcelWrapper.obtain();
        try {
            // With readonly true the native slot is cleared and the parcel starts empty. Otherwise
            // any bytes already in the slot are loaded first, so the new data lands after them.
            if (readonly) {
                native_setData(65537, null);
            } else {
                byte[] data = native_getByteArray(65537);
                if (data != null && data.length > 0) {
                    pw.unmarshall(data, 0, data.length);
                }
            }
            return applyParams(second, params, pw, readonly);
        } finally {
            // This runs even if applyParams throws, so on every path the slot is rewritten from
            // the parcel and the pooled wrapper is recycled.
            native_setData(65537, pw.marshall());
            pw.recycle();
        }
    }

    @Override
    public synchronized void prepare(int trackWidth, int trackHeight, EnhanceVideoEditor vee) {
        super.prepare(trackWidth, trackHeight, vee);
        // super.prepare runs first, and then the clip rectangle covers the full clip size from the
        // origin.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        setClipRect(rect, null);
    }

    protected void addParams(int second, VisualM.EffectParams params) {
        addParams(second, params, true);
        updateHandle();
    }

    /**
     * Only calls with current true record the returned value, and they insert it at index 0, so
     * the newest handle is the one updateHandle sends.
     */
    protected void addParams(int second, VisualM.EffectParams params, boolean current) {
        int handle = applyNativeParams(second, params, current);
        if (current) {
            this.handles.add(0, Integer.valueOf(handle));
        }
    }

    protected void updateHandle() {
        List<Integer> list = this.handles;
        // When no handle has been recorded, 0 is sent.
        native_setData(4, list.size() > 0 ? list.get(0).intValue() : 0L);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public void onLoad(boolean load) {
        super.onLoad(load);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor vee) {
        getSourceVisual().setAnimation(VisualM.AnimationType.MOVE, this.interpolator);
        // The source rectangle falls back from the crop rectangle to the show rectangle, and then
        // to a getWidth() by getHeight() rectangle at the origin.
        Rect rect1 = getSourceGroup(true).getCropRect();
        if (rect1.isEmpty()) {
            rect1 = getSourceGroup(true).getShowRect();
        }
        if (rect1.isEmpty()) {
            rect1.set(0, 0, getWidth(), getHeight());
        }
        getSourceVisual().setPosition(0, 0);
        getSourceVisual().setRect(rect1, null);
        getTargetVisual().setAnimation(VisualM.AnimationType.MOVE, this.interpolator);
        // The target has no crop step: an empty show rectangle becomes the full clip size.
        Rect rect2 = getTargetGroup(true).getShowRect();
        if (rect2.isEmpty()) {
            rect2.set(0, 0, getWidth(), getHeight());
        }
        getTargetVisual().setRect(rect2, null);
        getTargetVisual().setPosition(0, 0);
        // The front handle is resent so the native side has it each time the transition is
        // applied.
        updateHandle();
        return true;
    }
}
