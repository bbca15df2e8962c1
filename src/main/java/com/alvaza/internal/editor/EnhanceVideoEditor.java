/*
 * Wraps a native video editing, playback and export engine behind a Java API. initLibrary must run
 * once before any instance is built, or the constructor throws. Each instance keeps its top-level
 * media in a SortedMediaList, mirrors them into native through addDataSource and updateDataSource,
 * derives an output size from their aspect ratios, and then builds, plays or exports. Native code
 * calls back through the static postEventFromNative. That method either answers at once
 * (registered MessageHandlers, media lookup, custom drawing, data and extra-draw callbacks) or
 * queues a Message for handleEventMessage, which calls the listeners on the handler's looper
 * thread. Filters live in two static SparseArrays shared by every instance and are pushed to
 * native when an instance is built.
 */
package com.alvaza.internal.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.modal.Adjustable;
import com.alvaza.internal.editor.modal.AudioConfig;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ExtraFilter;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.Media;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.SizeAware;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.ImageLoader;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.internal.render.params.AudioWaveData;
import com.alvaza.internal.render.params.ShaderParams;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 核心编辑类
public final class EnhanceVideoEditor extends EditorNative implements EditorCallback {
    /**
     * 导出模式
     */
    private enum ExportMode {
        /**
         * 标准模式导出。
         */
        EXPORT_MODE_NORMAL,
        /**
         * 快速剪切拼接模式导出。
         */
        EXPORT_MODE_FASTJOIN,
        /**
         * 倒放剪切模式导出。
         */
        EXPORT_MODE_REVERSE,
        /**
         * 快速倒放剪切模式导出。
         */
        EXPORT_MODE_FAST_REVERSE,
        /**
         * 导出Gif。
         */
        EXPORT_MODE_GIF,
        /**
         * 导出webp动图。
         */
        EXPORT_MODE_WEBP,
        /**
         * 格式转换
         */
        EXPORT_MODE_CONVERT,
    }

    /**
     * 媒体数据信息回调接口
     *
     * @see EnhanceVideoEditor#setDataListener(DataListener)
     */
    public interface DataListener {
        /**
         * @param type 数据类型
         * @param time 回调时间
         * @param data 包含有操作的数据
         */
        void onData(int type, int time, ByteBuffer data);
    }

    // 输出大小
    public static class Size {
        /**
         * Written by calculateSize as the output width and height in pixels.
         */
        public int width;
        public int height;

        public Size() {

        }

        /**
         * Plain value holder; no range check, so zero or negative sizes are accepted.
         */
        public Size(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public boolean equals(Object o) {
            // Any Size subclass instance with the same width and height counts as equal.
            if (!(o instanceof Size)) {
                return false;
            }
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            // Equal sizes give equal hashes, as equals needs; for example 1280x720 gives 1280 *
            // 32713 + 720 = 41873360, and large values just wrap around.
            return width * 32713 + height;
        }
    }

    /**
     * Message 消息接口类.
     *
     * @see EnhanceVideoEditor#setMessageListener(EnhanceVideoEditor.MessageListener)
     */
    public interface MessageListener {
        /**
         * Message 消息回调.
         *
         * @param editor EnhanceVideoEditor 类.
         * @param what   消息类型.
         * @param arg1   消息参数1.
         * @param data   消息数据.
         * @return True, 如果该消息能够被处理.
         */
        boolean onMessage(EnhanceVideoEditor editor, int what, int arg1, Object data);
    }

    /**
     * @see EnhanceVideoEditor#setSourceListener(SourceListener)
     */
    public interface SourceListener {
        /**
         * 数据源更新事件回调.
         *
         * @param videoObject 更新时的媒体对象.
         */
        void onSource(M videoObject);
    }

    /**
     * 编辑事件的监听接口.
     *
     * @see EnhanceVideoEditor#setEventListener(EventListener)
     */
    public interface EventListener {
        /**
         * 编辑事件的回调.
         *
         * @param enhanceVideoEditor EnhanceVideoEditor 类.
         * @param type               编辑事件类型.
         * @param arg                具体的操作参数或值.
         */
        void onEvent(EnhanceVideoEditor enhanceVideoEditor, int type, int arg);
    }

    /**
     * EnhanceVideoEditor prepared 状态的监听接口.
     *
     * @see EnhanceVideoEditor#setPreparedListener(PreparedListener)
     */
    public interface PreparedListener {
        /**
         * EnhanceVideoEditor 进入prepared后回调.
         *
         * @param enhanceVideoEditor EnhanceVideoEditor 类.
         */
        void onPrepared(EnhanceVideoEditor enhanceVideoEditor);
    }

    /**
     * @see EnhanceVideoEditor#setStartListener(StartListener)
     */
    public interface StartListener {
        /**
         * @param enhanceVideoEditor EnhanceVideoEditor类.
         */
        void onStart(EnhanceVideoEditor enhanceVideoEditor);
    }

    /**
     * 播放位置更新事件的监听接口.
     *
     * @see EnhanceVideoEditor#setPositionListener(PositionListener)
     */
    public interface PositionListener {
        /**
         * @param videoEditor EnhanceVideoEditor 类.
         * @param time        当前播放位置毫秒.
         */
        void onPosition(EnhanceVideoEditor videoEditor, int time);
    }

    /**
     * 一般错误事件的监听接口.
     *
     * @see EnhanceVideoEditor#setErrorListener(ErrorListener)
     */
    public interface ErrorListener {
        /**
         * EnhanceVideoEditor 发生错误时回调.
         *
         * @param enhanceVideoEditor EnhanceVideoEditor 类.
         * @param what               错误类型.
         * @param extra              错误子类型.
         * @return True 如果错误被处理.
         */
        boolean onError(EnhanceVideoEditor enhanceVideoEditor, int what, int extra);
    }

    /**
     * @see EnhanceVideoEditor#setExtraDrawListener(ExtraDrawListener)
     */
    public interface ExtraDrawListener {
        /**
         * 附加绘制方式回调接口.
         *
         * @param editor 当前EnhanceVideoEditor 对象实例
         * @param media  对应的媒体，可能为空
         * @param pts    时间戳
         * @param frame  要绘制的数据.
         * @param ack    用于参考的数据.
         */
        long onExtraDraw(EnhanceVideoEditor editor, M media, long pts, ExtraDrawFrame frame, Object ack);
    }

    /**
     * Native event codes that postEventFromNative answers at once on the calling thread, with a
     * return value passed back to native, instead of queuing them.
     */
    private static final int MSG_F_DATA = 0x62;
    private static final int MSG_F_EXTRA_DRAW = 0x63;
    private static final int MSG_FIND_MEDIA = 600;
    private static final int MSG_GET_MEDIA_INFO = 0x190;
    /**
     * Codes at or above this offset go to the MessageHandler whose id is the code minus the
     * offset; for example code 1001 reaches the handler with id 1.
     */
    private static final int MSG_PORT_OFFSET = 0x3e8;
    /**
     * Queued export-progress message; handleEventMessage reads its arg1 as an export state (101 to
     * 103) and also posts it to itself again to poll progress.
     */
    private static final int MSG_W_EXPORTO_PROGRESS = 0xc8;

    /**
     * Feature value passed to native_getSnapshot when a frame is actually captured into a bitmap.
     */
    private static final int FEATURE_MASK_SNAPSHOT_EXCHANGE = 1;

    /**
     * 16:9 is the fallback aspect whenever no usable ratio is given or found.
     */
    private static final int DEFAULT_ASPECT_WIDTH = 16;
    private static final int DEFAULT_ASPECT_HEIGHT = 9;
    private static final int DEFAULT_TARGET_HEIGHT = 720;

    private static final String TAG = "AlvaZa(Editor)";
    /**
     * Replaced by updateSize before every build and export; these first values only apply until
     * then.
     */
    private int outputWidth = 640;
    private int outputHeight = 360;
    /**
     * 输出视频高度，默认为720
     */
    private int targetHeight = DEFAULT_TARGET_HEIGHT;
    /**
     * Last ratio returned by calculateSize; applyExportFeatures sends it to native scaled by
     * 10000.
     */
    private double aspectRatio;
    /**
     * Set by initLibrary to the application context, never an activity, and shared by every
     * instance and the static helpers.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Holds only top-level media; children of a group are refused and are reached through their
     * group instead.
     */
    private SortedMediaList mediaList;
    /**
     * Null only when no looper exists or after release; native events that need queuing are
     * dropped while it is null.
     */
    private EventHandler eventHandler;
    private MessageListener messageListener;
    private StartListener startListener;
    private PositionListener positionListener;
    private EventListener eventListener;
    private SourceListener sourceListener;
    private PreparedListener prepareListener;
    private ErrorListener errorListener;
    private ExportListener2 exportListener;
    private DataListener dataListener;
    /**
     * Held from doExport until the end-of-export state 102 arrives.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Read by the constructor and the static helpers; it stays false if initLibrary throws partway
     * through.
     */
    private static boolean initialized;
    private static String libraryVersion;
    /**
     * Filters added by registerFilter, keyed by ids from 512 upward.
     */
    private static SparseArray<ShaderParams> dynamicFilters = new SparseArray<>();
    /**
     * Filters added by preloadFilter, keyed by ids from 256 upward.
     */
    private static SparseArray<ShaderParams> preloadedFilters = new SparseArray<>();
    /**
     * Keyed by MessageHandler.getId(); postEventFromNative looks handlers up here before it
     * resolves the editor.
     */
    private static SparseArray<MessageHandler> messageHandlers = new SparseArray<>();

