/*
 * Lets the user place blur, pixelate or overlay regions on an image through a CropView that is
 * added on top of the host's container. A new MOInfo entry is started as soon as the view is
 * created: createInfo sets up the entry, and applyInfoToCrop shows its rectangle scaled to the
 * canvas. Touch, style and strength callbacks then write into that entry, and confirm or back
 * commits it to infos or discards it. The EditorController host, taken from the context in
 * onAttach, supplies the container, image, editor view, duration and position. onCreateView must
 * build styles and the crop view before onViewCreated starts the first entry.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.MOInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.crop.CropView;
import com.lannovo.uisdk.data.mosaic.StyleListBuilder;
import com.lannovo.uisdk.data.mosaic.StyleListBuilder.StyleEntry;
import com.lannovo.uisdk.util.ViewFinder;
import com.dalrivio.camera.widget.ExtSeekBar2;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MosaicFragment extends BaseFragment {

    /**
     * Set by casting the attaching context, so the activity must implement EditorController or
     * onAttach throws ClassCastException.
     */
    private EditorController host;
    private VirtualImageView videoView;
    private VirtualImage virtualImage;
    private FrameLayout container;
    private View osdMenuLayout;
    private TextView titleText;
    private ImageView styleIcon;
    /**
     * Committed entries, unique by id through upsertInfo; selection, removal and title visibility
     * all read this list.
     */
    private ArrayList<MOInfo> infos = new ArrayList();
    /**
     * Restored into infos by index when editing is discarded; emptied by clearInfos(true) during
     * setupCrop.
     */
    private ArrayList<MOInfo> backupInfos = new ArrayList();
    /**
     * Looked up by id in removeCurrent, so an edited entry can be swapped back for its saved copy.
     */
    private ArrayList<MOInfo> savedInfos = new ArrayList();
    /**
     * Entry currently bound to the crop overlay; null means nothing is selected or being edited.
     */
    private MOInfo currentInfo;
    /**
     * Multipliers in scaleRect that turn fractional rectangles into pixels; setupCrop replaces
     * them with the container size before any scaling.
     */
    private int canvasWidth = 1024;
    private int canvasHeight = 1024;
    private boolean posted = false;
    // Marks the fragment as ready shortly after setup and resets the selection
    private Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            posted = true;
            lastInfoId = -1;
        }
    };
    /**
     * True from createInfo until finishCurrent or handleBack; while set, selectInfo will not swap
     * in another entry.
     */
    private boolean creating = false;
    /**
     * Decides whether onSureClicked and handleBack act on the entry being edited or on the whole
     * screen.
     */
    private boolean inEditMode = false;
    private RelativeLayout osdBar;
    private CropView cropView;
    /**
     * Only its length is read, as the upper bound for a style position in selectStyle.
     */
    private int[] radioIds = new int[]{
            R.id.rb_blur,
            R.id.rb_pixl,
            R.id.rb_osd
    };
    private ExtSeekBar2 strengthBar;
    private RadioGroup styleGroup;
    private RectF lastCropRect = null;
    /**
     * The callback declines every message; the handler is used only to post and cancel
     * postRunnable.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Read by position: 0 for blur, 1 for pixelate, 2 for the overlay style, matching the radio
     * buttons.
     */
    private List<StyleEntry> styles = new ArrayList();
    private boolean suspended = false;
    /**
     * Id of the entry last loaded into the crop view, or -1 when none.
     */
    private int lastInfoId = -1;
    private RadioButton blurRadio;
    private RadioButton pixelRadio;
    private RadioButton osdRadio;
    private boolean mosaicMode = true;

    /**
     * Removes the current entry's drawing first, then maps the clicked radio button to styles
     * index 0, 1 or 2 and reapplies it through changeStyle. The strength bar is disabled only for
     * the overlay style.
     */
    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentInfo != null) {
                currentInfo.getObject().remove();
            }

            final int id = v.getId();
            strengthBar.setEnabled(id != R.id.rb_osd);
            if (id == R.id.rb_blur) {
                showBlurStyle();
                changeStyle(styles.get(0));
            } else if (id == R.id.rb_pixl) {
                showPixelStyle();
                changeStyle(styles.get(1));
            } else if (id == R.id.rb_osd) {
                osdBar.setVisibility(View.INVISIBLE);
                styleIcon.setImageResource(R.drawable.lannovo_osd_square_n);
                changeStyle(styles.get(2));
            }

            if (currentInfo != null) {
                currentInfo.getObject().quitEditCaptionMode(true);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorController) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "OSDFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_mosaic_layout, container, false);
        strengthBar = (ExtSeekBar2) findView(R.id.sbarStrength);
        styleIcon = findView(R.id.osd_icon);
        osdBar = findView(R.id.osdBarLayout);
        osdBar.setVisibility(View.INVISIBLE);
        this.container = host.getContainer();
        // Default style rectangles are built from the container's size at this moment, before
        // setupCrop reads the same size.
        styles = new StyleListBuilder(this.container.getWidth(), this.container.getHeight()).build();
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean userChanged = false;
            private int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userChanged = fromUser;
                // Throttles updates: a move is applied only when it differs by more than 5 from
                // the last applied value. From -1, progress 3 (difference 4) is skipped and 7
                // (difference 8) is applied. The value is normalised, so 50 of a maximum of 100
                // becomes 0.5; adding 0.0f forces float division.
                if (userChanged && currentInfo != null && Math.abs(lastProgress - progress) > 5) {
                    lastProgress = progress;
                    currentInfo.setValue(progress / (strengthBar.getMax() + 0.0f));
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is written even if the throttle skipped it, so the
                // last small drag is not lost.
                if (userChanged && currentInfo != null) {
                    currentInfo.setValue(seekBar.getProgress() / (strengthBar.getMax() + 0.0f));
                }
            }
        });
        // setupCrop needs container, which was assigned above, and the inflated style icon.
        initView();
        setupCrop();
        clampPosition(host.getCurrentPosition(), false);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay was added to the host's container rather than to this fragment's view, so it
        // must be removed here explicitly.
        if (cropView != null && container != null) {
            container.removeView(cropView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        posted = false;
        // Cancels a still-pending postRunnable so it cannot run after destruction.
        handler.removeCallbacks(postRunnable);
        styles.clear();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitleVisibility();
        // Also starts a new entry, so editing begins as soon as the view is shown.
        refreshStyleIcon();
    }

    private void onEditCleared() {
    }

    private void onEditReset() {
    }

    /**
     * Writes the overlay rectangle back only when loadInfo recorded a previous rectangle and the
     * two differ, then clears the record so the next comparison starts fresh.
     */
    private void saveCropRect() {
        RectF cropRect = cropView.getCropF();
        if (cropRect != null && lastCropRect != null) {
            if (!cropRect.equals(lastCropRect)) {
                currentInfo.setShowRectF(new RectF(cropRect));
            }
        }
        lastCropRect = null;
    }

    private void initView() {
        styleGroup = findView(R.id.rgMosaic);
        titleText = findView(R.id.tvTitles);
        titleText.setText("");
        osdMenuLayout = findView(R.id.osd_menu_layout);
        CoreUtils.getMetrics();
        blurRadio = findView(R.id.rb_blur);
        pixelRadio = findView(R.id.rb_pixl);
        osdRadio = findView(R.id.rb_osd);
        blurRadio.setOnClickListener(styleClickListener);
        pixelRadio.setOnClickListener(styleClickListener);
        osdRadio.setOnClickListener(styleClickListener);
        if (mosaicMode) {
            titleText.setText(R.string.lannovo_mosaic);
        } else {
            titleText.setText(R.string.lannovo_dewatermark);
        }

    }

    /**
     * Binds the host's image and editor, sizes the canvas from the container and adds a
     * transparent, frameless crop overlay that stays hidden until applyInfoToCrop. Dragging
     * updates the entry's rectangle live, and lifting the finger also upserts it.
     */
    private void setupCrop() {
        virtualImage = host.getVirtualImage();
        videoView = host.getEditor();
        host.getDuration();
        creating = false;
        canvasWidth = container.getWidth();
        canvasHeight = container.getHeight();
        cropView = new CropView(activity);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onTouchMove() {
                if (currentInfo != null) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
                if (currentInfo != null) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                    upsertInfo(currentInfo);
                }
            }
        });
        container.addView(cropView);
        // Empties both infos and backupInfos, so each setup starts with no committed entries.
        clearInfos(true);
        if (!posted) {
            // Posted only once per setup; finishEditing and onDestroy reset posted so a later
            // setup can post again.
            handler.postDelayed(postRunnable, 100L);
        }
        styleIcon.setImageResource(mosaicMode ? R.drawable.lannovo_vepub_mosaic_square_n :
                R.drawable.lannovo_osd_square_n);
    }

    /**
     * A stored style id is the ordinal of the entry's type; this returns its position in styles,
     * or -1 if no entry has that type.
     */
    private int indexOfStyle(int id) {
        int i = 0;
        for (int size = styles.size(); i < size; i++) {
            if (id == styles.get(i).getType().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfStyle, this falls back to the first style when no type matches, so callers
     * always get an entry.
     */
    private StyleEntry styleForId(int id) {
        StyleEntry entry = null;
        for (int i = 0, size = styles.size(); i < size; i++) {
            StyleEntry candidate = styles.get(i);
            if (candidate.getType().ordinal() == id) {
                entry = candidate;
                break;
            }
        }
        return entry == null ? styles.get(0) : entry;
    }

    /**
     * An empty rectangle means the entry has no placement yet, so the style's default rectangle is
     * used and written to the object with its type. Otherwise only the type is set and the stored
     * rectangle is kept. A copy is scaled so the entry keeps fractional values: (0.25, 0.25, 0.75,
     * 0.75) on a 1000x800 canvas becomes (250, 200, 750, 600).
     */
    private void applyInfoToCrop(MOInfo info) {
        StyleEntry entry = styleForId(info.getStyleId());
        RectF rectF = info.getShowRectF();
        RectF cropRect;
        if (rectF.isEmpty()) {
            cropRect = new RectF(entry.getRect());
            try {
                info.getObject().setMORectF(entry.getType(), entry.getRect());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        } else {
            try {
                info.getObject().setMOType(entry.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            cropRect = new RectF(rectF);
        }
        scaleRect(cropRect);
        cropView.setCropRect(cropRect, new RectF(0.0f, 0.0f, canvasWidth, canvasHeight), 0);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the entry to the image and editor, then records its rectangle for saveCropRect before
     * showing it in the overlay.
     */
    private void loadInfo(MOInfo info) {
        if (info != null) {
            creating = false;
            currentInfo = info;
            try {
                info.getObject().setVirtualVideo(virtualImage, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            lastCropRect = currentInfo.getShowRectF();
            applyInfoToCrop(currentInfo);
            updateTitleVisibility();
            currentInfo.getObject().quitEditCaptionMode(true);
        }
    }

    private void clampPosition(int pos, boolean seek) {
        pos = Math.max(0, pos);
    }

    private void updateProgress(int pos, boolean seek) {
        clampPosition(pos, seek);
    }

    private void onPositionChanged(int pos) {
        selectAtPosition(pos);
        updateProgress(pos, false);
    }

    /**
     * Passes the list index of the last loaded entry, not its id, as the second argument to
     * selectInfo.
     */
    private void selectAtPosition(int pos) {
        selectInfo(pos, indexOfInfo(lastInfoId));
    }

    /**
     * Reloads the overlay only when the found entry has a different id from the last one, so
     * repeated position updates do not reset an entry already shown. If nothing is found, the
     * selection is cleared.
     */
    private void selectInfo(int pos, int excludeId) {
        if (!suspended && !creating) {
            MOInfo mo = ViewFinder.findAt(infos, pos, excludeId);
            if (mo != null) {
                if (mo.getId() != lastInfoId) {
                    lastInfoId = mo.getId();
                    cropView.setVisibility(View.GONE);
                    loadInfo(mo);
                }

                currentInfo = mo;
            } else {
                clearSelection();
            }
        }
    }

    private void clearSelection() {
        if (currentInfo != null) {
            currentInfo.getObject().quitEditCaptionMode(true);
            currentInfo = null;
        }

        lastInfoId = -1;
        cropView.setVisibility(View.GONE);
    }

    /**
     * Requires currentInfo to be non-null; it syncs the radio buttons and the overlay to that
     * entry.
     */
    private void startEditing() {
        inEditMode = true;
        selectStyle(currentInfo.getStyleId());
        applyInfoToCrop(currentInfo);
        updateTitleVisibility();
    }

    /**
     * Positions outside the radio range are ignored. The strength bar is then enabled from
     * whichever button ends up checked, so the overlay style leaves it disabled.
     */
    private void selectStyle(int styleId) {
        int position = indexOfStyle(styleId);

        if (position >= 0 && position < radioIds.length) {
            if (position == 0) {
                blurRadio.setChecked(true);
                showBlurStyle();
            } else if (position == 1) {
                pixelRadio.setChecked(true);
                showPixelStyle();
            } else if (position == 2) {
                osdBar.setVisibility(View.INVISIBLE);
                osdRadio.setChecked(true);
            }
        }
        boolean enable = styleGroup.getCheckedRadioButtonId() != R.id.rb_osd;
        strengthBar.setEnabled(enable);

    }

    /**
     * Copies the overlay rectangle into the entry first. A new entry also gets its timeline end
     * set; an existing one is simply stored.
     */
    private void finishEditAt(int pos, boolean keep) {
        SysAlertDialog.showLoadingDialog(activity, R.string.lannovo_isloading);
        if (currentInfo != null) {
            if (cropView != null) {
                currentInfo.setShowRectF(cropView.getCropF());
            }

            if (creating) {
                hideCrop();
                applyTimeline(pos, keep);
                videoView.refresh();
            } else {
                endEdit(false);
                videoView.refresh();
            }
        }

        inEditMode = false;
        SysAlertDialog.cancelLoadingDialog();
    }

    private void endEdit(boolean keep) {
        hideCrop();
        saveCurrent(keep);
    }

    private void saveCurrent(boolean keep) {
        if (currentInfo != null) {
            currentInfo.getObject().quitEditCaptionMode(true);
            hideCrop();
            upsertInfo(currentInfo);
        }
    }

    /**
     * Replaces the entry with the same id or appends it, so repeated calls from every touch-up
     * never duplicate an entry.
     */
    private void upsertInfo(MOInfo info) {
        int index = indexOfInfo(info.getId());
        if (index > -1) {
            infos.set(index, info);
        } else {
            infos.add(info);
        }
    }

    /**
     * Sets the entry's timeline end. -1 means the whole range from 0 to the duration; any other
     * negative value means the current position; onSureClicked passes the duration.
     */
    private void applyTimeline(int pos, boolean keep) {
        if (currentInfo == null) {
            return;
        }

        if (-1 == pos) {
            currentInfo.setTimelineRange(0L, host.getDuration(), false);
        } else {
            if (pos < 0) {
                pos = host.getCurrentPosition();
            }

            currentInfo.setEnd(pos, false);
        }
        endEdit(false);
    }

    private void hideCrop() {
        cropView.setVisibility(View.GONE);
    }

    /**
     * The title hides only when there are committed entries and no edit is in progress.
     */
    private void updateTitleVisibility() {
        if (infos.size() > 0 && !inEditMode) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private int indexOfInfo(int id) {
        return ViewFinder.indexOfId(infos, id);
    }

    private void clearInfos(boolean keepBackup) {
        if (keepBackup) {
            backupInfos.clear();
        }

        infos.clear();
    }

    /**
     * Removes the current entry's drawing. If a saved copy with the same id exists and the entry
     * is in infos, the copy is rebound and put back in its place; otherwise the list entry is left
     * unchanged.
     */
    private void removeCurrent() {
        if (currentInfo != null) {
            currentInfo.getObject().remove();
            int savedIndex = ViewFinder.indexOfId(savedInfos, currentInfo.getId());
            if (savedIndex >= 0) {
                int index = indexOfInfo(currentInfo.getId());
                if (index >= 0) {
                    MOInfo saved = savedInfos.get(savedIndex);
                    try {
                        saved.getObject().setVirtualVideo(virtualImage, videoView);
                        saved.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    infos.set(index, saved);
                }
            }

            currentInfo = null;
            videoView.refresh();
        }

        hideCrop();
    }

    /**
     * Stores the style's ordinal and keeps the overlay's current rectangle when it is non-empty,
     * so switching style keeps the placement.
     */
    private void changeStyle(StyleEntry style) {
        if (currentInfo != null) {
            if (style == null) {
                return;
            }
            currentInfo.setStyleId(style.getType().ordinal());
            RectF rect = cropView.getCropF();
            if (!rect.isEmpty()) {
                currentInfo.setShowRectF(rect);
            }
            applyInfoToCrop(currentInfo);
        }
    }

    /**
     * In edit mode the entry is finished at the full duration. creating is still set after
     * finishEditAt, so a new entry then goes through finishCurrent with the duration divided by
     * 1000. Outside edit mode, the crop change is kept and the whole edit is confirmed to the
     * host.
     */
    @Override
    public void onSureClicked() {
        if (inEditMode) {
            int duration = host.getDuration();
            finishEditAt(duration, false);
            if (creating) {
                finishCurrent((float) duration / 1000F);
            } else {
                currentInfo = null;
                onEditReset();
                updateTitleVisibility();
            }

        } else {
            if (currentInfo != null) {
                saveCropRect();
                currentInfo = null;
            }
            cropView.setVisibility(View.GONE);
            finishEditing(true);
        }
        lastInfoId = -1;
    }

    /**
     * Commits the entry, clears the selection and leaves creation mode; the float argument is not
     * read here.
     */
    private void finishCurrent(float duration) {
        if (currentInfo != null) {
            onEditCleared();
            upsertInfo(currentInfo);
            updateTitleVisibility();
            currentInfo = null;
        }
        creating = false;
        cropView.setVisibility(View.GONE);
        onEditReset();
    }

    /**
     * Saving stores the current entry and calls host.onSure. Discarding reverts entries from
     * backupInfos by index, only up to the shorter list's length, then hides the host's loading
     * state.
     */
    private void finishEditing(boolean save) {

        if (save) {
            endEdit(true);
            if (currentInfo != null) {
                currentInfo.getObject().quitEditCaptionMode(true);
            }
            host.onSure();
        } else {
            hideCrop();
            if (currentInfo != null) {
                currentInfo.getObject().quitEditCaptionMode(false);
            }
            // Restore the backed-up state of each entry
            for (int i = 0, size = infos.size(); i < size && i < backupInfos.size(); i++) {
                infos.get(i).set(backupInfos.get(i));
            }

            host.hideLoading();
        }

        cropView.setVisibility(View.GONE);
        posted = false;
    }

    /**
     * Returns -1 when it discarded an in-progress edit and 0 otherwise. After discarding, it
     * reselects whatever entry applies at the host's current position.
     */
    @Override
    public int handleBack() {
        if (inEditMode) {
            removeCurrent();
            inEditMode = false;
            onEditReset();
            updateTitleVisibility();
            creating = false;
            lastInfoId = -1;

            onPositionChanged(host.getCurrentPosition());
            return -1;
        }

        return 0;
    }

    @Override
    public void onCancelClicked() {
        // Runs handleBack, which discards any in-progress edit; the extra refresh runs only when
        // it returns 1.
        if (handleBack() == 1) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
        }
    }

    /**
     * Scales in place, so callers pass a copy when the original fractions must survive.
     */
    private void scaleRect(RectF rect) {
        rect.left *= canvasWidth;
        rect.top *= canvasHeight;
        rect.right *= canvasWidth;
        rect.bottom *= canvasHeight;
    }

    private void showPixelStyle() {
        osdBar.setVisibility(View.VISIBLE);
        styleIcon.setImageResource(R.drawable.lannovo_vepub_mosaic_square_n);
    }

    private void showBlurStyle() {
        osdBar.setVisibility(View.VISIBLE);
        styleIcon.setImageResource(R.drawable.lannovo_mosaic_blur_n);
    }

    private void refreshStyleIcon() {
        styleIcon.setImageResource(mosaicMode ? R.drawable.lannovo_vepub_mosaic_square_n : R.drawable.lannovo_osd_square_n);
        createInfo();
    }

    /**
     * Any entry in progress keeps its crop change before being replaced. The new entry spans from
     * the current position to the duration and gets a fresh id. In mosaic mode it takes the
     * pixelate style with the strength bar disabled, otherwise the overlay style. startEditing
     * then shows it; an empty rectangle falls back to the style's default.
     */
    private void createInfo() {
        if (currentInfo != null) {
            saveCropRect();
        }

        int pos = host.getCurrentPosition();
        creating = true;
        currentInfo = new MOInfo();

        try {
            currentInfo.getObject().setVirtualVideo(virtualImage, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        final int id = ViewFinder.generateId();
        currentInfo.setId(id);
        final int duration = host.getDuration();
        currentInfo.setTimelineRange(pos, duration, false);
        final StyleEntry entry;
        if (mosaicMode) {
            entry = styles.get(1);
            strengthBar.setEnabled(false);
        } else {
            entry = styles.get(2);
        }

        currentInfo.setStyleId(entry.getType().ordinal());

        startEditing();
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
    }
}
