package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.BroadcastRegistry;
import com.alvaza.utils.internal.CoreInitializer;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

/**
 * Container that stacks a full-size EnhancePlaybackView with a centred PreviewFrameLayout holding
 * wordLayout above it. extVirtualView is never assigned in this class, so a subclass must set it
 * before clearState, selectVisual, swapVisual, reset or cleanUp run.
 */
public abstract class BaseVirtualView<T extends PlaybackViewWrapper> extends FrameLayout implements
        Refreshable {

    /**
     * Seek option: seek to the closest sync frame.
     */
    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
    /**
     * Seek option: seek to the closest frame.
     */
    @SuppressWarnings("unused")
    public static final int SEEK_OPTION_CLOSEST = 1;
    /**
     * Seek option: do not check whether the seek time duplicates an already requested one.
     */
    @SuppressWarnings("unused")
    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;
    private final static String TAG = "AlvaZa(BaseVirtualView)";
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * Marks "no background attribute". A background whose value happens to equal Integer.MIN_VALUE
     * is treated as unset.
     */
    private final int noColor = Integer.MIN_VALUE;

    private FrameLayout wordLayout;
    protected PreviewFrameLayout previewLayout;

    protected T extVirtualView;
    private float previewAspectRatio = 0f;
    private int previewMaxWH = 0;

    private int backgroundColor;
    protected boolean enableViewBGHolder = false;
    private float scale = 1.0f;

    protected final EnhancePlaybackView playbackView;
    private boolean viewZoomEnabled = false;

    private IntentFilter filter = new IntentFilter("action_register_custom_filter");
    // Registers custom filters delivered by broadcast
    private BroadcastReceiver broadYuvAdjust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                // A missing extra or a null value is ignored.
                VisualCustomFilter customFilter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (customFilter != null) {
                    BaseVirtualView.this.registerCustomFilter(customFilter);
                }
            }
        }
    };

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!CoreHelper.isInitialized()) {
            try {
                CoreInitializer.initialize(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        // This local shadows the field. The field changes only through setBackgroundColor, so in
        // the opaque branch getBackgroundColor keeps returning 0.
        int backgroundColor = noColor;
        boolean transparent = false;
        if (attrs != null) {
            try {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = array.getBoolean(R.styleable.VEVirtualView_transparent, false);
                array.recycle();
                // A resource reference is resolved through getColor. A reference that is not a
                // color throws NotFoundException, which is caught below, so the default background
                // is kept. A literal value is read as a plain int instead.
                int newBackground = attrs.getAttributeResourceValue(androidNamespace, "background", noColor);
                if (newBackground != noColor) {
                    backgroundColor = getResources().getColor(newBackground);
                } else {
                    backgroundColor = attrs.getAttributeIntValue(androidNamespace,
                            "background", noColor);

                }
            } catch (RuntimeException e) {
                // attributes could not be read; the default background is used
            }
        }
        // Built only after the attributes are read, because the transparent flag is a constructor
        // argument of the playback view.
        playbackView = new EnhancePlaybackView(context, attrs, transparent);
        // A transparent view puts the surface above the window and clears the outer background,
        // with a transparent default. Otherwise the default is opaque black.
        if (transparent) {
            playbackView.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);
            setViewBackgroundColor(backgroundColor == noColor ? Color.TRANSPARENT : backgroundColor);
        } else {
            setViewBackgroundColor(backgroundColor == noColor ? 0xFF000000 : backgroundColor);
        }
        // Registered for the life of the view. cleanUp unregisters it, and finalize also runs
        // cleanUp.
        BroadcastRegistry.getInstance().register(broadYuvAdjust, filter);
        // Children are drawn in add order, so previewLayout, added next, sits above the playback
        // view.
        addView(playbackView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewLayout = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        // previewLayout spans the full width and is centred vertically at its wrapped height.
        // wordLayout fills previewLayout.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        previewLayout.addView(wordLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(previewLayout, lps);
        // The area is read once here, so a later CoreHelper.setSWDecoderArea only affects views
        // built afterwards.
        playbackView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }

    /**
     * Unlike setPreviewAspectRatio, this does not update previewMaxWH or previewAspectRatio, so
     * their getters do not reflect it.
     */
    void configurePreview(int maxWH, float aspectRatio, boolean supportCanvas){
        playbackView.setMaximumWH(maxWH);
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(supportCanvas);
    }

    void clearState() {
        extVirtualView.clearState();
    }

    boolean selectVisual(VisualM visual, boolean seek) {
        return extVirtualView.selectVisual(visual, seek);
    }

    boolean swapVisual(VisualM srcVisual, VisualM targetVisual, boolean seek, boolean selected) {
        return extVirtualView.swapVisual(srcVisual, targetVisual, seek, selected);
    }

    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    /**
     * Captions whose time range excludes the seek point leave edit mode but stay attached. Every
     * non-caption child is removed. Null children are skipped.
     */
    protected void clearOutOfRangeViews(float curSeekPoint) {
        int childCount = wordLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = wordLayout.getChildAt(i);
            if (childView != null) {
                Object object = childView.getTag();
                if (object instanceof CaptionObject) {
                    CaptionObject captionObject = (CaptionObject) object;
                    // Both ends are inclusive, so a caption at exactly its end time stays in edit
                    // mode.
                    if (captionObject.getTimelineStart() <= curSeekPoint &&
                            curSeekPoint <= captionObject.getTimelineEnd()) {
                    } else {
                        ((CaptionObject) object).quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(childView);
                    // the following children moved down by one
                    i--;
                    childCount--;
                }
            }
        }
    }

    /**
     * clean resources, call this method if you are not use the EditorView object anymore.
     */
    public void cleanUp() {
        // Order: stop receiving filter broadcasts, clear the wrapper, then destroy the playback
        // view. Only the stored fit mode is reset; the playback view is not told.
        Log.i(TAG, "cleanUp ");
        BroadcastRegistry.getInstance().unregister(broadYuvAdjust);
        extVirtualView.clear();
        playbackView.destroy();
        aspectRatioFitMode =AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    @SuppressWarnings("unused")
    public void enableViewZoom(boolean enabled) {
        this.viewZoomEnabled = enabled;
        playbackView.setZoomEnabled(enabled);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    @SuppressWarnings("unused")
    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * cleanUp resets this to the same default.
     */
    protected AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public T getExtVirtualView() {
        return extVirtualView;
    }

    public final EnhancePlaybackView getInternalView() {
        return playbackView;
    }

    @SuppressWarnings("unused")
    public Point getPosition() {
        return playbackView.getPosition();
    }

    @SuppressWarnings("unused")
    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getPreviewHeight() {
        return playbackView.getVideoHeight();
    }

    public int getPreviewMaxWH() {
        // Any value of 0 or less reports 1080.
        return previewMaxWH > 0 ? previewMaxWH : 1080;
    }

    public int getPreviewWidth() {
        return playbackView.getVideoWidth();
    }

    public float getScale() {
        return scale;
    }

    public BaseVirtual.Size getVirtualViewSize() {
        return new BaseVirtual.Size(playbackView.getEditorViewSize());
    }

    @SuppressWarnings("unused")
    public boolean isBuilt() {
        return playbackView.isPlayerActive();
    }

    public boolean isEnableViewBGHolder() {
        return enableViewBGHolder;
    }

    public boolean isViewZoomEnabled() {
        return viewZoomEnabled;
    }

    @Override
    public void refresh() {
        playbackView.redraw();
    }

    /**
     * Register a custom Filter for the player.
     *
     * @param visualCustomFilter The custom Filter {@link VisualCustomFilter}.
     * @return CustomParameterId
     */
    public int registerCustomFilter(VisualCustomFilter visualCustomFilter) {
        return playbackView.addCustomFilter(visualCustomFilter.getFilterInternl());
    }

    public void reset() {
        playbackView.release();
        extVirtualView.clear();
    }

    public void resetPositionAndScale() {
        scale = 1.0F;
        playbackView.resetPosition();
    }

    /**
     * Set Video position in EditorView.
     *
     * @param fitMode The mode of fit EditorView.
     *                {@link AspectRatioFitMode#IGNORE_ASPECTRATIO}: It makes Video content will Ignore
     *                the aspect ratio and fully show Video content.
     *                {@link AspectRatioFitMode#KEEP_ASPECTRATIO}: It makes Video content will adjust to the
     *                appropriate aspect ratio and fully show Video content. default value.
     *                {@link AspectRatioFitMode#KEEP_ASPECTRATIO_EXPANDING}: It makes Video content will
     *                Fill the view, adjust to the appropriate aspect ratio, and crop the video content
     */
    public void setAspectRatioFitMode(AspectRatioFitMode fitMode) {
        // A null mode is stored but no layout mode is sent, so the playback view keeps its
        // previous mode.
        Log.i(TAG, "AspectRatioFitMode :" + (fitMode != null ? fitMode : "null"));
        aspectRatioFitMode = fitMode;
        if (aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * Set the color of the view background.
     *
     * @param color the color to set.
     * @see BaseVirtualView#setViewBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so FrameLayout's own background is left unchanged. The color is
        // only stored and forwarded to the playback view.
        this.backgroundColor = color;
        playbackView.setBackgroundColor(color);
    }

    /**
     * register OnInfoListener
     *
     * @param preplayListener OnInfoListener
     * @see PlayerControl.OnInfoListener
     */
    @SuppressWarnings("unused")
    public void setOnInfoListener(final PlayerControl.OnInfoListener preplayListener) {
        // Null clears the listener. Otherwise the editor message is forwarded and its boolean
        // result is returned unchanged.
        if (preplayListener == null)
            playbackView.setOnInfoListener(null);
        else
            playbackView.setOnInfoListener(new EnhanceVideoEditor.MessageListener() {
                @Override
                public boolean onMessage(EnhanceVideoEditor player, int what, int message, Object msg) {
                    return preplayListener.onInfo(what, message, msg);
                }
            });
    }

    /**
     * set Video position and scale ratio in EditorView
     *
     * @param offsetX horizontal offset
     * @param offsetY vertical offset
     * @param scale   zoom ratio
     */
    public void setPositionAndScale(int offsetX, int offsetY, float scale) {
        // Stored and forwarded without a range check.
        this.scale = scale;
        playbackView.setPositionAndScale(offsetX, offsetY, scale);
    }

    /**
     * Set aspect ratio for preview.
     *
     * @param aspectRatio of VirtualVideo
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        // Passing 0 resets previewMaxWH but keeps the playback view's current maximum.
        setPreviewAspectRatio(0, aspectRatio);
    }

    public void setPreviewFrameRate(int frameRate) {
        // Clamped to 0..30, so 60 becomes 30 and -5 becomes 0.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
    }

    /**
     * Set the background color of the internal playback view.
     *
     * @param color the color to set.
     * @see BaseVirtualView#setBackgroundColor(int)
     */
    @SuppressWarnings("unused")
    public void setViewBackgroundColor(int color) {
        playbackView.setViewBackgroundColor(color);
    }

    /**
     * Control whether the surface view's surface is placed on top of its window.
     * Normally it is placed behind the window, to allow it to (for the most part)
     * appear like it is part of the SurfaceView. It can be made on top of the window
     * when you need.
     *
     * @param isMediaOverlay Set true if it needs to draws the surface view in the media overlay layer,
     *                       which is above the sub-panels but still below the window.
     * @param onTop          If true, this surface view is placed on top of its window. Otherwise
     *                       it is placed behind.
     */
    public void setZOrder(boolean onTop, boolean isMediaOverlay) {
        // onTop is applied before the media overlay flag.
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Control whether the surface view's surface is placed on top of another
     * regular surface view in the window (but still behind the window itself).
     * This is normally set to place the surface view in a special overlay
     * layer that is shown above the regular windows.
     *
     * @param isMediaOverlay true to place the surface in the media overlay layer
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Control whether the surface view's surface is placed on top of its
     * window. Normally it is placed behind the window, to allow it to
     * (for the most part) appear to composite with the views in the
     * hierarchy. By setting this, you cause it to be placed above the
     * window. This means that none of the contents of the window this
     * SurfaceView is in will be visible on top of its surface.
     *
     * @param onTop Set true if this playbackView's surface is placed on top of its window
     */
    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }

    /**
     * Set aspect ratio for preview.
     *
     * @param previewMaxWH Maximum side length during preview. 0 uses the default value.
     * @param aspectRatio  of VirtualVideo
     */
    public void setPreviewAspectRatio(int previewMaxWH, float aspectRatio) {
        LogUtil.i(TAG, "setPreviewAspectRatio:" + aspectRatio + " " + previewMaxWH);
        // Capped at 4096, but zero or negative values are stored as given and leave the playback
        // maximum untouched. For example, 5000 stores 4096, while 0 stores 0 and getPreviewMaxWH
        // then reports 1080.
        this.previewMaxWH = Math.min(previewMaxWH, 4096);

        playbackView.setFixedAspectRatio(aspectRatio);
        if (this.previewMaxWH > 0) {
            playbackView.setMaximumWH(this.previewMaxWH);
        }
        this.previewAspectRatio = aspectRatio;
    }
    public void setPreviewSize(int previewMaxWH, float aspectRatio, boolean supportCanvas) {
        configurePreview(previewMaxWH, aspectRatio, supportCanvas);
        setPreviewAspectRatio(previewMaxWH, aspectRatio);
    }

    public void insertVisual(VisualM effect, VisualM insertAt, boolean loadInIdleTask, boolean bindGroup) {
        extVirtualView.addEffect(effect, insertAt, loadInIdleTask, bindGroup);
    }

    public void removeVisual(VisualM effect, boolean bindGroup) {
        extVirtualView.removeVisual(effect, bindGroup);
    }
}
