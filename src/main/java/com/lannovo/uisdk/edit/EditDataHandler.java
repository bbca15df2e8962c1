package com.lannovo.uisdk.edit;

import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.ui.home.EditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The edit's data as the editor's panels change it (its picture layers, the whole-image state, the
 * watermark), with its undo steps. A step keeps copies of the whole-image state, the layers and
 * the watermark as they were when it was taken, in that order.
 */
public class EditDataHandler {
    private final VirtualIImageInfo param;
    private final List<UndoInfo> steps = new ArrayList<>();
    /** The step taken when a panel opened, kept by addUndo and dropped by cancelUndo. */
    private UndoInfo prepared;
    private CollageInfo watermark;
    /** Whether a panel is editing the layers. */
    private boolean editMode;

    public EditDataHandler(VirtualIImageInfo param) {
        this.param = param;
    }

    public VirtualIImageInfo getParam() {
        return param;
    }

    /** The same data, under the name the layer panel asks for. */
    public VirtualIImageInfo getEditParam() {
        return param;
    }

    public boolean hasStep() {
        return !steps.isEmpty();
    }

    /** The latest step; null if none. */
    public UndoInfo getUndoInfo() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    public void onSaveStep(int mode) {
        steps.add(snapshot(mode));
    }

    public void onSaveStep(String name, int mode) {
        onSaveStep(mode);
    }

    /** A step before an adjustment of the whole picture. */
    public void onSaveAdjustStep(int mode) {
        onSaveStep(mode);
    }

    /** Drops the latest step, leaving the data as it is. */
    public void onDeleteStep() {
        if (!steps.isEmpty()) {
            steps.remove(steps.size() - 1);
        }
    }

    /** Puts the data back as the latest step holds it, and drops that step. */
    public void onRevoke() {
        if (steps.isEmpty()) {
            return;
        }
        UndoInfo step = steps.remove(steps.size() - 1);
        List<Object> list = step.getList();
        if (step instanceof FrameStep) {
            removeFrames(false);
            for (Object frame : list) {
                param.getBorderList().add((FrameInfo) frame);
            }
            return;
        }
        setExtImageInfo((ExtImageInfo) list.get(0));
        List<CollageInfo> collages = new ArrayList<>();
        for (Object info : (List<?>) list.get(1)) {
            collages.add(((CollageInfo) info).copy());
        }
        setCollageList(collages);
        watermark = (CollageInfo) list.get(2);
    }

    /** A step before a change, under the name the HDR panel asks for. */
    public void saveUndo(int mode) {
        onSaveStep(mode);
    }

    /** Puts the data back as the latest step holds it, under the name the HDR panel asks for. */
    public void undo() {
        onRevoke();
    }

    /** Takes the step that a panel's sure keeps (addUndo) and its cancel drops (cancelUndo). */
    public void prepareUndo(int mode) {
        prepared = snapshot(mode);
    }

    /** Keeps the step taken when the panel opened, or one of the data as it is now. */
    public void addUndo(int mode) {
        steps.add(prepared != null ? prepared : snapshot(mode));
        prepared = null;
    }

    public void cancelUndo() {
        prepared = null;
    }

    public void enterEditMode() {
        editMode = true;
    }

    public void exitEditMode() {
        editMode = false;
    }

    /** The layers in a new list (the same layers). */
    public ArrayList<CollageInfo> cloneCollageList() {
        return new ArrayList<>(param.getCollageInfos());
    }

    /** The layers become those of the list, in its order (the list itself is not kept). */
    public void setCollageList(List<CollageInfo> list) {
        List<CollageInfo> collages = param.getCollageInfos();
        collages.clear();
        collages.addAll(list);
    }

    /** The whole-image state becomes a copy of info's. */
    public void setExtImageInfo(ExtImageInfo info) {
        copy(info, param.getExtImageInfo());
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    /** Sets the watermark (null for none), after a step of the data before it when isStep. */
    public void setWatermark(CollageInfo watermark, boolean isStep) {
        if (isStep) {
            onSaveStep(EditActivity.PANEL_WATERMARK);
        }
        this.watermark = watermark;
    }

    /** A finished doodle joins the edit's doodles. */
    public void addDoodle(DoodleInfo doodle) {
        param.getDoodleList().add(doodle);
    }

    /** Adds the frame (none for null), after a step of the frames before it when isStep. */
    public void addFrame(FrameInfo frame, boolean isStep) {
        List<FrameInfo> frames = saveFrames(isStep);
        if (frame != null) {
            frames.add(frame);
        }
    }

    /** The frame (none for null) replaces the frames, after a step of the frames before it when isStep. */
    public void updateFrame(FrameInfo frame, boolean isStep) {
        saveFrames(isStep).clear();
        addFrame(frame, false);
    }

    public void removeFrames(boolean isStep) {
        saveFrames(isStep).clear();
    }

    private List<FrameInfo> saveFrames(boolean isStep) {
        List<FrameInfo> frames = param.getBorderList();
        if (isStep) {
            steps.add(new FrameStep(frames));
        }
        return frames;
    }

    /** The picture's aspect (width / height): its first frame's, or the picture's own without one. */
    public float getAsp() {
        List<FrameInfo> frames = param.getBorderList();
        return frames.isEmpty() ? param.getOriginalProportion() : frames.get(0).getAsp();
    }

    public boolean isAspChanged(float before, float after) {
        return before != after;
    }

    /** Keeps the edit as a draft. */
    public void onSaveDraft(int mode) {
        DraftManager.getInstance().save(param);
    }

    private UndoInfo snapshot(int mode) {
        ExtImageInfo ext = new ExtImageInfo();
        copy(param.getExtImageInfo(), ext);
        List<CollageInfo> collages = new ArrayList<>();
        for (CollageInfo info : param.getCollageInfos()) {
            collages.add(info.copy());
        }
        return new UndoInfo(mode, Arrays.asList(ext, collages, watermark != null ? watermark.copy() : null));
    }

    private static void copy(ExtImageInfo from, ExtImageInfo to) {
        if (from.getBackground() != null) {
            to.setBackground(from.getBackground().copy());
        } else {
            to.setBackground(from.getBackgroundColor());
        }
        to.setFilter(from.getFilter() != null ? from.getFilter().copy() : null);
        to.setAdjust(from.getAdjust() != null ? from.getAdjust().copy() : null);
    }

    /** A frame step: its list holds the frames as they were. */
    private static class FrameStep extends UndoInfo {
        FrameStep(List<FrameInfo> frames) {
            super(0, frames);
        }
    }
}
