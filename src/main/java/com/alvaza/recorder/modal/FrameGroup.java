/*
 * Groups several frames into one MGroup visual, so the preview treats them as one frame.
 * createGroup collects each frame's visual in argument order, builds the group, and points each
 * member's parent at it. A new group starts unselected. ungroup runs on the preview thread and
 * leaves the members' parent links as they were.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个Frame组成的信息
 */
public class FrameGroup extends Frame {

    protected FrameGroup(VisualM visual, RecorderPreviewUtil previewUtil) {
        super(visual, previewUtil);
        setSelected(false);
    }

    /**
     * 创建Group Frame
     *
     * @param frames frame 列表
     * @return 创建的Frame
     */
    public static FrameGroup createGroup(RecorderPreviewUtil previewUtil, Frame... frames) {
        List<VisualM> items = new ArrayList<>();
        for (Frame frame : frames) {
            items.add(frame.getInternalFrame());
        }
        MGroup group = new MGroup(items);
        FrameGroup result = new FrameGroup(group, previewUtil);
        for (Frame frame : frames) {
            frame.setParent(result);
        }
        return result;
    }

    /**
     * 取消编组
     *
     * @return 返回当前对象
     */
    public FrameGroup ungroup() {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                // Checked because internalFrame is typed as VisualM. Any other visual type is left
                // untouched.
                if (internalFrame instanceof MGroup) {
                    ((MGroup) internalFrame).ungroup();
                }
            }
        });
        return this;
    }

}