    /**
     * Quality value set by the quality export overloads and shifted into bits 8 and up of the
     * export flags; it keeps its value until another such overload replaces it.
     */
    private int exportOptions;
    /**
     * Set from native event 501 and passed to renderRoot.start when custom media draw.
     */
    private int viewportX;
    private int viewportY;
    /**
     * Created in the constructor, given to native_setup, and destroyed in release.
     */
    private RenderNode renderRoot;
    private ExtraDrawListener extraDrawListener;
    /**
     * Controls whether frames that belong to no media reach the extra-draw listener.
     */
    private boolean extraDrawEnabled;
    /**
     * Both are reused across extra-draw callbacks; the byte array is replaced only when the
     * incoming buffer size changes.
     */
    private ExtraDrawFrame extraDrawFrame;
    private byte[] frameBuffer;
    /**
     * Bit 0 is set by setFlag; applyExportFeatures shifts these flags left by 10.
     */
    private int featureFlags;
    /**
     * Adds bit 1 to the native build flags, but only when build is called with force true.
     */
    private boolean forceRebuild;
    /**
     * True from the first successful native_getSnapshot in captureSnapshot until confirmSnapshot
     * leaves snapshot mode.
     */
    private boolean snapshotActive = false;
    /**
     * Zero means no native context; EventHandler then drops queued messages and release skips
     * native_release.
     */
    private long m_lNativeContext; // accessed by native methods

    static {
        // Runs at class load, so the ImageLoader holds its id before any app handler can register,
        // and registerMessageHandler refuses later handlers with the same id.
        ImageLoader mImageLoader = new ImageLoader();
        messageHandlers.put(mImageLoader.getId(), mImageLoader);
    }

    private int backgroundColor = Color.BLACK;
    /**
     * Stops two custom draws from using renderRoot at the same time.
     */
    private final Object renderLock = new Object();
    /**
     * Reused by getMediaInfo for each native media-info request; release sets it to null.
     */
    private MediaConfig mediaConfig = new MediaConfig();

    /**
     * Constructs a EnhanceVideoEditor.
     */
    public EnhanceVideoEditor() {
        // The native library and the static context must be ready before any instance can exist.
        if (!initialized) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        // renderRoot has to exist before initEventHandler, because native_setup receives it;
        // filters are registered last, after native_setup.
        mediaList = new SortedMediaList();
        renderRoot = RenderNode.createRootNode();
        initEventHandler();
        registerCustomFilters();
    }

    /**
     * Listener callbacks run on the constructing thread's looper if it has one, otherwise on the
     * main looper. native_setup gets a WeakReference, so native callbacks do not keep the editor
     * alive, and postEventFromNative returns null once it has been collected.
     */
    private void initEventHandler() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }

