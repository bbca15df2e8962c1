// Stand-in (not the real engine): the native side of EnhanceVideoEditor (its JNI library can't be loaded here).
// It keeps the media it is given, answers the editor's calls the way the library does through JNI (the native
// context field, postEventFromNative), "renders" a snapshot by drawing the first picture media into the
// bitmap, and on each build and refresh reports a drawn frame to the layers that asked for extra drawing; its probe
// reads a still picture's size from the file's content. It decodes no video, encodes and exports nothing.
package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

abstract class EditorNative {
    private static long nextContext = 1;
    private static int nextFilterId = 1;
    private final List<M> sources = new ArrayList<>();
    private Object weakThis;
    private int width, height, position;
    private boolean playing;

    /** Sets the editor's native context, as the library does when it creates its instance. */
    protected void native_setup(Object weakThis, Object renderRoot) {
        this.weakThis = weakThis;
        setContext(nextContext++);
    }

    protected void native_release() {
        sources.clear();
        playing = false;
        setContext(0);
    }

    protected void native_finalize() {
        native_release();
    }

    protected void native_reset() {
        sources.clear();
        position = 0;
        playing = false;
    }

    protected int native_addDataSource(M media) {
        if (media == null) {
            return -1;
        }
        sources.add(media);
        return 0;
    }

    protected int native_addAudioSource(M audio, boolean loopToVideo) {
        return native_addDataSource(audio);
    }

    protected int native_updateDataSource(M old, M media, M remove, boolean event, boolean success) {
        sources.remove(old);
        sources.remove(remove);
        if (media != null && !sources.contains(media)) {
            sources.add(media);
        }
        return 0;
    }

    protected Object native_applyFeature(int operate, int type, int value, Object object) {
        return null;
    }

    /** Takes the output size and, as the library does once a build is done, tells the editor it has started (event 1). */
    protected int native_build(int width, int height, int fps, int flag) {
        this.width = width;
        this.height = height;
        postEvent(1, 0, 0, null);
        drawFrame();
        return 0;
    }

    protected void native_buildAsync(int width, int height, int fps, int textureId, boolean isMediacodec) {
        native_build(width, height, fps, 0);
    }

    protected int native_cancelExport() {
        return 0;
    }

    /** Exporting needs the native encoder. */
    protected int native_export(String path, String reservePath, double freeSpace) {
        return -1;
    }

    protected int native_getSavingProgress() {
        return 0;
    }

    protected int native_customFilter(int mode, byte[] bytes) {
        return nextFilterId++;
    }

    protected int native_getCurrentPosition() {
        return position;
    }

    protected int native_getDuration() {
        return 0;
    }

    protected boolean native_isPlaying() {
        return playing;
    }

    protected void native_start() {
        playing = true;
    }

    protected void native_pause() {
        playing = false;
    }

    protected void native_stop() {
        playing = false;
        position = 0;
    }

    protected void native_seekTo(int msec, int accurate) {
        position = msec;
    }

    protected int native_refresh() {
        drawFrame();
        return 0;
    }

    protected int native_setAutoRepeat(boolean auto) {
        return 0;
    }

    /** The stand-in plays no sound, so there is nothing to silence. */
    protected void native_setMute(boolean mute) {
    }

    protected void native_setRenderer(SurfaceRenderer renderer) {
    }

    /** With no bitmap, enters snapshot mode; with one, draws the current frame into it. */
    protected int native_getSnapshot(int mode, int ts, Bitmap bmp) {
        if (bmp == null) {
            return 0;
        }
        for (M source : sources) {
            M media = source instanceof com.alvaza.internal.editor.modal.MGroup ? ((com.alvaza.internal.editor.modal.MGroup) source).firstImage() : source;
            if (media != null && drawPicture(media.sourcePath(), bmp)) {
                return 0;
            }
        }
        return -1;
    }

    protected static int native_getSnapshot(String path, Bitmap bmp, int time, boolean hwMode) {
        return drawPicture(path, bmp) ? 0 : -1;
    }

    protected static void native_init(boolean debug, String text, String[] args0, Object args1) {
    }

    protected static void native_opC(int cmd, int... args) {
    }

    protected static String native_ce(String source, String target, int feature) {
        return null;
    }

    protected static int native_checkVideoIsAllKeyFrame(String path) {
        return 0;
    }

    protected static byte[] native_getAudioWavePoint(String path, int start, int end, int count) {
        return null;
    }

    /**
     * Probes by the file's content, whatever its name: a still picture is a source of its size lasting
     * 3 s (as a picture media does), without sound; other media are left to the platform's retriever.
     */
    protected static int native_getMediaInfo(String path, int[] dest, int[] sampleInfo, String[] probedInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        dest[0] = options.outWidth;
        dest[1] = options.outHeight;
        return 3000;
    }

    public static int apng2gif(String src, String dst, int width, int height, int delay, int q, String tag) {
        return -1;
    }

    /**
     * "Draws" the frame at the current position: as the library does for each layer whose extra drawing is on, hands
     * it to the editor's extra-draw callback (event 0x63: texture, format, then the time in 1/100 ms, size, rotation,
     * the layer's id and the id of the top-level group holding it). There is no GL texture here (id 0).
     */
    private void drawFrame() {
        for (M source : new ArrayList<>(sources)) {
            drawLayer(source, 0, source);
        }
    }

    private void drawLayer(M layer, int groupId, M top) {
        if (layer.isExtraDrawEnabled()) {
            Parcel frame = Parcel.obtain();
            frame.writeDouble(position * 100.0);
            frame.writeInt(width);
            frame.writeInt(height);
            frame.writeInt(0);
            frame.writeInt(layer.getId());
            frame.writeInt(groupId);
            byte[] data = frame.marshall();
            frame.recycle();
            postEvent(0x63, 0, 0, ByteBuffer.wrap(data));
        }
        if (layer instanceof MGroup) {
            for (VisualM child : ((MGroup) layer).getChildren()) {
                drawLayer(child, top.getId(), top);
            }
        }
    }

    /** Calls the editor's postEventFromNative, as the library does from its threads. */
    protected Object postEvent(int what, int arg1, int arg2, Object obj) {
        try {
            Method post = getClass().getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
            post.setAccessible(true);
            return post.invoke(null, weakThis != null ? weakThis : new WeakReference<>(this), what, arg1, arg2, obj);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void setContext(long context) {
        try {
            Field field = getClass().getDeclaredField("m_lNativeContext");
            field.setAccessible(true);
            field.setLong(this, context);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean drawPicture(String path, Bitmap bmp) {
        if (path == null || bmp == null || bmp.isRecycled()) {
            return false;
        }
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            return false;
        }
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(picture, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);
        picture.recycle();
        return true;
    }
}
