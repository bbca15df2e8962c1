/*
 * Parses a JSON animation composition from a file path, an app asset or a stream into an
 * AEFragmentInfo that lists its image layers and their timelines. Each public load and loadSync
 * overload hands its stream to parseFragment, either directly (loadSync) or on a background task
 * whose outcome goes to an AEFragmentListener (load). When custom texts are given, parseFragment
 * first finds layers named as replaceable text and orders them into back-to-back focus lines. It
 * then pushes the composition's later keyframes back so each text lasts until its requested end
 * time. The static seenLayers list holds the names already shifted within one pass, and
 * parseFragment is synchronized so two passes never fill it at once.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;

import e.b.a.ImageAsset;
import e.b.a.Composition;
import e.b.a.CompositionResult;
import e.b.a.g.b.AnimatablePathValue;
import e.b.a.g.b.AnimatableValue;
import e.b.a.g.d.Layer;
import e.b.a.Keyframe;
import e.b.a.ScaleXY;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {
    public static void load(Context context, String source, AEFragmentListener listener) throws InvalidArgumentException {
        if (source.startsWith("asset")) {
            if (context == null) {
                throw new IllegalArgumentException("Asset resource need context.");
            }
            String assetFile = source.replaceFirst("asset:///", "").replaceFirst("asset://", "");
            try {
                InputStream inputStream = context.getAssets().open(assetFile);
                // This only starts the background parse; the result arrives later through the
                // listener.
                load(inputStream, listener);
            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else {
            load(source, listener);
        }
    }

    /**
     * Passes no custom texts and a duration of 0, so trimEndTime works out to 0 and the
     * composition's end frame is left as parsed.
     */
    public static AEFragmentInfo loadSync(String source) throws InvalidArgumentException {
        return loadSync(source, null, 0);
    }

    /**
     * Returns null when the stream yields no composition. Keyframe times and the end frame are
     * changed in place before the layers are read, so the returned info reflects the stretched
     * timing.
     */
    private static synchronized AEFragmentInfo parseFragment(InputStream stream,
                                                List<AECustomTextInfo> customTextInfos,
                                                float customDurationS) {
        AEFragmentInfoImpl ae = null;
        Composition compositon = CompositionResult.fromJsonStream(stream, null).getValue();
        if (compositon != null) {
            ae = new AEFragmentInfoImpl(compositon);
            List<LayerInfoImpl> layerInfoList = new ArrayList<>();
            float maxCustomTextTime = 0;
            if (customTextInfos != null && customTextInfos.size() > 0) {
                List<AETextFocusTimeLine> textFocusTimeLines = buildTextFocusLines(compositon);
                // Only as many texts as there are focus lines are applied. For example, 3 texts
                // against 2 lines applies the first 2, and any extra lines keep their timing.
                int length = customTextInfos.size() < textFocusTimeLines.size() ? customTextInfos.size() : textFocusTimeLines.size();
                for (int i = 0; i < length; i++) {
                    // seenLayers is created on first use and emptied for each text, so a name
                    // shifted for one text can be shifted again for the next.
                    if (seenLayers == null) {
                        seenLayers = new ArrayList<>();
                    }
                    seenLayers.clear();
                    AECustomTextInfo info = customTextInfos.get(i);
                    AETextFocusTimeLine textFocusTime = textFocusTimeLines.get(i);
                    // Worked example: if compositon.getFrameRate() returns 25 and the text ends at 4, the
                    // target is 100. With a timeline end frame of 60, the delay is 100 - 60 + 1 =
                    // 41.
                    float delaySeconds = compositon.getFrameRate() * info.getEndTime() - textFocusTime.getEndFrame() + 1;
                    // AE文字替换
                    float thisEndFrame = textFocusTime.getStartFrame();
                    // Each top-level layer, and through recursion its precomp children, is
                    // shifted. Only times strictly after this line's start frame are moved.
                    for (Layer layer : compositon.getLayers()) {
                        shiftLayerTimes(layer, thisEndFrame, delaySeconds);
                    }
                    // 叠加时间线 的文字替换
                    for (AETextFocusTimeLine lastLine : textFocusTimeLines) {
                        // Later focus lines move by the same amount, so the next iteration reads
                        // start and end frames that match the moved keyframes. For example, with a
                        // delay of 41 and this line starting at 20, a line spanning 50..90 becomes
                        // 91..131, while a line ending at 20 is untouched.
                        if (lastLine.getStartFrame() > thisEndFrame) {
                            lastLine.setStartFrame(lastLine.getStartFrame() + delaySeconds);
                        }
                        if (lastLine.getEndFrame() > thisEndFrame) {
                            lastLine.setEndFrame(lastLine.getEndFrame() + delaySeconds);
                        }
                    }
                    // Kept in seconds, because it is compared with customDurationS and then
                    // multiplied by the frame rate.
                    maxCustomTextTime = Math.max(maxCustomTextTime, info.getEndTime());
                }
            }

            float defaultSTime = 0; // AE默认开始时间
            float startScale = 0.f;
            // Only a positive compositon.getStartFrame() sets a start. It is applied negated, so collected
            // times count from it.
            if (compositon.getStartFrame() > 0) {
                // This is a fraction of the total frames, in the same units as the in and out
                // progress values it is added to. For example, a start of 30 out of 300 frames
                // gives 0.1.
                defaultSTime = compositon.getStartFrame() / compositon.getDurationFrames();
            }
            float trimEndTime = maxCustomTextTime;
            // Worked example: a text end of 4 and a custom duration of 6 give 6, and with
            // compositon.getFrameRate() at 25, 150 is passed to compositon.setEndFrame. A result of 0, as with no texts
            // and no duration, leaves the composition untouched.
            trimEndTime = Math.max(trimEndTime, customDurationS) * compositon.getFrameRate();
            if (trimEndTime > 0) {
                compositon.setEndFrame(trimEndTime);
            }
            for (Layer layer : compositon.getLayers()) {
                collectImageLayers(layer, -defaultSTime, startScale, compositon.getImages(), layerInfoList);
            }
            // The collected layers are handed over together with the composition version.
            ae.setLayers(layerInfoList, compositon.getVersion());
        }
        return ae;
    }

    /**
     * Walks the layer tree and gathers IMAGE layers grouped by ref id, each with one timeline per
     * distinct clamped start/end pair. A PRE_COMP layer adds its getStartProgress() to the offset for its
     * children.
     */
    private static void collectImageLayers(Layer curLayer, float offsetS, float startScale, Map<String, ImageAsset> map,
                                           List<LayerInfoImpl> layers) {
        if (curLayer.getLayerType() == Layer.LayerType.IMAGE) {
            // getDuration() divided by 1000 is stored with every LayerInfoImpl and timeline
            // created below.
            float fps = curLayer.getComposition().getDuration() / 1000.f;
            float lTime = curLayer.getInProgress();
            float rTime = curLayer.getOutProgress();
            // A positive startScale caps the out point. For example, an out progress of 0.8 with
            // startScale 0.5 becomes 0.5.
            if (startScale > 0) {
                rTime = Math.min(startScale, rTime);
            }
            // The start is clamped into 0..1, but the end is only capped at 1, so an offset can
            // still push it below 0. For example, in 0.05 and out 0.3 with offset -0.1 give 0 and
            // 0.2.
            float curLTime = Math.max(0, Math.min(1.f, lTime + offsetS));
            float curRTime = Math.min(1.0f, rTime + offsetS);
            LayerInfoImpl layerInfo = null;
            // Layers that share a ref id are merged into one LayerInfoImpl, which is found by a
            // linear scan.
            for (LayerInfoImpl itemInfo : layers) {
                if (itemInfo.getRefId().equals(curLayer.getRefId())) {
                    layerInfo = itemInfo;
                    break;
                }
            }
            if (layerInfo != null) {
                for (AEFragmentInfo.TimeLine timeLine : layerInfo.getTimeLine()) {
                    LayerInfoImpl.TimeLineImpl impl = (LayerInfoImpl.TimeLineImpl) timeLine;
                    // Exact float equality decides duplicates, so repeated uses of one image over
                    // the same clamped span add only one timeline.
                    if (impl.getStartFraction() == curLTime && impl.getEndFraction() == curRTime) {
                        return;
                    }
                }
                LayerInfoImpl.TimeLineImpl timeLine = new LayerInfoImpl.TimeLineImpl(curLTime, curRTime, fps);
                layerInfo.addTimeLine(timeLine);
            } else {
                // The first layer seen for a ref id sets the name and the stored duration value;
                // later layers with that ref only add timelines.
                layerInfo = new LayerInfoImpl(curLayer.getName(), curLayer.getRefId(), fps);
                LayerInfoImpl.TimeLineImpl timeLine = new LayerInfoImpl.TimeLineImpl(curLTime, curRTime, fps);
                layerInfo.addTimeLine(timeLine);
                ImageAsset assetInfo = map.get(curLayer.getRefId());
                // Without a matching image asset, no aspect ratio is set.
                if (assetInfo != null) {
                    layerInfo.setAspectRatioFrom(new RectF(0, 0, assetInfo.getWidth(), assetInfo.getHeight()));
                }
                layers.add(layerInfo);
            }
        } else if (curLayer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // Children are offset by this precomp's start progress on top of the inherited offset.
            // For example, an inherited -0.1 and a start of 0.3 give 0.2 for every child.
            float newTime = offsetS + curLayer.getStartProgress();
            if (startScale > 0) {
                // A nested precomp can only tighten a positive cap, never loosen it.
                startScale = Math.min(curLayer.getOutProgress(), startScale);
            }
            List<Layer> newLayers = curLayer.getComposition().getPrecomps(curLayer.getRefId());
            // A precomp with no registered layer list contributes nothing.
            if (newLayers != null) {
                for (Layer layerItem : newLayers) {
                    collectImageLayers(layerItem, newTime, startScale, map, layers);
                }
            }
        }
    }


    /**
     * Closes the file in finally whether parsing succeeds or throws, and a close failure is only
     * printed. An IOException from opening keeps only its message in the new exception.
     */
    public static AEFragmentInfo loadSync(String source,
                                          List<AECustomTextInfo> customTextInfos,
                                          float customDurationS) throws InvalidArgumentException {
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(source);
            return loadSync(fs, customTextInfos, customDurationS);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void load(String source, AEFragmentListener listener) throws InvalidArgumentException {
        try {
            // The opened stream is handed to load(InputStream, ...) and is not closed in this
            // method.
            FileInputStream inputStream = new FileInputStream(source);
            load(inputStream, listener);
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    /**
     * Throws immediately only for a null stream or when scheduling the task fails. Parse failures
     * arrive through onLoadFailed with code -9.
     */
    public static void load(final InputStream stream, final AEFragmentListener listener) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // These runnable fields carry the result from onBackground to onEnd. errorCode
                // stays 0 and errorMessage stays null until a failure sets them.
                private int errorCode;
                private String errorMessage;
                AEFragmentInfo fragment;

                @Override
                public void onBackground() {
                    try {
                        // Any exception during parsing is caught and reported as the same -9
                        // failure as a null result.
                        fragment = parseFragment(stream, null, 0);
                        if (fragment == null) {
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = -9;
                        errorMessage = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onEnd() {
                    // With no listener, the parsed result is dropped.
                    if (listener != null) {
                        if (fragment != null) {
                            listener.onLoadComplete(fragment);
                        } else {
                            listener.onLoadFailed(errorCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while handing the task to ThreadPoolUtils reach this catch.
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * The caller keeps ownership of the stream; it is not closed here.
     */
    public static AEFragmentInfo loadSync(InputStream stream) throws InvalidArgumentException {
        return loadSync(stream, null, 0);
    }

    /**
     * customTextInfos are paired by index with the sorted replaceable-text lines. customDurationS,
     * in seconds, sets a minimum end for the composition.
     */
    public static AEFragmentInfo loadSync(InputStream stream,
                                          List<AECustomTextInfo> customTextInfos,
                                          float customDurationS) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        // The null-fragment exception thrown inside this try is caught by the same catch. Every
        // failure, including a NoSuchElementException from minKeyTime, therefore surfaces as a new
        // InvalidArgumentException that carries no cause.
        try {
            AEFragmentInfo fragment = parseFragment(stream, customTextInfos, customDurationS);
            if (fragment == null) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }
    }

    /**
     * 多文字 自定义 时间线 目前时间线只能 顺序排列
     */
    private static List<AETextFocusTimeLine> buildTextFocusLines(Composition composition) {
        List<AETextFocusTimeLine> textFocusTimeLines = new ArrayList<>();
        List<Layer> copyLayerList = new ArrayList<>();
        // Replaceable layers are gathered depth-first, across top-level layers and their precomps.
        for (Layer layer : composition.getLayers()) {
            List<Layer> replaceLayers = findReplaceableLayers(layer);
            copyLayerList.addAll(replaceLayers);
        }
        // Removes later layers whose getName() equals an earlier one, keeping the first found in
        // depth-first order.
        for (int i = 0; i < copyLayerList.size() - 1; i++) {
            for (int j = copyLayerList.size() - 1; j > i; j--) {
                if (copyLayerList.get(j).getName().equals(copyLayerList.get(i).getName())) {
                    copyLayerList.remove(j);
                }
            }
        }
        // Sorted by the endFrame of the last key with startValue == 1, or 0 if there is none. The difference is
        // cast to int, so values closer than 1 compare equal and keep their found order, since the
        // sort is stable.
        Collections.sort(copyLayerList, new Comparator<Layer>() {
            @Override
            public int compare(Layer o1, Layer o2) {
                return compareLayers(o1, o2);
            }

            public int compareLayers(Layer o1, Layer o2) {
                float o1f = 0.f;
                float o2f = 0.f;
                for (Keyframe<Float> key : o1.getInOutKeyframes()) {
                    if (key.startValue == 1) {
                        o1f = key.endFrame;
                    }
                }
                for (Keyframe<Float> key : o2.getInOutKeyframes()) {
                    if (key.startValue == 1) {
                        o2f = key.endFrame;
                    }
                }
                return (int) (o1f - o2f);
            }
        });
        // Lines run back to back: each ends at the next layer's endFrame, and the last ends at its own
        // startFrame. Example with endFrame values of 10, 50 and 90: the first line is 10..50, and the second
        // starts at its minKeyTime and ends at 90.
        for (int i = 0; i < copyLayerList.size(); i++) {
            Layer layer = copyLayerList.get(i);
            // Throws when the layer has no property keyframe after its own focus key.
            float st = minKeyTime(layer);
            float et = 0;
            if (i == copyLayerList.size() - 1) {
                for (Keyframe<Float> key : layer.getInOutKeyframes()) {
                    if (key.startValue == 1) {
                        et = key.startFrame;
                    }
                }
            } else {
                for (Keyframe<Float> key : copyLayerList.get(i + 1).getInOutKeyframes()) {
                    if (key.startValue == 1) {
                        et = key.endFrame;
                    }
                }
            }
            // The first line starts at its own endFrame instead of at minKeyTime.
            if (i == 0) {
                for (Keyframe<Float> key : layer.getInOutKeyframes()) {
                    if (key.startValue == 1) {
                        st = key.endFrame;
                    }
                }
            }
            // Lines are appended in sorted order, which is the index order parseFragment pairs
            // with customTextInfos.
            textFocusTimeLines.add(new AETextFocusTimeLine(st, et));
        }
        return textFocusTimeLines;
    }

    /**
     * Returns the smallest startFrame among property keyframes later than the layer's own endFrame, which is 0
     * without a startValue == 1 key. Collections.min throws NoSuchElementException when no key lies after
     * it, and loadSync reports that as an invalid fragment.
     */
    private static float minKeyTime(Layer layer) {
        List<Float> focusTimes = new ArrayList<>();
        float at = 0;
        // If several keys have startValue 1, the last one wins.
        for (Keyframe<Float> key : layer.getInOutKeyframes()) {
            if (key.startValue == 1) {
                at = key.endFrame; // 当前图层时间
            }
        }
        // 图层各个属性的时间点
        List<Keyframe<PointF>> keyframes1 = layer.getTransform().getPosition().getKeyframes();
        // Position and opacity are read without null checks, so any layer reaching here must have
        // both; scale and rotation are optional.
        if (keyframes1 != null && keyframes1.size() > 0) {
            for (Keyframe<PointF> key : keyframes1) {
                if (key.startFrame > at) {
                    focusTimes.add(key.startFrame);
                }
            }
        }
        List<Keyframe<Integer>> keyframes2 = layer.getTransform().getOpacity().getKeyframes();
        if (keyframes2 != null && keyframes2.size() > 0) {
            for (Keyframe<Integer> key : keyframes2) {
                if (key.startFrame > at) {
                    focusTimes.add(key.startFrame);
                }
            }
        }
        List<Keyframe<ScaleXY>> keyframes3 = layer.getTransform().getScale() != null ? layer.getTransform().getScale().getKeyframes() : null;
        if (keyframes3 != null && keyframes3.size() > 0) {
            for (Keyframe<ScaleXY> key : keyframes3) {
                if (key.startFrame > at) {
                    focusTimes.add(key.startFrame);
                }
            }
        }
        if (layer.getTransform() != null && layer.getTransform().getRotation() != null) {
            List<Keyframe<Float>> keyframes5 = layer.getTransform().getRotation().getKeyframes();
            if (keyframes5 != null && keyframes5.size() > 0) {
                for (Keyframe<Float> key : keyframes5) {
                    if (key.startFrame > at) {
                        focusTimes.add(key.startFrame);
                    }
                }
            }
        }
        AnimatableValue<PointF, PointF> anchorPoint = layer.getTransform().getAnchorPoint();
        // Anchor keys count only when the anchor is an AnimatablePathValue.
        if (anchorPoint instanceof AnimatablePathValue) {
            for (Keyframe<PointF> key : ((AnimatablePathValue) anchorPoint).getKeyframes()) {
                if (key.startFrame > at) {
                    focusTimes.add(key.startFrame);
                }
            }
        }
        return Collections.min(focusTimes);
    }

    /**
     * parseFragment creates this list and clears it for each text, and shiftLayerTimes reads it
     * and appends to it. It must be non-null before shiftLayerTimes runs.
     */
    private static List<Layer> seenLayers = null;

    /**
     * Matches IMAGE layers whose name contains "replaceabletext" in any letter case, and descends
     * into precomps. A layer with no match yields an empty list, never null.
     */
    private static List<Layer> findReplaceableLayers(Layer layer) {
        List<Layer> replaceLayer = new ArrayList<>();
        if (layer.getLayerType() == Layer.LayerType.IMAGE &&
                layer.getName().toLowerCase().contains("ReplaceableText".toLowerCase())) {
            replaceLayer.add(layer);
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> newLayers = layer.getComposition().getPrecomps(layer.getRefId());
            if (newLayers != null) {
                for (Layer layerItem : newLayers) {
                    List<Layer> childReplaceLayer = findReplaceableLayers(layerItem);
                    replaceLayer.addAll(childReplaceLayer);
                }
            }
        }
        return replaceLayer;
    }

    /**
     * Moves every endFrame and startFrame later than st by offset, across the layer's keys, its property
     * keyframes and, for PRE_COMP, its children. A layer whose getName() was already shifted in this
     * pass copies that layer's values instead, so shared names are not moved twice.
     */
    private static void shiftLayerTimes(Layer layer, float st, float offset) {

        // Matching is by name, not identity, so distinct layers that share a name end up with the
        // times of the first one shifted.
        for (Layer seen : seenLayers) {
            if (seen.getName().equals(layer.getName())) {
                copyLayerValues(layer, seen);
                return;
            }
        }
        // The layer is recorded before its keys and children move, so a later layer with the same
        // name copies the shifted values.
        seenLayers.add(layer);
        for (Keyframe<Float> key : layer.getInOutKeyframes()) {
            // Only times strictly after st move. For example, with st 20 and offset 41, an end at
            // 30 becomes 71 while a start at 20 stays put.
            if (key.endFrame > st) {
                key.endFrame = key.endFrame + offset;
            }
            if (key.startFrame > st) {
                key.startFrame = key.startFrame + offset;
            }
        }
        // Position and opacity keyframe lists are used without null checks, unlike scale and
        // rotation below.
        List<Keyframe<PointF>> keyframes1 = layer.getTransform().getPosition().getKeyframes();
        for (Keyframe<PointF> key : keyframes1) {
            if (key.endFrame > st) {
                key.endFrame = key.endFrame + offset;
            }
            if (key.startFrame > st) {
                key.startFrame = key.startFrame + offset;
            }
        }
        List<Keyframe<Integer>> keyframes2 = layer.getTransform().getOpacity().getKeyframes();
        for (Keyframe<Integer> key : keyframes2) {
            if (key.endFrame > st) {
                key.endFrame = key.endFrame + offset;
            }
            if (key.startFrame > st) {
                key.startFrame = key.startFrame + offset;
            }
        }
        if (layer.getTransform().getScale() != null && layer.getTransform().getScale().getKeyframes() != null) {
            List<Keyframe<ScaleXY>> keyframes3 = layer.getTransform().getScale().getKeyframes();
            for (Keyframe<ScaleXY> key : keyframes3) {
                if (key.endFrame > st) {
                    key.endFrame = key.endFrame + offset;
                }
                if (key.startFrame > st) {
                    key.startFrame = key.startFrame + offset;
                }
            }
        }
        if (layer.getTransform().getRotation() != null && layer.getTransform().getRotation().getKeyframes() != null) {
            List<Keyframe<Float>> keyframes4 = layer.getTransform().getRotation().getKeyframes();
            for (Keyframe<Float> key : keyframes4) {
                if (key.endFrame > st) {
                    key.endFrame = key.endFrame + offset;
                }
                if (key.startFrame > st) {
                    key.startFrame = key.startFrame + offset;
                }
            }
        }
        AnimatableValue<PointF, PointF> anchorPoint = layer.getTransform().getAnchorPoint();
        if (anchorPoint instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> keyframes5 = ((AnimatablePathValue) anchorPoint).getKeyframes();
            for (Keyframe<PointF> key : keyframes5) {
                if (key.endFrame > st) {
                    key.endFrame = key.endFrame + offset;
                }
                if (key.startFrame > st) {
                    key.startFrame = key.startFrame + offset;
                }
            }
        }
        // Precomp children are shifted with the same st and offset, and they enter seenLayers as
        // well.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> newLayers = layer.getComposition().getPrecomps(layer.getRefId());
            if (newLayers != null) {
                for (Layer layerItem : newLayers) {
                    shiftLayerTimes(layerItem, st, offset);
                }
            }
        }
    }

    /**
     * Copies key times by index up to the shorter list, so both layers must list keyframes in the
     * same order. For getInOutKeyframes() only endFrame is copied. PRE_COMP children are paired by index.
     */
    private static void copyLayerValues(Layer currentLayer, Layer seenLayer) {
        // Keys beyond the shorter list keep their own times.
        int length = Math.min(currentLayer.getInOutKeyframes().size(), seenLayer.getInOutKeyframes().size());
        for (int i = 0; i < length; i++) {
            currentLayer.getInOutKeyframes().get(i).endFrame = seenLayer.getInOutKeyframes().get(i).endFrame;
        }
        List<Keyframe<PointF>> keyframes1 = currentLayer.getTransform().getPosition().getKeyframes();
        List<Keyframe<PointF>> keyframes1_ = seenLayer.getTransform().getPosition().getKeyframes();
        int length1 = Math.min(keyframes1.size(), keyframes1_.size());
        for (int i = 0; i < length1; i++) {
            keyframes1.get(i).endFrame = keyframes1_.get(i).endFrame;
            keyframes1.get(i).startFrame = keyframes1_.get(i).startFrame;
        }
        List<Keyframe<Integer>> keyframes2 = currentLayer.getTransform().getOpacity().getKeyframes();
        List<Keyframe<Integer>> keyframes2_ = seenLayer.getTransform().getOpacity().getKeyframes();
        int length2 = Math.min(keyframes2.size(), keyframes2_.size());
        for (int i = 0; i < length2; i++) {
            keyframes2.get(i).endFrame = keyframes2_.get(i).endFrame;
            keyframes2.get(i).startFrame = keyframes2_.get(i).startFrame;
        }
        List<Keyframe<ScaleXY>> keyframes3 = currentLayer.getTransform().getScale() != null ? currentLayer.getTransform().getScale().getKeyframes() : null;
        List<Keyframe<ScaleXY>> keyframes3_ = seenLayer.getTransform().getScale() != null ? seenLayer.getTransform().getScale().getKeyframes() : null;
        // A missing scale on either side gives a length of 0, so that property is skipped;
        // rotation below works the same way.
        int length3 = keyframes3 == null || keyframes3_ == null ? 0 : Math.min(keyframes3.size(), keyframes3_.size());
        for (int i = 0; i < length3; i++) {
            keyframes3.get(i).endFrame = keyframes3_.get(i).endFrame;
            keyframes3.get(i).startFrame = keyframes3_.get(i).startFrame;
        }
        List<Keyframe<Float>> keyframes4 = currentLayer.getTransform().getRotation() != null ? currentLayer.getTransform().getRotation().getKeyframes() : null;
        List<Keyframe<Float>> keyframes4_ = seenLayer.getTransform().getRotation() != null ? seenLayer.getTransform().getRotation().getKeyframes() : null;
        int length4 = keyframes4 == null || keyframes4_ == null ? 0 : Math.min(keyframes4.size(), keyframes4_.size());
        for (int i = 0; i < length4; i++) {
            keyframes4.get(i).endFrame = keyframes4_.get(i).endFrame;
            keyframes4.get(i).startFrame = keyframes4_.get(i).startFrame;
        }
        AnimatableValue<PointF, PointF> path = currentLayer.getTransform().getAnchorPoint();
        AnimatableValue<PointF, PointF> path_ = seenLayer.getTransform().getAnchorPoint();
        // Anchor keys are copied only when both anchors are AnimatablePathValue.
        if (path instanceof AnimatablePathValue && path_ instanceof AnimatablePathValue) {
            int length6 = Math.min(((AnimatablePathValue) path).getKeyframes().size(),
                    ((AnimatablePathValue) path_).getKeyframes().size());
            for (int i = 0; i < length6; i++) {
                ((AnimatablePathValue) path).getKeyframes().get(i).endFrame = ((AnimatablePathValue) path_).getKeyframes().get(i).endFrame;
                ((AnimatablePathValue) path).getKeyframes().get(i).startFrame = ((AnimatablePathValue) path_).getKeyframes().get(i).startFrame;
            }
        }
        // Only the current layer's type is checked. The seen layer's getPrecomps result must also
        // be non-null for any children to be paired.
        if (currentLayer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> newLayers = currentLayer.getComposition().getPrecomps(currentLayer.getRefId());
            List<Layer> newLayers_ = seenLayer.getComposition().getPrecomps(seenLayer.getRefId());
            if (newLayers != null && newLayers_ != null) {
                int layerLength = Math.min(newLayers.size(), newLayers_.size());
                for (int i = 0; i < layerLength; i++) {
                    copyLayerValues(newLayers.get(i), newLayers_.get(i));
                }
            }
        }

    }


    /**
     * onEnd calls one of the two methods, depending on whether a fragment was parsed.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo fragment);

        /**
         * From load, code is -9 for every parse failure.
         */
        void onLoadFailed(int code, String message);
    }
}
