/*
 * Turns a list of filter keyframes into effect parameter segments that cover a clip of the given
 * duration in seconds. buildFilterParams walks the keyframes in list order. It may first add a
 * whole-clip segment, then fills the gap before the first keyframe. It pairs each keyframe with
 * the next later keyframe that findNextKeyFrame returns, or with a made-up end keyframe placed at
 * the duration. Each segment is built by the start keyframe from the end keyframe and gets its
 * time range from the s2ms values of both.
 */
package com.alvaza.utils.internal;

import android.util.Log;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyFrameHelper {
    /**
     * 从index开始，获得时间大于time的下一帧，如果没有返回空
     */
    private static VisualFilterConfigKeyFrame findNextKeyFrame(
            List<VisualFilterConfigKeyFrame> list, int index, float time) {
        // Linear scan from index that returns the first frame strictly later than time, so frames
        // at an equal time are skipped; with times [1, 1, 2], index 1 and time 1 it returns the
        // frame at 2.
        int size = list.size();
        for (int i = index; i < size; i++) {
            VisualFilterConfigKeyFrame keyFrame = list.get(i);
            if (keyFrame.getAtTime() > time) {
                return keyFrame;
            }
        }
        return null;
    }

    public static List<VisualM.EffectParams> buildFilterParams(
            List<VisualFilterConfigKeyFrame> list, float duration,
            VisualFilterConfig config) {
        List<VisualM.EffectParams> params = new ArrayList<VisualM.EffectParams>();
        int durationT = MiscUtils.s2ms(duration);
        // When the config id equals 65537, a segment spanning 0..durationT is added first, and
        // padding frames are created with id 0 instead of copying config's parameters.
        boolean backupAll = (config.getId() == 65537);
        if (backupAll) {
            VisualM.EffectParams effectParams = config.build();
            effectParams.setTimeRange(0, durationT);
            params.add(effectParams);
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            final VisualFilterConfigKeyFrame keyFrame = list.get(i);
            final int startT = MiscUtils.s2ms(keyFrame.getAtTime());
            final VisualFilterConfigKeyFrame startEndKeyFrame;

            // 判断当前keyframse前是否需要补齐,startTime>0时
            if (startT > 0 && i == 0) {
                if (backupAll) {
                    startEndKeyFrame = new VisualFilterConfigKeyFrame(0);
                } else {
                    startEndKeyFrame = new VisualFilterConfigKeyFrame(
                            config.getId());
                    startEndKeyFrame.setParam(config);
                }
                final VisualM.EffectParams configParams = startEndKeyFrame.build(keyFrame);
                configParams.setTimeRange(0, startT);
                params.add(configParams);
            }

            // A keyframe whose start is at or past the duration produces no segment of its own.
            if (startT < durationT) {
                VisualFilterConfigKeyFrame endEndKeyFrame = null;
                // The last keyframe skips the search. Others search only later list positions, so
                // pairing follows list order as well as time.
                if (i < size - 1) {
                    endEndKeyFrame = findNextKeyFrame(list, i + 1,
                            keyFrame.getAtTime());
                }
                if (endEndKeyFrame == null) {
                    if (backupAll) {
                        endEndKeyFrame = new VisualFilterConfigKeyFrame(0);
                    } else {
                        // 复制参数
                        endEndKeyFrame = new VisualFilterConfigKeyFrame(
                                config.getId());
                        endEndKeyFrame.setParam(config);
                    }
                    // The made-up end frame sits at the clip duration, so the last segment runs to
                    // the end; a last keyframe at 2 s with a 5 s duration gets the range
                    // s2ms(2)..s2ms(5).
                    endEndKeyFrame.setAtTime(duration);
                }
                final int endT = MiscUtils.s2ms(endEndKeyFrame.getAtTime());
                final VisualM.EffectParams configParams = keyFrame.build(endEndKeyFrame);
                configParams.setTimeRange(startT, endT);
                Log.e("VisualFilterKFHelper", "init: " + startT + "<>"
                        + endT + "   " + keyFrame);
                params.add(configParams);
            }
        }
        return params;
    }
}