        native_setup(new WeakReference<>(this), renderRoot);
    }

    /**
     * 重置编辑器，清除所有媒体.
     */
    public void reset() {
        // Snapshot mode is ended first so native_reset does not run while a snapshot session is
        // open.
        if (snapshotActive) {
            confirmSnapshot();
        }
        if (mediaList != null) {
            mediaList.clear();
        }
        native_reset();
    }

    /**
     * Free space in MB for the volume that will hold path, which is passed to native_export. An
     * absolute path is resolved to itself if it is an existing directory, otherwise to its parent;
     * relative or missing locations fall back to the data directory. Four blocks are held back, so
     * 1028 free blocks of 4096 bytes give 1024 * 4096 / 1048576 = 4.0 MB.
     */
    private double freeSpaceMb(String path) {
        File freeSpaceFile = null;
        if (path.startsWith(File.separator)) {
            freeSpaceFile = new File(path);
            if (!freeSpaceFile.exists() || freeSpaceFile.isFile()) {
                freeSpaceFile = freeSpaceFile.getParentFile();
            }
        }
        if (freeSpaceFile == null || !freeSpaceFile.exists()) {
            freeSpaceFile = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(freeSpaceFile.getAbsolutePath());
        long blockSize;
        long availableBlocks;
        // The long-valued StatFs getters exist only from Lollipop on; older devices use the int
        // versions.
        if (EditorUtils.isLollipopOrLater()) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();

        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        return (double) (availableBlocks - 4) * blockSize / 1024.0 / 1024.0;
    }

    /**
     * Release the resources taken up by the editor.
     */
    public void release() {
        // reset clears the media list and native state; clearing listeners and pending messages
        // afterwards means late native events reach no listener. native_release runs only while a
        // native context still exists, so a second call, for example from finalize, does not
        // release it twice.
        reset();
        mediaList.clear();
        if (renderRoot != null) {
            renderRoot.destroy();
            renderRoot = null;
        }
        prepareListener = null;
        errorListener = null;
        messageListener = null;
        extraDrawListener = null;
        sourceListener = null;
        startListener = null;
        exportListener = null;
        eventListener = null;
        dataListener = null;
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        mediaConfig = null;
        if (m_lNativeContext != 0L) {
            native_release();
        }
    }

    /**
     * Dynamic ids are checked before preloaded ones. The filter's id is set back to -1 so
     * registerFilter would give it a new id; only the Java-side maps change and no native call is
     * made.
     */
    public static boolean removeFilter(int filterIndex) {
        ShaderParams object = dynamicFilters.get(filterIndex);
        if (object != null) {
            object.setId(-1);
            dynamicFilters.remove(filterIndex);
            return true;
        }
        object = preloadedFilters.get(filterIndex);
        if (object != null) {
            preloadedFilters.remove(filterIndex);
            object.setId(-1);
            return true;
        }
        return false;
    }

    /**
     * 通过媒体对象计算输出大小
     *
     * @param mediaList         源文件列表
     * @param editorAspectRatio 输出大小宽高比
     * @param height            输出大小的高度
     * @param size              输出大小
     * @param adjust            是否调整大小使得写入时满足硬件
     * @param square            是否强制生成正方形
     * @return 最终输出大小宽高比
     */
    public static float calculateSize(List<M> mediaList, float editorAspectRatio, int height,
                                      Size size, boolean adjust, boolean square) {
        // Only videos, groups, and images that are neither SEO nor CustomDrawM count toward the
        // aspect; these types are cast to Adjustable, so each must implement it. The scratch list
        // is cleared in finally even if the calculation throws.
        List<Adjustable> list = new ArrayList<>();
        try {
            for (M object : mediaList) {
                if (object instanceof VideoObject || object instanceof MGroup
                        || (object instanceof ImageObject && !(object instanceof SEO)
                        && !(object instanceof CustomDrawM))) {
                    list.add((Adjustable) object);
                }
            }
            return calculateSize(list, size, editorAspectRatio, height, adjust, square);
        } finally {
            list.clear();
        }
    }

    public static float calculateSize(List<M> mediaList, float editorAspectRatio, Size size) {
        // Short form with height 720 and both adjust and square set to true.
        return calculateSize(mediaList, editorAspectRatio, DEFAULT_TARGET_HEIGHT, size, true, true);
    }

    /**
     * 通过Adjustable对象计算输出大小.
     *
     * @param adjustableList    源文件列表
     * @param editorAspectRatio 输出大小宽高比
     * @param height            输出大小的高度
     * @param size              输出大小
     * @param isAdjust          是否调整大小使得写入时满足硬件
     * @param square            是否强制生成正方形
     * @return 最终输出大小宽高比
     */
    public static float calculateSize(List<Adjustable> adjustableList, Size size,
                                      float editorAspectRatio, int height, boolean isAdjust, boolean square) {
        // When no positive ratio is given and there are items, the aspect is derived from the
        // items: checkAspect walks them and stops at the first orientation conflict, which forces
        // 1.0.
        AspectState aspectState = new AspectState();
        float resultAspect;
        if (editorAspectRatio <= 0 && adjustableList != null && adjustableList.size() > 0) {
            // 如果输出大小宽高比小于等于零则根据文件大小获取宽高比
            for (Adjustable adjustable : adjustableList) {
                if (!checkAspect(adjustable, aspectState, editorAspectRatio)) {
                    break;
                }
            }
            // With several items that do not all share one non-square ratio, the aspect snaps to
            // 16:9 or 9:16 by orientation; for example clips of 1.78 and 1.33 give 16/9.
            if (!aspectState.aspectMatched && aspectState.count > 1 && aspectState.aspect != 1.0f) {
                aspectState.aspect = aspectState.aspect > 1.0f ? (float) DEFAULT_ASPECT_WIDTH / DEFAULT_ASPECT_HEIGHT : 9.0f / 16;
            }
        } else {
            // A positive ratio is used as given; zero or negative with a null or empty list falls
            // back to 16:9.
            aspectState.aspect = (editorAspectRatio > 0) ? editorAspectRatio : (float) DEFAULT_ASPECT_WIDTH / DEFAULT_ASPECT_HEIGHT;
        }

        resultAspect = aspectState.aspect;
        int outWidth, outHeight;
        // For landscape and square the height argument sets the longer side, the width; for
        // example 720 at 16:9 gives width 720 and height 720 / 1.78 = 405 before alignment.
        if (resultAspect >= 1.0f) {
            if (resultAspect == 1.0f) {
                // A forced square takes the geometric mean of height and its 16:9 short side, so
                // it keeps the pixel area of that frame: before alignment, 720 gives 405 and
                // sqrt(720 * 405) = 540. Without square the side is just height.
                outWidth = (square) ? EditorUtils.align((int) Math.floor(Math.pow(height * EditorUtils.align((int) (height / ((float) DEFAULT_ASPECT_WIDTH / DEFAULT_ASPECT_HEIGHT)), 2), 0.5)), isAdjust ? 16 : 2)
                        : EditorUtils.align(height, isAdjust ? 16 : 2);
                outHeight = outWidth;
            } else {
                outWidth = EditorUtils.align(height, isAdjust ? 16 : 2);
                outHeight = EditorUtils.align((int) (outWidth / aspectState.aspect), 2);
            }
        } else {
            // Portrait keeps height as the height and derives the width; a non-positive derived
            // aspect falls back to 16:9 here, so 720 becomes 1280 wide, and that 16:9 value is
            // returned.
            if (resultAspect <= 0) {
                aspectState.aspect = (float) DEFAULT_ASPECT_WIDTH / DEFAULT_ASPECT_HEIGHT;
            }
            outHeight = EditorUtils.align(height, 2);
            outWidth = EditorUtils.align((int) (outHeight * aspectState.aspect), isAdjust ? 16 : 2);
        }

        // size may be null when only the ratio is wanted.
        if (size != null) {
            size.width = outWidth;
            size.height = outHeight;
        }
        return aspectState.aspect;
    }

    /**
     * 预存储滤镜资源，支持本地路径和asset:/// 路径，必须在
     * {@linkplain EnhanceVideoEditor#initLibrary(Context, String, String, String, String)}之后调用
     *
     * @param context  上下文，读取asset资源时使用
     * @param filtPath 滤镜资源路径
     * @return 资源ID
     */
    public static int preloadFilter(Context context, String filtPath) {
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(filtPath)) {
                return -1;
            }
            if (filtPath.startsWith("asset:/") && context != null) {
                inputStream = context.getAssets().open(
                        filtPath.replaceFirst("asset:///", "")
                                .replaceFirst("asset://", ""));
            } else {
                inputStream = new FileInputStream(filtPath);
            }
            // The stream is only opened to check that the source is readable and non-empty; the
            // filter keeps the path. At most 256 filters are preloaded, each with the lowest free
            // id from 256, so they stay below the dynamic range.
            if (inputStream.available() > 0
                    && preloadedFilters.size() < 256) {
                int id = 256;
                while (preloadedFilters.get(id) != null) {
                    id++;
                }
                ShaderParams object = new ShaderParams();
                object.setId(id);
                object.setSource(1, filtPath);
                preloadedFilters.put(id, object);
                return id;
            }
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return -1;
    }

    /**
     * 增加一个shader滤镜资源
     *
     * @param filter 滤镜资源
     * @return 资源ID
     * @see #preloadFilter(Context, String) 简化配置
     */
    public static int registerFilter(ExtraFilter filter) {
        // Filters that are not ShaderParams are not registered and return -1, which addFilter uses
        // to skip the native call.
        int filterId = -1;
        if (filter instanceof ShaderParams) {
            ShaderParams object = (ShaderParams) filter;
            // Only unregistered filters (id -1) get a new id, one above the highest dynamic id or
            // 512 for the first. Registering the same object again returns its existing id
            // without adding it twice.
            if (object.getId() == -1) {
                filterId = (dynamicFilters.size() == 0) ? 512
                        : dynamicFilters.keyAt(dynamicFilters.size() - 1) + 1;
                object.setId(filterId);
                dynamicFilters.put(object.getId(), object);
            } else {
                filterId = object.getId();
            }
        }
        return filterId;
    }

    /**
     * 获取文件对应宽度和高度和旋转角度(使用{@link #probeMedia}更全面)
     *
     * @param path   文件路径
     * @param config 输出大小
     * @return 文件时长
     */
    synchronized static private int readMediaConfig(String path, MediaConfig config) {

        // Fills config from the platform MediaMetadataRetriever and returns the duration in ms. A
        // parseable Uri is opened through the static context, anything else as a path. Any missing
        // or non-numeric metadata value makes parseInt throw, which turns into -1. Synchronized on
        // the class, so only one retriever runs at a time.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = EditorUtils.parseUri(path);
            if (null != uri) {
                retriever.setDataSource(getContext(), uri);
            } else {
                retriever.setDataSource(path);
            }
            if (config != null) {
                // Rotation is read only on API 17 and later; on older devices config keeps
                // whatever rotation it already had.
                if (Build.VERSION.SDK_INT >= 17) {
                    config.setRotation(Integer.parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                }
                // For 90 or 270 degrees the stored width and height are swapped, so config holds
                // the displayed size; a 1920x1080 stream tagged 90 becomes 1080x1920.
                boolean isRotate = config.getRotation() % 180 != 0;
                int width = Integer
                        .parseInt(retriever
                                .extractMetadata((isRotate) ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer
                        .parseInt(retriever
                                .extractMetadata((isRotate) ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                String has_audio = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                /* 设置音频标识 */
                config.setHasAudio("yes".equals(has_audio));
                config.setSize(width, height);
            }
            return Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ex) {
            return -1;
        } finally {
            // Release errors are ignored so they cannot replace the result or the exception being
            // returned.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * 获取源信息
     *
     * @param path        文件路径
     * @param config      文件配置数据
     * @param audioConfig 音频配置数据
     * @return 时长(毫秒)
     */
    public static int probeMedia(String path, MediaConfig config, AudioConfig audioConfig) {
        // Same as the full overload with the retriever tried first and no extra probe info.
        return probeMedia(path, config, audioConfig, false);
    }

    /**
     * 获取源信息
     *
     * @param path            文件路径
     * @param config          文件配置数据
     * @param audioConfig     音频配置数据
     * @param forceSystemMode 强制使用系统方式获取
     * @return 时长(毫秒)
     */
    public static int probeMedia(String path, MediaConfig config, AudioConfig audioConfig,
                                 boolean forceSystemMode) {
        // Forwards with no array for extra probed info.
        return probeMedia(path, config, audioConfig, null, forceSystemMode);

    }

    /**
     * 获取源信息
     *
     * @param path            文件路径
     * @param config          文件配置数据
     * @param audioConfig     音频配置数据
     * @param pProbedInfo     探测到的附加信息
     * @param forceSystemMode 为false时先使用系统方式获取
     * @return 时长(毫秒)
     */
    public static int probeMedia(String path, MediaConfig config, AudioConfig audioConfig,
                                 String[] pProbedInfo, boolean forceSystemMode) {
        // Gets the duration in ms. The platform retriever is tried first unless forceSystemMode is
        // true; if it gives no positive duration, the native prober runs when the library is
        // initialized, and otherwise the retriever is tried again. Native probing needs both
        // config objects, so missing ones are created locally, and the caller does not see them.
        // Any exception gives 0, unlike the -1 from a retriever failure.
        int duration = -1;
        try {
            path = EditorUtils.resolvePath(getContext(), path);
            if (!forceSystemMode) {
                duration = readMediaConfig(path, config);
            }

            if (duration <= 0) {
                if (isInitialized()) {
                    if (config == null) {
                        config = new MediaConfig();
                    }
                    if (audioConfig == null) {
                        audioConfig = new AudioConfig();
                    }
                    // Defaults are set before native_getMediaInfo writes the probed sample info
                    // into the audio config.
                    audioConfig.initDefaults();
                    duration = native_getMediaInfo(path, config.getInfo(),
                            audioConfig.getSampleInfo(), pProbedInfo);
                    // Native probing reports audio through the audio config, so the flag is copied
                    // into config.
                    config.setHasAudio(audioConfig.hasAudio());
                } else {
                    duration = readMediaConfig(path, config);
                    LogHelper.warning(TAG, "AlvaZa not initialized!");
                }
            }
            // Applied to any config, passed in or created, whichever path found the duration.
            if (config != null)
                config.setTimeout(1200000);// 超时20分钟
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 根据源路径创建媒体对象
     *
     * @param context     Context上下文
     * @param path        文件路径
     * @param audioToFree 视频含有音频时是否创建纯音频对象
     * @return M 对象.
     */
    public static M createMedia(Context context, String path, boolean audioToFree) {
        // Builds a media object from the mime type derived from the path. Returns null for an
        // empty path, before initialization, for mime types with no video, audio or image part,
        // and for images whose bounds cannot be read. A null context falls back to the static one.
        if (context == null) {
            context = getContext();
        }
        M media = null;

        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!isInitialized()) {
            LogHelper.warning(TAG, "AlvaZa not initialized!");
            return null;
        }
        path = EditorUtils.resolvePath(context, path);
        String mimeType = EditorUtils.getMimeType(path);

        if (mimeType.contains("video")) {
            MediaConfig mediaConfig = new MediaConfig();
            int duration = probeMedia(path, mediaConfig, null);
            // With audioToFree, a video that has audio becomes a pure AudioObject; a silent video
            // still becomes a VideoObject.
            if (audioToFree && mediaConfig.hasAudio()) {
                media = new AudioObject(path, duration);
            } else {
                media = new VideoObject(path, duration, mediaConfig.getWidth(), mediaConfig.getHeight(), mediaConfig.hasAudio());
            }
        } else if (mimeType.contains("audio")) {
            int duration = probeMedia(path, null, null);
            media = new AudioObject(path, duration);
        } else if (mimeType.contains("image")) {
            // Only the bounds are decoded, so the image is never loaded into memory; a read error
            // leaves outWidth and outHeight non-positive, and the image is then refused.
            BitmapFactory.Options imgOpts = new BitmapFactory.Options();
            imgOpts.inJustDecodeBounds = true;
            InputStream imageStream = null;
            try {
                imageStream = ImageLoader.openStream(context, path);
                BitmapFactory.decodeStream(imageStream, null, imgOpts);
            } catch (IOException ex) {
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException io) {
                    }
                }
            }

            if (imgOpts.outWidth > 0 && imgOpts.outHeight > 0) {
                ImageObject object = new ImageObject(path, 0, imgOpts.outWidth, imgOpts.outHeight);
                object.setRotation(EditorUtils.getRotation(context, path));
                // For animated formats the native prober is called directly, with forceSystemMode
                // true so the retriever is skipped, and its positive return value is stored as the
                // frame count.
                if (mimeType.contains("gif")
                        || mimeType.contains("apng") || mimeType.contains("webp")) {
                    int frameCount = probeMedia(path, null, null, true);
                    if (frameCount > 0) {
                        object.setFrameCount(frameCount);
                        object.setAnimationType(VisualM.AnimationType.STATIC);
                    }
                }
                media = object;
            }
        }
        if (media != null) {
            media.setMimeType(mimeType);
        }
        return media;
    }

    /**
     * Create media object from path.
     *
     * @param context Application context.
     * @param path    File path.
     * @return M object.
     */
    public static M createMedia(Context context, String path) {
        return createMedia(context, path, false);
    }

    /**
     * 获取音频采样点
     *
     * @param path  音频文件路径
     * @param start 起始点
     * @param end   结束点
     * @param count 数量
     * @return AudioWavePointInfo 包含传入的数量个采样点
     */
    public static AudioWavePointInfo getAudioWavePoint(String path, int start, int end, int count) {
        // Returns null before initialization or when native returns no data; otherwise the raw
        // bytes are wrapped in AudioWaveData.
        if (!isInitialized()) {
            LogHelper.warning(TAG, "AlvaZa not initialized!");
            return null;
        }
        byte[] wavePoints = native_getAudioWavePoint(path, start, end, count);
        if (wavePoints != null) {
            return new AudioWaveData(wavePoints);
        }
        return null;
    }

    /**
     * 数据回调接口.
     *
     * @param type 数据类型
     * @param time 回调时间
     * @param data 结构体信息的序列化数据
     */
    private Object onDataCallback(int type, int time, Object data) {
        // Runs on the thread that delivered the native event, not on the event looper. The
        // listener is read into a local first, so clearing it at the same time cannot null it
        // between the check and the call. It always returns null to native.
        DataListener listener = dataListener;
        if (listener != null) {
            listener.onData(type, time, (ByteBuffer) data);
        }
        return null;
    }

    /**
     * Recomputes the output size at targetHeight and tells every SizeAware item before refreshing
     * each one. Its keepOriginal flag reaches calculateSize's adjust parameter and isAdjust
     * reaches its square parameter.
     */
    private void updateSize(float editorAspectRatio, boolean keepOriginal, boolean isAdjust) {
        Size size = new Size(0, 0);
        aspectRatio = calculateSize(mediaList, editorAspectRatio, getTargetHeight(), size, keepOriginal, isAdjust);
        outputWidth = size.width;
        outputHeight = size.height;
        for (int i = 0; i < mediaList.size(); i++) {
            if ((mediaList.get(i)) instanceof SizeAware) {
                ((SizeAware) mediaList.get(i)).onSizeChanged(outputWidth, outputHeight, this);
            }
            mediaList.get(i).refresh();
        }
    }

    /**
     * 初始化VECore库. 必须在所有EnhanceVideoEditor实例创建之前调用.
     *
     * @param context       应用程序{@link Context}句柄.
     * @param appResname    资源文件夹.
     * @param packageSuffix SDK申请时的Package name后缀
     * @param signPath      签名路径
     * @param licensePath   license路径
     */
    public static void initLibrary(Context context, String appResname, String packageSuffix,
                                   String signPath, String licensePath) {
        // Only the application context is kept, so no activity is held by the static field. The
        // package name gets the suffix after a dash, so "pkg" with suffix "x" gives "pkg-x".
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }
        Context currentContext = context.getApplicationContext();

        String packageName = currentContext.getPackageName();
        packageName += "-" + packageSuffix;
        String signature = EditorUtils.getSignature(currentContext);
        String[] setParams = new String[] { appResname, signPath, packageName,
                signature, licensePath };

        // initialized is set to true only after all native setup returns, so an exception here
        // leaves the library marked uninitialized.
        initialized = false;
        // The native libraries must be loaded before native_init is called.
        SurfaceRenderer.initNativeLibs();
        native_init(EditorUtils.isDebug(), EditorUtils.getSharedText(), setParams,
                currentContext.getAssets());
        // The image reader's native side is set up only on KitKat and later.
        if (CoreUtils.hasKitKat()) {
            ExImageReader.native_init();
        }
        EnhanceVideoEditor.context = currentContext;
        initialized = true;
    }

    /**
     * 根据路径获取媒体对象.
     *
     * @param file_path 文件路径.
     * @return M object.
     */
    public static M loadMedia(final String file_path) {
        // Uses the static context; before initLibrary this returns null, because createMedia
        // checks initialization.
        return createMedia(context, file_path);
    }

    public static String getLibraryVersion() {
        return libraryVersion;
    }

    /**
     * Called only from native event 501; the values feed the next custom draw.
     */
    private void setViewport(int x, int y) {
        viewportX = x;
        viewportY = y;
    }

    /**
     * Routes every native callback. Port handlers run first and need no live editor. Media-info,
     * viewport (501), custom draw (500), media lookup, data and extra-draw requests run at once on
     * the native thread, and their return values go back to native. Other codes from 500 to 598
     * are ignored, and everything else, including 599, is queued to the event looper with no
     * return value.
     */
    private static Object postEventFromNative(Object mediaplayer_ref, int what,
                                              int arg1, int arg2, Object obj) {
        if (what >= MSG_PORT_OFFSET) {
            MessageHandler handler = messageHandlers.get(what - MSG_PORT_OFFSET);
            if (handler != null) {
                return handler.handle(arg1, arg2, obj);
            }
        }
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference<?>) mediaplayer_ref).get();
        if (editor == null) {
            return null;
        }
        if (MSG_GET_MEDIA_INFO == what) {
            return editor.getMediaInfo((String) obj);
        }
        if (what >= 500 && what < 599) {
            if (what == 501) {
                editor.setViewport(arg1, arg2);
            } else if (what == 500) {
                editor.drawCustomMedia(arg1, arg2);
            }
        } else {
            if (MSG_FIND_MEDIA == what) {
                return editor.findMedia(arg1, arg2);
            }
            if (MSG_F_DATA == what) {
                // 回调数据
                return editor.onDataCallback(arg1, arg2, obj);
            }
            if (MSG_F_EXTRA_DRAW == what) {
                // 额外的绘制
                return editor.onExtraDraw(arg1, arg2, obj);
            }
            if (editor.eventHandler != null) {
                Message m = editor.eventHandler.obtainMessage(what, arg1, arg2, obj);
                editor.eventHandler.sendMessage(m);
            }
        }
        return null;
    }

    /**
     * 在事件线程中分发内核消息.
     */
    private void handleEventMessage(Message message) {
        // Runs on the event looper. 1 is start, 2 prepared, 4 position (arg1), 5 event (arg1,
        // arg2), 6 source update, and 100 error, which is logged even when no error listener is
        // set. Any other code is logged as unknown.
        Handler target = message.getTarget();
        switch (message.what) {
            case 0:
                break;
            case 1:
                if (startListener != null) {
                    startListener.onStart(this);
                }
                break;
            case 2:
                if (prepareListener != null) {
                    prepareListener.onPrepared(this);
                }
                break;
            case 4:
                if (positionListener != null) {
                    positionListener.onPosition(this, message.arg1);
                }
                break;
            case 5:
                if (eventListener != null) {
                    eventListener.onEvent(this, message.arg1, message.arg2);
                }
                break;
            case 6:
                if (sourceListener != null) {
                    // onSourceUpdated is called only while a source listener is set.
                    M media = (M) message.obj;
                    media.onSourceUpdated();
                    sourceListener.onSource(media);
                }
                break;
            case 100:
                LogHelper.error(TAG, "Error (" + message.arg1 + "," + message.arg2 + ")");
                if (errorListener != null) {
                    errorListener.onError(this, message.arg1, message.arg2);
                }
                break;
            // Export progress: arg1 101 is start, 103 is a poll tick and 102 is the end, with the
            // result in arg2. Start and each tick post another tick after 100 ms, so progress is
            // polled every 100 ms until 102 removes the pending ticks. Without an export listener
            // no polling starts. Other arg1 values go to the message listener.
            case MSG_W_EXPORTO_PROGRESS: {
                int state = message.arg1;
                if (state >= 101 && state <= 103) {
                    // The wake lock is released at the end even when no export listener is set; it
                    // is cleared in finally so a failed release is not retried.
                    if (state == 102) {
                        PowerManager.WakeLock lock = wakeLock;
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception ignored) {
                            } finally {
                                wakeLock = null;
                            }
                        }
                    }
                    ExportListener2 listener = exportListener;
                    if (listener != null) {
                        if (state == 102) {
                            // 导出结束，停止进度轮询
                            listener.onExport(this, message.arg2);
                            target.removeMessages(MSG_W_EXPORTO_PROGRESS);
                            return;
                        }
                        if (state == 103) {
                            // Native progress is capped at 1000 and reported out of a total of
                            // 1000.
                            listener.onExport(this, Math.min(native_getSavingProgress(), 1000), 1000);
                        } else {
                            exportListener.onExport(this);
                        }
                        target.sendMessageDelayed(target.obtainMessage(MSG_W_EXPORTO_PROGRESS, 103, 0), 100L);
                    }
                    return;
                }
                if (messageListener != null) {
                    messageListener.onMessage(this, state, message.arg2, message.obj);
                }
                break;
            }
            default:
                LogHelper.error(TAG, "Unknown message type " + message.what);
                break;
        }
    }

    /**
     * A static class holds no hidden outer reference; it keeps the editor in its field and stops
     * dispatching once the native context is zero.
     */
    private static class EventHandler extends Handler {
        private EnhanceVideoEditor mCallBackEditor;

        public EventHandler(EnhanceVideoEditor mp, Looper looper) {
            super(looper);
            mCallBackEditor = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if ((mCallBackEditor == null) || (mCallBackEditor.m_lNativeContext == 0)) {
                LogHelper.warning(TAG, "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            mCallBackEditor.handleEventMessage(msg);
        }
    }

    /**
     * Preloaded filters are sent before dynamic ones, each with native action 0. The first
     * exception is logged and the remaining filters are skipped.
     */
    private void registerCustomFilters() {
        try {
            for (int i = 0; i < preloadedFilters.size(); i++) {
                native_customFilter(0, preloadedFilters.valueAt(i).toBytes());
            }
            for (int i = 0; i < dynamicFilters.size(); i++) {
                native_customFilter(0, dynamicFilters.valueAt(i).toBytes());
            }
        } catch (Exception e) {
            LogHelper.warning(TAG, "Register custom filter failed." + e.getMessage());
        }

    }

    /**
     * 创建Shader对象，用于添加自定义滤镜.
     *
     * @return ShaderParams
     */
    public static ExtraFilter createFilter() {
        // Returns a new ShaderParams that is not registered; registerFilter or addFilter must be
        // called before it has an id.
        return new ShaderParams();
    }

    /**
     * 根据id搜索媒体资源.
     *
     * @param id    对象ID
     * @param objId 对象根ID
     */
    private M findMedia(int id, int objId) {
        // Looks for a top-level item with this id first; if there is none, asks the top-level
        // group with id objId for the child.
        M object = mediaList.getById(id);
        if (object == null) {
            M root = mediaList.getById(objId);
            if (root instanceof MGroup) {
                object = ((MGroup) root).getChild(id, true);
            }
        }
        return object;
    }

    /**
     * Only CustomDrawM media are drawn. end runs in finally so the canvas is always closed, and
     * exceptions from onDraw are printed rather than sent back to native.
     */
    private void drawCustomMedia(int id, int time) {
        M media = getMedia(id);
        if (media instanceof CustomDrawM) {
            synchronized (renderLock) {
                CustomDrawM customMedia = (CustomDrawM) media;
                Canvas canvas = renderRoot.start(viewportX, viewportY);
                try {
                    customMedia.onDraw(canvas, time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderRoot.end(canvas);
                }
            }
        }
    }

    /**
     * Fills the shared ExtraDrawFrame from the native buffer, which holds a double time, width,
     * height, degrees, media id and group id in that order. Each call reuses the same frame
     * object, so a listener that keeps it will see later values. A parse error is swallowed,
     * leaving pts 0 and media null.
     */
    private Long onExtraDraw(int texture, int format, Object mask) {
        if (extraDrawListener != null) {
            if (extraDrawFrame == null) {
                extraDrawFrame = new ExtraDrawFrame();
            }
            extraDrawFrame.textureId = texture;
            extraDrawFrame.flags = format;
            long pts = 0;
            M media = null;
            if (mask instanceof ByteBuffer) {
                ByteBuffer buffer = (ByteBuffer) mask;
                ParcelWrapper parcelWrapper = ParcelWrapper.obtain();
                try {
                    int capacity = buffer.limit();
                    if (frameBuffer == null || frameBuffer.length != capacity) {
                        frameBuffer = new byte[capacity];
                    }
                    buffer.get(frameBuffer);
                    parcelWrapper.setData(frameBuffer, 0, capacity);

                    double time = parcelWrapper.readDouble();
                    extraDrawFrame.width = parcelWrapper.readInt();
                    extraDrawFrame.height = parcelWrapper.readInt();
                    extraDrawFrame.degress = parcelWrapper.readInt();
                    int mediaId = parcelWrapper.readInt();
                    int groupId = parcelWrapper.readInt();
                    // Non-zero ids that match no top-level media and no child of the group mean
                    // the frame is skipped and null goes back to native.
                    if (mediaId > 0 || groupId > 0) {
                        media = getMedia(mediaId);
                        if (media == null) {
                            media = getMedia(groupId);
                            if (media instanceof MGroup) {
                                media = ((MGroup) media).getChild(mediaId);
                            }
                        }
                        if (media == null) {
                            return null;
                        }
                    }
                    if (media != null) {
                        // The raw time is divided by 100 and scaled by the media's speed; for
                        // example 150000 at speed 2 gives pts 3000.
                        time = time / 100.0 * media.getSpeed();
                    }
                    pts = (long) time;
                } catch (Exception e) {
                    if (EditorUtils.isDebug())
                        e.printStackTrace();
                } finally {
                    parcelWrapper.recycle();
                }
            }
            // A frame of no media is for the app's own listener, which hears it only while extra
            // drawing is enabled; a layer's frame goes to that layer's receivers.
            if (media == null && !extraDrawEnabled) {
                return null;
            }
            return extraDrawListener.onExtraDraw(this, media, pts, extraDrawFrame,
                    null);
        }

        return null;
    }

    /**
     * 注册消息接口.
     *
     * @param handler 用于返回数据
     * @return True, 注册成功.
     */
    public static boolean registerMessageHandler(final MessageHandler handler) {
        // The first handler registered for an id is kept; later ones with the same id are refused.
        if (messageHandlers.get(handler.getId()) != null) {
            return false;
        }
        messageHandlers.put(handler.getId(), handler);
        return true;

    }

    /**
     * 回调添加Message消息接口.
     */
    public interface MessageHandler {
        /**
         * 获取Message的ID
         *
         * @return id
         */
        int getId();

        /**
         * 代理处理消息，返回值将交给内核
         *
         * @param arg1 消息arg1
         * @param arg2 消息arg2
         * @param obj  消息obj
         */
        Object handle(int arg1, int arg2, Object obj);
    }

    public static void applyOption(int operate) {
        if (initialized) {
            // operate goes above the low byte, which holds 2; for example operate 5 sends 5 << 8 |
            // 2 = 1282. Nothing is sent before initialization.
            native_opC(operate << 8 | 2);
        }
    }

    public static void setLibraryVersion(String version) {
        libraryVersion = version;
    }

    /**
     * Getter of boolean initialized.
     *
     * @return True: VideoEditor has been initialized.
     * False: VideoEditor has not been initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 按排序规则排列媒体列表.
     *
     * @param list 媒体列表
     */
    public static void sortMedia(List<M> list) {
        // Only a SortedMediaList with two or more items is sorted, using its own sort-key
        // comparator; any other list is left as it is.
        if (list.size() > 1 && list instanceof SortedMediaList) {
            Collections.sort(list, (SortedMediaList) list);
        }
    }

    /**
     * Begin playback.
     */
    public void start() {
        native_start();
    }

    boolean refresh() {
        // True for any non-negative native result.
        return native_refresh() >= 0;
    }

    /**
     * Stop playback.
     */
    public void stop() {
        native_stop();
    }

    /**
     * Pause playback of the current movie.
     */
    public void pause() {
        native_pause();
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    /**
     * export delegate method
     */
    public int export(String path, int quality, ExportListener2 exportListener) {
        // Exports in fast-reverse mode with this quality; exportOptions keeps the quality for
        // later calls.
        exportOptions = quality;
        return startExport(path, null, null, exportListener, 0, ExportMode.EXPORT_MODE_FAST_REVERSE, null);
    }

    public int export(String path, ExportListener2 exportListener) {
        // Fast-join mode, keeping whatever quality an earlier call stored.
        return startExport(path, null, null, exportListener, 0, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    public int export(String path, MediaConfig config, AudioConfig audioConfig, int quality,
                      ExportListener2 exportListener, float timeLimit) {
        // Forwards with a null copy path to the overload that sets the quality and uses reverse
        // mode.
        return export(path, null, config, audioConfig,
                quality, exportListener, timeLimit);
    }

    public int export(String path, MediaConfig config, AudioConfig audioConfig,
                      ExportListener2 exportListener, float timeLimit) {
        // Normal mode, with keep-aspect taken from config and the square flag true.
        return startExport(path, config, audioConfig, exportListener, timeLimit, ExportMode.EXPORT_MODE_NORMAL, null);
    }

    public int export(String path, MediaConfig config, AudioConfig audioConfig,
                      ExportListener2 exportListener, float timeLimit, boolean hw, String extra) {
        // hw becomes the keep-aspect flag, the square flag is false, and extra is sent as the copy
        // path.
        return doExport(path, config, audioConfig, exportListener, timeLimit, hw, false,
                ExportMode.EXPORT_MODE_NORMAL, extra);
    }

    public int export(String path, MediaConfig config, AudioConfig audioConfig, boolean hw,
                      ExportListener2 exportListener) {
        // Forwards with a null copy path to the overload below.
        return export(path, null, config, audioConfig, hw, exportListener);
    }

    public int export(String path, String saveCopyPath, MediaConfig config, AudioConfig audioConfig, int quality,
                      ExportListener2 exportListener, float timeLimit) {
        exportOptions = quality;
        return startExport(path, config, audioConfig, exportListener, timeLimit, ExportMode.EXPORT_MODE_REVERSE, saveCopyPath);
    }

    public int export(String path, String saveCopyPath, MediaConfig config, AudioConfig audioConfig, boolean hw,
                      ExportListener2 exportListener) {
        MediaConfig mediaConfig = (config == null) ? new MediaConfig() : config;
        // timeLimit -1 makes doExport take the aspect from the config's size; hw becomes the
        // square flag.
        return doExport(path, mediaConfig, audioConfig, exportListener, -1, mediaConfig.isPreserveAspect(), hw,
                ExportMode.EXPORT_MODE_NORMAL, saveCopyPath);
    }

    private int startExport(String path, MediaConfig config, AudioConfig audioConfig,
                            ExportListener2 exportListener, float timeLimit, ExportMode mode,
                            String saveCopyPath) {
        // A null config is replaced with a new MediaConfig; keep-aspect comes from it and the
        // square flag is true.
        MediaConfig objVideo = (config == null) ? new MediaConfig() : config;
        return doExport(path, objVideo, audioConfig, exportListener, timeLimit, objVideo.isPreserveAspect(), true,
                mode, saveCopyPath);
    }

    @SuppressLint("WakelockTimeout")
    private int doExport(String path, MediaConfig config, AudioConfig audioConfig,
                         ExportListener2 listener, float timeLimit, boolean keep, boolean isSquare,
                         ExportMode mode, String saveCopyPath) {
        // Prepares native state, then starts the export. The target height is the larger side of
        // the config, with a minimum of 112; a square config turns the square flag off. timeLimit
        // acts as the aspect ratio, and -1 means the config's width / height, so 1080x1920 gives
        // 0.5625 and, before alignment, a 1080x1920 output. The config's size is then overwritten
        // with the computed output size.
        MediaConfig objVideo = (config == null) ? new MediaConfig() : config;
        applyOption(5);
        path = EditorUtils.resolvePath(getContext(), path);
        setTargetHeight(Math.max(objVideo.getWidth(), objVideo.getHeight()));
        if (objVideo.getWidth() == objVideo.getHeight()) {
            isSquare = false;
        }

        float target = (timeLimit == -1) ? ((float) objVideo.getWidth() / objVideo.getHeight())
                : timeLimit;
        updateSize(target, keep, isSquare);
        objVideo.setSize(outputWidth, outputHeight);

        int[] sample = (audioConfig != null) ? audioConfig.getSampleInfo() : null;
        if (mode == ExportMode.EXPORT_MODE_REVERSE) {
            objVideo.setTimeout(1200000);// 超时20分钟
        }
        // Quality goes above bit 8 and the mode ordinal below it; quality 3 in fast-reverse mode
        // (ordinal 3) gives 3 << 8 | 3 = 771.
        int flags = exportOptions << 8 | mode.ordinal();
        applyExportFeatures(objVideo.getInfo(), sample, aspectRatio, flags);
        exportListener = listener;
        // A partial wake lock keeps the CPU running for up to 10 minutes; it is not reference
        // counted, so one release frees it. If acquiring fails, the field is cleared and the
        // export goes on without it.
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alvaza:WakeLock");
            try {
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(60 * 10 * 1000L /* 10 minutes */);
            } catch (Exception ex) {
                wakeLock = null;
            }
        }
        return native_export(path, saveCopyPath, freeSpaceMb(path));
    }

    private void applyExportFeatures(int[] info, int[] sampleInfo, double aspect, int flags) {
        // Native feature 1 gets the flags with featureFlags above bit 10 and the aspect as an
        // integer scaled by 10000, so 16/9 becomes 17777; feature 2 gets the audio sample info,
        // which may be null.
        native_applyFeature(1, flags | featureFlags << 10, (int) (aspect * 10000.0), info);
        native_applyFeature(2, 0, 0, sampleInfo);
    }

    public Object applyFeature(int type, Object object) {
        // Passes an arbitrary object to native feature 4 and returns native's answer unchanged.
        return native_applyFeature(4, type, 0, object);
    }

    public void setTargetHeight(int targetHeight) {
        // Values below 112 are raised to 112, so 0 becomes 112.
        targetHeight = Math.max(targetHeight, 112);
        this.targetHeight = targetHeight;
    }

    /**
     * Seek to appx desired video time
     *
     * @param start_time The time at which playback is to commence, in
     *                   milliseconds.
     * @param flag       seek flag
     */
    public void seekTo(int start_time, int flag) {
        // Clamped to the range from 0 to the duration; -50 becomes 0, and 12000 on a 10000 ms
        // timeline becomes 10000.
        start_time = Math.max(Math.min(start_time, getDuration()), 0);
        native_seekTo(start_time, flag);
    }

    /**
     * 配置消息回调接口.
     *
     * @param messageHandler MessageListener 配置Message接口
     */
    public void setMessageListener(MessageListener messageHandler) {
        this.messageListener = messageHandler;
    }

    /**
     * set EnhanceVideoEditor start callback.
     *
     * @param startHandler
     */
    public void setStartListener(StartListener startHandler) {
        this.startListener = startHandler;
    }

    /**
     * 配置数据回调接口
     *
     * @param dataListener DataListener 配置Data接口
     */
    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
        // Also turns native data callbacks on (1) or off (0) through feature 6, so native produces
        // them only while a listener is set.
        native_applyFeature(6, (dataListener != null) ? 1 : 0, 0, null);
    }

    /**
     * 配置位置回调接口.
     *
     * @param positionHandler PositionListener 配置位置接口
     */
    public void setPositionListener(PositionListener positionHandler) {
        this.positionListener = positionHandler;
    }

    /**
     * 配置事件回调接口
     *
     * @param eventHandler EventListener 配置事件接口
     */
    public void setEventListener(EventListener eventHandler) {
        this.eventListener = eventHandler;
    }

    /**
     * 配置数据源更新事件回调 set source listener callback.
     *
     * @param sourceHandler SourceListener 配置sourceHandler接口
     */
    public void setSourceListener(SourceListener sourceHandler) {
        this.sourceListener = sourceHandler;
    }

    /**
     * 配置EnhanceVideoEditor Prepared回调接口
     *
     * @param prepareHandler {@link PreparedListener} 配置prepareHandler接口
     */
    public void setPreparedListener(PreparedListener prepareHandler) {
        this.prepareListener = prepareHandler;
    }

    /**
     * 配置EnhanceVideoEditor Error回调接口
     *
     * @param errorHandler 配置错误接口
     */
    public void setErrorListener(ErrorListener errorHandler) {
        this.errorListener = errorHandler;
    }

    /**
     * A frame is requested before the renderer is handed to native; null is passed through to
     * native too.
     */
    public void setRenderer(SurfaceRenderer surfaceRenderer) {
        // 设置Renderer
        if (surfaceRenderer != null) {
            surfaceRenderer.requestFrame();
        }
        native_setRenderer(surfaceRenderer);
    }

    /**
     * Toggles bit 0 of featureFlags, which reaches native as bit 10 of the export flags.
     */
    public void setFlag(boolean haccel) {
        if (haccel) {
            featureFlags |= 1;
        } else {
            featureFlags &= ~(1);
        }
    }

    /**
     * Recomputes the size, sends device audio settings only when audio is wanted, and starts an
     * asynchronous native build with the new size; it sends no video config info.
     */
    void buildAsync(boolean force, float fracHeight, int fps, boolean hasAudio, boolean
            keepOriginal) {
        updateSize(fracHeight, false, keepOriginal);
        int[] sample = hasAudio ? createAudioConfig().getSampleInfo() : null;
        applyExportFeatures(null, sample, aspectRatio, ExportMode.EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(outputWidth, outputHeight, fps, -1, force);
    }

    /**
     * Swaps old for media in both the list and native. In finally, a visual top-level media is
     * added to the list and refreshed even when the native call throws; other media are not added
     * back. Returns true for a non-negative native result.
     */
    boolean updateDataSource(M old, M media, M remove, boolean event,
                             boolean success) {
        mediaList.removeMedia(old);
        if (media instanceof SizeAware) {
            ((SizeAware) media).onSizeChanged(outputWidth, outputHeight, this);
        }
        int result;
        try {
            result = native_updateDataSource(old, media, remove, event, success);
            if (result < 0) {
                LogHelper.error(TAG, "Update source failed,result: " + result);
            }
        } finally {
            if ((media instanceof VisualM) && ((((VisualM) media).getGroup() == null))) {
                mediaList.addMedia(media);
                media.refresh();
            }
        }
        return (result >= 0);
    }

    /**
     * build方法
     *
     * @param config 音频配置
     * @return success or not
     */
    public boolean build(AudioConfig config) {
        // config must not be null. No size is recomputed, so the current output size and the
        // playback view's frame rate are used.
        int[] sample = config.getSampleInfo();
        applyExportFeatures(null, sample, aspectRatio, ExportMode.EXPORT_MODE_NORMAL.ordinal());
        return native_build(outputWidth, outputHeight, EnhancePlaybackView.getOutputFrameRate(), 0) >= 0;
    }

    /**
     * 修改了源文件后重新build.
     *
     * @param force        是否应用视频配置
     * @param fracHeight   宽高比
     * @param fps          帧率
     * @param hasAudio     视频配置的保持比例标识
     * @param keepOriginal 是否调整大小使得写入时满足硬件
     * @param square       是否自动生成正方形
     * @param texture      视频配置的标识
     * @return 成功/失败
     */
    public boolean build(boolean force, float fracHeight, int fps, boolean hasAudio,
                         boolean keepOriginal, boolean square, int texture) {
        // Bit 0 is force and bit 1 is forceRebuild, which is added only with force, so force with
        // forceRebuild gives 3 and no force gives 0. Only a forced build sends video config info,
        // where hasAudio sets keep-aspect and texture sets the config flags.
        int flags = (force ? 1 : 0);
        updateSize(fracHeight, keepOriginal, square);
        if (flags != 0) {
            MediaConfig mediaConfig = new MediaConfig();
            mediaConfig.setKeepAspect(hasAudio);
            mediaConfig.setFlags(texture);
            applyExportFeatures(mediaConfig.getInfo(), null, aspectRatio,
                    ExportMode.EXPORT_MODE_NORMAL.ordinal());
            if (forceRebuild) {
                flags |= 2;
            }
        }
        return native_build(outputWidth, outputHeight, fps, flags) >= 0;
    }

    /**
     * 获取总时长.
     *
     * @return 时长(毫秒)
     */
    public int getDuration() {
        return native_getDuration();
    }

    /**
     * 获取缩略图.
     *
     * @param time      单位 : 毫秒. 范围0 ~时长
     * @param thumbnail 用于保存时间位置的位图
     * @param prefer    precise / speedy
     * @return 是否成功
     */
    public boolean captureSnapshot(int time, Bitmap thumbnail, boolean prefer) {
        // Snapshot mode is entered once, with value 4 for precise and 0 otherwise, and stays on
        // until confirmSnapshot or reset. The bitmap is filled black before native writes the
        // frame, and the canvas is detached from it at once. Returns false when the mode cannot be
        // entered.
        int feature = prefer ? 4 : 0;
        if (!snapshotActive && native_getSnapshot(feature, 0, null) >= 0) {
            snapshotActive = true;
        }
        if (snapshotActive) {
            android.graphics.Canvas canvas = new android.graphics.Canvas(thumbnail);
            canvas.drawColor(Color.BLACK);
            canvas.setBitmap(null);

            return native_getSnapshot(FEATURE_MASK_SNAPSHOT_EXCHANGE, time, thumbnail) >= 0;
        }
        return false;
    }

    /**
     * @param bp
     * @param path
     * @param texture
     */
    public boolean applyMask(Bitmap bp, Path path, int texture) {
        // path must not be null, because its native pointer is read. Success means native returned
        // a Long of at least 0.
        Object result = native_applyFeature(5, texture, 0,
                new Object[] { bp, path.nativePtr });
        return result instanceof Long && (Long) result >= 0;
    }

    /**
     * 增加音频源到输出文件中
     *
     * @param audioObject 音频对象
     * @param addToMedia  是否当成音频源添加到媒体中
     * @return 是否成功
     */
    public boolean addAudioSource(AudioObject audioObject, boolean addToMedia) {
        return native_addAudioSource(audioObject, addToMedia) >= 0;
    }

    /**
     * 添加数据源
     *
     * @param inMedia 媒体对象
     * @return True 成功, False 失败
     */
    public boolean addDataSource(final M inMedia) {
        // Refuses null, group children and ids already in the list. The media is added and
        // refreshed before native_addDataSource, so a negative native result returns false but
        // leaves it in the list.
        if (inMedia == null) {
            LogHelper.warning(TAG, "Data source invlid");
            return false;
        }
        if ((inMedia instanceof VisualM) && (((VisualM) inMedia).getGroup() != null)) {
            LogHelper.warning(TAG, "Add Group child source id:" + inMedia.getId());
            return false;
        }

        if (null != mediaList.getById(inMedia.getId())) {
            LogHelper.warning(TAG, "Duplicate addDataSource id:" + inMedia.getId());
            return false;
        } else {
            if (mediaList.addMedia(inMedia)) {
                inMedia.refresh();
                int result = native_addDataSource(inMedia);
                return result >= 0;
            }
            return false;
        }

    }

    /**
     * 使用默认音频信息.
     *
     * @see #build(AudioConfig)
     */
    public boolean buildDefault() {
        // Builds with the device's output sample rate and buffer size.
        return build(createAudioConfig());
    }

    /**
     * 取消输出导出操作。
     *
     * @return True 有效，False 无效
     */
    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }

    /**
     * 根据id获取媒体资源
     *
     * @return 媒体对象，可能为空
     */
    public M getMedia(int pos) {
        // Passes 0 as the group id, so children are found only through a top-level item whose id
        // is 0.
        return findMedia(pos, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // release only calls native_release while the native context is non-zero, so an editor
            // already released is not released again here.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     * @see #getDuration()
     */
    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public boolean checkSnapshot() {
        // Sends the same native code as confirmSnapshot but does not change snapshotActive.
        return native_getSnapshot(2, 0, null) >= 0;
    }

    /** Silences the playback's sound output. */
    public void setMuted(boolean muted) {
        native_setMute(muted);
    }

    public void setRenderMode(int renderType) {
        // Sends the render type to native feature 3.
        native_applyFeature(3, renderType, 0, null);
    }

    /**
     * @see EnhanceVideoEditor#native_setAutoRepeat(boolean)
     */
    public boolean setAutoRepeat(boolean auto) {
        return native_setAutoRepeat(auto) >= 0;
    }

    @Override
    public void setExtraDrawListener(ExtraDrawListener listener) {
        // Stored only; onExtraDraw reads it for each native extra-draw request.
        extraDrawListener = listener;
    }

    @Override
    public void setExtraDrawEnabled(boolean enabled) {
        // With false, frames that belong to no media are not sent to the listener.
        extraDrawEnabled = enabled;
    }

    /**
     * 增加滤镜
     *
     * @param filter 滤镜对象
     * @return 滤镜对应的id，失败时返回-1或负数
     */
    public int addFilter(final ExtraFilter filter) {
        // Registers the filter in the static table for every editor and then sends it to this
        // instance's native side. An already registered filter keeps its id and is sent again.
        // Returns a negative native result as is, otherwise the filter's id; non-ShaderParams give
        // -1.
        int id = registerFilter(filter);
        if (id != -1) {
            id = native_customFilter(0 /* 增加滤镜 */,
                    ((ShaderParams) filter).toBytes());
            return (id < 0) ? id : filter.getId();
        }
        return -1;
    }

    /**
     * Force rebuild even the config not change.
     *
     * @param force True, Force rebuild.
     * @return EnhanceVideoEditor
     */
    public EnhanceVideoEditor setForceRebuild(boolean force) {
        // Read only by forced builds; returns this for chaining.
        this.forceRebuild = force;
        return this;
    }

    /**
     * 判断是否正在播放
     *
     * @return True表示正在播放
     */
    public boolean isPlaying() {
        return native_isPlaying();
    }

    /**
     * 结束快照模式
     *
     * @return True 表示已结束
     * @see #captureSnapshot(int, Bitmap, boolean)
     */
    public boolean confirmSnapshot() {
        // Only an active snapshot session is ended; if native fails, the session stays active and
        // false is returned.
        if (snapshotActive) {
            if (native_getSnapshot(2, 0, null) >= 0) {
                snapshotActive = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Scratch state for one aspect scan: items seen, the ratio agreed so far, and whether the last
     * item matched it exactly.
     */
    private static class AspectState {
        public int count = 0;
        public float aspect = 0.0f;
        public boolean aspectMatched = false;
    }

    /**
     * The first item sets the ratio; an item reporting 0 leaves it unset, so the next item sets
     * it. A square item, a square ratio so far, or a change between landscape and portrait forces
     * 1.0 and returns false to stop the scan. Otherwise only the last comparison decides
     * aspectMatched, so 1.78, 1.78, 1.33 ends unmatched.
     */
    private static boolean checkAspect(Adjustable adjustable, AspectState state,
                                       float editorAspectRatio) {
        state.count++;
        if (state.aspect == 0) {
            state.aspect = adjustable.getDisAspectRatio(editorAspectRatio);
        } else {
            if (state.aspect == 1.0f
                    || adjustable.getDisAspectRatio(editorAspectRatio) == 1.0f
                    || (((state.aspect > 1.0f) && (adjustable
                    .getDisAspectRatio(editorAspectRatio) < 1.0f)) || ((state.aspect < 1.0f) && (adjustable
                    .getDisAspectRatio(editorAspectRatio) > 1.0f)))) {
                state.aspect = 1.0f;
                state.aspectMatched = false;
                return false;
            }
            state.aspectMatched = state.aspect == adjustable
                    .getDisAspectRatio(editorAspectRatio);
        }
        return true;
    }

    /**
     * 判断文件路径或Uri是否可访问。
     *
     * @param uriString 文件路径或Uri
     * @return 是否可访问
     */
    public static boolean isSourceAvailable(String uriString) {
        // A path the file helper can see is accepted first; otherwise a parseable Uri counts as
        // available if the content resolver can open it for reading. The descriptor is closed at
        // once, and an IOException gives false. Needs the static context.
        if (FileUtils.isExist(context, uriString)) {
            return true;
        }
        Uri uri = EditorUtils.parseUri(uriString);
        if (uri != null) {
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    pfd.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取指定文件在某时间点的快照
     *
     * @param path    文件路径
     * @param bitmap  保存快照的位图
     * @param time    时间
     * @param precise 是否精确
     * @return 是否成功
     */
    public static boolean saveSnapshot(String path, Bitmap bitmap, int time, boolean precise) {
        // Returns false before initialization; the path is resolved the same way as for export and
        // probing.
        if (!isInitialized()) {
            LogHelper.warning(TAG, "AlvaZa not initialized!");
            return false;
        }
        path = EditorUtils.resolvePath(getContext(), path);
        int enable = native_getSnapshot(path, bitmap, time, precise);
        return enable >= 0;
    }

    /**
     * 判断是否全部为关键帧
     *
     * @param path 视频路径
     * @return 是/否
     */
    public static boolean isAllKeyFrame(String path) {
        // Only a native status of exactly 1 counts as all key frames.
        if (!isInitialized()) {
            LogHelper.warning(TAG, "AlvaZa not initialized!");
            return false;
        }
        int status = native_checkVideoIsAllKeyFrame(path);
        return (status == 1);
    }

    /**
     * Answers native media-info requests synchronously from the retriever. A duration of 0 is
     * accepted here, and the shared mediaConfig is filled each time; synchronized so two requests
     * do not fill it at once.
     */
    private synchronized int[] getMediaInfo(String key) {
        int duration = readMediaConfig(key, mediaConfig);
        if (duration >= 0) {
            mediaConfig.setDuration(duration);
            mediaConfig.setTimeout(1200000);// 超时20分钟
            return mediaConfig.getInfo();
        }
        return null;
    }

    /**
     * Uses the device's output sample rate and frames per buffer, falling back to 44100 and 192
     * when a property is missing or not a number. Without an AudioManager the config keeps its own
     * defaults. Needs the static context.
     */
    private AudioConfig createAudioConfig() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioConfig audioConfig = new AudioConfig();
        if (am != null) {
            int sampleRate = 44100;
            int outParamsFrameSize = 192;
            try {
                sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception ignored) {
            }
            try {
                outParamsFrameSize = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception ignored) {
            }

            audioConfig.setBufferSize(outParamsFrameSize);
            audioConfig.setSampleRate(sampleRate);
        }
        return audioConfig;
    }

    /**
     * 将APng转换为Gif.
     */
    /**
     * remove all filter.
     */
    public static boolean clearFilters() {

        // Only the two static tables are cleared; native state and the ids stored on filter
        // objects are left as they are, so registerFilter returns an old id for such a filter
        // without adding it again. Always returns true.
        preloadedFilters.clear();
        dynamicFilters.clear();
        return true;
    }

    /**
     * 获取所有自定义滤镜资源
     *
     * @return 滤镜资源列表
     */
    public static List<ExtraFilter> getFilters() {
        // Returns a new list: preloaded filters first, then dynamic ones, each in ascending id
        // order as SparseArray keeps them.
        List<ExtraFilter> resultFilters = new ArrayList<>();
        for (int i = 0; i < preloadedFilters.size(); i++) {
            ExtraFilter filter = preloadedFilters.valueAt(i);
            resultFilters.add(filter);
        }
        for (int i = 0; i < dynamicFilters.size(); i++) {
            ExtraFilter filter = dynamicFilters.valueAt(i);
            resultFilters.add(filter);
        }
        return resultFilters;
    }

    /**
     * 导出事件回调接口.
     */
    public interface ExportListener2 {
        /**
         * 导出开始回调
         *
         * @param enhanceVideoEditor
         */
        void onExport(EnhanceVideoEditor enhanceVideoEditor);

        /**
         * 导出结束回调
         *
         * @param enhanceVideoEditor
         * @param result             导出结果
         */
        void onExport(EnhanceVideoEditor enhanceVideoEditor, int result);

        /**
         * 导出进度回调
         *
         * @param artEditor
         * @param progress  输出进度
         * @param total     输出总数
         */
        void onExport(EnhanceVideoEditor artEditor, int progress, int total);
    }

    /**
     * 按id索引的媒体列表，同时作为排序比较器.
     */
    static class SortedMediaList extends ArrayList<M> implements Comparator<M> {
        /**
         * Kept in step with the list contents for lookup by id; every add and remove path updates
         * both.
         */
        private SparseArray<M> mediaMap = new SparseArray<>();

        public SortedMediaList() {
        }

        /**
         * Orders by sort key; a null on either side compares as equal.
         */
        public int compareMedia(M m, M m1) {
            if (m != null && m1 != null) {
                if (m.getSortKey() < m1.getSortKey()) {
                    return -1;
                }
                if (m.getSortKey() > m1.getSortKey()) {
                    return 1;
                }
            }
            return 0;
        }

        M getById(int id) {
            return mediaMap.get(id);
        }

        public void recycleAll() {
            for (M media : this) {
                media.recycle();
            }
        }

        public void addAt(int index, M media) {
            // Adding at an index is refused; insertMedia with an anchor is the supported way to
            // place an item.
            throw new UnsupportedOperationException("Not support!");
        }

        public boolean addMedia(M media) {
            return insertMedia(media, null, false);
        }

        /**
         * Refuses null, group children and ids already present. With an anchor, the item goes
         * before it, or after it when after is true; a missing anchor appends it. Items from the
         * insertion point to the end that use auto indexing are renumbered to their positions, so
         * inserting X after B in [A, B, C] gives X index 2 and C index 3.
         */
        public boolean insertMedia(M media, M anchor, boolean after) {
            if (media == null) {
                return false;
            }
            if (media instanceof VisualM && ((VisualM) media).getGroup() != null) {
                LogHelper.warning(TAG, "Add invalid child media");
                return false;
            }
            if (mediaMap.get(media.getId()) != null) {
                return false;
            }
            int index = size();
            if (anchor != null) {
                // 查找锚点位置，找不到时追加到末尾
                for (index = 0; index < size(); index++) {
                    if (get(index).getId() == anchor.getId()) {
                        if (after) {
                            index++;
                            index = Math.min(index, size());
                        }
                        break;
                    }
                }
            }
            boolean added = false;
            // If the list insert throws, the id map is left unchanged and false is returned.
            try {
                super.add(index, media);
                added = true;
            } catch (Exception ignored) {
            }
            if (added) {
                mediaMap.append(media.getId(), media);
                if (index < size()) {
                    for (; index < size(); index++) {
                        M item = get(index);
                        if (item.hasAutoIndex()) {
                            item.setIndex(index);
                        }
                    }
                } else if (media.hasAutoIndex()) {
                    media.setIndex(size());
                }
                return true;
            }
            return false;
        }

        @Override
        public void add(int index, M element) {
            addAt(index, element);
        }

        @Override
        public boolean add(M element) {
            return addMedia(element);
        }

        @Override
        public boolean addAll(int index, Collection<? extends M> collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public boolean addAll(Collection<? extends M> collection) {
            // Items whose ids are already present are skipped, including repeats within the
            // collection, because the map is updated during the loop. Auto-indexed items get the
            // positions they will take after the append, starting at the current size. Group
            // children are not checked on this path.
            List<M> list = new ArrayList<>();
            for (M media : collection) {
                if (mediaMap.get(media.getId()) == null) {
                    list.add(media);
                    mediaMap.append(media.getId(), media);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                M media = list.get(i);
                if (media.hasAutoIndex()) {
                    media.setIndex(size() + i);
                }
            }
            return super.addAll(list);
        }

        @Override
        public void clear() {
            // Map and list are cleared together so later adds do not see stale ids.
            mediaMap.clear();
            super.clear();
        }

        @Override
        public int compare(M m, M m1) {
            return compareMedia(m, m1);
        }

        /**
         * Removes by equals first, then the item stored under the same id, so a different instance
         * with that id still removes the stored one. Returns false when the id is unknown, even if
         * the equals removal already took an item out.
         */
        public boolean removeMedia(M media) {
            if (media != null) {
                super.remove(media);
                M stored = mediaMap.get(media.getId());
                if (stored == null) {
                    return false;
                }
                mediaMap.remove(media.getId());
                super.remove(stored);
                return true;
            }
            return false;
        }

        public void update(Media media, VisualM visual, boolean main) {
            // Adds media only when it is an M not already in the list by equals.
            if (media instanceof M && !contains(media)) {
                addMedia((M) media);
            }
        }

        /**
         * Returns the first item whose track equals the given one; a null track matches nothing.
         */
        public Media findByTrack(Object track) {
            for (M m : this) {
                if (track != null && track.equals(m.getTrack())) {
                    return m;
                }
            }
            return null;
        }

        public void release() {
            // Recycles every item but leaves them in the list and the map.
            recycleAll();
        }

        public boolean addMedia(Media media) {
            // Non-M media are refused with false.
            return media instanceof M && addMedia((M) media);
        }

        public boolean removeMedia(Media media) {
            return media instanceof M && removeMedia((M) media);
        }
    }

    private static String placeholderPath;
    private static int logLevel;

    /**
     * Alias of initLibrary with the same arguments.
     */
    public static void init(Context context, String appResname, String packageSuffix, String signPath, String licensePath) {
        initLibrary(context, appResname, packageSuffix, signPath, licensePath);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Both setters use registerMessageHandler and ignore its result, so a handler whose id is
     * already taken is not registered and nothing signals it.
     */
    public static void setMessageHandler(MessageHandler handler) {
        registerMessageHandler(handler);
    }

    public static void setTextRenderer(MessageHandler renderer) {
        registerMessageHandler(renderer);
    }

    /**
     * Aliases of preloadFilter and registerFilter with the same return values.
     */
    public static int registerCustomFilter(Context context, String path) {
        return preloadFilter(context, path);
    }

    public static int registerCustomFilter(ExtraFilter filter) {
        return registerFilter(filter);
    }

    public static void setPlaceHolderPath(String path) {
        // Path that fillMediaConfig probes.
        placeholderPath = path;
    }

    public static String getPlaceholderPath() {
        return placeholderPath;
    }

    public static void trimMemory(int level) {
        // The level goes through applyOption, so it is packed above the low byte and ignored
        // before initialization.
        applyOption(level);
    }

    public static int getMediaInfo(String path, MediaConfig config, AudioConfig audioConfig) {
        // Both aliases return the probeMedia duration, 0 on an exception, with the platform
        // retriever tried first.
        return probeMedia(path, config, audioConfig);
    }

    public static int getMediaDuration(String path, MediaConfig config, AudioConfig audioConfig) {
        return probeMedia(path, config, audioConfig);
    }

    public static boolean getSnapShot(String path, Bitmap bitmap, int time, boolean precise) {
        return saveSnapshot(path, bitmap, time, precise);
    }

    public static boolean fileExists(String path) {
        // null is rejected before isSourceAvailable is called.
        return path != null && isSourceAvailable(path);
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }

    public static boolean isReady(Context context) {
        // True only after initLibrary and with a non-null context argument.
        return isInitialized() && context != null;
    }

    public static int fillMediaConfig(Context context, MediaConfig config, AudioConfig audioConfig) {
        // Probes the placeholder path set by setPlaceHolderPath and fills the given configs from
        // it.
        return probeMedia(placeholderPath, config, audioConfig);
    }
}
