/*
 * Static entry point for the editing engine. A static initializer probes the CPU once at class
 * load, and initialize then wires logging, the file cache, recorder, editor, content-uri handler
 * and text renderer, setting the initialized flag last. Settings such as the plugin kit and
 * library load mode are read only during that setup, so they take effect only when set before it.
 * The class also keeps process-wide registries: MV themes in mvList, which getCurrentMV searches
 * by id, and font paths and Typefaces keyed by strings. recycle empties these registries and
 * releases the text renderer, but it does not reset the initialized flag.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.theme.MVManager;
import com.alvaza.models.theme.Theme;
import com.alvaza.models.theme.ThemeInfo;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.internal.FileCacheManager;
import com.alvaza.utils.internal.TextPathRenderer;
import com.alvaza.utils.internal.CoreInitializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class CoreHelper {
    /**
     * Id meaning "no theme": getCurrentMV returns null for it without searching.
     */
    public final static int DEFAULT_MV_ID = 0;// theme id

    public enum LoadLibraryMode {
        Default,
        External
    }

    /**
     * Set only at the end of a full initialize run; nothing in this class clears it.
     */
    private static boolean initialized;


    private static String logTag = "AlvaZa";
    private static int swDecoderArea = 2092800;
    private static boolean forceSWDecoder;
    private static TextPathRenderer globalResources;
    private static HashMap<String, String> ttfPaths = new HashMap<String, String>();
    private static HashMap<String, Typeface> ttfTypefaces = new HashMap<String, Typeface>();
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    private static File pluginKit;
    static private boolean supportedCpu;
    /**
     * Themes registered through registerMV, at most one per id. A full initialize run empties it,
     * and so does recycle.
     */
    private static ArrayList<Theme> mvList=new ArrayList<>();

    private static void resetState(){
        if(mvList!=null)
        mvList.clear();
        EnhanceVideoEditor.setLogLevel(255);
    }

    /**
     * Unzips an MV archive into a cache directory named after the decimal hash of its path, or
     * reuses that directory while the cache manager still considers it valid. It then registers
     * the theme folder with MVManager. Returns null for an empty path, and also when neither the
     * cache nor the unzip yields a directory. JSON and IO failures from unzipping or registration
     * propagate to the caller.
     */
    public static MVInfo registerMV(String mvFile) throws JSONException,
            IOException {
        if (TextUtils.isEmpty(mvFile))
            return null;
        boolean exist = false;
        String name = Integer.toString(mvFile.hashCode());
        File mvCacheFile = new File(FileCacheManager.getCacheRoot() + "/" + name);
        // The cache counts only if the directory exists and its timestamp passes the validity
        // check. The first entry inside is then checked again on its own timestamp.
        if (mvCacheFile.isDirectory()) {
            exist = FileCacheManager.isCacheValid(name, mvCacheFile.lastModified());
        }
        String cacheDir = null;
        if (exist) {
            File[] files = mvCacheFile.listFiles();
            // An empty or unreadable directory falls back to a fresh unzip.
            if (files != null && files.length > 0) {
                cacheDir = files[0].getAbsolutePath();
                exist = FileCacheManager.isCacheValid(name, files[0].lastModified());
            } else {
                exist = false;
            }
        }
        Theme theme = null;
        if (exist) {
            if (!TextUtils.isEmpty(cacheDir)) {
                theme = new Theme();
                theme.setKey(cacheDir);
                ThemeInfo info = new ThemeInfo();
                info.setFolder(theme.getKey());
                MVManager.getInstance().register(info, theme, theme.getKey());
            }
        } else {
            // Clears any partial or stale cache before extracting, so files from an older archive
            // cannot mix with the new one.
            FileUtils.deleteAll(mvCacheFile);
            String theme_dir = FileUtils.unzip(mvFile, mvCacheFile.getAbsolutePath());

            File f_theme = new File(theme_dir);
            if (f_theme.isDirectory()) {
                theme = new Theme();
                theme.setKey(f_theme.getAbsolutePath());
                ThemeInfo info = new ThemeInfo();
                info.setFolder(theme.getKey());
                MVManager.getInstance().register(info, theme, theme.getKey());
                // Marked done only when the unzip produced a directory, so a failed extraction is
                // retried on the next call.
                FileCacheManager.markCacheDone(name);
            }
        }

        if(theme != null){
            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.setFolder(theme.getKey());
            themeInfo.setVersion(themeInfo.getKey().hashCode());
            themeInfo.setName(theme.getName());
            MVManager.getInstance().register(themeInfo, themeInfo.getKey());

            // Read before setInfo below replaces it, so the durations come from the info the theme
            // held after registration. Both values are divided by 1000 as floats, so 2500 gives
            // 2.5.
            ThemeInfo mvInfo = theme.getInfo();
            if (mvInfo != null) {
                theme.setHeadDuration(mvInfo.getMaxOffset() / 1000f);
                theme.setLastDuration(mvInfo.getDuration() / 1000f);
            }
            theme.setInfo(themeInfo);
            // A theme whose id is already listed is not added again, but it is still returned to
            // the caller.
            if (mvList != null && getCurrentMV(theme.getId()) == null) {
                mvList.add(theme);
            }
        }
        return theme;
    }

    /**
     * Linear search of mvList that returns the info of the first theme whose id matches. Returns
     * null for DEFAULT_MV_ID or when nothing matches.
     */
    public static ThemeInfo getCurrentMV(int id){
        if (id==DEFAULT_MV_ID||mvList==null) return null;
        boolean hasMv = false;
        Theme theme = null;
        int count = mvList.size();
        for (int i = 0; i < count; i++) {
            theme = mvList.get(i);
            if (theme.getId() == id) {
                hasMv = true;
                break;
            }
        }
        return hasMv ? theme.getInfo() : null;
    }

    public static boolean isLoadLibrayExternal() {
        return loadLibraryMode == LoadLibraryMode.External;
    }

    /**
     * Initialize the core engine library, It is best to call during Application onCreate().
     * <p> After successful initialization, you can call {@link #isInitialized()} to judge.</p>
     *
     * @param context  the application context.
     * @param appKey   application unique identifier.
     * @param appToken assigned by Sdk.
     * @param appInfo  extend Information.
     * @param isDebug  If you want see more logs, you can set it true. default false.
     * @throws InitializeException if the be initialize failed.
     */
    public static void initialize(Context context, String appKey,
                                  String appToken, String appInfo, boolean isDebug) throws InitializeException {
        // Delegates with a null appId; the next overload then passes false, so software decoding
        // is not forced.
        initialize(context, appKey, appToken, appInfo, null, isDebug);
    }

    public static void initialize(Context context, String appKey,
                                  String appToken, String appInfo, String appId, boolean isDebug) throws InitializeException {
        initialize(context, appKey, appToken, appInfo, appId, isDebug, false);
    }

    /**
     * @param isForceSWDecoder Set true to force software decode, the default value is false.
     * @see CoreHelper#initialize(Context, String, String, String, boolean)
     */
    public static void initialize(Context context, String appKey,
                                  String appToken, String appInfo, String appId, boolean isDebug,
                                  boolean isForceSWDecoder) throws InitializeException {
        try {
            // The application context is kept instead of the caller's, which may be an activity,
            // because it is handed to static helpers and to the content-uri handler, which live
            // for the whole process.
            context = context.getApplicationContext();
            CoreUtils.init(context);
            // On an unsupported CPU this returns without throwing and without setting initialized,
            // so callers must check isInitialized or isSupportCPUArch.
            if (!supportedCpu) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            // A repeated call performs only the secondary appId registration, and only when the
            // main auth is already set up; all other arguments are ignored.
            if (isInitialized()) {
                if (!TextUtils.isEmpty(appId) && AlvaZaAuth.isMainIsInited()) {
                    AlvaZaAuth.initOther(appId);
                }
                LogUtil.w("CoreHelper be initialized.................");
                return;
            }
            if (TextUtils.isEmpty(appToken)) {
                throw new InitializeException(
                        "CoreHelper initialize failed, AppKey invalid");
            }
            RecorderCore.setDebugable(isDebug);
            LogUtil.enableDebug(isDebug);
            LogUtil.setTag(logTag);
            Log.i(logTag, "initialize version:" + getVersion());
            // Reads pluginKit and loadLibraryMode here, so setPluginKit and setLoadLibraryMode
            // must be called before initialize to have any effect.
            FileCacheManager.init(context, appKey, pluginKit, loadLibraryMode == LoadLibraryMode.External);
            EditorUtils.init(context, isDebug, FileCacheManager.getTempDir());
            RecorderCore.initialize(context, appToken, appInfo, appId, FileCacheManager.getDataDir(), true);
            EnhanceVideoEditor.init(context, context.getPackageName(), getVersion(), context.getPackageName(), "");
            // Registries are emptied before the new engine state is built, so themes and fonts
            // registered earlier are dropped.
            mvList.clear();
            ttfPaths.clear();
            ttfTypefaces.clear();
            forceSWDecoder = isForceSWDecoder;
            CoreInitializer.initialize(context, new CoreConfig(appKey, appToken, appInfo, appId, isForceSWDecoder));
            VideoConfig.checkEncoderProfile();
            EnhanceVideoEditor.setMessageHandler(new ContentFdCallback(context));
            globalResources = new TextPathRenderer();
            EnhanceVideoEditor.setTextRenderer(globalResources);
            // Set after the remaining steps, so if one of them throws, isInitialized still
            // reports false and a later call runs setup again.
            initialized = true;
        } catch (UnsatisfiedLinkError e) {
            // Native library load failures get their own message; Errors other than
            // UnsatisfiedLinkError are not caught and propagate unchanged.
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }


    /**
     * Clears themes and fonts and releases the text renderer. The disk cache is wiped only when
     * requested and the engine was initialized. The initialized flag stays set, so a later
     * initialize call returns early and does not build a new renderer.
     */
    public static void recycle(boolean isClearCache) {
        resetState();
        ttfPaths.clear();
        ttfTypefaces.clear();
        if (isInitialized()) {
            if (isClearCache) {
                FileCacheManager.clearCache();
            }
        }
        if (globalResources != null) {
            globalResources.release();
        }
    }


    /**
     * Register a custom Filter.
     *
     * @param context          the application context.
     * @param filterConfigPath filterConfig path
     * @return positive value: the filter's id; Negative value - error occurs.
     * @see CoreHelper#unregisterAllCustomFilters()
     */
    public static int registerCustomFilter(Context context, String filterConfigPath) {

        return EnhanceVideoEditor.registerCustomFilter(context, filterConfigPath);
    }

    public static int registerCustomFilter(Context context, VisualCustomFilter visualCustomFilter) {
        // A null filter returns -1, in line with the other overload's rule that a negative value
        // means an error.
        if (visualCustomFilter != null){
            return EnhanceVideoEditor.registerCustomFilter(visualCustomFilter.getFilterInternl());
        }
        return -1;
    }

    /**
     * Opens content uris requested by the editor and hands back their file descriptors.
     */
    private static class ContentFdCallback implements EnhanceVideoEditor.MessageHandler {

        private Context context;

        public ContentFdCallback(Context context) {
            this.context = context;
        }

        /**
         * Turns a uri string from the editor into a raw file descriptor boxed as a Long. Input
         * that is not a string, that does not parse, or that cannot be opened yields null.
         */
        @Override
        public Object handle(int flags, int type, Object obj) {
            Object result = null;
            if (obj instanceof String) {
                String url = (String) obj;
                Uri uri = EditorUtils.parseUri(url);
                if (uri != null) {
                    // With flags 3 both bits are set, and since the read-write test runs first the
                    // mode is rw.
                    try {
                        // flag 2: read-write, flag 1: write only, otherwise read only
                        String mode = (flags & 2) == 2 ? "rw" : (flags & 1) == 1 ? "w" : "r";
                        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, mode);
                        if (pfd != null) {
                            // detachFd hands the descriptor over, so the ParcelFileDescriptor will
                            // no longer close it; whoever consumes the returned number must close
                            // it.
                            result = Long.valueOf(pfd.detachFd());
                        }
                    } catch (FileNotFoundException e) {
                        // no descriptor for this uri
                    }
                }
            }
            return result;
        }

        @Override
        public int getId() {
            return 1;
        }
    }

    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * @param pixels the software decoder area handed to the playback view.
     */
    public static void setSWDecoderArea(int pixels) {
        // Stored without checks. BaseVirtualView reads it once in its constructor, so a change
        // affects only views created afterwards.
        swDecoderArea = pixels;
    }

    /**
     * Whether or not initialized
     *
     * @return true initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Plain flag that is stored and returned; nothing in this class reads it.
     */
    private static boolean overlap = false;

    public static boolean isOverlap() {
        return overlap;
    }

    public static void setOverlap(boolean b) {
        overlap = b;
    }

    static {
        // Runs once at class load, before any method can execute, so supportedCpu is already known
        // when initialize checks it.
        CpuInfoReader.readCpuAllInfo();
        supportedCpu = CpuInfoReader.isSupportedCPU();
    }


    /**
     * Whether or not supported current cpu architecture
     *
     * @return true supported
     */
    public static boolean isSupportCPUArch() {
        return supportedCpu;
    }


    /**
     * get Sdk version name
     *
     * @return String
     */
    public static String getVersion() {
        return "2.x.21048LANNOVO";
    }

    /**
     * get Sdk version code
     *
     * @return int
     */
    public static int getVersionCode() {
        return 153;
    }


    /**
     * Get mime type of video file
     *
     * @param path video path
     * @return String mime type
     */
    public static String getMimeType(String path) {
        return EditorUtils.getMimeType(path);
    }

    /**
     * Whether or not enforce software decoder.
     *
     * @return true enforce
     */
    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * Looks up a path that registerTTF stored under a name; an unknown key gives null.
     */
    public static String getTTF(String dir) {
        if (ttfPaths.containsKey(dir))
            return ttfPaths.get(dir);
        return null;
    }

    /**
     * Typefaces are cached per string, so each font file is loaded once. A missing or empty path
     * returns null and is not cached, so it is checked again on every call.
     */
    public static Typeface getTTFace(String dir) {
        if (!ttfTypefaces.containsKey(dir)) {
            if (TextUtils.isEmpty(dir)
                    || !FileUtils.isExist(
                    EnhanceVideoEditor.getContext(), dir)) {
                return null;
            }
            if (dir.startsWith("asset://")) {
                String assetPath = dir.replaceFirst("asset:///", "");
                assetPath = assetPath.replaceFirst("asset://", "");
                ttfTypefaces.put(dir, Typeface.createFromAsset(EnhanceVideoEditor
                        .getContext().getAssets(), assetPath));
            } else {
                ttfTypefaces.put(dir, Typeface.createFromFile(dir));
            }
        }
        return ttfTypefaces.get(dir);
    }

    /**
     * Ignores empty arguments and files that are missing or zero-length. Registering the same name
     * again overwrites the earlier path.
     */
    public static void registerTTF(String name, String dir) throws IOException {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dir))
            return;
        File file = new File(dir);
        if (file.exists() && file.length() > 0)
            ttfPaths.put(name, dir);
    }


    private static float globalFilterFeatherX = 0.1f;

    /**
     * set global filter feather in X axis
     *
     * @param f default value is 0.1f
     */
    @SuppressWarnings("unused")
    public static void setGlobalFilterFeatherX(float f) {
        globalFilterFeatherX = f;
    }

    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    /**
     * A null mode is ignored and the previous one is kept.
     */
    public static void setLoadLibraryMode(LoadLibraryMode loadLibraryMode) {
        if (loadLibraryMode == null) return;
        CoreHelper.loadLibraryMode = loadLibraryMode;
    }

    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.clearFilters();
    }

    public static boolean unregisterCustomFilter(int id) {
        return EnhanceVideoEditor.removeFilter(id);
    }

    public static void setPluginKit(File file) {
        pluginKit = file;
    }


    private static String mediaPlaceHolderPath;

    public static String getMediaPlaceHolderPath() {
        return mediaPlaceHolderPath;
    }

    /**
     * Set image: PlaceHolder replace
     *
     * @param path A path of picture
     * @see #setMediaPlaceHolderPath(Context, String)
     */
    public static void setMediaPlaceHolderPath(String path) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    /**
     * Set image: PlaceHolder replace
     *
     * @param path The image file absolute path
     */
    public static void setMediaPlaceHolderPath(Context context, String path) {
        // The path is stored here and also pushed to the editor and to CoreInitializer, so all
        // three hold the same placeholder.
        mediaPlaceHolderPath = path;
        EnhanceVideoEditor.setPlaceHolderPath(path);
        CoreInitializer.setPlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    private static int aeImageSizeLimit = 1280;
    /**
     * Stored as given; the getter applies the bounds.
     */
    public static void setAEImageSizeLimit(int value){
        aeImageSizeLimit = value;
    }

    public static int getAEImageSizeLimit(){
        // Clamps to the range 720 to 4096, so 500 reads as 720, 5000 as 4096, and the default 1280
        // passes through unchanged.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }
}
