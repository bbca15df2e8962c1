// Stand-in (not the real engine): RecorderPreviewUtil of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class RecorderPreviewUtil {
    public RecorderPreviewUtil() {
    }
    private android.os.Handler mHandler;
    public RecorderPreviewUtil(android.content.Context p0, com.alvaza.internal.editor.SurfaceRenderer p1, com.alvaza.recorder.Recorder p2, android.os.Handler handler) {
        mHandler = handler;
    }
    private boolean mRecording;
    public void update(com.alvaza.recorder.modal.Frame p0) {
    }
    public void remove(com.alvaza.recorder.modal.Frame p0) {
    }
    /** The preview thread's handler, the one the preview view hands in. */
    public android.os.Handler getHandler() {
        return mHandler;
    }
    public static void native_init() {
    }
    public void setCameraInfo(int p0, com.alvaza.recorder.modal.CameraMedia p1) {
    }
    private com.alvaza.recorder.modal.Frame.FilterFrame mFilterFrame;
    /** The frame that carries the preview's beauty and filter settings, made on first use. */
    public com.alvaza.recorder.modal.Frame.FilterFrame getFilterFrame() {
        if (mFilterFrame == null) {
            mFilterFrame = com.alvaza.recorder.modal.Frame.FilterFrame.createSkinFrame(0, 0, this);
        }
        return mFilterFrame;
    }
    public void stopPreviewFrames() {
    }
    public void renderFrame() {
    }
    public void setPreviewReady(boolean p0) {
    }
    public void startPreviewFrames() {
    }
    public void setRecordSpeed(double p0) {
    }
    public void setRecording(boolean recording) {
        mRecording = recording;
    }
    public void release() {
    }
    public void setSurfaceSize(int p0, int p1) {
    }
    private android.graphics.SurfaceTexture mTexture;
    /** The texture the camera previews into, made once; no GL texture stands behind it here. */
    public android.graphics.SurfaceTexture acquireTexture() {
        if (mTexture == null) {
            mTexture = new android.graphics.SurfaceTexture(0);
        }
        return mTexture;
    }
    public long getRenderState() {
        return 0;
    }
    public boolean isRecording() {
        return mRecording;
    }
    public void setDurationMs(int p0) {
    }
    public void addFrame(com.alvaza.recorder.modal.Frame p0) {
    }
    public void initialize(android.content.Context p0) {
    }
    // The camera preview's effect layers. The stand-in keeps what is added and hands back handles;
    // nothing is drawn, and no decoder core stands behind a handle (getCoreControl is null).
    private final BlendFrame blendFrame = new BlendFrame();
    private final ParticleFrame particleFrame = new ParticleFrame();
    private final EffectFrame effectFrame = new EffectFrame();
    private final MediaFrame mediaFrame = new MediaFrame();
    private final AEFrame aeFrame = new AEFrame();
    public BlendFrame getBlendFrame() {
        return blendFrame;
    }
    public ParticleFrame getParticleFrame() {
        return particleFrame;
    }
    public EffectFrame getEffectFrame() {
        return effectFrame;
    }
    public MediaFrame getMediaFrame() {
        return mediaFrame;
    }
    public AEFrame getAEFrame() {
        return aeFrame;
    }
    static class Layer<T> {
        final java.util.List<T> items = new java.util.ArrayList<>();
        public boolean isActive() {
            return !items.isEmpty();
        }
        boolean add(T item) {
            return item != null && (items.contains(item) || items.add(item));
        }
        public boolean stop() {
            boolean had = !items.isEmpty();
            items.clear();
            return had;
        }
        public boolean remove(T item) {
            return items.remove(item);
        }
    }
    public static class BlendFrame extends Layer<com.alvaza.models.BlendEffectObject> {
        public boolean applyBlend(com.alvaza.models.BlendEffectObject effect) {
            return add(effect);
        }
        public com.alvaza.recorder.api.RecorderBlendEffectCtrl createCtrl(final com.alvaza.models.BlendEffectObject effect) {
            add(effect);
            return new com.alvaza.recorder.api.RecorderBlendEffectCtrl() {
                @Override
                public com.alvaza.models.BlendEffectObject getBlendEffect() {
                    return effect;
                }
                @Override
                public boolean isVisibility() {
                    return items.contains(effect);
                }
                @Override
                public void setVisibility(boolean visible) {
                    if (visible) add(effect); else items.remove(effect);
                }
                @Override
                public void setTimelineRange(float start, float end) {
                    effect.setTimelineRange(start, end);
                }
                @Override
                public void setFlexibleParam(com.alvaza.models.AEFragmentInfo.FlexibleTimeParam param) {
                    flexibleParams.put(effect, param);
                }
                @Override
                public com.alvaza.recorder.RecorderCoreControl getCoreControl() {
                    return null;
                }
            };
        }
        final java.util.Map<com.alvaza.models.BlendEffectObject, com.alvaza.models.AEFragmentInfo.FlexibleTimeParam> flexibleParams = new java.util.HashMap<>();
    }
    public static class ParticleFrame extends Layer<com.alvaza.models.Particle> {
        public boolean applyParticle(com.alvaza.models.Particle particle) {
            return add(particle);
        }
        public com.alvaza.recorder.api.RecorderParticleEffectCtrl createCtrl(final com.alvaza.models.Particle particle) {
            add(particle);
            return new com.alvaza.recorder.api.RecorderParticleEffectCtrl() {
                public com.alvaza.models.Particle getParticle() {
                    return particle;
                }
                public boolean isVisibility() {
                    return items.contains(particle);
                }
                public void setVisibility(boolean visible) {
                    if (visible) add(particle); else items.remove(particle);
                }
            };
        }
    }
    public static class EffectFrame extends Layer<com.alvaza.models.EffectInfo> {
        public boolean apply(com.alvaza.models.EffectInfo effect) {
            return add(effect);
        }
        public com.alvaza.recorder.api.RecorderFilterEffectCtrl createCtrl(final com.alvaza.models.EffectInfo effect, int cmdType) {
            add(effect);
            return new com.alvaza.recorder.api.RecorderFilterEffectCtrl() {
                @Override
                public com.alvaza.models.EffectInfo getEffectInfo() {
                    return effect;
                }
                @Override
                public boolean isVisibility() {
                    return items.contains(effect);
                }
                @Override
                public void setVisibility(boolean visible) {
                    if (visible) add(effect); else items.remove(effect);
                }
                @Override
                public com.alvaza.models.EffectInfo setTimelineRange(float start, float end) {
                    return effect.setTimelineRange(start, end);
                }
                @Override
                public com.alvaza.models.EffectInfo setFilterConfig(com.alvaza.models.VisualFilterConfig filterConfig) {
                    return effect.setFilterConfig(filterConfig);
                }
                @Override
                public void setFilterId(int filterId) {
                    effect.setFilterId(filterId);
                }
            };
        }
    }
    public static class MediaFrame extends Layer<com.alvaza.models.MediaObject> {
        public boolean apply(com.alvaza.models.MediaObject media) {
            return add(media);
        }
        public com.alvaza.recorder.api.RecorderMediaObjectCtrl createCtrl(final com.alvaza.models.MediaObject media, boolean immediately) {
            add(media);
            return new com.alvaza.recorder.api.RecorderMediaObjectCtrl() {
                @Override
                public com.alvaza.models.MediaObject getMediaObject() {
                    return media;
                }
                @Override
                public boolean isVisibility() {
                    return items.contains(media);
                }
                @Override
                public void setVisibility(boolean visible) {
                    if (visible) add(media); else items.remove(media);
                }
                @Override
                public com.alvaza.models.MediaObject setTimelineRange(float start, float end) {
                    return media.setTimelineRange(start, end);
                }
                /** Media added to the preview lie over the camera picture. */
                @Override
                public boolean isBackground() {
                    return false;
                }
                @Override
                public com.alvaza.recorder.RecorderCoreControl getCoreControl() {
                    return null;
                }
            };
        }
    }
    public static class AEFrame extends Layer<com.alvaza.models.AEFragmentInfo> {
        public boolean check(com.alvaza.models.AEFragmentInfo info) {
            return info != null;
        }
        public com.alvaza.recorder.api.RecorderAEFragmentCtrl createCtrl(android.content.Context context, com.alvaza.models.AEFragmentInfo info, com.alvaza.recorder.api.RecorderAEFragmentCtrl.Parameters parameters) {
            add(info);
            return new com.alvaza.recorder.api.RecorderAEFragmentCtrl();
        }
    }
}
