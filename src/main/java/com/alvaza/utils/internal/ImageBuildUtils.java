package com.alvaza.utils.internal;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ClipData2;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * Pieces of a still-image build besides the scene visuals.
 */
public class ImageBuildUtils {

    public static List<BlendVisualM> buildBlendVisuals(List<BlendEffectObject> effects, BaseVirtual.Size size) {
        return new ArrayList<>();
    }

    public static void applyTrailer(EditorCallback editor, Trailer trailer) {
    }

    /** Scenes hold no text of their own; captions come from the project's caption list. */
    public static List<ClipData2> buildTextLayers(List<Scene> scenes, List<VisualM> mainVisuals) {
        return new ArrayList<>();
    }

    /** The scenes follow one another, so the project lasts as long as all of them. */
    public static float getDuration(List<Scene> scenes) {
        float duration = 0;
        for (Scene scene : scenes) {
            duration += scene.getDuration();
        }
        return duration;
    }

    /** As for a video: the picture over the scenes' whole time (or its own range). */
    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, BaseVirtual.Size size, List<Scene> scenes) {
        ClipUtils.applyWatermark(watermark, editor, size, scenes);
    }
}
